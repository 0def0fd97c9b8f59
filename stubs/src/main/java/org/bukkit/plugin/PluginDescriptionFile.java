/* Stand-in for the Bukkit API: what a plug-in's plugin.yml declares. */
package org.bukkit.plugin;

import java.io.Reader;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {

    private final ConfigurationSection yaml;

    public PluginDescriptionFile(Reader reader) {
        yaml = YamlConfiguration.loadConfiguration(reader);
    }

    public String getName() {
        // Null when absent; Bukkit rejects a plugin.yml lacking a name.
        return yaml.getString("name");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    public ConfigurationSection getCommands() {
        return yaml.getConfigurationSection("commands");
    }
}
