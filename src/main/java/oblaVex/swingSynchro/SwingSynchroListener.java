/*
 * Callbacks for the end of the three asynchronous synchro calls; the query's callback carries its
 * table.
 */
package oblaVex.swingSynchro;

import oblaVex.swingDataTable.SwingDataTable;

/**
 * Told when an asynchronous call of SwingSynchro ends, on the UI thread.
 */
public interface SwingSynchroListener {

    void createNewDatabaseDidFinish();

    void synchronizeAsyncDidFinish();

    void executeQueryAsyncDidFinish(SwingDataTable dataTable);
}
