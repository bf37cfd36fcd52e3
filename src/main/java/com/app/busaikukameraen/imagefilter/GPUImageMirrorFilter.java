/*
 * Remaps texture coordinates in a fragment shader so that parts of the image repeat as mirrored
 * copies, with the layout chosen by an integer direction uniform. The Java side keeps the
 * direction and looks up its uniform location once the program exists. It then pushes the stored
 * value when initialization completes and again on each setDirection call.
 */
package com.app.busaikukameraen.imagefilter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageMirrorFilter extends GPUImageFilter {

    /**
     * Values 1 to 4 select the shader branches below; any other value leaves the coordinates
     * unchanged, so the image renders as is.
     */
    public static final int DIRECTION_HORIZONTAL = 1;
    public static final int DIRECTION_VERTICAL = 2;
    public static final int DIRECTION_HORIZONTAL_TWO = 3;
    public static final int DIRECTION_VERTICAL_TWO = 4;

    /**
     * Mode 1: x at or below 0.5 samples 1 - x, so x = 0.2 reads 0.8; mode 2 does the same on y.
     * Mode 3 splits into quadrants, shifting y by 0.25 toward the middle and flipping x in two of
     * them: (0.7, 0.6) reads (0.7, 0.35) and (0.7, 0.4) reads (0.3, 0.65). Mode 4 fills four y
     * bands from the middle half 0.25..0.75, with the inner two flipped: y = 0.3 reads 0.45 and y
     * = 0.9 reads 0.65.
     */
    public static final String MIRROR_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform vec2 center;\n"
            + "uniform float radius;\n"
            + "uniform float scale;\n"
            + "uniform float aspectRatio;\n"
            + "uniform int direction;\n"
            + "void main(){\n"
            + "   highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n"
            + "   highp float dist = distance(center, textureCoordinateToUse);\n"
            + "   textureCoordinateToUse = textureCoordinate;\n"
            + "   if (direction == 1) {\n"
            + "       if (textureCoordinateToUse.x > 0.5) {\n"
            + "           textureCoordinateToUse.x = textureCoordinateToUse.x;\n"
            + "       } else {\n"
            + "           textureCoordinateToUse.x =  1.0 - textureCoordinateToUse.x;\n"
            + "       }\n"
            + "   } else if (direction == 2) {\n"
            + "       if (textureCoordinateToUse.y > 0.5) {\n"
            + "           textureCoordinateToUse.y = textureCoordinateToUse.y;\n"
            + "       } else {\n"
            + "           textureCoordinateToUse.y =  1.0 - textureCoordinateToUse.y;\n"
            + "       }\n"
            + "   } else if (direction == 3) {\n"
            + "       if (textureCoordinateToUse.x > 0.5) {\n"
            + "           if (textureCoordinateToUse.y > 0.5) {\n"
            + "               textureCoordinateToUse.x = textureCoordinateToUse.x;\n"
            + "               textureCoordinateToUse.y = textureCoordinateToUse.y - 0.25;\n"
            + "           } else {\n"
            + "               textureCoordinateToUse.x = 1.0 - textureCoordinateToUse.x;\n"
            + "               textureCoordinateToUse.y = textureCoordinateToUse.y + 0.25;\n"
            + "           }\n"
            + "       } else {\n"
            + "           if (textureCoordinateToUse.y > 0.5) {\n"
            + "               textureCoordinateToUse.x = 1.0 - textureCoordinateToUse.x;\n"
            + "               textureCoordinateToUse.y = textureCoordinateToUse.y - 0.25;\n"
            + "           } else {\n"
            + "               textureCoordinateToUse.x = textureCoordinateToUse.x;\n"
            + "               textureCoordinateToUse.y = textureCoordinateToUse.y + 0.25;\n"
            + "           }\n"
            + "       }\n"
            + "   } else if (direction == 4) {\n"
            + "       if (textureCoordinateToUse.y < 0.25) {\n"
            + "           textureCoordinateToUse.x = textureCoordinateToUse.x;\n"
            + "           textureCoordinateToUse.y = textureCoordinateToUse.y + 0.25;\n"
            + "       } else if (textureCoordinateToUse.y < 0.50) {\n"
            + "           textureCoordinateToUse.x = textureCoordinateToUse.x;\n"
            + "           textureCoordinateToUse.y = textureCoordinateToUse.y * -1.0 + 0.75;\n"
            + "       } else if (textureCoordinateToUse.y < 0.75) {\n"
            + "           textureCoordinateToUse.x = textureCoordinateToUse.x;\n"
            + "           textureCoordinateToUse.y = textureCoordinateToUse.y * -1.0 + 1.25;\n"
            + "       } else {\n"
            + "           textureCoordinateToUse.x = textureCoordinateToUse.x;\n"
            + "           textureCoordinateToUse.y = textureCoordinateToUse.y - 0.25;\n"
            + "       }\n"
            + "   }\n"
            + "   lowp vec4 outputColor = texture2D (inputImageTexture, textureCoordinateToUse);\n"
            + "   gl_FragColor = outputColor;\n"
            + "}\n";

    /**
     * Location of the direction uniform, valid only after onInit has run against the compiled
     * program.
     */
    private int mDirectionLocation;
    /**
     * Requested direction, kept so that onInitialized can apply it once the uniform location is
     * known.
     */
    private int mDirection;

    /**
     * Defaults to mode 1, which mirrors the half with x above 0.5 onto the other half.
     */
    public GPUImageMirrorFilter() {
        this(DIRECTION_HORIZONTAL);
    }

    public GPUImageMirrorFilter(int direction) {
        super(NO_FILTER_VERTEX_SHADER, MIRROR_FRAGMENT_SHADER);
        mDirection = direction;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Must come after super.onInit, which provides the program this lookup needs.
        mDirectionLocation = GLES20.glGetUniformLocation(getProgram(), "direction");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Applies the direction given to the constructor now that both the program and the uniform
        // location exist.
        setDirection(mDirection);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
    }

    /**
     * Accepts any int without checking and passes it through the base class setInteger to the
     * direction uniform.
     */
    public void setDirection(int direction){
        mDirection = direction;
        setInteger(mDirectionLocation, direction);
    }
}
