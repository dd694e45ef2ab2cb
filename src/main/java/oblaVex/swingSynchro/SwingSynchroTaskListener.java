/*
 * Receives work the server asks for: saving the user's info, or one named task.
 */
package oblaVex.swingSynchro;

import oblaVex.swingSynchro.swingSyncTools.SwingSynchroTaskEnum;

/**
 * Does the tasks that the sync server asks of the application.
 */
public interface SwingSynchroTaskListener {

    void saveUserInfo();

    void synchroTask(SwingSynchroTaskEnum task);
}
