/*
 * Lazily builds one shared instance that holds two fixed, index-ordered lists of GPUImage filters:
 * distortions and colour or edge effects. getFilter picks at most one entry from each list by
 * position and wraps them in a new group, and getAllFilter hands out the leading effect entries.
 * The lists are filled once, so every group and list returned reuses the same filter objects.
 */
package com.app.busaikukameraen.imagefilter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePinchDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;

public class GPUImageFilterTools {

    private List<GPUImageFilter> twistFilterList;
    private List<GPUImageFilter> filterList;
    private static GPUImageFilterTools tool;

    private GPUImageFilterTools() {
        initFilter();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GPUImageFilterTools getInstance() {
        if (tool == null) {
            tool = new GPUImageFilterTools();
        }
        return tool;
    }

    /**
     * Positions matter to callers: twists are 0 bulge, 1 stretch, 2 swirl, 3 pinch; effects run 0
     * invert through 5 edge detection.
     */
    private void initFilter() {
        twistFilterList = new ArrayList<>();
        twistFilterList.add(new GPUImageBulgeDistortionFilter());
        twistFilterList.add(new GPUImageStretchDistortionFilter());
        twistFilterList.add(new GPUImageSwirlFilter());
        twistFilterList.add(new GPUImagePinchDistortionFilter());

        filterList = new ArrayList<>();
        filterList.add(new GPUImageColorInvertFilter());
        filterList.add(new GPUImageSepiaFilter());
        filterList.add(new GPUImageEmbossFilter());
        filterList.add(new GPUImageHueFilter());
        filterList.add(new GPUImageGrayscaleFilter());
        filterList.add(new GPUImageSobelEdgeDetection());
    }

    /**
     * Index -1 skips a list, and any other index outside 0..3 or 0..5 makes ArrayList.get throw.
     * The twist goes first, so (1, 4) gives stretch then grayscale, and (-1, -1) gives an empty
     * group.
     */
    public GPUImageFilter getFilter(int twistPosition, int position) {
        List<GPUImageFilter> filters = new LinkedList<>();

        if(twistPosition != -1) {
            GPUImageFilter selectedTwistFilter = twistFilterList.get(twistPosition);
            filters.add(selectedTwistFilter);
        }

        if(position != -1) {
            GPUImageFilter selectedFilter = filterList.get(position);
            filters.add(selectedFilter);
        }

        return new GPUImageFilterGroup(filters);
    }

    /**
     * Zero or a count above six returns the whole list, and 3 returns a subList view of invert,
     * sepia and emboss; both results write through to the shared list.
     */
    public List<GPUImageFilter> getAllFilter(int num) {
        if (num == 0 || num > filterList.size()) {
            return filterList;
        }
        return filterList.subList(0, num);
    }
}
