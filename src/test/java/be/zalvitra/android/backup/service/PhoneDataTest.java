/*
 * Robolectric tests of the public data readers, of Event, and of PropertyFileStorageServiceImpl.
 * Rows are inserted through the content resolver into the providers that PhoneProvider registers,
 * then read back with the services. Events are built from what the services return, and their
 * titles, descriptions and times are checked. The remaining tests check Event's text form and
 * equality, and saving, listing and resetting in the storage.
 */
package be.zalvitra.android.backup.service;

import static be.zalvitra.android.backup.Phone.app;
import static be.zalvitra.android.backup.Phone.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import be.zalvitra.android.backup.model.Call;
import be.zalvitra.android.backup.model.Contact;
import be.zalvitra.android.backup.model.Event;
import be.zalvitra.android.utils.service.PropertyFileStorageServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import phone.PhoneProvider;

/** The public calls: the phone data readers, Event's builders and text form, storage. */
@RunWith(RobolectricTestRunner.class)
public class PhoneDataTest {

	@Before
	public void setUp() {
		PhoneProvider.register();
	}

	@Test
	public void calendarServiceListsNamedCalendarsAndFindsEventsInAnyOrOneCalendar() {
		// Calendars under both authorities are listed: Home and Work get ids 1 and 2 in insertion
		// order, and the calendar with no name is left out of the map.
		insert("content://calendar/calendars", "name", "Home");
		insert("content://com.android.calendar/calendars", "name", "Work");
		insert("content://calendar/calendars", "name", null);
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("1", "Home");
		expected.put("2", "Work");
		CalendarService calendars = new CalendarService(app());
		assertEquals(expected, calendars.listAllCalendars());

		Event event = new Event("2", "SMS from 0123", "hi", 1000, 1000);
		calendars.insert(event);
		Event elsewhere = new Event("1", "SMS from 0123", "hi", 1000, 1000);
		// existsForCalendar also matches the calendar id, while exists ignores it, so the same
		// event in calendar 1 is still found. An event whose end is 2000 instead of 1000 is not
		// found.
		assertTrue(calendars.existsForCalendar(event));
		assertFalse(calendars.existsForCalendar(elsewhere));
		assertTrue(calendars.exists(elsewhere));
		assertFalse(calendars.exists(new Event("2", "SMS from 0123", "hi", 1000, 2000)));
	}

	@Test
	public void readersReturnTheNewestRowOrNullAndEventsDescribeThem() {
		Context ctx = app();
		// With no browser provider registered, getLastElement still returns null instead of
		// failing; register then puts the provider back.
		ShadowContentResolver.registerProviderInternal("browser", null); // no bookmarks provider
		assertNull(new BookmarkService(ctx).getLastElement());
		PhoneProvider.register();
		assertNull(new BookmarkService(ctx).getLastElement());
		assertNull(new SearchService(ctx).getLastElement());
		assertNull(new PeopleService(ctx).getLastElement());
		assertNull(new WordService(ctx).getLastElement());
		// On empty tables each getLastElement returns null and listAll returns an empty list.
		assertTrue(new CallService(ctx).listAll().isEmpty());

		insert("content://browser/bookmarks", "title", "Old", "url", "u", "created", 1, "description", "d", "bookmark", 1);
		insert("content://browser/bookmarks", "title", "Docs", "url", "http://docs.example",
				"created", 5000, "description", "manual", "bookmark", 1);
		// The newest bookmark by created time, Docs at 5000, wins over Old at 1. The description
		// lists title, url and description one per line, and the start equals the created time.
		Event bookmark = new Event("1", new BookmarkService(ctx).getLastElement());
		assertEquals("Bookmark: Docs", bookmark.getTitle());
		assertEquals("title=Docs\nurl=http://docs.example\ndescription=manual", bookmark.getDescription());
		assertEquals(5000, bookmark.getStart());

		insert("content://browser/searches", "search", "backup", "date", 7000);
		Event search = new Event("1", new SearchService(ctx).getLastElement());
		assertEquals("Search: backup", search.getTitle());
		// A search event ends at the search's date.
		assertEquals(7000, search.getEnd());

		// the legacy table holds the ids of the email and organization rows
		String email = insert("content://contacts/contact_methods", "data", "ann@mail.example").getLastPathSegment();
		String company = insert("content://contacts/organizations", "company", "Acme").getLastPathSegment();
		insert("content://contacts/people", "display_name", "Ann", "primary_email", email,
				"primary_organization", company, "number", "0123");
		// The email and company ids are resolved to the address and company name.
		assertEquals("display_name=Ann\nnumber=0123\nemail=ann@mail.example\norganization=Acme",
				new Event("1", new PeopleService(ctx).getLastElement()).getDescription());
		// most people have no email or organization
		insert("content://contacts/people", "display_name", "Eva", "number", "0455");
		assertEquals("display_name=Eva\nnumber=0455\nemail=null\norganization=null",
				new Event("1", new PeopleService(ctx).getLastElement()).getDescription());

		insert("content://user_dictionary/words", "word", "zalvitra", "locale", "nl_BE", "frequency", 250);
		assertEquals("word=zalvitra\nlocale=nl_BE\nfrequency=250",
				new Event("1", new WordService(ctx).getLastElement()).getDescription());

		insert("content://call_log/calls", "number", "0123", "type", 3, "duration", 0, "date", 2000);
		// 3725 s is 1 h 2 min 5 s, shown unpadded as 1:2:5, so the end is the date plus 3,725,000
		// ms. Calls come newest first, and type 4, outside 1 to 3, is described as Call with.
		insert("content://call_log/calls", "number", "0456", "type", 4, "duration", 3725, "date", 1000);
		List<Call> calls = new CallService(ctx).listAll();
		assertEquals(Arrays.asList("0123", "0456"), Arrays.asList(calls.get(0).getNumber(), calls.get(1).getNumber()));
		Event other = new Event("1", calls.get(1));
		assertEquals("Call with 0456\nduration=1:2:5", other.getDescription());
		assertEquals(1000 + 3725000, other.getEnd());
		calls.get(0).setContact(new Contact("Bo"));
		// With a contact set, the title shows the name followed by the number in parentheses.
		assertEquals("Missed Call from Bo(0123)", new Event("1", calls.get(0)).getTitle());
	}

	@Test
	public void eventTextFormRoundTripsAndEqualsComparesEveryField() throws Exception {
		Event event = new Event("3", "Call #1", "line\nnext", 1000, 2000);
		Event back = Event.valueOf(event.toString());
		// In the text form keys and values are joined by #, pairs are joined by commas, and a #
		// inside a value becomes _, so "Call #1" comes back as "Call _1". Newlines stay as they
		// are.
		assertEquals("calendar_id#3,title#Call _1,description#line\nnext,start#1000,end#2000", event.toString());
		assertEquals(new Event("3", "Call _1", "line\nnext", 1000, 2000), back);
		assertNotEquals(new Event("3", "Call _1", "line\nnext", 1000, 2001), back);
		assertNotEquals(new Event("4", "Call _1", "line\nnext", 1000, 2000), back);
		Event noTitle = new Event("3", null, "d", 1, 1);
		// An event with a null title is unequal even to itself.
		assertNotEquals(noTitle, noTitle);
		// keys that are missing keep the defaults
		assertEquals("1", Event.valueOf("title#t").getCalendarId());
		// commas and empty values come back whole
		Event sms = new Event("2", "SMS from Bo, Ann", "", 1, 1);
		// Commas inside a value and an empty description survive the round trip.
		assertEquals(sms, Event.valueOf(sms.toString()));
	}

	@Test
	public void propertyStorageSavesListsAndResets() throws Exception {
		SharedPreferences prefs = app().getSharedPreferences("storage", Context.MODE_PRIVATE);
		PropertyFileStorageServiceImpl storage = new PropertyFileStorageServiceImpl(prefs, "items", ";", ",");
		assertTrue(storage.listAllItems().isEmpty());
		storage.saveItems(Arrays.asList("a", "b;c"));
		// Items are joined with ;, and a ; inside an item is replaced by a comma, so "b;c" comes
		// back as "b,c".
		assertEquals("a;b,c", prefs.getString("items", null));
		assertEquals(Arrays.asList("a", "b,c"), storage.listAllItems());
		storage.saveItems(Collections.<String>emptyList());
		// Saving an empty list reads back as empty, and so does reset.
		assertTrue(storage.listAllItems().isEmpty());
		storage.reset();
		assertTrue(storage.listAllItems().isEmpty());
	}
}
