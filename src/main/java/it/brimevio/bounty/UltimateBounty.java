/*
 * Enables the bounty plug-in: it writes the default config.yml if none is there, opens the
 * Database on database.db in the data folder, and takes Vault's Economy from the services manager.
 * It then gives this plug-in to both command executors and the player listener, and registers the
 * PlaceholderAPIHook only when PlaceholderAPI is enabled. Lombok's @Getter hands them the
 * executor, database and economy.
 */
package it.brimevio.bounty;

import it.brimevio.bounty.commands.BountyCommand;
import it.brimevio.bounty.commands.UltimateBountyCommand;
import it.brimevio.bounty.database.Database;
import it.brimevio.bounty.hook.PlaceholderAPIHook;
import it.brimevio.bounty.listeners.PlayerListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.SneakyThrows;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.java.JavaPlugin;

@Getter
public class UltimateBounty extends JavaPlugin {
    // One worker keeps the database work in the order it is queued.
    private ExecutorService executor;
    private Database database;
    private Economy economy;

    @Override
    @SneakyThrows
    public void onEnable() {
        saveDefaultConfig();
        executor = Executors.newSingleThreadExecutor();
        database = new Database(this, new File(getDataFolder(), "database.db").getPath());
        economy = getServer().getServicesManager().getRegistration(Economy.class).getProvider();
        getCommand("bounty").setExecutor(new BountyCommand(this));
        getCommand("ultimatebounty").setExecutor(new UltimateBountyCommand(this));
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI"))
            new PlaceholderAPIHook().register();
    }

    @Override
    @SneakyThrows
    public void onDisable() {
        // Stop taking work, then wait up to a minute for queued database work to finish, so the
        // database is closed only after that work has run.
        executor.shutdown();
        executor.awaitTermination(1, TimeUnit.MINUTES);
        database.close();
    }
}
