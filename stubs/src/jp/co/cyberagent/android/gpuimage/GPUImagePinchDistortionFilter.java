// Stand-in for the GPUImage library's GPUImagePinchDistortionFilter (pinch distortion filter): no GL runs here, so it changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePinchDistortionFilter extends GPUImageFilter {
}
