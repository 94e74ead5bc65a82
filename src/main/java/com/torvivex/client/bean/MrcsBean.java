/*
 * Holds sixteen String fields behind setters only; nothing in the class returns them, so
 * toString's JSON is the only in-class way to read them back.
 */
package com.torvivex.client.bean;

public class MrcsBean {

	/**
	 * day and days, and likewise time and timestamp, are separate fields with separate setters;
	 * setting one never updates the other.
	 */
	private String allday;
	private String day;
	private String days;
	private String fen;
	private String id;
	private String lastreward;
	private String level;
	private String mdays;
	private String money;
	private String qdxq;
	private String time;
	private String timestamp;
	private String todaysay;
	private String todaysignin;
	private String uid;
	private String username;

	public void setAllday(String allday) {
		this.allday = allday;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public void setFen(String fen) {
		this.fen = fen;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastreward(String lastreward) {
		this.lastreward = lastreward;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setMdays(String mdays) {
		this.mdays = mdays;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setQdxq(String qdxq) {
		this.qdxq = qdxq;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setTodaysay(String todaysay) {
		this.todaysay = todaysay;
	}

	public void setTodaysignin(String todaysignin) {
		this.todaysignin = todaysignin;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Each call makes a new Gson and writes every non-null field under its own name; for example,
	 * calling only setUid("7") gives {"uid":"7"}.
	 */
	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
