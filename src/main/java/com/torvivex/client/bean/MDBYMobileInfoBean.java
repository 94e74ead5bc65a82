/*
 * Collects device and app details through setters only; the class has no getters, so within it
 * only toString reads the values back, as JSON that leaves out fields still null.
 */
package com.torvivex.client.bean;

/**
 * 设备信息; CommonUtil.getParams按字段名反射取POST参数, 所以只有String字段(字段名即参数名), 不加别的字段
 */
public class MDBYMobileInfoBean {

	/**
	 * Every field is a String left null until its setter runs; a setter that is never called means
	 * that key is missing from toString's JSON.
	 */
	private String uid;
	private String url;
	private String mac;
	private String deviceCode;
	private String imsi;
	private String mobile;
	private String model;
	private String plat;
	private String versionCode;
	private String versionName;
	private String density;
	private String screenWidth;
	private String screenHeight;
	private String brand;
	private String sdkVersionId;
	private String userAgent;
	private String language;

	/**
	 * Setters store the value as given, with no trimming or checks, so null and empty strings pass
	 * straight through.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setPlat(String plat) {
		this.plat = plat;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setDensity(String density) {
		this.density = density;
	}

	public void setScreenWidth(String screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(String screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setSdkVersionId(String sdkVersionId) {
		this.sdkVersionId = sdkVersionId;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Each call builds a new Gson and uses the field names as JSON keys, so renaming a field
	 * renames its key too.
	 */
	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
