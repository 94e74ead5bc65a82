package com.torvivex.client.bean;

import java.util.List;

/**
 * One table cell with spans, a list of SheetCellContentBean contents, and start and id ints.
 */
public class SheetCellBean {

	/**
	 * CSpecStart can be set and read, while RSpecstart and beanID can only be set; toString uses
	 * these exact names, casing included, as JSON keys.
	 */
	private int CSpecStart;
	private int RSpecstart;
	private int beanID;
	/**
	 * colSpan and rowSpan default to 0, so an unset span reads as 0.
	 */
	private int colSpan;
	private List<SheetCellContentBean> contents;
	private int rowSpan;

	public int getCSpecStart() {
		return CSpecStart;
	}

	public void setCSpecStart(int CSpecStart) {
		this.CSpecStart = CSpecStart;
	}

	public void setRSpecstart(int RSpecstart) {
		this.RSpecstart = RSpecstart;
	}

	public void setBeanID(int beanID) {
		this.beanID = beanID;
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public List<SheetCellContentBean> getContents() {
		return contents;
	}

	public void setContents(List<SheetCellContentBean> contents) {
		this.contents = contents;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	@Override
	public String toString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
