package com.app.busaikukameraen.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.constant.Constant;
import com.app.busaikukameraen.utils.DeviceInfo;
import com.app.busaikukameraen.utils.HttpTool;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 升级数据获取工具，结果在主线程回调
 */
public class UpgradeTool {
    private static final int ERROR = 0;
    private static final int COMPLETE = 1;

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
        final Handler handler = new MyHandler(context, listener);
        final String url = String.format(Constant.URL_GETMESSAGE, "upgrade",
                DeviceInfo.getInstance().getPageName(context),
                DeviceInfo.getInstance().getAppName(context),
                context.getString(R.string.tuisong_sign));

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpTool.getInstance().getData(url, "UTF-8", new HttpTool.CallBackListener() {
                    @Override
                    public void onError(HttpTool.ErrorInfo errorInfo) {
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        msg.obj = errorInfo;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        Message msg = handler.obtainMessage();
                        msg.what = COMPLETE;
                        msg.obj = values;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }).start();
    }

    private static class MyHandler extends Handler {
        private SoftReference<Context> conReference;
        private HttpTool.CallBackListener callBackListener;

        public MyHandler(Context context, HttpTool.CallBackListener callBackListener) {
            this.conReference = new SoftReference<Context>(context);
            this.callBackListener = callBackListener;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (null != conReference.get()) {
                switch (msg.what) {
                    case ERROR:
                        callBackListener.onError((HttpTool.ErrorInfo) msg.obj);
                        break;
                    case COMPLETE:
                        callBackListener.onComplete((HashMap<String, Object>) msg.obj);
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }
}
