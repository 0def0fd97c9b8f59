package com.galmerio.nthcameras;

/**
 * Simpler way to store the state of the running scripts
 */
public enum ScriptControllerState {
    /**
     * Not ticking, set by stop(), loadScript() or the end of the script.
     */
    IDLE,
    RUNNING,
    /**
     * PAUSED is entered by pause() and left by unpause(), whereas PAUSED_NO_PLAYERS is left by
     * attaching a player.
     */
    PAUSED,
    PAUSED_NO_PLAYERS
}
