/*
 * Stand-in for a Minecraft server running the Bukkit API, as a console program: it loads the plug-in
 * whose plugin.yml is on the classpath, keeps one world and the online players, runs the scheduler's
 * tasks on ticks, and reads one console action a line from standard input:
 *   join NAME [op] | quit NAME | move NAME WORLD X Y Z YAW PITCH | perm NAME PERMISSION | tick N
 *   as NAME /COMMAND ARGS... | /COMMAND ARGS... | stop
 * Every message, teleport and change of a player's state is printed, naming the player.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File directory;
    private final PrintStream out;
    private final World world = new World("world");
    /**
     * The online players by lowercased name.
     */
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    /**
     * The permissions granted to each player by lowercased name, kept while the player is offline.
     */
    private final Map<String, Set<String>> permissions = new HashMap<String, Set<String>>();
    /**
     * The commands that plugin.yml declares, by name and by alias.
     */
    private final Map<String, Command> commands = new HashMap<String, Command>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private JavaPlugin plugin;

    public Server(File directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.enablePlugin();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            try {
                if (!server.runConsoleLine(line)) {
                    break;
                }
            } catch (Exception e) {
                server.print("Error: " + e);
            }
        }
    }

    /**
     * Loads the plug-in as a server does: plugin.yml, its commands, its main class, its data folder plugins/NAME.
     */
    public void enablePlugin() throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (Reader reader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(reader);
        }
        ConfigurationSection declared = description.getCommands();
        for (String name : declared.getKeys(false)) {
            Command command = new Command(declared.getString(name + ".usage"));
            commands.put(name, command);
            for (String alias : declared.getStringList(name + ".aliases")) {
                commands.put(alias, command);
            }
        }
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(directory, "plugins/" + description.getName()), description);
        plugin.onEnable();
        print("Enabled " + description.getName());
    }

    /**
     * Runs one console action; false for stop.
     */
    public boolean runConsoleLine(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "":
                break;
            case "stop":
                return false;
            case "join":
                Player joining = new Player(this, words[1], words.length > 2 && words[2].equals("op"), grantedPermissions(words[1]),
                        new Location(world, 0, 64, 0, 0, 0));
                players.put(words[1].toLowerCase(), joining);
                print(words[1] + " joined");
                pluginManager.callEvent(new PlayerJoinEvent(joining));
                break;
            case "quit":
                pluginManager.callEvent(new PlayerQuitEvent(onlinePlayer(words[1])));
                players.remove(words[1].toLowerCase());
                print(words[1] + " left");
                break;
            case "move":
                onlinePlayer(words[1]).walkTo(new Location(getWorld(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        Double.parseDouble(words[5]), Float.parseFloat(words[6]), Float.parseFloat(words[7])));
                break;
            case "perm":
                grantedPermissions(words[1]).add(words[2]);
                break;
            case "tick":
                for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) {
                    scheduler.tick();
                }
                break;
            case "as":
                dispatchCommand(onlinePlayer(words[1]), line.trim().split("\\s+", 3)[2]);
                break;
            default:
                dispatchCommand(console, line.trim());
        }
        return true;
    }

    /**
     * Sends a typed command, such as "/camera list", to the command that plugin.yml declares under its first word.
     */
    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private Set<String> grantedPermissions(String name) {
        return permissions.computeIfAbsent(name.toLowerCase(), key -> new HashSet<String>());
    }

    private Player onlinePlayer(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    public void print(String line) {
        out.println(line);
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public Player getPlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(players.values());
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }
}
