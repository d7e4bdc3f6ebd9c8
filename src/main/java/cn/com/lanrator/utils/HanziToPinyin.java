/*
 * Spells text as lowercase, toneless pinyin one character at a time through pinyin4j, keeping any
 * character it has no reading for unchanged. A single lazily created instance holds the shared
 * output format, which the private constructor sets once.
 */
package cn.com.lanrator.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音(小写, 不带声调), 非汉字原样保留
 */
public class HanziToPinyin {

	private static HanziToPinyin instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so a reading such as lü comes out as lv.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public String getPinYin(String input) {
		StringBuilder sb = new StringBuilder();
		// Each char is looked up on its own and the readings are joined with no separator, e.g.
		// "张a" gives "zhanga".
		for (char c : input.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				// 格式组合不合法时按非汉字原样保留
				pinyin = null;
			}
			// 多音字取第一个读音
			sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
