package be.zalvitra.android.backup.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class GenericXmlBackupService {

	/**
	 * Writes every row and column as <items
	 * uri=...><item><col><![CDATA[value]]></col>...</item></items>. Rows are sorted by a "date"
	 * column, so the uri must have one. Null values come out as the text "null".
	 */
	public static String getContentAsXml(Context context, Uri uri) {
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = contentResolver.query(uri, null, null, null,
				"date DESC");

		StringBuilder res = new StringBuilder("<items uri=\"").append(uri)
				.append("\">");

		if (cursor.moveToFirst()) {
			do {
				res.append("<item>");
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					String colName = cursor.getColumnName(i);
					res.append("<").append(colName).append("><![CDATA[");
					res.append(cursor.getString(i));
					res.append("]]></").append(colName).append(">");
				}
				res.append("</item>");
				System.out.println(res);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return res.append("</items>").toString();
	}

	public static void restoreContentFromXml(Context context, String xml) {
	}

}
