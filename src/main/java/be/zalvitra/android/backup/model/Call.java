package be.zalvitra.android.backup.model;

/**
 * One entry of the call log. Type 1 is incoming, 2 outgoing and 3 missed; duration is in seconds
 * and date in milliseconds since epoch.
 */
public class Call {

	private String number;
	private int type;
	private int duration;
	private long date;
	/** Set after a lookup by number, null when no contact has it */
	private Contact contact;

	public Call(String number, int type, int duration, long date) {
		this.number = number;
		this.type = type;
		this.duration = duration;
		this.date = date;
	}

	public String getNumber() {
		return number;
	}

	public int getType() {
		return type;
	}

	public int getDuration() {
		return duration;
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
