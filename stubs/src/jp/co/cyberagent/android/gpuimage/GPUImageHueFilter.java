// Stand-in for the GPUImage library's GPUImageHueFilter (hue shift filter): no GL runs here, so it changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {
}
