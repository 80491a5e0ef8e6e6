/*
 * Reacts to player join, quit and death events by calling the plugin's database, economy and
 * config. On join it sets up the player's account and on quit it writes their bounty back. On a
 * player kill it may give the killer a random bounty for a kill streak, then pays out any bounty
 * on the victim, announces it and clears it.
 */
package it.brimevio.bounty.listeners;

import it.brimevio.bounty.UltimateBounty;

import java.util.List;

import lombok.AllArgsConstructor;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

@AllArgsConstructor
public class PlayerListener implements Listener {
    private final UltimateBounty plugin;

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        final Player player = event.getPlayer();
        // This runs on every join, so returning players pass through it as well as new ones.
        plugin.getDatabase().initializeAccount(player.getName());
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        final Player player = event.getPlayer();
        // This passes back the amount just read, so the stored value stays the same.
        if (plugin.getDatabase().hasBounty(player.getName())) {
            plugin.getDatabase().updateBounty(player.getName(), plugin.getDatabase().getBounty(player.getName()));
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        final Player player = event.getEntity();
        final Player killer = player.getKiller();
        if (killer == null)
            return;

        final List<String> worlds = plugin.getConfig().getStringList("settings.blacklisted-worlds.worlds");
        // The world list applies only while the enabled flag is true.
        if (plugin.getConfig().getBoolean("settings.blacklisted-worlds.enabled")
                && worlds.contains(player.getWorld().getName()))
            return;

        // The check uses the killer's kill total modulo min-streak, so with min-streak 5 it fires
        // at 5, 10, 15 kills.
        if (plugin.getConfig().getBoolean("settings.random-bounty-on-streaks.enabled") && killer.getStatistic(Statistic.PLAYER_KILLS) % plugin.getConfig().getInt("settings.random-bounty-on-streaks.min-streak") == 0)
            plugin.getDatabase().randomBounty(killer);

        if (plugin.getDatabase().hasBounty(player.getName())) {
            // The payout is read before removeBounty at the end of this block, so the victim's
            // full bounty is paid.
            plugin.getEconomy().depositPlayer(killer, plugin.getDatabase().getBounty(player.getName()));

            if (plugin.getDatabase().hasBounty(player.getName())) {
                // The messages are sent before removal so that {amount} still shows the claimed
                // value.
                killer.sendMessage(plugin.getConfig().getString("messages.bounty-claimed")
                        .replace("&", "§")
                        .replace("{player}", player.getName())
                        .replace("{amount}", String.valueOf(plugin.getDatabase().getBounty(player.getName()))));

                Bukkit.getOnlinePlayers().forEach(p -> p.sendMessage(plugin.getConfig().getString("messages.bounty-claimed-announce")
                        .replace("&", "§")
                        .replace("{player}", player.getName())
                        .replace("{amount}", String.valueOf(plugin.getDatabase().getBounty(player.getName())))));
            }

            // This removes the whole current amount, which clears the victim's bounty.
            plugin.getDatabase().removeBounty(player.getName(), plugin.getDatabase().getBounty(player.getName()));

            if (plugin.getConfig().getBoolean("settings.lighting-strike-on-death"))
                killer.getLocation().getWorld().strikeLightning(killer.getLocation());

            if (plugin.getConfig().getBoolean("settings.sound-on-death.enabled")) {
                // The sound name in config must match a Bukkit Sound constant exactly, or valueOf
                // throws.
                killer.getLocation().getWorld().playSound(killer.getLocation(),
                        Sound.valueOf(plugin.getConfig().getString("settings.sound-on-death.sound")),
                        100f, 100f);
            }
        }
    }
}
