/*
 * Sends one invitation request to a fixed endpoint and reports the reply to a listener on the
 * calling thread. postDataToServer builds a Handler on the caller's thread, then starts a worker
 * thread that serializes the request with getRequestParams, posts it, and passes the reply text or
 * an ErrorInfo back as a Message. The Handler turns that Message into listener.onComplete or
 * onError. The body mixes the caller's arguments with device and app details, a count read from
 * the invitation_config preferences, and the token field, which every later request shares because
 * getInstance returns one instance.
 */
package com.app.busaikukameraen.invite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.app.busaikukameraen.utils.DeviceInfo;
import com.app.busaikukameraen.utils.HttpTool;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationTool {
    /**
     * Values for the "act" field of the request body; the caller picks one per call.
     */
    public static final String ACT_AUTH = "auth";
    public static final String ACT_LOGIN = "user/login";
    public static final String ACT_RECMD = "user/recmd";
    public static final String ACT_GETSAVEDATA = "inherit/inherit";
    public static final String ACT_SAVEDATA = "user/saveData";
    public static final String ACT_COMPLETESAVEDATA = "inherit/complete";

    public static final String ACT_CLOSESAVEDATA = "inherit/close";

    /**
     * Key under which the raw reply string is placed in the map handed to onComplete.
     */
    public static final String DATA_KEY = "data_key";

    /**
     * Name of the private SharedPreferences file and the keys used in it; getrecmdCount reads only
     * RECMDID_NUM_KEY.
     */
    public static final String INVITATION_CONFIG = "invitation_config";
    public static final String RECMDID_KEY = "recmdId_key";
    public static final String RECMDID_NUM_KEY = "recmdId_num_key";
    public static final String RECMDFID_KEY = "recmdFId_key";
    public static final String UUID_KEY = "uuid_key";

    /**
     * Message.what codes passed from the worker thread to the Handler; ERROR also becomes the
     * error code in ErrorInfo when the request throws.
     */
    private final int ERROR = -1;
    private final int CANCEL = 0;
    private final int COMPLETE = 1;

    private static InvitationTool tool = null;

    private InvitationTool() {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static InvitationTool getInstance() {
        if (tool == null) {
            tool = new InvitationTool();
        }
        return tool;
    }

    private final String urlString = "https://api.example/promotion-code/?webandnoneedencrypt=1";

    /**
     * Sent as deviceInfo.Token in every request built while it is non-null, and left out
     * otherwise.
     */
    public String token = null;

    /**
     * 向服务器提交请求，结果通过 listener 回调
     */
    public void postDataToServer(final Context context, final String act, final String uuid, final String auth, final String recmdId, final HttpTool.CallBackListener listener) {

        // The no-argument Handler constructor binds to the calling thread's Looper, so this method
        // must be called from a thread that has one, such as the main thread; the listener
        // callbacks then run there, not on the worker thread.
        final Handler handler = new MyHandler(context) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case CANCEL:
                        listener.onCancel();
                        break;
                    // The body is passed on as a plain string; parsing it is left to the listener.
                    case COMPLETE: {
                        String data = (String) msg.obj;
                        final HashMap<String, Object> dataMap = new HashMap<String, Object>();
                        dataMap.put(DATA_KEY, data);
                        listener.onComplete(dataMap);
                        break;
                    }
                    case ERROR:
                        listener.onError((HttpTool.ErrorInfo) msg.obj);
                        break;
                }
            }
        };

        new Thread(new Runnable() {

            @Override
            public void run() {
                // A new client is made for each call, and its connection manager is shut down in
                // the finally block whether the request succeeds or throws.
                HttpClient httpClient = new DefaultHttpClient();
                try {

                    // The client allows 5000 ms to connect and 10000 ms of silence while reading;
                    // a timeout throws an exception that reaches the catch block below.
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                    HttpPost httpPost = new HttpPost(urlString);

                    // If building the JSON fails, requestString is null and getBytes throws
                    // NullPointerException, which lands in the catch and is reported as ERROR.
                    String requestString = getRequestParams(context, act, uuid, auth, recmdId);
                    ByteArrayEntity byteArrayEntity = new ByteArrayEntity(requestString.getBytes());
                    httpPost.setEntity(byteArrayEntity);
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    // Only status 200 counts as success; any other status, e.g. 404, is reported
                    // as ErrorInfo(404, ...) and the body is not read.
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        //返回报文
                        String returnMsg = EntityUtils.toString(httpResponse.getEntity(),
                                HTTP.UTF_8);
                        Message msg = handler.obtainMessage();
                        msg.what = COMPLETE;
                        msg.obj = returnMsg;
                        handler.sendMessage(msg);
                    } else {
                        //网络连接失败
                        int errorCode = httpResponse.getStatusLine().getStatusCode();
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        msg.obj = new HttpTool.ErrorInfo(errorCode, "网络请求出错");
                        handler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while connecting, sending or reading ends here and is reported
                    // with code -1 and the exception attached.
                    Message msg = handler.obtainMessage();
                    msg.what = ERROR;
                    msg.obj = new HttpTool.ErrorInfo(ERROR, e.getMessage(), e);
                    handler.sendMessage(msg);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    /**
     * 组装请求报文：act、deviceInfo、appInfo、params
     */
    private String getRequestParams(Context context, String act, String uuid, String auth, String recmdId) {
        String requestParams = null;

        JSONObject paramsJson = new JSONObject();

        JSONObject deviceInfoJson = new JSONObject();
        JSONObject appInfoJson = new JSONObject();

        JSONObject requestParamsJson = new JSONObject();
        try {

            // uuid, auth and recmdId are optional: a null argument leaves its key out.
            if (uuid != null) {
                deviceInfoJson.accumulate("uuid", uuid);
            }
            deviceInfoJson.accumulate("Device", DeviceInfo.getInstance().getModel());
            deviceInfoJson.accumulate("Lang", DeviceInfo.getInstance().getLanguage());
            deviceInfoJson.accumulate("OS", "Android");
            // -1 is the default when no count is stored, so the key is sent only after a count has
            // been saved; e.g. a stored 3 sends "recmdCount":3.
            if (getrecmdCount(context) != -1) {
                deviceInfoJson.accumulate("recmdCount", getrecmdCount(context));
            }
            if (token != null) {
                deviceInfoJson.accumulate("Token", token);
            }
            appInfoJson.accumulate("appName", DeviceInfo.getInstance().getPackageName(context));
            appInfoJson.accumulate("version", DeviceInfo.getInstance().getAppVersionName(context));
            appInfoJson.accumulate("webandnoneedencrypt", 1);

            if (auth != null) {
                paramsJson.accumulate("auth", auth);
            }
            if (recmdId != null) {
                paramsJson.accumulate("recmdId", recmdId);
            }
            // Each key is accumulated once on a fresh object, so accumulate acts like put here,
            // giving {"act":...,"deviceInfo":{...},"appInfo":{...},"params":{...}}.
            requestParamsJson.accumulate("act", act);
            requestParamsJson.accumulate("deviceInfo", deviceInfoJson);
            requestParamsJson.accumulate("appInfo", appInfoJson);
            requestParamsJson.accumulate("params", paramsJson);
            requestParams = requestParamsJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestParams;
    }

    //获取 recmdCount
    public int getrecmdCount(Context context) {
        // Returns -1 when RECMDID_NUM_KEY has never been written.
        final SharedPreferences sp = context.getSharedPreferences(INVITATION_CONFIG, Context.MODE_PRIVATE);
        return sp.getInt(RECMDID_NUM_KEY, -1);
    }


    /**
     * Handler base that keeps the Context only through a SoftReference rather than a strong field.
     */
    private static class MyHandler extends Handler {
        private SoftReference<Context> reference;

        public MyHandler(Context context) {
            super();
            reference = new SoftReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context context = reference.get();
            if (context == null) {
                return;
            }
        }
    }
}
