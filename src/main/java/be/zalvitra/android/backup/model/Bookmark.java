/*
 * Holds one bookmark as a value set once by the constructor and only read back through getters;
 * nothing checks the fields, so any string may be null.
 */
package be.zalvitra.android.backup.model;

/**
 * One browser bookmark; created is in milliseconds since epoch.
 */
public class Bookmark {

	private String title;
	private String url;
	private String description;
	/**
	 * Milliseconds need a long; an int would overflow after about 24.8 days from the epoch.
	 */
	private long created;

	public Bookmark(String title, String url, String description, long created) {
		this.title = title;
		this.url = url;
		this.description = description;
		this.created = created;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public long getCreated() {
		return created;
	}
}
