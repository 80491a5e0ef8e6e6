/*
 * Exposes each player's bounty to PlaceholderAPI under the "ultimatebounty" identifier by reading
 * the plugin database on every request. It resolves only the "bounty" parameter, giving the stored
 * amount, or an empty string when there is no player or no bounty.
 */
package it.brimevio.bounty.hook;

import it.brimevio.bounty.UltimateBounty;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public class PlaceholderAPIHook extends PlaceholderExpansion {
    @NotNull
    @Override
    public String getIdentifier() {
        return "ultimatebounty";
    }

    @NotNull
    @Override
    public String getAuthor() {
        return "BountyDev";
    }

    @NotNull
    @Override
    public String getVersion() {
        return "1.2";
    }

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        if (player == null)
            return "";

        switch (identifier) {
            case "bounty": {
                return JavaPlugin.getPlugin(UltimateBounty.class).getDatabase().hasBounty(player.getName()) ? String.valueOf(JavaPlugin.getPlugin(UltimateBounty.class).getDatabase().getBounty(player.getName())) : "";
            }
        }

        // Any other parameter returns null, which PlaceholderAPI takes as an unrecognised
        // placeholder.
        return null;
    }
}
