// Stand-in for the server's API; a real server provides the real one.
// It is also the host: it loads the plugin from plugin.yml and runs it from typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PrintStream out;
    private final World world = new World(this);
    private final Player player = new Player(new Location(world, 0.5, 0, 0.5, 0, 0), "Alex");
    private final List<Player> players = new ArrayList<>(List.of(player));
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final JavaPlugin plugin;

    /** Loads the plugin that plugin.yml names, makes its commands and enables it. */
    @SuppressWarnings("unchecked")
    public Server(PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        world.getEntities().add(player);
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        ((Map<String, Object>) description.get("commands")).keySet().forEach(name -> commands.put(name, new PluginCommand()));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this);
        plugin.onEnable();
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    /**
     * Colour and style are ignored here; a real server's bar shows in the colour and style given.
     */
    public BossBar createBossBar(String title, BarColor color, BarStyle style) { return new BossBar(title); }

    public Collection<? extends Player> getOnlinePlayers() { return players; }

    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    /**
     * Each online player gets only the plain text, so colours and formatting are dropped, unlike
     * on a real server.
     */
    public void broadcast(Component message) { getOnlinePlayers().forEach(p -> p.sendMessage(plain(message))); }

    /** Prints one thing a player sees or hears, without its colour codes. */
    public void show(String kind, Object what) { out.println("[" + kind + "] " + String.valueOf(what).replaceAll("§.", "")); }

    public static String plain(Component component) { return PlainTextComponentSerializer.plainText().serialize(component); }

    /** Handles one typed line: chat from the player if it starts with /, else a console command. False once stopped. */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].startsWith("/")) {
                String name = words[0].substring(1);
                PluginCommand command = commands.get(name);
                if (command == null) player.sendMessage("Unknown command: /" + name);
                else command.getExecutor().onCommand(player, command, name, Arrays.copyOfRange(words, 1, words.length));
                return true;
            }
            switch (words[0]) {
                case "setblock" -> new Block(world, Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                        Integer.parseInt(words[3])).setType(Material.valueOf(words[4].toUpperCase(Locale.ROOT)), false);
                case "summon" -> world.getEntities().add(new LivingEntity(at(words, 2, 0, 0),
                        EntityType.valueOf(words[1].toUpperCase(Locale.ROOT))));
                case "join" -> {
                    Player joined = new Player(at(words, 2, Float.parseFloat(words[5]), Float.parseFloat(words[6])), words[1]);
                    players.add(joined);
                    world.getEntities().add(joined);
                }
                case "quit" -> List.copyOf(players).stream().filter(p -> p != player && p.getName().equals(words[1])).forEach(this::quit);
                case "tp" -> player.teleport(at(words, 1, Float.parseFloat(words[4]), Float.parseFloat(words[5])));
                case "tick" -> {
                    for (int n = words.length > 1 ? Integer.parseInt(words[1]) : 1; n > 0; n--) scheduler.tick();
                }
                case "stop" -> {
                    plugin.onDisable();
                    return false;
                }
                case "" -> { }
                default -> show("error", "Unknown line: " + line);
            }
        } catch (RuntimeException e) {
            show("error", e);
        }
        return true;
    }

    /** Tells the listeners' PlayerQuitEvent handlers, then takes the player off the server. */
    private void quit(Player quitting) {
        PlayerQuitEvent event = new PlayerQuitEvent(quitting);
        try {
            // Quit handlers are found by scanning every registered listener's methods, with none
            // of the priorities a real server applies.
            for (Listener listener : HandlerList.LISTENERS) {
                for (Method method : listener.getClass().getMethods()) {
                    if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == PlayerQuitEvent.class) {
                        method.invoke(listener, event);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        players.remove(quitting);
        world.getEntities().remove(quitting);
    }

    private Location at(String[] words, int first, float yaw, float pitch) {
        return new Location(world, Double.parseDouble(words[first]), Double.parseDouble(words[first + 1]),
                Double.parseDouble(words[first + 2]), yaw, pitch);
    }

    /** Runs until end of input or stop, then disables the plugin. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do line = in.readLine(); while (server.handle(line == null ? "stop" : line));
    }
}
