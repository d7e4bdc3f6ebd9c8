// 手机通讯录（ContactsContract）的替身：启动器和测试在 Robolectric 下把它登记为 com.android.contacts。
package stub.contacts;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.icu.text.Transliterator;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class AddressBookProvider extends ContentProvider {

	private final List<String[]> rows = new ArrayList<String[]>();
	/** 真机的 sort_key 是姓名的拼音，这里也用平台的转写器 */
	private final Transliterator pinyin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");

	/** 从 address-book.txt（每行"姓名,号码"）读入手机里已有的联系人 */
	@Override
	public boolean onCreate() {
		InputStream in = AddressBookProvider.class.getResourceAsStream("/address-book.txt");
		if (in == null) {
			return true;
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				String[] p = line.split(",");
				if (p.length == 2) {
					add(p[0].trim(), p[1].trim());
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	public void add(String name, String number) {
		String id = String.valueOf(rows.size() + 1);
		rows.add(new String[] { id, name, number, id, pinyin.transliterate(name) });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Ignores the URI, the selection and its arguments, and returns every row; the real
		// contacts provider filters by them.
		List<String[]> sorted = new ArrayList<String[]>(rows);
		if (sortOrder != null && sortOrder.startsWith("sort_key")) {
			sorted.sort((a, b) -> a[4].compareTo(b[4]));
		}
		MatrixCursor c = new MatrixCursor(projection);
		for (String[] row : sorted) {
			Object[] out = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				out[i] = column(row, projection[i]);
			}
			c.addRow(out);
		}
		return c;
	}

	private static Object column(String[] row, String name) {
		if (Phone._ID.equals(name) || Phone.CONTACT_ID.equals(name)) {
			return Integer.valueOf(row[0]);
		}
		if (Phone.DISPLAY_NAME.equals(name)) {
			return row[1];
		}
		if ("sort_key".equals(name)) {
			return row[4];
		}
		if (Phone.NUMBER.equals(name)) {
			return row[2];
		}
		if (Phone.LOOKUP_KEY.equals(name)) {
			return row[3];
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes throw here, as do delete and update below; the real contacts provider carries
		// them out.
		throw new UnsupportedOperationException("通讯录替身不新增");
	}

	@Override
	public String getType(Uri uri) {
		// Gives the same type for every URI, unlike the real provider.
		return Phone.CONTENT_ITEM_TYPE;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("通讯录替身不删除");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("通讯录替身不修改");
	}
}
