/*
 * Plain holder for login, video, audio and network settings. The field initializers are the values
 * ConfigService.LoadConfig falls back to when a key is missing. USERNAME and USERPASSWORD are
 * static, so they are shared across the app rather than held per instance.
 */
package com.gallelor.android.domain;

/**
 * 配置信息（登录参数与音视频设置）
 */
public class ConfigEntity {
	// 地址参数带来的用户名和密码
	public static String USERNAME;
	public static String USERPASSWORD;

	// 登录
	public String serverIp = "";
	public String userName = "";
	public String passwordUser = "";
	public String passwordRoom = "";
	public String roomID = "";
	public String enterpriseName = "";
	public String notePath = "";
	public int applyType = 0;// 0 会议，1 教育，2 UC
	public boolean isEvriNo = false;
	public boolean isAutoLogin = false;
	public boolean isSavePassword = false;
	public boolean isDeleteCache = false;

	// 视频
	public String previewSize = "640*480";
	public int videoCompact = 1;
	public int frameRate = 15;
	public int quality = 1;
	public int flow = 384;
	public int hardware_expedite = 1;
	public int open_hard_solution = 1;
	public int max_rcvvideo = 4;
	public boolean isShowVideoInfo = false;

	// 音频
	public int isAECEnable = 0;
	public int audioAlgorithm = 1;

	// 网络：0 TCP，1 UDP，2 MTP
	public int protocol = 1;
	public int protocolsend = 0;
}
