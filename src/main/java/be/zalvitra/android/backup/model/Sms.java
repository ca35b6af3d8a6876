package be.zalvitra.android.backup.model;

/**
 * One text message. Type 1 is received (inbox) and 2 sent; date is in milliseconds since epoch.
 */
public class Sms {

	private String address;
	private String body;
	private int type;
	private long date;
	/** Set after a lookup by address, null when no contact has it */
	private Contact contact;

	public Sms(String address, String body, int type, long date) {
		this.address = address;
		this.body = body;
		this.type = type;
		this.date = date;
	}

	public String getAddress() {
		return address;
	}

	public String getBody() {
		return body;
	}

	public int getType() {
		return type;
	}

	public long getDate() {
		return date;
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}
}
