// Stand-in for the Bukkit API's Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

/**
 * Declares only four of Bukkit's many Server methods.
 */
public interface Server {
    Player getPlayer(String name);

    Collection<? extends Player> getOnlinePlayers();

    PluginManager getPluginManager();

    ServicesManager getServicesManager();
}
