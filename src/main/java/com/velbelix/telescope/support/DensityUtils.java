/*
 * Converts dp to pixels by the system density, truncating: 2 dp at 2.75 gives 5.
 */
package com.velbelix.telescope.support;

import android.content.res.Resources;

public class DensityUtils {
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
