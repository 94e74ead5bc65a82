/*
 * Holds emots, fastReply, message, pluginid and todaySignin with getters and setters, plus
 * emottops, info and mrcs, which can only be set.
 */
package com.torvivex.client.bean;

import java.util.List;

/**
 * 签到插件的参数
 */
public class SignPostParamBean {

	private List<EmotBean> emots;
	private List<Emottop> emottops;
	private List<String> fastReply;
	private InfoBean info;
	private String message;
	/**
	 * mrcs is a list of MrcsBean, whose fields also lack getters, so its values are readable
	 * in-class only through the nested JSON that toString writes.
	 */
	private List<MrcsBean> mrcs;
	private String pluginid;
	/**
	 * todaySignin is a String here, while MrcsBean spells its field todaysignin; the two are
	 * separate values.
	 */
	private String todaySignin;

	public List<EmotBean> getEmots() {
		return emots;
	}

	public void setEmots(List<EmotBean> emots) {
		this.emots = emots;
	}

	public void setEmottops(List<Emottop> emottops) {
		this.emottops = emottops;
	}

	public List<String> getFastReply() {
		return fastReply;
	}

	public void setFastReply(List<String> fastReply) {
		this.fastReply = fastReply;
	}

	public void setInfo(InfoBean info) {
		this.info = info;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMrcs(List<MrcsBean> mrcs) {
		this.mrcs = mrcs;
	}

	public String getPluginid() {
		return pluginid;
	}

	public void setPluginid(String pluginid) {
		this.pluginid = pluginid;
	}

	public String getTodaySignin() {
		return todaySignin;
	}

	public void setTodaySignin(String todaySignin) {
		this.todaySignin = todaySignin;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
