/*
 * Contract for running the upgrade check from a screen, given its context and a parent view group.
 */
package com.app.busaikukameraen.update;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 升级接口
 */
public interface IUpgradeLogic {
    void upgrade(Context context, ViewGroup parent);
}
