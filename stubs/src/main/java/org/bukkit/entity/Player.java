// Stand-in for the Bukkit API's Player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Declares only four of Bukkit's many Player methods.
 */
public interface Player extends OfflinePlayer, CommandSender {
    Player getKiller();

    World getWorld();

    Location getLocation();

    int getStatistic(Statistic statistic);
}
