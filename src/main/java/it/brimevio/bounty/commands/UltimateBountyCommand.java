/*
 * Handles the plugin's main command. With no arguments it prints the version and command help;
 * admin entries appear only to holders of the configured admin permission. The word "reload"
 * reloads the config.
 */
package it.brimevio.bounty.commands;

import it.brimevio.bounty.UltimateBounty;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UltimateBountyCommand implements CommandExecutor {
    private final UltimateBounty plugin;

    public UltimateBountyCommand(UltimateBounty plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Non-players get only the not-a-player message and nothing else runs.
        if(!(sender instanceof Player)){
            sender.sendMessage(plugin.getConfig().getString("messages.not-a-player").replace("&","§"));
            return true;
        }
        Player player = (Player) sender;


        if(args.length == 0) {
            player.sendMessage("");
            // The version comes from the plugin description, as read from plugin.yml.
            player.sendMessage("§5§lUltimateBounty §7- §fv" + plugin.getDescription().getVersion());

            player.sendMessage("");
            player.sendMessage("§d/bounty <player> <amount> §7- §fSets a bounty on a player");
            player.sendMessage("§d/bounty top §7- §fShows the top 10 bounties");
            // Set, remove and reload are listed only when the player holds the permission named in
            // settings.admin-permission.
            if(player.hasPermission(plugin.getConfig().getString("settings.admin-permission"))) {
                player.sendMessage("§d/ultimatebounty reload §7- §fReloads the config");
                player.sendMessage("§d/bounty set <player> <amount> §7- §fSets a bounty on a player");
                player.sendMessage("§d/bounty remove <player> <amount> §7- §fRemove a bounty on a player");
            }
            player.sendMessage("");
            return true;
        }

        // "reload" is the only recognized word; any other word falls through to the return below.
        switch (args[0].toLowerCase()) {
            case "reload": {
                // reloadConfig reads the file from disk, and saveConfig then writes the loaded
                // values back. The message below is therefore taken from the reloaded config.
                plugin.reloadConfig();
                plugin.saveConfig();
                player.sendMessage(plugin.getConfig().getString("messages.config-reload").replace("&","§"));
            }

        }

        // Reached after a reload and for unknown words alike; false makes Bukkit also send the
        // command's usage text.
        return false;
    }
}
