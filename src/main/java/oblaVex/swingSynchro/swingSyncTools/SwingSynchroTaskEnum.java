/*
 * Lists the tasks a sync request can name; ReloadShell is the only one.
 */
package oblaVex.swingSynchro.swingSyncTools;

/**
 * The tasks that the sync server can ask of the application.
 */
public enum SwingSynchroTaskEnum {
    ReloadShell
}
