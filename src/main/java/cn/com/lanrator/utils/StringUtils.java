/*
 * Static regex checks for blank, email, mobile-number, alphanumeric and special-character input.
 */
package cn.com.lanrator.utils;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringUtils {

	public static boolean isBlank(String str) {
		// Whitespace-only text counts as blank, e.g. "  " gives true.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean isEmail(String str) {
		return str != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", str);
	}

	// 手机号
	public static boolean isPhone(String str) {
		// Eleven digits starting with 1, with a second digit from 3 to 9; e.g. 13812345678 passes.
		return str != null && Pattern.matches("^1[3-9]\\d{9}$", str);
	}

	// 只能是数字或字母
	public static boolean isNumberOrChar(String str) {
		return str != null && Pattern.matches("^[A-Za-z0-9]+$", str);
	}

	// 是否含有特殊字符(字母、数字、下划线、汉字以外的字符)
	public static boolean isSpecialChar(String str) {
		// find() stops at the first disallowed character anywhere, e.g. "ab-c" gives true because
		// of '-'.
		return Pattern.compile("[^A-Za-z0-9_\\u4e00-\\u9fa5]").matcher(str).find();
	}
}
