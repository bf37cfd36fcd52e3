/*
 * Fetches the user's recommendation data and, when asked, a notice message for it, and reports
 * both through simple callbacks. getInfo checks connectivity first. Online, it asks the invitation
 * logic for data with the caller's isUpdate flag. Offline, it still asks with isUpdate false and
 * also shows a dialog whose retry button calls getInfo again. A missing model, or one without a
 * recmdId, is reported as null. recomendOthers uses getInfo to confirm the user has a recmdId,
 * then submits a recommendation for another id and turns error codes into localized notices.
 */
package com.app.busaikukameraen.invite;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.app.busaikukameraen.R;
import com.app.busaikukameraen.utils.DeviceTool;
import com.app.busaikukameraen.utils.HttpTool;
import com.app.busaikukameraen.widget.MyAlert;

import java.util.HashMap;

public class InviteInfo {
    private static InviteInfo oInfo;

    private InviteInfo() {
    }

    /**
     * Creates the single shared instance on the first call.
     */
    public static InviteInfo get() {
        if (oInfo == null)
            oInfo = new InviteInfo();
        return oInfo;
    }

    /**
     * All network work is delegated to this object; InviteInfo only routes its results.
     */
    private IInvitationLogic invite = new InvitationLogicImpl();

    /**
     * recModel is null when no usable recommendation data was obtained; pushMsg is empty unless a
     * message was fetched.
     */
    public interface InviteDetailInfo {
        void onResult(InvitationModel recModel, String pushMsg);
    }

    /**
     * actionType is optional: when it is null or empty, only the recommendation data is fetched.
     * inviteDetail may never be called, because the outer onCancel handlers do nothing. Offline
     * with a retry, it may be called twice.
     */
    public void getInfo(final Context context, final boolean isUpdate, final String actionType, final InviteDetailInfo inviteDetail) {
        if (DeviceTool.getInstance().checkNetWorkStatus(context)) {
            invite.getRecmdData(context, isUpdate, new HttpTool.CallBackListener() {
                @Override
                public void onComplete(HashMap<String, Object> dataMap) {
                    // The listener must deliver an InvitationModel under DATA_KEY; any other type
                    // stored there throws ClassCastException.
                    final InvitationModel invitationModel = (InvitationModel) dataMap
                            .get(InvitationTool.DATA_KEY);
                    // An empty recmdId is treated the same as no data at all.
                    if (invitationModel == null || TextUtils.isEmpty(invitationModel.getRecmdId())) {
                        inviteDetail.onResult(null, "");
                        return;
                    }

                    // actionType判断是否要检测通知参数
                    if (!TextUtils.isEmpty(actionType)) {
                        invite.getMessage(context, actionType, invitationModel.getRecmdId(), new HttpTool.CallBackListener() {
                            @Override
                            public void onComplete(HashMap<String, Object> dataMap) {
                                // String.valueOf turns a missing value into the text "null", not
                                // an empty string.
                                String pushMsg = String.valueOf(dataMap
                                        .get(InvitationTool.DATA_KEY));
                                inviteDetail.onResult(invitationModel, pushMsg);
                            }

                            @Override
                            public void onError(HttpTool.ErrorInfo error) {
                                // A failed message lookup still returns the model with an empty
                                // message, while a cancel reports null.
                                inviteDetail.onResult(invitationModel, "");
                            }

                            @Override
                            public void onCancel() {
                                inviteDetail.onResult(null, "");
                            }
                        });
                    } else {
                        inviteDetail.onResult(invitationModel, "");
                    }
                }

                @Override
                public void onError(HttpTool.ErrorInfo error) {
                    inviteDetail.onResult(null, "");
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // Offline path: the data request still runs with isUpdate forced to false, and the
            // handlers below mirror the online ones.
            invite.getRecmdData(context, false, new HttpTool.CallBackListener() {
                @Override
                public void onComplete(HashMap<String, Object> dataMap) {
                    final InvitationModel invitationModel = (InvitationModel) dataMap
                            .get(InvitationTool.DATA_KEY);
                    if (invitationModel == null || TextUtils.isEmpty(invitationModel.getRecmdId())) {
                        inviteDetail.onResult(null, "");
                        return;
                    }

                    // actionType判断是否要检测通知参数
                    if (!TextUtils.isEmpty(actionType)) {
                        invite.getMessage(context, actionType, invitationModel.getRecmdId(), new HttpTool.CallBackListener() {
                            @Override
                            public void onComplete(HashMap<String, Object> dataMap) {
                                String pushMsg = String.valueOf(dataMap
                                        .get(InvitationTool.DATA_KEY));
                                inviteDetail.onResult(invitationModel, pushMsg);
                            }

                            @Override
                            public void onError(HttpTool.ErrorInfo error) {
                                inviteDetail.onResult(invitationModel, "");
                            }

                            @Override
                            public void onCancel() {
                                inviteDetail.onResult(null, "");
                            }
                        });
                    } else {
                        inviteDetail.onResult(invitationModel, "");
                    }
                }

                @Override
                public void onError(HttpTool.ErrorInfo error) {
                    inviteDetail.onResult(null, "");
                }

                @Override
                public void onCancel() {
                }
            });
            // The dialog is shown right after the request starts, not after it fails, so it can
            // appear alongside a result already delivered; retry repeats the network check.
            new MyAlert.Builder(context).setContent(R.string.connect_server_failed)
                    .setOneName("cancel").setOneClick(new MyAlert.MyOnclick() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                }
            }).setTwoName("再試行").setTwoClick(new MyAlert.MyOnclick() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    // Retry reuses the original arguments, including isUpdate.
                    getInfo(context, isUpdate, actionType, inviteDetail);
                }
            }).show();
        }
    }

    /**
     * result is true only when the recommendation was accepted; msg carries a notice to show when
     * it is false.
     */
    public interface InviteOther {
        void onResult(boolean result, String msg);
    }

    /**
     * recFId is passed unchanged to recmdOthers. getInfo runs first with isUpdate false and no
     * actionType, so no message is fetched.
     */
    public void recomendOthers(final Context context, final String recFId, final InviteOther inviteResult) {
        getInfo(context, false, null, new InviteDetailInfo() {
            @Override
            public void onResult(InvitationModel recModel, String pushMsg) {
                // Without the user's own recommendation data the request is not sent, and the
                // generic notice1 is returned.
                if (null == recModel) {
                    inviteResult.onResult(false, context.getString(R.string.recomend_other_notice1));
                    return;
                }
                invite.recmdOthers(context, recFId,
                        new HttpTool.CallBackListener() {

                            @Override
                            public void onError(HttpTool.ErrorInfo error) {
                                int errorCode = error.getErrorCode();
                                String notice;
                                // Codes -4 to -1 map to notices 5 down to 2, e.g. -2 gives
                                // recomend_other_notice3; any other code falls back to notice1.
                                switch (errorCode) {
                                    case -4:
                                        notice = context.getString(R.string.recomend_other_notice5);
                                        break;
                                    case -3:
                                        notice = context.getString(R.string.recomend_other_notice4);
                                        break;
                                    case -2:
                                        notice = context.getString(R.string.recomend_other_notice3);
                                        break;
                                    case -1:
                                        notice = context.getString(R.string.recomend_other_notice2);
                                        break;
                                    default:
                                        notice = context.getString(R.string.recomend_other_notice1);
                                        break;
                                }
                                inviteResult.onResult(false, notice);
                            }

                            @Override
                            public void onComplete(HashMap<String, Object> dataMap) {
                                inviteResult.onResult(true, "");
                            }

                            @Override
                            public void onCancel() {
                                inviteResult.onResult(false, "request cancel");
                            }
                        });
            }
        });
    }
}
