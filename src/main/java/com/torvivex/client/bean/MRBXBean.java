/*
 * Carries an id plus a nested MrbxData whose single field is content; getMrbx returns null when no
 * mrbx object was filled.
 */
package com.torvivex.client.bean;

public class MRBXBean {

	private String id;
	private MrbxData mrbx;

	public String getId() {
		return id;
	}

	public MrbxData getMrbx() {
		return mrbx;
	}

	public static class MrbxData {

		private String content;

		public String getContent() {
			return content;
		}
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
