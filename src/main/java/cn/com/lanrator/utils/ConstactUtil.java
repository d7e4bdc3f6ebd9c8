/*
 * Reads every phone entry from the device contacts provider into Contact objects. Each entry gets
 * its name, number and contact id from one query, plus sortLetters taken from a pinyin spelling of
 * the name. A caller may pass its own CharacterParser; when it passes null, the HanziToPinyin
 * singleton spells the name instead.
 */
package cn.com.lanrator.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import cn.com.lanrator.sort.CharacterParser;
import cn.com.lanrator.sort.PinyinComparator;
import cn.com.lanrator.vo.Contact;

/**
 * 读取手机通讯录
 */
public class ConstactUtil {

	public static List<Contact> getAllCallRecordList(Context context, CharacterParser characterParser) {
		List<Contact> list = new ArrayList<Contact>();
		// Columns are read by position below, so the projection order (name, number, id) must stay
		// matched to getString(0), getString(1) and getInt(2).
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID }, null, null, null);
		// A null cursor gives an empty list, never null, so callers can iterate the result
		// directly.
		if (cursor == null) {
			return list;
		}
		PinyinComparator comparator = new PinyinComparator();
		while (cursor.moveToNext()) {
			Contact contact = new Contact();
			contact.contactName = cursor.getString(0);
			contact.contactNumber = cursor.getString(1);
			contact.contactId = cursor.getInt(2);
			// A contact with no display name is spelled as an empty string, so the pinyin step is
			// never handed null.
			String name = contact.contactName == null ? "" : contact.contactName;
			// 拼音首字母, 非字母为 "#"
			contact.sortLetters = comparator.getAlpha(characterParser != null ? characterParser
					.getSelling(name) : HanziToPinyin.getInstance().getPinYin(name));
			list.add(contact);
		}
		cursor.close();
		return list;
	}
}
