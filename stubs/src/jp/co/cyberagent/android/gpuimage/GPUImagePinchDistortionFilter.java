// Stand-in for the GPUImage library's GPUImagePinchDistortionFilter (pinch distortion filter):
// no GL runs here, so the shader is only kept as text.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePinchDistortionFilter extends GPUImageFilter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    highp vec2 d = textureCoordinate - vec2(0.5);\n"
            + "    highp float r = length(d);\n"
            + "    highp vec2 coord = r < 0.5 ? vec2(0.5) + d * (1.0 + 0.5 * (0.5 - r)) : textureCoordinate;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, coord);\n"
            + "}\n";

    public GPUImagePinchDistortionFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
