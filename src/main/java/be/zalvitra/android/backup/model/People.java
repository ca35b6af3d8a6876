/*
 * Carries one person as four strings named after the legacy contacts table's columns. The
 * constructor sets them once and the getters only read them back. No field is checked, so any of
 * them can be null; a person without email or organization is a normal case.
 */
package be.zalvitra.android.backup.model;

/**
 * One person of the legacy contacts table, named after its columns.
 */
public class People {

	private String display_name;
	private String primary_email;
	private String primary_organization;
	private String number;

	public People(String display_name, String primary_email, String primary_organization, String number) {
		this.display_name = display_name;
		this.primary_email = primary_email;
		this.primary_organization = primary_organization;
		this.number = number;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public String getPrimary_email() {
		return primary_email;
	}

	public String getPrimary_organization() {
		return primary_organization;
	}

	public String getNumber() {
		return number;
	}
}
