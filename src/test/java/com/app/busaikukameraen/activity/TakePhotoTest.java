/*
 * Checks the shutter path of the camera screen with a camera shadow that hands a real 640x480 JPEG
 * to the JPEG callback. A successful shot is saved under Pictures/GPUImage with a numeric name,
 * rotated to 480x640, counted in take_count and passed to the editor. A second test blocks the
 * save folder with a plain file and expects the shutter to work again, the progress dialog gone
 * and the preview running.
 */
package com.app.busaikukameraen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;

import com.app.busaikukameraen.AppTestBase;
import com.app.busaikukameraen.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = TakePhotoTest.ShadowJpegCamera.class)
public class TakePhotoTest extends AppTestBase {

    /** A camera that delivers a real 640x480 JPEG. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The callback runs synchronously inside takePicture, so results can be checked right
            // after the click.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Test
    public void shutterSavesAnUprightPhotoAndOpensTheEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.take_photo).performClick();
        Intent edit = nextStarted(main);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        String path = edit.getStringExtra("path");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/GPUImage").getPath(),
                new File(path).getParent());
        // The file name is only digits followed by .jpg.
        assertTrue(path.matches(".*/\\d+\\.jpg"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        // The 640x480 capture is saved as 480x640, so it was rotated to upright.
        assertEquals(480, size.outWidth);
        assertEquals(640, size.outHeight);
        assertEquals(1, main.getSharedPreferences("take_count", 0).getInt("take_count", 0));
        // The shutter is enabled again once saving finishes.
        assertTrue(main.findViewById(R.id.take_photo).isEnabled());
    }

    @Test
    public void aPictureThatCannotBeWrittenGivesTheShutterBack() throws Exception {
        // A plain file where the MyCameraApp folder would be makes saving fail.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");
        folder.getParentFile().mkdirs();
        folder.createNewFile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.take_photo).performClick();
        assertTrue(main.findViewById(R.id.take_photo).isEnabled());
        // After the failure the last dialog is no longer showing and the preview is running again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(main.mCamera, "mCameraInstance")).isPreviewing());
    }
}
