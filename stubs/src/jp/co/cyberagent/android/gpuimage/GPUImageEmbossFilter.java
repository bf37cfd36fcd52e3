// Stand-in for the GPUImage library's GPUImageEmbossFilter (emboss filter): no GL runs here, so it changes nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageEmbossFilter extends GPUImageFilter {
}
