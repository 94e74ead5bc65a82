/*
 * One table row, a settable list of SheetCellBean cells held in SheetBean.rows.
 */
package com.torvivex.client.bean;

import java.util.List;

public class SheetCellsBean {

	private List<SheetCellBean> cells;

	public List<SheetCellBean> getCells() {
		return cells;
	}

	public void setCells(List<SheetCellBean> cells) {
		this.cells = cells;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
