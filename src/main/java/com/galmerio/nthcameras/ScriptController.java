package com.galmerio.nthcameras;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Contains info for one instance of a configured script, including loaded entries, attached players,
 * configuration information, and current tick information for next()scene
 */
public class ScriptController {

    private NthCameras plugin;

    /**
     * Order matters: tick() and next() walk this list through scriptIterator, so an entry's
     * position is its play order.
     */
    private List<ScriptEntry> script = new LinkedList<ScriptEntry>();      // contains raw configured entries from the config
    private ScriptEntry currentEntry = null;                                      // current running entry
    /**
     * Same units as getScriptTickGranularity(). For example, delay 100 with granularity 20 moves
     * on after five tick() calls. It is -1 once the script has run out.
     */
    private long currentEntryDelay;                                               // ticks remaining before next() scene
    /**
     * Stays null until the first rewind(), so hasNext() and next() need start() or rewind() to
     * have run.
     */
    private Iterator<ScriptEntry> scriptIterator = null;                          // runtime iterator for simple traversal

    /**
     * A set, so attaching the same player twice keeps one entry.
     */
    private Set<Player> cameraPlayers = new HashSet<Player>();
    private ScriptControllerState controllerState = ScriptControllerState.IDLE;
    private boolean cycleToStart = false;                                         // whether or not to cycle to start after scene

    public ScriptController(NthCameras plugin) {
        this.plugin = plugin;
    }

    /**
     * Not expected to do anything fancy in terms of error checking or validation, just make sure
     * the tick is okay and if so decrement the counter.  For efficiency we don't want to bother
     * starting at the initial state, this assumes we've already teleported to the first location and
     * did any initial processing required
     */
    public void tick() {

        // only support running mode right now
        if (controllerState != ScriptControllerState.RUNNING)
            return;

        // decrement the delay
        this.currentEntryDelay -= plugin.getScriptTickGranularity();

        // if we've hit the delay, trigger the next scene
        if (this.currentEntryDelay <= 0) {
            next();
        }
    }

    /**
     * Load a named script from the configuration source and add all of it's entries
     * @param config the configuration reference
     * @param scriptName the name of the element to lookup
     * @return true if the script was loaded successfully, false otherwise
     */
    public boolean loadScript(ConfigurationSection config, String scriptName) {

        boolean parseErrors = false;
        // Stops and empties the list before the name check, so an unknown name leaves the
        // controller idle with no entries.
        stop();
        script.clear();

        if (!config.contains(scriptName)) {
            plugin.logInfoMessage("No entry by this name " + scriptName);
            return false;
        }

        // load up all the maps in the entry
        List<?> entries = config.getList(scriptName);
        if (entries == null)
            return false;
        plugin.logInfoMessage(entries.toString());
        for (Object entry: entries) {
            try {
                // A bad entry is skipped but the rest are kept. A null delay fails when unboxed
                // and lands in the catch.
                this.script.add(new ScriptEntry(
                        (String)((Map<?, ?>)entry).get("name"),
                        (Integer)((Map<?, ?>)entry).get("delay")
                ));
            } catch (Exception e) {
                // thrown from a failed cast or a missing value
                parseErrors = true;
                if (plugin.DEBUG)
                    e.printStackTrace();
            }
        }

        plugin.logInfoMessage(String.format("Script contains %d entries.", this.script.size()));

        // False if any entry failed, even when others loaded.
        return !parseErrors;
    }

    public void setCycleToStart(boolean cycleToStart) {
        this.cycleToStart = cycleToStart;
    }

    public void rewind() {
        // Fresh iterator, then next() at once makes the first entry current and teleports players
        // to it.
        this.scriptIterator = script.iterator();
        next();
    }

    /**
     * See scriptIterator: null before the first rewind().
     */
    public boolean hasNext() {
        return this.scriptIterator.hasNext();
    }

    public void next() {

        // advance to the next scene
        if (hasNext()) {
            this.currentEntry = scriptIterator.next();
            this.currentEntryDelay = currentEntry.getDelay();
            // teleport the players to the new camera location immediately
            teleportPlayersToCamera(currentEntry.getCameraName());
        }
        // cycle back to the start of the list and refresh the current entry if set for cycling and we have entries
        else if (cycleToStart && !script.isEmpty()) {
            // The non-empty check above guarantees rewind()'s next() finds an entry, so this
            // cannot recurse endlessly.
            if (plugin.DEBUG)
                this.plugin.logInfoMessage("Cycle to start - rewinding.");
            rewind();
        }
        // simply stop - attached players stay attached
        else {
            // Attached players stay attached; only the state goes to IDLE.
            this.currentEntry = null;
            this.currentEntryDelay = -1;
            // end of the script
            stop();
        }

    }

    public ScriptEntry getCurrentEntry() {
        return this.currentEntry;
    }

    /**
     * The name is lowercased like the camera keys. An unknown or null camera only logs; players
     * stay put and the entry's delay still runs.
     */
    public void teleportPlayersToCamera(String cameraName) {

        cameraName = cameraName == null ? null : cameraName.toLowerCase();

        if (plugin.cameras.containsKey(cameraName)) {
            Location camLocation = plugin.cameras.get(cameraName);
            if (camLocation != null) {
                for (Player player : this.cameraPlayers) {
                    player.teleport(camLocation, PlayerTeleportEvent.TeleportCause.PLUGIN);
                }
            } else {
                plugin.logErrorMessage(String.format("Camera name '%s' referenced in script has NULL location.", cameraName));
            }
        } else {
            plugin.logErrorMessage(String.format("Camera name '%s' referenced in script hasn't been defined.", cameraName));
        }
    }

    public ScriptStartResult start() {
        if (this.controllerState == ScriptControllerState.RUNNING)
            return ScriptStartResult.ALREADY_RUNNING;

        if (this.script.isEmpty())
            return ScriptStartResult.NO_SCRIPT_ENTRIES;

        // Runs even with nobody attached, so currentEntry is set and a later attach can resume
        // from it. Starting from a paused state restarts at the first entry.
        rewind();

        // change the state to PAUSED_NO_PLAYERS if no attached players, otherwise RUNNING
        if (hasPlayersAttached())
            this.controllerState = ScriptControllerState.RUNNING;
        else
            this.controllerState = ScriptControllerState.PAUSED_NO_PLAYERS;

        // all started OK
        return ScriptStartResult.OK;
    }

    /**
     * Leaves players, currentEntry and the iterator as they are.
     */
    public void stop() {
        this.controllerState = ScriptControllerState.IDLE;
    }

    public boolean isRunning() {
        return this.controllerState == ScriptControllerState.RUNNING;
    }

    public boolean isPaused() {
        return this.controllerState == ScriptControllerState.PAUSED || this.controllerState == ScriptControllerState.PAUSED_NO_PLAYERS;
    }

    /**
     * Does nothing unless the controller is in the PAUSED state
     * @param teleportPlayers whether or not to teleport players on resuming
     */
    public void unpause(boolean teleportPlayers) {
        // PAUSED_NO_PLAYERS is left only by attaching a player, not here.
        if (this.controllerState != ScriptControllerState.PAUSED)
            return;
        if (teleportPlayers && this.currentEntry != null)
            this.teleportPlayersToCamera(this.currentEntry.getCameraName());
        this.controllerState = ScriptControllerState.RUNNING;
    }

    public void pause() {
        if (this.controllerState == ScriptControllerState.RUNNING)
            this.controllerState = ScriptControllerState.PAUSED;
    }

    public void attachPlayer(UUID playerId) {
        attachPlayer(Bukkit.getPlayer(playerId));
    }

    public void attachPlayer(String playerName) {
        attachPlayer(Bukkit.getPlayer(playerName));
    }

    public void attachPlayer(Player player) {

        // Offline or unknown players are ignored.
        if (player == null || !player.isOnline())
            return;

        this.cameraPlayers.add(player);

        // add flight / creative to player
        if (plugin.addFlyOnAttach() || plugin.setCreativeOnAttach()) {
            // Creative implies flight, so flight is granted when either option is on.
            player.setAllowFlight(true);
            player.setFlying(true);
        }

        // set to creative
        if (plugin.setCreativeOnAttach()) {
            player.setGameMode(GameMode.CREATIVE);
        }

        // hide the camera player from all online players
        if (plugin.invisibleCameraPlayers()) {
            // Only players online now hide the camera player; later joiners still see them.
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                onlinePlayer.hidePlayer(player);
            }
        }

        // set the meta flag for this player to true
        player.setMetadata("camera", new FixedMetadataValue(NthCameras.getPlugin(NthCameras.class), true));

        // resume if we're paused due to no attached players and there are entries in the script
        if (this.controllerState == ScriptControllerState.PAUSED_NO_PLAYERS) {
            // Resuming restarts the full delay of the current entry rather than what was left of
            // it.
            if (this.currentEntry != null) {
                this.currentEntryDelay = currentEntry.getDelay();
                teleportPlayersToCamera(currentEntry.getCameraName());
                this.controllerState = ScriptControllerState.RUNNING;
            } else {
                // no entries
                stop();
            }
        }

    }

    public void detachPlayer(UUID playerId) {
        detachPlayer(Bukkit.getPlayer(playerId));
    }

    public void detachPlayer(String playerName) {
        detachPlayer(Bukkit.getPlayer(playerName));
    }

    public void detachPlayer(Player player) {

        if (player == null)
            return;

        // Removal happens even if the player is offline, so quit players can be cleaned up.
        this.cameraPlayers.remove(player);

        // remove creative
        if (plugin.removeCreativeOnDetach()) {
            // Always SURVIVAL, whatever mode the player had before attaching.
            player.setGameMode(GameMode.SURVIVAL);
        }

        // remove flight
        if (plugin.removeFlyOnDetach() && player.isOnline()) {

            // don't remove if creative - player cheated here by changing gamemode perhaps?
            if (player.getGameMode() != GameMode.CREATIVE) {
                player.setFlying(false);
                player.setAllowFlight(false);
            }

        }

        // show the player just in case
        if (player.isOnline()) {
            if (plugin.invisibleCameraPlayers()) {
                for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                    onlinePlayer.showPlayer(player);
                }
            }
        }

        player.removeMetadata("camera", NthCameras.getPlugin(NthCameras.class));

        // Only a running script waits for the next attach; a stopped or paused one stays so.
        if (!hasPlayersAttached() && isRunning()) {
            this.controllerState = ScriptControllerState.PAUSED_NO_PLAYERS;
        }
    }

    public boolean isPlayerAttached(UUID playerId) {
        return isPlayerAttached(Bukkit.getPlayer(playerId));
    }

    public boolean isPlayerAttached(String playerName) {
        return isPlayerAttached(Bukkit.getPlayer(playerName));
    }

    public boolean isPlayerAttached(Player player) {
        return player == null ? false : this.cameraPlayers.contains(player);
    }

    public boolean hasPlayersAttached() {
        return !this.cameraPlayers.isEmpty();
    }

    // expose the collection of players
    protected Collection<Player> getAttachedPlayers() {
        // The live set, not a copy. Changes here skip the attach and detach side effects.
        return this.cameraPlayers;
    }

}
