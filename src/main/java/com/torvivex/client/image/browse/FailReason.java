package com.torvivex.client.image.browse;

/**
 * 图片加载或文件下载失败的原因; 目前各处失败回调都传null
 */
public class FailReason {
}
