package com.galmerio.nthcameras;

/**
 * start() returns OK with no players attached and waits in PAUSED_NO_PLAYERS.
 */
public enum ScriptStartResult {
    OK,                         // started ok, optionally still waiting on clients to join
    NO_PLAYERS_ATTACHED,        // unused if start() is just going to wait on players attaching
    NO_SCRIPT_ENTRIES,          // no scene entries found in the script
    ALREADY_RUNNING             // script is already running
}
