/*
 * Makes resized JPEG copies of picked images and uploads them in resumable chunks, reporting
 * start, progress, completion and errors through the listener. The constructor prepares each
 * queued entry except the last and sets its upload path, so uploadPic() must come after
 * construction. uploadPic() must also run off the main thread, since it does network I/O and
 * sleeps between retries. It retries each pending picture up to five times through the per-item
 * overload, which sends 8192-byte POSTs and saves the confirmed offset per file name so an
 * interrupted upload resumes there. The overload leaves its last connection in the conn field, and
 * the batch method disconnects it.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.UploadPicResponseBean;
import com.torvivex.client.listener.UploadPicListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MulUploadPicService {

	private Context mContext;

	/**
	 * Public and shared with the caller: upload status, progress, thumb path, upload path and
	 * image URL are written back into these same entries.
	 */
	public List<AddPicItemBean> queue = null;

	private UploadPicListener upListener;
	
	private URL uri = null;
	
	private HttpURLConnection conn = null;
	
	private String uploadUrl = null;
	
	/**
	 * Chunk size per request, so no single Content-Range spans more than this many bytes.
	 */
	public static final int BUF_SIZE = 8192;

	public MulUploadPicService(Context c, List<AddPicItemBean> mData,
			UploadPicListener uploadListener) {
		mContext = c;
		queue = mData;
		upListener = uploadListener;
		
		// Built once from the config's uid and aid, so config changes after construction do not
		// affect this instance.
		uploadUrl = TorvivexConfig.getTorvivexPath("uploadPicPath")+"?uid="+TorvivexConfig.getUid()+"&aid="+TorvivexConfig.getAid();
		
		File photoDir = new File(FileManager.getTorvivexSDDirPath("/upload_pho"));
		if(!photoDir.exists()){
			photoDir.mkdirs();
		}
		// Decoding and saving run on the constructing thread, before any upload starts.
		modifyPic();
	}

	private void modifyPic() {
		// Stops at size()-1, so the final entry gets no upload path or resized copy.
		for (int i = 0; i < queue.size()-1; i++) {
			AddPicItemBean picItem = queue.get(i);
			//check file if exist
			String thumbPath = picItem.getThumbPath();
			// With no stored thumb path, the expected location is the hashCode of the original
			// path under /pic/image plus "_upload_thumb".
			if(thumbPath==null||"".equals(thumbPath)){
				String picPathCode = String.valueOf(picItem.getPicPath().hashCode());
				String picPath = FileManager.getTorvivexSDFilePath("/pic/image", picPathCode);
				thumbPath = picPath + "_upload_thumb";
			} 
			File thumFile = new File(thumbPath);
			if(!thumFile.exists()){//如果小图不存在，那么就把原图片找到
				thumbPath = picItem.getPicPath();
			}
			picItem.setThumbPath(thumbPath);
			
			// Naming the copy by the hash of its source path maps the same source to the same
			// file, and that file name also keys the saved resume offset.
			String fName = String.valueOf(thumbPath.hashCode());
			String path = FileManager.getTorvivexSDFilePath("/upload_pho", fName);
			File pFile = new File(path);
			if(!pFile.getParentFile().exists()){
				pFile.getParentFile().mkdirs();
			}
			picItem.setUploadPath(path);
			
			BitmapFactory.Options options = BitmapUtil.createBitmapInJustDecodeBounds(thumbPath);
			int inSampleSize;
			// Only width is checked: a 600x2000 image is decoded at full size, while a 1280-wide
			// one is subsampled toward a 640x640 target.
			if(options.outWidth <= 640){
				inSampleSize = 1;
			} else {
				inSampleSize = BitmapUtil.calculateInSampleSize(options, 640, 640);
			}
			Bitmap thumbBmap = BitmapUtil.decodeFile(thumbPath, inSampleSize);
			Bitmap bmp = BitmapUtil.createUploadThumbByBitmap(thumbBmap);
			BitmapUtil.saveBitmap(bmp, Bitmap.CompressFormat.JPEG, path);
			// Both bitmaps are recycled once the JPEG is written, freeing their memory before the
			// next entry is decoded.
			thumbBmap.recycle();
			bmp.recycle();
			
		}
	}

	/**
	 * Returns true only when the entry at index size()-2 ends with status 1, and false once the
	 * whole queue has been walked. A null response, or an entry still unconfirmed after five
	 * tries, stops the whole batch.
	 */
	public boolean uploadPic() {
		try {
			int j = 0;
			// Up to five attempts to build the URL; only a malformed URL leaves uri null.
			while(j<5){
				try{
					uri = new URL(uploadUrl);
				}catch(MalformedURLException e){
				}
				if(uri!=null){
					break;
				}
				j++;
			}
			
			if(uri==null){
				upListener.onUploadPicError(null);
				return false;
			}
			
			for (int i = 0; i < queue.size(); i++) {
				AddPicItemBean picItem = queue.get(i);
				// Entries already at status 1 are skipped, so a repeat call after a partial
				// failure sends only unfinished pictures.
				if(picItem.isAddPic()&&picItem.getUploadStatus()!=1){
					int k = 0;
					while(k<5){
						try {
							String response = uploadPic(picItem);
							// A null result aborts with no retry; the overload may already have
							// reported this item before this second error call, which passes no
							// item.
							if(response==null){
								upListener.onUploadPicError(null);
								return false;
							}
							UploadPicResponseBean responseBean = JsonUtil.parseJson2Object(response, UploadPicResponseBean.class);
							// Success needs at least one data element; the first element's image
							// URL is stored on the entry.
							if (responseBean!=null && responseBean.getData() != null && responseBean.getData().size() > 0) {
								picItem.setUploadStatus(1);
								picItem.setImgUrl(responseBean.getData().get(0).getImgUrl());
								break;
							}
						} catch (Exception e) {
						}
						// Exceptions and unusable replies fall through to a one-second pause and
						// another attempt.
						Thread.sleep(1000);
						k++;
					}
					if(i==queue.size()-2 && picItem.getUploadStatus()==1){
						return true;
					}
					if(picItem.getUploadStatus() != 1){
						// Status 2 marks the entry failed after all five attempts.
						picItem.setUploadStatus(2);
						upListener.onUploadPicError(picItem);
						return false;
					}
				}
			}
			return false;
		} catch(Exception e){
			upListener.onUploadPicError(null);
			return false;
		}finally {
			if(conn!=null){
				conn.disconnect();
			}
			conn = null;
			System.gc();
		}
	}
	
	/**
	 * Sends the file from its saved offset with a new connection per chunk. Returns the body when
	 * the server answers 200, and null on any other non-201 code or if the file ends without a
	 * 200.
	 */
	public String uploadPic(AddPicItemBean picItem) throws Exception{
		BufferedOutputStream bopStream = null;
		InputStreamReader bufipStream = null;
		RandomAccessFile rdmAccFileStream = null;
		StringBuilder sb = new StringBuilder();
		int len = 0;
		long pos_start = 0;
		byte[] buffer = new byte[BUF_SIZE];
		String path = picItem.getUploadPath();
		File pFile = new File(path);
		if(!pFile.exists()){
			pFile.mkdir();
		}
		// The resume offset is stored under the file name, the same value sent as Session-ID.
		pos_start = SharedPreUtil.getUploadSize(mContext, pFile.getName());
		// An offset at or past the file size counts as already finished, so the whole file is sent
		// again from byte 0.
		if(pos_start >= pFile.length()){
			pos_start = 0;
		}
		
		// Integer division: 8192 of 20000 bytes gives 819200/20000 = 40%.
		int upProgress = (int)(100*pos_start/pFile.length());
		String progressStr = upProgress+"%";
		picItem.setProgress(progressStr);
		picItem.setUploadStatus(3);
		upListener.onUploadPicStart(picItem);
		System.out.println("uploadSize==>"+pos_start);
		try {
			rdmAccFileStream = new RandomAccessFile(pFile, "r");
			rdmAccFileStream.seek(pos_start);
			while((len = rdmAccFileStream.read(buffer))!=-1){
				conn = getConnection(uri, pFile, pos_start, len);
				bopStream = new BufferedOutputStream(conn.getOutputStream());
				bopStream.write(buffer, 0, len);
				bopStream.flush();
				int code = conn.getResponseCode();
				// 201 confirms one chunk, and the offset is saved only after that confirmation, so
				// a lost chunk is resent on the next attempt.
				if (code == 201 ) {
					pos_start += len;
					SharedPreUtil.saveUploadSize(mContext, pFile.getName(), pos_start);
					// Float division here: 16384 of 20000 bytes gives 81.92, truncated to 81.
					int p = (int)(pos_start*100f/pFile.length());
					//同一进度不重复回调onUploadPicProgress
					if(p!=upProgress){
						upProgress = p;
						progressStr = upProgress+"%";
						picItem.setProgress(progressStr);
						upListener.onUploadPicProgress(picItem);
					}
				} else if(code == 200){
					// 200 ends the transfer: the last chunk counts as sent, completion is
					// reported, then the body is read as UTF-8 and returned for the caller to
					// parse.
					pos_start += len;
					SharedPreUtil.saveUploadSize(mContext, pFile.getName(), pos_start);
					
					picItem.setProgress("100%");
					upListener.onUploadPicComplete(picItem);
					
					char[] ch_buf = new char[4096];
					bufipStream = new InputStreamReader(conn.getInputStream(),"utf-8");
					int readLen = -1;
					while((readLen = bufipStream.read(ch_buf))!=-1){
						sb.append(ch_buf, 0, readLen);
					}
					System.out.println("response msg==>"+sb.toString());
					return sb.toString();
				}else{
					// Any other code fails the item at once, with no retry inside this method.
					picItem.setUploadStatus(2);
					upListener.onUploadPicError(picItem);
					return null;
				}
			}
			 
		} finally {
			if(bufipStream != null){
				try {
					bufipStream.close();
				} catch (IOException e) { }
			}
			if(bopStream != null){
				try {
					bopStream.close();
				} catch (IOException e) {}
			}
			if(rdmAccFileStream != null){
				try {
					rdmAccFileStream.close();
				} catch (IOException e) {}
			}
			System.gc();
		}
		return null;
	}

	/**
	 * Opens one POST for a chunk and labels it with the file name and its byte range. Exceptions
	 * are printed, and the connection, possibly null or partly set up, is still returned.
	 */
	private HttpURLConnection getConnection(URL uri, File pFile, long start, long len) {
		HttpURLConnection conn = null;
		
		try {
			int k = 0;
			while(k<5){
				conn = (HttpURLConnection) uri.openConnection();
				if(conn != null){//建立连接
					break;
				}
				k++;
			}
			
			if(conn == null){
				return null;
			}
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "image/jpeg");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Disposition", "attachment; "+pFile.getName());
			conn.setRequestProperty("Session-ID", pFile.getName());
			StringBuilder  xContentRange = new StringBuilder();
			//Content-Range: bytes 111-222/333（每次上传的起止字节数/总文件大小）//
			xContentRange.append("bytes ").append(start).append("-");
			// The end byte is inclusive: start 8192 and len 8192 on a 20000-byte file give "bytes
			// 8192-16383/20000".
			xContentRange.append(start+len-1).append("/");
			xContentRange.append(pFile.length());
			conn.setRequestProperty("Content-Range", xContentRange.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return conn;
	}

	 

}
