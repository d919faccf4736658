/*
 * Static strings shared by the upgrade module; all start empty and are set at runtime. Host is the
 * upgrade server base address, and downLoadUrl holds the download address the server returns when
 * an upgrade exists.
 */
package com.mirono.android.client.UpAndAu.constants;

/**
 * @Description 升级模块运行时的公共参数
 */
public class AuxiliaryConstants {
	/* 升级服务器地址, 如 http://127.0.0.1:18089 */
	public static String Host = "";
	public static String oemId = "";
	public static String appId = "";
	public static String packagename = "";
	public static String hid = "";
	public static String uid = "";
	public static String localIp = "";
	public static String sn = "";
	/* 有升级时服务器返回的下载地址 */
	public static String downLoadUrl = "";
	public static String sendtime = "";
	public static String checkVersionUrlReRequest = "";
}
