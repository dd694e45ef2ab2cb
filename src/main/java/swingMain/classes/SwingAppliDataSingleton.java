/*
 * Process-wide holder of one SwingAppliData. getInstance creates it lazily, with double-checked
 * locking on a volatile field so that other threads see a fully built instance. setAppliData
 * ignores null, so once set the data can be replaced but never cleared.
 */
package swingMain.classes;

public class SwingAppliDataSingleton {

    private SwingAppliData appliData;
    private static volatile SwingAppliDataSingleton INSTANCE = null;

    private SwingAppliDataSingleton() {
    }

    public SwingAppliData getAppliData() {
        return appliData;
    }

    public void setAppliData(SwingAppliData argAppliData) {
        if (argAppliData != null) {
            this.appliData = argAppliData;
        }
    }

    public static SwingAppliDataSingleton getInstance() {
        if (INSTANCE == null) {
            synchronized (SwingAppliDataSingleton.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SwingAppliDataSingleton();
                }
            }
        }

        return INSTANCE;
    }


}
