/*
 * Lets the user pick up to nine pictures for a post, either from a folder on external storage
 * shown in a three-column grid or by taking a new photo with the camera. The selection arrives in
 * the launching intent as a map from file path to item bean and is kept in picsHashMap, where each
 * selected picture carries a position that stays contiguous as items are added or removed. A
 * GetData worker thread scans the chosen folder, marks rows already in the map as selected, and
 * hands the rows to the main thread, where they are appended after the fixed "add" tile at grid
 * index 0. The user then returns the map to the caller, forwards it to PicEditActivity, or picks
 * another folder, which restarts the scan.
 */
package com.torvivex.client.activity3824;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.AddPicItemListBean;
import com.torvivex.client.bitmap.factory.TorvivexBitmapFactory;
import com.torvivex.client.compat.Compat;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.image.loader.PicSelectDisplayer;
import com.torvivex.client.listener.SimpleImageLoadingListener;
import com.torvivex.client.service.AddPicService;
import com.torvivex.client.service.PicFileService;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.FileComparator;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 添加图片
 */
public class PicSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private GridView gridView = null;
	private ImagesAdapter adapter = null;
	private TextView openPicFiles = null;
	private Button complete;
	private Button count;
	/**
	 * Selected pictures keyed by absolute file path; the displayed count is always its size minus
	 * one, so one entry is not counted as a picked picture.
	 */
	private HashMap<String, AddPicItemBean> picsHashMap;
	
	/**
	 * Grid rows: index 0 is an empty map standing for the add-picture tile, later rows hold
	 * "fPath" and a "select" flag of "t" or "f".
	 */
	List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	
	protected AddPicItemListBean addPicItemListBean = new AddPicItemListBean();
	
	private Handler handler = new Handler();
	/**
	 * Where the camera is told to write its photo; read back when the 501 result arrives.
	 */
	private String picTmpFilePath = null;
	/**
	 * The most recently started folder scan; older scans compare against it and drop their rows if
	 * they are no longer current.
	 */
	private GetData loader = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_select);
		
		title = (TextView)findViewById(R.id.title_text);
		title.setText(R.string.pic_select);
		title.setTextColor(Color.parseColor("#232323"));
		title.setVisibility(View.VISIBLE);
		
		leftBtn = (ImageView)findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		
		openPicFiles = (TextView)findViewById(R.id.send);
		openPicFiles.setText(R.string.open_photo);
		openPicFiles.setOnClickListener(this);
		
		gridView = (GridView)findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(this);
		
		complete = (Button)findViewById(R.id.complete);
		complete.setOnClickListener(this);
		
		count = (Button)findViewById(R.id.count);
		count.setOnClickListener(this);
		
		Intent i = getIntent();
		// The caller must supply an AddPicItemListBean under "addPicItemList", otherwise the cast
		// or getPicsHashMap call fails here.
		addPicItemListBean = (AddPicItemListBean) i.getExtras().getSerializable("addPicItemList");
		picsHashMap = addPicItemListBean.getPicsHashMap();
		
		// For example a map of 4 entries shows "下一步（3）", and the button stays disabled when the
		// map holds just one entry.
		String tx = "下一步（" + (picsHashMap.size() - 1) + "）";
		count.setText(tx);
		if((picsHashMap.size() - 1) == 0){
			count.setEnabled(false);
		}else{
			count.setEnabled(true);
		}
		
		// Reserve grid index 0 for the add tile before the scan appends folder rows.
		HashMap<String, String> firstItem = new HashMap<String, String>();
		list.add(firstItem);
		
		adapter = new ImagesAdapter(this);
		gridView.setAdapter(adapter);
		
		// An empty stored path makes GetData fall back to the camera folders.
		String picPath = SharedPreUtil.getSetUpInfo(this, "pic_path");
		loader = new GetData(picPath);
		loader.start();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId()){
		case R.id.send:
			openFiles();
			break;
		// Sends the current selection to PicEditActivity starting at picture 0; its OK result is
		// passed straight back to this screen's caller under request 503.
		case R.id.count:
			Intent nextIntent = new Intent(this, PicEditActivity.class);
			Bundle nextbundle = new Bundle();
			addPicItemListBean.setPicsHashMap(picsHashMap);
			nextbundle.putSerializable("addPicItemList", addPicItemListBean);
			nextIntent.putExtras(nextbundle);
			nextIntent.putExtra("click_pic_position", 0);
			startActivityForResult(nextIntent, 503);
			onGoTransition();
			break;
		// Returns the selection to the caller without further editing.
		case R.id.complete:
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			addPicItemListBean.setPicsHashMap(picsHashMap);
			bundle.putSerializable("addPicItemList", addPicItemListBean);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			finish();
			onBackTransition();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The first tile opens the camera, but only while fewer than nine pictures are counted.
		if(position == 0){
			if((picsHashMap.size() - 1) >= 9){
				showToastShort(R.string.max_pic_select);
				return;
			}
			takePicture();
		}else{
			HashMap<String, String> map = list.get(position);
			ImageView cover = (ImageView)view.findViewById(R.id.cover);
			ImageView check = (ImageView)view.findViewById(R.id.check);
			
			String select = map.get("select");
			String picPath = map.get("fPath");
			// A row whose flag is "t" is unselected here, otherwise it is selected.
			if("t".endsWith(select)){
				map.put("select", "f");
				cover.setVisibility(View.GONE);
				check.setVisibility(View.GONE);
				
				// Rebuilds the map without the removed path and closes the gap in positions; e.g.
				// positions 0,1,2,3 with 1 removed become 0,1,2, because the entry at 1 is
				// skipped, 2 becomes 1 and 3 becomes 2.
				HashMap<String, AddPicItemBean> tempPicsHashMap = new HashMap<String, AddPicItemBean>();
				int removePosition = picsHashMap.get(picPath).getPosition();
				for (@SuppressWarnings("rawtypes") Iterator iterator = picsHashMap.entrySet().iterator(); iterator.hasNext();) {
					@SuppressWarnings("unchecked")
					Map.Entry<String, AddPicItemBean> entry  = (Map.Entry<String, AddPicItemBean>) iterator.next();
					String key = entry.getKey();  
					AddPicItemBean addPicItemBean = picsHashMap.get(key);
					int p = addPicItemBean.getPosition();
					if(p < removePosition){
						tempPicsHashMap.put(key, addPicItemBean);
					}else if(p > removePosition){
						addPicItemBean.setPosition(p - 1);
						tempPicsHashMap.put(key, addPicItemBean);
					}
				}
				// The old map is cleared and replaced; anything else still holding the old map
				// sees it empty.
				picsHashMap.clear();
				picsHashMap = tempPicsHashMap;
			}else{
				// Limit of nine counted pictures, same check as for the camera tile.
				if((picsHashMap.size() - 1) >= 9){
					showToastShort(R.string.max_pic_select);
					return;
				}
				
				map.put("select", "t");
				cover.setVisibility(View.VISIBLE);
				check.setVisibility(View.VISIBLE);
				
				AddPicItemBean addPicItemBean = new AddPicItemBean();
				addPicItemBean.setPicPath(picPath);
				addPicItemBean.setAddPic(true);
				// The new item takes the next free position: with 3 entries (2 counted) it gets
				// position 2, and the count then reads 3.
				addPicItemBean.setPosition((picsHashMap.size() - 1));
				picsHashMap.put(picPath, addPicItemBean);
			}
			
			// Refresh the next button after every toggle so it stays disabled at zero counted
			// pictures.
			if((picsHashMap.size() - 1) == 0){
				count.setEnabled(false);
			}else{
				count.setEnabled(true);
			}
			
			String tx = "下一步（" + (picsHashMap.size() - 1) + "）";
			count.setText(tx);
		}
	}
	
	/**
	 * Creates a target file name through AddPicService, then a temporary ".jpeg" file from it, and
	 * launches the camera to write there; any null along the way is reported as a missing SD card.
	 */
	protected void takePicture(){		
		if(!CommonUtil.hasSDCard()){
			showToastShort(R.string.no_sdcard);
		}else{
			File picFile = AddPicService.getInstance().createPicFile(this);
			if(picFile == null){
				showToastShort(R.string.no_sdcard);
			}else{				
				File picTmpFile = AddPicService.getInstance().createPicTmpFile(picFile.getName() + ".jpeg");
				if(picTmpFile == null){
					showToastShort(R.string.no_sdcard);
				}else {
					picTmpFilePath = picTmpFile.getPath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to the temporary file via EXTRA_OUTPUT, so the result
					// intent is not read for the image.
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picTmpFile));
					startActivityForResult(intent, 501);
				}
			}
		}		
	}
	
	/**
	 * The folder picker answers under request 502 with a "pic_file_path" extra.
	 */
	private void openFiles(){
		Intent intent = new Intent(this, PicFilesSelectActivity.class);
		startActivityForResult(intent, 502);
		onGoTransition();
	}
	
	/**
	 * 相册文件夹选择之后，调用该方法显示相册的图片
	 */
	private void setPicData(String path){
		// A null path leaves the current grid untouched; otherwise the rows are reset to just the
		// add tile and a new scan replaces the old one as the current loader.
		if(path != null){
			list.clear();
			HashMap<String, String> firstItem = new HashMap<String, String>();
			list.add(firstItem);
			loader = new GetData(path);
			loader.start();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both the selection and the camera target path are saved so a 501 result delivered after
		// recreation can still find the photo.
		addPicItemListBean.setPicsHashMap(picsHashMap);
		outState.putSerializable("addPicItemListBean", addPicItemListBean);
		outState.putString("picTmpFilePath", picTmpFilePath);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		addPicItemListBean = (AddPicItemListBean)savedInstanceState.getSerializable("addPicItemListBean");
		picsHashMap = addPicItemListBean.getPicsHashMap();
		picTmpFilePath = savedInstanceState.getString("picTmpFilePath");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// A successful photo is appended to the selection at the next position and the screen
		// closes at once, returning the updated map to the caller.
		if(resultCode == RESULT_OK && requestCode == 501){
			PicFileService.getInstance().initData(getApplicationContext());
			Intent i = new Intent();
			
			AddPicItemBean addPicItemBean = new AddPicItemBean();
			addPicItemBean.setPicPath(picTmpFilePath);
			addPicItemBean.setAddPic(true);
			addPicItemBean.setPosition((picsHashMap.size() - 1));
			picsHashMap.put(picTmpFilePath, addPicItemBean);
			addPicItemListBean.setPicsHashMap(picsHashMap);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("addPicItemList", addPicItemListBean);
			i.putExtras(bundle);
			setResult(RESULT_OK, i);
			finish();
			onBackTransition();
		}else if(resultCode == RESULT_OK && requestCode == 503){
			setResult(RESULT_OK, data);
			finish();
			onBackTransition();
		}else if(resultCode == RESULT_OK && requestCode == 502){
			String filePath = data.getStringExtra("pic_file_path");
			setPicData(filePath);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BasicAsyncImgLoader.myGc();
	}
	
	/**
	 * Caches the three image views of a grid cell so recycled cells skip findViewById.
	 */
	public final class ViewHolder{
		ImageView img;
		ImageView cover;
		ImageView check;
	}
	
	/**
	 * 取图库照片的adapter
	 */
	public class ImagesAdapter extends BaseAdapter{
		private LayoutInflater mInFlater = null;
		
		PicSelectDisplayer asyncLoader = PicSelectDisplayer.getInstance();
		
		/**
		 * Fades loaded thumbnails in over 300 ms.
		 */
		BitmapDisplayer displayer = new FadeInBitmapDisplayer(300);
		
		/**
		 * Column width for three columns, measured when a cell is first inflated and reused for
		 * later cells and thumbnail sizes.
		 */
		private int cw = 0;
		
		private Context c;
		
		public ImagesAdapter(Context context) {
			this.c = context;
			mInFlater = LayoutInflater.from(context);
			asyncLoader.initImageLoader(c);
		}
		
		public int getCount() {
			return list.size();
		}
		
		public HashMap<String,String> getItem(int position) {
			return list.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInFlater.inflate(R.layout.pic_select_item, null);
				viewHolder.img = (ImageView)convertView.findViewById(R.id.img);
				viewHolder.cover = (ImageView)convertView.findViewById(R.id.cover);
				viewHolder.check = (ImageView)convertView.findViewById(R.id.check);
				
				// Image and cover are forced square at the column width so thumbnails fill each
				// cell.
				cw = Compat.getGridViewColumnWidth(gridView, c, 3);
				ViewGroup.LayoutParams imgLp = viewHolder.img.getLayoutParams();
				imgLp.width = cw;
				imgLp.height = cw;
				ViewGroup.LayoutParams coverLp = viewHolder.cover.getLayoutParams();
				coverLp.width = cw;
				coverLp.height = cw;
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Index 0 always shows the add icon with no selection marks, whatever convertView held
			// before.
			if(position == 0){
				viewHolder.img.setImageResource(R.drawable.add_pic);
				viewHolder.cover.setVisibility(View.GONE);
				viewHolder.check.setVisibility(View.GONE);
			}else{
				HashMap<String, String> map = list.get(position);
				
				String select = map.get("select");
				if("t".endsWith(select)){
					viewHolder.cover.setVisibility(View.VISIBLE);
					viewHolder.check.setVisibility(View.VISIBLE);
				}else{
					viewHolder.cover.setVisibility(View.GONE);
					viewHolder.check.setVisibility(View.GONE);
				}
				
				// Placeholder shown until the thumbnail is ready, so a recycled cell never shows
				// the previous row's picture.
				viewHolder.img.setImageResource(R.drawable.local_loading);
				
				String picPath = map.get("fPath");
				// The view tag includes the position, so a callback for a cell that has since been
				// recycled to another row finds no view with that tag and draws nothing.
				String viewTag =  picPath + "_grid_" + position;
				viewHolder.img.setTag(viewTag);
				String bmpTag = picPath + "_grid";
				// Requests a thumbnail cw by cw pixels; a bitmap returned right away is shown at
				// once, otherwise the listener below shows it when loading ends.
				Bitmap imgBitmap = asyncLoader.displayImage(viewTag, bmpTag, picPath, TorvivexBitmapFactory.CompressType.TYPE_3, "_thumb", 1, cw, cw, 
				true, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(Object viewTag, String imageUri, Bitmap loadedImage) {
						View view = gridView.findViewWithTag(viewTag);
						if(view != null && (view instanceof ImageView)) {
							ImageView iv = (ImageView)view;
							displayer.display(loadedImage, iv);
						}
					}

					@Override
					public void onLoadingFailed(Object viewTag, String imageUri, FailReason failReason) {
						View view = gridView.findViewWithTag(viewTag);
						if(view != null && (view instanceof ImageView)) {
							ImageView iv = (ImageView)view;
							// On failure the placeholder is shown again.
							displayer.display(R.drawable.local_loading, iv);
						}
					}
					
				});
				if(imgBitmap != null) {
					displayer.display(imgBitmap, viewHolder.img);
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Accepts files ending in .png, .jpg or .jpeg in any letter case, and deletes such files when
	 * they are empty, so zero-length images never reach the grid.
	 */
	private FileFilter fileFilter = new FileFilter(){

		public boolean accept(File pathname) {
			boolean isAccept = false;
			
			String tmp = pathname.getName().toLowerCase();
			if(tmp.endsWith(".png") || tmp.endsWith(".jpg") || tmp.endsWith(".jpeg")){
				if(pathname.length() <= 0){
					pathname.delete();
				}else{
					isAccept = true;
				}
			}
			
			return isAccept;
		}
		
	};
	
	/**
	 * Scans one folder off the main thread and builds the grid rows for it.
	 */
	private class GetData extends Thread{
		private String filePath = null;
		
		public GetData(String filePath){
			this.filePath = filePath;
		}
		
		@Override
		public void run() {
		    long start = System.currentTimeMillis();
		    final List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			try{
				File file = null;
				// An empty path means no folder has been chosen: try DCIM/Camera, then Camera, on
				// external storage.
				if("".equals(filePath)){
					filePath = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
					
					file = new File(filePath);
					
					if(!file.exists()){
						filePath = Environment.getExternalStorageDirectory().toString() + "/Camera";
						file = new File(filePath);
					}
				}else{
					// A chosen folder is remembered for the next time this screen opens.
					SharedPreUtil.saveSetUpInfo(PicSelectActivity.this, "pic_path", filePath);
					file = new File(filePath);
				}
				// A missing folder ends the scan with no rows posted, so the grid keeps only the
				// add tile.
				if(!file.exists()){
					return;
				}
				
				List<File> mFileList = new ArrayList<File>();
				if (file.isDirectory()) {
					//过滤出所有图片文件  
					File[] imgfile = file.listFiles(fileFilter);  
					
					for(int j = 0; j < imgfile.length; j++){
						mFileList.add(imgfile[j]);
					}
					
					// Sorted with FileComparator before rows are built, which sets the grid order.
					FileComparator c = new FileComparator();
					Collections.sort(mFileList, c);
					
			        for(int i = 0; i < mFileList.size(); i++){
			        	HashMap<String, String> map = new HashMap<String, String>();
			        	
			        	String fPath = mFileList.get(i).getAbsolutePath();
			        	
			        	// A file already in the selection shows as checked, so earlier choices
			        	// survive switching folders.
			        	AddPicItemBean addPicItemBean = picsHashMap.get(fPath);
			        	if(addPicItemBean == null){
			        		map.put("fPath", fPath);
			        		map.put("select", "f");
			        	}else{
			        		map.put("fPath", fPath);
			        		map.put("select", "t");
			        	}
			        	
						// Rows are collected on this worker thread and added to list only
						// afterwards, on the main thread.
						rows.add(map);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				// After any failure the stored folder is reset to empty, so the next open falls
				// back to the camera folders.
				SharedPreUtil.saveSetUpInfo(PicSelectActivity.this, "pic_path", "");
			}
			
			long end = System.currentTimeMillis();
			System.out.println("PicSelectActivity=>" + (end - start));
			
			handler.post(new Runnable(){
				public void run() {
					// Only the current scan may touch list; a scan replaced by setPicData discards
					// its rows instead of mixing them into the new folder.
					if(loader == GetData.this){
						list.addAll(rows);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
}
