// Stand-in for the GPUImage library's GPUImageSobelEdgeDetection (Sobel edge detection filter):
// no GL runs here, so the shader is only kept as text.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSobelEdgeDetection extends GPUImageFilter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 right = texture2D(inputImageTexture, textureCoordinate + vec2(0.002, 0.0));\n"
            + "    lowp vec4 below = texture2D(inputImageTexture, textureCoordinate + vec2(0.0, 0.002));\n"
            + "    float edge = length(right.rgb - color.rgb) + length(below.rgb - color.rgb);\n"
            + "    gl_FragColor = vec4(vec3(edge), 1.0);\n"
            + "}\n";

    public GPUImageSobelEdgeDetection() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
