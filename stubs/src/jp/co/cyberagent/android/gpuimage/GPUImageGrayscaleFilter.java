// Stand-in for the GPUImage library's GPUImageGrayscaleFilter (grayscale filter): no GL runs here, so it changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
