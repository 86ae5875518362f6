// Stand-in for a Minecraft server: its folder, one flat world, players, plug-ins, scheduler, commands and events;
// main is its console, which ticks 20 times a second and runs the lines typed on standard input between ticks.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final World world;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<String> broadcasts = new ArrayList<>();

    /**
     * Each new server overwrites the static Bukkit server, where Bukkit refuses to replace one
     * already set.
     */
    public Server(File folder, Material surface) { this.folder = folder; world = new World("world", surface); Bukkit.server = this; }

    public File getWorldContainer() { return folder; }
    public World getWorld() { return world; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public List<String> getBroadcasts() { return broadcasts; }
    public void tick() { scheduler.tick(); }

    public Player addPlayer(String name, boolean op) {
        Player player = new Player(name, new Location(world, 0.5, 65, 0.5));
        player.setOp(op);
        world.getEntities().add(player);
        return player;
    }

    public void broadcastMessage(String message) { broadcasts.add(message); print(message); }

    public static void print(String line) { System.out.println(line.replaceAll("§.", "")); }

    /**
     * Commands are found only by their plugin.yml name among enabled plug-ins, so aliases never
     * match, unlike Bukkit.
     */
    public PluginCommand getPluginCommand(String name) {
        return pluginManager.getPlugins().stream().filter(JavaPlugin::isEnabled).map(p -> p.getCommand(name))
            .filter(Objects::nonNull).findFirst().orElse(null);
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").trim().split(" +");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) { sender.sendMessage("Unknown command"); return false; }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // Minecraft's /kill: the entity dies with what it wears as its drops.
    public EntityDeathEvent kill(String name) {
        Entity found = world.getEntities().stream().filter(e -> e.getName().equals(name)).findFirst().orElse(null);
        if (!(found instanceof LivingEntity living)) return null;
        EntityEquipment worn = living.getEquipment();
        // Drops are just the worn items, with no experience, and nothing is placed in the world
        // afterwards, whereas Minecraft spawns the dropped items.
        EntityDeathEvent event = new EntityDeathEvent(living, Stream.of(worn.getHelmet(), worn.getChestplate(), worn.getLeggings(),
            worn.getBoots(), worn.getItemInMainHand(), worn.getItemInOffHand()).filter(Objects::nonNull).collect(Collectors.toList()), 0);
        pluginManager.callEvent(event);
        world.getEntities().remove(living);
        return event;
    }

    private void runLine(Player player, String line) {
        CommandSender sender = line.startsWith("/") ? player : console;
        if (line.endsWith("\t")) {
            print(String.join(" ", tabComplete(sender, line.substring(0, line.length() - 1))));
        } else if (line.startsWith("kill ")) {
            String name = line.substring(5).trim();
            EntityDeathEvent death = kill(name);
            print(death == null ? "No entity was found" : "Killed " + name + ", drops: " + death.getDrops());
        } else if (!line.isBlank()) {
            dispatchCommand(sender, line);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        Server server = new Server(new File(args.length > 0 ? args[0] : "."), Material.GRASS_BLOCK);
        Player steve = server.addPlayer("Steve", true);
        server.pluginManager.loadPlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            // A flat 50 ms sleep each loop lets ticks fall behind when work takes time, where the
            // Minecraft server times ticks against the clock.
            Thread.sleep(50);
            server.tick();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.strip().equals("stop")) { server.pluginManager.disablePlugins(); System.exit(0); }
                server.runLine(steve, line);
            }
        }
    }
}
