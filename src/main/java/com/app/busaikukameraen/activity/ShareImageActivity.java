/*
 * Shows the image file named by the path extra above an ad area, and shares that image with the
 * user's typed text plus a fixed suffix through ShareUtil to LINE, Facebook, Twitter or mail. The
 * background asset is decoded once in onCreate, while the image is decoded again on every resume;
 * onDestroy recycles both. Back finishes with a right-out transition, and to_main hands off to
 * AppTool.closeHiostoryActivity.
 */
package com.app.busaikukameraen.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.constant.Constant;
import com.app.busaikukameraen.utils.AdTool;
import com.app.busaikukameraen.utils.AppTool;
import com.app.busaikukameraen.utils.ShareUtil;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ShareImageActivity extends Activity implements View.OnClickListener {

    /**
     * Displays the shared image; onDestroy also recycles its drawing cache.
     */
    ImageView imageView;
    /**
     * Weak reference to the decoded image, which stays reachable through the ImageView while it is
     * shown.
     */
    WeakReference<Bitmap> wfBitmap;
    /**
     * File path from the launching intent, used for decoding and sent along with every share.
     */
    String path;
    private EditText content;
    private String message;
    private LinearLayout adlLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTool.addAc(this);
        setContentView(R.layout.show_image);

        initView();
        // Suffix appended after the user's text on every share: a newline, tuisong_content, then
        // the short link.
        message = "\n" + getString(R.string.tuisong_content) + "\n " + Constant.SHORT_LINK;
        try {
            // On IOException drawable stays null and the background is cleared.
            bg = BitmapFactory.decodeStream(getAssets().open("luncher/full_bg.png"));
            drawable = new BitmapDrawable(getResources(), bg);
        } catch (IOException e) {
            e.printStackTrace();
        }
        findViewById(R.id.bg).setBackgroundDrawable(drawable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen re-reads the intent and decodes the
        // file again.
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.to_main).setOnClickListener(this);
        findViewById(R.id.line).setOnClickListener(this);
        findViewById(R.id.twitter).setOnClickListener(this);
        findViewById(R.id.facebook).setOnClickListener(this);
        findViewById(R.id.mail).setOnClickListener(this);
        content = (EditText) findViewById(R.id.tougao_content);
        adlLayout = (LinearLayout) findViewById(R.id.ad_container);
        imageView = (ImageView) findViewById(R.id.image);
    }

    private void initData() {
        AdTool.get(this).add(adlLayout, AdTool.AdType.AD_WEB);
        path = getIntent().getStringExtra("path");
        // decodeFile returns null when the file cannot be decoded, which leaves the ImageView
        // empty.
        wfBitmap = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path));
        imageView.setImageBitmap(wfBitmap.get());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.trans_right_out);
        } else if (v.getId() == R.id.to_main) {
            AppTool.closeHiostoryActivity();
        } else if (v.getId() == R.id.line) {
            // Each share button plays the click animation and posts the share 400 ms later; the
            // text is read when the post runs, so edits made in that window are included.
            startAnim(v);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ShareUtil.postToLine(ShareImageActivity.this, content.getText().toString().trim()+message,
                            path);
                }
            }, 400);
        } else if (v.getId() == R.id.facebook) {
            startAnim(v);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ShareUtil.postToFacebook(ShareImageActivity.this, content.getText().toString().trim()+message,
                            path);
                }
            }, 400);
        } else if (v.getId() == R.id.twitter) {
            startAnim(v);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ShareUtil.postToTwitter(ShareImageActivity.this, content.getText().toString().trim()+message,
                            path);
                }
            }, 400);
        } else if (v.getId() == R.id.mail) {
            startAnim(v);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ShareUtil.postMail(ShareImageActivity.this, "", "", content.getText().toString().trim()+message,
                            path);
                }
            }, 400);
        }
    }

    private Drawable drawable;
    private Bitmap bg;

    @Override
    protected void onDestroy() {
        // Turns on the drawing cache so that getDrawingCache builds one, which is then recycled.
        imageView.setDrawingCacheEnabled(true);
        imageView.getDrawingCache().recycle();
        // The weak reference may already be cleared, so it is checked before recycling.
        if (wfBitmap.get() != null) {
            wfBitmap.get().recycle();
        }
        if (bg != null) {
            bg.recycle();
        }
        if (drawable != null) {
            drawable.setCallback(null);
        }
        AppTool.removeAc(this);
        super.onDestroy();
    }

    private void startAnim(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.si_click));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the right-out transition and then still goes on to the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.trans_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
