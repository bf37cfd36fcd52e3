// Stand-in for the GPUImage library's GPUImageFilterGroup (chain of filters): no GL runs here,
// so it only keeps the list.
package jp.co.cyberagent.android.gpuimage;

import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> mFilters;

    public GPUImageFilterGroup(final List<GPUImageFilter> filters) {
        mFilters = filters;
    }
}
