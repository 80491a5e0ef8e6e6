/*
 * Runs the plug-in end to end on ConsoleServer: each test gets a new temporary folder and server,
 * types console lines, and checks what was printed, the Database and the stub economy. Commands
 * queue database work on the plug-in's single-thread executor, so type() waits on that queue
 * before each line and at the end, which makes earlier lines' effects visible to later lines and
 * to assertions. Expected texts come from the messages in the data folder's config.yml through
 * message(), so the tests follow the config.
 */
package it.brimevio.bounty;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ConsoleServer;

/** Each job through the plug-in as the stand-in server loads it, with lines typed on its console. */
class UltimateBountyTest {
    @TempDir
    File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private ConsoleServer server;

    @BeforeEach
    void start() throws Exception {
        // Building the server loads and enables the plug-in, so every test starts with config.yml
        // and database.db already in the temporary folder.
        server = new ConsoleServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    private UltimateBounty plugin() {
        return JavaPlugin.getPlugin(UltimateBounty.class);
    }

    /** Types the lines, waiting before each and at the end for the database work it queued; returns what they printed. */
    private String type(String... lines) {
        output.reset();
        // The loop makes one pass more than there are lines, and that last pass only waits; so
        // type() with no lines just drains the queue and returns an empty string.
        for (int i = 0; i <= lines.length; i++) {
            // An empty task joined on the single worker finishes only after all work queued before
            // it.
            CompletableFuture.runAsync(() -> {}, plugin().getExecutor()).join();
            if (i < lines.length)
                server.run(lines[i]);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    private String message(String key, Object... playerAndAmount) {
        String message = plugin().getConfig().getString("messages." + key).replace("&", "§");
        // With no extra arguments the template comes back unchanged; otherwise argument 0 fills
        // {player} and argument 1 fills {amount}, e.g. ("bounty-added", "Bob", 200).
        return playerAndAmount.length == 0 ? message : message.replace("{player}", playerAndAmount[0].toString()).replace("{amount}", playerAndAmount[1].toString());
    }

    private int bounty(String name) {
        return plugin().getDatabase().getBounty(name);
    }

    private double balance(String name) {
        // The player must be online, because the lookup goes through the server's joined players.
        return plugin().getEconomy().getBalance(Bukkit.getPlayer(name));
    }

    /** Edits the data folder's config.yml and has Alice, who must be online, reload it. */
    private void edit(String from, String to) throws Exception {
        // plugins/UltimateBounty is the data folder the server builds from plugin.yml's name.
        Path config = folder.toPath().resolve("plugins/UltimateBounty/config.yml");
        Files.writeString(config, Files.readString(config).replace(from, to));
        assertTrue(type("Alice /ultimatebounty reload").contains(message("config-reload")));
    }

    @Test
    void enableMakesDataFolderAndBountiesOutlastRestart() throws Exception {
        assertTrue(new File(folder, "plugins/UltimateBounty/config.yml").isFile());
        assertTrue(new File(folder, "plugins/UltimateBounty/database.db").isFile());
        type("join Admin", "op Admin", "join Bob", "Admin /bounty set Bob 50");
        // Stopping closes the database; start() then builds a new server on the same folder, so
        // the 50 must be read back from database.db.
        server.stop();
        start();
        type();
        assertEquals(50, bounty("Bob"));
    }

    @Test
    void bountyIsPaidFromBalance() {
        type("join Alice", "join Bob", "give Alice 500");
        // Alice pays the 200 out of her 500, leaving 300.
        assertTrue(type("Alice /bounty Bob 200").contains("[Alice] " + message("bounty-added", "Bob", 200)));
        assertEquals(300, balance("Alice"));
        assertEquals(200, bounty("Bob"));
    }

    @Test
    void refusedBountiesMoveNothing() {
        type("join Alice", "join Bob", "give Alice 100");
        // The last case is typed on the console, which is not a player.
        String[][] cases = {{"Alice /bounty", "bounty-usage"}, {"Alice /bounty Carol 10", "player-not-found"},
                {"Alice /bounty Bob -5", "negative-amount"}, {"Alice /bounty Bob 101", "not-enough-money"},
                {"Alice /bounty Alice 10", "bounty-himself"}, {"/bounty Bob 10", "not-a-player"}};
        for (String[] c : cases)
            assertTrue(type(c[0]).contains(message(c[1])), c[0]);
        assertEquals(100, balance("Alice"));
        assertEquals(0, bounty("Alice") + bounty("Bob"));
    }

    @Test
    void topListsHighestTenBountiesAndLeavesOutZero() {
        type("join Admin", "op Admin", "join Nobody");
        // P1 to P11 get bounties 1 to 11, so the ten highest are P2 to P11, and P1 with 1$ is left
        // out.
        for (int i = 1; i <= 11; i++)
            type("join P" + i, "Admin /bounty set P" + i + " " + i);
        String top = type("Admin /bounty top");
        assertTrue(top.contains("[Admin] " + message("bounty-top-command-header")));
        assertFalse(top.contains("[Admin] §cP1 §7- §6§l1$"));
        // Each listed bounty is one line ending in $.
        assertEquals(10, top.lines().filter(line -> line.endsWith("$")).count());
        // Nobody joined but got no bounty, so a zero bounty must not be listed.
        assertFalse(top.contains("Nobody"));
    }

    @Test
    void onlyAdminsSetAndRemoveBounties() {
        type("join Admin", "op Admin", "join Bob");
        assertTrue(type("Admin /bounty set Bob 100").contains(message("bounty-set", "Bob", 100)));
        assertTrue(type("Admin /bounty remove Bob 30").contains(message("bounty-remove", "Bob", 30)));
        assertTrue(type("Bob /bounty set Bob 5").contains(message("no-permission")));
        assertTrue(type("Admin /bounty set Bob").contains(message("bounty-set-usage")));
        assertEquals(70, bounty("Bob"));
        // The gate task holds the single worker, so both set commands below are queued before
        // either runs; the expected 80 means each adds its 5 to what the one before it left: 70 +
        // 5 + 5.
        CompletableFuture<Void> gate = new CompletableFuture<>();
        plugin().getExecutor().execute(gate::join);
        server.run("Admin /bounty set Bob 5");
        server.run("Admin /bounty set Bob 5");
        gate.complete(null);
        type();
        assertEquals(80, bounty("Bob"));
    }

    @Test
    void helpShowsVersionAndAdminLinesToOpsAndReloadReadsConfig() throws Exception {
        type("join Alice");
        String help = type("Alice /ultimatebounty");
        assertTrue(help.contains("v1.2"));
        assertFalse(help.contains("/ultimatebounty reload"));
        type("op Alice");
        assertTrue(type("Alice /ultimatebounty").contains("/ultimatebounty reload"));
        // Changing the usage message on disk and reloading must show in the next /bounty reply.
        edit("&cUsage: /bounty", "&cTry: /bounty");
        assertTrue(type("Alice /bounty").contains("§cTry: /bounty"));
    }

    @Test
    void joinStoresZeroAndQuitKeepsBounty() {
        type("join Admin", "op Admin", "join Bob");
        assertTrue(plugin().getDatabase().hasRegisteredAccount("Bob"));
        type("Admin /bounty set Bob 50", "quit Bob");
        assertEquals(50, bounty("Bob"));
    }

    @Test
    void killClaimsBountyOutsideBlacklistedWorlds() throws Exception {
        type("join Alice", "op Alice", "join Bob", "join Carol world_nether", "Alice /bounty set Bob 100", "Alice /bounty set Carol 40");
        String kill = type("kill Alice Bob");
        assertTrue(kill.contains("[Alice] " + message("bounty-claimed", "Bob", 100)));
        for (String name : new String[] {"Alice", "Bob", "Carol"})
            assertTrue(kill.contains("[" + name + "] " + message("bounty-claimed-announce", "Bob", 100)));
        assertTrue(kill.contains("Lightning strikes in world world"));
        assertEquals(100, balance("Alice"));
        assertEquals(0, bounty("Bob"));
        // replace turns every "enabled: false" in the file on; after the reload, Carol's death in
        // world_nether pays nothing and her 40 stays, while Bob, in world, still pays his 10,
        // taking Alice to 110.
        edit("enabled: false", "enabled: true");
        type("kill Alice Carol");
        assertEquals(100, balance("Alice"));
        assertEquals(40, bounty("Carol"));
        type("Alice /bounty set Bob 10", "kill Alice Bob");
        assertEquals(110, balance("Alice"));
    }

    @Test
    void killStreakAtMultipleOfMinStreakEarnsRandomBounty() throws Exception {
        type("join Alice", "join Bob");
        // With the minimum streak at 2, Alice's first kill earns no bounty and her second does;
        // the stub counts kill lines as her kill statistic.
        edit("min-streak: 5", "min-streak: 2");
        type("kill Alice Bob");
        assertEquals(0, bounty("Alice"));
        String kill = type("kill Alice Bob");
        assertTrue(bounty("Alice") >= 100 && bounty("Alice") <= 1000);
        assertTrue(kill.contains("[Bob] " + message("bounty-announce", "Alice", bounty("Alice"))));
    }

    @Test
    void placeholderShowsBounty() {
        type("join Admin", "op Admin", "join Bob", "Admin /bounty set Bob 100");
        assertEquals("100", type("papi Bob %ultimatebounty_bounty%").trim());
        // Admin has no bounty and the output must be empty, so the hook answers "" for him; a null
        // answer would leave the placeholder text in the output.
        assertEquals("", type("papi Admin %ultimatebounty_bounty%").trim());
    }
}
