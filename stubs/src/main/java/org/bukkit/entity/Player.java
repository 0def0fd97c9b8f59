/* Stand-in for the Bukkit API: an online player of the stand-in server, who prints each change of state. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements CommandSender {

    private final Server server;
    private final String name;
    private final boolean op;
    private final Set<String> permissions;
    private final Set<Player> hiddenPlayers = new HashSet<Player>();
    private final Map<String, FixedMetadataValue> metadata = new HashMap<String, FixedMetadataValue>();
    private Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean flying;

    public Player(Server server, String name, boolean op, Set<String> permissions, Location location) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.permissions = permissions;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    /**
     * As on a server in offline mode, the UUID follows from the name, so it is the same on each join.
     */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOp() {
        return op;
    }

    public boolean hasPermission(String permission) {
        // Ops pass every check here, but in Bukkit an op is not granted a permission whose default
        // is false.
        return op || permissions.contains(permission);
    }

    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to " + name + "] " + message);
    }

    public Location getLocation() {
        return location;
    }

    public void walkTo(Location location) {
        this.location = location;
        server.print(name + " walked to " + location);
    }

    public boolean teleport(Location location) {
        return teleport(location, PlayerTeleportEvent.TeleportCause.PLUGIN);
    }

    /**
     * No event is fired and the cause is ignored, so this never fails, unlike Bukkit, which fires
     * a cancellable PlayerTeleportEvent.
     */
    public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
        this.location = location;
        server.print(name + " teleported to " + location);
        return true;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        if (this.gameMode != gameMode) {
            server.print(name + " game mode " + gameMode);
        }
        this.gameMode = gameMode;
    }

    public void setAllowFlight(boolean allowFlight) {
        if (this.allowFlight != allowFlight) {
            server.print(name + (allowFlight ? " may fly" : " may no longer fly"));
        }
        this.allowFlight = allowFlight;
    }

    public void setFlying(boolean flying) {
        // Bukkit throws IllegalArgumentException when flying is turned on while flight isn't
        // allowed.
        if (this.flying != flying) {
            server.print(name + (flying ? " is flying" : " stopped flying"));
        }
        this.flying = flying;
    }

    /**
     * A player can't hide from himself.
     */
    public void hidePlayer(Player player) {
        if (player != this && hiddenPlayers.add(player)) {
            server.print(name + " can no longer see " + player.getName());
        }
    }

    public void showPlayer(Player player) {
        if (hiddenPlayers.remove(player)) {
            server.print(name + " can see " + player.getName() + " again");
        }
    }

    public void setMetadata(String key, FixedMetadataValue value) {
        metadata.put(key, value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public void removeMetadata(String key, JavaPlugin owningPlugin) {
        // The key's value goes whatever plug-in set it, where Bukkit removes only the given
        // plug-in's value.
        metadata.remove(key);
    }
}
