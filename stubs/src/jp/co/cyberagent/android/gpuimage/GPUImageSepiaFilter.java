// Stand-in for the GPUImage library's GPUImageSepiaFilter (sepia tone filter): no GL runs here, so it changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {
}
