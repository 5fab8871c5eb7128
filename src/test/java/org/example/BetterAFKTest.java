/*
 * Drives the plugin end to end through the fixture's test Server. Each test enables the plugin,
 * usually with config overrides, acts as players through commands, moves, block events and
 * dismounts, and runs scheduled tasks by calling ticks. It then checks the printed output, the
 * armor stands in the world, player state and the log. Thread.sleep is used where the plugin
 * measures real time, such as the move grace, the AFK timeout and the kick time.
 */
package org.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.Test;

class BetterAFKTest extends ServerFixture {

    /**
     * Takes the Y of each stand in world order, so an expected list also fixes the order in which
     * the holograms were spawned.
     */
    private static List<Double> heights(List<ArmorStand> stands) {
        return stands.stream().map(stand -> stand.getLocation().getY()).toList();
    }

    @Test
    void enableWithoutPlaceholderAPIWritesConfigStartsMetricsAndClearsInvulnerability() throws Exception {
        // This player is online and invulnerable before the plugin loads, so the assertion after
        // enable shows that enabling clears invulnerability for players already online.
        Player early = server.join("Early");
        early.setInvulnerable(true);
        enable();
        assertFalse(early.isInvulnerable());
        assertTrue(log.contains("PlaceholderAPI NOT FOUND"));
        // The expansion is registered by hand after enabling, yet formatMessage leaves
        // %betterafk_time% in place and only translates the & code. This shows the plugin did not
        // pass messages through PlaceholderAPI when it was absent at enable.
        PlaceholderAPI.registerExpansion(new AFKPlaceholderExpansion(plugin));
        assertEquals("§a%betterafk_time%", plugin.formatMessage(early, "&a%betterafk_time%"), "only colour codes");
        assertTrue(configFile.exists());
        // The fixture wrote this bStats file with only enabled: false, so a serverUuid found here
        // was added by the metrics code during enable.
        assertTrue(YamlConfiguration.loadConfiguration(dir.resolve("bStats/config.yml").toFile()).isSet("serverUuid"));
        // Sent from the console, /afk gets a reply and does not put anyone in AFK.
        server.dispatchCommand(server.console, "afk");
        assertTrue(output().contains("[Console] User command!"));
    }

    @Test
    void afkCommandTogglesEveryDisplay() throws Exception {
        Player alex = afkPlayer();
        // (?s) lets .* cross line breaks. The three texts must appear in this order: the action
        // bar, the broadcast, then the notice that moving is locked.
        assertTrue(output().matches("(?s).*action bar: §7You are now.*\\[Alex] §dAlex §7is now §c§lAFK.*You cannot move while AFK.*"));
        assertEquals("Alex §c§lAFK", alex.getPlayerListName());
        List<ArmorStand> stands = stands();
        // The player stands at y 65, so the two text lines float at +2.1 and +2.4 and the block
        // stand sits at +1.5.
        assertEquals(List.of(67.1, 67.4, 66.5), heights(stands));
        assertEquals("§7since 0 minutes", stands.get(0).getCustomName());
        assertEquals("§c§lAFK", stands.get(1).getCustomName());
        assertEquals(Material.BARRIER, stands.get(2).getEquipment().getHelmet().getType());
        // Three ticks of the plugin's task turn the block stand away from its spawn yaw of 0.
        ticks(3);
        assertTrue(stands.get(2).getLocation().getYaw() > 0, "the barrier spins");

        // A second /afk ends AFK. It broadcasts how long AFK lasted, removes every stand and
        // restores the tab list name.
        server.dispatchCommand(alex, "/afk");
        assertTrue(output().contains("[Alex] §dAlex §7was AFK for §c§l0 minutes"));
        assertTrue(stands().isEmpty());
        assertEquals("Alex", alex.getPlayerListName());
    }

    @Test
    void noMoveForTheTimeoutMakesAPlayerAFK() throws Exception {
        // This player joins before the plugin is enabled, and the last assertion shows that the
        // timeout still covers such a player.
        Player early = server.join("Early");
        enable("afk.timeout", 1);
        Player alex = server.join("Alex");
        // Ten ticks pass well inside the first real second, so the 1 s timeout has not run out
        // yet.
        ticks(10);
        assertFalse(plugin.isPlayerAFK(alex));
        // The timeout is measured in real time, so the test sleeps past it before ticking the
        // check again.
        Thread.sleep(1000);
        ticks(5);
        assertTrue(plugin.isPlayerAFK(alex));
        assertTrue(plugin.isPlayerAFK(early), "online before enable");
    }

    @Test
    void requiredPermissionGuardsTheCommandAndTheCheck() throws Exception {
        Player alex = afkPlayer();
        // The requirement is switched on in the file and then applied by reload. At the next
        // check, AFK is taken from the player, who lacks betterafk.use.
        configure("afk.require_permission", true);
        server.dispatchCommand(server.console, "betterafk reload");
        ticks(10);
        assertFalse(plugin.isPlayerAFK(alex), "the check takes AFK away");
        // Clears what was printed so far, so the next assertion sees only the refusal.
        output();
        server.dispatchCommand(alex, "/afk");
        assertTrue(output().contains("[Alex] §7You have no permission to go §cAFK"));
        alex.addPermission("betterafk.use");
        server.dispatchCommand(alex, "/afk");
        assertTrue(plugin.isPlayerAFK(alex));
    }

    @Test
    void movingEndsAFKAfterTheGraceButTurningTheHeadDoesNot() throws Exception {
        // The position lock is off, so moves reach the plugin's activity check instead of being
        // pulled back.
        Player alex = afkPlayer("lock_position.enabled", false);
        // A move from x 0.5 to 2 within 1.5 s of going AFK is ignored.
        move(alex, 2, 65, 0.5, 0, 0);
        assertTrue(plugin.isPlayerAFK(alex), "within the 1.5 s grace");
        Thread.sleep(1600);
        // After the grace, only yaw and pitch change from the previous spot, and AFK stays.
        move(alex, 2, 65, 0.5, 90, 30);
        assertTrue(plugin.isPlayerAFK(alex));
        // Changing z from 0.5 to 1 after the grace ends AFK.
        move(alex, 2, 65, 1, 90, 30);
        assertFalse(plugin.isPlayerAFK(alex));
    }

    @Test
    void positionLockPullsAMoveBackKeepingTheView() throws Exception {
        Player alex = afkPlayer();
        // A move to 3, 66, 4 facing 90/20 ends back at the start, 0.5, 65, 0.5, but keeps the new
        // yaw and pitch.
        move(alex, 3, 66, 4, 90, 20);
        Location at = alex.getLocation();
        assertEquals(List.of(0.5, 65.0, 0.5, 90f, 20f), List.of(at.getX(), at.getY(), at.getZ(), at.getYaw(), at.getPitch()));
        assertTrue(output().contains("[Alex] action bar: §7You cannot move §c§lwhile AFK!"));
    }

    @Test
    void invulnerabilityComesAfterTheDelayWithItsHologramLowest() throws Exception {
        // A delay of 0 makes the player invulnerable on the first tick after going AFK.
        Player alex = afkPlayer("immortality.delay", 0, "immortality.status", "&dInvulnerable");
        ticks(1);
        assertTrue(alex.isInvulnerable());
        assertTrue(output().contains("[Alex] §7You are now §dinvulnerable"));
        // After the teleport and ten ticks, all four stands sit at the new x of 10.5. The
        // invulnerability line takes 67.1, the two text lines move up 0.3 to 67.4 and 67.7, and
        // the block drops to 66.4. The new line comes last in world order.
        alex.teleport(new Location(alex.getWorld(), 10.5, 65, 0.5, 0, 0));
        ticks(10);
        List<ArmorStand> stands = stands();
        assertEquals("§dInvulnerable", stands.get(3).getCustomName());
        assertEquals(List.of(67.4, 67.7, 66.4, 67.1), heights(stands));
        assertTrue(stands.stream().allMatch(stand -> stand.getLocation().getX() == 10.5), "the holograms follow");
    }

    @Test
    void noInvulnerabilityWhenAFKEndedFirst() throws Exception {
        Player alex = afkPlayer("immortality.delay", 1);
        // AFK ends before the delay is up, so the pending invulnerability is never applied, even
        // after 25 ticks.
        server.dispatchCommand(alex, "/afk");
        ticks(25);
        assertFalse(alex.isInvulnerable());
    }

    @Test
    void aPlayerAFKForTheKickTimeIsKickedAndCleanedUp() throws Exception {
        Player alex = afkPlayer("kick.time", 1);
        // The kick time is counted in real time. Twenty ticks alone keep the player online, and
        // only the check that runs after the one-second sleep kicks them.
        ticks(20);
        assertTrue(server.getOnlinePlayers().contains(alex));
        Thread.sleep(1000);
        ticks(20);
        assertTrue(output().contains("[Alex] kicked: §7You were §ckicked"));
        assertFalse(server.getOnlinePlayers().contains(alex));
        // Kicking also removes the player's holograms.
        assertTrue(stands().isEmpty());
    }

    @Test
    void blocksAndChestsEndAFKButOtherClicksDoNot() throws Exception {
        Player alex = afkPlayer();
        // Placing a block ends AFK.
        server.place(alex, 1, 65, 1, Material.CHEST);
        assertFalse(plugin.isPlayerAFK(alex));
        server.dispatchCommand(alex, "/afk");
        // Clicking the stone at y 64 keeps AFK, while clicking the chest placed at y 65 ends it.
        server.interact(alex, 1, 64, 1);
        assertTrue(plugin.isPlayerAFK(alex), "stone is no chest");
        server.interact(alex, 1, 65, 1);
        assertFalse(plugin.isPlayerAFK(alex));
        server.dispatchCommand(alex, "/afk");
        // Breaking a block ends AFK as well.
        server.breakBlock(alex, 1, 65, 1);
        assertFalse(plugin.isPlayerAFK(alex));
    }

    @Test
    void dismountingPutsThePlayerOnTopAndMovesTheLock() throws Exception {
        enable();
        Player alex = server.join("Alex");
        // The stone is at y 70 and the player at 72. The dismount puts the player at 71, on top of
        // the block.
        server.place(alex, 0, 70, 0, Material.STONE);
        alex.teleport(new Location(alex.getWorld(), 0.5, 72, 0.5, 45, 0));
        server.dispatchCommand(alex, "/afk");
        server.dismount(alex);
        assertEquals(71, alex.getLocation().getY());
        // The lock was moved to the spot the dismount gave, so a move to x 5 is pulled back to
        // 0.5.
        move(alex, 5, 71, 5, 0, 0);
        assertEquals(0.5, alex.getLocation().getX());
    }

    @Test
    void vanishedPlayersGetPrivateMessagesOnly() throws Exception {
        enable();
        Player alex = server.join("Alex");
        server.join("Bob");
        // The vanished metadata makes the plugin keep AFK private: it spawns no holograms and
        // sends its messages only to that player.
        alex.setMetadata("vanished", new FixedMetadataValue(null, true));
        server.dispatchCommand(alex, "/afk");
        assertTrue(stands().isEmpty());
        server.dispatchCommand(alex, "/afk");
        String out = output();
        assertTrue(out.contains("[Alex] §7You are now §c§lAFK§7. Since you're vanished"));
        assertTrue(out.contains("[Alex] §7You were §c§lAFK §7for §c§l0 §7minutes."));
        // The other player sees neither the start nor the end of AFK.
        assertFalse(out.contains("[Bob]"));
    }

    @Test
    void quittingRemovesHologramsAndInvulnerability() throws Exception {
        Player alex = afkPlayer("immortality.delay", 0);
        ticks(1);
        // Quitting while AFK and invulnerable must remove the stands, end invulnerability and
        // forget the AFK state.
        server.quit(alex);
        assertTrue(stands().isEmpty());
        assertFalse(alex.isInvulnerable());
        assertFalse(plugin.isPlayerAFK(alex));
    }

    @Test
    void reloadNeedsThePermissionOrOpAndOtherArgumentsShowTheUsage() throws Exception {
        enable();
        Player alex = server.join("Alex");
        // The player has neither betterafk.reload nor op, so the reload is refused.
        server.dispatchCommand(alex, "/betterafk reload");
        assertTrue(output().contains("[Alex] §cYou don't have permission"));
        alex.addPermission("betterafk.reload");
        // Holding the permission or being op is enough, and both replies are checked together
        // below.
        server.dispatchCommand(alex, "/betterafk reload");
        Player op = server.join("Op");
        op.setOp(true);
        server.dispatchCommand(op, "/betterafk reload");
        String out = output();
        assertTrue(out.contains("[Alex] §cBetterAFK§7 configuration reloaded!") && out.contains("[Op] §cBetterAFK"));
        server.dispatchCommand(alex, "/betterafk help");
        assertTrue(output().contains("[Alex] /betterafk reload"));
        // Tab completion offers reload for a matching prefix and nothing for any other prefix.
        assertEquals(List.of("reload"), server.tabComplete(alex, "betterafk re"));
        assertEquals(List.of(), server.tabComplete(alex, "betterafk x"));
    }

    @Test
    void disablingRemovesHologramsAndInvulnerability() throws Exception {
        Player alex = afkPlayer("immortality.delay", 0);
        ticks(1);
        // Stopping disables the plugin, which must remove its stands and clear invulnerability
        // just as quitting does.
        server.stop();
        assertTrue(stands().isEmpty());
        assertFalse(alex.isInvulnerable());
    }

    @Test
    void theBlockSettingTakesAnyCaseAndFallsBackToBarrier() throws Exception {
        // The lower-case name chest resolves to Material.CHEST.
        Player alex = afkPlayer("holograms.block", "chest");
        assertEquals(Material.CHEST, stands().get(2).getEquipment().getHelmet().getType());
        server.dispatchCommand(alex, "/afk");
        // An unknown name logs a warning on reload and falls back to BARRIER.
        configure("holograms.block", "no_such_block");
        server.dispatchCommand(server.console, "betterafk reload");
        assertTrue(log.contains("Invalid block type in config.yml for holograms.block. Using default BARRIER."));
        server.dispatchCommand(alex, "/afk");
        assertEquals(Material.BARRIER, stands().get(2).getEquipment().getHelmet().getType());
    }
}
