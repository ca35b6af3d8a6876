/*
 * Converts the rows of a content provider uri to an XML string and back. getContentAsXml writes
 * each row as an item with one element per column. restoreContentFromXml reads that layout and
 * inserts each item as a new row into the uri named on the root element.
 */
package be.zalvitra.android.backup.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class GenericXmlBackupService {

	public static String getContentAsXml(Context context, Uri uri) {
		ContentResolver contentResolver = context.getContentResolver();

		// Sorted by a date column, so the uri's table must have one.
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
					// "]]>" would end the section, so it is split over two sections.
					res.append(String.valueOf(cursor.getString(i)).replace("]]>", "]]]]><![CDATA[>"));
					res.append("]]></").append(colName).append(">");
				}
				res.append("</item>");
				System.out.println(res);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return res.append("</items>").toString();
	}

	/**
	 * The inverse of getContentAsXml: inserts each item's columns as one row into the items' uri.
	 * The row id _id is left for the provider to give, and the text "null" comes back as null.
	 */
	public static void restoreContentFromXml(Context context, String xml) {
		ContentResolver contentResolver = context.getContentResolver();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xml));
			Uri uri = null;
			ContentValues row = null;
			String column = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event == XmlPullParser.START_TAG) {
					// Depth 1 is the items root, depth 2 is an item, and deeper tags are columns.
					// A column is first set to the empty string so an empty element still restores
					// as a value.
					if (parser.getDepth() == 1) {
						uri = Uri.parse(parser.getAttributeValue(null, "uri"));
					} else if (parser.getDepth() == 2) {
						row = new ContentValues();
					} else {
						column = parser.getName();
						row.put(column, "");
					}
				} else if (event == XmlPullParser.TEXT && column != null) {
					row.put(column, "null".equals(parser.getText()) ? null : parser.getText());
				} else if (event == XmlPullParser.END_TAG) {
					if (parser.getDepth() == 2) {
						row.remove("_id");
						contentResolver.insert(uri, row);
					}
					// Reset so that text between column elements is not stored under the previous
					// column.
					column = null;
				}
			}
		} catch (XmlPullParserException e) {
			// Parse and read errors surface as IllegalArgumentException, and rows inserted before
			// the error stay in place.
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
