package cn.com.lanrator.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息保存在 "IMM_IPHONE" 中（Login1Activity 也直接写这个文件）
 */
public class SpUtil {
	public static final String SP_NAME = "IMM_IPHONE";

	public static SharedPreferences getSharePerference(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static void removeSharedPerference(SharedPreferences sp, String key) {
		sp.edit().remove(key).commit();
	}
}
