/*
 * Manages the app's invitation identity and its server calls through
 * InvitationTool.postDataToServer, keeping the uuid, recmdId, recmdFId and recmd count in the
 * INVITATION_CONFIG preferences and a copy of the uuid in a hidden file at the SD root.
 * getRecmdData either answers from these cached values or goes to the server: an auth-then-login
 * chain when no uuid exists, or a single login with the uuid to refresh. The save-data style
 * methods post one action with the uuid and hand the raw response back through a MyHandler, so the
 * listener runs on the thread that made the call. A retCode of -65535 from any uuid-based call
 * wipes the stored identity and starts registration again through getRecmdData.
 */
package com.app.busaikukameraen.invite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.utils.DeviceInfo;
import com.app.busaikukameraen.utils.HttpTool;
import com.app.busaikukameraen.utils.HttpTool.CallBackListener;
import com.app.busaikukameraen.utils.HttpTool.ErrorInfo;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请逻辑控制层
 *
 */
public class InvitationLogicImpl implements IInvitationLogic {
    /**
     * Message.what codes that MyHandler reads; every handler-based method sends only these two
     * values.
     */
    private static final int ERROR = 0;
    private static final int COMPLETE = 1;

    /**
     * Uses the no-Looper Handler constructor, so the handler is bound to the calling thread's
     * Looper. The calling thread must therefore have a Looper, or construction throws a
     * RuntimeException.
     */
    private Handler getHandler(Context context, CallBackListener listener) {
        return new MyHandler(context, listener);
    }

    /**
     * Static nested class, so it holds no reference to the outer instance. It replays a background
     * callback on the handler's thread as a call to the stored listener.
     */
    private static class MyHandler extends Handler {
        /**
         * Held softly, so a pending message does not keep the context alive; once the context is
         * cleared, messages are dropped.
         */
        private SoftReference<Context> conReference;
        /**
         * May be null. The caller decides whether to send a message at all when it is.
         */
        private CallBackListener callBackListener;

        public MyHandler(Context context, CallBackListener callBackListener) {
            this.conReference = new SoftReference<Context>(context);
            this.callBackListener = callBackListener;
        }

        @Override
        public void handleMessage(Message msg) {
            // When the context has been collected, the message is ignored, and the listener hears
            // neither success nor failure.
            if (null != conReference.get()) {
                switch (msg.what) {
                    case ERROR:
                        // The sender must put an ErrorInfo in obj for ERROR, or this cast throws.
                        callBackListener.onError((ErrorInfo) msg.obj);
                        break;
                    case COMPLETE:
                        // The sender must put the response HashMap in obj for COMPLETE.
                        callBackListener.onComplete((HashMap<String, Object>) msg.obj);
                        break;

                    default:
                        break;
                }
                // Runs only while the context is alive; the base Handler implementation does
                // nothing here.
                super.handleMessage(msg);
            }
        }
    }

    /**
     * The result always reaches the listener as a HashMap whose DATA_KEY entry is an
     * InvitationModel. It is delivered on the caller's thread when cached values are used, and on
     * whatever thread postDataToServer calls back on otherwise.
     */
    @Override
    public void getRecmdData(final Context context, final boolean updateCount, final CallBackListener listener) {
        // Preferences are the first source for the uuid. The hidden file is read only when
        // preferences hold none, for example after the app's data has been cleared while the SD
        // copy survived.
        SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
        String uuid = shared.getString(InvitationTool.UUID_KEY, null);
        if (null == uuid) {
            uuid = DirFileOpeTool.getInstance().getDataFromData(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context));
        }
        // Having a uuid from either source means the device is already registered, so only a login
        // or the cache is needed.
        if (null != uuid) {//localCommit
            String recommendID = shared.getString(InvitationTool.RECMDID_KEY, null);
            String recommendFID = shared.getString(InvitationTool.RECMDFID_KEY, null);
            // A missing count reads as 0, and the model keeps that value.
            int iRecommendNumber = shared.getInt(InvitationTool.RECMDID_NUM_KEY, 0);
            InvitationModel recmdModel = new InvitationModel();
            recmdModel.setUuid(uuid);
            recmdModel.setRecmdFId(recommendFID);
            recmdModel.setRecmdId(recommendID);
            recmdModel.setRecmdCount(iRecommendNumber);
            // A forced refresh or a missing recmdId both go to the server. For example,
            // updateCount false with recmdId "A12" stored returns the cached model at once, while
            // a uuid recovered from the file with no stored recmdId still triggers a login.
            if (updateCount || null == recommendID) {//if you want to get the latest data, it will be redownload and sync localCommit
                getSyncDataFromServer(context, updateCount, listener, shared, uuid);
            } else {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put(InvitationTool.DATA_KEY, recmdModel);
                if (null != listener) {
                    // Called synchronously, before getRecmdData returns.
                    listener.onComplete(hashMap);
                }
            }
        } else {
            // With no uuid anywhere, a full registration runs.
            getDataFromServer(context, listener);
        }

    }

    /**
     * Registers in two chained requests. ACT_AUTH returns an auth value under retData, and that
     * value is then sent with ACT_LOGIN, whose response supplies the uuid and recmd data to
     * persist. The login only starts from inside the first callback, so the two requests never
     * overlap.
     */
    private void getDataFromServer(final Context context, final CallBackListener listener) {
        InvitationTool.getInstance().postDataToServer(context,
                InvitationTool.ACT_AUTH, null, null, null, new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (null != listener) {
                            listener.onError(errorInfo);
                        }
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        // The raw response body is expected as a String under DATA_KEY.
                        String data = (String) values.get(InvitationTool.DATA_KEY);
                        String auth = null;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // Both retData and auth must be present; a missing key throws
                            // JSONException.
                            auth = jsonObject.getJSONObject("retData").getString("auth");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A listener gets an ErrorInfo with code -1 and the parse message, and
                            // the login step is skipped.
                            if (null != listener) {
                                listener.onError(new ErrorInfo(-1, e.getMessage(), e));
                                return;
                            }
                        }
                        // The auth value goes in the fourth argument, while the uuid slot stays
                        // null because none exists yet.
                        InvitationTool.getInstance().postDataToServer(context,
                                InvitationTool.ACT_LOGIN, null, auth, null, new CallBackListener() {
                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        if (null != listener) {
                                            listener.onError(errorInfo);
                                        }
                                    }

                                    @Override
                                    public void onComplete(HashMap<String, Object> values) {
                                        String data = (String) values.get(InvitationTool.DATA_KEY);
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
                                            SharedPreferences.Editor commit = shared.edit();
                                            String uuid = jsonObject.getString("uuid");
                                            // The value is discarded, but getString throws when
                                            // vtoken is absent, so such a response is reported as
                                            // an error and nothing is stored.
                                            jsonObject.getString("vtoken");
                                            String recommendID = jsonObject.getJSONObject("retData").getString("RecmdId");
                                            int iRecommendNumber = jsonObject.getJSONObject("retData").getInt("RecmdCount");
                                            // The stored count is kept when it is higher, so the
                                            // local count never goes down. For example, a server
                                            // count of 3 with 5 stored keeps 5, while 7 from the
                                            // server replaces 5.
                                            if (iRecommendNumber < shared.getInt(InvitationTool.RECMDID_NUM_KEY, 0)) {
                                                iRecommendNumber = shared.getInt(InvitationTool.RECMDID_NUM_KEY, 0);
                                            }

                                            // Writes the uuid to the same path that getRecmdData
                                            // and the other methods read as their fallback
                                            // (SD_ROOT_PATH + "/." + package name).
                                            DirFileOpeTool.getInstance().saveDataToFile(DirFileOpeTool.SD_ROOT_PATH, "." + DeviceInfo.getInstance().getPackageName(context), uuid);
                                            commit.putString(InvitationTool.UUID_KEY, uuid);
                                            commit.putString(InvitationTool.RECMDID_KEY, recommendID);
                                            commit.putInt(InvitationTool.RECMDID_NUM_KEY, iRecommendNumber);
                                            // commit writes synchronously, so the values are in
                                            // place before the listener runs and any follow-up
                                            // getRecmdData finds them.
                                            commit.commit();
                                            // This model carries no recmdFId, because this
                                            // response path does not read RecmdFID.
                                            InvitationModel recmdModel = new InvitationModel();
                                            recmdModel.setRecmdCount(iRecommendNumber);
                                            recmdModel.setUuid(uuid);
                                            recmdModel.setRecmdId(recommendID);

                                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                            hashMap.put(InvitationTool.DATA_KEY, recmdModel);
                                            if (null != listener) {
                                                listener.onComplete(hashMap);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            if (null != listener) {
                                                listener.onError(new ErrorInfo(-1, e.getMessage(), e));
                                            }
                                        }
                                    }

                                    // A cancel in either step is passed on unchanged.
                                    @Override
                                    public void onCancel() {
                                        if (null != listener) {
                                            listener.onCancel();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                        if (null != listener) {
                            listener.onCancel();
                        }
                    }
                });
    }

    /**
     * Refreshes an existing registration with an ACT_LOGIN that carries the uuid instead of an
     * auth value. The response either replaces all stored invitation values or, for retCode
     * -65535, resets them and restarts getRecmdData. The shared argument is not used; each branch
     * fetches preferences again.
     */
    private void getSyncDataFromServer(final Context context, final boolean updateCount, final CallBackListener listener, final SharedPreferences shared, final String uuid) {
        InvitationTool.getInstance().postDataToServer(context,
                InvitationTool.ACT_LOGIN, uuid, null, null, new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (null != listener) {
                            listener.onError(errorInfo);
                        }

                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String data = (String) values.get(InvitationTool.DATA_KEY);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // retCode must be present; without it the JSONException handler
                            // reports -1.
                            int iResponseCode = jsonObject.getInt("retCode");
                            // This code is taken as a rejection of the stored uuid, so both the
                            // file and preference copies are removed before registering again.
                            if (iResponseCode == -65535) {
                                try {
                                    // Errors while deleting the file are swallowed, so the
                                    // preference reset below still runs.
                                    if (DirFileOpeTool.getInstance().fileExist(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context))) {
                                        DirFileOpeTool.getInstance().deleteDirOrFile(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
                                SharedPreferences.Editor commit = shared.edit();
                                // Putting a null string removes the key, so the next read returns
                                // the default null and getRecmdData no longer finds a uuid in
                                // preferences.
                                commit.putString(InvitationTool.UUID_KEY, null);
                                commit.putString(InvitationTool.RECMDID_KEY, null);
                                commit.putInt(InvitationTool.RECMDID_NUM_KEY, 0);
                                commit.commit();

                                // Re-enters with the same listener and flag. With the file gone
                                // and preferences emptied, this can lead to getDataFromServer and
                                // a fresh registration, whose result reaches the original
                                // listener.
                                getRecmdData(context, updateCount, listener);
                            } else {

                                SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
                                SharedPreferences.Editor commit = shared.edit();
                                // The uuid from the response overwrites the stored one, so the
                                // server can reassign it during a sync.
                                String uuid = jsonObject.getString("uuid");
                                jsonObject.getString("vtoken");
                                String recommendID = jsonObject.getJSONObject("retData").getString("RecmdId");
                                int iRecommendNumber1 = jsonObject.getJSONObject("retData").getInt("RecmdCount");
                                // Unlike the first registration, this response must contain
                                // RecmdFID; without it the whole sync is reported as an error.
                                String recommendFID = jsonObject.getJSONObject("retData").getString("RecmdFID");
                                int iRecommendNumber = shared.getInt(InvitationTool.RECMDID_NUM_KEY, 0);
                                // Same rule as in registration: the larger of the server count and
                                // the stored count wins. A server count of 0 after 4 stored
                                // invites keeps 4.
                                if (iRecommendNumber1 < iRecommendNumber) {
                                    iRecommendNumber1 = iRecommendNumber;
                                }
                                commit.putString(InvitationTool.UUID_KEY, uuid);
                                commit.putString(InvitationTool.RECMDFID_KEY, recommendFID);
                                commit.putString(InvitationTool.RECMDID_KEY, recommendID);
                                commit.putInt(InvitationTool.RECMDID_NUM_KEY, iRecommendNumber1);
                                commit.commit();
                                InvitationModel recmdModel = new InvitationModel();
                                recmdModel.setRecmdCount(iRecommendNumber1);
                                recmdModel.setUuid(uuid);
                                recmdModel.setRecmdId(recommendID);
                                recmdModel.setRecmdFId(recommendFID);
                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                hashMap.put(InvitationTool.DATA_KEY, recmdModel);
                                if (null != listener) {
                                    listener.onComplete(hashMap);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != listener) {
                                listener.onError(new ErrorInfo(-1, e.getMessage(), e));
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (null != listener) {
                            listener.onCancel();
                        }
                    }
                });
    }

    /**
     * Posts ACT_SAVEDATA for the current uuid and returns the raw response string to the listener
     * through the handler. The uuid may still be null here and is sent as null.
     */
    @Override
    public void setSaveData(final Context context, final CallBackListener listener) {
        // Created here, on the calling thread, so that replies posted from the network callback
        // run on this thread's Looper.
        final Handler handler = getHandler(context, listener);
        final SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
        // Same lookup order as getRecmdData: preferences first, then the hidden file.
        String uuid = shared.getString(InvitationTool.UUID_KEY, null);
        if (null == uuid) {
            uuid = DirFileOpeTool.getInstance().getDataFromData(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context));
        }
        InvitationTool.getInstance().postDataToServer(context,
                InvitationTool.ACT_SAVEDATA, uuid, null, null, new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (null != listener) {
                            // Errors are posted only when a listener exists.
                            Message msg = handler.obtainMessage();
                            msg.what = ERROR;
                            msg.obj = errorInfo;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String data = (String) values.get(InvitationTool.DATA_KEY);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int iResponseCode = jsonObject.getInt("retCode");
                            // The same reset as in getSyncDataFromServer, except that file errors
                            // here fall to the outer catch and skip the reset.
                            if (iResponseCode == -65535) {
                                if (DirFileOpeTool.getInstance().fileExist(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context))) {
                                    DirFileOpeTool.getInstance().deleteDirOrFile(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context));
                                }

                                SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
                                SharedPreferences.Editor commit = shared.edit();
                                commit.putString(InvitationTool.UUID_KEY, null);
                                commit.putString(InvitationTool.RECMDID_KEY, null);
                                commit.putInt(InvitationTool.RECMDID_NUM_KEY, 0);
                                commit.commit();
                                // Starts a background re-registration with no listener. Its
                                // outcome is visible only through the preferences and file it
                                // writes.
                                getRecmdData(context, true, null);
                                if (null != listener) {
                                    Message msg = handler.obtainMessage();
                                    msg.what = ERROR;
                                    // The listener gets code -65535 with an empty message, after
                                    // the reset has been started.
                                    msg.obj = new ErrorInfo(iResponseCode, "");
                                    handler.sendMessage(msg);
                                }
                                // Stops here so that the COMPLETE message below is not also sent.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The raw response string, not a parsed model, is delivered under
                        // DATA_KEY.
                        Message msg = handler.obtainMessage();
                        msg.what = COMPLETE;
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put(InvitationTool.DATA_KEY, data);
                        msg.obj = hashMap;
                        handler.sendMessage(msg);
                    }


                    // Cancel bypasses the handler and runs on whatever thread postDataToServer
                    // calls back on.
                    @Override
                    public void onCancel() {
                        if (null != listener) {
                            listener.onCancel();
                        }
                    }
                });
    }

    /**
     * Identical in flow to setSaveData, but posts ACT_GETSAVEDATA. Success delivers the unparsed
     * response string, and retCode -65535 resets the identity and reports an error.
     */
    @Override
    public void getSaveData(final Context context, final CallBackListener listener) {
        final Handler handler = getHandler(context, listener);
        // Held only for the lookup below; the reset branch reads preferences afresh.
        final SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
        String uuid = shared.getString(InvitationTool.UUID_KEY, null);
        if (null == uuid) {
            uuid = DirFileOpeTool.getInstance().getDataFromData(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context));
        }
        InvitationTool.getInstance().postDataToServer(context,
                InvitationTool.ACT_GETSAVEDATA, uuid, null, null, new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (null != listener) {
                            Message msg = handler.obtainMessage();
                            msg.what = ERROR;
                            msg.obj = errorInfo;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String data = (String) values.get(InvitationTool.DATA_KEY);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int iResponseCode = jsonObject.getInt("retCode");
                            // Same identity reset and background re-registration as in
                            // setSaveData.
                            if (iResponseCode == -65535) {
                                if (DirFileOpeTool.getInstance().fileExist(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context))) {
                                    DirFileOpeTool.getInstance().deleteDirOrFile(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context));
                                }

                                SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
                                SharedPreferences.Editor commit = shared.edit();
                                commit.putString(InvitationTool.UUID_KEY, null);
                                commit.putString(InvitationTool.RECMDID_KEY, null);
                                commit.putInt(InvitationTool.RECMDID_NUM_KEY, 0);
                                commit.commit();
                                // No listener is passed, so the listener's only signal is the
                                // ERROR message below.
                                getRecmdData(context, true, null);
                                if (null != listener) {
                                    Message msg = handler.obtainMessage();
                                    msg.what = ERROR;
                                    msg.obj = new ErrorInfo(iResponseCode, "");
                                    handler.sendMessage(msg);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Reached on success and also after any parse failure above.
                        Message msg = handler.obtainMessage();
                        msg.what = COMPLETE;
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put(InvitationTool.DATA_KEY, data);
                        msg.obj = hashMap;
                        handler.sendMessage(msg);
                    }


                    @Override
                    public void onCancel() {
                        if (null != listener) {
                            listener.onCancel();
                        }
                    }
                });
    }

    /**
     * Sends an ACT_RECMD request that passes recmdId along with the stored uuid. The listener
     * learns success or failure from retData.status.
     */
    @Override
    public void recmdOthers(final Context context, final String recmdId, final CallBackListener listener) {
        SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
        String uuid = shared.getString(InvitationTool.UUID_KEY, null);
        // Only preferences are checked here, without the file fallback the other methods use, so
        // an unregistered install fails at once with code -1.
        if (null == uuid) {
            if (null != listener) {
                listener.onError(new ErrorInfo(-1, "uuid为空"));
            }
            return;
        }
        // recmdId goes in the fifth argument, and the auth slot is left null.
        InvitationTool.getInstance().postDataToServer(context,
                InvitationTool.ACT_RECMD, uuid, null, recmdId, new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (null != listener) {
                            listener.onError(errorInfo);
                        }
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                         String data = (String) values.get(InvitationTool.DATA_KEY);
                        try{
                            // The body is URL-decoded as UTF-8 before JSON parsing, so '+'
                            // characters in it become spaces.
                            data = URLDecoder.decode(data, "utf-8");
                            // Re-encodes with the platform default charset and decodes the bytes
                            // as UTF-8, which leaves the text unchanged whenever the default is
                            // UTF-8.
                            data= new String(data.getBytes(), "utf-8");
                        }catch (UnsupportedEncodingException e){
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // retData.status must be present; a status of 1 means success and any
                            // other value is passed back as the error code.
                            int code = jsonObject.getJSONObject("retData").getInt("status");
                            if (code == 1) {
                                if (null != listener) {
                                    // Success carries no data: the listener receives a null map
                                    // and must not read from it.
                                    listener.onComplete(null);
                                }
                            } else {
                                if (null != listener) {
                                    listener.onError(new ErrorInfo(code, ""));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != listener) {
                                // Parse failures here use code 0, unlike the -1 used by the other
                                // methods.
                                listener.onError(new ErrorInfo(0, e.getMessage(), e));
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (null != listener) {
                            listener.onCancel();
                        }
                    }
                });
    }

    /**
     * Puts id on the system clipboard as plain text using the older android.text ClipboardManager
     * API.
     */
    @Override
    public void copyId(Context context, String id) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(id);
    }

    /**
     * Downloads a message text for actionType by HTTP GET on a new thread. The app's package name,
     * app name and the language string resource are sent as query values. The result comes back
     * through the handler as a String under DATA_KEY.
     */
    @Override
    public void getMessage(final Context context, final String actionType, final String recmdId, final CallBackListener listener) {
        // The handler must be created here and not inside the worker thread, because that thread
        // has no Looper.
        final Handler handler = getHandler(context, listener);
        String appID = DeviceInfo.getInstance().getPackageName(context);
        String appName = DeviceInfo.getInstance().getAppName(context);

        // actionType becomes a path segment, and all values are inserted by String.format exactly
        // as given.
        final String url = String.format("http://app-service.example/small-app-api/index.php/api/get/%s?app_id=%s&app_name=%s&app_lang=%s", actionType, appID, appName, context.getString(R.string.tuisong_sign));

        // HttpTool.getData is started on its own thread, so the calling thread is not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpTool.getInstance().getData(url, "UTF-8", new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        // Unlike the other methods, errors are posted even when the listener is
                        // null.
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        msg.obj = errorInfo;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String data = (String) values.get(InvitationTool.DATA_KEY);
                        // Each "{promotion-code}" placeholder in the text is replaced with
                        // recmdId. A null recmdId leaves the placeholders in place.
                        if (null != recmdId) {
                            data = data.replace("{promotion-code}", recmdId);
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = COMPLETE;
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put(InvitationTool.DATA_KEY, data);
                        msg.obj = hashMap;
                        handler.sendMessage(msg);
                    }

                    // A cancel is ignored, so the listener gets no callback in that case.
                    @Override
                    public void onCancel() {
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as setSaveData, but posts ACT_CLOSESAVEDATA and returns the raw response string.
     */
    @Override
    public void getCloseData(final Context context, final CallBackListener listener) {
        final Handler handler = getHandler(context, listener);
        final SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
        String uuid = shared.getString(InvitationTool.UUID_KEY, null);
        if (null == uuid) {
            uuid = DirFileOpeTool.getInstance().getDataFromData(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context));
        }
        InvitationTool.getInstance().postDataToServer(context,
                InvitationTool.ACT_CLOSESAVEDATA, uuid, null, null, new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (null != listener) {
                            Message msg = handler.obtainMessage();
                            msg.what = ERROR;
                            msg.obj = errorInfo;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String data = (String) values.get(InvitationTool.DATA_KEY);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int iResponseCode = jsonObject.getInt("retCode");
                            // retCode -65535 triggers the shared reset: delete the uuid file,
                            // clear the stored keys, re-register in the background and report the
                            // code.
                            if (iResponseCode == -65535) {
                                if (DirFileOpeTool.getInstance().fileExist(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context))) {
                                    DirFileOpeTool.getInstance().deleteDirOrFile(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context));
                                }

                                SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
                                SharedPreferences.Editor commit = shared.edit();
                                commit.putString(InvitationTool.UUID_KEY, null);
                                commit.putString(InvitationTool.RECMDID_KEY, null);
                                commit.putInt(InvitationTool.RECMDID_NUM_KEY, 0);
                                commit.commit();
                                getRecmdData(context, true, null);
                                if (null != listener) {
                                    Message msg = handler.obtainMessage();
                                    msg.what = ERROR;
                                    msg.obj = new ErrorInfo(iResponseCode, "");
                                    handler.sendMessage(msg);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Also reached when the body could not be parsed, so the listener may
                        // receive a non-JSON string.
                        Message msg = handler.obtainMessage();
                        msg.what = COMPLETE;
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put(InvitationTool.DATA_KEY, data);
                        msg.obj = hashMap;
                        handler.sendMessage(msg);
                    }


                    @Override
                    public void onCancel() {
                        if (null != listener) {
                            listener.onCancel();
                        }
                    }
                });
    }

    /**
     * Same flow as setSaveData, but posts ACT_COMPLETESAVEDATA; success delivers the unparsed body
     * under DATA_KEY.
     */
    @Override
    public void getCompleteData(final Context context, final CallBackListener listener) {
        final Handler handler = getHandler(context, listener);
        final SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
        String uuid = shared.getString(InvitationTool.UUID_KEY, null);
        if (null == uuid) {
            uuid = DirFileOpeTool.getInstance().getDataFromData(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context));
        }
        InvitationTool.getInstance().postDataToServer(context,
                InvitationTool.ACT_COMPLETESAVEDATA, uuid, null, null, new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (null != listener) {
                            Message msg = handler.obtainMessage();
                            msg.what = ERROR;
                            msg.obj = errorInfo;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String data = (String) values.get(InvitationTool.DATA_KEY);
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int iResponseCode = jsonObject.getInt("retCode");
                            // Identity reset path; after return no COMPLETE message is sent.
                            if (iResponseCode == -65535) {
                                if (DirFileOpeTool.getInstance().fileExist(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context))) {
                                    DirFileOpeTool.getInstance().deleteDirOrFile(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPackageName(context));
                                }

                                SharedPreferences shared = context.getSharedPreferences(InvitationTool.INVITATION_CONFIG, Context.MODE_PRIVATE);
                                SharedPreferences.Editor commit = shared.edit();
                                commit.putString(InvitationTool.UUID_KEY, null);
                                commit.putString(InvitationTool.RECMDID_KEY, null);
                                commit.putInt(InvitationTool.RECMDID_NUM_KEY, 0);
                                commit.commit();
                                getRecmdData(context, true, null);
                                if (null != listener) {
                                    Message msg = handler.obtainMessage();
                                    msg.what = ERROR;
                                    msg.obj = new ErrorInfo(iResponseCode, "");
                                    handler.sendMessage(msg);
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Raw body delivered through the handler on the caller's thread.
                        Message msg = handler.obtainMessage();
                        msg.what = COMPLETE;
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put(InvitationTool.DATA_KEY, data);
                        msg.obj = hashMap;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onCancel() {
                        if (null != listener) {
                            listener.onCancel();
                        }
                    }
                });
    }

}
