/*
 * Shows a downscaled preview of the image file named by the path extra, fills two ad slots through
 * AdTool, and offers a share button that opens ShareImageActivity with the same path. The to_top
 * button and the back key both call AppTool.closeHiostoryActivity. The preview is decoded in
 * onResume after the path is read, and recycled in onDestroy.
 */
package com.app.busaikukameraen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.utils.AdTool;
import com.app.busaikukameraen.utils.AppTool;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class ShowAdActivity extends Activity implements View.OnClickListener {

    ImageView imageView;
    /**
     * Soft reference to the preview; the ImageView keeps the bitmap alive while it is shown.
     */
    SoftReference<Bitmap> srfBitmap;
    String path;
    /**
     * Set in onCreate; while it is true, onResume reads the path from the intent before decoding.
     */
    boolean isFirstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_ad);
        AppTool.addAc(this);
        initView();
        isFirstLoad = true;
    }

    private void initView() {
        findViewById(R.id.to_top).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.image);
    }

    private void initAd() {
        AdTool.get(this).add(R.id.icon_ad, AdTool.AdType.AD_WEB);
        AdTool.get(this).add(R.id.conor_ad, AdTool.AdType.AD_BIG);
    }

    /**
     * Decodes in two passes, first the bounds only, then the pixels with a sample size that brings
     * the shorter side near 150 px. Example: a 1200x900 file gives wScale 8 and hScale 6, so the
     * smaller value 6 is requested, which BitmapFactory may round down to a power of two.
     */
    private void initImage() {
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the size without allocating pixels; it uses up the
            // stream, so a second stream is opened for the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            float hScale = options.outHeight / 150.0f;
            float wScale = options.outWidth / 150.0f;
            // A side under 75 px rounds to 0, which BitmapFactory treats as 1, so small images are
            // decoded at full size.
            options.inSampleSize = (hScale >= wScale ? Math.round(wScale) : Math.round(hScale));
            options.inJustDecodeBounds = false;
            BufferedInputStream in2 = new BufferedInputStream(new FileInputStream(path));
            srfBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(in2, null, options));
            in2.close();
            imageView.setImageBitmap(srfBitmap.get());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The path is read only while isFirstLoad holds; initImage and initAd are then called on
        // every resume.
        if (isFirstLoad) {
            path = getIntent().getStringExtra("path");
            initImage();
        }
        initImage();
        initAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Recycles the decoded image only if it was decoded and the soft reference still holds it.
        if (srfBitmap != null && srfBitmap.get() != null) {
            srfBitmap.get().recycle();
        }
        AppTool.removeAc(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share) {
            // Passes the same file path on, so ShareImageActivity shares this image.
            startActivity(new Intent(this, ShareImageActivity.class).putExtra("path", path));
            overridePendingTransition(R.anim.trans_right_in, R.anim.fade_out);
        } else if (v.getId() == R.id.to_top) {
            AppTool.closeHiostoryActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is routed through the to_top click and consumed.
            onClick(findViewById(R.id.to_top));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
