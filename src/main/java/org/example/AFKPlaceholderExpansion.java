/*
 * Serves the betterafk placeholders to PlaceholderAPI by asking the plugin, on each request,
 * whether the player is AFK, when AFK began and what texts are configured. Nothing is cached, so
 * every request reflects the player's current state, and requesting an unknown name gives null.
 */
package org.example;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.entity.Player;

public class AFKPlaceholderExpansion extends PlaceholderExpansion {

    private final BetterAFK plugin;

    public AFKPlaceholderExpansion(BetterAFK plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "betterafk";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        boolean afk = plugin.isPlayerAFK(player);
        switch (params) {
            case "status":
                // The configured tab prefix is returned only while the player is AFK; otherwise
                // the result is an empty string, so the placeholder vanishes from the text.
                return afk ? plugin.getTabPrefixValue() : "";
            case "time":
                // Whole minutes; 0 when the player is not AFK.
                return String.valueOf(afk ? (System.currentTimeMillis() - plugin.getPlayerAFKStartTime(player)) / 60000 : 0);
            // Both conditions must hold: a player who is invulnerable but not AFK gets an empty
            // string, and so does an AFK player who is not invulnerable.
            case "immortality":
                return afk && player.isInvulnerable() ? plugin.getImmortalityPlaceholderText() : "";
            default:
                // Returning null tells PlaceholderAPI that the name is unknown, so the
                // placeholder, for example %betterafk_other%, stays in the text as written.
                return null;
        }
    }
}
