// Paper server stand-in: one world, the players online, commands, events and a tick scheduler.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server implements BukkitScheduler {
    public final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println("[Console] " + message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public boolean isOp() {
            return true;
        }
    };

    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public JavaPlugin loadPlugin(ClassLoader loader, File pluginsFolder) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        description.getCommands().forEach((name, settings) ->
                commands.put(name, new PluginCommand(name, (String) settings.get("usage"), plugin)));
        pluginManager.addPlugin(description.getName(), plugin);
        plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    public void stop() {
        plugins.forEach(plugin -> plugin.setEnabled(false));
    }

    public Collection<Player> getOnlinePlayers() {
        // Returns a copy taken at this moment, whereas Bukkit returns an unmodifiable live view of
        // the online players.
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(String name) {
        // Matches only the exact, case-sensitive name; Bukkit's getPlayer also accepts a
        // case-insensitive name prefix.
        return players.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld() {
        return world;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void broadcastMessage(String message) {
        // Only online players receive the message, whereas Bukkit's broadcastMessage also reaches
        // the console.
        getOnlinePlayers().forEach(player -> player.sendMessage(message));
    }

    public Player join(String name) {
        Player player = new Player(name, new Location(world, 0.5, World.GROUND + 1, 0.5, 0, 0));
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
    }

    public void move(Player player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
        pluginManager.callEvent(event);
        player.teleport(event.getTo());
    }

    public void place(Player player, int x, int y, int z, Material type) {
        world.setType(x, y, z, type);
        pluginManager.callEvent(new BlockPlaceEvent(player));
    }

    public void breakBlock(Player player, int x, int y, int z) {
        pluginManager.callEvent(new BlockBreakEvent(player));
        world.setType(x, y, z, Material.AIR);
    }

    public void interact(Player player, int x, int y, int z) {
        pluginManager.callEvent(new PlayerInteractEvent(player, world.getBlockAt(x, y, z)));
    }

    public void dismount(Player player) {
        pluginManager.callEvent(new EntityDismountEvent(player));
    }

    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        synchronized (tasks) {
            BukkitTask scheduled = new BukkitTask(task, currentTick + delay, period);
            tasks.add(scheduled);
            return scheduled;
        }
    }

    public void tick() {
        List<BukkitTask> due;
        synchronized (tasks) {
            currentTick++;
            due = new ArrayList<>(tasks);
        }
        for (BukkitTask task : due) {
            if (!task.tick(currentTick)) {
                synchronized (tasks) {
                    tasks.remove(task);
                }
            }
        }
    }
}
