/*
 * Pins the pinyin rules the phone contact list depends on. getAlpha gives the upper-case first
 * letter of a name's pinyin, or # for a name that does not start with a letter, including the
 * empty one. The comparator puts letters in order before #, and HanziToPinyin writes pinyin in
 * lower case without tone marks.
 */
package cn.com.lanrator.sort;

import static org.junit.Assert.assertEquals;

import cn.com.lanrator.utils.HanziToPinyin;
import cn.com.lanrator.vo.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the phone contact list rests on: first letters, order, pinyin. */
@RunWith(RobolectricTestRunner.class)
public class PinyinComparatorTest {

	@Test
	public void lettersThenHashInPinyinOrder() {
		PinyinComparator comparator = new PinyinComparator();
		assertEquals("Z", comparator.getAlpha("张三"));
		assertEquals("A", comparator.getAlpha("alice"));
		assertEquals("#", comparator.getAlpha("123"));
		assertEquals("#", comparator.getAlpha(""));

		List<Contact> list = new ArrayList<Contact>();
		// The names start in mixed order, so the expected order can only come from the sort.
		for (String name : new String[] { "周杰", "123 Shop", "李四", "Bob", "刘芳", "赵六" }) {
			Contact c = new Contact();
			c.contactName = name;
			c.sortLetters = comparator.getAlpha(name);
			list.add(c);
		}
		Collections.sort(list, comparator);
		StringBuilder order = new StringBuilder();
		for (Contact c : list) {
			order.append(c.contactName).append(',');
		}
		// B comes before L and Z, the two L names and the two Z names keep full-pinyin order (li
		// before liu, zhao before zhou), and the name under # comes last.
		assertEquals("Bob,李四,刘芳,赵六,周杰,123 Shop,", order.toString());
	}

	@Test
	public void pinyinIsLowerCaseWithoutTones() {
		assertEquals("chenxiaoming", HanziToPinyin.getInstance().getPinYin("陈小明"));
		assertEquals("alice wang", HanziToPinyin.getInstance().getPinYin("Alice Wang"));
		// The ü sound is written as v, so this character gives lv.
		assertEquals("lv", HanziToPinyin.getInstance().getPinYin("吕"));
	}
}
