/*
 * Comparator for contacts sorted by index letter, plus a helper that works out that letter.
 */
package cn.com.lanrator.sort;

import java.util.Comparator;

import cn.com.lanrator.utils.HanziToPinyin;
import cn.com.lanrator.vo.Contact;

/**
 * 按首字母排序联系人："A"-"Z" 在前，"#" 排最后；同一字母内按名字的拼音排
 */
public class PinyinComparator implements Comparator<Contact> {

	@Override
	public int compare(Contact o1, Contact o2) {
		// A null letter is treated as "#".
		String l1 = o1.sortLetters == null ? "#" : o1.sortLetters;
		String l2 = o2.sortLetters == null ? "#" : o2.sortLetters;
		// When the letters differ, "#" sorts last and the rest sort alphabetically. When they
		// match, the pinyin of the names decides.
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		HanziToPinyin py = HanziToPinyin.getInstance();
		return py.getPinYin(String.valueOf(o1.contactName)).compareTo(
				py.getPinYin(String.valueOf(o2.contactName)));
	}

	/**
	 * 取排序键的首字母：英文字母转大写，汉字取拼音首字母，其它为 "#"
	 */
	public String getAlpha(String sortKey) {
		// A null or blank key gives "#".
		if (sortKey == null || sortKey.trim().length() == 0) {
			return "#";
		}
		String pinyin = HanziToPinyin.getInstance().getPinYin(sortKey.trim().substring(0, 1));
		// Only the first character of the trimmed key is converted; its first pinyin letter is
		// upper-cased. Empty pinyin, a digit or a symbol gives "#".
		String c = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
		if (c.matches("[A-Z]")) {
			return c;
		}
		return "#";
	}
}
