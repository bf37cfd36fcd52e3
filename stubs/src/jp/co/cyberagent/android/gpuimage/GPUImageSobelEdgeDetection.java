// Stand-in for the GPUImage library's GPUImageSobelEdgeDetection (Sobel edge detection filter): no GL runs here, so it changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSobelEdgeDetection extends GPUImageFilter {
}
