/*
 * Callbacks gathered by addTarget all run on each callMethod. setParams only stores a value, which
 * callMethod does not pass on.
 */
package telroRo;

import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * An event of a control: calling it calls each of its targets in the order they were added.
 */
public class SwingEventManager {
    private final ArrayList<Callable<Object>> targets = new ArrayList<>();
    private Object params;

    public void addTarget(Callable<Object> target) {
        targets.add(target);
    }

    /** What the event is about, for its targets */
    public void setParams(Object params) {
        this.params = params;
    }

    public void callMethod() {
        // Iterates over a copy, so a target that adds targets does not break the loop, and the new
        // targets run on the next call.
        for (Callable<Object> target : new ArrayList<>(targets)) {
            // A failing target is logged and the others still run.
            try {
                target.call();
            } catch (Exception e) {
                Log.e("SwingMobile", "[SwingEventManager]{callMethod} " + e);
            }
        }
    }
}
