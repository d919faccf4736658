package cn.com.lanrator.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import cn.com.lanrator.sort.CharacterParser;
import cn.com.lanrator.vo.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机联系人：每个号码一行，名字的拼音首字母作为 sortLetters（非字母为 "#"）
 */
public class ConstactUtil {

	public static List<Contact> getAllCallRecordList(Context context,
			CharacterParser characterParser) {
		List<Contact> list = new ArrayList<Contact>();
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { "_id", "display_name", "data1", "contact_id" },
				null, null, null);
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			Contact contact = new Contact();
			contact.contactName = cursor.getString(1);
			contact.contactNumber = cursor.getString(2);
			String pinyin = characterParser.getSelling(String.valueOf(contact.contactName));
			String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
			contact.sortLetters = sortString.matches("[A-Z]") ? sortString : "#";
			list.add(contact);
		}
		cursor.close();
		return list;
	}
}
