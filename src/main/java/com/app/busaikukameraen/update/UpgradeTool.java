/*
 * Fetches upgrade data from a URL built from "upgrade", the package name, the app name and a
 * string resource. The blocking HttpTool request runs on a new thread, and each result is posted
 * back through a Handler. The Handler is made on the thread that calls getUpgradeData, so that
 * thread needs a Looper, and the listener's onError and onComplete then run on it. onCancel is not
 * forwarded.
 */
package com.app.busaikukameraen.update;

import android.content.Context;
import android.os.Handler;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.constant.Constant;
import com.app.busaikukameraen.utils.DeviceInfo;
import com.app.busaikukameraen.utils.HttpTool;

import java.util.HashMap;

/**
 * 升级数据获取工具，结果在主线程回调
 */
public class UpgradeTool {
    private static UpgradeTool tool;

    private UpgradeTool() {
    }

    public static UpgradeTool getInstance() {
        if (tool == null) {
            tool = new UpgradeTool();
        }
        return tool;
    }

    public void getUpgradeData(Context context, final HttpTool.CallBackListener listener) {
        // Created before the thread starts so that it binds to the caller's Looper. new Handler()
        // on the worker thread would throw, because that thread has no Looper.
        final Handler handler = new Handler();
        final String url = String.format(Constant.URL_GETMESSAGE, "upgrade",
                DeviceInfo.getInstance().getPackageName(context),
                DeviceInfo.getInstance().getAppName(context),
                context.getString(R.string.tuisong_sign));

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpTool.getInstance().getData(url, "UTF-8", new HttpTool.CallBackListener() {
                    @Override
                    public void onError(final HttpTool.ErrorInfo errorInfo) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(errorInfo);
                            }
                        });
                    }

                    @Override
                    public void onComplete(final HashMap<String, Object> values) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onComplete(values);
                            }
                        });
                    }

                    // HttpTool.getData calls only onComplete or onError, so this is never reached
                    // from that path.
                    @Override
                    public void onCancel() {
                    }
                });
            }
        }).start();
    }
}
