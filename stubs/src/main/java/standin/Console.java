// Console start standing in for the server program: loads the plug-in jar, ticks 20 times a second, runs typed lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%n");
        Server server = new Server();
        Bukkit.setServer(server);
        if (args[0].equals("--placeholderapi")) {
            server.getPluginManager().addPlugin("PlaceholderAPI", new JavaPlugin() { });
        }
        URL jar = new File(args[args.length - 1]).toURI().toURL();
        server.loadPlugin(new URLClassLoader(new URL[] {jar}, Console.class.getClassLoader()), new File("plugins"));
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines()
                .forEach(line -> server.runTask(null, () -> run(server, line))));
        reader.setDaemon(true);
        reader.start();
        while (true) {
            try {
                server.tick();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // The sleep is a fixed 50 ms after each tick, so a slow tick stretches the interval,
            // unlike a real server, which keeps to 20 ticks a second.
            Thread.sleep(50);
        }
    }

    private static void run(Server server, String line) {
        String[] words = line.split(" +");
        Player player = words.length > 1 ? server.getPlayer(words[1]) : null;
        String rest = words.length > 2 ? line.split(" +", 3)[2] : "";
        // Numbers are taken only from the third word on, so "move a 1 2 3 0 90" gives n = {1, 2,
        // 3, 0, 90}.
        double[] n = Arrays.stream(words).skip(2).filter(word -> word.matches("-?[\\d.]+")).mapToDouble(Double::parseDouble).toArray();
        try {
            switch (words[0]) {
                case "join" -> server.join(words[1]);
                case "quit" -> server.quit(player);
                case "move" -> server.move(player, new Location(server.getWorld(), n[0], n[1], n[2], (float) n[3], (float) n[4]));
                case "cmd" -> server.dispatchCommand(player, rest);
                case "tab" -> System.out.println(server.tabComplete(player, rest));
                // "console" and its space are 8 characters, so the rest of the line is the
                // command.
                case "console" -> server.dispatchCommand(server.console, line.substring(8));
                case "place" -> server.place(player, (int) n[0], (int) n[1], (int) n[2], Material.valueOf(words[5].toUpperCase()));
                case "break" -> server.breakBlock(player, (int) n[0], (int) n[1], (int) n[2]);
                case "open" -> server.interact(player, (int) n[0], (int) n[1], (int) n[2]);
                case "dismount" -> server.dismount(player);
                case "op" -> player.setOp(true);
                case "grant" -> player.addPermission(rest);
                case "vanish" -> player.setMetadata("vanished", new FixedMetadataValue(null, true));
                case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(player, rest));
                case "players" -> server.getOnlinePlayers().forEach(online -> System.out.println(online.getName() + " | "
                        + online.getPlayerListName() + " | " + online.getLocation() + (online.isInvulnerable() ? " | invulnerable" : "")));
                case "stands" -> server.getWorld().getEntities().forEach(Console::printStand);
                case "stop" -> {
                    server.stop();
                    System.exit(0);
                }
                default -> System.out.println("Unknown line: " + line);
            }
        } catch (RuntimeException e) {
            System.out.println("Could not run '" + line + "': " + e);
        }
    }

    private static void printStand(Entity entity) {
        ArmorStand stand = (ArmorStand) entity;
        System.out.println(stand.getCustomName() + " | " + stand.getLocation() + " | helmet "
                + (stand.getEquipment().getHelmet() == null ? "none" : stand.getEquipment().getHelmet().getType()));
    }
}
