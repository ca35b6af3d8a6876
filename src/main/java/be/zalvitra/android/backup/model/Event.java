package be.zalvitra.android.backup.model;

import android.provider.CallLog;

import java.util.Calendar;

/**
 * Data representation of event. toString() provides a string representation of entire object
 * that is used to store in backup file. valueOf(String serialized) will reconstruct
 * an object from the String.
 * 
 * Possible types of event:
 * - Call
 * - SMS
 * - Phone Data (Bookmark, dictionary, search, ...)
 * 
 */
public class Event {
	
	/** Separator between key and value (pound) */
	private static final String SEPARATOR = "#";
	/** Separator for key/value pairs (comma) */
	private static final String COMMA = ",";
	/** For description replacement of separator */
	private static final String REPLACOR = "_";
	/** Key of Calendar identifier in calendar content provider */
	private static final String CALENDAR_ID = "calendar_id";
	/** Key of Event title */
	private static final String TITLE = "title";
	/** Key of Event title (for meaningful labels) */
	private static final String LABEL_TITLE = "title=";
	/** Label for phone data search */
	private static final String LABEL_SEARCH = "search=";
	/** Key of Description of Event */
	private static final String DESCRIPTION = "description";
	/** Label for phone data bookmark */
	private static final String LABEL_DESCRIPTION = "\ndescription=";
	/** Label for phone data bookmark */
	private static final String LABEL_URL = "\nurl=";
	/** Label for phone data word */
	private static final String LABEL_WORD = "word=";
	/** Label for phone data word */
	private static final String LABEL_LOCALE = "\nlocale=";
	/** Label for phone data word */
	private static final String LABEL_FREQUENCY = "\nfrequency=";
	/** Label for phone data people display name */
	private static final String LABEL_DISPLAY_NAME = "display_name=";
	/** Label for phone data people number */
	private static final String LABEL_NUMBER = "\nnumber=";
	/** Label for phone data people email */
	private static final String LABEL_EMAIL = "\nemail=";
	/** Label for phone data people organization */
	private static final String LABEL_ORGANIZATION = "\norganization=";
	/** Label for call duration */
	private static final String LABEL_DURATION = "\nduration=";
	/** Key of Start time/date of Event */
	private static final String START = "start";
	/** Key of End time/date of Event */
	private static final String END = "end";
	/** Separator for hour minute time format */
	private static final String COLON = ":";
	/** Opening bracket character */
	private static final String OPEN_BRACKET = "(";
	/** Closing bracket character */
	private static final String CLOSE_BRACKET = ")";
		
	/** Reference to calendar where this event is added */
	private String calendarId;
	/** Title of event */
	private String title;
	/** Description of event */
	private String description;
	/** Start date/time of event, milliseconds since epoch */
	private long start;
	/** End date/time of event, milliseconds since epoch */
	private long end;	
	
	/** Persistable attributes only constructor */
	public Event(String calendarId, String title, String description, long start, long end) {
		super();
		this.calendarId = calendarId;
		this.title = title;
		this.description = description;
		this.start = start;
		this.end = end;
	}	
	
	/** Constructor using Call object */
	public Event(String calendarId, Call call) {
		this.calendarId = calendarId;
		this.title = "Call with ";
		// Any other type keeps "Call with ".
		switch(call.getType()) {
		case CallLog.Calls.INCOMING_TYPE: this.title = "Incoming Call from ";break;
		case CallLog.Calls.OUTGOING_TYPE: this.title = "Outgoing Call to ";break;
		case CallLog.Calls.MISSED_TYPE: this.title = "Missed Call from ";break;
		}
		if (call.getContact() != null) {
			// For example "Incoming Call from Name(0123)".
			this.title = this.title + call.getContact().getName() + OPEN_BRACKET + call.getNumber() + CLOSE_BRACKET;
		} else {
			this.title = this.title + call.getNumber();
		}
		// Duration is in seconds and is printed without padding, so 3725 gives 1:2:5.
		int hours = call.getDuration() / 3600;
		int minutes = (call.getDuration() % 3600) / 60;
		int seconds = (call.getDuration() % 3600) % 60;
		this.description = this.title + LABEL_DURATION + hours + COLON + minutes + COLON + seconds;
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(call.getDate());
		this.start = start.getTimeInMillis();
		// End is start plus the call duration, so a zero-length call has start equal to end.
		start.add(Calendar.SECOND, call.getDuration());
		this.end = start.getTimeInMillis();
	}
	
	/** Constructor using Sms object */
	public Event(String calendarId, Sms sms) {
		// Add new event, SMS has no duration or end date
		this.calendarId = calendarId;
		this.title = "SMS with ";
		switch(sms.getType()) {
		// This assigns the field too, the same as this.title.
		case 1: title = "SMS from "; break;
		case 2: title = "SMS to "; break;
		}
		if (sms.getContact() != null) {
			this.title = title + sms.getContact().getName() + OPEN_BRACKET + sms.getAddress() + CLOSE_BRACKET;
		} else {
			this.title = title + sms.getAddress();
		}
		this.description = sms.getBody();
		this.start = sms.getDate();
		this.end = sms.getDate();
	}
	
	/** Constructor using Bookmark object */
	public Event(String calendarId, Bookmark bookmark) {
		this.calendarId = calendarId;
		this.title = "Bookmark: " + bookmark.getTitle();
		this.description = LABEL_TITLE + bookmark.getTitle() + LABEL_URL + bookmark.getUrl() + 
							LABEL_DESCRIPTION + bookmark.getDescription();
		this.start = bookmark.getCreated();
		this.end = bookmark.getCreated();
	}
	
	/** Constructor using Search object */
	public Event(String calendarId, Search search) {
		this.calendarId = calendarId;
		this.title = "Search: " + search.getSearch();
		this.description = LABEL_SEARCH + search.getSearch();
		this.start = search.getDate();
		this.end = search.getDate();
	}
	
	/** Constructor using People object */
	public Event(String calendarId, People people) {
		this.calendarId = calendarId;
		this.title = "Contact: " + people.getDisplay_name();
		this.description = LABEL_DISPLAY_NAME + people.getDisplay_name() + LABEL_NUMBER + people.getNumber() +
				LABEL_EMAIL + people.getPrimary_email() + LABEL_ORGANIZATION + people.getPrimary_organization();
		// People carries no timestamp, so the event is dated when it is built. Two events from the
		// same contact built at different times are not equal.
		this.start = Calendar.getInstance().getTimeInMillis();
		this.end = this.start;
	}
	
	/** Constructor using Word object */
	public Event(String calendarId, Word word) {
		this.calendarId = calendarId;
		this.title = "Dictionary: " + word.getWord();
		this.description = LABEL_WORD + word.getWord() + LABEL_LOCALE + word.getLocale() +
				LABEL_FREQUENCY + word.getFrequency();
		this.start = Calendar.getInstance().getTimeInMillis();
		this.end = this.start;
	}

	/**
	 * @return the calendarId
	 */
	public String getCalendarId() {
		return calendarId;
	}

	/**
	 * @param calendarId the calendarId to set
	 */
	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the start
	 */
	public long getStart() {
		return start;
	}

	/**
	 * @param start the start to set
	 */
	public void setStart(long start) {
		this.start = start;
	}

	/**
	 * @return the end
	 */
	public long getEnd() {
		return end;
	}

	/**
	 * @param end the end to set
	 */
	public void setEnd(long end) {
		this.end = end;
	}

	@Override
	public String toString() {
		// Format is calendar_id#1,title#...,description#...,start#...,end#.... Only '#' in title
		// and description becomes '_', and valueOf does not turn it back. Commas are kept: valueOf
		// splits only at a comma that starts the next key. title and description must be
		// non-null here.
		return CALENDAR_ID + SEPARATOR + calendarId + COMMA +
				TITLE + SEPARATOR + title.replaceAll(SEPARATOR, REPLACOR) + COMMA +
				DESCRIPTION + SEPARATOR + description.replaceAll(SEPARATOR, REPLACOR) + COMMA +
				START + SEPARATOR + start + COMMA +
				END + SEPARATOR + end;
	}
	
	/** Static method to reconstruct an object of type Event from String representation */
	public static Event valueOf(String serialized) throws Exception {
		// Initialize with defaults
		Event result = new Event("1", "title", "description", 
				Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTimeInMillis());
		// Keys absent from the string keep the defaults above: calendar "1", title "title",
		// description "description", and both times set to now. Unknown keys are ignored.
		String[] keyValuePairs = serialized.split(COMMA + "(?=\\w+" + SEPARATOR + ")");
		for (String keyValuePair : keyValuePairs) {
			// A pair with an empty value, such as "title#", gives the empty string as its value.
			String[] keyValue = keyValuePair.split(SEPARATOR, -1);
			String key = keyValue[0];
			if (CALENDAR_ID.equals(key)) {
				result.setCalendarId(keyValue[1]);
			} else if (TITLE.equals(key)) {
				result.setTitle(keyValue[1]);
			} else if (DESCRIPTION.equals(key)) {
				result.setDescription(keyValue[1]);
			} else if (START.equals(key)) {
				// Non-numeric times throw NumberFormatException.
				result.setStart(Long.valueOf(keyValue[1]));
			} else if (END.equals(key)) {
				result.setEnd(Long.valueOf(keyValue[1]));
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (!(other instanceof Event)) {
			return false;
		}
		Event otherEvent = (Event) other;
		// A null calendarId, title or description makes the event unequal to everything, itself
		// included.
		return ((calendarId!=null && calendarId.equals(otherEvent.getCalendarId())) &&
				(title!=null && title.equals(otherEvent.getTitle())) &&
				(description!=null && description.equals(otherEvent.getDescription())) &&
				(start == otherEvent.getStart()) &&
				(end == otherEvent.getEnd()));
	}
	
	
}
