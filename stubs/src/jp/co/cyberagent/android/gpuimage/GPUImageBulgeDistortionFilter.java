// Stand-in for the GPUImage library's GPUImageBulgeDistortionFilter (bulge distortion filter): no GL runs here, so it changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBulgeDistortionFilter extends GPUImageFilter {
}
