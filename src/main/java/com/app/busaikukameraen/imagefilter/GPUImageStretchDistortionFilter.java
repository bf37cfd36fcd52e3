/*
 * A fragment shader magnifies the area around a center point on each axis while leaving far
 * regions unchanged. The Java side keeps the center and an aspect ratio and looks up their uniform
 * locations in onInit. It pushes the center in onInitialized and recomputes the ratio whenever the
 * output size changes.
 */
package com.app.busaikukameraen.imagefilter;

import android.graphics.PointF;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageStretchDistortionFilter extends GPUImageFilter {
    /**
     * In the -1..1 space around the center, each axis distance d becomes 0.5d +
     * 0.5·smoothstep(0.25, 0.5, d)·d. So d = 0.2 reads 0.1, doubling detail near the center, while
     * d = 0.8 reads 0.8 unchanged; the sign is restored afterwards.
     */
    public static final String STRETCH_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform vec2 center;\n" +

            "void main(){\n" +
            "\thighp vec2 normCoord = 2.0 * textureCoordinate - 1.0;\n" +
            "\thighp vec2 normCenter = 2.0 * center - 1.0;\n" +
            "\tnormCoord -= normCenter;\n" +

            "\tmediump vec2 s = sign(normCoord);\n" +
            "\tnormCoord = abs(normCoord);\n" +
            "\tnormCoord = 0.5 * normCoord + 0.5 * smoothstep(0.25, 0.5, normCoord) * normCoord;\n" +
            "\tnormCoord = s * normCoord;\n" +

            "\tnormCoord += normCenter;\n" +
            "\tmediump vec2 textureCoordinateToUse = normCoord / 2.0 + 0.5;\n" +
            "\tgl_FragColor = texture2D(inputImageTexture, textureCoordinateToUse );\n" +
            "}\n";

    private int mCenterLocation;
    private int mAspectRatioLocation;

    private PointF mCenter;
    private float mAspectRatio;

    public GPUImageStretchDistortionFilter() {
        // The center is given in normalised texture coordinates, and here it is the middle of the
        // image.
        this(new PointF(0.5f, 0.5f));
    }

    public GPUImageStretchDistortionFilter(PointF center) {
        super(NO_FILTER_VERTEX_SHADER, STRETCH_FRAGMENT_SHADER);
        mCenter = center;
    }

    @Override
    public void onInit() {
        super.onInit();
        mCenterLocation = GLES20.glGetUniformLocation(getProgram(), "center");
        mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setCenter(mCenter);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        // Height over width: 1920 / 1080 gives about 1.78, and float division means a width of 0
        // yields infinity or NaN instead of throwing.
        mAspectRatio = (float) height / width;
        setAspectRatio(mAspectRatio);
        super.onOutputSizeChanged(width, height);
    }

    private void setAspectRatio(final float aspectRatio){
        mAspectRatio = aspectRatio;
        setFloat(mAspectRatioLocation, aspectRatio);
    }

    /**
     * Keeps a reference to the given PointF rather than a copy.
     */
    public void setCenter(final PointF center) {
        mCenter = center;
        setPoint(mCenterLocation, center);
    }
}
