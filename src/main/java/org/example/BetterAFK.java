/*
 * Tracks each online player's AFK state on a Bukkit server, marking players AFK through the afk
 * command or after a configured idle time, and ending it on movement, block breaking or placing,
 * or clicking a chest. All state lives in UUID-keyed maps and player metadata that are shared by
 * the repeating check task, the event handlers and setAFK. setAFK applies most side effects of
 * entering and leaving AFK: chat messages, the tab-list suffix, floating armor-stand holograms, a
 * spinning block above the head, a delayed invulnerability task and a kick timer. loadConfigValues
 * copies the configuration into fields, and it must run before the timer starts or setAFK reads
 * those fields.
 */
package org.example;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bstats.bukkit.Metrics;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class BetterAFK extends JavaPlugin implements Listener, TabCompleter {

    /**
     * Last time in milliseconds that each player produced a move event. Every move refreshes it,
     * and the repeating check compares it against afkTimeout to decide auto-AFK.
     */
    private final HashMap<UUID, Long> lastMoveTime = new HashMap<>();
    /**
     * AFK flag per player. Every reader uses getOrDefault(..., false), so a player with no entry
     * counts as not AFK.
     */
    private final HashMap<UUID, Boolean> isAFK = new HashMap<>();
    /**
     * Start of each player's current AFK period in milliseconds. The kick timer and the
     * elapsed-minute texts are computed from it.
     */
    private final HashMap<UUID, Long> afkStartTime = new HashMap<>();
    private final HashMap<UUID, Boolean> immortalityMessageSent = new HashMap<>();
    /**
     * Armor stand showing the invulnerability status text. It is kept in this map rather than in
     * metadata and is created lazily by updateHologramPosition.
     */
    private final HashMap<UUID, ArmorStand> invulnerabilityHolograms = new HashMap<>();
    /**
     * Time in milliseconds before which movement cannot end AFK. Going AFK sets it 1500 ms ahead,
     * so moves in the first 1.5 seconds are ignored.
     */
    private final HashMap<UUID, Long> afkCooldown = new HashMap<>();
    /**
     * Coordinates each AFK player is held at while position locking is on. onPlayerMove snaps
     * positional moves back to these coordinates.
     */
    private final HashMap<UUID, Location> lockedPositions = new HashMap<>();

    /**
     * Idle time before auto-AFK, in milliseconds. The config value is in seconds.
     */
    private long afkTimeout;
    private boolean barrierEnabled;
    private boolean kickEnabled;
    /**
     * Time AFK before a kick, in milliseconds.
     */
    private long kickTime;
    private String kickMessage;
    private boolean immortalityEnabled;
    /**
     * Delay before AFK players become invulnerable, in milliseconds. It is converted to ticks when
     * the task is scheduled.
     */
    private long immortalityDelay;
    private String immortalityMessage;
    private String chatAFKStartMessage;
    private String chatAFKEndMessage;
    private String chatAFKVanishedEndMessage;
    private String hologramLine1;
    private String hologramLine2;
    private boolean tabPrefixEnabled;
    private String tabPrefixValue;
    private Material barrierBlockType;
    private String immortalityPlaceholderText;
    private boolean immortalityHologramEnabled;
    private boolean lockPositionEnabled;
    private String lockPositionMessage;
    private String lockPositionActionBarMessage;
    /**
     * When true, the hologram stack starts at 2.4 blocks above the feet instead of 2.1.
     */
    private boolean skipOneHologram;
    private String afkActionBarMessage;
    private boolean requirePermission;
    private String noPermissionMessage;
    private String vanishedAFKMessage;
    private boolean autoAfkEnabled;
    private String minuteWord;
    private String minutesWord;

    /**
     * Translates & color codes first. When a player is given and PlaceholderAPI is loaded, it then
     * expands placeholders for that player. Null or empty input yields "", so unset config strings
     * can be passed straight in.
     */
    public String formatMessage(Player player, String message) {
        if (message == null || message.isEmpty()) {
            return "";
        }

        message = ChatColor.translateAlternateColorCodes('&', message);

        // Próbuj użyć PlaceholderAPI, jeśli jest dostępny
        if (player != null && getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            return PlaceholderAPI.setPlaceholders(player, message);
        }

        return message;
    }

    // Przeciążona metoda bez gracza
    public String formatMessage(String message) {
        // No player means placeholders are never expanded. loadConfigValues uses this overload for
        // the tab suffix.
        return formatMessage(null, message);
    }

    // Metoda formatująca ciągi tekstowe dla hologramów
    public String formatHologramText(Player player, String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }

        text = ChatColor.translateAlternateColorCodes('&', text);

        // Placeholders are expanded whenever PlaceholderAPI is loaded, without the player null
        // check that formatMessage makes. Every caller in this class passes a real player.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            return PlaceholderAPI.setPlaceholders(player, text);
        }

        return text;
    }

    public long getPlayerAFKStartTime(Player player) {
        // Falls back to the current time, so elapsed time computed from it comes out as zero for a
        // player with no AFK start recorded.
        return afkStartTime.getOrDefault(player.getUniqueId(), System.currentTimeMillis());
    }

    @Override
    public void onEnable() {
        // PlaceholderAPI info
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // The placeholder expansion is registered only when PlaceholderAPI is present.
            new AFKPlaceholderExpansion(this).register();
            getLogger().info("PlaceholderAPI FOUND.");
        } else {
            getLogger().info("PlaceholderAPI NOT FOUND");
            getLogger().info("Required if you want to use the BetterAFK placeholders in other plugins");
            getLogger().info("For more information check: https://plugin-page.example");
            getLogger().info("Download PlaceholderAPI here: https://www.spigotmc.org/resources/placeholderapi.6245/");
        }

        int pluginId = 0;
        new Metrics(this, pluginId);

        // Reset standard Minecraft invulnerability for all players on start
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setInvulnerable(false);
            // Seeds every already-online player as not AFK.
            isAFK.put(player.getUniqueId(), false);
        }

        // Updates of the plugin
        UpdateMonitor updateMonitor = new UpdateMonitor(this, "YOUR_PROJECT_ID");
        updateMonitor.checkForUpdates();

        // Check updates for configuration
        ConfigUpdater configUpdater = new ConfigUpdater(this);
        configUpdater.updateConfig();
        // saveDefaultConfig writes the bundled config only if no file exists. loadConfigValues
        // must follow it and come before startAFKCheck, because the timer and setAFK read the
        // loaded fields.
        saveDefaultConfig();
        loadConfigValues();

        getLogger().info("If you need help or have a bug please contact our team via discord (https://support-chat.example).");

        Bukkit.getPluginManager().registerEvents(this, this);
        // Only tab completion is attached to betterafk. The command's execution falls through to
        // this plugin's onCommand, the default executor for a JavaPlugin.
        getCommand("betterafk").setTabCompleter(this);

        // Players toggle their AFK state, and the betterafk.use permission is checked only when
        // require_permission is set. Console senders get a fixed reply instead.
        getCommand("afk").setExecutor((sender, command, label, args) -> {
            if (sender instanceof Player player) {
                // Check permission if required
                if (requirePermission && !player.hasPermission("betterafk.use")) {
                    player.sendMessage(formatMessage(player, noPermissionMessage));
                    return true;
                }
                toggleAFK(player);
            } else {
                sender.sendMessage("User command!");
            }
            return true;
        });

        startAFKCheck();
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggests "reload" for the first argument when it begins with what was typed, ignoring
        // case. For example, "RE" lowercases to "re" and matches. Every other position gets an
        // empty list.
        if (command.getName().equalsIgnoreCase("betterafk") && args.length == 1) {
            List<String> completions = new ArrayList<>();
            String partial = args[0].toLowerCase();

            if ("reload".startsWith(partial)) {
                completions.add("reload");
            }

            return completions;
        }
        return Collections.emptyList();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only "/betterafk reload" is handled. Returning false for anything else makes Bukkit show
        // the command's usage.
        if (command.getName().equalsIgnoreCase("betterafk") && args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            // Either the betterafk.reload permission or operator status is enough.
            if (!sender.hasPermission("betterafk.reload") && !sender.isOp()) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                return true;
            }

            reloadPlugin();
            sender.sendMessage(ChatColor.RED + "BetterAFK" + ChatColor.GRAY + " configuration reloaded!");
            return true;
        }
        return false;
    }

    /**
     * Rereads the file and refreshes the fields. Tasks that are already running read the fields on
     * each run, so they pick up the new values.
     */
    private void reloadPlugin() {
        reloadConfig();
        loadConfigValues();
    }

    @Override
    public void onDisable() {
        // Removes every hologram of every online player. Invulnerability and the AFK entries are
        // cleared only for players currently AFK.
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Remove all holograms
            removeHologram(player, "afk_hologram1");
            removeHologram(player, "afk_hologram2");
            removeInvulnerabilityHologram(player);

            // Remove barrier only if enabled
            if (barrierEnabled) {
                removeHologram(player, "afk_barrier");
            }

            if (isAFK.getOrDefault(player.getUniqueId(), false)) {
                player.setInvulnerable(false);
                isAFK.remove(player.getUniqueId());
                afkStartTime.remove(player.getUniqueId());
                lockedPositions.remove(player.getUniqueId());
            }
        }
    }

    /**
     * Runs every 5 ticks after a 10-tick delay. A player lacking the permission while it is
     * required is forced out of AFK and skipped. A non-AFK player with auto-AFK on becomes AFK
     * once idle for at least afkTimeout; with 180000 ms and a last move at time t, this happens on
     * the first run at or after t + 180000. AFK players have their holograms moved.
     */
    private void startAFKCheck() {
        new BukkitRunnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (requirePermission && !player.hasPermission("betterafk.use")) {
                        if (isAFK.getOrDefault(player.getUniqueId(), false)) {
                            setAFK(player, false);
                        }
                        continue;
                    }

                    // Check timeout only if it's enabled
                    if (autoAfkEnabled && !isAFK.getOrDefault(player.getUniqueId(), false)) {
                        // A player with no recorded movement is recorded as having just moved, so
                        // they are not marked AFK at once but once the timeout has passed.
                        long lastTime = lastMoveTime.computeIfAbsent(player.getUniqueId(), id -> currentTime);
                        if (currentTime - lastTime >= afkTimeout) {
                            setAFK(player, true);
                        }
                    } else if (isAFK.getOrDefault(player.getUniqueId(), false)) {
                        updateHologramPosition(player);
                    }
                }
            }
        }.runTaskTimer(this, 10L, 5L);
    }

    private boolean isPlayerVanished(Player player) {
        // Vanish is detected only by the presence of metadata named "vanished" on the player.
        return player.hasMetadata("vanished");
    }

    /**
     * Enters or leaves AFK and applies every related effect. Entering records the start time and
     * cooldown, sends messages, locks the position, adds the tab suffix, spawns the holograms and
     * schedules the barrier, kick and immortality tasks. Leaving reports the elapsed minutes and
     * undoes each of these effects.
     */
    private void setAFK(Player player, boolean afk) {
        UUID uuid = player.getUniqueId();
        isAFK.put(uuid, afk);
        if (afk) {
            afkCooldown.put(uuid, System.currentTimeMillis() + 1500);
            afkStartTime.put(uuid, System.currentTimeMillis());
            immortalityMessageSent.put(uuid, false);

            if (!afkActionBarMessage.isEmpty()) {
                sendActionBar(player, afkActionBarMessage);
            }

            // Vanished players get a private notice instead of the public broadcast, and they get
            // no holograms below.
            if (isPlayerVanished(player)) {
                player.sendMessage(formatMessage(player, vanishedAFKMessage));
            } else if (!chatAFKStartMessage.isEmpty()) {
                Bukkit.broadcastMessage(formatMessage(player, chatAFKStartMessage.replace("%player%", player.getName())));
            }

            if (lockPositionEnabled) {
                // The stored location includes yaw and pitch, but onPlayerMove compares only x, y
                // and z.
                lockedPositions.put(uuid, player.getLocation());
                if (!lockPositionMessage.isEmpty()) {
                    player.sendMessage(formatMessage(player, lockPositionMessage));
                }
            }

            if (tabPrefixEnabled) {
                player.setPlayerListName(player.getPlayerListName() + tabPrefixValue);
            }

            if (!isPlayerVanished(player)) {
                double baseY = skipOneHologram ? 2.4 : 2.1;
                if (!hologramLine2.isEmpty()) {
                    ArmorStand hologram2 = player.getWorld().spawn(player.getLocation().add(0, baseY, 0), ArmorStand.class);
                    // The first text is read from the config key with %time% set to 0 and the
                    // plural unit. updateHologramPosition later rewrites it from the hologramLine2
                    // field.
                    hologram2.setCustomName(formatHologramText(player, getConfig().getString("messages.hologram_line2")
                            .replace("%time%", "0")
                            .replace("%unit%", minutesWord)));
                    hologram2.setCustomNameVisible(true);
                    hologram2.setInvisible(true);
                    hologram2.setMarker(true);
                    hologram2.setGravity(false);
                    // The armor stand is stored as player metadata so that updateHologramPosition
                    // and removeHologram can find it later.
                    player.setMetadata("afk_hologram2", new FixedMetadataValue(this, hologram2));
                    baseY += 0.3;
                }

                if (!hologramLine1.isEmpty()) {
                    ArmorStand hologram1 = player.getWorld().spawn(player.getLocation().add(0, baseY, 0), ArmorStand.class);
                    hologram1.setCustomName(formatHologramText(player, getConfig().getString("messages.hologram_line1")));
                    hologram1.setCustomNameVisible(true);
                    hologram1.setInvisible(true);
                    hologram1.setMarker(true);
                    hologram1.setGravity(false);
                    player.setMetadata("afk_hologram1", new FixedMetadataValue(this, hologram1));
                    baseY += 0.3;
                }

                if (barrierEnabled) {
                    // Spawned 1.5 blocks above the feet, wearing the configured block as a helmet.
                    ArmorStand barrierStand = player.getWorld().spawn(player.getLocation().add(0, 1.5, 0), ArmorStand.class);
                    barrierStand.setInvisible(true);
                    barrierStand.setMarker(true);
                    barrierStand.setGravity(false);
                    barrierStand.getEquipment().setHelmet(new ItemStack(barrierBlockType));
                    player.setMetadata("afk_barrier", new FixedMetadataValue(this, barrierStand));

                    // Turns the stand 2 degrees every tick, a full turn in 180 ticks. Once the
                    // player is no longer AFK, it removes this stand and the status hologram, then
                    // stops itself.
                    new BukkitRunnable() {
                        private float yaw = 0;

                        @Override
                        public void run() {
                            if (!isAFK.getOrDefault(uuid, false)) {
                                barrierStand.remove();
                                removeInvulnerabilityHologram(player);
                                cancel();
                                return;
                            }

                            Location loc = barrierStand.getLocation();
                            loc.setYaw(yaw);
                            barrierStand.teleport(loc);
                            yaw += 2.0f;
                            // Wraps the yaw back to 0 so it stays within 0 to 358 degrees.
                            if (yaw >= 360) {
                                yaw = 0;
                            }
                        }
                    }.runTaskTimer(this, 0L, 1L);
                }
            }

            if (kickEnabled) {
                // Checks once a second, after a one-second delay, and stops when AFK ends. With
                // kickTime 600000 the kick comes on the first check at or after 10 minutes AFK.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (!isAFK.getOrDefault(uuid, false)) {
                            cancel();
                            return;
                        }
                        // afkStartTime was set just above. The isAFK check comes first because
                        // quitting removes both entries.
                        if (System.currentTimeMillis() - afkStartTime.get(uuid) >= kickTime) {
                            player.kickPlayer(formatMessage(player, kickMessage));
                            cancel();
                        }
                    }
                }.runTaskTimer(this, 20L, 20L);
            }

            if (immortalityEnabled) {
                // Cancels any immortality task still pending from an earlier AFK period, so at
                // most one stays scheduled.
                if (player.hasMetadata("afk_immortality_task")) {
                    BukkitRunnable task = (BukkitRunnable) player.getMetadata("afk_immortality_task").get(0).value();
                    task.cancel();
                    player.removeMetadata("afk_immortality_task", this);
                }

                BukkitRunnable immortalityTask = new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (!isAFK.getOrDefault(uuid, false)) {
                            cancel();
                            return;
                        }
                        // Fires once. It makes the player invulnerable, sends the notice and
                        // refreshes the holograms right away, so the status hologram appears
                        // without waiting for the next check.
                        player.setInvulnerable(true);
                        player.sendMessage(formatMessage(player, immortalityMessage));
                        updateHologramPosition(player);
                    }
                };
                // Converts milliseconds to ticks at 50 ms per tick. For example, 300000 ms becomes
                // 6000 ticks.
                immortalityTask.runTaskLater(this, immortalityDelay / 50);
                player.setMetadata("afk_immortality_task", new FixedMetadataValue(this, immortalityTask));
            }
        } else {
            // Whole minutes by integer division. For example, 150000 ms gives 2 and 59 seconds
            // gives 0. Only exactly 1 takes the singular word, so 0 reads as plural.
            long elapsedTime = (System.currentTimeMillis() - afkStartTime.getOrDefault(uuid, System.currentTimeMillis())) / 60000;
            String elapsedTimeText = elapsedTime == 1 ? minuteWord : minutesWord;

            if (isPlayerVanished(player)) {
                if (!chatAFKVanishedEndMessage.isEmpty()) {
                    player.sendMessage(formatMessage(player, chatAFKVanishedEndMessage.replace("%player%", player.getName())
                            .replace("%time%", String.valueOf(elapsedTime))
                            .replace("%unit%", elapsedTimeText)));
                }
            } else if (!chatAFKEndMessage.isEmpty()) {
                Bukkit.broadcastMessage(formatMessage(player, chatAFKEndMessage.replace("%player%", player.getName())
                        .replace("%time%", String.valueOf(elapsedTime))
                        .replace("%unit%", elapsedTimeText)));
            }

            removeHologram(player, "afk_hologram1");
            removeHologram(player, "afk_hologram2");
            removeInvulnerabilityHologram(player);

            // The suffix is stripped only if the list name still ends with it, and replace removes
            // every occurrence within the name.
            if (tabPrefixEnabled && player.getPlayerListName().endsWith(tabPrefixValue)) {
                player.setPlayerListName(player.getPlayerListName().replace(tabPrefixValue, ""));
            }

            if (barrierEnabled) {
                removeHologram(player, "afk_barrier");
            }

            // Cancels the pending immortality task, so it cannot make the player invulnerable
            // after AFK has ended.
            if (player.hasMetadata("afk_immortality_task")) {
                BukkitRunnable task = (BukkitRunnable) player.getMetadata("afk_immortality_task").get(0).value();
                task.cancel();
                player.removeMetadata("afk_immortality_task", this);
            }

            // Cleared on every exit, whether or not the immortality task had fired.
            player.setInvulnerable(false);

            if (lockPositionEnabled) {
                lockedPositions.remove(uuid);
            }
        }
    }

    /**
     * Removes every live armor stand stored under the key, then drops this plugin's metadata. It
     * does nothing when the key is absent, and it is also used for the barrier stand.
     */
    private void removeHologram(Player player, String metadataKey) {
        if (!player.hasMetadata(metadataKey)) return;

        List<MetadataValue> metadataValues = player.getMetadata(metadataKey);
        for (MetadataValue value : metadataValues) {
            if (value.value() instanceof ArmorStand) {
                ArmorStand hologram = (ArmorStand) value.value();
                if (hologram != null && !hologram.isDead()) {
                    hologram.remove();
                }
            }
        }
        player.removeMetadata(metadataKey, this);
    }

    /**
     * Removes the status hologram if it is still alive and always drops its map entry, so the next
     * update can spawn a fresh one.
     */
    public void removeInvulnerabilityHologram(Player player) {
        UUID uuid = player.getUniqueId();
        if (invulnerabilityHolograms.containsKey(uuid)) {
            ArmorStand hologram = invulnerabilityHolograms.get(uuid);
            if (hologram != null && !hologram.isDead()) {
                hologram.remove();
            }
            invulnerabilityHolograms.remove(uuid);
        }
    }

    private void updateHologramPosition(Player player) {
        if (!isAFK.getOrDefault(player.getUniqueId(), false) || isPlayerVanished(player)) {
            return;
        }

        double baseY = skipOneHologram ? 2.4 : 2.1;
        long elapsedTime = (System.currentTimeMillis() - afkStartTime.getOrDefault(player.getUniqueId(), System.currentTimeMillis())) / 60000;
        String elapsedTimeText = elapsedTime == 1 ? minuteWord : minutesWord;

        // The status hologram is spawned the first time the player is seen invulnerable. After
        // that it is only teleported.
        if (player.isInvulnerable() && immortalityHologramEnabled && !immortalityPlaceholderText.isEmpty()) {
            if (!invulnerabilityHolograms.containsKey(player.getUniqueId())) {
                ArmorStand hologramInvul = player.getWorld().spawn(player.getLocation().add(0, baseY, 0), ArmorStand.class);
                hologramInvul.setCustomName(formatHologramText(player, immortalityPlaceholderText));
                hologramInvul.setCustomNameVisible(true);
                hologramInvul.setInvisible(true);
                hologramInvul.setMarker(true);
                hologramInvul.setGravity(false);
                invulnerabilityHolograms.put(player.getUniqueId(), hologramInvul);
            } else {
                ArmorStand hologramInvul = invulnerabilityHolograms.get(player.getUniqueId());
                hologramInvul.teleport(player.getLocation().add(0, baseY, 0));
            }
            baseY += 0.3;
        } else if (!immortalityHologramEnabled || immortalityPlaceholderText.isEmpty()) {
            removeInvulnerabilityHologram(player);
        }

        if (!hologramLine2.isEmpty()) {
            List<MetadataValue> metadata2 = player.getMetadata("afk_hologram2");
            // Only the first metadata value is used. A missing stand, as for a player vanished on
            // entry, is skipped without raising baseY.
            if (!metadata2.isEmpty() && metadata2.get(0).value() instanceof ArmorStand) {
                ArmorStand hologram2 = (ArmorStand) metadata2.get(0).value();
                hologram2.setCustomName(formatHologramText(player, hologramLine2
                        .replace("%time%", String.valueOf(elapsedTime))
                        .replace("%unit%", elapsedTimeText)));
                hologram2.teleport(player.getLocation().add(0, baseY, 0));
                baseY += 0.3;
            }
        }

        if (!hologramLine1.isEmpty()) {
            List<MetadataValue> metadata1 = player.getMetadata("afk_hologram1");
            if (!metadata1.isEmpty() && metadata1.get(0).value() instanceof ArmorStand) {
                ArmorStand hologram1 = (ArmorStand) metadata1.get(0).value();
                hologram1.teleport(player.getLocation().add(0, baseY, 0));
                baseY += 0.3;
            }
        }

        if (barrierEnabled) {
            List<MetadataValue> barrierMetadata = player.getMetadata("afk_barrier");
            if (!barrierMetadata.isEmpty() && barrierMetadata.get(0).value() instanceof ArmorStand) {
                ArmorStand barrierStand = (ArmorStand) barrierMetadata.get(0).value();
                barrierStand.teleport(player.getLocation().add(0, baseY - 1.6, 0));
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Joining resets the idle timer and the AFK flag, so a player is never marked AFK at once.
        lastMoveTime.put(player.getUniqueId(), System.currentTimeMillis());
        isAFK.put(player.getUniqueId(), false);
    }

    private void sendActionBar(Player player, String message) {
        if (!message.isEmpty()) {
            player.sendActionBar(formatMessage(player, message));
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // With locking on, any change of x, y or z is reverted to the locked coordinates while the
        // new yaw and pitch are kept, so the player can still look around. Without locking, a
        // positional change ends AFK once the cooldown has passed. Head rotation alone never ends
        // AFK.
        if (isAFK.getOrDefault(uuid, false)) {
            if (lockPositionEnabled) {
                Location lockedPosition = lockedPositions.get(uuid);
                if (lockedPosition != null) {
                    Location to = event.getTo();
                    if (to != null) {
                        if (to.getX() != lockedPosition.getX() || to.getY() != lockedPosition.getY() || to.getZ() != lockedPosition.getZ()) {
                            // Uses the destination's world together with the locked coordinates.
                            Location newLocation = new Location(
                                    to.getWorld(),
                                    lockedPosition.getX(), lockedPosition.getY(), lockedPosition.getZ(),
                                    to.getYaw(), to.getPitch()
                            );
                            event.setTo(newLocation);

                            sendActionBar(player, lockPositionActionBarMessage);
                        }
                    }
                }
            } else {
                Location from = event.getFrom();
                Location to = event.getTo();
                if (to != null && (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ())) {
                    long cooldownEnd = afkCooldown.getOrDefault(uuid, 0L);
                    if (System.currentTimeMillis() >= cooldownEnd) {
                        setAFK(player, false);
                        removeInvulnerabilityHologram(player);
                    }
                }
            }
        }

        // Runs for every move event, including pure rotation and moves reverted by the lock.
        lastMoveTime.put(uuid, System.currentTimeMillis());
    }

    @EventHandler
    public void onEntityDismount(EntityDismountEvent event) {
        if (!(event.getEntity() instanceof Player)) return;

        Player player = (Player) event.getEntity();
        UUID uuid = player.getUniqueId();

        if (isAFK.getOrDefault(uuid, false)) {
            Location currentLoc = player.getLocation();
            int highestY = player.getWorld().getHighestBlockYAt(currentLoc);

            Location groundLoc = currentLoc.clone();
            groundLoc.setY(highestY + 1);

            player.teleport(groundLoc);
            lockedPositions.put(uuid, groundLoc);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        removeHologram(player, "afk_hologram1");
        removeHologram(player, "afk_hologram2");
        removeInvulnerabilityHologram(player);

        if (barrierEnabled) {
            removeHologram(player, "afk_barrier");
        }

        UUID uuid = player.getUniqueId();
        lastMoveTime.remove(uuid);
        isAFK.remove(uuid);
        afkStartTime.remove(uuid);
        lockedPositions.remove(uuid);
        afkCooldown.remove(uuid);
        immortalityMessageSent.remove(uuid);

        player.setInvulnerable(false);
    }

    @EventHandler
    public void onPlayerKick(PlayerKickEvent event) {
        Player player = event.getPlayer();

        removeHologram(player, "afk_hologram1");
        removeHologram(player, "afk_hologram2");
        removeInvulnerabilityHologram(player);

        if (barrierEnabled) {
            removeHologram(player, "afk_barrier");
        }

        UUID uuid = player.getUniqueId();
        lastMoveTime.remove(uuid);
        isAFK.remove(uuid);
        afkStartTime.remove(uuid);
        lockedPositions.remove(uuid);
        afkCooldown.remove(uuid);
        immortalityMessageSent.remove(uuid);

        player.setInvulnerable(false);
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        if (isAFK.getOrDefault(player.getUniqueId(), false)) {
            setAFK(player, false);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        if (isAFK.getOrDefault(player.getUniqueId(), false)) {
            setAFK(player, false);
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Only clicks on a block whose state is a chest end AFK.
        if (event.getClickedBlock() != null && event.getClickedBlock().getState() instanceof Chest) {
            if (isAFK.getOrDefault(player.getUniqueId(), false)) {
                setAFK(player, false);
            }
        }
    }

    private void toggleAFK(Player player) {
        // A player with no entry counts as not AFK, so the first toggle turns AFK on.
        boolean currentlyAFK = isAFK.getOrDefault(player.getUniqueId(), false);
        setAFK(player, !currentlyAFK);
    }

    public boolean isPlayerAFK(Player player) {
        // Unknown players count as not AFK.
        return isAFK.getOrDefault(player.getUniqueId(), false);
    }

    public String getTabPrefixValue() {
        return tabPrefixValue;
    }

    public String getImmortalityPlaceholderText() {
        return immortalityPlaceholderText;
    }

    /**
     * Times are configured in seconds and stored in milliseconds; for example, timeout 180 becomes
     * 180000. The tab suffix is color-formatted once here, because setAFK appends it as-is.
     */
    private void loadConfigValues() {
        afkTimeout = getConfig().getLong("afk.timeout", 180) * 1000;
        barrierEnabled = getConfig().getBoolean("holograms.barrier", true);
        kickEnabled = getConfig().getBoolean("kick.enabled", true);
        kickTime = getConfig().getLong("kick.time", 600) * 1000;
        kickMessage = getConfig().getString("kick.message", "&7You were &ckicked &7for being AFK too long!");
        immortalityEnabled = getConfig().getBoolean("immortality.enabled", true);
        immortalityDelay = getConfig().getLong("immortality.delay", 300) * 1000;
        immortalityMessage = getConfig().getString("immortality.message", "&7You are now &dinvulnerable &7due to AFK mode!");
        chatAFKStartMessage = getConfig().getString("messages.chat_afk_start", "&d%player% &7is now &c&lAFK&7.");
        chatAFKEndMessage = getConfig().getString("messages.chat_afk_end", "&d%player% &7was AFK for &c&l%time% %unit%&7.");
        chatAFKVanishedEndMessage = getConfig().getString("messages.chat_afk_vanished_end", "&7You were &c&lAFK &7for &c&l%time% &7%unit%.");
        hologramLine1 = getConfig().getString("messages.hologram_line1", "&c&lAFK");
        hologramLine2 = getConfig().getString("messages.hologram_line2", "&7since %time% %unit%");
        tabPrefixEnabled = getConfig().getBoolean("tab_prefix.enabled", true);
        tabPrefixValue = formatMessage(getConfig().getString("tab_prefix.value", " &c&lAFK"));
        immortalityPlaceholderText = getConfig().getString("immortality.status", "");
        // The status hologram counts as enabled only when the status text is non-empty.
        immortalityHologramEnabled = !immortalityPlaceholderText.isEmpty() && getConfig().getBoolean("immortality.hologram", true);
        lockPositionEnabled = getConfig().getBoolean("lock_position.enabled", true);
        lockPositionMessage = getConfig().getString("lock_position.message", "&7You cannot move while AFK.");
        lockPositionActionBarMessage = getConfig().getString("lock_position.action_bar_message", "&7You cannot move &c&lwhile AFK!");
        skipOneHologram = getConfig().getBoolean("holograms.skip_one_hologram", false);
        afkActionBarMessage = getConfig().getString("messages.action_bar", "&7You are now &c&lAFK&7!");
        requirePermission = getConfig().getBoolean("afk.require_permission", false);
        noPermissionMessage = getConfig().getString("afk.no_permission_message", "&7You have no permission to go &cAFK&7.");
        vanishedAFKMessage = getConfig().getString("messages.vanished_afk_message", "&7You are now &c&lAFK&7. Since you're vanished, no messages or holograms will be displayed.");
        autoAfkEnabled = getConfig().getBoolean("afk.auto_timeout_enabled", true);
        minuteWord = getConfig().getString("messages.unit_singular", "minute");
        minutesWord = getConfig().getString("messages.unit_plural", "minutes");

        // The material name is upper-cased before lookup, so "glass" resolves to GLASS. An unknown
        // name logs a warning and falls back to BARRIER.
        String blockName = getConfig().getString("holograms.block", "BARRIER");
        try {
            barrierBlockType = Material.valueOf(blockName.toUpperCase());
        } catch (IllegalArgumentException e) {
            getLogger().warning("Invalid block type in config.yml for holograms.block. Using default BARRIER.");
            barrierBlockType = Material.BARRIER;
        }
    }
}
