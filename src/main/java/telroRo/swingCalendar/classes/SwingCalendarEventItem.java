/*
 * Holds one calendar event in fields that have no setters. eventItemsWithConfig builds the list of
 * events: the XML's root element gives a query, the database runs it, and each result row becomes
 * an item.
 */
package telroRo.swingCalendar.classes;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.xml.sax.InputSource;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;

/**
 * SwingCalendarEventItem
 * An event of a calendar: its primary key, its start and end, its subject and who may read it.
 */
public class SwingCalendarEventItem
{
	/**
	 * A single shared formatter is enough because DateTimeFormatter is immutable; a text that does
	 * not match the pattern makes parse throw.
	 */
	private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private String primaryKey;
	private LocalDateTime startDate;
	private LocalDateTime endDate;
	private String subject;
	private SwingCalendarEventPrivacyLevel privacyLevel;

	public SwingCalendarEventItem(String primaryKey, LocalDateTime startDate, LocalDateTime endDate, String subject, SwingCalendarEventPrivacyLevel privacyLevel)
	{
		this.primaryKey = primaryKey;
		this.startDate = startDate;
		this.endDate = endDate;
		this.subject = subject;
		this.privacyLevel = privacyLevel;
	}

	public String getPrimaryKey()
	{
		return primaryKey;
	}

	public LocalDateTime getStartDate()
	{
		return startDate;
	}

	/** The end, null when the event has none */
	public LocalDateTime getEndDate()
	{
		return endDate;
	}

	public String getSubject()
	{
		return subject;
	}

	public SwingCalendarEventPrivacyLevel getPrivacyLevel()
	{
		return privacyLevel;
	}

	/**
	 * The text a search looks in: the subject, none for a private event of someone else, whose
	 * cell does not show it
	 */
	@Override
	public String toString()
	{
		return (privacyLevel == SwingCalendarEventPrivacyLevel.PrivateSomeoneElse || subject == null) ? "" : subject;
	}

	/**
	 * The events of a calendar list's configuration, {@code <calendarList query="SELECT ..."/>}.
	 * The query gives each event's primaryKey, startDate and endDate ("yyyy-MM-dd HH:mm:ss", the
	 * end may be NULL), subject and privacyLevel (0 Public, 1 Private, 2 PrivateSomeoneElse).
	 * @return the events in the query's order, none when the configuration or the query fails
	 */
	public static ArrayList<SwingCalendarEventItem> eventItemsWithConfig(SwingDatabase database, String configXml)
	{
		ArrayList<SwingCalendarEventItem> items = new ArrayList<SwingCalendarEventItem>();
		try
		{
			// Only the root element's query attribute is read; malformed XML throws and ends up in
			// the catch.
			String query = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(configXml))).getDocumentElement().getAttribute("query");
			SwingDataTable table = database.databaseQueryFactoryWithQuery(query).executeAdapterQuery();
			// A null table gives an empty list rather than an error.
			if (table != null)
			{
				for (SwingDataRow row : table.rows)
				{
					// A NULL end gives an event with no end, which the list cell shows by its
					// start time alone.
					String endDate = row.fieldValueAsStringByName("endDate");
					// privacyLevel indexes values() by position, so a number outside 0 to 2
					// throws. As with a bad date, the loop then stops, and the events read before
					// that row are still returned.
					items.add(new SwingCalendarEventItem(row.fieldValueAsStringByName("primaryKey"),
							LocalDateTime.parse(row.fieldValueAsStringByName("startDate"), DATE_TIME_FORMAT),
							(endDate != null) ? LocalDateTime.parse(endDate, DATE_TIME_FORMAT) : null,
							row.fieldValueAsStringByName("subject"),
							SwingCalendarEventPrivacyLevel.values()[row.fieldValueAsIntegerByName("privacyLevel")]));
				}
			}
		}
		catch (Exception e)
		{
			Log.e("SwingMobile", "[SwingCalendarEventItem]{eventItemsWithConfig} " + e);
		}
		return items;
	}
}
