/*
 * A fragment shader leaves x alone and rewrites y inside the strip 0.375..0.625. The result is a
 * squeezed copy of that strip followed by two mirrored repeats of its upper half, stacking copies
 * of the same features. The constructor stores a direction and an offset, and onInit looks up
 * their uniform locations. onInitialized then pushes both stored values in that order.
 */
package com.app.busaikukameraen.imagefilter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageSixEyesFilter extends GPUImageFilter {

    /**
     * The only two values setDirection accepts.
     */
    public static final int DIRECTION_HORIZONTAL = 1;
    public static final int DIRECTION_VERTICAL = 2;

    /**
     * The bands join without gaps at each edge. Below 0.375 and from 0.625 up, y is kept. From
     * 0.375 to 0.5 it reads 2y - 0.375, so y = 0.45 reads 0.525. From 0.5 to 0.5625 it reads 1.625
     * - 2y, so y = 0.53 reads 0.565. From 0.5625 to 0.625 it reads 2y - 0.625, so y = 0.6 reads
     * 0.575.
     */
    public static final String SIX_EYES_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform vec2 center;\n"
            + "uniform vec2 center2;\n"
            + "uniform float radius;\n"
            + "uniform float aspectRatio;\n"
            + "uniform float offset;\n"
            + "void main(){\n"
            + "   highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatio + 0.5 - 0.5 * aspectRatio));\n"
            + "   highp float dist = distance(center, textureCoordinateToUse);\n"
            + "   textureCoordinateToUse = textureCoordinate;\n"
            + "   if (textureCoordinateToUse.y < 0.375) {\n"
            + "     textureCoordinateToUse.y = textureCoordinateToUse.y;\n"
            + "   } else if (textureCoordinateToUse.y < 0.5) {\n"
            + "     textureCoordinateToUse.y = textureCoordinateToUse.y * 2.0 - 0.375;\n"
            + "   } else if (textureCoordinateToUse.y < 0.5625) {\n"
            + "     textureCoordinateToUse.y = textureCoordinateToUse.y * -2.0 + 1.625;\n"
            + "   } else if (textureCoordinateToUse.y < 0.625) {\n"
            + "     textureCoordinateToUse.y = textureCoordinateToUse.y * 2.0 - 0.625;\n"
            + "   } else {\n"
            + "     textureCoordinateToUse.y = textureCoordinateToUse.y;\n"
            + "   }\n"
            + "   lowp vec4 outputColor = texture2D (inputImageTexture, textureCoordinateToUse);\n"
            + "   gl_FragColor = outputColor;\n"
            + "}\n";

    /**
     * Uniform locations, valid only after onInit has run against the compiled program.
     */
    private int mDirectionLocation;
    private int mOffsetLocation;

    /**
     * Values kept from the constructor or the setters so that onInitialized can reapply them.
     */
    private float mOffset;
    private int mDirection;

    /**
     * Defaults to vertical with an offset of 2.
     */
    public GPUImageSixEyesFilter() {
        this(DIRECTION_VERTICAL, 2f);
    }

    /**
     * The band mapping of y matches SIX_EYES_FRAGMENT_SHADER exactly; only the first coordinate
     * line reads offset where that one reads aspectRatio.
     */
    public GPUImageSixEyesFilter(int direction, float offset) {
        // Same shader as SIX_EYES_FRAGMENT_SHADER, but scaled by the offset uniform
        super(NO_FILTER_VERTEX_SHADER, ""
                + "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform vec2 center;\n"
                + "uniform vec2 center2;\n"
                + "uniform float radius;\n"
                + "uniform float aspectRatio;\n"
                + "uniform float offset;\n"
                + "void main(){\n"
                + "   highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * offset + 0.5 - 0.5 * aspectRatio));\n"
                + "   highp float dist = distance(center, textureCoordinateToUse);\n"
                + "   textureCoordinateToUse = textureCoordinate;\n"
                + "   if (textureCoordinateToUse.y < 0.375) {\n"
                + "     textureCoordinateToUse.y = textureCoordinateToUse.y;\n"
                + "   } else if (textureCoordinateToUse.y < 0.5) {\n"
                + "     textureCoordinateToUse.y = textureCoordinateToUse.y * 2.0 - 0.375;\n"
                + "   } else if (textureCoordinateToUse.y < 0.5625) {\n"
                + "     textureCoordinateToUse.y = textureCoordinateToUse.y * -2.0 + 1.625;\n"
                + "   } else if (textureCoordinateToUse.y < 0.625) {\n"
                + "     textureCoordinateToUse.y = textureCoordinateToUse.y * 2.0 - 0.625;\n"
                + "   } else {\n"
                + "     textureCoordinateToUse.y = textureCoordinateToUse.y;\n"
                + "   }\n"
                + "   lowp vec4 outputColor = texture2D (inputImageTexture, textureCoordinateToUse);\n"
                + "   gl_FragColor = outputColor;\n"
                + "}\n");
        // The direction is only stored here and is checked when onInitialized calls setDirection,
        // so a bad value throws at that point rather than at construction.
        mOffset = offset;
        mDirection = direction;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Both lookups need the program that super.onInit provides.
        mOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "offset");
        mDirectionLocation = GLES20.glGetUniformLocation(getProgram(), "direction");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Direction goes first, so an invalid stored direction throws before the offset is pushed.
        setDirection(mDirection);
        setOffset(mOffset);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
    }

    /**
     * Stores the offset and passes it through the base class setFloat to the offset uniform; no
     * range is enforced.
     */
    public void setOffset(final float offset) {
        mOffset = offset;
        setFloat(mOffsetLocation, offset);
    }

    public void setDirection(int direction){
        // Any value other than 1 or 2 throws IllegalArgumentException and leaves the stored
        // direction unchanged.
        if (direction == DIRECTION_HORIZONTAL || direction == DIRECTION_VERTICAL) {
            mDirection = direction;
            setInteger(mDirectionLocation, direction);
        } else {
            throw new IllegalArgumentException("direction must be horizontal or vertical");
        }
    }
}
