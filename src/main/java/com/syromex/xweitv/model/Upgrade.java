/*
 * Holds the details of an available app upgrade as plain get/set properties.
 */
package com.syromex.xweitv.model;

public class Upgrade {

	private String versionCode;// 版本号

	private String upgradeTips;// 升级提示

	private String downloadUrl;// 下载地址

	/**
	 * This is a Boolean object, so it is null when unset, and unboxing it straight into a boolean
	 * would then throw NullPointerException.
	 */
	private Boolean mustUpgrade;// 是否强制更新

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getUpgradeTips() {
		return upgradeTips;
	}

	public void setUpgradeTips(String upgradeTips) {
		this.upgradeTips = upgradeTips;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public Boolean getMustUpgrade() {
		return mustUpgrade;
	}

	public void setMustUpgrade(Boolean mustUpgrade) {
		this.mustUpgrade = mustUpgrade;
	}

}
