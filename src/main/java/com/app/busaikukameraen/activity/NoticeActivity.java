/*
 * Shows a notice page whose HTML comes from InviteInfo under the notice action, rendered in a
 * WebView behind a loading indicator until the reply arrives. The back button and the back key
 * both finish the screen with a fade and left-out transition.
 */
package com.app.busaikukameraen.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.invite.InvitationModel;
import com.app.busaikukameraen.invite.InviteInfo;
import com.app.busaikukameraen.utils.AppTool;
import com.app.busaikukameraen.widget.Loading;
import com.google.analytics.tracking.android.EasyTracker;

public class NoticeActivity extends Activity {
    private WebView webView;
    private Loading loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTool.addAc(this);
        setContentView(R.layout.notice);
        loading = new Loading(this);
        loading.show();
        webView = (WebView) findViewById(R.id.notice);
        InviteInfo.get().getInfo(this, false, "notice", new InviteInfo.InviteDetailInfo() {
            @Override
            public void onResult(InvitationModel info, String pushMsg) {
                loading.dismiss();
                // An empty pushMsg leaves the WebView blank; otherwise the HTML is loaded as UTF-8
                // with no base URL.
                if (!TextUtils.isEmpty(pushMsg)) {
                    webView.loadDataWithBaseURL(null, pushMsg, "text/html", "utf-8", null);
                }
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.trans_left_out);
            }
        });
    }

    @Override
    protected void onDestroy() {
        AppTool.removeAc(this);
        super.onDestroy();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back so it plays the same exit transition as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.trans_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
