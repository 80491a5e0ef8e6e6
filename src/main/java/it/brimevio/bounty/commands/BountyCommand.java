/*
 * Handles the bounty command for players. A bare "top" prints a header and then a ranked list that
 * is built on the plugin executor. "set" and "remove" let holders of the configured admin
 * permission change a target's bounty without paying. "<player> <amount>" takes the amount from
 * the sender through the economy and adds it to the target's bounty. Every reply is a config
 * message with '&' turned into '§' color codes. Bounty changes go through the plugin's Database,
 * while the top list queries the table over its connection.
 */
package it.brimevio.bounty.commands;

import it.brimevio.bounty.UltimateBounty;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BountyCommand implements CommandExecutor {

    /**
     * Source of config, economy, Database and the executor used for asynchronous queries.
     */
    private final UltimateBounty plugin;


    public BountyCommand(UltimateBounty plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if(!(sender instanceof Player)){
            // Any non-player sender, such as the console, gets only this message, so everything
            // below can treat the sender as a Player.
            sender.sendMessage(plugin.getConfig().getString("messages.not-a-player").replace("&","§"));
            return true;
        }

        Player player= (Player) sender;


        // With no arguments there is nothing to act on, so the general usage message is shown.
        if(args.length==0) {
           player.sendMessage(plugin.getConfig().getString("messages.bounty-usage").replace("&","§"));
            return true;
        }

        // With one argument, only "top" is valid; a lone name such as "Steve" gets the usage
        // message, because an amount is still required.
        if(args.length==1) {
            if(args[0].equalsIgnoreCase("top")){
                player.sendMessage("");
                player.sendMessage(plugin.getConfig().getString("messages.bounty-top-command-header").replace("&","§"));
                // sendTopBounties returns at once and its lines are sent from the executor, so
                // they can arrive after the blank line below.
                sendTopBounties(player);
                player.sendMessage("");
                return true;
            } else {
            player.sendMessage(plugin.getConfig().getString("messages.bounty-usage").replace("&","§"));
            return true;
            }
        }

         // Reached only with two or more arguments. "set" and "remove" always return inside the
         // switch; any other first word falls through to the "<player> <amount>" form.
         switch (args[0].toLowerCase()) {



            //ADMIN COMMANDS
            case "set": {


                // Looked up before the length check; with "set Steve", args[1] exists, and the
                // missing amount is reported below. Bukkit.getPlayer finds only online players and
                // gives null otherwise.
                Player target = Bukkit.getPlayer(args[1]);
                int amountBounty = 0;
                if(args.length < 3) {
                    player.sendMessage(plugin.getConfig().getString("messages.bounty-set-usage").replace("&","§"));
                    return true;
                }
                // A non-numeric amount, such as "set Steve abc", is answered with the
                // negative-amount message. This check comes before the permission check, so
                // non-admins can see it too.
                try {amountBounty = Integer.parseInt(args[2]);}
                catch (NumberFormatException e) {player.sendMessage(plugin.getConfig().getString("messages.negative-amount").replace("&","§")); return true;}


                if(!player.hasPermission(plugin.getConfig().getString("settings.admin-permission"))){
                    player.sendMessage(plugin.getConfig().getString("messages.no-permission").replace("&","§"));
                    return true;
                }
                //negative amount control
                if(Integer.parseInt(args[2]) < 0) {
                    // Only values below zero are refused, so an amount of 0 passes and is stored
                    // as a +0 change.
                    player.sendMessage(plugin.getConfig().getString("messages.negative-amount").replace("&","§"));
                    return true;
                }
                if(!player.hasPermission(plugin.getConfig().getString("settings.admin-permission"))){
                    player.sendMessage(plugin.getConfig().getString("messages.no-permission").replace("&","§"));
                    return true;
                }

                if(target == null) {
                    player.sendMessage(plugin.getConfig().getString("messages.player-not-found").replace("&","§"));
                    return true;
                }

                // Identity comparison, so an admin cannot set a bounty on themselves.
                if(target==sender) {
                    player.sendMessage(plugin.getConfig().getString("messages.bounty-himself").replace("&","§"));
                    return true;
                }

                // The message repeats the raw text, so "007" is shown as typed while 7 is stored.
                player.sendMessage(plugin.getConfig().getString("messages.bounty-set").replace("&","§").replace("{player}",target.getName()).replace("{amount}",args[2]));
                // No money is taken from the admin. addBounty changes only names already in the
                // Database map.
                plugin.getDatabase().addBounty(target.getName(),amountBounty);
                return true;
            } case "remove": {
                // Same checks in the same order as "set"; only the final database call and message
                // differ.
                Player target = Bukkit.getPlayer(args[1]);
                int amountBounty = 0;
                if(args.length < 3) {
                    // The remove form reuses the set usage message.
                    player.sendMessage(plugin.getConfig().getString("messages.bounty-set-usage").replace("&","§"));
                    return true;
                }
                try {amountBounty = Integer.parseInt(args[2]);}
                catch (NumberFormatException e) {player.sendMessage(plugin.getConfig().getString("messages.negative-amount").replace("&","§")); return true;}


                if(!player.hasPermission(plugin.getConfig().getString("settings.admin-permission"))){
                    player.sendMessage(plugin.getConfig().getString("messages.no-permission").replace("&","§"));
                    return true;
                }
                //negative amount control
                if(Integer.parseInt(args[2]) < 0) {
                    player.sendMessage(plugin.getConfig().getString("messages.negative-amount").replace("&","§"));
                    return true;
                }
                if(!player.hasPermission(plugin.getConfig().getString("settings.admin-permission"))){
                    player.sendMessage(plugin.getConfig().getString("messages.no-permission").replace("&","§"));
                    return true;
                }

                if(target == null) {
                    player.sendMessage(plugin.getConfig().getString("messages.player-not-found").replace("&","§"));
                    return true;
                }

                if(target==sender) {
                    player.sendMessage(plugin.getConfig().getString("messages.bounty-himself").replace("&","§"));
                    return true;
                }

                player.sendMessage(plugin.getConfig().getString("messages.bounty-remove").replace("&","§").replace("{player}",target.getName()).replace("{amount}",args[2]));
                // removeBounty clamps at zero: a bounty of 50 with "remove Steve 80" leaves 0, not
                // -30.
                plugin.getDatabase().removeBounty(target.getName(),amountBounty);
                return true;
            }

        }

        // The paid form: args[0] is the target and args[1] the amount. The target is checked
        // first, so an offline name is reported even when the amount is invalid.
        if(args.length==2) {
            Player target = Bukkit.getPlayer(args[0]);

            if(target == null) {
                player.sendMessage(plugin.getConfig().getString("messages.player-not-found").replace("&","§"));
                return true;
            }

            // This only validates the amount; the value is parsed again at each later use.
            try {Integer.parseInt(args[1]);}
            catch (NumberFormatException e) {player.sendMessage(plugin.getConfig().getString("messages.negative-amount").replace("&","§")); return true;}
            //negative amount control
            if(Integer.parseInt(args[1]) < 0) {
                player.sendMessage(plugin.getConfig().getString("messages.negative-amount").replace("&","§"));
                return true;
            }

            // getBalance gives a double compared with the int amount: a balance of 99.5 with an
            // amount of 100 is refused, while a balance of exactly 100 passes.
            if(plugin.getEconomy().getBalance(player) < Integer.parseInt(args[1])) {
                player.sendMessage(plugin.getConfig().getString("messages.not-enough-money").replace("&","§"));
                return true;
            }

            // Checked after the balance, so a player short of money who targets themselves gets
            // the not-enough-money message.
            if(target==sender) {
                player.sendMessage(plugin.getConfig().getString("messages.bounty-himself").replace("&","§"));
                return true;
            }



            // The amount leaves the sender's balance before it is added to the target's bounty.
            plugin.getEconomy().withdrawPlayer(player, Integer.parseInt(args[1]));
            plugin.getDatabase().addBounty(target.getName(),Integer.parseInt(args[1]));
            player.sendMessage(plugin.getConfig().getString("messages.bounty-added").replace("&","§").replace("{player}",target.getName()).replace("{amount}",args[1]));
            return true;
        }
        // Reached with three or more arguments whose first word is not set or remove. Returning
        // false makes Bukkit show the command's usage text.
        return false;
    }

    /**
     * Reads the table, not the Database map, on the plugin executor, sorted by Bounty from highest
     * to lowest. Rows with a bounty of 0 or less are skipped and do not count toward the limit of
     * 10.
     */
    public  void sendTopBounties(Player player) {
        CompletableFuture.runAsync(() -> {
            try {

                Statement statement = plugin.getDatabase().getConnection().createStatement();
                ResultSet resultSet = statement.executeQuery("SELECT * FROM players_bounty ORDER BY Bounty DESC");

                int count = 0;
                // Example: if only 3 rows have a positive bounty, the loop reads every row and
                // prints 3 entries.
                while(resultSet.next() && count < 10) {
                    String playerName = resultSet.getString("PlayerName");
                    int bounty = resultSet.getInt("Bounty");

                    if(bounty > 0) {
                        // Each entry prints every line of the configured list, with {player} and
                        // {amount} filled in.
                        for(String msg : plugin.getConfig().getStringList("messages.bounty-top-command")) {
                            player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg)
                                    .replace("{player}", playerName)
                                    .replace("{amount}", String.valueOf(bounty)));


                        }
                        count++;
                    }

                }

                resultSet.close();
                statement.close();
            } catch (SQLException e) {
                // On an SQL error, the trace goes to the server log and the player sees only the
                // header.
                e.printStackTrace();
            }
        }, plugin.getExecutor());
    }


}
