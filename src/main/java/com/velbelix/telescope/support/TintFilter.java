package com.velbelix.telescope.support;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Mixes each pixel toward a colour: intensity 0 leaves the picture as it is, 1 multiplies it by
 * the colour, whose components are on a 0..1 scale.
 */
public class TintFilter extends GPUImageFilter {
    public static final String TINT_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float intensity;\n"
            + "uniform lowp vec4 tintColor;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(mix(color.rgb, color.rgb * tintColor.rgb, intensity), color.a);\n"
            + "}";

    public final float intensity;
    public final float[] color;

    public TintFilter(float intensity, float[] color) {
        super(NO_FILTER_VERTEX_SHADER, TINT_FRAGMENT_SHADER);
        this.intensity = intensity;
        this.color = color;
    }
}
