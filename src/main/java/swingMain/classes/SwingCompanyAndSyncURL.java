/*
 * Callback for when the company code and its sync URL work.
 */
package swingMain.classes;

public interface SwingCompanyAndSyncURL {

    void companyCodeAndURLIsWorking();
}
