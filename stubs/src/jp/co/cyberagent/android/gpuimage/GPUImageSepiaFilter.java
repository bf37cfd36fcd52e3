// Stand-in for the GPUImage library's GPUImageSepiaFilter (sepia tone filter):
// no GL runs here, so the shader is only kept as text.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {

    private static final String FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float gray = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n"
            + "    gl_FragColor = vec4(gray * vec3(1.2, 1.0, 0.8), color.a);\n"
            + "}\n";

    public GPUImageSepiaFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
