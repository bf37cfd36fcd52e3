// Stand-in for the GPUImage library's GPUImageSwirlFilter (swirl distortion filter): no GL runs here, so it changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSwirlFilter extends GPUImageFilter {
}
