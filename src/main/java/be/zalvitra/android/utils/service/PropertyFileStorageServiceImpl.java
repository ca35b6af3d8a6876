package be.zalvitra.android.utils.service;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PropertyFileStorageServiceImpl implements StorageService<String> {
	private final SharedPreferences prefs;
	private final String key;
	private final String separator;
	private final String replacor;

	public PropertyFileStorageServiceImpl(SharedPreferences prefs, String propertyKey,
			String separator, String replacor) {
		this.prefs = prefs;
		this.key = propertyKey;
		this.separator = separator;
		this.replacor = replacor;
	}

	/* (non-Javadoc)
	 * @see be.zalvitra.android.utils.service.StorageService#listAllItems()
	 */
	@Override
	public List<String> listAllItems() throws Exception {
		List<String> list = new ArrayList<String>();
		String values = prefs.getString(key, null);
		if (values != null) {
			// split takes separator as a regex; the limit -1 keeps trailing empty items.
			for (String value : values.split(separator, -1)) {
				list.add(value);
			}
		}
		return list;
	}

	/* (non-Javadoc)
	 * @see be.zalvitra.android.utils.service.StorageService#saveItems(java.util.List)
	 */
	@Override
	public void saveItems(List<String> items) throws Exception {
		// An empty list stores null, like reset, so it reads back as an empty list.
		String values = "";
		for (int i = 0; i < items.size(); i++) {
			// Separator matches inside an item become replacor, so reloading doesn't split it;
			// replacor is a replacement pattern.
			values += items.get(i).replaceAll(separator, replacor);
			if (i < items.size() - 1) {
				values += separator;
			}
		}
		prefs.edit().putString(key, items.isEmpty() ? null : values).commit();
	}

	/**
	 * Deletes previously stored items.
	 * 
	 * @throws Exception
	 */
	@Override
	public void reset() throws Exception {
		// Storing null makes listAllItems return an empty list.
		prefs.edit().putString(key, null).commit();
	}
}
