package cn.com.lanrator.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.lanrator.vo.MeetingInfo;

import com.evnolia.android.ActiveMeeting7.R;
import com.gallelor.android.domain.ConfigEntity;
import com.gallelor.android.domain.ConfigService;

import java.net.URLEncoder;

/**
 * 进入会议：拼出 activemeeting: 参数串（Login1Activity.getParameterByIntent 解析），以 VIEW 方式启动会议界面
 */
public class StartMeeting {
	public static final String MEETING_ACTIVITY = "com.gallelor.android.ActiveMeeting7.ActiveMeeting7Activity";

	public void start(Context context, MeetingInfo info) {
		ConfigEntity config = ConfigService.LoadConfig(context);
		StringBuilder sb = new StringBuilder("activemeeting:");
		sb.append("&srvip=").append(config.serverIp);
		sb.append("&srvtcpport=").append(context.getString(R.string.imm_login_serverport_default));
		// 匿名标记要在 username 之前
		sb.append("&anonymoususer=").append(info.isAnonymous == 1 ? 1 : 0);
		if (info.isAnonymous != 1) {
			sb.append("&username=").append(encode(info.username));
			sb.append("&password=").append(info.userpass == null ? "" : info.userpass);
		}
		sb.append("&nickname=").append(encode(info.nickname));
		sb.append("&roomid=").append(info.roomId);
		sb.append("&classpwd=").append(info.roompass == null ? "" : info.roompass);
		if (info.enterprisename != null && info.enterprisename.length() > 0) {
			sb.append("&enterprisename=").append(info.enterprisename);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
		intent.setClassName(context, MEETING_ACTIVITY);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
