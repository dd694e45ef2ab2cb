/*
 * Creates a calendar-event table in the local database and fills it with six events spread over
 * yesterday, today and three days ahead. They are shown through a CalendarList form whose query
 * renames the key column to primaryKey. The list groups rows into day sections and scrolls to
 * today on its first layout. An event of privacy level 2 shows its time and Private mark without
 * its subject. Taps reach an event listener that the test records as key-and-pan strings.
 * Searching runs a background filter that publishes on the main looper, so the helpers idle the
 * looper until the expected row count appears.
 */
package telroRo.swingCalendar.forms.swingCalendarListView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import oblaVex.swingApplication.SwingApplication;
import swingMain.classes.SwingAppliData;
import telroRo.swingCalendar.classes.SwingCalendarEventItem;
import telroRo.swingCalendar.classes.SwingCalendarEventPrivacyLevel;
import telroRo.swingControl.forms.SwingControlView;

/** The calendar list as a form shows it, from events of the local database, and the rules it rests on */
@RunWith(RobolectricTestRunner.class)
public class SwingCalendarListViewTest {
    /**
     * Dates are taken relative to the day the test runs, so the today section and its header text
     * follow the clock.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private SwingAppliData appliData;
    private SwingCalendarListView list;
    private ListView listView;
    /**
     * Each listener call is recorded as the event's key, a space, then the calendarPan flag.
     */
    private final ArrayList<String> selected = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        appliData = new SwingAppliData(activity, new SwingApplication(activity));
        // openDatabase must succeed before the table is created; tearDown deletes the database so
        // each test starts from an empty one.
        assertTrue(appliData.getDatabase().openDatabase());
        // The columns are the ones the form's query selects, in that order.
        appliData.getDatabase().executeNonQueryWithString("CREATE TABLE sw_data_calendarEvent (calendarEvent_ID INTEGER, startDate TEXT, endDate TEXT, subject TEXT, privacyLevel INTEGER)");
        insert(1, TODAY.minusDays(1), "09:00:00", "10:00:00", "Team meeting", 0);
        insert(2, TODAY.minusDays(1), "14:00:00", "15:30:00", "Customer visit", 0);
        insert(3, TODAY, "08:30:00", "09:00:00", "Dentist", 1);
        insert(4, TODAY, "11:00:00", "12:00:00", "Salary review", 2);
        insert(5, TODAY, "16:00:00", "17:00:00", "Sales REVIEW", 0);
        // A null end is stored as SQL NULL, and three days ahead gives a third section with this
        // one event.
        insert(6, TODAY.plusDays(3), "10:00:00", null, "Delivery", 0);
        String form = "<form><control type=\"CalendarList\" name=\"cal\" x=\"0\" y=\"0\" width=\"320\" height=\"200\"><![CDATA["
                + "<calendarList query=\"SELECT calendarEvent_ID AS primaryKey, startDate, endDate, subject, privacyLevel FROM sw_data_calendarEvent ORDER BY startDate\"/>"
                + "]]></control></form>";
        SwingControlView formView = new SwingControlView(activity, form, appliData);
        activity.setContentView(formView);
        // 100 ms of looper time lets the list load its rows and make the first layout, which
        // scrolls to today.
        idle();
        list = (SwingCalendarListView) formView.getChildAt(0);
        // The ListView is the list's second child.
        listView = (ListView) list.getChildAt(1);
        list.setEventListener((eventItem, calendarPan) -> selected.add(eventItem.getPrimaryKey() + " " + calendarPan));
    }

    @After
    public void tearDown() {
        appliData.getDatabase().deleteDatabase();
    }

    private void insert(int id, LocalDate day, String start, String end, String subject, int privacyLevel) {
        // Every value is bound as a string to a placeholder; a date becomes the day's ISO text, a
        // space and the time.
        appliData.getDatabase().databaseQueryFactoryWithQuery("INSERT INTO sw_data_calendarEvent VALUES (?, ?, ?, ?, ?)", "" + id,
                day + " " + start, (end != null) ? day + " " + end : null, subject, "" + privacyLevel).executeNonQuery();
    }

    private static void idle() {
        // idleFor moves the main looper's clock forward, so tasks posted with a delay of up to 100
        // ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** The texts a row shows, '|' between them */
    private static String shown(View view) {
        // Hidden or gone views add nothing, so a row's text hidden for privacy does not appear.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        // A view that is neither a TextView nor a ViewGroup adds an empty string, because the loop
        // condition fails at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static void tap(View view) {
        // A down and an up at the same time and at point (5, 5), inside the row, make a tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private void search(String text, int rows) throws InterruptedException {
        ((EditText) list.getSearchBar().getChildAt(0)).setText(text);
        // The filter runs on its own thread, then publishes on the main looper
        for (int i = 0; i < 300 && listView.getCount() != rows; i++) {
            // The loop polls up to 300 times, each a 10 ms sleep plus a looper idle, about three
            // seconds at most; then the count must match.
            Thread.sleep(10);
            idle();
        }
        assertEquals(rows, listView.getCount());
    }

    @Test
    public void formListsEventsUnderTheirDaysFromToday() {
        // Six events fall into three day sections: two yesterday, three today, one three days
        // ahead.
        assertEquals(3, list.sections.size());
        assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(list.sections.get(0).getEvents().size(), list.sections.get(1).getEvents().size(), list.sections.get(2).getEvents().size()));
        assertFalse(list.sections.get(0).isToday());
        assertTrue(list.sections.get(1).isToday());
        assertFalse(list.sections.get(2).isToday());

        // The first layout scrolled to today; the day's header shows on its first row only
        assertEquals(2, listView.getFirstVisiblePosition());
        // The header text follows the default locale's names of days and months.
        String day = TODAY.format(DateTimeFormatter.ofPattern("EEEE d MMMM yyyy", Locale.getDefault()));
        // Visible child 0 is list position 2, today's first event; privacy level 1 shows the
        // Private mark and the subject.
        assertEquals(day + "|08:30 - 09:00|Private|Dentist|", shown(list.getListChildAt(0)));
        // Someone else's private event: its time and mark, not its text
        assertEquals("11:00 - 12:00|Private|", shown(list.getListChildAt(1)));
    }

    @Test
    public void tapSelectsEventButNotSomeoneElsesPrivateOne() {
        // Tapping Dentist reports key 3 with calendarPan true, and the row stays selected.
        tap(list.getListChildAt(0));
        assertEquals(Arrays.asList("3 true"), selected);
        assertTrue(list.getListChildAt(0).isSelected());

        // The level 2 event is neither reported nor selected, so the record keeps only the first
        // tap.
        tap(list.getListChildAt(1));
        assertEquals(Arrays.asList("3 true"), selected);
        assertFalse(list.getListChildAt(1).isSelected());
    }

    @Test
    public void searchFiltersCaseInsensitivelyAndHidesSomeoneElsesPrivateText() throws InterruptedException {
        // "review" matches "Sales REVIEW" despite the case, but not the hidden subject of "Salary
        // review", which leaves one row in one section.
        search("review", 1);
        assertEquals(1, ((SwingCalendarListViewAdapter) listView.getAdapter()).getSections().length);
        // The only row left is key 5.
        assertEquals("5", ((SwingCalendarEventItem) listView.getItemAtPosition(0)).getPrimaryKey());

        // Clearing the search brings back all six rows and the three sections.
        search("", 6);
        assertEquals(3, ((SwingCalendarListViewAdapter) listView.getAdapter()).getSections().length);
    }

    @Test
    public void scrollToDateGoesToTheDayOrTheEvent() {
        // A day's date (its first event's start) with an event's key goes to the event
        assertTrue(list.scrollToDate(TODAY.minusDays(1).atTime(9, 0), "2"));
        // The position is read only after the looper has run.
        idle();
        // Position 1 is yesterday's second event, key 2, not the day's first row.
        assertEquals(1, listView.getFirstVisiblePosition());

        // A time before a day's first event goes to that day
        assertTrue(list.scrollToDate(TODAY.atStartOfDay(), null));
        idle();
        // Position 2 is today's first row.
        assertEquals(2, listView.getFirstVisiblePosition());

        // and so does a time after it, with or without an event's key
        assertTrue(list.scrollToDate(TODAY.atTime(12, 0), "4"));
        idle();
        // With key 4 the list goes to that event itself, position 3.
        assertEquals(3, listView.getFirstVisiblePosition());
        assertTrue(list.scrollToDate(TODAY.atTime(12, 0), null));
        idle();
        // Without a key, noon today goes back to today's first row, position 2.
        assertEquals(2, listView.getFirstVisiblePosition());

        // A time a year ahead lies past every day in the list, so false is returned.
        assertFalse(list.scrollToDate(TODAY.plusYears(1).atStartOfDay(), null));
    }

    @Test
    public void failingQueryShowsAnEmptyList() {
        Activity activity = appliData.getActivity();
        // The config is escaped text here instead of CDATA, so the form's parser unescapes it; the
        // table does not exist, so the query fails.
        SwingControlView formView = new SwingControlView(activity, "<form><control type=\"CalendarList\" name=\"cal\" x=\"0\" y=\"0\" width=\"320\" height=\"200\">"
                + "&lt;calendarList query=\"SELECT * FROM sw_data_noSuchTable\"/&gt;</control></form>", appliData);
        activity.setContentView(formView);
        idle();
        // A failing query still gives a list with no rows.
        assertEquals(0, ((ListView) ((ViewGroup) formView.getChildAt(0)).getChildAt(1)).getCount());
    }

    @Test
    public void indexerFollowsTheRowsDaysWhateverTheirOrder() {
        // c is Monday afternoon but comes after Tuesday's b, so the rows are not grouped by day.
        LocalDateTime monday = LocalDateTime.of(2025, 6, 2, 9, 0);
        SwingCalendarEventItem a = new SwingCalendarEventItem("a", monday, null, "A", SwingCalendarEventPrivacyLevel.Public);
        SwingCalendarEventItem b = new SwingCalendarEventItem("b", monday.plusDays(1), null, "B", SwingCalendarEventPrivacyLevel.Public);
        SwingCalendarEventItem c = new SwingCalendarEventItem("c", monday.plusHours(8), null, "C", SwingCalendarEventPrivacyLevel.Public);
        SwingCalendarListSection mon = new SwingCalendarListSection(monday);
        mon.getEvents().addAll(Arrays.asList(a, c));
        SwingCalendarListSection tue = new SwingCalendarListSection(monday.plusDays(1));
        tue.getEvents().add(b);
        // The sections are Monday and Tuesday, and the rows are in the order a, b, c.
        SwingCalendarListViewIndexer indexer = new SwingCalendarListViewIndexer(new ArrayList<>(Arrays.asList(mon, tue)), new ArrayList<>(Arrays.asList(a, b, c)));

        // Each position maps to its own event's day: a and c to Monday's section 0, b to Tuesday's
        // section 1.
        assertEquals(Arrays.asList(0, 1, 0), Arrays.asList(indexer.getSectionForPosition(0), indexer.getSectionForPosition(1), indexer.getSectionForPosition(2)));
        // Row 2 is c, so the answer is Monday's section 0.
        assertEquals(0, indexer.getSectionForPosition(9));  // clipped to the last row
        // Tuesday's first row is position 1.
        assertEquals(1, indexer.getPositionForSection(1));
        assertEquals(-1, indexer.getPositionForSection(2)); // no following section

        // With no sections and no rows, position 0 still gives section 0, and there are no section
        // labels.
        SwingCalendarListViewIndexer empty = new SwingCalendarListViewIndexer(new ArrayList<>(), new ArrayList<>());
        assertEquals(0, empty.getSectionForPosition(0));
        assertEquals(0, empty.getSections().length);
    }
}
