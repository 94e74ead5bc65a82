/*
 * A table: rows holds SheetCellsBean entries, each a list of SheetCellBean cells, and each cell
 * has its own contents.
 */
package com.torvivex.client.bean;

import java.util.List;

public class SheetBean {

	/**
	 * maxColumn and maxRow are stored apart from rows; nothing here keeps them equal to the list
	 * sizes.
	 */
	private int maxColumn;
	private int maxRow;
	private List<SheetCellsBean> rows;

	public int getMaxColumn() {
		return maxColumn;
	}

	public void setMaxColumn(int maxColumn) {
		this.maxColumn = maxColumn;
	}

	public int getMaxRow() {
		return maxRow;
	}

	public void setMaxRow(int maxRow) {
		this.maxRow = maxRow;
	}

	public List<SheetCellsBean> getRows() {
		return rows;
	}

	public void setRows(List<SheetCellsBean> rows) {
		this.rows = rows;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
