/*
 * Callbacks the engine posts on the UI thread: the end of creation and synchronisation, each
 * server task, info and error texts, progress, and the request to save the user's info.
 */
package oblaVex.swingSynchro.swingSyncTools;

import oblaVex.swingDataTable.SwingDataTable;

/**
 * Told by SwingSynchroEngine, on the UI thread, of its progress, its messages and the end of its
 * asynchronous calls.
 */
public interface SwingSynchroEngineListener {

    void SwingSynchroEngineCreateNewDatabaseAsyncDidFinish();

    void SwingSynchroEngineSynchronizeAsyncDidFinish();

    void SwingSynchroEngineExecuteQueryAsyncDidFinish(SwingDataTable ds);

    void SwingSynchroEngineSynchroTask(SwingSynchroTaskEnum task);

    void SwingSynchroEngineUiMessageInfo(String msg);

    void SwingSynchroEngineUiMessageError(String msg);

    /** The progress in percent, as text ("42.57") */
    void SwingSynchroEngineUiProgress(String progress);

    void SwingSynchroEngineHideSyncUI();

    void saveUserInfo();
}
