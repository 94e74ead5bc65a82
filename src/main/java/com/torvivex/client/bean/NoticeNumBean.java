/*
 * Two int values, mypost and pm; each defaults to 0 and is always written by toString, even when
 * zero.
 */
package com.torvivex.client.bean;

public class NoticeNumBean {

	private int mypost;
	private int pm;

	public int getMypost() {
		return mypost;
	}

	public void setMypost(int mypost) {
		this.mypost = mypost;
	}

	public int getPm() {
		return pm;
	}

	public void setPm(int pm) {
		this.pm = pm;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
