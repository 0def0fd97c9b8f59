/*
 * Holds one scene of a script: the camera players are teleported to, and how long the scene lasts.
 */
package com.galmerio.nthcameras;

public class ScriptEntry {

    private final String cameraName;
    /**
     * Counted down by the controller's tick granularity; at zero or below the next scene starts.
     */
    private final long delay;

    public ScriptEntry(String cameraName, long delay) {
        this.cameraName = cameraName;
        this.delay = delay;
    }

    public String getCameraName() {
        return this.cameraName;
    }

    public long getDelay() {
        return this.delay;
    }
}
