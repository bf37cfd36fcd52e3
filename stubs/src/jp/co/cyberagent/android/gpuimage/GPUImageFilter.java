// Stand-in for the GPUImage library's GPUImageFilter (base shader filter): no GL runs here, so the
// shaders are only kept as text and uniform values are only stored.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.util.HashMap;
import java.util.Map;

public class GPUImageFilter {

    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";

    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    private final String mVertexShader;
    private final String mFragmentShader;
    private final Map<Integer, Object> mUniforms = new HashMap<>();
    private int mGLProgId;
    private int mOutputWidth;
    private int mOutputHeight;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    public void onInit() {
    }

    public void onInitialized() {
    }

    public void onOutputSizeChanged(final int width, final int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public int getProgram() {
        return mGLProgId;
    }

    protected void setInteger(final int location, final int intValue) {
        mUniforms.put(location, intValue);
    }

    protected void setFloat(final int location, final float floatValue) {
        mUniforms.put(location, floatValue);
    }

    protected void setPoint(final int location, final PointF point) {
        mUniforms.put(location, point);
    }
}
