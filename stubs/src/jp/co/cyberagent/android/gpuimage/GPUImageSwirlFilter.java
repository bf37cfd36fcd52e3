// Stand-in for the GPUImage library's GPUImageSwirlFilter (swirl distortion filter):
// no GL runs here, so the shader is only kept as text.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSwirlFilter extends GPUImageFilter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    highp vec2 d = textureCoordinate - vec2(0.5);\n"
            + "    highp float r = length(d);\n"
            + "    highp float a = r < 0.5 ? (0.5 - r) * 2.0 : 0.0;\n"
            + "    highp vec2 coord = vec2(0.5) + vec2(d.x * cos(a) - d.y * sin(a), d.x * sin(a) + d.y * cos(a));\n"
            + "    gl_FragColor = texture2D(inputImageTexture, coord);\n"
            + "}\n";

    public GPUImageSwirlFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
