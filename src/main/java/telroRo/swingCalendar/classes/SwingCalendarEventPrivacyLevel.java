/*
 * eventItemsWithConfig maps the column through values() by position, so reordering these constants
 * changes what each number means.
 */
package telroRo.swingCalendar.classes;

/**
 * Who may read an event: everyone, its owner (the current user), or someone else than the current
 * user. In that order, the database's privacyLevel column holds 0, 1 or 2.
 */
public enum SwingCalendarEventPrivacyLevel
{
	Public,
	Private,
	PrivateSomeoneElse
}
