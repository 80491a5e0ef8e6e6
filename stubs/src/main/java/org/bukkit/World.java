// Stand-in for the Bukkit API's World.
package org.bukkit;

import org.bukkit.entity.LightningStrike;

public interface World {
    String getName();

    LightningStrike strikeLightning(Location loc);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
