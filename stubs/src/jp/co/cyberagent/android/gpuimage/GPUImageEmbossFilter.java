// Stand-in for the GPUImage library's GPUImageEmbossFilter (emboss filter):
// no GL runs here, so the shader is only kept as text.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageEmbossFilter extends GPUImageFilter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 shifted = texture2D(inputImageTexture, textureCoordinate + vec2(0.002));\n"
            + "    gl_FragColor = vec4(vec3(0.5) + color.rgb - shifted.rgb, color.a);\n"
            + "}\n";

    public GPUImageEmbossFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
