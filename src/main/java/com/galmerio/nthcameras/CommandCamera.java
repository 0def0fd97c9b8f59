/*
 * Handles the camera command by first checking how many arguments there are, then matching the
 * lowercased first word, and passing the rest to a private handler. Handlers edit the plugin's
 * shared camera map, whose keys are lowercased names, and write the whole map to disk after each
 * change. Other handlers ask the script controller to start or stop the script, or to attach or
 * detach players, or reload everything from disk. Input that matches nothing returns false, and
 * Bukkit then shows the command's usage.
 */
package com.galmerio.nthcameras;

import com.galmerio.nthcameras.util.LocationUtils;

import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command handling class.
 */
public class CommandCamera implements CommandExecutor {

    
    /**
     * Shared plugin instance; handlers read and change its cameras map directly and reach the
     * script controller through it.
     */
    NthCameras plugin;

    public CommandCamera(NthCameras plugin) {

        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] split) {

        // The argument count picks which subcommands are valid, so "tp hall Steve" (3 arguments)
        // teleports Steve while "tp hall" (2 arguments) teleports the sender. A known word given
        // with the wrong number of arguments falls through to false.
        switch (split.length) {
            case 3:
                switch (split[0].toLowerCase()) {
                    case "teleport":
                    case "tp":
                        commandTeleportPlayer(sender, split[1], split[2]);
                        return true;
                }
                break;
            case 2:
                switch (split[0].toLowerCase()) {
                    case "save":
                    case "add":
                        commandAddCamera(sender, split[1]);
                        return true;
                    case "delete":
                    case "del":
                        commandDeleteCamera(sender, split[1]);
                        return true;
                    case "attach":
                        commandAttachPlayer(sender, split[1]);
                        return true;
                    case "detach":
                        commandDetachPlayer(sender, split[1]);
                        return true;
                    case "move":
                    case "edit":
                        commandEditCamera(sender, split[1]);
                        return true;
                    case "tp":
                    case "teleport":
                        commandTeleportPlayer(sender, split[1], null);
                        return true;
                }
                break;
            case 1:
                switch (split[0].toLowerCase()) {
                    case "start":
                        commandStartScript(sender);
                        return true;
                    case "stop":
                        commandStopScript(sender);
                        return true;
                    case "list":
                        commandListCameras(sender);
                        return true;
                    case "reload":
                        commandReload(sender);
                        return true;
                    case "showloc":
                    case "printloc":
                        commandPrintLocation(sender);
                        return true;
                }
        }

        // Reached with zero arguments, with more than three, or with an unknown word, because each
        // inner switch breaks or falls out without returning.
        return false;
    }

    /**
     * The sender must be a player even when another player is named, since the console branch
     * returns before the target is looked up. A null playerName means the sender is teleported.
     * The camera name is lowercased to match the map keys, so "Hall" finds "hall".
     */
    private void commandTeleportPlayer(CommandSender sender, String cameraName, String playerName) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can't be ran from the console.");
        } else {
            cameraName = cameraName.toLowerCase();
            if (plugin.cameras.containsKey(cameraName)) {

                Player player = null;
                if (playerName == null) {
                    player = (Player) sender;
                } else {
                    // The name lookup can give null, and the player must also be online; either
                    // failure ends the command with a message and no teleport.
                    player = Bukkit.getPlayer(playerName);
                    if (player == null || !player.isOnline()) {
                        sender.sendMessage(ChatColor.RED + "Specified player " + playerName + " couldn't be found or is not online.");
                        return;
                    }
                }

                player.teleport(plugin.cameras.get(cameraName));

            } else {
                sender.sendMessage(ChatColor.RED + "Couldn't find a camera named " + cameraName);
            }
        }
    }

    private void commandStopScript(CommandSender sender) {
        // Only stops a running script, so the sender can tell a real stop from a call that did
        // nothing.
        if (plugin.getScriptController().isRunning()) {
            plugin.getScriptController().stop();
            sender.sendMessage(ChatColor.GREEN + "Script stopped.");
        } else {
            sender.sendMessage(ChatColor.RED + "Script wasn't running.");
        }
    }

    private void commandStartScript(CommandSender sender) {

        // Each start result is turned into its own message; a result not listed here sends
        // nothing.
        switch (plugin.getScriptController().start()) {
            case ALREADY_RUNNING:
                sender.sendMessage(ChatColor.RED + "Script is already running.");
                break;
            case NO_PLAYERS_ATTACHED:
                sender.sendMessage(ChatColor.RED + "There are no players attached to the camera viewport. Do " + ChatColor.GOLD + "/c attach [playerName]");
                break;
            case NO_SCRIPT_ENTRIES:
                sender.sendMessage(ChatColor.RED + "The loaded script has no entries.");
                break;
            case OK:
                sender.sendMessage(ChatColor.GREEN + "Script started successfully.");
                break;
        }
    }

    private void commandAttachPlayer(CommandSender sender, String playerName) {

        // A name that is not found or not online is rejected before the controller is called.
        Player player = Bukkit.getPlayer(playerName);
        if (player != null && player.isOnline()) {

            plugin.getScriptController().attachPlayer(player);
            sender.sendMessage(ChatColor.GREEN + "Player " + playerName + " is now attached to the camera viewport.");
        } else {
            sender.sendMessage(ChatColor.RED + "Specified player " + playerName + " couldn't be found or is not online.");
        }
    }

    private void commandDetachPlayer(CommandSender sender, String playerName) {

        Player player = Bukkit.getPlayer(playerName);
        if (player != null && player.isOnline()) {

            // Attachment is checked first so that a player who was never attached gets a distinct
            // message instead of a silent detach.
            if (plugin.getScriptController().isPlayerAttached(player)) {
                plugin.getScriptController().detachPlayer(player);
                sender.sendMessage(ChatColor.GREEN + "Player " + playerName + " is no longer attached to the camera viewport.");
            } else {
                sender.sendMessage(ChatColor.RED + "Specified player " + playerName + " wasn't attached to the camera viewport.");
            }
        } else {
            sender.sendMessage(ChatColor.RED + "Specified player " + playerName + " couldn't be found or is not online.");
        }
    }

    private void commandDeleteCamera(CommandSender sender, String cameraName) {
        // The lowercased name is both the lookup key and the name shown in the reply.
        cameraName = cameraName.toLowerCase();
        if (plugin.cameras.containsKey(cameraName)) {
            plugin.cameras.remove(cameraName);
            // The full camera map is written to the camera file right after the removal, so the
            // deletion survives a reload.
            plugin.saveCameras();
            sender.sendMessage(ChatColor.GREEN + "Camera " + cameraName + " deleted.");
        } else {
            sender.sendMessage(ChatColor.RED + "Couldn't find a camera named " + cameraName);
        }
    }

    private void commandAddCamera(CommandSender sender, String cameraName) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can't be ran from the console.");
        } else {
            // Add uses the sender's current location and refuses to replace an existing name; edit
            // below is the same but with overwrite set.
            saveCamera(sender, ((Player) sender).getLocation(), cameraName.toLowerCase(), false);
        }
    }

    private void commandEditCamera(CommandSender sender, String cameraName) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can't be ran from the console.");
        } else {
            saveCamera(sender, ((Player) sender).getLocation(), cameraName.toLowerCase(), true);
        }
    }

    /**
     * Stores the camera when the name is new or overwrite is true. For example, "add Hall" when
     * "hall" already exists leaves it unchanged and suggests "/c move hall". "move" with a new
     * name simply creates the camera.
     */
    private void saveCamera(CommandSender sender, Location loc, String name, boolean overwrite) {
        if (!plugin.cameras.containsKey(name) || overwrite) {
            plugin.cameras.put(name, loc);
            plugin.saveCameras();
            sender.sendMessage(ChatColor.GREEN + "Camera " + name + " saved.");
        } else {
            sender.sendMessage(ChatColor.RED + "A camera with the same name already exists. To overwrite it do " + ChatColor.GOLD + "/c move " + name);
        }
    }

    private void commandListCameras(CommandSender sender) {
        if (plugin.cameras.isEmpty()) {
            sender.sendMessage(ChatColor.GOLD + "No cameras have been defined yet.");
        } else {
            sender.sendMessage(ChatColor.GOLD + "The following cameras have been defined:");
            // Prints one line per camera with its name and printable location; the order follows
            // the map's iteration order.
            for (Map.Entry<String, Location> camera : plugin.cameras.entrySet()) {
                sender.sendMessage(String.format(" %s %s", camera.getKey(), LocationUtils.locationToPrintString(camera.getValue())));
            }
        }
    }

    private void commandReload(CommandSender sender) {
        // Reloads the config and then reloads cameras, the script and accounts from their files,
        // replacing the in-memory camera map with the file's contents.
        plugin.applyConfig();
        sender.sendMessage(ChatColor.GREEN + "Configuration, camera settings, accounts and script reloaded.");
    }

    private void commandPrintLocation(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can't be ran from the console.");
        } else {
            // The "print-loc" message is used as a format string whose single %s receives the
            // sender's location. If the key is missing, the error text returned by getMessage is
            // sent instead.
            sender.sendMessage(
                String.format(
                    plugin.getMessage("print-loc"),
                    LocationUtils.locationToPrintString(((Player) sender).getLocation())
                )
            );
        }
    }
}
