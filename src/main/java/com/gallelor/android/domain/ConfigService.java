/*
 * Loads and saves ConfigEntity in the private preferences file PREF, one key per field. LoadConfig
 * builds a fresh entity and reads each key, using the entity's own default when the key is absent.
 * SaveConfig writes every field back under the same key names, then also writes echo cancellation,
 * echo time and algorithm into AUDIO_PREF in the form AudioRecPlay reads. Key names must stay
 * identical in both methods, or a saved value silently reloads as its default.
 */
package com.gallelor.android.domain;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnolia.android.ActiveMeeting7.R;

/**
 * 配置的读取与保存（ACTIVEMEETING_PREF），音频参数同时写入 "setting" 供 AudioRecPlay 读取
 */
public class ConfigService {
	public static final String PREF = "ACTIVEMEETING_PREF";
	public static final String AUDIO_PREF = "setting";
	/**
	 * Written on every save whatever the settings; no field of ConfigEntity controls it.
	 */
	public static final int ECHO_TIME = 80;

	public static ConfigEntity LoadConfig(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
		ConfigEntity c = new ConfigEntity();
		// Only the server address falls back to a string resource; every other key falls back to
		// the initial value of its ConfigEntity field.
		c.serverIp = sp.getString("ServerIP", context.getString(R.string.imm_login_serverip_default));
		c.userName = sp.getString("UserName", c.userName);
		c.passwordUser = sp.getString("Password", c.passwordUser);
		c.passwordRoom = sp.getString("PasswordMeeting", c.passwordRoom);
		c.roomID = sp.getString("RoomID", c.roomID);
		c.enterpriseName = sp.getString("Enterprise", c.enterpriseName);
		c.notePath = sp.getString("NotePath", c.notePath);
		c.applyType = sp.getInt("applyType", c.applyType);
		c.isEvriNo = sp.getBoolean("CheckEnterprise", c.isEvriNo);
		c.isAutoLogin = sp.getBoolean("AutoLogin", c.isAutoLogin);
		c.isSavePassword = sp.getBoolean("CheckSavePassword", c.isSavePassword);
		c.isDeleteCache = sp.getBoolean("DeleteCache", c.isDeleteCache);
		c.previewSize = sp.getString("previewSize", c.previewSize);
		c.videoCompact = sp.getInt("videoCompact", c.videoCompact);
		c.frameRate = sp.getInt("frameRate", c.frameRate);
		c.quality = sp.getInt("quality", c.quality);
		c.flow = sp.getInt("flow", c.flow);
		c.hardware_expedite = sp.getInt("hardware_expedite", c.hardware_expedite);
		c.open_hard_solution = sp.getInt("open_hard_solution", c.open_hard_solution);
		c.max_rcvvideo = sp.getInt("max_rcvvideo", c.max_rcvvideo);
		c.isShowVideoInfo = sp.getBoolean("isShowVideoInfo", c.isShowVideoInfo);
		c.isAECEnable = sp.getInt("isAECEnable", c.isAECEnable);
		c.audioAlgorithm = sp.getInt("audioAlgorithm", c.audioAlgorithm);
		c.protocol = sp.getInt("Protocol", c.protocol);
		c.protocolsend = sp.getInt("protocolsend", c.protocolsend);
		return c;
	}

	public static void SaveConfig(Context context, ConfigEntity c) {
		// A null entity writes nothing, and both preference files keep their old contents.
		if (c == null) {
			return;
		}
		// commit writes synchronously; the second block then maps isAECEnable 0 to 2 (off) and 1
		// or more to 0 (on).
		context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit()
				.putString("ServerIP", c.serverIp)
				.putString("UserName", c.userName)
				.putString("Password", c.passwordUser)
				.putString("PasswordMeeting", c.passwordRoom)
				.putString("RoomID", c.roomID)
				.putString("Enterprise", c.enterpriseName)
				.putString("NotePath", c.notePath)
				.putInt("applyType", c.applyType)
				.putBoolean("CheckEnterprise", c.isEvriNo)
				.putBoolean("AutoLogin", c.isAutoLogin)
				.putBoolean("CheckSavePassword", c.isSavePassword)
				.putBoolean("DeleteCache", c.isDeleteCache)
				.putString("previewSize", c.previewSize)
				.putInt("videoCompact", c.videoCompact)
				.putInt("frameRate", c.frameRate)
				.putInt("quality", c.quality)
				.putInt("flow", c.flow)
				.putInt("hardware_expedite", c.hardware_expedite)
				.putInt("open_hard_solution", c.open_hard_solution)
				.putInt("max_rcvvideo", c.max_rcvvideo)
				.putBoolean("isShowVideoInfo", c.isShowVideoInfo)
				.putInt("isAECEnable", c.isAECEnable)
				.putInt("audioAlgorithm", c.audioAlgorithm)
				.putInt("Protocol", c.protocol)
				.putInt("protocolsend", c.protocolsend)
				.commit();
		// AudioRecPlay 从 "setting" 读取回声消除与音频算法；它的 0 是开启回声消除、2 是关闭
		context.getSharedPreferences(AUDIO_PREF, Context.MODE_PRIVATE).edit()
				.putInt("isAECEnable1", c.isAECEnable >= 1 ? 0 : 2)
				.putInt("echoTime", ECHO_TIME)
				.putInt("audioAlgorithm", c.audioAlgorithm)
				.commit();
	}
}
