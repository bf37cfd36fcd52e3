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
    private static final int ERROR = 0;
    private static final int COMPLETE = 1;

    private Handler getHandler(Context context, CallBackListener listener) {
        return new MyHandler(context, listener);
    }

    private static class MyHandler extends Handler {
        private SoftReference<Context> conReference;
        private CallBackListener callBackListener;

        public MyHandler(Context context, CallBackListener callBackListener) {
            this.conReference = new SoftReference<Context>(context);
            this.callBackListener = callBackListener;
        }

        @Override
        public void handleMessage(Message msg) {
            if (null != conReference.get()) {
                switch (msg.what) {
                    case ERROR:
                        callBackListener.onError((ErrorInfo) msg.obj);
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

    @Override
    public void getRecmdData(final Context context, final boolean updateCount, final CallBackListener listener) {
        SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
        String uuid = shared.getString("uuid_key", null);
        if (null == uuid) {
            uuid = DirFileOpeTool.getInstance().getDataFromData(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context));
        }
        if (null != uuid) {//localCommit
            String recommendID = shared.getString("recmdId_key", null);
            String recommendFID = shared.getString("recmdFId_key", null);
            int iRecommendNumber = shared.getInt("recmdId_num_key", 0);
            InvitationModel recmdModel = new InvitationModel();
            recmdModel.setUuid(uuid);
            recmdModel.setRecmdFId(recommendFID);
            recmdModel.setRecmdId(recommendID);
            recmdModel.setRecmdCount(iRecommendNumber);
            if (updateCount || null == recommendID) {//if you want to get the latest data, it will be redownload and sync localCommit
                getSyncDataFromServer(context, updateCount, listener, shared, uuid);
            } else {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("data_key", recmdModel);
                if (null != listener) {
                    listener.onComplete(hashMap);
                }
            }
        } else {
            getDataFromServer(context, listener);
        }

    }

    private void getDataFromServer(final Context context, final CallBackListener listener) {
        InvitationTool.getInstance().postDataToServer(context,
                "auth", null, null, null, new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (null != listener) {
                            listener.onError(errorInfo);
                        }
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String data = (String) values.get("data_key");
                        String auth = null;
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            auth = jsonObject.getJSONObject("retData").getString("auth");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != listener) {
                                listener.onError(new ErrorInfo(-1, e.getMessage(), e));
                                return;
                            }
                        }
                        InvitationTool.getInstance().postDataToServer(context,
                                "user/login", null, auth, null, new CallBackListener() {
                                    @Override
                                    public void onError(ErrorInfo errorInfo) {
                                        if (null != listener) {
                                            listener.onError(errorInfo);
                                        }
                                    }

                                    @Override
                                    public void onComplete(HashMap<String, Object> values) {
                                        String data = (String) values.get("data_key");
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor commit = shared.edit();
                                            String uuid = jsonObject.getString("uuid");
                                            jsonObject.getString("vtoken");
                                            String recommendID = jsonObject.getJSONObject("retData").getString("RecmdId");
                                            int iRecommendNumber = jsonObject.getJSONObject("retData").getInt("RecmdCount");
                                            if (iRecommendNumber < shared.getInt("recmdId_num_key", 0)) {
                                                iRecommendNumber = shared.getInt("recmdId_num_key", 0);
                                            }

                                            DirFileOpeTool.getInstance().saveDataToFile(DirFileOpeTool.SD_ROOT_PATH, "." + DeviceInfo.getInstance().getPageName(context), uuid);
                                            commit.putString("uuid_key", uuid);
                                            commit.putString("recmdId_key", recommendID);
                                            commit.putInt("recmdId_num_key", iRecommendNumber);
                                            commit.commit();
                                            InvitationModel recmdModel = new InvitationModel();
                                            recmdModel.setRecmdCount(iRecommendNumber);
                                            recmdModel.setUuid(uuid);
                                            recmdModel.setRecmdId(recommendID);

                                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                            hashMap.put("data_key", recmdModel);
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

    private void getSyncDataFromServer(final Context context, final boolean updateCount, final CallBackListener listener, final SharedPreferences shared, final String uuid) {
        InvitationTool.getInstance().postDataToServer(context,
                "user/login", uuid, null, null, new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (null != listener) {
                            listener.onError(errorInfo);
                        }

                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String data = (String) values.get("data_key");
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int iResponseCode = jsonObject.getInt("retCode");
                            if (iResponseCode == -65535) {
                                try {
                                    if (DirFileOpeTool.getInstance().fileExist(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context))) {
                                        DirFileOpeTool.getInstance().deleteDirOrFile(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
                                SharedPreferences.Editor commit = shared.edit();
                                commit.putString("uuid_key", null);
                                commit.putString("recmdId_key", null);
                                commit.putInt("recmdId_num_key", 0);
                                commit.commit();

                                getRecmdData(context, updateCount, listener);
                            } else {

                                SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
                                SharedPreferences.Editor commit = shared.edit();
                                String uuid = jsonObject.getString("uuid");
                                jsonObject.getString("vtoken");
                                String recommendID = jsonObject.getJSONObject("retData").getString("RecmdId");
                                int iRecommendNumber1 = jsonObject.getJSONObject("retData").getInt("RecmdCount");
                                String recommendFID = jsonObject.getJSONObject("retData").getString("RecmdFID");
                                int iRecommendNumber = shared.getInt("recmdId_num_key", 0);
                                if (iRecommendNumber1 < iRecommendNumber) {
                                    iRecommendNumber1 = iRecommendNumber;
                                }
                                commit.putString("uuid_key", uuid);
                                commit.putString("recmdFId_key", recommendFID);
                                commit.putString("recmdId_key", recommendID);
                                commit.putInt("recmdId_num_key", iRecommendNumber1);
                                commit.commit();
                                InvitationModel recmdModel = new InvitationModel();
                                recmdModel.setRecmdCount(iRecommendNumber1);
                                recmdModel.setUuid(uuid);
                                recmdModel.setRecmdId(recommendID);
                                recmdModel.setRecmdFId(recommendFID);
                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                hashMap.put("data_key", recmdModel);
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

    @Override
    public void setSaveData(final Context context, final CallBackListener listener) {
        final Handler handler = getHandler(context, listener);
        final SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
        String uuid = shared.getString("uuid_key", null);
        if (null == uuid) {
            uuid = DirFileOpeTool.getInstance().getDataFromData(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context));
        }
        InvitationTool.getInstance().postDataToServer(context,
                "user/saveData", uuid, null, null, new CallBackListener() {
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
                        String data = (String) values.get("data_key");
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int iResponseCode = jsonObject.getInt("retCode");
                            if (iResponseCode == -65535) {
                                if (DirFileOpeTool.getInstance().fileExist(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context))) {
                                    DirFileOpeTool.getInstance().deleteDirOrFile(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context));
                                }

                                SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
                                SharedPreferences.Editor commit = shared.edit();
                                commit.putString("uuid_key", null);
                                commit.putString("recmdId_key", null);
                                commit.putInt("recmdId_num_key", 0);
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


                        Message msg = handler.obtainMessage();
                        msg.what = COMPLETE;
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("data_key", data);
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

    @Override
    public void getSaveData(final Context context, final CallBackListener listener) {
        final Handler handler = getHandler(context, listener);
        final SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
        String uuid = shared.getString("uuid_key", null);
        if (null == uuid) {
            uuid = DirFileOpeTool.getInstance().getDataFromData(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context));
        }
        InvitationTool.getInstance().postDataToServer(context,
                "inherit/inherit", uuid, null, null, new CallBackListener() {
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
                        String data = (String) values.get("data_key");
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int iResponseCode = jsonObject.getInt("retCode");
                            if (iResponseCode == -65535) {
                                if (DirFileOpeTool.getInstance().fileExist(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context))) {
                                    DirFileOpeTool.getInstance().deleteDirOrFile(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context));
                                }

                                SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
                                SharedPreferences.Editor commit = shared.edit();
                                commit.putString("uuid_key", null);
                                commit.putString("recmdId_key", null);
                                commit.putInt("recmdId_num_key", 0);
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

                        Message msg = handler.obtainMessage();
                        msg.what = COMPLETE;
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("data_key", data);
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

    @Override
    public void recmdOthers(final Context context, final String recmdId, final CallBackListener listener) {
        SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
        String uuid = shared.getString("uuid_key", null);
        if (null == uuid) {
            if (null != listener) {
                listener.onError(new ErrorInfo(-1, "uuid为空"));
            }
            return;
        }
        InvitationTool.getInstance().postDataToServer(context,
                "user/recmd", uuid, null, recmdId, new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (null != listener) {
                            listener.onError(errorInfo);
                        }
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                         String data = (String) values.get("data_key");
                        try{
                            data = URLDecoder.decode(data, "utf-8");
                            data= new String(data.getBytes(), "utf-8");
                        }catch (UnsupportedEncodingException e){
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int code = jsonObject.getJSONObject("retData").getInt("status");
                            if (code == 1) {
                                if (null != listener) {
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

    @Override
    public void copyId(Context context, String id) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(id);
    }

    @Override
    public void getMessage(final Context context, final String actionType, final String recmdId, final CallBackListener listener) {
        final Handler handler = getHandler(context, listener);
        String appID = DeviceInfo.getInstance().getPageName(context);
        String appName = DeviceInfo.getInstance().getAppName(context);

        final String url = String.format("http://app-service.example/small-app-api/index.php/api/get/%s?app_id=%s&app_name=%s&app_lang=%s", actionType, appID, appName, context.getString(R.string.tuisong_sign));

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpTool.getInstance().getData(url, "UTF-8", new CallBackListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        Message msg = handler.obtainMessage();
                        msg.what = ERROR;
                        msg.obj = errorInfo;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onComplete(HashMap<String, Object> values) {
                        String data = (String) values.get("data_key");
                        if (null != recmdId) {
                            data = data.replace("{promotion-code}", recmdId);
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = COMPLETE;
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("data_key", data);
                        msg.obj = hashMap;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }).start();
    }

    @Override
    public void getCloseData(final Context context, final CallBackListener listener) {
        final Handler handler = getHandler(context, listener);
        final SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
        String uuid = shared.getString("uuid_key", null);
        if (null == uuid) {
            uuid = DirFileOpeTool.getInstance().getDataFromData(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context));
        }
        InvitationTool.getInstance().postDataToServer(context,
                "inherit/close", uuid, null, null, new CallBackListener() {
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
                        String data = (String) values.get("data_key");
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int iResponseCode = jsonObject.getInt("retCode");
                            if (iResponseCode == -65535) {
                                if (DirFileOpeTool.getInstance().fileExist(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context))) {
                                    DirFileOpeTool.getInstance().deleteDirOrFile(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context));
                                }

                                SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
                                SharedPreferences.Editor commit = shared.edit();
                                commit.putString("uuid_key", null);
                                commit.putString("recmdId_key", null);
                                commit.putInt("recmdId_num_key", 0);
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

                        Message msg = handler.obtainMessage();
                        msg.what = COMPLETE;
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("data_key", data);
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

    @Override
    public void getCompleteData(final Context context, final CallBackListener listener) {
        final Handler handler = getHandler(context, listener);
        final SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
        String uuid = shared.getString("uuid_key", null);
        if (null == uuid) {
            uuid = DirFileOpeTool.getInstance().getDataFromData(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context));
        }
        InvitationTool.getInstance().postDataToServer(context,
                "inherit/complete", uuid, null, null, new CallBackListener() {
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
                        String data = (String) values.get("data_key");
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int iResponseCode = jsonObject.getInt("retCode");
                            if (iResponseCode == -65535) {
                                if (DirFileOpeTool.getInstance().fileExist(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context))) {
                                    DirFileOpeTool.getInstance().deleteDirOrFile(DirFileOpeTool.SD_ROOT_PATH + "/." + DeviceInfo.getInstance().getPageName(context));
                                }

                                SharedPreferences shared = context.getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
                                SharedPreferences.Editor commit = shared.edit();
                                commit.putString("uuid_key", null);
                                commit.putString("recmdId_key", null);
                                commit.putInt("recmdId_num_key", 0);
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

                        Message msg = handler.obtainMessage();
                        msg.what = COMPLETE;
                        HashMap<String, Object> hashMap = new HashMap<String, Object>();
                        hashMap.put("data_key", data);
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
