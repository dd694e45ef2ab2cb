/*
 * Holds the signed-in user's credentials and profile and checks them against the local database.
 * The caller first stores company code, name and password with setUserDataWithCompanyCode, then
 * calls authenticateUserWithDatabase. That method fills the device, company, base-user,
 * supervisor, navigation and language fields from the first matching row. The static flag
 * SwingMobileApplication.swingV4 chooses between two table layouts throughout: sw_sys_device with
 * its related tables, or sw_sys_user and sw_sys_societe with columns aliased to the same names.
 * updateUserPassword and updatePasswordExpiry then use the deviceId or userName from that login.
 */
package swingMain.classes;

import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingUtils.SwingConvert;

public class SwingBaseUserData {

    private int deviceId;
    private String userName, userPassword, companyCode, companyName;
    private int companyID;
    private String baseUserId, codeBaseUser, baseUserTreeId;
    private boolean structureNav, isSupervisor;
    private String codeLanguage;

    /**
     * Returns true only when a row matches and every field is read without an exception.
     * companyCode, userName and userPassword must be non-null, as their lengths are read first.
     */
    public boolean authenticateUserWithDatabase(SwingDatabase db) {
        boolean isUserAuthenticated = false;

        // An empty value skips the query and returns false. In the swingV4 layout companyCode must
        // still be non-empty, even though that query does not filter on it.
        if (companyCode.length() > 0 && userName.length() > 0 && userPassword.length() > 0) {
            String query = "";
            // In the swingV4 layout the name is matched case-insensitively through COLLATE NOCASE,
            // and the company comes only from the join. The other layout also filters on the
            // company code with LIKE, and it renames its columns to the names read below.
            if (SwingMobileApplication.swingV4) {
                query = "SELECT u.device_ID, u.baseUser_ID, s.company_ID, s.companyCode, s.name AS companyName, r.CodeBaseuser, r.supervisor AS isSupervisor, r.baseusertree_ID, r.structureNav, l.codeLanguage ";
                query = query + "FROM sw_sys_device AS u ";
                query = query + "INNER JOIN sw_sys_company AS s ON s.company_ID = u.company_ID ";
                query = query + "LEFT JOIN sw_sys_language AS l ON l.language_ID = u.language_ID ";
                query = query + "LEFT JOIN sw_data_baseUser AS r ON r.baseuser_ID = u.baseuser_ID ";
                query = query + "WHERE u.name = ? COLLATE NOCASE AND u.password LIKE ?";
            } else {
                query = "SELECT u.user_ID AS device_ID, u.representant_ID AS baseuser_ID, s.societe_ID AS company_ID, s.nom AS companyName, r.codeRepresentant AS CodeBaseuser, r.superviseur AS isSupervisor, r.structurecom_ID AS baseUserTree_ID, r.structureNav, l.codeLangue AS codeLanguage ";
                query = query + "FROM sw_sys_user AS u ";
                query = query + "INNER JOIN sw_sys_societe AS s ON s.societe_ID = u.societe_ID ";
                query = query + "LEFT JOIN sw_sys_langue AS l ON l.langue_ID = u.langue_ID ";
                query = query + "LEFT JOIN sw_data_representant AS r ON r.representant_ID = u.representant_ID ";
                query = query + "WHERE u.nom LIKE ? AND u.passwd LIKE ? AND s.codeSociete LIKE ?";
            }

            SwingDatabaseQuery adapterQuery = db.databaseQueryFactory();
            adapterQuery.prepareQuery(query);
            adapterQuery.addParamStringAtIndex(0, userName);
            // The password is compared in hashed form, so the stored column must hold the output
            // of SwingConvert.stringToMD5HashString.
            adapterQuery.addParamStringAtIndex(1, SwingConvert.stringToMD5HashString(userPassword));
            // The swingV4 query has two placeholders, the other query three.
            if (!SwingMobileApplication.swingV4)
                adapterQuery.addParamStringAtIndex(2, companyCode);
            SwingDataTable dt = adapterQuery.executeAdapterQuery();
            // When several users match, only the first row is used.
            if (dt != null && dt.rows.size() > 0) {
                SwingDataRow dr = dt.rows.get(0);

                // If a read fails, the fields already read keep their new values and the method
                // returns false.
                try {
                    // Save row values
                    this.deviceId = dr.fieldValueAsIntegerByName("device_ID");
                    this.companyID = dr.fieldValueAsIntegerByName("company_ID");
                    this.baseUserId = dr.fieldValueAsStringByName("baseuser_ID");
                    this.companyName = dr.fieldValueAsStringByName("companyName");
                    this.isSupervisor = dr.fieldValueAsBooleanByName("isSupervisor", false);
                    this.structureNav = dr.fieldValueAsBooleanByName("structureNav", false);
                    this.codeLanguage = dr.fieldValueAsStringByName("codeLanguage", "EN");
                    this.codeBaseUser = dr.fieldValueAsStringByName("CodeBaseuser");
                    this.baseUserTreeId = dr.fieldValueAsStringByName("baseusertree_ID");

                    // Only the swingV4 query selects companyCode, and the stored value replaces
                    // the one given at login.
                    if (SwingMobileApplication.swingV4)
                        this.companyCode = dr.fieldValueAsStringByName("companyCode");

                    isUserAuthenticated = true;
                } catch (Exception e) {
                    Log.e("SwingMobile", "[SwingBaseUserData]{authenticateUserWithDatabase} " + "exception throwed when trying to save user data : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return isUserAuthenticated;
    }

    /**
     * Only stores the values; nothing is checked until authenticateUserWithDatabase runs.
     */
    public void setUserDataWithCompanyCode(String companyCode, String userName,
                                           String userPassword) {
        this.companyCode = companyCode;
        this.userName = userName;
        this.userPassword = userPassword;
    }

    /**
     * Hashes strPassword, writes it and possibly passwordExpiry, and returns the result of
     * executeNonQuery. passwordExpiry must be non-null: the text "null" in any case stores SQL
     * NULL, and anything else is parsed and reformatted by SwingConvert.
     */
    public boolean updateUserPassword(String strPassword, String passwordExpiry, SwingDatabase db) {
        boolean passwordUpdated = false;

        String query = "";
        SwingDatabaseQuery adapterQuery;
        String passwordExpiryDate = null;

        boolean hasPasswordExpiryColumn = false;
        String tableName = (SwingMobileApplication.swingV4) ? "sw_sys_device" : "sw_sys_user";

        // The expiry column may be absent, so the SET clause and the bound values are built to
        // match. With the column, swingV4 gives UPDATE sw_sys_device SET password = ?,
        // passwordExpiry = ? WHERE name = ? COLLATE NOCASE, bound to hash, expiry and userName.
        hasPasswordExpiryColumn = db.columnExists("passwordExpiry", tableName);

        if (SwingMobileApplication.swingV4) {
            query = "UPDATE sw_sys_device SET password = ?";
            if (hasPasswordExpiryColumn)
                query += ", passwordExpiry = ?";
            query += " WHERE name = ? COLLATE NOCASE";
        } else {
            query = "UPDATE sw_sys_user SET passwd = ?";
            if (hasPasswordExpiryColumn)
                query += ", passwordExpiry = ?";
            // deviceId holds user_ID in this layout, because the older login query aliases
            // u.user_ID as device_ID.
            query += " WHERE user_ID = ?";
        }

        strPassword = SwingConvert.stringToMD5HashString(strPassword);
        passwordExpiryDate = (passwordExpiry.equalsIgnoreCase("null")) ? null : SwingConvert.dateTimeToString(SwingConvert.stringToDateTime(passwordExpiry));


        if (hasPasswordExpiryColumn) {
            if (SwingMobileApplication.swingV4)
                adapterQuery = db.databaseQueryFactoryWithQuery(query, strPassword, passwordExpiryDate, userName);
            else
                adapterQuery = db.databaseQueryFactoryWithQuery(query, strPassword, passwordExpiryDate, SwingConvert.integerToString(deviceId));
        } else {
            if (SwingMobileApplication.swingV4)
                adapterQuery = db.databaseQueryFactoryWithQuery(query, strPassword, userName);
            else
                adapterQuery = db.databaseQueryFactoryWithQuery(query, strPassword, SwingConvert.integerToString(deviceId));
        }

        if (adapterQuery.executeNonQuery())
            passwordUpdated = true;

        return passwordUpdated;
    }


    /**
     * Writes the expiry for the row whose device_ID equals the deviceId read at login.
     */
    public void updatePasswordExpiry(String passwordExpiry, SwingDatabase db) {
        String query = "";
        SwingDatabaseQuery adapterQuery;

        query = "UPDATE sw_sys_device SET passwordExpiry = ? WHERE device_ID = ?";

        adapterQuery = db.databaseQueryFactory();
        adapterQuery.prepareQuery(query);

        // Non-empty input is parsed and then formatted by SwingConvert before binding; null or
        // empty input binds SQL NULL.
        if (passwordExpiry != null && !passwordExpiry.isEmpty())
            adapterQuery.addParamStringAtIndex(0, SwingConvert.dateTimeToString(SwingConvert.stringToDateTime(passwordExpiry)));
        else
            adapterQuery.addParamNullAtIndex(0);

        adapterQuery.addParamIntegerAtIndex(1, deviceId);

        adapterQuery.executeNonQuery();
    }

    public void setCompanyID(int companyID) {
        this.companyID = companyID;
    }

    public int getCompanyID() {
        return companyID;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getBaseUserId() {
        return baseUserId;
    }

    public String getCodeBaseUser() {
        return codeBaseUser;
    }

    public String getBaseUserTreeId() {
        return baseUserTreeId;
    }

    public boolean isStructureNav() {
        return structureNav;
    }

    public boolean isSupervisor() {
        return isSupervisor;
    }

    public String getCodeLanguage() {
        return codeLanguage;
    }

    /**
     * Replaces the language code read at login.
     */
    public void setCodeLanguage(String argLanguage) {
        codeLanguage = argLanguage;
    }

}
