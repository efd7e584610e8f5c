/*
 * Stand-in for the GPU image library's filter group: keeps its filters in order.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class h extends g {
    public final List<g> filters;

    public h(List<g> filters) {
        this.filters = filters;
    }
}
