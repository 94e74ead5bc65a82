/*
 * Binds a forum thread's detail items into a ListView, picking one of eight row layouts from each
 * item's itemType: author header rows, text, two image kinds, highlighted blocks and tables built
 * on a GridLayout. The constructor reads the image switch, the text size and the custom floor
 * labels from stored settings before any row is drawn. setHeaderView fills the title and asks
 * AdService for ads, and taps on the ad gallery come back to onItemClick. Images load through the
 * shared AsyncImageLoader, and each target view is tagged with a load key so a late callback
 * paints only a view still carrying that key. notifyList swaps the data, and myGc stops the ad
 * timer.
 */
package com.torvivex.client.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity3824.ImageBrowseActivity;
import com.torvivex.client.activity3824.R;
import com.torvivex.client.activity3824.UserInfoActivity;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.SheetBean;
import com.torvivex.client.bean.SheetCellBean;
import com.torvivex.client.bean.SheetCellContentBean;
import com.torvivex.client.bean.SheetCellsBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.AsyncImageLoader;
import com.torvivex.client.listener.AdItemClickListener;
import com.torvivex.client.listener.ReplyThreadListener;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.AdService;
import com.torvivex.client.service.CustomInfoService;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.DiskCacheManager;
import com.torvivex.client.util.SharedPreUtil;
import com.torvivex.client.view.AdGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 帖子详情页面列表数据适配器
 */
public class ThreadDetailAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context mContext = null;
	private PostDetialListBean mData = null;
	private AdGalleryAdapter adAdapter = null;
	private AdGallery adGallery = null;
	/**
	 * Becomes false when the stored "img_on_off" setting is the string "false". getView then skips
	 * binding TYPE_3 and TYPE_6 image rows entirely.
	 */
	private boolean isShowImg = true;
	/**
	 * "h" and "l" pick the large and small dimension sets in setTxSize. Any other value, including
	 * the default "m", uses the medium set.
	 */
	private String tx_size = "m";
	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
	/**
	 * These placeholders are loaded from resources the first time a row needs one, then reused by
	 * every later row.
	 */
	private Drawable deUserIcon = null;
	private Drawable noPic = null;
	private Drawable noFace = null;

	/**
	 * Labels parsed from the stored custom-info JSON array. When the list is empty, floors are
	 * shown as the number followed by "#".
	 */
	private List<String> floorMsgs = new ArrayList<String>();
	
	/**
	 * Each value equals the itemType it serves (0 to 7). The ListView sorts recycled views by
	 * these values, so they must stay below getViewTypeCount().
	 */
	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;
	private final int TYPE_3 = 2;
	private final int TYPE_4 = 3;
	private final int TYPE_5 = 4;
	private final int TYPE_6 = 5;
	private final int TYPE_7 = 6;
	private final int TYPE_8 = 7;
	
	/**
	 * Pixel width of one table column. It is recomputed every time a TYPE_8 row is bound, from
	 * that table's column count.
	 */
	private int sheetWidth = 0;
	
	private LayoutInflater mInflater;
	private AsyncImageLoader asyncLoader = AsyncImageLoader.getInstance();
	/**
	 * Set once in the constructor to the device density divided by 160 in integer arithmetic, e.g.
	 * 480 gives 3 and 240 gives 1. It serves as the pixel unit for table gaps and margins.
	 */
	private int density;
	
	/**
	 * Image-load callbacks search this ListView for the view whose tag matches the load key.
	 */
	private ListView lv;
	
	private ReplyThreadListener replyThreadListener;
	private AdItemClickListener adItemClickListener;
	
	public ThreadDetailAdapter(Context c, PostDetialListBean data,ListView listView,
			ReplyThreadListener replyThreadListener,AdItemClickListener adItemClickListener) {
		// The context must be an Activity: it is cast here, and later casts rely on it to start
		// activities and set transitions.
		density = CommonUtil.getDensity((Activity)c) / 160; 
		this.replyThreadListener = replyThreadListener;
		this.adItemClickListener = adItemClickListener;
		mContext = c;
		mData = data;
		lv = listView;
		mInflater = LayoutInflater.from(mContext);
		if ("false".equals(SharedPreUtil.getSetUpInfo(mContext, "img_on_off"))){
			isShowImg = false;
		}
		tx_size = SharedPreUtil.getDetailTxContentSize(mContext);
		// The shared loader is initialised here so it is ready before getView issues any load.
		asyncLoader.initImageLoader(mContext);
		
		//获取楼层文字数据
		String floorData = SharedPreUtil.getCustomInfo(mContext);
		// With no stored custom info, a fetch is requested through the application context.
		// Parsing the empty string below then throws, the exception is caught, and floorMsgs stays
		// empty, so this adapter keeps the "N#" floor form.
		if("".equals(floorData))	
			CustomInfoService.getCustomInfo(mContext.getApplicationContext(), true);
		try {
			JSONArray floorJSONArray = new JSONArray(floorData);
			for(int i=0;i<floorJSONArray.length();i++)
				floorMsgs.add(floorJSONArray.getString(i));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 设置ad头信息
	 * @param headView
	 * @param postTitle
	 * @param mHandler
	 */
	public void setHeaderView(LinearLayout headView,String postTitle,final Handler mHandler) {
		// The gallery starts hidden and only becomes visible once the AdService callback delivers
		// at least one ad. Clicks on its items go to this adapter's onItemClick.
		TextView post_title = (TextView) headView.findViewById(R.id.postlist_top);
		adGallery = (AdGallery) headView.findViewById(R.id.ad_gallery);
		adGallery.setVisibility(View.GONE);
		adGallery.setSpacing(10);
		adGallery.setOnItemClickListener(this);
		// The tag must be set before setTxSize, because setTxSize chooses the dimension set from
		// the view's tag.
		post_title.setTag("title");
		this.setTxSize(post_title);
		post_title.setText(postTitle);
		
		AdService adService = AdService.getInstance();
		adService.initService(mContext);
		adService.showAdData(mHandler,false,"1",new AdService.AdDataCallback() {					
			@Override
			public void getAdData(AdListBean adListBean) {
				// The callback does nothing when the gallery is unbound or the ad list is null or
				// empty. The gallery then stays hidden, or keeps the ads it already shows.
				if(adGallery!=null && adListBean!=null && adListBean.getData()!=null && adListBean.getData().size()>=1){
					if(adAdapter==null){
						adGallery.setVisibility(View.VISIBLE);
						adAdapter = new AdGalleryAdapter(mContext,adListBean.getData(),adGallery,0.166666667f);
						adGallery.setAdapter(adAdapter);
						// The initial selection is a multiple of the ad count, e.g. 3 ads give
						// index 300000000. The same multiple is used again after a refresh.
						adGallery.setSelection(adListBean.getData().size()*100000000);
					}else{
						adAdapter.notifyData(adListBean.getData());
						adGallery.setSelection(adListBean.getData().size()*100000000);
					}
					//定时滚动
					if("1".equals(adListBean.getIsscroll()))
						adAdapter.setTimer(mHandler);
					else 
						adAdapter.timerCancle();	
				}
			}		
		});
	}

	/**
	 * 列表数据更新
	 * @param plb
	 */
	public void notifyList(PostDetialListBean plb) {
		// A null list is stored as-is, so getCount reports 0 the next time the list asks. The list
		// is notified in either case.
		mData = plb;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null data bean counts as an empty list. The bean's message list itself is assumed
		// non-null.
		return mData != null ? mData.getForummsginfo().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.getForummsginfo().get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// TYPE_2 is the fallback. A null bean, or an itemType outside 0 to 7, is drawn as a plain
		// text row.
		int type = TYPE_2;
		ThreadDetailBean tdBean = (ThreadDetailBean) getItem(position);
		if(tdBean!=null){
			if(tdBean.getItemType()==0){
				type = TYPE_1;
			}else if(tdBean.getItemType()==1){							
				type = TYPE_2;								
			}else if(tdBean.getItemType()==2){
				type = TYPE_3;
			}else if(tdBean.getItemType()==3){
				type = TYPE_4;
			}else if(tdBean.getItemType()==4){
				type = TYPE_5;
			}else if(tdBean.getItemType()==5){
				type = TYPE_6;
			}else if(tdBean.getItemType()==6){
				type = TYPE_7;
			}else if(tdBean.getItemType()==7){
				type = TYPE_8;
			}
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must be at least one more than the largest TYPE value (7). Otherwise the ListView cannot
		// keep a recycle pool for every type.
		return 8;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 viewtype1 = null;
		ViewHolder2 viewtype2 = null;
		ViewHolder3 viewtype3 = null;
		ViewHolder4 viewtype4 = null;
		ViewHolder5 viewtype5 = null;
		ViewHolder6 viewtype6 = null;
		ViewHolder7 viewtype7 = null;
		ViewHolder8 viewholder8 = null;
		final int type = this.getItemViewType(position);
			// For a new row, each case inflates its layout, caches the child views in a holder and
			// stores the holder as the root's tag for later reuse.
			if(convertView==null){
				switch (type) {
				case TYPE_1:
					viewtype1 = new ViewHolder1();
					convertView = mInflater.inflate(R.layout.view_holder_1, null);
					viewtype1.personImage = (ImageView) convertView.findViewById(R.id.personal_pic);
					viewtype1.replyIcon = (ImageView) convertView.findViewById(R.id.thread_reply_icon);
					viewtype1.username = (TextView) convertView.findViewById(R.id.personal_name);
					viewtype1.time = (TextView) convertView.findViewById(R.id.post_time);
					viewtype1.floor = (TextView) convertView.findViewById(R.id.floor);
					convertView.setTag(viewtype1);
					break;
				case TYPE_2:
					viewtype2 = new ViewHolder2();
					convertView = mInflater.inflate(R.layout.view_holder_2,null);					
					viewtype2.viewHolder2 = (LinearLayout) convertView.findViewById(R.id.view_hold_2);
					viewtype2.content = (TextView) convertView.findViewById(R.id.content);
					convertView.setTag(viewtype2);
					break;
				case TYPE_3:
					viewtype3 = new ViewHolder3();
					convertView = mInflater.inflate(R.layout.view_holder_3, null);					
					viewtype3.viewHolder3 = (LinearLayout) convertView.findViewById(R.id.view_hold_3);
					viewtype3.img = (ImageView) convertView.findViewById(R.id.img);
					viewtype3.loading = (ProgressBar) convertView.findViewById(R.id.loading);
					viewtype3.progress = (TextView) convertView.findViewById(R.id.progress);
					convertView.setTag(viewtype3);
					break;
				case TYPE_4:
					viewtype4 = new ViewHolder4();
					convertView = mInflater.inflate(R.layout.view_holder_4,null);					
					viewtype4.viewHolder4 = (LinearLayout) convertView.findViewById(R.id.view_hold_4);
					viewtype4.gif = (ImageView) convertView.findViewById(R.id.gif);
					convertView.setTag(viewtype4);
					break;
				case TYPE_5:
					viewtype5 = new ViewHolder5();
					convertView = mInflater.inflate(R.layout.view_holder_5, null);					
					viewtype5.viewHolder5 = (LinearLayout) convertView.findViewById(R.id.view_hold_5);
					viewtype5.content = (TextView) convertView.findViewById(R.id.content);
					convertView.setTag(viewtype5);
					break;
				case TYPE_6:
					viewtype6 = new ViewHolder6();
					convertView = mInflater.inflate(R.layout.view_holder_6, null);					
					viewtype6.viewHolder6 = (LinearLayout) convertView.findViewById(R.id.view_hold_6);
					viewtype6.img = (ImageView) convertView.findViewById(R.id.img);
					convertView.setTag(viewtype6);
					break;
				case TYPE_7:
					viewtype7 = new ViewHolder7();
					convertView = mInflater.inflate(R.layout.view_holder_7,null);					
					viewtype7.viewHolder7 = (LinearLayout) convertView.findViewById(R.id.view_hold_7);
					viewtype7.gif = (ImageView) convertView.findViewById(R.id.gif);
					convertView.setTag(viewtype7);
					break;
				case TYPE_8:
					viewholder8 = new ViewHolder8();
					convertView = mInflater.inflate(R.layout.view_holder_8,null);
					HorizontalScrollView scrollView = (HorizontalScrollView) convertView.findViewById(R.id.view_hold_8);
					// The table grid is created in code and placed inside the
					// HorizontalScrollView, so wide tables scroll sideways. Default margins are
					// off because every cell sets its own margins during binding.
					viewholder8.viewHolder8 = new GridLayout(mContext);
					viewholder8.viewHolder8.setUseDefaultMargins(false);
					scrollView.addView(viewholder8.viewHolder8);
					convertView.setTag(viewholder8);
					break;
				default:
					break;
			}
		}else{
			switch (type) {
				case TYPE_1:
					viewtype1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					viewtype2 = (ViewHolder2) convertView.getTag();
					break;
				case TYPE_3:
					viewtype3 = (ViewHolder3) convertView.getTag();
					break;
				case TYPE_4:
					viewtype4 = (ViewHolder4) convertView.getTag();
					break;
				case TYPE_5:
					viewtype5 = (ViewHolder5) convertView.getTag();
					break;
				case TYPE_6:
					viewtype6 = (ViewHolder6) convertView.getTag();
					break;
				case TYPE_7:
					viewtype7 = (ViewHolder7) convertView.getTag();
					break;
				case TYPE_8:
					viewholder8 = (ViewHolder8) convertView.getTag();
					break;
				default:
					break;
			}
		}
		// Binding reads the bean straight from mData, so position must be valid for the current
		// list.
		ThreadDetailBean threadBean = mData.getForummsginfo().get(position);
		switch (type) {
			case TYPE_1:
				setTxSize(viewtype1.username);
				setTxSize(viewtype1.time);
				setTxSize(viewtype1.floor);
				// A null or empty author is shown as "匿名".
				String author = threadBean.getAuthor();
				if(author!=null && !"".equals(author))
					viewtype1.username.setText(author);
				else
					viewtype1.username.setText("匿名");
				viewtype1.time.setText(threadBean.getDateline());
				int floor = threadBean.getFloor();
				if(floorMsgs.size()<1)
					viewtype1.floor.setText(floor+"#");
				else{
					// Floors the custom list names show their entry. Other floors show the number
					// followed by the first entry. For example, with 5 entries floor 4 shows entry
					// 4, and floor 5 shows "5" plus entry 0.
					if(floor<floorMsgs.size())		
						viewtype1.floor.setText(floorMsgs.get(floor));
					else
						viewtype1.floor.setText(floor+floorMsgs.get(0));
				}
				// The avatar URL goes under a keyed tag. The plain tag is overwritten below with
				// the load key.
				viewtype1.personImage.setTag(R.id.img_url_id, threadBean.getAvatarUrl());
				if(deUserIcon==null)
					deUserIcon = mContext.getResources().getDrawable(R.drawable.default_user_icon);
				// The default icon is set before loading starts, so a recycled row never briefly
				// shows the previous author's avatar.
				viewtype1.personImage.setImageDrawable(deUserIcon);
				
				// The view key includes the position, e.g. "u_list_3" for avatar "u" at position
				// 3. If the row is rebound to position 9, its tag changes, the callback's lookup
				// for "u_list_3" finds nothing, and the late bitmap is dropped. The bitmap key
				// omits the position.
				String viewTag = threadBean.getAvatarUrl() + "_list_" + position;
				viewtype1.personImage.setTag(viewTag);
				String bmpTag = threadBean.getAvatarUrl() + "_list";
				Bitmap headPicBitmap = asyncLoader.imageLoader(viewTag,bmpTag,threadBean.getAvatarUrl(), 
						TorvivexBitmapFactory.CompressType.TYPE_0,null,DiskCacheManager.TYPE_HEADICON,0,0,true
						,new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
						View view = lv.findViewWithTag(viewTag);
						if (view != null  && view instanceof ImageView) {
							ImageView iv = (ImageView)view;
							displayer.display(loadedImage, iv);	    						
						}
					}					
				});
				// A non-null return is displayed at once. A null return means the bitmap arrives
				// later through the listener.
				if(headPicBitmap!=null)
					displayer.display(headPicBitmap, viewtype1.personImage);
				
				viewtype1.personImage.setOnClickListener(new UserImgOnClickListener(threadBean.getAuthorid()));
				
				// The reply quote comes from the item after this header. If that item is text
				// (type 1), up to 30 characters of it are used. If it is type 4 to 7 and another
				// item follows, that following item is used when it is text. For example, with a
				// header at 5, type 4 at 6 and text at 7, the quote comes from item 7. Otherwise
				// the quote is empty.
				final int nextPosition = position+1;
				final String replyHint = "回复 "+threadBean.getAuthor() +"["+threadBean.getFloor()+"]";
				viewtype1.replyIcon.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						ThreadDetailBean nextThreadBean = mData.getForummsginfo().get(nextPosition);
						String quote = "";
						if(nextThreadBean.getItemType()==1){
							String msg = nextThreadBean.getPdTypeBean().getMsg();
							// Runs of blank lines are collapsed before cutting, so the 30
							// characters are not spent on empty lines.
							String str = delNCharacter(msg);					
							int length = str.length();
							if(length > 30)
								quote = (String) str.subSequence(0, 30);
							else
								quote = (String) str.subSequence(0, length);
						}else if(nextThreadBean.getItemType() > 3 && nextPosition+1 < mData.getForummsginfo().size()){
							int mposition = nextPosition+1;
							ThreadDetailBean mThreadBean = mData.getForummsginfo().get(mposition);
							if(mThreadBean.getItemType()==1){
								String msg = mThreadBean.getPdTypeBean().getMsg();
								String m_str = delNCharacter(msg);					
								int length = m_str.length();
								if(length > 30)
									quote = (String) m_str.subSequence(0, 30);
								else
									quote = (String) m_str.subSequence(0, length);
							}
						}
						// The quote is stored on the header bean before the listener runs, so the
						// listener sees it together with the "回复 author[floor]" hint.
						threadBean.setQuote(quote);
						replyThreadListener.reply(threadBean,replyHint);
					}
				});
				break;
			case TYPE_2:
				// If the bean has no type data, the row keeps whatever text its recycled view
				// already held.
				if(threadBean.getPdTypeBean()!=null){
					viewtype2.content.setLineSpacing(0, 1.2f);
					viewtype2.content.setText(threadBean.getPdTypeBean().getMsg());
					// The "content" tag makes setTxSize use the content dimension set. The keyed
					// tag set below does not replace it.
					viewtype2.content.setTag("content");
					this.setTxSize(viewtype2.content);		
					viewtype2.content.setTag(R.id.thread_detail_view_item_long_click_listener, "");
				}							
				break;
			case TYPE_3:				
			case TYPE_6:
	        	if(isShowImg){
	        		// TYPE_3 and TYPE_6 share this code and differ only in layout and holder.
	        		ImageView imgView = type == TYPE_3 ? viewtype3.img : viewtype6.img;
					PostDetailTypeBean ptBean = threadBean.getPdTypeBean();
					imgView.setTag(R.id.img_url_id, ptBean.getMsg());
					imgView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The URL comes from the keyed tag, because by the time of the click
							// the plain tag holds the load key.
							String imgUrl = (String) v.getTag(R.id.img_url_id);
					        Intent intent = new Intent(mContext,ImageBrowseActivity.class);
					        Bundle bundle = new Bundle();
					        bundle.putString("imgUrl", imgUrl);
					        // The whole image list is passed so the image browser can move between
					        // images. The cast requires mContext to be an Activity.
					        bundle.putSerializable("imgList", mData.getImgList());
					        intent.putExtras(bundle);
					        ((Activity)mContext).startActivityForResult(intent,318);
							((Activity) mContext).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);  
						}
					});
					if(noPic==null)
						noPic = mContext.getResources().getDrawable(R.drawable.nopic);
					imgView.setImageDrawable(noPic);
		            
		            // viewTag and bmpTag were declared in the TYPE_1 case. All cases of one switch
		            // share a scope, so they are reassigned here.
		            viewTag = ptBean.getMsg() + "_list_" + position;
		            imgView.setTag(viewTag);
		            bmpTag = ptBean.getMsg() + "_list";
		            Bitmap imgBitmap = asyncLoader.imageLoader(viewTag,bmpTag,
		            		ptBean.getMsg(), TorvivexBitmapFactory.CompressType.TYPE_1,"_thumb",0,0,true
		            		,new SimpleImageLoadingListener(){
								@Override
								public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
									View view = lv.findViewWithTag(viewTag);
									if (view != null  && view instanceof ImageView) {
										ImageView iv = (ImageView)view;
										displayer.display(loadedImage, iv);	    						
									}
								}
								@Override
								public void onLoadingFailed(Object viewTag,String imageUri, FailReason failReason) {
									View view = lv.findViewWithTag(viewTag);
									if (view != null  && view instanceof ImageView) {
										ImageView iv = (ImageView)view;
										displayer.display(R.drawable.load_pic_fail, iv);
									}
								}		            	
		            }); 
		            if(imgBitmap!=null)
		            	displayer.display(imgBitmap, imgView);
	        	}
				break;
			case TYPE_4:
			case TYPE_7:
				// TYPE_4 and TYPE_7 share this code. They use the noface placeholder and a
				// different failure image from the picture rows.
				ImageView gifView = type == TYPE_4 ? viewtype4.gif : viewtype7.gif;
				PostDetailTypeBean ptBean = threadBean.getPdTypeBean();
				gifView.setTag(R.id.img_url_id, ptBean.getMsg());
				gifView.setTag(ptBean);
				if(noFace==null)
					noFace = mContext.getResources().getDrawable(R.drawable.noface);
				gifView.setImageDrawable(noFace);
				
				viewTag = ptBean.getMsg() + "_list_" + position;
				gifView.setTag(viewTag);
				bmpTag = ptBean.getMsg() + "_list";
				Bitmap gifBitmap = asyncLoader.imageLoader(viewTag,bmpTag,ptBean.getMsg(),
						TorvivexBitmapFactory.CompressType.TYPE_0,null,0,0,true,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
								View view = lv.findViewWithTag(viewTag);
								if (view != null  && view instanceof ImageView) {
									ImageView iv = (ImageView)view;
									displayer.display(loadedImage, iv);
								}
							}
							@Override
							public void onLoadingFailed(Object viewTag,String imageUri, FailReason failReason) {
								View view = lv.findViewWithTag(viewTag);
								if (view != null  && view instanceof ImageView) {
									ImageView iv = (ImageView)view;
									displayer.display(R.drawable.load_face_fail, iv);
								}
							}		            	
				});
				if(gifBitmap!=null)
					displayer.display(gifBitmap, gifView);
				break;
			case TYPE_5:
				// The "block_content" tag matches neither "title" nor "content", so setTxSize
				// gives block text the general size set.
				if(threadBean.getPdTypeBean()!=null){
					viewtype5.content.setLineSpacing(0, 1.2f);
					viewtype5.content.setText(threadBean.getPdTypeBean().getMsg());
					viewtype5.content.setTag("block_content");
					viewtype5.content.setTextColor(mContext.getResources().getColor(R.color.post_title_click));	
					this.setTxSize(viewtype5.content);
					viewtype5.content.setTag(R.id.thread_detail_view_item_long_click_listener, "");
				}					
				break;
			case TYPE_8:
				// Builds the table from the sheet bean. Each cell is placed in the grid at row r,
				// starting at the cell's column-spec start and covering its column and row spans.
				try {
					SheetBean sheetBean = threadBean.getSheet();
					int rows = sheetBean.getMaxRow();
					int columns = sheetBean.getMaxColumn();
					// The holder's grid is reused across tables, so old cells are removed before
					// the row and column counts are reset.
					viewholder8.viewHolder8.removeAllViews();
					viewholder8.viewHolder8.setRowCount(rows);
					viewholder8.viewHolder8.setColumnCount(columns);
					// Half of the screen width minus (columns + 7) gaps. For example, 1080 px, 3
					// columns and density 3 give (1080 - 30) / 2 = 525.
					sheetWidth = (CommonUtil.getWidthPx((Activity)mContext)-(columns+7)*density)/2;
					for(int r=0;r<sheetBean.getRows().size();r++){
						int currentCols = sheetBean.getRows().get(r).getCells().size();
						for(int c=0;c<currentCols;c++){
							final SheetCellBean sheetCellBean = sheetBean.getRows().get(r).getCells().get(c);
							// A cell with no contents gets no view, leaving that grid slot empty.
							// A cell with one content is added directly. A cell with several
							// contents stacks them in one LinearLayout.
							if(sheetCellBean.getContents().size()<1){
								continue;
							}else if(sheetCellBean.getContents().size()<2){
								int msgType = sheetCellBean.getContents().get(0).getMsgType();
								if(msgType==0){
									TextView cell = (TextView) mInflater.inflate(R.layout.view_holder_8_textview, null);
									GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
									lp.columnSpec = GridLayout.spec(sheetCellBean.getCSpecStart(), sheetCellBean.getColSpan());
									// Every cell gets top and left margins of one density unit. A
									// bottom margin is added only when the cell is on, or spans
									// down to, the last row, e.g. rows = 3, r = 1, rowSpan = 2
									// gives 2 + 1 - 1 = 2. A right margin is added only for the
									// row's last cell.
									if(r==rows-1 || sheetCellBean.getRowSpan()+r-1==rows-1)
										lp.bottomMargin = density*1;
									if(c==currentCols-1)
										lp.rightMargin = density*1;
									lp.topMargin = density*1;
									lp.leftMargin = density*1;
									lp.rowSpec = GridLayout.spec(r, sheetCellBean.getRowSpan(), GridLayout.FILL);	
									cell.setLayoutParams(lp);
									// A spanned cell also covers the gaps it crosses. With
									// sheetWidth 525, colSpan 2 and density 3, the width is 525 *
									// 2 + 1 * 3 = 1053.
									cell.setWidth(sheetWidth*sheetCellBean.getColSpan()+(sheetCellBean.getColSpan()-1)*density);
									String msg = sheetCellBean.getContents().get(0).getMsg();
									if("".equals(msg))
										cell.setText("-");
									else
										cell.setText(msg);
									viewholder8.viewHolder8.addView(cell);
								}else if(msgType==1){
									final LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.view_holder_8_linearlayout, null);
									ImageView img = (ImageView) mInflater.inflate(R.layout.view_holder_8_imageview, null);
									GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
									lp.columnSpec = GridLayout.spec(sheetCellBean.getCSpecStart(), sheetCellBean.getColSpan());
									if(r==rows-1 || sheetCellBean.getRowSpan()+r-1==rows-1)
										lp.bottomMargin = density*1;
									if(c==currentCols-1)
										lp.rightMargin = density*1;
									lp.topMargin = density*1;
									lp.leftMargin = density*1;
									lp.rowSpec = GridLayout.spec(r, sheetCellBean.getRowSpan(), GridLayout.FILL);
									lp.width = sheetWidth*sheetCellBean.getColSpan()+(sheetCellBean.getColSpan()-1)*density;
									layout.setLayoutParams(lp);
									viewholder8.viewHolder8.addView(layout);									
									// The image is inflated with no parent, so adding it to the
									// LinearLayout gives it LinearLayout params. The cast on the
									// next line depends on this order.
									layout.addView(img);
									LinearLayout.LayoutParams imlp = (LinearLayout.LayoutParams) img.getLayoutParams();
									imlp.width = lp.width;
									// The image copies the cell width and the grid params' height.
									imlp.height = lp.height;
									
									String cellImagUrl = sheetCellBean.getContents().get(0).getMsg();
									// The cell key has no position. The callback searches only
									// this cell's layout, which is rebuilt every time the table is
									// bound.
									String cellviewTag = cellImagUrl + "_cell_list";
									img.setTag(cellviewTag);
									String cell_bmpTag = cellImagUrl + "_cell_list";
									Bitmap cell_img = asyncLoader.imageLoader(cellviewTag,
											cell_bmpTag,cellImagUrl,
											TorvivexBitmapFactory.CompressType.TYPE_0,null,0,0,true,new SimpleImageLoadingListener(){
										@Override
										public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
											View view = layout.findViewWithTag(viewTag);
											if (view != null  && view instanceof ImageView) {
												ImageView iv = (ImageView)view;
												displayer.display(loadedImage, iv);
											}
										}
										@Override
										public void onLoadingFailed(Object viewTag,String imageUri, FailReason failReason) {
											View view = layout.findViewWithTag(viewTag);
											if (view != null  && view instanceof ImageView) {
												ImageView iv = (ImageView)view;
												displayer.display(R.drawable.load_face_fail, iv);
											}
										}			            	
									});
									if(cell_img!=null)
										displayer.display(cell_img, img);
								}
							}else{
								// Several contents share one wrapper sized like a single-content
								// cell. Text children are given the same width explicitly.
								final LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.view_holder_8_linearlayout, null);
								GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
								lp.columnSpec = GridLayout.spec(sheetCellBean.getCSpecStart(), sheetCellBean.getColSpan());
								if(r==rows-1 || sheetCellBean.getRowSpan()+r-1==rows-1)
									lp.bottomMargin = density*1;
								if(c==currentCols-1)
									lp.rightMargin = density*1;
								lp.topMargin = density*1;
								lp.leftMargin = density*1;
								lp.rowSpec = GridLayout.spec(r, sheetCellBean.getRowSpan(), GridLayout.FILL);
								lp.width = sheetWidth*sheetCellBean.getColSpan()+(sheetCellBean.getColSpan()-1)*density;
								layout.setLayoutParams(lp);
								viewholder8.viewHolder8.addView(layout);
								for(int n=0;n<sheetCellBean.getContents().size();n++){
									int msgType = sheetCellBean.getContents().get(n).getMsgType();
									if(msgType==0){
										TextView cell = (TextView) mInflater.inflate(R.layout.view_holder_8_textview, null);
										cell.setWidth(sheetWidth*sheetCellBean.getColSpan()+(sheetCellBean.getColSpan()-1)*density);
										String msg = sheetCellBean.getContents().get(n).getMsg();
										if("".equals(msg))
											cell.setText("-");
										else
											cell.setText(msg);
										layout.addView(cell);
									}else if(msgType==1){
										ImageView img = (ImageView) mInflater.inflate(R.layout.view_holder_8_imageview, null);
										layout.addView(img);
										LinearLayout.LayoutParams imlp = (LinearLayout.LayoutParams) img.getLayoutParams();
										imlp.width = lp.width;
										imlp.height = lp.height;
										
										String cellImagUrl = sheetCellBean.getContents().get(n).getMsg();
										String cellviewTag = cellImagUrl + "_cell_list";
										img.setTag(cellviewTag);
										String cell_bmpTag = cellImagUrl + "_cell_list";
										Bitmap cell_img = asyncLoader.imageLoader(cellviewTag,
												cell_bmpTag,cellImagUrl,
												TorvivexBitmapFactory.CompressType.TYPE_0,null,0,0,true,new SimpleImageLoadingListener(){
											@Override
											public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
												View view = layout.findViewWithTag(viewTag);
												if (view != null  && view instanceof ImageView) {
													ImageView iv = (ImageView)view;
													displayer.display(loadedImage, iv);
												}
											}
											@Override
											public void onLoadingFailed(Object viewTag,String imageUri, FailReason failReason) {
												View view = layout.findViewWithTag(viewTag);
												if (view != null  && view instanceof ImageView) {
													ImageView iv = (ImageView)view;
													displayer.display(R.drawable.load_face_fail, iv);
												}
											}			            	
										});
										if(cell_img!=null)
											displayer.display(cell_img, img);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception while building the table, such as a null sheet or an invalid
					// span, clears the grid and shows a single error image at row 0.
					e.printStackTrace();
					viewholder8.viewHolder8.removeAllViews();
					LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.view_holder_8_linearlayout, null);
					ImageView img = (ImageView) mInflater.inflate(R.layout.view_holder_8_imageview, null);
					GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
					lp.bottomMargin = density*1;
					lp.rightMargin = density*1;
					lp.topMargin = density*1;
					lp.leftMargin = density*1;
					lp.rowSpec = GridLayout.spec(0, 1, GridLayout.FILL);
					layout.setLayoutParams(lp);
					viewholder8.viewHolder8.addView(layout);
					layout.addView(img);
					img.setImageResource(R.drawable.loading_sheet_error);
				}
				break;
			default:
				break;
		}
		
		return convertView;
	}
	
	/**
	 * Each holder caches the child views of one row layout and is stored as that row's tag.
	 */
	public class ViewHolder1 {
		public LinearLayout viewHolder1;
		public ImageView personImage;
		public ImageView replyIcon;
		public TextView username;
		public TextView time;
		public TextView floor;
	}
	
	public class ViewHolder2 {
		public LinearLayout viewHolder2;
		public TextView content;
	}

	public class ViewHolder3 {
		public LinearLayout viewHolder3;
		public ImageView img;
		public ProgressBar loading;
		public TextView progress;
	}
	
	public class ViewHolder4 {
		public LinearLayout viewHolder4;
		public ImageView gif;
	}

	public class ViewHolder5 {
		public LinearLayout viewHolder5;
		public TextView content;
	}
	
	public class ViewHolder6 {
		public LinearLayout viewHolder6;
		public ImageView img;
	}
	
	public class ViewHolder7 {
		public LinearLayout viewHolder7;
		public ImageView gif;
	}
	
	/**
	 * Holds only the grid created in getView. The cells are rebuilt on every bind.
	 */
	public class ViewHolder8 {
		public GridLayout viewHolder8;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
		// The ad click is counted first. Ads of type "8" go to the listener with their tid and
		// title, and any other type opens its web URL.
		AdBean ad = (AdBean) adAdapter.getItem(position);
		//提交广告点击次数
		AdService.getInstance().postAdCount(ad.getAdID());
		//广告类型为8时交给监听器处理，否则用浏览器打开
		if("8".equals(ad.getAdType()))
			adItemClickListener.onAdItemClick(ad.getTid(),ad.getAdTitle());
		else{
			// A parse failure is ignored, leaving the Uri null, and the view intent is still sent.
			Uri uri = null;
			try {
				uri = Uri.parse(ad.getWebUrl());
			} catch (Exception e) {	}
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				// The stock browser component is tried first. If it is absent,
				// ActivityNotFoundException falls back to an implicit intent that any handler can
				// take.
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent2);
			}
		}
	}
	
	/**
	 * 设置字体大小
	 * @param tv
	 */
	private void setTxSize(TextView tv){
		// The dimension is chosen by the view's tag ("title", "content" or anything else) and by
		// tx_size ("h", "l" or medium). Sizes are applied in raw pixels taken from the dimension
		// resources.
		if("title".equals(tv.getTag())){
			if("h".equals(tx_size))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.title_h_ts));
			else if("l".equals(tx_size))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.title_l_ts));
			else
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.title_m_ts));
		} else if("content".equals(tv.getTag())){
			if("h".equals(tx_size))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.content_h_ts));
			else if("l".equals(tx_size))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.content_l_ts));
			else
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.content_m_ts));
		} else{
			if("h".equals(tx_size))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.h_ts));
			else if("l".equals(tx_size))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.l_ts));
			else
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.m_ts));
		}
	}
	

	public String getTx_size() {
		return tx_size;
	}

	/**
	 * The new size applies only to rows bound afterwards, e.g. after notifyDataSetChanged. The
	 * header title is sized only in setHeaderView.
	 */
	public void setTx_size(String tx_size) {
		this.tx_size = tx_size;
	}


	/**
	 * Stops the ad timer and drops the gallery adapter. A later ad callback from setHeaderView
	 * would then build a fresh adapter, because adAdapter is null.
	 */
	public void myGc(){
		if(adAdapter!=null){
			adAdapter.timerCancle();
			adAdapter.myGc();
			adAdapter = null;
		}
		System.gc();
	}
	
	private String delNCharacter(String target){
		// Replaces double newlines until none remain, e.g. "a\n\n\n\nb" becomes "a\n\nb", then
		// "a\nb".
		if(target.contains("\n\n")){
			String msg = target.replace("\n\n", "\n");
			target =  delNCharacter(msg);
		}
		return target;
	}
	
	/**
	 * Holds the author id captured when the row was bound, so a later click opens that author even
	 * after the row is recycled.
	 */
	private class UserImgOnClickListener implements View.OnClickListener{

		private String uid;
		
		public UserImgOnClickListener(String uid){
			this.uid = uid;
		}
		
		@Override
		public void onClick(View v) {
			// Null, empty and the literal string "null" count as no user, and show a short toast
			// instead of opening the profile.
			if(uid!=null && !"".equals(uid) && !"null".equals(uid)){
				Intent uiIntent = new Intent(mContext,UserInfoActivity.class);
				uiIntent.putExtra("uid", uid);
				mContext.startActivity(uiIntent);
				((Activity)mContext).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			}else{
				Toast.makeText(mContext,R.string.no_visitor_info, Toast.LENGTH_SHORT).show();
			}				
		}
	}
}
