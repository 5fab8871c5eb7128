/*
 * Asks an update endpoint for the newest published version of a resource and logs whether it
 * matches the running version. Each call starts its own thread and returns at once, so the result
 * shows up only in the log, later. The endpoint base comes from a system property that is read at
 * the moment of the call.
 */
package org.example;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

public class UpdateMonitor {

    private final JavaPlugin plugin;
    private final String projectId;

    public UpdateMonitor(JavaPlugin plugin, String projectId) {
        this.plugin = plugin;
        this.projectId = projectId;
    }

    public void checkForUpdates() {
        // Off the server thread, so a slow answer does not hold up the server.
        // The system property points the check at another address, such as this machine.
        String endpoint = System.getProperty("betterafk.update.url", "https://api.spigotmc.org");
        new Thread(() -> {
            try (InputStream in = new URL(endpoint + "/legacy/update.php?resource=" + projectId).openStream()) {
                // The body is taken as a bare version string. trim drops surrounding whitespace
                // such as a trailing newline, so that "1.0\n" still equals "1.0".
                String latest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                String current = plugin.getDescription().getVersion();
                // The two versions are compared as whole strings, not as numbers.
                if (latest.equals(current)) {
                    plugin.getLogger().info("You are running the latest version (" + current + ").");
                } else {
                    plugin.getLogger().info("A newer version is available: " + latest + " (you are running " + current + ").");
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Could not check for updates: " + e);
            }
        }, "BetterAFK update check").start();
    }
}
