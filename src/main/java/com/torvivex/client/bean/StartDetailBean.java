/*
 * Read-only record of eleven String fields, each with a getter and no setter.
 */
package com.torvivex.client.bean;

public class StartDetailBean {

	private String aiQing;
	private String dayOfInfo;
	private String gongZuo;
	private String jianKang;
	private String liCai;
	private String lotConts;
	private String shangTan;
	private String shuZi;
	private String suPei;
	private String yanSe;
	/**
	 * All values stay as raw strings; nothing here parses or validates them, so null passes
	 * straight through the getters.
	 */
	private String zongHe;

	public String getAiQing() {
		return aiQing;
	}

	public String getDayOfInfo() {
		return dayOfInfo;
	}

	public String getGongZuo() {
		return gongZuo;
	}

	public String getJianKang() {
		return jianKang;
	}

	public String getLiCai() {
		return liCai;
	}

	public String getLotConts() {
		return lotConts;
	}

	public String getShangTan() {
		return shangTan;
	}

	public String getShuZi() {
		return shuZi;
	}

	public String getSuPei() {
		return suPei;
	}

	public String getYanSe() {
		return yanSe;
	}

	public String getZongHe() {
		return zongHe;
	}

	/**
	 * Gson omits null fields, so a record with only dayOfInfo filled prints just that key.
	 */
	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
