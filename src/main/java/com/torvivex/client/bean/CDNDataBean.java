/*
 * Maps a response whose data object carries a single cdn string. getData() may be null when the
 * key is missing, so check it before reading the cdn.
 */
package com.torvivex.client.bean;

public class CDNDataBean {

	private CdnData data;

	public CdnData getData() {
		return data;
	}

	public static class CdnData {

		private String cdn;

		public String getCdn() {
			return cdn;
		}
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
