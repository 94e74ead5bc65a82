package com.torvivex.client.config;

/**
 * 全局常量
 */
public class Global {
	/** 本应用的编号，用作通知 id 的偏移 */
	public static final int UID = 3824;
}
