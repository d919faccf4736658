package cn.com.lanrator.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static boolean isEmail(String s) {
		return s != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", s);
	}

	/** 手机号码 */
	public static boolean isPhone(String s) {
		return CommonUtil.isValidMobiNumber(s);
	}
}
