package be.zalvitra.android.backup.model;

/**
 * A contact of the phone, as far as the logs need it: its name.
 */
public class Contact {

	private String name;

	public Contact(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
