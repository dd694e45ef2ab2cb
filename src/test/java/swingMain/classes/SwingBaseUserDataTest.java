/*
 * Tests the base user's jobs and the database query API against a fresh local SwingDatabase. Setup
 * creates four tables, each with one linked row: company 1, language 2, base user 7 and device 5.
 * The device password is stored as SwingConvert's MD5 hash string of "secret". Each test builds
 * users from company code, name and password, and runs them against that database, which is
 * deleted after every test.
 */
package swingMain.classes;

import static org.junit.Assert.*;

import com.elratix.swingmobileengine.SwingMobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingUtils.SwingConvert;

/** The base user's jobs on a local database with the first commit's tables, and the query rules they rest on */
@RunWith(RobolectricTestRunner.class)
public class SwingBaseUserDataTest {
    private SwingDatabase db;

    @Before
    public void setUp() {
        // A static flag, set before the database object is made, so every test here runs with it
        // true.
        SwingMobileApplication.swingV4 = true;
        db = new SwingDatabase(RuntimeEnvironment.getApplication());
        // Every statement below needs an open database.
        assertTrue(db.openDatabase());
        for (String sql : new String[]{
                "CREATE TABLE sw_sys_company (company_ID INTEGER, companyCode TEXT, name TEXT)",
                "CREATE TABLE sw_sys_language (language_ID INTEGER, codeLanguage TEXT)",
                "CREATE TABLE sw_data_baseUser (baseuser_ID INTEGER, CodeBaseuser TEXT, supervisor INTEGER, baseusertree_ID INTEGER, structureNav INTEGER)",
                "CREATE TABLE sw_sys_device (device_ID INTEGER, baseUser_ID INTEGER, company_ID INTEGER, language_ID INTEGER, name TEXT, password TEXT, passwordExpiry TEXT)",
                "INSERT INTO sw_sys_company VALUES (1, 'ISB', 'ISB Demo')",
                "INSERT INTO sw_sys_language VALUES (2, 'FR')",
                "INSERT INTO sw_data_baseUser VALUES (7, 'U7', 1, 3, NULL)",
                "INSERT INTO sw_sys_device VALUES (5, 7, 1, 2, 'tab1', '" + SwingConvert.stringToMD5HashString("secret") + "', NULL)"}) {
            // A setup statement that fails stops the test here rather than in a later, less clear
            // assert.
            assertTrue(db.executeNonQueryWithString(sql));
        }
    }

    @After
    public void tearDown() {
        // Deleting the database after each test makes every test start from the same seed rows.
        db.deleteDatabase();
    }

    private SwingBaseUserData user(String name, String password) {
        SwingBaseUserData user = new SwingBaseUserData();
        user.setUserDataWithCompanyCode("ISB", name, password);
        return user;
    }

    @Test
    public void authenticatesOnlyTheRightUserAndPassword() {
        SwingBaseUserData user = user("tab1", "secret");
        // Device tab1 with the hash of "secret" matches device 5, so its other fields resolve
        // through it: base user 7, tree 3, supervisor 1 read as true, language 2 as FR, and
        // company 1 as ISB Demo.
        assertTrue(user.authenticateUserWithDatabase(db));
        assertEquals(5, user.getDeviceId());
        assertEquals("7", user.getBaseUserId());   // selected as baseUser_ID, read as baseuser_ID
        assertEquals("3", user.getBaseUserTreeId());
        assertTrue(user.isSupervisor());
        assertFalse(user.isStructureNav());         // NULL gives the default
        assertEquals("FR", user.getCodeLanguage());
        assertEquals("ISB Demo", user.getCompanyName());

        // A wrong password, an unknown name and an empty password each fail.
        assertFalse(user("tab1", "wrong").authenticateUserWithDatabase(db));
        assertFalse(user("nobody", "secret").authenticateUserWithDatabase(db));
        assertFalse(user("tab1", "").authenticateUserWithDatabase(db));
    }

    @Test
    public void updatesPasswordWithAndWithoutExpiryColumn() {
        SwingBaseUserData user = user("tab1", "secret");
        // A date with no time is stored with midnight added, so 2030-01-31 becomes 2030-01-31
        // 00:00:00.
        assertTrue(user.updateUserPassword("new", "2030-01-31", db));
        assertTrue(user("tab1", "new").authenticateUserWithDatabase(db));
        assertEquals("2030-01-31 00:00:00", db.executeScalarQueryWithString("SELECT passwordExpiry FROM sw_sys_device"));

        // The string "null" stores SQL NULL, not the text.
        assertTrue(user.updateUserPassword("newer", "null", db));
        assertNull(db.executeScalarQueryWithString("SELECT passwordExpiry FROM sw_sys_device"));

        // With the expiry column gone, the password update still succeeds and the new password
        // works, so the column is optional.
        db.executeNonQueryWithString("ALTER TABLE sw_sys_device DROP COLUMN passwordExpiry");
        assertFalse(db.columnExists("passwordExpiry", "sw_sys_device"));
        assertTrue(user.updateUserPassword("third", "2030-01-31", db));
        assertTrue(user("tab1", "third").authenticateUserWithDatabase(db));
    }

    @Test
    public void updatesPasswordExpiryOrClearsIt() {
        SwingBaseUserData user = user("tab1", "secret");
        assertTrue(user.authenticateUserWithDatabase(db));
        user.updatePasswordExpiry("2031-05-06 07:08:09", db);
        assertEquals("2031-05-06 07:08:09", db.executeScalarQueryWithString("SELECT passwordExpiry FROM sw_sys_device"));
        // An empty string clears the expiry to NULL.
        user.updatePasswordExpiry("", db);
        assertNull(db.executeScalarQueryWithString("SELECT passwordExpiry FROM sw_sys_device"));
    }

    @Test
    public void queryBindsByIndexAndReadsTypedValues() {
        SwingDatabaseQuery query = db.databaseQueryFactory();
        query.prepareQuery("SELECT name, device_ID, passwordExpiry, ? AS second FROM sw_sys_device WHERE device_ID = ?");
        // Indexes are zero-based in placeholder order: index 0 is the ? in the select list and
        // index 1 the one in WHERE. Binding them out of order still gives the right statement.
        query.addParamIntegerAtIndex(1, 5);   // set before index 0
        query.addParamStringAtIndex(0, "x");
        SwingDataTable table = query.executeAdapterQuery();
        assertEquals(1, table.rows.size());
        assertEquals(4, table.columns.size());
        SwingDataRow row = table.rows.get(0);
        // Name lookup ignores case: SECOND finds second, and device_id finds device_ID.
        assertEquals("x", row.fieldValueAsStringByName("SECOND"));
        assertEquals(5, row.fieldValueAsIntegerByName("device_id"));
        // A NULL field gives null with no default and the default when one is given. A column that
        // does not exist also gives the default, but with no default it throws
        // IllegalArgumentException.
        assertTrue(row.fieldIsNullByName("passwordExpiry"));
        assertNull(row.fieldValueAsStringByName("passwordExpiry"));
        assertEquals("none", row.fieldValueAsStringByName("passwordExpiry", "none"));
        assertEquals("none", row.fieldValueAsStringByName("missing", "none"));
        assertTrue(row.fieldValueAsBooleanByName("missing", true));
        try {
            row.fieldValueAsStringByName("missing");
            fail("a missing column has no value");
        } catch (IllegalArgumentException expected) {
        }
        // The value tab1 is found at row 0, and a value no row holds gives -1.
        assertEquals(0, table.uniSearchRowIndexWithPrimaryKey("tab1"));
        assertEquals(-1, table.uniSearchRowIndexWithPrimaryKey("tab2"));

        // A scalar query that returns no row gives the default passed in.
        assertEquals("dflt", db.databaseQueryFactoryWithQuery("SELECT name FROM sw_sys_device WHERE name = ?", "none").executeScalarQuery("dflt"));
        // Bad SQL in an adapter query throws, while executeNonQueryWithString reports the same
        // kind of failure by returning false.
        assertThrows(android.database.SQLException.class, () -> db.databaseQueryFactoryWithQuery("SELECT nosuchcolumn FROM sw_sys_device").executeAdapterQuery());
        assertFalse(db.executeNonQueryWithString("UPDATE nosuchtable SET a = 1"));

        SwingDatabaseQuery fetch = db.databaseQueryFactoryWithQuery("SELECT * FROM sw_sys_company");
        // fetchQuery steps through rows one at a time: true for the single company row, then
        // false; closeQuery releases the query afterwards.
        assertTrue(fetch.fetchQuery());
        assertEquals(1L, fetch.fieldValueAsLongByName("company_ID"));
        assertEquals("ISB", fetch.fieldValueAsStringByName("companyCode"));
        assertFalse(fetch.fetchQuery());
        fetch.closeQuery();
    }
}
