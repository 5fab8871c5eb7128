/*
 * Tests the plugin's optional connections: filling PlaceholderAPI placeholders, the update check
 * against a local HTTP server, and merging new keys into a config.yml written by hand. Every test
 * enables the plugin through the fixture and reads the results from the placeholder text, the
 * output or the captured log.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

class IntegrationsTest extends ServerFixture {

    @Test
    void placeholdersFillForAnAFKPlayerWhenPlaceholderAPIIsPresent() throws Exception {
        // Registering any plugin named PlaceholderAPI before enable is what makes the plugin
        // report it as found and hook in.
        server.getPluginManager().addPlugin("PlaceholderAPI", new JavaPlugin() { });
        enable("immortality.delay", 0, "immortality.status", "&dInvulnerable",
                "messages.chat_afk_start", "%player% is %betterafk_time% min into AFK");
        assertTrue(log.contains("PlaceholderAPI FOUND."));
        Player alex = server.join("Alex");
        String text = "[%betterafk_status%|%betterafk_time%|%betterafk_immortality%|%betterafk_other%]";
        // While the player is not AFK, status and immortality are empty, time is 0 and an unknown
        // name stays as written.
        assertEquals("[|0||%betterafk_other%]", PlaceholderAPI.setPlaceholders(alex, text));

        server.dispatchCommand(alex, "/afk");
        ticks(1);
        // Placeholders in configured messages are filled before sending, so %betterafk_time%
        // became 0.
        assertTrue(output().contains("[Alex] Alex is 0 min into AFK"));
        // The status text starts with a space, and the immortality text comes back without its &
        // code being translated.
        assertEquals("[ §c§lAFK|0|&dInvulnerable|%betterafk_other%]", PlaceholderAPI.setPlaceholders(alex, text));
    }

    @Test
    void updateCheckComparesTheNewestVersionWithTheRunningOne() throws Exception {
        enable();
        // The fixture points the check at port 1, so the check started by enable fails with a
        // warning and enabling goes on.
        assertTrue(logged("Could not check for updates"), "nothing listening: a warning, and enabling goes on");
        // An array lets the handler lambda report the request path and lets the test change the
        // answer between checks.
        String[] answer = {"2.0", "request"};
        // Port 0 lets the system pick a free port, which is then read back for the property.
        HttpServer updates = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        updates.createContext("/", exchange -> {
            answer[1] = exchange.getRequestURI().toString();
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(answer[0].getBytes());
            exchange.close();
        });
        updates.start();
        // The property is read each time checkForUpdates runs, so setting it now redirects this
        // monitor's checks.
        System.setProperty("betterafk.update.url", "http://127.0.0.1:" + updates.getAddress().getPort());
        UpdateMonitor monitor = new UpdateMonitor(plugin, "YOUR_PROJECT_ID");
        monitor.checkForUpdates();
        // logged polls the log because the result arrives from the check's own thread; 1.0 is the
        // version in plugin.yml.
        assertTrue(logged("A newer version is available: 2.0 (you are running 1.0)."));
        assertEquals("/legacy/update.php?resource=YOUR_PROJECT_ID", answer[1]);
        answer[0] = "1.0";
        monitor.checkForUpdates();
        assertTrue(logged("You are running the latest version (1.0)."));
        updates.stop(0);
    }

    @Test
    void configUpdateAddsMissingKeysAndKeepsTheUsersValues() throws Exception {
        YamlConfiguration old = new YamlConfiguration();
        old.set("afk.timeout", 42);
        old.set("kick.enabled", false);
        old.save(configFile);
        enable();

        YamlConfiguration updated = YamlConfiguration.loadConfiguration(configFile);
        assertEquals(42, updated.get("afk.timeout"));
        assertEquals(false, updated.get("kick.enabled"));
        assertEquals(600, updated.get("kick.time"));
        assertEquals("&c&lAFK", updated.get("messages.hologram_line1"));
        // The old file set 2 of the bundled keys, and the other 27 were added.
        assertTrue(log.contains("Added 27 missing key(s) to config.yml."));

        // A second merge finds nothing missing, so it neither saves nor logs, and only one Added
        // line exists.
        new ConfigUpdater(plugin).updateConfig();
        assertEquals(1, log.stream().filter(line -> line.startsWith("Added")).count(), "nothing added, nothing saved");
    }
}
