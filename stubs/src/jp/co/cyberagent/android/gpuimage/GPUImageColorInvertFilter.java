// Stand-in for the GPUImage library's GPUImageColorInvertFilter (colour inversion filter): no GL runs here, so it changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {
}
