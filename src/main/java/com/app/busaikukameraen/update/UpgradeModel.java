/*
 * Holds one server answer about an available upgrade, as parsed by UpgradeLogicImpl. Every value
 * is set through the constructor, and the setters let callers override single values, as is done
 * for the description before the dialog is shown.
 */
package com.app.busaikukameraen.update;

/**
 * 升级实体
 */
public class UpgradeModel {
	/** 是否升级0：不升级 ，1：升级*/
	private int isUpgrade;
	/** 版本号 */
	private String versionName;
	/** 跳转Google Url*/
	private String versionDownLoadUrl;
	/** 升级提示标题*/
	private String upgrade_title;
	/** 升级内容1 */
	private String description;
	/** 升级内容2 */
	private String description1;
	/** 升级内容3 */
	private String description2;
	
	/** 不升级*/
	public static final int UPGRADE_NO = 0;
	/** 升级*/
	public static final int UPGRADE_YES = 1;

	/**
	 * Arguments follow the JSON keys enable, version, url, title, description, description1 and
	 * description2, in that order.
	 */
	public UpgradeModel(int isUpgrade, String versionName,
			String versionDownLoadUrl,String upgrade_title,String description,String description1,String description2) {
		super();
		this.isUpgrade = isUpgrade;
		this.versionName = versionName;
		this.versionDownLoadUrl = versionDownLoadUrl;
		this.upgrade_title = upgrade_title;
		this.description = description;
		this.description1 = description1;
		this.description2 = description2;
	}


	public String getVersionName() {
		return versionName;
	}


	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}


	/**
	 * Only a value equal to UPGRADE_YES triggers a prompt; any other number, not just UPGRADE_NO,
	 * is treated as no upgrade.
	 */
	public int getIsUpgrade() {
		return isUpgrade;
	}


	public void setIsUpgrade(int isUpgrade) {
		this.isUpgrade = isUpgrade;
	}


	public String getVersionDownLoadUrl() {
		return versionDownLoadUrl;
	}


	public void setVersionDownLoadUrl(String versionDownLoadUrl) {
		this.versionDownLoadUrl = versionDownLoadUrl;
	}

	public String getUpgrade_title() {
		return upgrade_title;
	}


	public void setUpgrade_title(String upgrade_title) {
		this.upgrade_title = upgrade_title;
	}


	public String getDescription() {
		return description;
	}


	/**
	 * Overwriting the description changes what a dialog built afterwards shows; description1 and
	 * description2 stay unchanged.
	 */
	public void setDescription(String description) {
		this.description = description;
	}


	public String getDescription1() {
		return description1;
	}


	public void setDescription1(String description1) {
		this.description1 = description1;
	}


	public String getDescription2() {
		return description2;
	}


	public void setDescription2(String description2) {
		this.description2 = description2;
	}

}
