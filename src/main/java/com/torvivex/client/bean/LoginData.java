/*
 * Holds a username and password pair with getters and setters; toString emits both as JSON,
 * leaving out any field that is still null.
 */
package com.torvivex.client.bean;

public class LoginData {

	private String password;
	private String username;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
