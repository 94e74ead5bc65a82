/*
 * Serializable content piece whose msg is readable and writable, while imgType and msgType can
 * only be set; those two ints default to 0.
 */
package com.torvivex.client.bean;

import java.io.Serializable;

public class PostDetailTypeBean implements Serializable {

	private int imgType;
	private String msg;
	private int msgType;

	public void setImgType(int imgType) {
		this.imgType = imgType;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
