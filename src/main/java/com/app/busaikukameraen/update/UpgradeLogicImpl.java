/*
 * Decides at startup whether to send the user to the store for a newer build or on to the main
 * screen. upgrade asks UpgradeTool for upgrade data and parses the JSON reply with parseData. If
 * the server enables an upgrade and its version name differs from the installed one, a prompt the
 * back key cannot close is shown. Otherwise MainActivity opens after one second and the current
 * Activity finishes. A failed fetch shows an error dialog whose retry calls upgrade again. Both
 * dialogs are built once and cached in fields, and choosing cancel in either one exits the app.
 */
package com.app.busaikukameraen.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.activity.MainActivity;
import com.app.busaikukameraen.constant.Constant;
import com.app.busaikukameraen.invite.IInvitationLogic;
import com.app.busaikukameraen.utils.AppTool;
import com.app.busaikukameraen.utils.DeviceInfo;
import com.app.busaikukameraen.utils.DeviceTool;
import com.app.busaikukameraen.utils.HttpTool;
import com.app.busaikukameraen.widget.MyAlert;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级实现类
 */
public class UpgradeLogicImpl implements IUpgradeLogic {
    private final String TAG = "UpgradeLogicImpl";
    private View upgradeView;
    Context context;
    MyAlert alertSuccess, alertError;
    IInvitationLogic invitationLogic;
    String inheritId;

    @Override
    public void upgrade(final Context context, final ViewGroup viewGroup) {
        this.context = context;
        /** 获取升级参数 */
        UpgradeTool.getInstance().getUpgradeData(context, new HttpTool.CallBackListener() {
            @Override
            public void onError(HttpTool.ErrorInfo error) {
                /** 连接服务器失败 */
                showErrorView(context, viewGroup);
            }

            @Override
            public void onComplete(HashMap<String, Object> dataMap) {
                // A missing or malformed reply yields a null model, which falls through to the
                // main screen.
                String data = (String) dataMap.get(Constant.DATA_KEY);
                UpgradeModel model = parseData(data);
                String config_version = DeviceInfo.getInstance().getAppVersionName(context);
                // The version check is plain inequality, not ordering: with 1.3 installed and 1.2
                // on the server, the prompt still appears. parseData only builds a model with a
                // non-null version name.
                if (model != null && model.getIsUpgrade() == UpgradeModel.UPGRADE_YES
                        && !model.getVersionName().equals(config_version)) {
                    // Unless the app_name resource equals the literal checked here, description1
                    // replaces the main description before the dialog is built.
                    if (!context.getString(R.string.app_name).equals("UglyFace")) {
                        model.setDescription(model.getDescription1());
                    }
                    showUpgradeView(context, viewGroup, model);
                } else {
                    // This Handler binds to the looper of the thread running this callback; the
                    // one-second delay runs before the switch to the main screen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            /** 跳转到主页面 */
                            Intent intent = new Intent(context, MainActivity.class);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                            ((Activity) context).overridePendingTransition(R.anim.trans_right_in,
                                    R.anim.trans_left_out);

                        }
                    }, 1000);
                }
            }

            // A cancelled fetch leaves the user on the current screen with no dialog and no
            // navigation.
            @Override
            public void onCancel() {

            }
        });
    }

    private void showUpgradeView(final Context context, final ViewGroup viewGroup, final UpgradeModel model) {
        // A cached dialog is only shown again, so a later call keeps the title, text and download
        // URL of the first model it was built with.
        if (alertSuccess != null) {
            if (!alertSuccess.isShowing()) {
                alertSuccess.show();
            }
        } else {
            alertSuccess = new MyAlert.Builder(context)
                    .setTitle(model.getUpgrade_title())
                    .setContent(model.getDescription())
                    .setOneName(R.string.update).setOneClick(new MyAlert.MyOnclick() {

                        @Override
                        public void onClick(View v) {
                            super.onClick(v);
                            upgrade(context, model.getVersionDownLoadUrl());
                        }
                    }).setTwoName(R.string.cancel)
                    .setTwoClick(new MyAlert.MyOnclick() {
                        @Override
                        public void onClick(View v) {
                            super.onClick(v);
                            AppTool.exit();
                        }
                    }).build();
            alertSuccess.show();
            alertSuccess.setCancelable(false);
            // Returning true for the back key consumes it, so together with setCancelable(false)
            // the prompt can only be closed through its buttons.
            alertSuccess.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return (keyCode == KeyEvent.KEYCODE_BACK);
                }
            });
        }
    }

    private void showErrorView(final Context context, final ViewGroup viewGroup) {
        // Built once; later failures only show the same dialog again if it is hidden.
        if (alertError == null) {
            alertError = new MyAlert.Builder(context)
                    .setTitle(context.getString(R.string.app_name))
                    .setContent(R.string.get_update_info_fail)
                    .setOneName(R.string.retry).setOneClick(new MyAlert.MyOnclick() {
                        @Override
                        public void onClick(View v) {
                            super.onClick(v);
                            upgrade(context, viewGroup);
                        }
                    }).setTwoName(R.string.cancel)
                    .setTwoClick(new MyAlert.MyOnclick() {
                        @Override
                        public void onClick(View v) {
                            super.onClick(v);
                            AppTool.exit();
                        }
                    }).build();
            alertError.show();
            alertError.setCancelable(false);
        } else {
            if (!alertError.isShowing()) {
                alertError.show();
            }
        }
    }

    /**
     * 跳转Google 下载
     */
    @SuppressWarnings("deprecation")
    private void upgrade(final Context context, String versionDownLoadUrl) {
        if (upgradeView != null) {
            ViewGroup parent = (ViewGroup) upgradeView.getParent();
            parent.removeView(upgradeView);
            upgradeView = null;
        }
        // The store package must be installed; if it is not, a notice appears and its OK button
        // shows the upgrade prompt again, which needs alertSuccess to be built already.
        if (!DeviceTool.getInstance().apkInstalled(context, "com.android.vending")) {
            new MyAlert.Builder(context).setContent(R.string.not_installed)
                    .setOneName("OK").setOneClick(new MyAlert.MyOnclick() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    if (!alertSuccess.isShowing()) {
                        alertSuccess.show();
                    }
                }
            }).show();
        } else {
            // The ACTION_VIEW intent is limited to that package and wrapped in a chooser titled
            // with the app name.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setPackage("com.android.vending");
            Uri content_url = Uri.parse(versionDownLoadUrl);
            intent.setData(content_url);
            context.startActivity(Intent.createChooser(intent, context.getText(R.string.app_name)));
        }
    }

    @SuppressWarnings({"deprecation", "unused"})
    private UpgradeModel parseData(String data) {
        UpgradeModel model = null;
        try {
            if (data != null) {
                JSONObject jsonObject = new JSONObject(data);
                // A model needs enable, version and url, but title and the three descriptions are
                // also read with getString, so a reply missing any of them throws JSONException
                // and null is returned; e.g. {"enable":1,"version":"2.0","url":"..."} with no
                // title yields null and leads to the main screen.
                if (jsonObject != null && jsonObject.has("enable")
                        && jsonObject.has("version") && jsonObject.has("url")) {
                    // getInt also accepts a numeric string such as "1".
                    int isUpgrade = jsonObject.getInt("enable");
                    String versionName = jsonObject.getString("version");
                    String versionDownLoadUrl = jsonObject.getString("url");
                    String upgrade_title = jsonObject.getString("title");
                    String description = jsonObject.getString("description");
                    String description1 = jsonObject.getString("description1");
                    String description2 = jsonObject.getString("description2");
                    model = new UpgradeModel(isUpgrade, versionName, versionDownLoadUrl, upgrade_title, description, description1, description2);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }
}
