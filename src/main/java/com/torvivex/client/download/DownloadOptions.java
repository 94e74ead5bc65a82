/*
 * Built through Builder with a context, uri, target path and progress flag, then holds one
 * download's status and length and forwards status events to at most one listener. Only events
 * whose uri equals the uri given to registerReceiver are delivered. getDownloadListener returns a
 * no-op listener until one is registered, so callers need no null check.
 */
package com.torvivex.client.download;

import android.content.Context;

import com.torvivex.client.download.TorvivexDownload.DownStatus;
import com.torvivex.client.image.browse.FailReason;

import java.io.File;

/**
 * 一次下载的参数和状态, 并把下载状态分发给按uri注册的监听
 */
public class DownloadOptions {

	/** 没有注册监听时使用, 不做任何事 */
	private static final TorvivexDownloadListener EMPTY_LISTENER = new TorvivexDownloadListener() {
		public void onDownloadStarted(String downloadUri) {
		}

		public void onDownloadSize(String downloadUri, long totalSize, long completedSize) {
		}

		public void onDownloadComplete(String downloadUri, File savedFile) {
		}

		public void onDecodeComplete(String downloadUri, File savedFile) {
		}

		public void onDownloadPaused(String downloadUri) {
		}

		public void onDownloadCancelled(String downloadUri) {
		}

		public void onDownloadFailed(String downloadUri, FailReason failReason) {
		}
	};

	private Context context;
	private String uri;
	private String fPath;
	private boolean showProgress;
	private DownStatus downStatus;
	private long fLength;
	/**
	 * Null until registerReceiver runs, which makes sendBroadcast drop every event.
	 */
	private String listenerUri;
	private TorvivexDownloadListener downloadListener = EMPTY_LISTENER;

	/**
	 * Status, length and listener start unset; only the four builder values are copied.
	 */
	private DownloadOptions(Builder builder) {
		context = builder.context;
		uri = builder.uri;
		fPath = builder.fPath;
		showProgress = builder.showProgress;
	}

	public Context getContext() {
		return context;
	}

	public String getUri() {
		return uri;
	}

	public String getFPath() {
		return fPath;
	}

	public void setDownStatus(DownStatus status) {
		downStatus = status;
	}

	public void setfLength(long length) {
		fLength = length;
	}

	/**
	 * 注册下载监听, 只接收这个uri的下载状态
	 */
	public void registerReceiver(String uri, TorvivexDownloadListener listener) {
		// A later registration replaces the earlier one, so each options object serves one
		// listener.
		listenerUri = uri;
		downloadListener = listener;
	}

	public TorvivexDownloadListener getDownloadListener() {
		return downloadListener;
	}

	/**
	 * 把下载状态发给注册的监听(在下载线程里回调)
	 */
	public void sendBroadcast(DownStatus status, String uri, File file, long totalSize, long completedSize,
			FailReason reason) {
		// Events for other uris are ignored: a listener registered for a.jpg receives nothing sent
		// with b.jpg.
		if (listenerUri == null || !listenerUri.equals(uri)) {
			return;
		}
		// A null status throws NullPointerException from the switch.
		switch (status) {
		case ONSTART:
			downloadListener.onDownloadStarted(uri);
			break;
		case ONDOWNING:
			// Progress events are dropped unless showProgress was set in the builder; every other
			// state is always passed on.
			if (showProgress) {
				downloadListener.onDownloadSize(uri, totalSize, completedSize);
			}
			break;
		case ONCOMPLETE:
			downloadListener.onDownloadComplete(uri, file);
			break;
		case ONDECODECOMPLETE:
			downloadListener.onDecodeComplete(uri, file);
			break;
		case ONPAUSE:
			downloadListener.onDownloadPaused(uri);
			break;
		case ONCANCLE:
			downloadListener.onDownloadCancelled(uri);
			break;
		case ONFAIL:
			downloadListener.onDownloadFailed(uri, reason);
			break;
		}
	}

	/**
	 * Unset builder fields stay null or false; build does no validation.
	 */
	public static class Builder {
		private Context context;
		private String uri;
		private String fPath;
		private boolean showProgress;

		public Builder context(Context context) {
			this.context = context;
			return this;
		}

		public Builder uri(String uri) {
			this.uri = uri;
			return this;
		}

		public Builder fPath(String fPath) {
			this.fPath = fPath;
			return this;
		}

		public Builder showProgress(boolean showProgress) {
			this.showProgress = showProgress;
			return this;
		}

		public DownloadOptions build() {
			return new DownloadOptions(this);
		}
	}
}
