/*
 * Mutable holder for one completion flag, false at start.
 */
package io.prover.cameralib.util;

public class TaskSyncWaiter {
    public boolean done = false;
}
