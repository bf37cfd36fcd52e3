/*
 * Robolectric tests of the photo editor and its helpers, driven through clicks and touches and
 * checked by drawing views into bitmaps and sampling pixels. Before each test a 400x400 JPEG,
 * green on the left and blue on the right, is written to external storage. open starts
 * EditActivity on it and waits until the frame grid shows its 8 items and the image view is
 * square. The other helpers read lock icons, tap the first grid item, snapshot views, send touches
 * and compare colours with a tolerance.
 */
package com.app.busaikukameraen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.app.busaikukameraen.AppTestBase;
import com.app.busaikukameraen.R;
import com.app.busaikukameraen.utils.ImageUtil;
import com.app.busaikukameraen.widget.MyImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

public class EditActivityTest extends AppTestBase {
    /**
     * RED and PURPLE are the colours the pixel checks expect from the first frame and the first
     * stamp. GREEN and BLUE are the two halves of the test photo.
     */
    private static final int GREEN = Color.GREEN, BLUE = Color.BLUE, RED = 0xFFE53935, PURPLE = 0xFF9C27B0;
    private File photo;

    /** A 400x400 photo: left half green, right half blue. */
    @Before
    public void writePhoto() throws IOException {
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(BLUE);
        // A second canvas clipped to the left 200 columns, so its fill paints only that half green
        // over the blue.
        Canvas c = new Canvas(b);
        c.clipRect(0, 0, 200, 400);
        c.drawColor(GREEN);
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            // Even at quality 100, JPEG shifts pixel values slightly, which is why assertColour
            // allows a margin.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    /** Opens the editor on the photo, laid out, with the frame tab shown. */
    private EditActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("path", photo.getPath());
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Switches to the frame tab so that the frame grid is laid out and its children exist for
        // locks and tap.
        edit.findViewById(R.id.kuang_ct).performClick();
        View image = edit.findViewById(R.id.edit_image);
        // Both conditions are needed: the grid fills its children later, and the image view is
        // only square once layout has run. The pixel positions in the tests are fractions of that
        // side.
        waitUntil(() -> grid(edit, R.id.kuang_grid).getChildCount() == 8 && image.getWidth() == image.getHeight());
        return edit;
    }

    private static GridView grid(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * One digit per frame cell, 1 where the lock icon is visible. "00001111" means the first four
     * frames are free and the last four locked.
     */
    private static String locks(EditActivity edit) {
        StringBuilder s = new StringBuilder();
        GridView frames = grid(edit, R.id.kuang_grid);
        for (int i = 0; i < frames.getChildCount(); i++) {
            s.append(frames.getChildAt(i).findViewById(R.id.lock).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return s.toString();
    }

    private static void tap(Activity a, int gridId) {
        // Always the first cell, so the tests apply only frame 0 and stamp 0.
        grid(a, gridId).getChildAt(0).findViewById(R.id.image).performClick();
    }

    private static Bitmap shot(View v) {
        // The view must already have a non-zero size; Bitmap.createBitmap throws for a width or
        // height of 0.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time 0, no meta state. A gesture is played as separate DOWN, MOVE
        // and UP calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void assertColour(int expected, Bitmap b, int x, int y) {
        int c = b.getPixel(x, y);
        // Each colour channel may differ by at most 59, and alpha is not compared. Example:
        // expected 0xFF00FF00 accepts 0xFF20E010, since the differences are 32, 31 and 16.
        assertTrue(Integer.toHexString(c) + " at " + x + "," + y, Math.abs(Color.red(c) - Color.red(expected)) < 60
                && Math.abs(Color.green(c) - Color.green(expected)) < 60 && Math.abs(Color.blue(c) - Color.blue(expected)) < 60);
    }

    @Test
    public void framesAndStampsDecorateTheSquarePhotoAndRotateTurnsIt() {
        EditActivity edit = open();
        View image = edit.findViewById(R.id.edit_image);
        int side = image.getWidth();
        assertTrue(side > 100);
        // The counts come from the adapters, not from visible children, so the stamp count holds
        // before its tab is opened.
        assertEquals(8, grid(edit, R.id.kuang_grid).getAdapter().getCount());
        assertEquals(9, grid(edit, R.id.zhang_grid).getAdapter().getCount());
        assertEquals("00001111", locks(edit));
        // Before any change, the lower-left quarter shows the green half of the photo.
        assertColour(GREEN, shot(image), side / 4, side * 3 / 4);

        tap(edit, R.id.kuang_grid);
        edit.findViewById(R.id.zhang_ct).performClick();
        waitUntil(() -> grid(edit, R.id.zhang_grid).getChildCount() == 9);
        tap(edit, R.id.zhang_grid);
        // After the turn, the sampled halves trade places: the lower-left quarter reads blue and
        // the upper-right green. The frame's edge stays red, and the stamp stays at the top left.
        edit.findViewById(R.id.rota).performClick();
        Bitmap b = shot(image);
        assertColour(RED, b, 1, side / 2);
        assertColour(PURPLE, b, 48, 48);
        assertColour(BLUE, b, side / 4, side * 3 / 4);
        assertColour(GREEN, b, side * 3 / 4, side / 4);
    }

    @Test
    public void thumbnailsLoadIntoViewsOfAnySizeAndAgainAfterARecycle() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Zero width and a MATCH_PARENT height with no parent, so the loader gets a view without a
        // usable size.
        view.setLayoutParams(new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        // The first thumbnail is recycled before the second load, and the second load must still
        // return a live bitmap.
        thumb(view).recycle();
        assertFalse(thumb(view).isRecycled());
    }

    private static Bitmap thumb(ImageView view) {
        Bitmap[] got = new Bitmap[1];
        // The callback may arrive later, so the result goes into a one-slot array the lambda can
        // write and waitUntil can poll.
        ImageUtil.loadImageFromResource(view, R.drawable.icon, (v, b) -> got[0] = b);
        waitUntil(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void colourPreviewReturnsItsNumberAndTheFilteredCopyBecomesTheBackground() {
        EditActivity edit = open();
        View image = edit.findViewById(R.id.edit_image);
        int side = image.getWidth();
        edit.findViewById(R.id.color_ct).performClick();
        // The colour tab starts ColorActivity for a result; the recorded intent is reused below to
        // build each preview screen.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ColorActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(photo.getPath(), pick.intent.getStringExtra("path"));
        int[] previews = {R.id.image, R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5};
        for (int i = 0; i < 6; i++) {
            // A fresh ColorActivity for each preview, paused and resumed after setup before the
            // click.
            ColorActivity color = Robolectric.buildActivity(ColorActivity.class, pick.intent).setup().pause().resume().get();
            color.findViewById(previews[i]).performClick();
            // Preview i, counting from 0, finishes with result code i + 1, so the six previews map
            // to codes 1 to 6.
            assertEquals(i + 1, shadowOf(color).getResultCode());
            assertTrue(color.isFinishing());
        }

        // Rotating first turns the green half away from the lower left, so green read there later
        // can only come from the filtered copy that replaces the background.
        edit.findViewById(R.id.rota).performClick();
        assertColour(BLUE, shot(image), side / 4, side * 3 / 4);
        // Delivers code 6, the last preview, as if ColorActivity had returned it.
        shadowOf(edit).receiveResult(pick.intent, 6, null);
        File temp = new File(Environment.getExternalStorageDirectory(), "Pictures/tempImage/temp.jpg");
        // Waits for both the temp file and a redrawn background; the green check holds only once
        // the unrotated filtered copy is shown.
        waitUntil(() -> temp.exists() && Color.green(shot(image).getPixel(side / 4, side * 3 / 4)) > 200);
        // The temp copy keeps the photo's 400 px width, not the on-screen side.
        assertEquals(400, BitmapFactory.decodeFile(temp.getPath()).getWidth());
        // Reads the editor's filter group by reflection; for code 6, its first filter is expected
        // to be a Sobel edge detector.
        List<GPUImageFilter> filters = ReflectionHelpers.getField(ReflectionHelpers.getField(edit.mGpuImage, "mFilter"), "mFilters");
        assertTrue(filters.get(0) instanceof GPUImageSobelEdgeDetection);
    }

    @Test
    public void saveWritesTheComposedSquareAndOpensTheResult() {
        EditActivity edit = open();
        int side = edit.findViewById(R.id.edit_image).getWidth();
        tap(edit, R.id.kuang_grid);
        edit.findViewById(R.id.save).performClick();
        // Saving starts ShowAdActivity with the saved path; nextStarted waits because the write
        // may finish later.
        Intent next = nextStarted(edit);
        assertEquals(ShowAdActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/MyFunnyPhoto"), saved.getParentFile());
        // The file name must be digits followed by .jpg.
        assertTrue(saved.getName().matches("\\d+\\.jpg"));
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        // The saved image has the on-screen side, not the photo's 400 px. It is composed of frame
        // and background: red at the frame edge and green inside the left half.
        assertEquals(side, b.getWidth());
        assertEquals(side, b.getHeight());
        assertColour(RED, b, 1, side / 2);
        assertColour(GREEN, b, side / 4, side / 2);
        // Saving also hands the file to the media scanner and finishes the editor.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void stampsMoveAndRotateByTouchAndTheDeleteButtonRemovesOne() {
        EditActivity edit = open();
        View image = edit.findViewById(R.id.edit_image);
        edit.findViewById(R.id.zhang_ct).performClick();
        waitUntil(() -> grid(edit, R.id.zhang_grid).getChildCount() == 9);
        tap(edit, R.id.zhang_grid);
        assertColour(PURPLE, shot(image), 48, 48);
        // the 64 px stamp sits at 16..80; drag it 100 px right, then turn its corner handle 45 degrees
        touch(image, MotionEvent.ACTION_DOWN, 40, 40);
        touch(image, MotionEvent.ACTION_MOVE, 140, 40);
        shot(image);
        touch(image, MotionEvent.ACTION_UP, 140, 40);
        // The second gesture starts at the moved stamp's lower-right corner handle: x = 16 + 100 +
        // 64 = 180, y = 80.
        touch(image, MotionEvent.ACTION_DOWN, 180, 80);
        // The centre is now (148, 48). The handle moves from an offset of (32, 32) to (0, 45): a
        // 45 degree turn at about the same distance of 45 px, so the size is kept.
        touch(image, MotionEvent.ACTION_MOVE, 148, 93);
        shot(image);
        touch(image, MotionEvent.ACTION_UP, 148, 93);

        // A second stamp lands at the default spot. A tap on its top-left corner at (16, 16)
        // removes it, so the saved image is green again at (48, 48).
        tap(edit, R.id.zhang_grid);
        assertColour(PURPLE, shot(image), 48, 48);
        touch(image, MotionEvent.ACTION_DOWN, 16, 16);
        touch(image, MotionEvent.ACTION_UP, 16, 16);
        edit.findViewById(R.id.save).performClick();
        Bitmap b = BitmapFactory.decodeFile(nextStarted(edit).getStringExtra("path"));
        assertColour(GREEN, b, 48, 48);
        // (148, 82) is 34 px below the centre: outside the unturned square, which ends at y 80,
        // but inside the turned one. (122, 22) is inside the unturned square but outside the
        // turned one, since 26 + 26 = 52 exceeds the half diagonal of about 45.
        assertColour(PURPLE, b, 148, 82);
        assertColour(GREEN, b, 122, 22);
    }

    @Test
    public void editImageKeepsEachPictureShapeAndLeavesPassedBitmapsUsable() {
        EditActivity edit = open();
        MyImageView image = edit.findViewById(R.id.edit_image);
        int side = image.getWidth();
        // A 100x200 background is scaled so its width matches the side, which makes its height
        // side * 2.
        image.setBg(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        assertEquals(side * 2, ReflectionHelpers.<Bitmap>getField(image, "sourceBg").getHeight());
        // After a 90 degree turn the 200 px edge lies across, so scaling it to the side leaves the
        // height at side / 2.
        image.rotate(90);
        assertEquals(side / 2, ReflectionHelpers.<Bitmap>getField(image, "sourceBg").getHeight());

        // Blank frame and stamp bitmaps. The same stamp is passed twice, and after drawing and
        // getResult it must still not be recycled.
        image.setKuangBitmap(Bitmap.createBitmap(new int[side * side], side, side, Bitmap.Config.ARGB_8888));
        Bitmap stamp = Bitmap.createBitmap(new int[64 * 64], 64, 64, Bitmap.Config.ARGB_8888);
        image.setZhangBitmap(stamp);
        image.setZhangBitmap(stamp);
        shot(image);
        image.getResult();
        assertFalse(stamp.isRecycled());
        // Swapping in a square background after getResult and drawing once more must not throw.
        image.setBg(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        shot(image);
    }

    @Test
    public void recommendationsAndAShareUnlockFramesAndALockedFrameInvites() throws Exception {
        EditActivity edit = open();
        assertEquals("00001111", locks(edit));
        // The editor stored this device's invitation code in the invitation_config preferences;
        // the other devices enter it below.
        String code = edit.getSharedPreferences("invitation_config", 0).getString("recmdId_key", null);
        // Each device that enters the code unlocks one more frame, starting from the left of the
        // locked four. After three entries the last frame stays locked, and a fourth changes
        // nothing.
        String[] expected = {"00000111", "00000011", "00000001", "00000001"};
        for (String locked : expected) {
            // device registers a fresh device with the stub server and returns its uuid first.
            // Opening the editor again rereads the unlock state.
            enter(device()[0], code);
            assertEquals(locked, locks(open()));
        }
        // A .hashared file in the folder named by the app_Ename string on external storage unlocks
        // every frame.
        File marker = new File(Environment.getExternalStorageDirectory(),
                edit.getString(R.string.app_Ename) + "/.hashared");
        marker.getParentFile().mkdirs();
        marker.createNewFile();
        edit = open();
        assertEquals("00000000", locks(edit));

        // With the marker gone the locks return. Clicking the last frame's lock shows the MyAlert
        // notice, and cancelling it opens InviteActivity.
        marker.delete();
        edit = open();
        grid(edit, R.id.kuang_grid).getChildAt(7).findViewById(R.id.lock).performClick();
        Dialog prompt = alert();
        assertEquals(edit.getString(R.string.texiao_notice), text(prompt, R.id.content));
        prompt.findViewById(R.id.cancel).performClick();
        assertEquals(InviteActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
    }
}
