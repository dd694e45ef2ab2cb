package swingMain.classes;

public class SwingAppliDataSingleton {

    private SwingAppliData argAppliData;
    private static volatile SwingAppliDataSingleton INSTANCE = null;

    private SwingAppliDataSingleton() {
    }

    public SwingAppliData getArgAppliData() {
        return argAppliData;
    }

    public void setArgAppliData(SwingAppliData argAppliData) {
        if (argAppliData != null) {
            this.argAppliData = argAppliData;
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
