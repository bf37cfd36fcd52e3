// Stand-in for the GPUImage library's GPUImageBulgeDistortionFilter (bulge distortion filter):
// no GL runs here, so the shader is only kept as text.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBulgeDistortionFilter extends GPUImageFilter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    highp vec2 d = textureCoordinate - vec2(0.5);\n"
            + "    highp float r = length(d);\n"
            + "    highp vec2 coord = r < 0.25 ? vec2(0.5) + d * smoothstep(0.0, 0.25, r) : textureCoordinate;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, coord);\n"
            + "}\n";

    public GPUImageBulgeDistortionFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
