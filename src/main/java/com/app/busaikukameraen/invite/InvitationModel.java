/*
 * Plain holder for one device's invitation state: uuid, recmdId, recmdFId and recmd count.
 * InvitationLogicImpl fills it from preferences or server replies and passes it to listeners under
 * DATA_KEY.
 */
package com.app.busaikukameraen.invite;

/**
 * 数据层，统一存储数据，方便取用。
 */
public class InvitationModel {
    private String uuid;
    private String recmdId;
    private String recmdFId;
    /**
     * Stays 0 until set.
     */
    private int recmdCount = 0;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRecmdId() {
        return recmdId;
    }

    public void setRecmdId(String recmdId) {
        this.recmdId = recmdId;
    }

    public int getRecmdCount() {
        return recmdCount;
    }

    public void setRecmdCount(int recmdCount) {
        this.recmdCount = recmdCount;
    }

    public String getRecmdFId() {
        return recmdFId;
    }

    public void setRecmdFId(String recmdFId) {
        this.recmdFId = recmdFId;
    }
}
