// Stand-in for the GPUImage library's GPUImageFilter (base shader filter): no GL runs here, so no
// shader is compiled and uniform values go nowhere.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";

    public GPUImageFilter() {
    }

    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    public void onOutputSizeChanged(final int width, final int height) {
    }

    public int getProgram() {
        return 0;
    }

    protected void setInteger(final int location, final int intValue) {
    }

    protected void setFloat(final int location, final float floatValue) {
    }

    protected void setPoint(final int location, final PointF point) {
    }
}
