/*
 * Holds one user dictionary entry, a word with its locale and frequency, fixed by the constructor
 * and only read back through getters.
 */
package be.zalvitra.android.backup.model;

/**
 * One word of the user dictionary.
 */
public class Word {

	private String word;
	private String locale;
	private int frequency;

	public Word(String word, String locale, int frequency) {
		this.word = word;
		this.locale = locale;
		this.frequency = frequency;
	}

	public String getWord() {
		return word;
	}

	public String getLocale() {
		return locale;
	}

	public int getFrequency() {
		return frequency;
	}
}
