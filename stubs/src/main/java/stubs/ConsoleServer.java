// Stand-in for a Minecraft server and an economy plug-in: loads the plug-in that plugin.yml names and
// plays players, commands and kills typed on the console.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer implements Server, PluginManager, ServicesManager {
    private final PrintStream out;
    private final JavaPlugin plugin;
    private final Map<String, StubPlayer> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final Set<String> enabled = new HashSet<>(Set.of("Vault", "PlaceholderAPI"));
    private final Map<String, Double> balances = new HashMap<>();

    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }

        public boolean hasPermission(String name) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    private final Economy economy = new Economy() {
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getName(), 0.0);
        }

        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            return depositPlayer(player, -amount);
        }

        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            balances.merge(player.getName(), amount, Double::sum);
            return new EconomyResponse();
        }
    };

    /** Loads and enables the plug-in, with its data folder under plugins/ in the given folder. */
    public ConsoleServer(File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Bukkit.setServer(this);
        PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins/" + description.getName()));
        plugin.onEnable();
        enabled.add(description.getName());
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); )
            server.run(line);
        server.stop();
    }

    public void stop() {
        plugin.onDisable();
    }

    /** Runs one console line. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "join": {
                    StubPlayer player = new StubPlayer(words[1], world(words.length > 2 ? words[2] : "world"));
                    players.put(words[1].toLowerCase(), player);
                    fire(new PlayerJoinEvent(player));
                    break;
                }
                case "quit":
                    fire(new PlayerQuitEvent(player(words[1])));
                    players.remove(words[1].toLowerCase());
                    break;
                case "op":
                    player(words[1]).op = true;
                    break;
                case "give":
                    economy.depositPlayer(player(words[1]), Double.parseDouble(words[2]));
                    break;
                case "balance":
                    out.println(words[1] + " has " + economy.getBalance(player(words[1])));
                    break;
                case "kill": {
                    StubPlayer killer = player(words[1]), victim = player(words[2]);
                    killer.kills++;
                    victim.killer = killer;
                    fire(new PlayerDeathEvent(victim));
                    break;
                }
                case "papi":
                    out.println(PlaceholderAPI.setPlaceholders(player(words[1]), line.trim().split(" +", 3)[2]));
                    break;
                default:
                    if (words[0].startsWith("/"))
                        command(console, words, 0);
                    else if (words.length > 1 && words[1].startsWith("/"))
                        command(player(words[0]), words, 1);
                    else if (!words[0].isEmpty())
                        out.println("Unknown line: " + line);
            }
        } catch (Exception e) {
            out.println("Error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
        }
    }

    private void command(CommandSender sender, String[] words, int at) {
        String label = words[at].substring(1);
        PluginCommand command = plugin.getCommand(label);
        if (command == null)
            sender.sendMessage("Unknown command.");
        else
            command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, at + 1, words.length));
    }

    private StubPlayer player(String name) {
        StubPlayer player = players.get(name.toLowerCase());
        if (player == null)
            throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, key -> new World() {
            public String getName() {
                return name;
            }

            // Only prints the world's name; no lightning entity is spawned.
            public LightningStrike strikeLightning(Location loc) {
                out.println("Lightning strikes in world " + name);
                return new LightningStrike() {
                };
            }

            public void playSound(Location location, Sound sound, float volume, float pitch) {
                out.println("Sound " + sound + " plays in world " + name);
            }
        });
    }

    private void fire(Event event) throws ReflectiveOperationException {
        // Handlers run in registration order; Bukkit sorts them by EventPriority first.
        for (Map.Entry<Listener, Method> handler : handlers)
            if (handler.getValue().getParameterTypes()[0].isInstance(event))
                handler.getValue().invoke(handler.getKey(), event);
    }

    /**
     * Only the full name matches, in any case; Bukkit's getPlayer also falls back to a partial
     * name match.
     */
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public ServicesManager getServicesManager() {
        return this;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public @EventHandler methods are found and plugin is ignored; Bukkit also takes the
        // listener class's own non-public handlers.
        for (Method method : listener.getClass().getMethods())
            if (method.isAnnotationPresent(EventHandler.class))
                handlers.add(Map.entry(listener, method));
    }

    /**
     * Vault and PlaceholderAPI count as enabled though neither is loaded.
     */
    public boolean isPluginEnabled(String name) {
        return enabled.contains(name);
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return service == Economy.class ? new RegisteredServiceProvider<>(service.cast(economy)) : null;
    }

    private class StubPlayer implements Player {
        private final String name;
        private final Location location;
        private boolean op;
        private int kills;
        private Player killer;

        StubPlayer(String name, World world) {
            this.name = name;
            this.location = new Location(world);
        }

        public String getName() {
            return name;
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        public boolean hasPermission(String node) {
            // Any node is granted exactly when the player is op; Bukkit checks the node's default
            // and the player's own permission settings.
            return op;
        }

        public Player getKiller() {
            return killer;
        }

        public World getWorld() {
            return location.getWorld();
        }

        public Location getLocation() {
            return location;
        }

        /**
         * Ignores which statistic is asked: every one gives the count of kill lines naming this
         * player as killer.
         */
        public int getStatistic(Statistic statistic) {
            return kills;
        }
    }
}
