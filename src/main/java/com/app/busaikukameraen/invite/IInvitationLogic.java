/*
 * Declares the invitation operations an implementation provides. Each takes an Android Context,
 * and every method returns void, so all except copyId hand back their results through an
 * HttpTool.CallBackListener.
 */
package com.app.busaikukameraen.invite;

import android.content.Context;

import com.app.busaikukameraen.utils.HttpTool;

public interface IInvitationLogic {
	
	public void getMessage(Context context, String channel, String p_ver, final HttpTool.CallBackListener listener);
	
	public void getCompleteData(Context context, final HttpTool.CallBackListener listener);

	public void getCloseData(Context context, final HttpTool.CallBackListener listener);

	public void getSaveData(Context context, final HttpTool.CallBackListener listener);

	public void setSaveData(Context context, final HttpTool.CallBackListener listener);
	
	public void recmdOthers(Context context, String id, final HttpTool.CallBackListener listener);
	
	public void copyId(Context context, String id);

	public void getRecmdData(Context context, boolean isShow, final HttpTool.CallBackListener listener);
}
