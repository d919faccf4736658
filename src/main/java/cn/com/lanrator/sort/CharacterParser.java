/*
 * Wraps the shared HanziToPinyin instance to turn a whole string into pinyin.
 */
package cn.com.lanrator.sort;

import cn.com.lanrator.utils.HanziToPinyin;

/**
 * 汉字转拼音：把一串文字转成拼音（小写，不带声调），非汉字原样保留
 */
public class CharacterParser {

	public String getSelling(String chs) {
		return HanziToPinyin.getInstance().getPinYin(chs);
	}
}
