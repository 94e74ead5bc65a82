/*
 * Downloads a URL into a file over HTTP, reporting progress and results through a DownloadOptions
 * object. The option-based download first sends a probe GET to learn the status and content
 * length. It then either reports an already complete file, resumes with a Range request whose body
 * the second writeFile writes at an offset, or writes the probe's own body from the start with the
 * first writeFile. The finally block closes both responses and aborts both requests.
 */
package com.torvivex.client.download;

import android.content.Context;

import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 文件下载，支持断点续传
 */
public class TorvivexDownload {
	/** 
	 * 
	 * @param url
	 * @param file
	 * @param c
	 * @return 下载失败返回null
	 * 
	 */
	public static File download(String url, File file, Context c) {

		File f = null;
		HttpClient httpClient = null;
		HttpGet httpGet = null;
		HttpResponse response = null;
		try {
			httpClient = HttpDataUtil.getHttpClient(c);
			httpGet = HttpDataUtil.getHttpGet(url, c);
			response = httpClient.execute(httpGet);
			// 得到响应的状态码
			int httpState = response.getStatusLine().getStatusCode();
			if (httpState == HttpStatus.SC_OK
					|| httpState == HttpStatus.SC_PARTIAL_CONTENT) {
				// The simple download writes from the start with no option, so no progress is
				// broadcast; it returns the file only for a 200 or 206 reply whose body was read
				// to the end.
				boolean writeFileState = writeFile(url, file, response, 0, null);
				if (writeFileState) {
					f = file;
				} else {
					return null;
				}
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		} finally {
			// 下载结束 释放连接
			HttpDataUtil.responseClose(response);
			if (httpGet != null) {
				httpGet.abort();
			}
		}
		return f;
	}
	
	
	
	/**
	 * Statuses set on the option and sent with each broadcast; the option-based download uses
	 * ONSTART, ONDOWNING, ONCOMPLETE and ONFAIL.
	 */
	public enum DownStatus{ONSTART,  ONDOWNING, ONCOMPLETE, ONPAUSE,ONCANCLE,ONFAIL ,ONDECODECOMPLETE}  

    /**
	 * 下载文件
	 * 
	 * @param mContext
	 * @param option
	 * @return
	 */
	public static File download(Context mContext, DownloadOptions option) {

		HttpClient httpClient = null;
		HttpClient httpClientTest = null;
		HttpGet httpGet = null;
		HttpGet httpGetTest = null;

		HttpResponse httpResponse = null;
		HttpResponse httpResponseTest = null;

		File file = null;
		try {
			file = new File(option.getFPath());
			option.setDownStatus(DownStatus.ONSTART);
			option.sendBroadcast(DownStatus.ONSTART, option.getUri(), file, 0, 0,null);
			// 先请求一次，获取状态码和文件长度
			httpClientTest = HttpDataUtil.getHttpClient(mContext);
			httpGetTest = HttpDataUtil.getHttpGet(option.getUri(),
					option.getContext());
			httpResponseTest = httpClientTest.execute(httpGetTest);
			// 得到响应的状态码
			int httpState = httpResponseTest.getStatusLine().getStatusCode();

			// 下载失败返回null
			if (httpState == HttpStatus.SC_OK
					|| httpState == HttpStatus.SC_PARTIAL_CONTENT) {
			} else {
				option.setDownStatus(DownStatus.ONFAIL);
				option.sendBroadcast(DownStatus.ONFAIL, option.getUri(), file, 0, 0,
						null);
				return null;
			}

			// getContentLength is -1 when the length is unknown, which the check below treats as a
			// failure just like 0.
			long fileLength = httpResponseTest.getEntity().getContentLength();
			option.setfLength(fileLength);

			if (fileLength < 1) {
				// 文件长度无效，下载失败
				option.setDownStatus(DownStatus.ONFAIL);
				option.sendBroadcast(DownStatus.ONFAIL, option.getUri(), file, 0, 0,
						null);
				return null;
			} else {
				// 测试目标文件是否下载完成 1、直接比较长度 && 文件是否存在

				if (file.exists() && file.length() == fileLength) {
					option.setDownStatus(DownStatus.ONCOMPLETE);
					option.sendBroadcast(DownStatus.ONCOMPLETE, option.getUri(), file, 0, 0,
							null);
					return file;
				} else {

					// Resuming needs a non-empty partial file and a total of at least 100 * 1024 =
					// 102400 bytes; smaller files are downloaded again in full.
					if (file.exists() && file.length() > 0
							&& fileLength >= 100 * 1024) {
						// 断点续传
						long startPos = file.length();
						long endPos = fileLength - 1;

						httpClient = HttpDataUtil.getHttpClient(mContext);
						httpGet = HttpDataUtil.getHttpGet(option.getUri(),
								option.getContext());
						// For example, 40000 bytes on disk of a 200000-byte file gives
						// "bytes=40000-199999", the remaining 160000 bytes.
						httpGet.setHeader(
								"Range",
								new StringBuffer("bytes=").append(startPos)
										.append("-").append(endPos).toString());
						httpResponse = httpClient.execute(httpGet);
						// 得到响应的状态码
						int httpState2 = httpResponse.getStatusLine()
								.getStatusCode();
						
						// Only a 206 reply is written starting at startPos; any other reply falls
						// back to a full download.
						if (httpState2 == HttpStatus.SC_PARTIAL_CONTENT) {
							
							option.setDownStatus(DownStatus.ONDOWNING);
							option.sendBroadcast(DownStatus.ONDOWNING,option.getUri(), file, fileLength, startPos,
									null);
							boolean writeFileState = writeFile(option.getUri(),
									option.getFPath(), httpResponse, startPos, fileLength, option);

							// Success also requires the final file length to equal the probed
							// length, so a short or over-long result counts as a failure.
							if (writeFileState && file.length() == fileLength) {
								// 文件数据完成
								option.setDownStatus(DownStatus.ONCOMPLETE);
								option.sendBroadcast(DownStatus.ONCOMPLETE, option.getUri(), file,0,0,
										null);
								return file;
							} else {
								option.setDownStatus(DownStatus.ONFAIL);
								option.sendBroadcast(DownStatus.ONFAIL, option.getUri(),file,0,0,
										null);
								return null;
							}
							
						} else {
							// 续传请求失败，改用完整下载
							boolean writeFileState = writeFile(option.getUri(),
									file, httpResponseTest, fileLength, option);

							// The body just written came from the still unread probe response, so
							// no third request is made and the existing file was overwritten from
							// the start.
							if (writeFileState && file.length() == fileLength) {
								// 文件数据完成
								option.setDownStatus(DownStatus.ONCOMPLETE);
								option.sendBroadcast(DownStatus.ONCOMPLETE, option.getUri(), file,0,0,
										null);
								return file;
							} else {
								option.setDownStatus(DownStatus.ONFAIL);
								option.sendBroadcast(DownStatus.ONFAIL, option.getUri(), file, 0, 0,
										null);
								return null;
							}
						}
					} else {
						// 从头下载
						boolean writeFileState = writeFile(option.getUri(),
								file, httpResponseTest, fileLength, option);
						if (writeFileState && file.length() == fileLength) {
							// 文件数据完成
							option.setDownStatus(DownStatus.ONCOMPLETE);
							option.sendBroadcast(DownStatus.ONCOMPLETE, option.getUri(), file,0,0,
									null);
							return file;
						} else {
							option.setDownStatus(DownStatus.ONFAIL);
							option.sendBroadcast(DownStatus.ONFAIL, option.getUri(), file,0,0,
									null);
							return null;
						}
					}

				}
			}
		} catch (Exception e) {
			option.setDownStatus(DownStatus.ONFAIL);
			// An exception reports failure through the listener instead of a broadcast, then the
			// method falls through to return null.
			option.getDownloadListener().onDownloadFailed(option.getUri(),null);
		} finally {
			// 下载结束 释放连接
			HttpDataUtil.responseClose(httpResponseTest);
			HttpDataUtil.responseClose(httpResponse);
			if (httpGetTest != null) {
				httpGetTest.abort();
			}
			if (httpGet != null) {
				httpGet.abort();
			}
			System.gc();
		}
		return null;
	}

	/**
	 * 将响应内容从头写入文件
	 * 
	 * @param url
	 * @param file
	 * @param response
	 * @param fileLength
	 * @param option
	 * @return
	 */
	public static boolean writeFile(String url, File file, HttpResponse response,long fileLength,
			DownloadOptions option) {
		BufferedInputStream bis = null;
		FileOutputStream fout = null;
		try {
			bis = new BufferedInputStream(response.getEntity().getContent());
			// Opening the stream this way truncates the file, so any earlier partial content is
			// replaced.
			fout = new FileOutputStream(file);
			byte[] buffer = new byte[8 * 1024];
			int len = 0;
			while ((len = bis.read(buffer)) != -1) {
				fout.write(buffer, 0, len);
				fout.flush();
				if (option != null) {
					option.setDownStatus(DownStatus.ONDOWNING);
					// Progress is the file's current size on disk, which grows with each write of
					// up to 8 KB.
					option.sendBroadcast(DownStatus.ONDOWNING,option.getUri(), file, fileLength, file.length(),
							null);
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			FileUtil.fopStreamClose(fout);
			FileUtil.ipStreamClose(bis);
		}
		// True only means the body was read to its end; callers compare the file length
		// themselves.
		return true;
	}

	/**
	 * 从startPos处写入文件，用于断点续传
	 * 
	 * @param targetPath
	 * @param response
	 * @param startPos
	 */
	public static boolean writeFile(String url, String targetPath,HttpResponse response, final long startPos,
			final long fileLength, DownloadOptions option) {

		BufferedInputStream bis = null;
		RandomAccessFile rarf = null;
		try {
			// Mode "rwd" writes each update of the content synchronously to storage; the file is
			// not truncated, and seek places the first received byte at startPos.
			rarf = new RandomAccessFile(targetPath, "rwd");
			rarf.seek(startPos);
			bis = new BufferedInputStream(response.getEntity().getContent());
			byte[] buffer = new byte[8 * 1024];
			int len = 0;
			while ((len = bis.read(buffer)) != -1) {
				rarf.write(buffer, 0, len);
				if(option!=null){
					option.setDownStatus(DownStatus.ONDOWNING);
					// rarf.length() is the whole file size, so progress includes the bytes already
					// present before resuming; no File is passed with it.
					option.sendBroadcast(DownStatus.ONDOWNING,option.getUri(), null, fileLength, rarf.length(),
							null);
				}
			}
			rarf.close();
		} catch (Exception e) {
			return false;
		} finally {
			FileUtil.ipStreamClose(bis);
			FileUtil.raFileClose(rarf);
		}

		return true;
	}

	
}
