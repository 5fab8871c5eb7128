/*
 * Merges new defaults into an existing config.yml without touching the user's settings. Every leaf
 * key of the bundled config.yml that the file does not set is copied in with its default value.
 * The file is rewritten only when at least one key was added, and nothing happens while the data
 * folder has no config.yml yet.
 */
package org.example;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigUpdater {

    private final JavaPlugin plugin;

    public ConfigUpdater(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    // Adds the keys of the jar's config.yml that the existing file lacks; the user's values stay.
    public void updateConfig() {
        File file = new File(plugin.getDataFolder(), "config.yml");
        if (!file.exists()) {
            return;
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                new InputStreamReader(plugin.getResource("config.yml"), StandardCharsets.UTF_8));
        int added = 0;
        for (String key : defaults.getKeys(true)) {
            // Sections are skipped because getKeys(true) also yields each of their leaf keys
            // separately. Copying a whole section would replace the user's values inside it. For
            // example, when afk.timeout is set and kick.time is missing, only kick.time is added.
            if (!defaults.isConfigurationSection(key) && !config.isSet(key)) {
                config.set(key, defaults.get(key));
                added++;
            }
        }
        // A file that already has every key is neither saved nor reported, which keeps repeated
        // calls from rewriting it.
        if (added > 0) {
            try {
                config.save(file);
                plugin.getLogger().info("Added " + added + " missing key(s) to config.yml.");
            } catch (IOException e) {
                plugin.getLogger().warning("Could not update config.yml: " + e);
            }
        }
    }
}
