package be.zalvitra.android.backup.model;

/**
 * One browser search; date is in milliseconds since epoch.
 */
public class Search {

	private String search;
	private long date;

	public Search(String search, long date) {
		this.search = search;
		this.date = date;
	}

	public String getSearch() {
		return search;
	}

	public long getDate() {
		return date;
	}
}
