/*
 * Wraps a settable list of ResourceDataBean under the key resource; setResource stores the list as
 * given, null included.
 */
package com.torvivex.client.bean;

import java.util.List;

public class ResourceBean {

	private List<ResourceDataBean> resource;

	public List<ResourceDataBean> getResource() {
		return resource;
	}

	public void setResource(List<ResourceDataBean> resource) {
		this.resource = resource;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
