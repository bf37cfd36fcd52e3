/*
 * Runs the invite screen. On creation it paints a background decoded from an app asset, colours
 * keywords in the explanatory text and asks InviteInfo for the user's invite data. That data fills
 * in the user's own code and the count of successful invites, and locks the entry field when a
 * referrer is already on record. Tapping a share icon fetches a per-service message from
 * InviteInfo and hands it to ShareUtil 400 ms later; tapping send submits a typed code through
 * recomendOthers. The message field is built in getRecInfo and may be replaced by a share reply,
 * so later shares reuse whichever text was stored last.
 */
package com.app.busaikukameraen.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.constant.Constant;
import com.app.busaikukameraen.invite.IInvitationLogic;
import com.app.busaikukameraen.invite.InvitationLogicImpl;
import com.app.busaikukameraen.invite.InvitationModel;
import com.app.busaikukameraen.invite.InviteInfo;
import com.app.busaikukameraen.utils.AppTool;
import com.app.busaikukameraen.utils.ShareUtil;
import com.app.busaikukameraen.widget.Loading;
import com.app.busaikukameraen.widget.MyAlert;
import com.app.busaikukameraen.widget.StrokeTextView;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;

/** 邀请好友画面 */
public class InviteActivity extends Activity implements View.OnClickListener {
    /**
     * Holds the explanatory text whose keywords are coloured in initview.
     */
    private TextView wenzhang;
    /**
     * Shows the user's own code; getRecInfo fills and disables it once a result arrives, and copy
     * reads it.
     */
    private EditText inviteCode;
    /**
     * Entry for someone else's code; send reads and trims it, and it is disabled with the
     * have_input text once a referral is on record.
     */
    private EditText inviteCode1;
    private TextView invitePeopleCount;

    private ImageView twitter;
    private ImageView line;
    private ImageView email;
    private ImageView facebook;
    private StrokeTextView copy;
    private StrokeTextView send;
    private ScrollView scroll;
    /**
     * Text passed to the share services: built in getRecInfo, extended with the invite code, and
     * replaced by any non-empty pushMsg from a share request.
     */
    private String message;
    private Loading loading;
    /**
     * Created in getRecInfo, which onCreate calls, so copy clicks find it set.
     */
    private IInvitationLogic invitationLogic;

    /**
     * Background bitmap and its wrapper, kept as fields so onDestroy can recycle the bitmap and
     * detach the drawable.
     */
    private Drawable drawable;
    private Bitmap bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTool.addAc(this);
        setContentView(R.layout.invite);
        initview();

        // If the asset cannot be opened or read, drawable stays null and the view below gets no
        // background.
        try {
            InputStream in = getAssets().open("luncher/full_bg.png");
            bg = BitmapFactory.decodeStream(in);
            in.close();
            drawable = new BitmapDrawable(getResources(), bg);
        } catch (IOException e) {
            e.printStackTrace();
        }
        findViewById(R.id.bg).setBackgroundDrawable(drawable);
        // Must follow initview, since getRecInfo uses loading and the views that initview looks
        // up.
        getRecInfo();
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
    protected void onDestroy() {
        // Recycling frees the asset bitmap's pixels once the screen is gone, and clearing the
        // callback drops the drawable's link back to the view.
        if (bg != null) {
            bg.recycle();
        }
        if (drawable != null) {
            drawable.setCallback(null);
        }
        AppTool.removeAc(this);
        super.onDestroy();
    }

    private void initview() {
        loading = new Loading(this);
        scroll = (ScrollView) findViewById(R.id.scroll);
        // A downward drag of more than 50 px from where the touch began hides the soft keyboard;
        // returning false leaves the event to the ScrollView so it still scrolls.
        scroll.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stored in the downY field so the later move events of the same gesture
                        // can measure the drag.
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: down at y=300 and a move to y=360 gives 60 > 50, so the
                        // keyboard is hidden; upward drags give negative values and never hide it.
                        if ((event.getY() - downY) > 50) {
                            // peekDecorView can return null before the window has a decor view,
                            // and then there is no token to hide against.
                            View view = getWindow().peekDecorView();
                            if (view != null) {
                                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }

                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        wenzhang = (TextView) findViewById(R.id.wenzhang);
        inviteCode = (EditText) findViewById(R.id.invitecode);
        inviteCode1 = (EditText) findViewById(R.id.invitecode2);
        invitePeopleCount = (TextView) findViewById(R.id.people_count);

        twitter = (ImageView) findViewById(R.id.twitter);
        line = (ImageView) findViewById(R.id.line);
        facebook = (ImageView) findViewById(R.id.facebook);
        email = (ImageView) findViewById(R.id.email);
        findViewById(R.id.close).setOnClickListener(this);
        copy = (StrokeTextView) findViewById(R.id.copy);
        send = (StrokeTextView) findViewById(R.id.send);
        twitter.setOnClickListener(this);
        line.setOnClickListener(this);
        facebook.setOnClickListener(this);
        email.setOnClickListener(this);
        copy.setOnClickListener(this);
        send.setOnClickListener(this);
        // Each of the three looked-up strings must occur in invite_wenzhang, since an index of -1
        // would put its span out of range.
        String wenzhangText = getString(R.string.invite_wenzhang);
        String yaoqingma = getString(R.string.invite_code_text);
        String twitter = getString(R.string.Twitter);
        String facebook = getString(R.string.Facebook);
        // The invite-code label is coloured at its first and its last occurrence; if it appears
        // only once, both spans cover the same range.
        int yqmStart = wenzhangText.indexOf(yaoqingma);
        int tStart = wenzhangText.indexOf(twitter);
        int fStart = wenzhangText.indexOf(facebook);
        int yqmEnd = wenzhangText.lastIndexOf(yaoqingma);
        SpannableStringBuilder style = new SpannableStringBuilder(wenzhangText);
        // SPAN_EXCLUSIVE_INCLUSIVE makes a span grow over text inserted at its end but not at its
        // start.
        style.setSpan(new ForegroundColorSpan(Color.rgb(0xae, 0xff, 0x00)), yqmStart, yqmStart + yaoqingma.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.rgb(0x00, 0xe9, 0xfe)), tStart, tStart + twitter.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.rgb(0x00, 0xae, 0xff)), fStart, fStart + facebook.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.rgb(0xae, 0xff, 0x00)), yqmEnd, yqmEnd + yaoqingma.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        wenzhang.setText(style);
    }

    /**
     * Y position of the last ACTION_DOWN on the scroll view, shared between touch events.
     */
    float downY = 0;

    @Override
    public void onClick(View v) {
        // The four share icons map to types 1 to 4, which shareMessage and sendTuiwen both switch
        // on.
        if (v == twitter) {
            shareMessage(1);
        } else if (v == line) {
            shareMessage(2);
        } else if (v == facebook) {
            shareMessage(3);
        } else if (v == email) {
            shareMessage(4);
        } else if (v == send) {
            final String code = inviteCode1.getText().toString().trim();
            // An empty or whitespace-only code sends nothing and shows no message.
            if (!"".equals(code)) {
                loading.show();
                InviteInfo.get().recomendOthers(this, code, new InviteInfo.InviteOther() {
                    @Override
                    public void onResult(boolean isSuccess, String errorInfo) {
                        loading.dismiss();
                        // On success the entry and the send button are locked the same way
                        // getRecInfo locks them for an existing referral, so the code cannot be
                        // sent again from this screen.
                        if (isSuccess) {
                            new MyAlert.Builder(InviteActivity.this).setContent(R.string.success).setOneName("OK").show();
                            inviteCode1.setText(getString(R.string.have_input));
                            inviteCode1.setEnabled(false);
                            send.setTextColor(Color.GRAY);
                            send.setEnabled(false);
                        } else {
                            new MyAlert.Builder(InviteActivity.this).setContent(errorInfo).setOneName("OK").show();
                        }
                    }
                });
            }
        } else if (v == copy) {
            // Copying needs a non-empty own code, which is only present after getRecInfo's result
            // has arrived.
            if (!"".equals(inviteCode.getText().toString())) {

                invitationLogic.copyId(this, inviteCode.getText().toString());
                new MyAlert.Builder(this).setContent(R.string.copy_ok).setOneName("OK").show();
            }
        } else if (v.getId() == R.id.close) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.trans_left_out);
        }
        // Runs for every click, close included, after the matching action has started.
        startAnim(v);
    }

    private void getRecInfo() {
        loading.show();
        // Base share text: the app name, then the short link; the invite-code line is appended
        // when the result comes in.
        message = "【 " + getString(R.string.app_name) + "】 \n " + Constant.SHORT_LINK + "\n";
        invitationLogic = new InvitationLogicImpl();
        InviteInfo.get().getInfo(this, true, null, new InviteInfo.InviteDetailInfo() {
            @Override
            public void onResult(InvitationModel info, String pushMsg) {
                loading.dismiss();
                // A null result leaves every field empty, and sharing then uses the base text
                // without a code.
                if (info != null) {
                    // A non-empty getRecmdFId marks a referral already on record, so the entry and
                    // send button are locked.
                    if (!TextUtils.isEmpty(info.getRecmdFId())) {
                        inviteCode1.setText(getString(R.string.have_input));
                        inviteCode1.setEnabled(false);
                        send.setTextColor(Color.GRAY);
                        send.setEnabled(false);
                    }
                    inviteCode.setText(info.getRecmdId());
                    message += getString(R.string.invite_code) + ": < " + info.getRecmdId() + " > \n";
                    inviteCode.setEnabled(false);
                    int count = info.getRecmdCount();
                    // The count is wrapped in a red font tag and rendered through Html.fromHtml; a
                    // count of 3 shows the invite_have_success text followed by a red 3.
                    invitePeopleCount.setText(Html.fromHtml(getString(R.string.invite_have_success) + " <font color=\"#ff0000\">" + count + "</font>"));
                }
            }
        });

    }

    /**
     * Maps the share type to an action name, asks InviteInfo for that action's message and passes
     * it on to sendTuiwen; a type outside 1 to 4 keeps the share-twitter name.
     */
    private void shareMessage(final int type) {
        loading.show();
        String actionType = "share-twitter";
        switch (type) {
            case 1:
                actionType = "share-twitter";
                break;
            case 2:
                actionType = "share-line";
                break;
            case 3:
                actionType = "share-facebook";
                break;
            case 4:
                actionType = "share-email";
                break;
            default:
                break;
        }
        InviteInfo.get().getInfo(this, false, actionType, new InviteInfo.InviteDetailInfo() {
            @Override
            public void onResult(InvitationModel info, String pushMsg) {
                loading.dismiss();
                // An empty pushMsg keeps the current message, so the base text with the invite
                // code is what gets shared.
                if (!TextUtils.isEmpty(pushMsg)) {
                    message = pushMsg;
                }
                sendTuiwen(type, message);
            }
        });
    }

    /**
     * Each case posts the share call 400 ms later on a Handler for the current thread, and types
     * outside 1 to 4 post nothing. Loading is dismissed at once, before the delayed call runs.
     */
    private void sendTuiwen(int type, final String message) {
        switch (type) {
            case 1:// twitter
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShareUtil.postToTwitter(InviteActivity.this, message, null);
                    }
                }, 400);
                break;
            case 2:// line
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShareUtil.postToLine(InviteActivity.this, message, null);
                    }
                }, 400);
                break;
            case 3:// facebook
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShareUtil.postToFacebook(InviteActivity.this, message, null);
                    }
                }, 400);

                break;
            case 4:// email
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Null goes in the last slot, where ShareImageActivity passes an image
                        // path.
                        ShareUtil.postMail(InviteActivity.this, "", "", message, null);
                    }
                }, 400);
                break;
        }
        loading.dismiss();
    }

    private void startAnim(View v) {
        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.si_click));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like close: it finishes with the same fade and left-out transition, and the
        // key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.trans_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
