// Stand-in for the Bukkit API's Statistic.
package org.bukkit;

public enum Statistic {
    PLAYER_KILLS
}
