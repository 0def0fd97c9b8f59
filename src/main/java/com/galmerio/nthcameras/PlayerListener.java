package com.galmerio.nthcameras;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Player events listener
 */
public class PlayerListener implements Listener {

    private NthCameras plugin;
    /**
     * Holds the UUIDs of players who were attached when they quit. This set lives only in memory,
     * so it is empty after a restart.
     */
    private Set<UUID> playersToReattach = new HashSet<UUID>();

    public PlayerListener(NthCameras plugin) {
        this.plugin = plugin;
    }

    /**
     * Recording players disconnecting and reattach them later when they rejoin
     * @param event the player disconnect event
     */
    @EventHandler
    public void onPlayerDisconnect(PlayerQuitEvent event) {

        Player player = event.getPlayer();
        // The player is detached on quit so the controller holds no offline player, and is
        // remembered so it can be reattached on rejoin.
        if (plugin.getScriptController().isPlayerAttached(player)) {
            plugin.getScriptController().detachPlayer(player);
            playersToReattach.add(player.getUniqueId());
        }
    }

    /**
     * Reattaching the player if it was previously attached or is an auto-camera account, and hiding the camera players from him
     * @param event the player join event
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerConnect(final PlayerJoinEvent event) {

        // LOWEST priority makes this handler run before other handlers of the join event.
        // Remembered players and auto-camera accounts are reattached, and the UUID is dropped once
        // used.
        Player player = event.getPlayer();
        if (playersToReattach.contains(player.getUniqueId()) || plugin.isAutoCameraAccount(player.getName())) {
            plugin.getScriptController().attachPlayer(player);
            playersToReattach.remove(player.getUniqueId());
        }

        //Hide invisible camera players from players that are not op and lack the see-hidden permission
        if (plugin.invisibleCameraPlayers() && !player.isOp() && !player.hasPermission("camera.seehidden")) {
            // Only players attached at the moment of joining are hidden from the newcomer.
            for (Player attachedPlayer : plugin.getScriptController().getAttachedPlayers()) {
                player.hidePlayer(attachedPlayer);
            }
        }
    }
}
