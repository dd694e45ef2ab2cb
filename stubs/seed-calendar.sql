-- Seed rows of the calendar list (to append to stubs/sync-server-seed.sql): the events, and a form of the
-- menu's root node (confnode_ID 1) that lists them. privacyLevel: 0 Public, 1 Private, 2 PrivateSomeoneElse.
CREATE TABLE sw_data_calendarEvent (
    calendarEvent_ID INTEGER PRIMARY KEY,
    startDate VARCHAR(19) NOT NULL,
    endDate VARCHAR(19),
    subject VARCHAR(200),
    privacyLevel INTEGER NOT NULL
);
INSERT INTO sw_data_calendarEvent VALUES (1, '2025-06-02 09:00:00', '2025-06-02 10:00:00', 'Weekly team meeting', 0);
INSERT INTO sw_data_calendarEvent VALUES (2, '2025-06-02 14:00:00', '2025-06-02 15:30:00', 'Customer visit: Dupont', 0);
INSERT INTO sw_data_calendarEvent VALUES (3, '2025-06-03 08:30:00', '2025-06-03 09:00:00', 'Dentist', 1);
INSERT INTO sw_data_calendarEvent VALUES (4, '2025-06-03 11:00:00', '2025-06-03 12:00:00', 'Salary review with Martin', 2);
INSERT INTO sw_data_calendarEvent VALUES (5, '2025-06-05 10:00:00', NULL, 'Delivery of the stock order', 0);
INSERT INTO sw_data_calendarEvent VALUES (6, '2025-06-05 16:00:00', '2025-06-05 17:00:00', 'Quarterly sales review', 0);
INSERT INTO sw_data_confElement (confelement_ID, confnode_ID, elementType, label, className, position, formXml, targetConfnode_ID)
VALUES (110, 1, 'FORM', 'Calendar', NULL, 110,
'<form><control type="CalendarList" name="calendarList" x="0" y="0" width="320" height="460"><![CDATA[<calendarList query="SELECT calendarEvent_ID AS primaryKey, startDate, endDate, subject, privacyLevel FROM sw_data_calendarEvent ORDER BY startDate"/>]]></control></form>',
NULL);
