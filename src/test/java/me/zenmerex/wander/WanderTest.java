package me.zenmerex.wander;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WanderTest {
    /**
     * What worn gives for an entity with all six slots empty: String.valueOf turns each null item
     * into the text "null".
     */
    static final List<String> BARE = List.of("null", "null", "null", "null", "null", "null");

    /**
     * JUnit gives every test method its own fresh folder, so kit files written by one test are
     * never seen by another.
     */
    @TempDir File dir;
    Server server;
    Player steve;

    /**
     * Runs before each test on grass; the water test calls the other start again, which replaces
     * server and steve.
     */
    @BeforeEach
    void start() throws Exception { start(Material.GRASS_BLOCK); }

    void start(Material surface) throws Exception {
        server = new Server(dir, surface);
        steve = server.addPlayer("Steve", true);
        server.getPluginManager().loadPlugins();
    }

    List<String> run(String line) { return run(steve, line); }

    /**
     * Only messages added after the size taken before dispatch are returned, so output from
     * earlier commands in the same test never mixes into a later assertion.
     */
    List<String> run(Player player, String line) {
        int before = player.getMessages().size();
        server.dispatchCommand(player, line);
        return stripped(player.getMessages().subList(before, player.getMessages().size()));
    }

    /**
     * The pattern drops each section sign together with the one character after it, so "§aSpawned"
     * becomes "Spawned".
     */
    static List<String> stripped(List<String> lines) { return lines.stream().map(l -> l.replaceAll("§.", "")).toList(); }

    void ticks(int n) { for (int i = 0; i < n; i++) server.tick(); }

    /**
     * Every entity except steve is cast to Player, so any other kind of entity in the world would
     * make this throw; tests that index into the result rely on the world list keeping spawn
     * order.
     */
    List<Player> npcs() {
        return server.getWorld().getEntities().stream().filter(e -> e != steve).map(e -> (Player) e).toList();
    }

    /**
     * The file name without ".yml" is the kit name, as the kits test shows with files "A" and "b".
     */
    void kit(String name, String yaml) throws IOException {
        File file = new File(dir, "plugins/PlayerKits2/kits/" + name + ".yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), yaml);
    }

    /**
     * The slot order is fixed as helmet, chestplate, leggings, boots, main hand, off hand, and
     * expectations such as "1 IRON_HELMET" depend on it.
     */
    static List<String> worn(LivingEntity entity) {
        EntityEquipment e = entity.getEquipment();
        return Stream.of(e.getHelmet(), e.getChestplate(), e.getLeggings(), e.getBoots(), e.getItemInMainHand(), e.getItemInOffHand())
            .map(String::valueOf).toList();
    }

    /**
     * Horizontal distance only, from x 0.5 and z 0.5 with y ignored; for example, an NPC at x 3.5,
     * z 4.5 is hypot(3, 4) = 5 away.
     */
    static double distance(Entity entity) { return Math.hypot(entity.getLocation().getX() - 0.5, entity.getLocation().getZ() - 0.5); }

    <T extends Event> T call(T event) { server.getPluginManager().callEvent(event); return event; }

    @Test
    void enablesAfterCitizensAndDisablesQuietly() {
        PluginManager plugins = server.getPluginManager();
        JavaPlugin wander = plugins.getPlugin("Wander");
        assertTrue(plugins.getPlugin("Citizens").isEnabled() && wander.isEnabled());
        // PluginCommand.tabComplete gives an empty list while no completer is set, so this pins
        // Wander itself as the completer.
        assertSame(wander, wander.getCommand("Wander").getTabCompleter());
        run("/wander spawn 2 random");
        // Disabling must remove both spawned NPCs without a broadcast, unlike remove, which
        // announces each NPC leaving.
        plugins.disablePlugin(wander);
        assertEquals(List.of(), npcs());
        assertEquals(List.of(), server.getBroadcasts());
    }

    @Test
    void withoutCitizensWanderDisablesItself() throws Exception {
        List<String> logged = new ArrayList<>();
        // Logger.getLogger hands back the same named logger for the whole JVM, so the handler is
        // removed right after loading to keep later tests from feeding it.
        Logger logger = Logger.getLogger("Wander");
        Handler handler = new Handler() {
            @Override public void publish(LogRecord r) { logged.add(r.getLevel() + " " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        };
        logger.addHandler(handler);
        // A second server in the same temporary folder, separate from the one that start built.
        Server bare = new Server(dir, Material.GRASS_BLOCK);
        bare.getPluginManager().loadPlugins("Citizens");
        logger.removeHandler(handler);
        assertFalse(bare.getPluginManager().getPlugin("Wander").isEnabled());
        // Each record is stored as level plus message, and Level's text is its name, hence the
        // "SEVERE " prefix.
        assertTrue(logged.contains("SEVERE Citizens not found! Disabling Wander."), logged.toString());
    }

    @Test
    void helpForNoArgumentsOrUnknownWord() {
        List<String> help = run("/wander");
        assertEquals("--- Wander Help ---", help.get(0));
        // A header plus eight lines; an unknown word must give exactly the same nine lines.
        assertEquals(9, help.size());
        assertEquals(help, run("/wander nonsense"));
    }

    @Test
    void playerWithoutPermissionIsRefused() {
        Player alex = server.addPlayer("Alex", false);
        assertEquals(List.of("You don't have permission."), run(alex, "/wander list"));
        assertEquals(List.of(), server.tabComplete(alex, "/wander "));
    }

    @Test
    void spawnsNakedWanderersAroundPlayer() {
        // Column heights from 60 to 70 over a 17 by 17 area, so neighbouring columns differ;
        // floorMod keeps negative sums in range, e.g. x -8, z -8 gives -32, which maps to 1 and a
        // height of 61.
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) server.getWorld().setHighestBlockYAt(x, z, 60 + Math.floorMod(x + 3 * z, 11));
        assertEquals(List.of("Spawned 8 naked wandering NPC(s)."), run("/wander spawn 8 random"));
        for (Player npc : npcs()) {
            Location at = npc.getLocation();
            // Each NPC must stand one block above the top of the column it is in.
            assertEquals(server.getWorld().getHighestBlockYAt((int) Math.floor(at.getX()), (int) Math.floor(at.getZ())) + 1, at.getY());
        }
        ticks(20);
        assertEquals(8, npcs().size());
        for (Player npc : npcs()) {
            // After 20 ticks every wanderer must still be between 1.2 and 6.8 blocks out and wear
            // nothing.
            assertTrue(distance(npc) > 1.2 && distance(npc) < 6.8, "distance " + distance(npc));
            assertEquals(BARE, worn(npc));
        }
    }

    @Test
    void spawnWithKitWearsItTenTicksLater() throws IOException {
        kit("knight", "items:\n  0: {id: iron_helmet}\n  1: {id: iron_sword}\n");
        assertEquals(List.of("Spawned 1 wandering NPC(s) with kit knight."), run("/wander spawn 1 knight random"));
        // Nine ticks in, the kit must not yet be worn; by 14 ticks it must be, which brackets the
        // delay.
        ticks(9);
        assertEquals(BARE, worn(npcs().get(0)));
        ticks(5);
        assertEquals(List.of("1 IRON_HELMET", "null", "null", "null", "1 IRON_SWORD", "null"), worn(npcs().get(0)));
    }

    List<String> wornAfterSpawn(String kit) {
        // Removing everyone first makes the new NPC the only one, so index 0 is it; 14 ticks
        // covers the equip delay seen above.
        run("/wander remove all");
        run("/wander spawn 1 " + kit + " random");
        ticks(14);
        return worn(npcs().get(0));
    }

    @Test
    void kitItemsGoToTheirSlots() throws IOException {
        kit("full", """
            items:
              0:
                original:
                  id: minecraft:diamond_sword
                  count: 1
                  components:
                    minecraft:enchantments: '{"levels":{"minecraft:sharpness":5,"minecraft:nonsense":1}}'
              1: {material: GOLDEN_APPLE, amount: 3, offhand: true}
              2: {id: iron_helmet}
              3: {id: elytra}
              4: {id: chainmail_leggings}
              5: {id: golden_boots}
              6: {id: cooked_beef}
              7: {id: ruby}
              8: {id: bow}
            """);
        kit("guard", "items:\n  0: {id: shield}\n");
        kit("bare", "name: bare\n");
        // The unknown "nonsense" enchantment is dropped while sharpness 5 stays, the apples marked
        // offhand go to the off hand, and beef, bow and ruby appear in no slot.
        assertEquals(List.of("1 IRON_HELMET", "1 ELYTRA", "1 CHAINMAIL_LEGGINGS", "1 GOLDEN_BOOTS", "1 DIAMOND_SWORD {sharpness=5}",
            "3 GOLDEN_APPLE"), wornAfterSpawn("full"));
        // A lone shield goes to the off hand, and a kit with no items section leaves every slot
        // empty.
        assertEquals(List.of("null", "null", "null", "null", "null", "1 SHIELD"), wornAfterSpawn("guard"));
        assertEquals(BARE, wornAfterSpawn("bare"));
    }

    @Test
    void crowdStandsCloseAndStill() {
        assertEquals(List.of("Spawned 4 naked crowd NPC(s)."), run("/wander spawn crowd 4 random"));
        List<Location> before = npcs().stream().map(Entity::getLocation).toList();
        ticks(60);
        for (int i = 0; i < 4; i++) {
            Player npc = npcs().get(i);
            // Crowd NPCs stay within 0.2 to 4.8 blocks and keep their x and z for 60 ticks, though
            // they may turn.
            assertTrue(distance(npc) > 0.2 && distance(npc) < 4.8, "distance " + distance(npc));
            assertEquals(before.get(i).getX(), npc.getLocation().getX());
            assertEquals(before.get(i).getZ(), npc.getLocation().getZ());
        }
    }

    @Test
    void listShowsStateAndKind() {
        assertEquals(List.of("No Wander NPCs currently spawned."), run("/wander list"));
        run("/wander spawn 1 random");
        run("/wander spawn crowd 1 random");
        List<String> list = run("/wander list");
        assertEquals("Wander NPCs (2):", list.get(0));
        // Entries follow spawn order and show state and kind in brackets.
        assertEquals("- " + npcs().get(0).getName() + " [spawned] [wander]", list.get(1));
        assertEquals("- " + npcs().get(1).getName() + " [spawned] [crowd]", list.get(2));
    }

    @Test
    void kitsAreListedSorted() throws IOException {
        assertEquals(List.of("No kits found. Is PlayerKits2 installed?"), run("/wander kits"));
        kit("b", "");
        kit("A", "");
        assertEquals(List.of("Available kits (2):", "A, b"), run("/wander kits"));
    }

    @Test
    void removeOneThenAll() {
        run("/wander spawn 3 random");
        String name = npcs().get(0).getName();
        // A single removal both answers the sender and broadcasts one leave message.
        assertEquals(List.of("Removed NPC " + name), run("/wander remove " + name));
        assertEquals(List.of(name + " left the game"), stripped(server.getBroadcasts()));
        assertEquals(2, npcs().size());
        assertEquals(List.of("Removed 2 Wander NPC(s)."), run("/wander remove all"));
        assertEquals(List.of(), npcs());
        // Three broadcasts in all: one for the single removal and one for each of the two removed
        // by "all".
        assertEquals(3, server.getBroadcasts().size());
    }

    @Test
    void removeFindsPartOfNameOrSaysNone() {
        run("/wander spawn 1 random");
        String name = npcs().get(0).getName();
        // Dropping the first letter and changing case must still match, so removal finds a
        // case-insensitive part of the name.
        assertEquals(List.of("Removed NPC " + name), run("/wander remove " + name.substring(1).toUpperCase()));
        assertEquals(List.of("No Wander NPC named ghost"), run("/wander remove ghost"));
    }

    @Test
    void tabCompletesWordsKitsAndNames() throws IOException {
        kit("knight", "");
        run("/wander spawn 1 random");
        assertEquals(List.of("spawn"), server.tabComplete(steve, "/wander sp"));
        assertEquals(List.of("crowd"), server.tabComplete(steve, "/wander spawn cr"));
        // After an amount, kit names come before the word random; after crowd, an amount and a
        // kit, only random is left.
        assertEquals(List.of("knight", "random"), server.tabComplete(steve, "/wander spawn 3 "));
        assertEquals(List.of("random"), server.tabComplete(steve, "/wander spawn crowd 3 knight "));
        assertEquals(List.of("all", npcs().get(0).getName()), server.tabComplete(steve, "/wander remove "));
    }

    @Test
    void wanderersWalkAndCrowdTurnsHeads() {
        run("/wander spawn 1 random");
        run("/wander spawn crowd 1 random");
        Location walker = npcs().get(0).getLocation(), crowd = npcs().get(1).getLocation();
        ticks(60);
        Location walked = npcs().get(0).getLocation(), turned = npcs().get(1).getLocation();
        // The wanderer must have moved at least a little in 60 ticks yet stay within 20.8 blocks.
        assertTrue(Math.hypot(walked.getX() - walker.getX(), walked.getZ() - walker.getZ()) > 0.01);
        assertTrue(distance(npcs().get(0)) < 20.8);
        float turn = Math.abs(turned.getYaw() - crowd.getYaw());
        // Yaw values are subtracted without wrapping, so the crowd NPC's turn must land between 0
        // and 20 degrees as raw numbers.
        assertTrue(turn > 0 && turn <= 20, "turn " + turn);
    }

    @Test
    void npcsDealNoDamageAndTargetNothing() {
        run("/wander spawn 1 random");
        Player npc = npcs().get(0);
        assertTrue(call(new EntityDamageByEntityEvent(npc, steve)).isCancelled());
        // An arrow whose shooter is the NPC is blocked just like a direct hit, so the shooter is
        // what counts.
        assertTrue(call(new EntityDamageByEntityEvent(new Projectile("Arrow", npc.getLocation(), npc), steve)).isCancelled());
        assertTrue(call(new EntityTargetEvent(npc, steve)).isCancelled());
        // Damage the other way, from steve or his arrows onto the NPC, must go through.
        assertFalse(call(new EntityDamageByEntityEvent(steve, npc)).isCancelled());
        assertFalse(call(new EntityDamageByEntityEvent(new Projectile("Arrow", steve.getLocation(), steve), npc)).isCancelled());
    }

    @Test
    void deathDropsKitGearOnceAndSaysGoodbye() throws IOException {
        kit("knight", "items:\n  0: {id: iron_helmet}\n  1: {id: iron_sword}\n");
        run("/wander spawn 1 knight random");
        ticks(14);
        String name = npcs().get(0).getName();
        EntityDeathEvent death = server.kill(name);
        // Only the kit items drop, and each of them once.
        assertEquals(List.of("1 IRON_HELMET", "1 IRON_SWORD"), death.getDrops().stream().map(String::valueOf).toList());
        assertEquals(List.of(name + " left the game"), stripped(server.getBroadcasts()));
        assertEquals(List.of("No Wander NPCs currently spawned."), run("/wander list"));
        assertEquals(List.of(), npcs());
    }

    @Test
    void deathClearsJunkAndXpButLeavesOthersAlone() {
        run("/wander spawn 1 random");
        // A hand-built death event with one dirt drop and 10 experience: for an NPC both must be
        // cleared, while steve's identical event keeps them.
        EntityDeathEvent death = call(new EntityDeathEvent(npcs().get(0), new ArrayList<>(List.of(new ItemStack(Material.DIRT, 1))), 10));
        assertEquals(List.of(), death.getDrops());
        assertEquals(0, death.getDroppedExp());
        EntityDeathEvent other = call(new EntityDeathEvent(steve, new ArrayList<>(List.of(new ItemStack(Material.DIRT, 1))), 10));
        assertEquals(1, other.getDrops().size());
        assertEquals(10, other.getDroppedExp());
        // The single broadcast is the NPC's leave message; steve's death adds none.
        assertEquals(1, server.getBroadcasts().size());
    }

    @Test
    void spawnArgumentErrors() throws IOException {
        ConsoleCommandSender console = server.getConsoleSender();
        // Sent from the console without a leading slash.
        server.dispatchCommand(console, "wander spawn 1 random");
        assertEquals(List.of("Only players can spawn NPCs."), stripped(console.getMessages()));
        assertEquals(List.of("Amount must be a number."), run("/wander spawn x random"));
        assertEquals(List.of("Amount must be between 1 and 50."), run("/wander spawn 0 random"));
        // Both ends of the 1 to 50 range are checked, once through the crowd form.
        assertEquals(List.of("Amount must be between 1 and 50."), run("/wander spawn crowd 51 random"));
        // Without the closing random word the help text comes back instead of a spawn.
        assertEquals(9, run("/wander spawn 3").size());
        kit("knight", "");
        assertEquals(List.of("Kit ninja not found.", "Available: knight"), run("/wander spawn 2 ninja random"));
        // None of the rejected commands may leave an NPC behind.
        assertEquals(List.of(), npcs());
    }

    @Test
    void onWaterNpcsSpawnBesidePlayerFacingHim() throws Exception {
        start(Material.WATER);
        run("/wander spawn crowd 5 random");
        for (Player npc : npcs()) {
            Location at = npc.getLocation();
            double dx = 0.5 - at.getX(), dz = 0.5 - at.getZ(), yaw = Math.toRadians(at.getYaw());
            // The water surface is not solid, yet the NPCs stand at 65, one above the default
            // column top of 64, within one diagonal block of the centre.
            assertEquals(65, at.getY());
            assertTrue(distance(npc) <= Math.sqrt(2));
            // Facing in the stub Location is the unit vector (-sin yaw, cos yaw), and its dot
            // product with the unit direction to the centre must be 1; e.g. at x 1.5, z 0.5, yaw
            // 90 gives -sin 90° × -1 = 1. NPCs within 0.1 of the centre are skipped because they
            // have no direction.
            if (Math.hypot(dx, dz) > 0.1) assertEquals(1, (-Math.sin(yaw) * dx + Math.cos(yaw) * dz) / Math.hypot(dx, dz), 1e-6);
        }
    }
}
