// Stand-in for the GPUImage library's GPUImage (GPU renderer): no GL runs here, so filters are not
// applied; it keeps the filter and image, starts the camera preview and saves bitmaps as JPEG.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage {

    private GPUImageFilter mFilter;
    private Bitmap mCurrentBitmap;

    public GPUImage(final Context context) {
        mFilter = new GPUImageFilter();
    }

    public void setGLSurfaceView(final GLSurfaceView view) {
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setUpCamera(final Camera camera, final int degrees, final boolean flipHorizontal,
            final boolean flipVertical) {
        camera.startPreview();
    }

    public void setUpCameraRotation(final int degrees, final boolean flipHorizontal,
            final boolean flipVertical) {
        // Nothing draws frames here, so the rotation is not kept.
    }

    public void setFrame(final byte[] data, final Camera camera) {
        // Nothing draws frames here, so the frame is not kept.
    }

    public void setFilter(final GPUImageFilter filter) {
        mFilter = filter;
    }

    public void setImage(final Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    public void deleteImage() {
        mCurrentBitmap = null;
    }

    public void saveToPictures(final Bitmap bitmap, final String folderName, final String fileName,
            final OnPictureSavedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = save(bitmap, folderName, fileName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPictureSaved(path);
                        }
                    }
                });
            }
        }).start();
    }

    private static String save(final Bitmap bitmap, final String folderName,
            final String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(),
                "Pictures/" + folderName + "/" + fileName);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out) ? file.getAbsolutePath() : "";
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return "";
        }
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(String uri);
    }
}
