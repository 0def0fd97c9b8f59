/* Stand-in for the Bukkit API: the base class of a plug-in, with its data folder, config.yml and commands. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;
    private PluginDescriptionFile description;
    private FileConfiguration config;

    public final void init(Server server, File dataFolder, PluginDescriptionFile description) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.description = description;
    }

    public abstract void onEnable();

    public static <T extends JavaPlugin> T getPlugin(Class<T> pluginClass) {
        return pluginClass.cast(Bukkit.getServer().getPlugin());
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Command getCommand(String name) {
        return server.getCommand(name);
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /**
     * Copies the resource bundled with the plug-in into the data folder, unless it is there and replace is false.
     */
    public void saveResource(String resourcePath, boolean replace) {
        File file = new File(dataFolder, resourcePath);
        if (file.exists() && !replace) {
            // Bukkit logs a warning that the file already exists; this stub returns silently.
            return;
        }
        try (InputStream resource = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            if (resource == null) {
                throw new IllegalArgumentException("The plug-in holds no resource " + resourcePath);
            }
            file.getParentFile().mkdirs();
            Files.copy(resource, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() {
        // Unlike Bukkit, the bundled config.yml isn't set as defaults, so keys missing from the
        // file get no fallback value.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
}
