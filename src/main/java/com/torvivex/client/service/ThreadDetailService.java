/*
 * Loads one page of a forum thread on a background task and turns the JSON reply into a flat list
 * of display items for a Handler. getData and getAuthorData differ only in the request path, and
 * getData also saves a referer first. Both feed the reply to transData, which builds author
 * headers, text, image, gif and table items plus one image list spanning the whole page, then
 * reports through sendMsg. Every message carries the caller's time value in arg1. setCancle stops
 * further messages by dropping the handler.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;

import com.torvivex.client.bean.ImgListBean;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.SheetBean;
import com.torvivex.client.bean.SheetCellBean;
import com.torvivex.client.bean.SheetCellContentBean;
import com.torvivex.client.bean.SheetCellsBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThreadDetailService {

	private Context mContext;
	private String tid;
	private Handler handler = null;
	/**
	 * Holds only the most recent task; each request replaces it.
	 */
	private AsyncTaskWithHandler asyncTask = null;
	/**
	 * Checked by sendMsg; once set, replies that arrive later are dropped.
	 */
	private boolean isCancle = false;

	public ThreadDetailService(Context c, String tid, Handler handler) {
		this.mContext = c;
		this.tid = tid;
		this.handler = handler;
	}

	/**
	 * 请求只看作者的帖子数据
	 */
	public void getAuthorData(final int time,final String page) {
		// Posts tid, the saved token, the page and a fixed page size of 10; time is not sent and
		// is only echoed back in each message's arg1.
		asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				String urlPath = TorvivexConfig.getReqPath("checkAuthorReplyPath");

				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("tid", tid);
				postParams.put("token", SharedPreUtil.getToken(mContext));
				postParams.put("page", page);
				postParams.put("pagesize", "10");

				String res = HttpDataUtil.postData(mContext, urlPath,
						postParams);
				return transData(res,time);
			}
		});
		asyncTask.execute(0);
	}
	/**
	 * 请求此帖子的详情数据
	 */
	public void getData(final int time,final String page) {
		asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// The referer is saved before the request, so it is set even when the request
				// fails.
				SharedPreUtil.saveReferer(mContext, TorvivexConfig.getWebUrl());
				String urlPath = TorvivexConfig.getReqPath("viewThreadPath");

				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("tid", tid);
				postParams.put("token", SharedPreUtil.getToken(mContext));
				postParams.put("page", page);
				postParams.put("pagesize", "10");

				String res = HttpDataUtil.postData(mContext, urlPath,
						postParams);
				return transData(res,time);
			}
		});
		asyncTask.execute(0);
	}

	/**
	 * Always returns 0; the outcome goes out only as messages: 5 for no reply, 2 for an empty post
	 * list, 4 with the parsed PostDetialListBean, 16 after clearing the token, 6 with the server's
	 * error text, 7 for any parse failure.
	 */
	private int transData(String res, int time) 
	{
		if (res == null){
			sendMsg(5, null,time);
		}else{
			try {
				JSONObject resJsonObject = new JSONObject(res);
				String erron = resJsonObject.getString("erron");

				if ("0".equals(erron)) {
					JSONObject dataObject = resJsonObject.getJSONObject("data");
					JSONArray forummsginfoList = dataObject
							.getJSONArray("forummsginfo");

					if (forummsginfoList == null
							|| (forummsginfoList != null && forummsginfoList
									.length() < 1))
					{
						sendMsg(2, null,time);
						return 0;
					}
					else {
						PostDetialListBean postDetialList = new PostDetialListBean();

						JSONArray navigationArray = dataObject
								.getJSONArray("navigation");
						List<String> navigation = new ArrayList<String>();
						for (int m = 0; m < navigationArray.length(); m++) {
							navigation.add(navigationArray.getString(m));
						}
						postDetialList.setNavigation(navigation);

						List<ThreadDetailBean> tdList = new ArrayList<ThreadDetailBean>();
						// tdBean and pdTypeBean are only reused variables; a fresh object is made
						// for every item, while imgList collects images across all posts on the
						// page.
						ThreadDetailBean tdBean = null;
						PostDetailTypeBean pdTypeBean = null;
						ImgListBean imgListBean = new ImgListBean();
						List<PostDetailTypeBean> imgList = new ArrayList<PostDetailTypeBean>();
						// Each post adds its items in a fixed order: one author header (type 0),
						// then its block entries, its message entries and its attachments.
						for (int i = 0; i < forummsginfoList.length(); i++) {
							JSONObject forummsginfoObject = forummsginfoList
									.getJSONObject(i);
							ThreadDetailBean tdAuthorBean =new ThreadDetailBean();
							tdAuthorBean.setItemType(0);
							tdAuthorBean.setTid(forummsginfoObject
									.getString("tid"));
							tdAuthorBean.setPid(forummsginfoObject
									.getString("pid"));
							tdAuthorBean.setAuthor(forummsginfoObject
									.getString("author"));
							tdAuthorBean.setAuthorid(forummsginfoObject
									.getString("authorid"));
							tdAuthorBean.setAvatarUrl(forummsginfoObject
									.getString("avatarUrl"));
							tdAuthorBean.setTitle(forummsginfoObject
									.getString("title"));
							tdAuthorBean.setUrls(forummsginfoObject
									.getString("urls"));
							tdAuthorBean.setDateline(forummsginfoObject
									.getString("dateline"));
							tdAuthorBean.setNofollowUrl(forummsginfoObject
									.getString("nofollowUrl"));
							tdAuthorBean.setFloor(forummsginfoObject
									.getInt("floor"));

							tdList.add(tdAuthorBean);
							
							JSONArray blockList = forummsginfoObject
									.getJSONArray("block");
							// Block entries: msgType 0 becomes text type 4 with HTML stripped and
							// trimmed; msgType 1 becomes type 6 when the URL ends in gif,
							// otherwise type 5 and also joins imgList. Other msgType values still
							// add an item, with no item type set here and an empty
							// PostDetailTypeBean.
							for (int k = 0; k < blockList.length(); k++) {
								tdBean = new ThreadDetailBean();
								JSONObject blockObject = blockList
										.getJSONObject(k);
								pdTypeBean = new PostDetailTypeBean();
								if (blockObject != null
										&& blockObject.getInt("msgType") == 0) {
									tdBean.setItemType(4);
									Spanned sp = Html.fromHtml(blockObject
											.getString("msg"));
									pdTypeBean.setImgType(blockObject
											.getInt("imgType"));
									pdTypeBean.setMsg(sp.toString().trim());
									pdTypeBean.setMsgType(blockObject
											.getInt("msgType"));
								} else if (blockObject != null
										&& blockObject.getInt("msgType") == 1) {
									pdTypeBean.setImgType(blockObject
											.getInt("imgType"));
									pdTypeBean.setMsg(blockObject
											.getString("msg"));
									pdTypeBean.setMsgType(blockObject
											.getInt("msgType"));
									// The gif test is a plain, case-sensitive suffix check, so
									// "x.gif?s=1" or "x.GIF" count as still images and join
									// imgList.
									if (blockObject.getString("msg") != null
											&& blockObject.getString("msg")
													.endsWith("gif")) {
										tdBean.setItemType(6);
									} else {
										tdBean.setItemType(5);
										imgList.add(pdTypeBean);
									}
								}
								tdBean.setPdTypeBean(pdTypeBean);
								tdList.add(tdBean);
							}
							// 存放回帖信息的列表
							JSONArray messageList = forummsginfoObject
									.getJSONArray("message");
							// Message entries use their own types: text 1, image 2, gif 3, table
							// 7.
							for (int j = 0; j < messageList.length(); j++) {
								tdBean = new ThreadDetailBean();
								JSONObject messageObject = messageList
										.getJSONObject(j);
								pdTypeBean = new PostDetailTypeBean();
								if (messageObject != null
										&& messageObject.getInt("msgType") == 0) {
									tdBean.setItemType(1);
									Spanned sp = Html.fromHtml(messageObject
											.getString("msg"));
									pdTypeBean.setImgType(messageObject
											.getInt("imgType"));
									// Text is cleaned by delNCharacter; an entry that ends up
									// empty, such as a lone newline, is skipped with continue and
									// adds no item.
									String msg = delNCharacter(sp.toString());
									if("".equals(msg))
										continue;
									pdTypeBean.setMsg(msg);
									pdTypeBean.setMsgType(messageObject
											.getInt("msgType"));
									tdBean.setPdTypeBean(pdTypeBean);
								} else if (messageObject != null
										&& messageObject.getInt("msgType") == 1) {
									pdTypeBean.setImgType(messageObject
											.getInt("imgType"));
									pdTypeBean.setMsg(messageObject
											.getString("msg"));
									pdTypeBean.setMsgType(messageObject
											.getInt("msgType"));
									if (messageObject.getString("msg") != null
											&& messageObject.getString("msg")
													.endsWith("gif")) {
										tdBean.setItemType(3);
									} else {
										tdBean.setItemType(2);
										imgList.add(pdTypeBean);
									}
									tdBean.setPdTypeBean(pdTypeBean);
								}
								else if (messageObject != null
										&& (messageObject.getInt("msgType") == 2)) {
									// msgType 2 carries a table whose layout is itself a JSON
									// string, parsed again here into rows of cells.
									tdBean.setItemType(7);
									String layout = messageObject.getString("layout");
									JSONObject layoutObject = null;
									layoutObject = new JSONObject(layout);
									SheetBean sheetBean = new SheetBean();
									sheetBean.setMaxColumn(layoutObject.getInt("maxColumn"));
									sheetBean.setMaxRow(layoutObject.getInt("maxRow"));
									JSONArray rows = new JSONArray(
											layoutObject.getString("rows"));
									List<SheetCellsBean> rowsBean = new ArrayList<SheetCellsBean>();
									// rc_spec[c] counts how many more rows column c stays covered
									// by a cell spanning down from an earlier row. It is sized by
									// maxColumn, so a span reaching past that width throws and the
									// whole page ends in message 7.
									int rc_spec[] = new int[sheetBean.getMaxColumn()];
									int beanID = 0;
									for (int r = 0; r < rows.length(); r++) {
										JSONObject row = rows.getJSONObject(r);
										JSONArray cells = row
												.getJSONArray("cells");
										SheetCellsBean cellsBean = new SheetCellsBean();
										List<SheetCellBean> cellBeans = new ArrayList<SheetCellBean>();
										// sumColSpan is the first column of this row not yet taken
										// by an earlier cell or a covered column.
										int sumColSpan = 0;
										for (int cl = 0; cl < cells.length(); cl++) {
											JSONObject cell = cells
													.getJSONObject(cl);
											SheetCellBean cellBean = new SheetCellBean();
											int colSpan = cell
													.getInt("colSpan");
											int rowSpan = cell
													.getInt("rowSpan");
											cellBean.setColSpan(colSpan);
											cellBean.setRowSpan(rowSpan);
											cellBean.setRSpecstart(r);

											// 跳过被上方跨行单元格占用的列
											for (int m = sumColSpan; m < rc_spec.length; m++) {
												// Example with maxColumn 3: row 0 has A (rowSpan 2)
												// then B (colSpan 2). A starts at column 0 and sets
												// rc_spec[0] to 1, and B starts at 1. In row 1 the
												// first cell finds rc_spec[0] is 1, lowers it to 0,
												// moves sumColSpan to 1 and starts at column 1.
												if (rc_spec[m] >= 1) {
													rc_spec[m]--;
													sumColSpan++;
													continue;
												} else {
													cellBean.setCSpecStart(m);
													// A cell spanning several rows reserves rowSpan-1
													// further rows in each of the colSpan columns it
													// covers.
													if (rowSpan > 1) {
														if(colSpan > 1)
														{
															for(int t = 0; t < colSpan; t++)
															{
																rc_spec[m + t] += (rowSpan - 1);
															}
														}
														else
														{
															rc_spec[m] += (rowSpan - 1);
														}
													}
													break;
												}
											}

											// Adding colSpan after the skip loop makes the next
											// cell's search start right after this cell.
											sumColSpan += colSpan;

											JSONArray contents = cell
													.getJSONArray("content");
											List<SheetCellContentBean> contentBeans = new ArrayList<SheetCellContentBean>();
											for (int c = 0; c < contents
													.length(); c++) {
												JSONObject content = contents
														.getJSONObject(c);
												SheetCellContentBean contentBean = new SheetCellContentBean();
												contentBean.setImgType(content
														.getInt("imgType"));
												contentBean.setMsgType(content
														.getInt("msgType"));
												String contentStr = Html
														.fromHtml(
																content.getString("msg"))
														.toString();
												contentBean.setMsg(contentStr);
												contentBeans
														.add(contentBean);
											}
											cellBean.setContents(contentBeans);
											// beanID keeps counting across all rows, so every cell
											// of the table gets its own number starting at 0.
											cellBean.setBeanID(beanID);
											beanID++;

											cellBeans.add(cellBean);
										}
										// 行末未扫到的被占用列，本行也要用掉一次
										for (int m = sumColSpan; m < rc_spec.length; m++) {
											// Without this, a covered column to the right of the
											// row's last cell would keep its count and push cells
											// in later rows one column too far.
											if (rc_spec[m] >= 1) {
												rc_spec[m]--;
											}
										}
										cellsBean.setCells(cellBeans);
										rowsBean.add(cellsBean);
									}
									sheetBean.setRows(rowsBean);
									tdBean.setSheet(sheetBean);
								}
								tdList.add(tdBean);
							}

							// 附件列表
							JSONArray attachments = forummsginfoObject
									.getJSONArray("attachments");
							// Attachments are treated as non-gif images: type 2 with the url as
							// message, and they also join imgList.
							for (int n = 0; n < attachments.length(); n++) {
								tdBean = new ThreadDetailBean();
								pdTypeBean = new PostDetailTypeBean();
								JSONObject arrachmentObject = attachments
										.getJSONObject(n);
								pdTypeBean.setImgType(1);
								pdTypeBean.setMsg(arrachmentObject
										.getString("url"));
								pdTypeBean.setMsgType(1);
								imgList.add(pdTypeBean);
								tdBean.setPdTypeBean(pdTypeBean);
								tdBean.setItemType(2);
								tdList.add(tdBean);
							}

						}
						imgListBean.setImgList(imgList);
						postDetialList.setImgList(imgListBean);
						postDetialList.setForummsginfo(tdList);
						PageInfo pageinfo = new PageInfo();
						// Page numbers come from the top level of the reply rather than from data,
						// and are kept as strings.
						pageinfo.setNowPage(resJsonObject.getString("nowPage"));
						pageinfo.setTotalPage(resJsonObject
								.getString("totalPage"));
						postDetialList.setPageinfo(pageinfo);
						sendMsg(4, postDetialList,time);
					}
				}else if("000013".equals(erron)||"00006".equals(erron))
				{
					// For these two error codes the stored token is removed before message 16 is
					// sent.
					SharedPreUtil.clearToken(mContext);
					sendMsg(16,null,time);
				}else {
					sendMsg(6,
							resJsonObject.getString("msg"),time);
				}
			} catch (Exception e) {
				// A missing key anywhere, even in one block or table cell, lands here and discards
				// the whole page with message 7.
				e.printStackTrace();
				sendMsg(7, null,time);
			}

		}
		return 0;
	}

	/**
	 * Collapses every run of blank lines into single newlines by recursing until no "\n\n"
	 * remains, drops one leading newline when the text is longer than 2 characters, and drops one
	 * trailing newline. Example: "\n\nab\n\n" becomes "\nab\n" and the recursive call turns it
	 * into "ab"; a lone "\n" becomes "".
	 */
	private String delNCharacter(String target)
	{
		String msg = "";
		String n_target = target;
		if(target.contains("\n\n")) {
			msg = target.replace("\n\n", "\n");
			n_target = delNCharacter(msg);
		}else if(target.startsWith("\n")&&target.length()>2)
		{
			msg = target.substring(1);
			n_target = msg;
		}

		if(n_target.endsWith("\n"))
		{
			int n_index = n_target.lastIndexOf("\n");
			n_target = n_target.substring(0,n_index);
		}
		return n_target;
	}

	/**
	 * Drops the message when canceled or without a handler; otherwise what holds the result code,
	 * obj the payload and arg1 the caller's time.
	 */
	private void sendMsg(int what, Object obj,int time) {
		if (isCancle)
			return;
		if (handler == null)
			return;
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = time;
		handler.sendMessage(msg);
	}

	public boolean isCancle() {
		return isCancle;
	}

	/**
	 * Any call, even with false, discards the handler, so this instance sends no more messages.
	 * The running request is not stopped here; clearing the fields only drops references, and
	 * later sendMsg calls return early.
	 */
	public void setCancle(boolean isCancle) {
		this.isCancle = isCancle;
		handler = null;
		asyncTask = null;
		System.gc();
	}

}
