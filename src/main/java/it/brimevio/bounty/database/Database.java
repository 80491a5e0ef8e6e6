/*
 * Stores bounties in a SQLite table, players_bounty, and keeps a concurrent map of player name to
 * bounty. Reads are served from the map. Writes change the map at once and queue the SQL on the
 * plugin executor. The main constructor opens the connection and then queues table creation and
 * loading in that order. An update only takes effect for a name already in the map, whether it got
 * there from loading or from initializeAccount. Unknown names read as 0.
 */
package it.brimevio.bounty.database;

import it.brimevio.bounty.UltimateBounty;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Database {

    private final UltimateBounty plugin;
    /**
     * Package-private and shared by every queued task; getConnection also hands it to
     * BountyCommand for the top query.
     */
    Connection connection;
    /**
     * Keyed by player name exactly as given, so "Steve" and "steve" are separate entries.
     */
    private final ConcurrentHashMap<String,Integer> bountyHashMap = new ConcurrentHashMap<>();

    /**
     * Throws if the SQLite driver class cannot be loaded or the connection cannot be opened.
     */
    public Database(UltimateBounty plugin, String databasePath) throws Exception{

        this.plugin = plugin;
        Class.forName("org.sqlite.JDBC");
        connection=DriverManager.getConnection("jdbc:sqlite:" + databasePath);
        setup();
        loadBounty();

    }


    /**
     * PlayerName is the primary key, so a second row for the same name is refused by SQLite.
     */
    private void setup() {
        CompletableFuture.runAsync(() -> {
            try {

                Statement statement = connection.createStatement();
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS players_bounty(PlayerName TEXT PRIMARY KEY, Bounty NUMERIC);");
                statement.close();

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }, plugin.getExecutor());

    }


    /**
     * Checks only the map, so until loadBounty has filled it, existing players read as
     * unregistered.
     */
    public boolean hasRegisteredAccount(String username) {
        return bountyHashMap.containsKey(username);
    }

    /**
     * The name is put in the map only after the insert succeeds. If two calls arrive before the
     * first finishes, both insert; the second fails on the PlayerName key, its trace is printed,
     * and the map still ends with 0.
     */
    public void initializeAccount(String username) {
        if(hasRegisteredAccount(username)) return;
        CompletableFuture.runAsync(() -> {
            try {
                PreparedStatement statement = connection.prepareStatement("INSERT INTO players_bounty(PlayerName, Bounty) VALUES (?, 0);");
                statement.setString(1, username);
                statement.executeUpdate();
                statement.close();
                bountyHashMap.put(username, 0);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }, plugin.getExecutor());
    }

    /**
     * Unregistered names are ignored. The map changes immediately, so getBounty sees the new value
     * before the SQL update runs.
     */
    public void updateBounty(String username, int bounty) {
        if(!hasRegisteredAccount(username)) return;
        bountyHashMap.replace(username, bounty);
        CompletableFuture.runAsync(() -> {
            try {
                PreparedStatement statement = connection.prepareStatement("UPDATE players_bounty SET Bounty=? WHERE PlayerName=?;");
                statement.setInt(1, bounty);
                statement.setString(2, username);
                statement.executeUpdate();
                statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }, plugin.getExecutor());
    }

    public void loadBounty() {
        CompletableFuture.runAsync(() -> {
            try {
                Statement statement = connection.createStatement();
                ResultSet queryResult = statement.executeQuery("SELECT * FROM players_bounty;");
                // The map is cleared only once the query has succeeded, then refilled from every
                // row: column 1 is the name and column 2 the bounty, read as an int.
                bountyHashMap.clear();
                while(queryResult.next()) {
                    bountyHashMap.put(queryResult.getString(1), queryResult.getInt(2));
                }
                queryResult.close();
                statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }, plugin.getExecutor());
    }

    /**
     * Missing names give 0.
     */
    public int getBounty (String username) {return bountyHashMap.getOrDefault(username, 0);
    }

    /**
     * Strictly positive, so a bounty of 0 counts as none.
     */
    public boolean hasBounty(String username) {
        return getBounty(username) > 0;
    }

    public void addBounty(String username, int amount) {

        // Example: 40 plus 25 stores 65. Int addition wraps, so a sum beyond Integer.MAX_VALUE
        // becomes negative.
        updateBounty(username, getBounty(username) + amount);
    }

    public void removeBounty(String username, int amount) {

        // Example: 30 minus 50 is clamped to 0.
        updateBounty(username, Math.max(0, getBounty(username) - amount));

    }
    public void randomBounty(Player player){
        // nextInt(min, max) includes min and excludes max, so min 100 and max 500 give 100 to 499.
        // It throws IllegalArgumentException when min is not below max.
        int amount = ThreadLocalRandom.current().nextInt(plugin.getConfig().getInt("settings.random-bounty-on-streaks.random-money-min"),plugin.getConfig().getInt("settings.random-bounty-on-streaks.random-money-max"));
        addBounty(player.getName(), amount);
        // Every online player receives the announcement with the name and the amount drawn.
        Bukkit.getOnlinePlayers().forEach(p -> p.sendMessage(plugin.getConfig().getString("messages.bounty-announce").replace("&","§").replace("{player}",player.getName()).replace("{amount}",String.valueOf(amount))));

    }

    public void close() {
        try {
            // Does nothing when there is no connection or it is already closed.
            if(connection != null && !connection.isClosed()) connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the connection null, so getConnection returns null; close handles that case.
     */
    public Database(UltimateBounty plugin) {
        this.plugin = plugin;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Returns the live map itself, not a copy.
     */
    public ConcurrentHashMap<String, Integer> getBountyHashMap() {
        return bountyHashMap;
    }
}
