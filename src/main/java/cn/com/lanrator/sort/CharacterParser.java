/*
 * Thin wrapper that converts Chinese text to pinyin through the shared HanziToPinyin instance.
 */
package cn.com.lanrator.sort;

import cn.com.lanrator.utils.HanziToPinyin;

/**
 * 汉字转拼音
 */
public class CharacterParser {

	public String getSelling(String chs) {
		return HanziToPinyin.getInstance().getPinYin(chs);
	}
}
