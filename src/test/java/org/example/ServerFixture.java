/*
 * Gives each test a new Server and an empty temporary folder. Tests call enable or afkPlayer to
 * load the plugin, then drive it through the Server and read results with output, stands and
 * logged. startServer must run before the plugin loads: it writes the bStats config, redirects the
 * update check, installs the Server for Bukkit and redirects System.out and the BetterAFK logger.
 * restore puts System.out and the logger back after each test.
 */
package org.example;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

// Starts the stand-in server with the plug-in as the console start does: plugin.yml from the class
// path, a temporary data folder. What is printed and what the plug-in logs are kept.
abstract class ServerFixture {

    /**
     * This folder acts as the plugins folder, so the plugin's files go under BetterAFK and the
     * metrics files under bStats.
     */
    @TempDir
    Path dir;
    File configFile;
    final Server server = new Server();
    /**
     * This list is thread-safe because the update check logs from its own thread while the test
     * reads the list.
     */
    final List<String> log = new CopyOnWriteArrayList<>();
    BetterAFK plugin;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream originalOut = System.out;
    /**
     * Only records sent to the logger named BetterAFK are captured.
     */
    private final Logger logger = Logger.getLogger("BetterAFK");
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        public void flush() {
        }

        public void close() {
        }
    };

    @BeforeEach
    void startServer() throws IOException {
        configFile = dir.resolve("BetterAFK/config.yml").toFile();
        YamlConfiguration bStats = new YamlConfiguration();
        bStats.set("enabled", false);
        // save creates the missing bStats folder. The file exists before the plugin loads, so the
        // metrics code reads enabled: false.
        bStats.save(dir.resolve("bStats/config.yml").toFile());
        // Port 1 on this machine, where nothing is expected to listen, so the update check fails
        // at once instead of going to the network.
        System.setProperty("betterafk.update.url", "http://127.0.0.1:1");
        // Bukkit holds the server in a static field, so each test must install its own Server
        // before the plugin makes any Bukkit call.
        Bukkit.setServer(server);
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        logger.addHandler(handler);
        // Without this, captured records would also go to the parent handlers and print to the
        // console.
        logger.setUseParentHandlers(false);
    }

    @AfterEach
    void restore() {
        System.setOut(originalOut);
        logger.removeHandler(handler);
    }

    // Settings are pairs of a config.yml path and its value; the plug-in adds the other keys.
    void enable(Object... settings) throws Exception {
        // Without settings nothing is written, so config.yml is created only by the plugin itself,
        // which a test asserts.
        if (settings.length > 0) {
            configure(settings);
        }
        // Loading reads plugin.yml from the test class path, registers the commands and enables
        // the plugin before returning.
        plugin = (BetterAFK) server.loadPlugin(getClass().getClassLoader(), dir.toFile());
    }

    Player afkPlayer(Object... settings) throws Exception {
        enable(settings);
        Player alex = server.join("Alex");
        server.dispatchCommand(alex, "/afk");
        return alex;
    }

    /**
     * Loads the current file, which is empty when absent, sets each path and value pair and saves.
     * For example, ("afk.timeout", 1) gives afk: timeout: 1. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    void configure(Object... settings) throws IOException {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        for (int i = 0; i < settings.length; i += 2) {
            config.set((String) settings[i], settings[i + 1]);
        }
        config.save(configFile);
    }

    void move(Player player, double x, double y, double z, float yaw, float pitch) {
        // The move goes through the Server so that the plugin's move handler sees it and may
        // change the destination.
        server.move(player, new Location(player.getWorld(), x, y, z, yaw, pitch));
    }

    /**
     * Each call to server.tick advances one tick and runs the tasks that are due.
     */
    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    // What was printed since the last call.
    String output() {
        String text = out.toString(StandardCharsets.UTF_8);
        // Resetting the buffer means each call returns only what was printed since the previous
        // call.
        out.reset();
        return text;
    }

    List<ArmorStand> stands() {
        // Every entity in the world is cast, so any entity that is not an ArmorStand would throw
        // ClassCastException.
        return server.getWorld().getEntities().stream().map(ArmorStand.class::cast).toList();
    }

    boolean logged(String text) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, for text logged from other threads, then
        // checks once more for the result.
        for (int i = 0; i < 100 && log.stream().noneMatch(line -> line.contains(text)); i++) {
            Thread.sleep(50);
        }
        return log.stream().anyMatch(line -> line.contains(text));
    }
}
