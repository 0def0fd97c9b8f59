package com.galmerio.nthcameras;

import com.galmerio.nthcameras.util.LocationUtils;
import com.galmerio.nthcameras.util.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * This is the plugin entry point. It holds the camera locations by name, the auto-camera account
 * list and the settings read from config.yml.
 */
public class NthCameras extends JavaPlugin {

    /**
     * This static handle is set in onEnable for getInstance(). It stays null until the plugin is
     * enabled.
     */
    private static NthCameras plugin;
    private static FileConfiguration config;
    private Map<String, String> messages = new HashMap<String, String>();
    protected boolean DEBUG = false;

    private String cameraFile;
    private String scriptFile;
    private final String accountsFile = "accounts.yml";

    private boolean addFlyOnAttach;
    private boolean removeFlyOnDetach;
    private boolean setCreativeOnAttach;
    private boolean removeCreativeOnDetach;
    private boolean invisibleCameraPlayers;

    private long scriptTickGranularity;

    /**
     * Keys are camera names, lowercased whether created through commands or loaded from the file.
     */
    protected Map<String, Location> cameras = new HashMap<String, Location>();
    private List<String> cameraAccounts = new ArrayList<String>();
    private ScriptController scriptController = new ScriptController(this);

    protected static final Logger logger = Logger.getLogger("Minecraft.NthCameras");

    @Override
    public void onEnable() {

        plugin = this;
        // This writes the bundled config.yml only when the file is absent, so applyConfig always
        // has a file to read.
        saveDefaultConfig();
        // This must run before scheduling, so that scriptTickGranularity already holds the
        // configured period.
        applyConfig();

        PluginManager pluginManager = this.getServer().getPluginManager();
        pluginManager.registerEvents(new PlayerListener(this), this);
        this.getCommand("camera").setExecutor(new CommandCamera(this));

        // Runs tick() on the main thread every scriptTickGranularity ticks. The period is fixed
        // when the task is scheduled, so a later reload that changes the value does not affect
        // this task.
        Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
            @Override
            public void run() {
                scriptController.tick();
            }
        }, scriptTickGranularity, scriptTickGranularity);

        // The result is not used. For example, with no attached players nothing runs until /c
        // start succeeds.
        getScriptController().start();
    }

    /**
     * Applies the configuration by reloading it from disk
     */
    public void applyConfig() {
        reloadConfig();
        config = getConfig();
        DEBUG = config.getBoolean("debug", false);
        cameraFile = config.getString("camera-file", "cameras.yml");
        scriptFile = config.getString("script-file", "script.yml");
        scriptTickGranularity = config.getLong("script-tick-granularity", 20);
        // Zero or negative periods are replaced by 20 ticks, which is one second at 20 ticks per
        // second.
        if (scriptTickGranularity <= 0) {
            scriptTickGranularity = 20;
            logErrorMessage("Script tick granularity must be a positive number. Adjusted to 20 ticks (1 second).");
        }
        setCreativeOnAttach = config.getBoolean("set-creative-on-attach", false);
        removeCreativeOnDetach = config.getBoolean("remove-creative-on-detach", false);
        addFlyOnAttach = config.getBoolean("add-fly-on-attach", true);
        removeFlyOnDetach = config.getBoolean("remove-fly-on-detach", true);
        invisibleCameraPlayers = config.getBoolean("invisible-camera-players", true);

        // The map is rebuilt from scratch so that keys removed from the config disappear. Colour
        // codes are converted once here instead of on every send.
        messages.clear();
        for (String msgKey : config.getConfigurationSection("messages").getKeys(false)) {
            messages.put(msgKey, MessageUtils.parseColors(config.getString("messages." + msgKey)));
        }

        loadCameras();
        loadScript();
        loadAccounts();
    }

    public static NthCameras getInstance() {
        return plugin;
    }

    public ScriptController getScriptController() {
        return scriptController;
    }

    public boolean setCreativeOnAttach() {
        return setCreativeOnAttach;
    }

    public boolean removeCreativeOnDetach() {
        return removeCreativeOnDetach;
    }
    
    public boolean addFlyOnAttach() {
        return addFlyOnAttach;
    }

    public boolean removeFlyOnDetach() {
        return removeFlyOnDetach;
    }

    public boolean invisibleCameraPlayers() {
        return invisibleCameraPlayers;
    }

    public long getScriptTickGranularity() {
        return scriptTickGranularity;
    }

    /**
     * On first use, the bundled resource with the same name, if there is one, is copied into the
     * data folder. The file is then always read from disk; a missing file reads as empty.
     */
    private FileConfiguration getConfig(String name) {
        File configurationFile = new File(getDataFolder(), name);
        if (!configurationFile.exists() && getClass().getClassLoader().getResource(name) != null) {
            this.saveResource(name, false);
        }
        return YamlConfiguration.loadConfiguration(configurationFile);
    }

    private void loadScript() {

        if (scriptController.loadScript(getConfig(scriptFile), "default")) {
            // The cycle-to-start flag is set only when the script parsed without errors.
            scriptController.setCycleToStart(true);
            logInfoMessage("Camera script loaded successfully.");
        } else {
            logErrorMessage("There were one or more errors while parsing the camera script.");
        }
    }    

    /**
     * Loads camera accounts from disk
     */
    public void loadAccounts() {

        FileConfiguration accountsConfig = getConfig(accountsFile);
        cameraAccounts.clear();
        // Names are stored lowercased so that isAutoCameraAccount matches regardless of case.
        for (String name : accountsConfig.getStringList("auto-cameras")) {
            cameraAccounts.add(name.toLowerCase());
        }

        logInfoMessage(String.format("Loaded %d camera accounts from disk", cameraAccounts.size()));
    }
    
    /**
     * Checks if this player is an auto-camera account
     * @param playerName the player name to check
     * @return true if this is an auto-camera account
     */
    public boolean isAutoCameraAccount(String playerName) {
        return cameraAccounts.contains(playerName.toLowerCase());
    }

    /**
     * Loads defined cameras from disk
     */
    public void loadCameras() {

        FileConfiguration cameraConfig = getConfig(cameraFile);

        cameras.clear();
        // An entry that fails to parse is logged and skipped, and the remaining cameras still
        // load.
        if (cameraConfig.contains("camera-definitions") &&
                cameraConfig.getConfigurationSection("camera-definitions").getKeys(false) != null) {
            for (String cameraName : cameraConfig.getConfigurationSection("camera-definitions").getKeys(false)) {
                try {
                    cameras.put(cameraName.toLowerCase(), LocationUtils.parseExactLocation(cameraConfig.getString("camera-definitions." + cameraName)));
                } catch (IllegalArgumentException | NullPointerException e) {
                    logErrorMessage(String.format("Wrong camera location for camera %s. This camera will not be available in the script.", cameraName));
                    if (DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }

        logInfoMessage(String.format("Loaded %d camera definitions from disk.", cameras.size()));
    }

    /**
     * Save all known cameras into the configured camera file
     * @return true if the camera file was written successfully
     */
    public boolean saveCameras() {
        FileConfiguration cameraConfig = getConfig(cameraFile);
        // The section is cleared before writing so that deleted cameras do not stay in the file.
        // Other top-level keys survive, because the file is read from disk first.
        cameraConfig.set("camera-definitions", null);
        cameraConfig.createSection("camera-definitions");
        for (Map.Entry<String, Location> camera : this.cameras.entrySet()) {
            cameraConfig.set("camera-definitions." + camera.getKey(), LocationUtils.exactLocationToString(camera.getValue()));
        }
        try {
            // Returns false on an I/O error, which is logged. The stack trace is printed only in
            // debug mode.
            cameraConfig.save(new File(getDataFolder(), cameraFile));
            return true;
        } catch (IOException e) {
            logErrorMessage(String.format("Couldn't write the camera file %s.", cameraFile));
            if (DEBUG) {                
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * The name is lowercased before lookup, so only lowercase keys can be found.
     */
    public Location getCameraLocation(String cameraName) {
        return cameras.get(cameraName.toLowerCase());
    }

    public boolean isCameraDefined(String cameraName) {
        return cameras.containsKey(cameraName.toLowerCase());
    }

    /**
     * Get a configured message.
     *
     * @param key Message key
     * @return Message string, or an error text if the message cannot be found
     */
    public String getMessage(String key) {
        // A missing key returns the error text itself and logs it on every call, so callers never
        // get null.
        if (messages.containsKey(key)) {
            return messages.get(key);
        }

        String errorMsg = "No message text in config.yml for " + key;
        logErrorMessage(errorMsg);
        return errorMsg;
    }

    /**
     * Send the error message back to the player/CommandSender
     *
     * @param player Player or CommandSender to send the message to
     * @param msg Message to send
     */
    protected void sendErrorMessage(CommandSender player, String msg) {
        // A null sender or null message is ignored without any reply.
        if (player == null || msg == null) {
            return;
        }

        player.sendMessage(String.format("%s %s", getMessage("prefix"), msg));
    }

    /**
     * Log an informative message to the console/logger
     *
     * @param msg The message to log
     */
    protected void logInfoMessage(String msg) {
        logger.info(String.format("[%s] %s", getDescription().getName(), msg));
    }

    /**
     * Log an error message to the console/logger
     *
     * @param msg The message to log
     */
    protected void logErrorMessage(String msg) {
        logger.severe(String.format("[%s] %s", getDescription().getName(), msg));
    }
}
