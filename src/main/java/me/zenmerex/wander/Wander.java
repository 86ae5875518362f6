/*
 * Runs a Bukkit plugin that spawns player-shaped Citizens NPCs around the command sender. NPCs
 * either wander around the spot they were spawned from or stand as a crowd facing it, optionally
 * dressed from a PlayerKits2 kit file. The /Wander handler creates, lists and removes NPCs, and
 * each NPC is tracked across five shared collections keyed by lowercase name or UUID, which every
 * removal path clears together. Two repeating scheduler tasks drive movement: one retargets and
 * jumps walkers, the other turns crowd members. Listeners stop the NPCs from hurting or targeting
 * anything, and on death replace vanilla drops with recorded kit gear and broadcast a leave
 * message.
 */
package me.zenmerex.wander;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.MemoryNPCDataStore;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.trait.trait.Equipment;
import net.citizensnpcs.trait.SkinTrait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Acts at once as plugin entry point, command executor, tab completer and event listener, so all
 * state lives in this instance's fields.
 */
public final class Wander extends JavaPlugin implements TabCompleter, Listener {

    /**
     * Walkers pick targets between 4 and this many blocks from their spawn center; it is cast to
     * int when passed to findSafeSpotAround.
     */
    private static final double WANDER_RADIUS      = 20.0;
    /**
     * Period of the wander task in server ticks (20 ticks is about one second), so walkers are
     * reconsidered roughly every 1.25 seconds.
     */
    private static final int    WANDER_INTERVAL_TICKS = 25;
    /**
     * Chance per new target that the walk uses speed modifier 1.5 instead of 1.05.
     */
    private static final double SPRINT_CHANCE      = 0.40;
    /**
     * Chance of a jump attempt, rolled each wander tick for a walker already navigating and once
     * more after a sprinting target is set.
     */
    private static final double JUMP_CHANCE        = 0.22;

    /**
     * Created in onEnable with an in-memory data store; it stays null if Citizens is missing, and
     * every NPC this plugin makes comes from it.
     */
    private NPCRegistry registry;

    /**
     * Insertion order is spawn order, which listing, tab completion and partial-name removal all
     * follow; both repeating tasks iterate this map.
     */
    private final Map<String, NPC> ourNpcs       = new LinkedHashMap<>(); // lowercase name -> NPC
    /**
     * Anchor each walker wanders around, keyed by NPC UUID; it is the sender's location at spawn
     * time, not the NPC's current spot.
     */
    private final Map<UUID, Location> spawnCenters = new HashMap<>();
    /**
     * Holds both NPC UUIDs and the UUIDs of their spawned entities, so event handlers can
     * recognise an entity with a set lookup; a kit respawn adds the new entity's UUID.
     */
    private final Set<UUID> ourNpcIds            = new HashSet<>();
    /**
     * NPC UUIDs of standing crowd members; tickWander skips them and tickCrowdLook turns only
     * them.
     */
    private final Set<UUID> crowdNpcs            = new HashSet<>();
    /**
     * Kit gear recorded per NPC UUID by applyKitToNpc and added to the death drops; NPCs without a
     * kit have no entry.
     */
    private final Map<UUID, List<ItemStack>> npcDrops = new HashMap<>();

    // Player-style name bases + some gaming-style
    private final String[] REAL_NAMES = {
        "tavomir", "quorr", "belm", "xavv", "trxn", "nqme", "vexx", "ryno", "zayy", "kade",
        "milo", "reno", "jaxx", "toro", "nyle", "brxn", "savy", "kobi", "drex", "nyko",
        "riven", "kace", "zylen", "noxx", "kyro", "trey", "cade", "rylan", "knox", "zade",
        "kyri", "vonn", "kyan", "zayn", "ryker", "nox", "jace", "kylo", "zayd", "vex",
        "trigg", "rivn", "xav", "trx", "nqm", "ryn", "zay", "kad", "mil", "ren",
        "jax", "tor", "nyl", "brx", "sav", "kob", "dre", "nyk", "riv", "trig",
        "ky", "zx", "vx", "rx", "nx", "mx", "bx", "sx", "belmx", "quorr_",
        "tavom", "xavvv", "trxn_", "nqmee", "vexxx", "ryno_", "zayyy", "miloo", "renoo", "jaxx_",
        "toroo", "nylee", "brxnn", "savvy", "kobii", "drexx", "nykoo", "kace_", "zyln", "noxxx",
        "kyroo", "jaxn", "treyy", "cadee", "knoxx", "zadee", "vonnn", "kyann", "zaynn", "rykr",
        "jacee", "kyloo", "zayden", "xxbelm", "xxquorr", "xxvexx", "imquorr", "imbelm", "notquorr", "realbelm",
        // Gaming-style
        "sadge", "copium", "based", "ratio", "ezclap", "noob", "bot", "afk", "lag", "ping",
        "fps", "gpu", "cpu", "ram", "rgb", "yt", "ttv", "kick", "scrim", "wager",
        "pot", "cpvp", "dia", "spawn", "hub", "lobby", "queue", "ranked", "tryhard", "sweat",
        "chill", "grind", "farm", "staff", "admin", "mod", "owner", "dev", "paper", "server",
        "console", "reload", "vault", "money", "coins", "vip", "mvp", "pro", "test", "alt",
        "smurf", "main", "solo", "duo", "squad", "team", "clan", "lol", "lmao", "bruh",
        "bro", "dude", "fast", "cool", "ice", "fire", "sun", "moon", "star", "sky",
        "rock", "stone", "dirt", "grass", "tree", "wood", "apple", "bread", "wolf", "cat",
        "dog", "fox", "red", "blue", "gold", "iron", "diamond", "emerald", "netherite", "warden",
        "creeper", "skeleton", "zombie", "spider", "enderman", "blaze", "ghast", "slime"
    };

    @Override
    public void onEnable() {
        // Without Citizens the plugin disables itself and returns before any task or listener is
        // registered, so registry stays null.
        if (Bukkit.getPluginManager().getPlugin("Citizens") == null) {
            getLogger().severe("Citizens not found! Disabling Wander.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        registry = CitizensAPI.createAnonymousNPCRegistry(new MemoryNPCDataStore());

        // The plugin instance is itself the listener, so the three @EventHandler methods below
        // take effect from here.
        Bukkit.getPluginManager().registerEvents(this, this);
        // getCommand returns null when the command is absent from plugin.yml; the check then
        // leaves tab completion off instead of throwing.
        if (getCommand("Wander") != null) getCommand("Wander").setTabCompleter(this);

        // Walking starts after a 20-tick delay and repeats every WANDER_INTERVAL_TICKS.
        new BukkitRunnable() { @Override public void run() { tickWander(); } }
            .runTaskTimer(this, 20L, WANDER_INTERVAL_TICKS);

        // Crowd facing is nudged every 40 ticks, starting 40 ticks after enable.
        new BukkitRunnable() { @Override public void run() { tickCrowdLook(); } }
            .runTaskTimer(this, 40L, 40L);

        getLogger().info("Wander enabled. Use /Wander help");
    }

    @Override
    public void onDisable() {
        // Destroys every NPC without leave messages, so a shutdown or reload leaves no NPC
        // entities behind.
        removeAllNpcs(false);
    }

    // Our NPCs never deal damage or target anything
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onNpcAttack(EntityDamageByEntityEvent event) {
        // A direct hit is cancelled when the damager is one of ours; the projectile check below
        // covers shots whose shooter is one of ours.
        Entity damager = event.getDamager();
        if (isOurNpc(damager)) event.setCancelled(true);
        if (damager instanceof Projectile proj && proj.getShooter() instanceof Entity shooter) {
            if (isOurNpc(shooter)) event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onNpcTarget(EntityTargetEvent event) {
        // Any targeting attempt by one of our NPCs is cancelled, whatever the target.
        if (isOurNpc(event.getEntity())) event.setCancelled(true);
    }

    // Death: clean drops + vanilla-style leave message
    @EventHandler(priority = EventPriority.HIGH)
    public void onNpcDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!isOurNpc(entity)) return;

        // The lookup can return null when the dying entity is no longer the NPC's current one;
        // name and drop lookup then fall back to the entity's own name and UUID.
        NPC npc = findNpcByEntity(entity);
        String name = npc != null ? npc.getName() : entity.getName();

        // Vanilla drops and experience are discarded first, so the NPC drops only what the two
        // sources below add.
        event.getDrops().clear();
        event.setDroppedExp(0);

        // Recorded kit gear is added as clones, so the stored list is left intact.
        List<ItemStack> drops = npcDrops.getOrDefault(npc != null ? npc.getUniqueId() : entity.getUniqueId(), Collections.emptyList());
        for (ItemStack item : drops) {
            if (item != null && !item.getType().isAir()) event.getDrops().add(item.clone());
        }

        // Worn and held items follow; addDrop skips any similar to a drop already present, so an
        // equipped kit item is not dropped twice.
        EntityEquipment ee = entity.getEquipment();
        if (ee != null) {
            addDrop(event, ee.getHelmet());
            addDrop(event, ee.getChestplate());
            addDrop(event, ee.getLeggings());
            addDrop(event, ee.getBoots());
            addDrop(event, ee.getItemInMainHand());
            addDrop(event, ee.getItemInOffHand());
        }

        // The message goes out before cleanupNpc destroys the NPC.
        broadcastLeave(name);
        cleanupNpc(npc, entity);
    }

    /**
     * Adds a clone of item unless it is null, air, or similar (same type and meta, amount ignored)
     * to one already listed. Example: with a kit diamond sword already added, the held diamond
     * sword is skipped.
     */
    private void addDrop(EntityDeathEvent event, ItemStack item) {
        if (item == null || item.getType().isAir()) return;
        for (ItemStack existing : event.getDrops()) {
            if (existing.isSimilar(item)) return;
        }
        event.getDrops().add(item.clone());
    }

    /**
     * Imitates the vanilla leave line in yellow, shown to every online player.
     */
    private void broadcastLeave(String name) {
        Bukkit.broadcastMessage("§e" + name + " left the game");
    }

    /**
     * Checks the UUID set first; the loop then catches a spawned NPC whose entity UUID was never
     * recorded. Null input returns false.
     */
    private boolean isOurNpc(Entity entity) {
        if (entity == null) return false;
        if (ourNpcIds.contains(entity.getUniqueId())) return true;
        for (NPC n : ourNpcs.values()) {
            if (n.isSpawned() && n.getEntity() != null && n.getEntity().equals(entity)) return true;
        }
        return false;
    }

    /**
     * Linear scan comparing each roster NPC's live entity; returns null for despawned NPCs or
     * entities not in the roster.
     */
    private NPC findNpcByEntity(Entity entity) {
        for (NPC n : ourNpcs.values()) {
            if (n.isSpawned() && n.getEntity() != null && n.getEntity().equals(entity)) return n;
        }
        return null;
    }

    /**
     * Removes one NPC from every tracking collection, then despawns and destroys it. The roster
     * key is found by UUID because the caller holds only the NPC, not its lowercase name. Citizens
     * exceptions are swallowed so cleanup inside a death event cannot break the event. A null npc
     * still drops the entity's UUID from ourNpcIds.
     */
    private void cleanupNpc(NPC npc, Entity entity) {
        if (npc != null) {
            String keyToRemove = null;
            for (Map.Entry<String, NPC> e : ourNpcs.entrySet()) {
                if (e.getValue().getUniqueId().equals(npc.getUniqueId())) { keyToRemove = e.getKey(); break; }
            }
            if (keyToRemove != null) ourNpcs.remove(keyToRemove);
            spawnCenters.remove(npc.getUniqueId());
            crowdNpcs.remove(npc.getUniqueId());
            npcDrops.remove(npc.getUniqueId());
            ourNpcIds.remove(npc.getUniqueId());
            try {
                if (npc.isSpawned()) npc.despawn();
                npc.destroy();
            } catch (Exception ignored) {}
        }
        // Entity UUIDs differ from NPC UUIDs, so this removes the one added at spawn or kit
        // respawn.
        if (entity != null) ourNpcIds.remove(entity.getUniqueId());
    }

    // ==================== COMMANDS ====================

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returns false for any other command so Bukkit shows its usage; a denied sender gets a
        // message and true instead.
        if (!command.getName().equalsIgnoreCase("Wander")) return false;
        if (!sender.hasPermission("wander.admin")) {
            sender.sendMessage("§cYou don't have permission.");
            return true;
        }

        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        // Subcommands match case-insensitively; an unknown one shows help rather than an error.
        switch (args[0].toLowerCase()) {
            case "spawn" -> handleSpawn(sender, args);
            case "remove" -> handleRemove(sender, args);
            case "list" -> handleList(sender);
            case "kits" -> handleKits(sender);
            default -> sendHelp(sender);
        }
        return true;
    }

    /**
     * The listed forms show that the trailing word random is required; handleSpawn rejects a kit
     * name without it.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§6§l--- Wander Help ---");
        sender.sendMessage("§e/Wander spawn <amount> <kit> random §7- Walking NPCs with kit");
        sender.sendMessage("§e/Wander spawn <amount> random §7- Walking NPCs naked");
        sender.sendMessage("§e/Wander spawn crowd <amount> <kit> random §7- Standing crowd with kit");
        sender.sendMessage("§e/Wander spawn crowd <amount> random §7- Standing crowd naked");
        sender.sendMessage("§e/Wander remove all §7- Remove all + leave messages");
        sender.sendMessage("§e/Wander remove <name> §7- Remove one + leave message");
        sender.sendMessage("§e/Wander list §7- List NPCs");
        sender.sendMessage("§e/Wander kits §7- List kits");
    }

    private void handleSpawn(CommandSender sender, String[] args) {
        // Only players have a location to spawn around, so console senders are refused.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can spawn NPCs.");
            return;
        }

        // The optional crowd word shifts every later argument one place right. Example: spawn 5
        // random uses indexes 1 and 2, while spawn crowd 5 random uses 2 and 3.
        boolean crowd = args.length >= 2 && args[1].equalsIgnoreCase("crowd");
        int amountIndex = crowd ? 2 : 1;
        int kitOrRandomIndex = crowd ? 3 : 2;

        // Minimum argument count: three for walkers (spawn, amount, random), four for crowds.
        if (args.length < (crowd ? 4 : 3)) {
            sendHelp(sender); return;
        }

        int amount;
        try { amount = Integer.parseInt(args[amountIndex]); } catch (NumberFormatException e) {
            sender.sendMessage("§cAmount must be a number."); return;
        }
        // Amounts outside 1 to 50 are rejected before anything spawns.
        if (amount < 1 || amount > 50) { sender.sendMessage("§cAmount must be between 1 and 50."); return; }

        // Figure out kit vs random at the end
        String kitName = null;

        // A single word random after the amount means no kit. Example: args spawn, 3, random has
        // length 3, equal to kitOrRandomIndex + 1, so kitName stays null.
        if (args.length == kitOrRandomIndex + 1 && args[kitOrRandomIndex].equalsIgnoreCase("random")) {
            // naked, no kit
            kitName = null;
        } else if (args.length >= kitOrRandomIndex + 2 && args[kitOrRandomIndex + 1].equalsIgnoreCase("random")) {
            // With two words after the amount and random second, the first is a kit name matched
            // case-insensitively, so kitName takes the file's own spelling. Example: spawn crowd 5
            // Warrior random with warrior.yml present yields warrior.
            List<String> kits = getAvailableKits();
            String requested = args[kitOrRandomIndex];
            kitName = kits.stream().filter(k -> k.equalsIgnoreCase(requested)).findFirst().orElse(null);
            if (kitName == null) {
                sender.sendMessage("§cKit §e" + requested + " §cnot found.");
                sender.sendMessage("§7Available: §f" + (kits.isEmpty() ? "none" : String.join(", ", kits)));
                return;
            }
        } else {
            sendHelp(sender); return;
        }

        // The sender's location at this moment becomes the wander anchor for every NPC in this
        // batch.
        Location center = player.getLocation();
        int spawned = 0;
        // A separate local is needed because kitName is assigned more than once and the delayed
        // lambda needs an effectively final variable.
        String finalKit = kitName;

        // Spawn distances differ: crowd stands closer and faces center
        int minRange = crowd ? 1 : 2;
        int maxRange = crowd ? 4 : 6;

        for (int i = 0; i < amount; i++) {
            String name = generateRandomName();
            int tries = 0;
            // Retries up to 40 times for a name whose lowercase form is not yet a roster key; the
            // limit keeps a full roster from looping forever.
            while (ourNpcs.containsKey(name.toLowerCase()) && tries < 40) { name = generateRandomName(); tries++; }

            // findSafeSpotAround already falls back to a random offset and returns null only when
            // the center has no world; this line covers that case with the same offset.
            Location spawnLoc = findSafeSpotAround(center, minRange, maxRange);
            if (spawnLoc == null) spawnLoc = center.clone().add(randomOffset(minRange));

            // Crowd: face toward center
            if (crowd) {
                // Vector from the spawn spot to the center, which setDirection turns the NPC to
                // face. Within 0.1 blocks of the center the direction is undefined, so a random
                // yaw is used.
                Vector look = center.toVector().subtract(spawnLoc.toVector());
                if (look.lengthSquared() > 0.01) spawnLoc.setDirection(look);
                else spawnLoc.setYaw(ThreadLocalRandom.current().nextFloat() * 360);
            }

            NPC npc = registry.createNPC(EntityType.PLAYER, name);
            // Unprotected so players and mobs can hurt and kill it, which is what leads to
            // onNpcDeath.
            npc.setProtected(false);
            npc.data().setPersistent(NPC.Metadata.NAMEPLATE_VISIBLE, true);

            try {
                SkinTrait skin = npc.getOrAddTrait(SkinTrait.class);
                // The skin is looked up by the generated name; failures are ignored and the NPC
                // keeps its default look.
                skin.setSkinName(name, true);
            } catch (Exception ignored) {}

            npc.spawn(spawnLoc);
            // Registered in every collection right after spawning; the entity UUID is added only
            // if spawn produced an entity.
            ourNpcs.put(name.toLowerCase(), npc);
            spawnCenters.put(npc.getUniqueId(), center.clone());
            ourNpcIds.add(npc.getUniqueId());
            if (npc.getEntity() != null) ourNpcIds.add(npc.getEntity().getUniqueId());
            if (crowd) crowdNpcs.add(npc.getUniqueId());

            spawned++;

            if (finalKit != null) {
                // The kit is applied 10 ticks later, once the entity exists; applyKitToNpc returns
                // if the NPC was removed meanwhile.
                Bukkit.getScheduler().runTaskLater(this, () -> applyKitToNpc(npc, finalKit), 10L);
            }
        }

        // spawned equals amount here, since each loop pass spawns one NPC.
        if (crowd) {
            sender.sendMessage(kitName != null
                ? "§aSpawned §e" + spawned + " §acrowd NPC(s) with kit §e" + kitName + "§a."
                : "§aSpawned §e" + spawned + " §anaked crowd NPC(s).");
        } else {
            sender.sendMessage(kitName != null
                ? "§aSpawned §e" + spawned + " §awandering NPC(s) with kit §e" + kitName + "§a."
                : "§aSpawned §e" + spawned + " §anaked wandering NPC(s).");
        }
    }

    /**
     * Handles both remove all and remove by name; each broadcasts leave messages.
     */
    private void handleRemove(CommandSender sender, String[] args) {
        if (args.length < 2) { sender.sendMessage("§cUsage: /Wander remove <all|name>"); return; }

        if (args[1].equalsIgnoreCase("all")) {
            // Counted before removeAllNpcs clears the roster.
            int count = ourNpcs.size();
            removeAllNpcs(true);
            sender.sendMessage("§aRemoved §e" + count + " §aWander NPC(s).");
            return;
        }

        String name = args[1];
        // An exact lowercase match is tried first; otherwise the first roster key containing the
        // text, in spawn order, is taken. Example: with milo42 and kamilo spawned in that order,
        // remove mil removes milo42.
        NPC npc = ourNpcs.remove(name.toLowerCase());
        if (npc == null) {
            Optional<Map.Entry<String, NPC>> match = ourNpcs.entrySet().stream()
                .filter(e -> e.getKey().contains(name.toLowerCase())).findFirst();
            if (match.isPresent()) { npc = match.get().getValue(); ourNpcs.remove(match.get().getKey()); }
        }
        if (npc == null) { sender.sendMessage("§cNo Wander NPC named §e" + name); return; }

        // Cleanup mirrors cleanupNpc, except that the roster entry was already removed above.
        String npcName = npc.getName();
        spawnCenters.remove(npc.getUniqueId());
        crowdNpcs.remove(npc.getUniqueId());
        npcDrops.remove(npc.getUniqueId());
        ourNpcIds.remove(npc.getUniqueId());
        if (npc.getEntity() != null) ourNpcIds.remove(npc.getEntity().getUniqueId());
        if (npc.isSpawned()) npc.despawn();
        npc.destroy();
        broadcastLeave(npcName);
        sender.sendMessage("§aRemoved NPC §e" + npcName);
    }

    /**
     * Lists in spawn order with spawn state and mode; any NPC not in crowdNpcs is shown as a
     * walker.
     */
    private void handleList(CommandSender sender) {
        if (ourNpcs.isEmpty()) { sender.sendMessage("§7No Wander NPCs currently spawned."); return; }
        sender.sendMessage("§6Wander NPCs (§e" + ourNpcs.size() + "§6):");
        for (NPC npc : ourNpcs.values()) {
            boolean crowd = crowdNpcs.contains(npc.getUniqueId());
            sender.sendMessage("§7- §f" + npc.getName() +
                (npc.isSpawned() ? " §a[spawned]" : " §c[despawned]") +
                (crowd ? " §e[crowd]" : " §b[wander]"));
        }
    }

    /**
     * An empty result covers both a missing kits folder and one with no yml files.
     */
    private void handleKits(CommandSender sender) {
        List<String> kits = getAvailableKits();
        if (kits.isEmpty()) { sender.sendMessage("§cNo kits found. Is PlayerKits2 installed?"); return; }
        sender.sendMessage("§6Available kits (§e" + kits.size() + "§6):");
        sender.sendMessage("§f" + String.join("§7, §f", kits));
    }

    /**
     * Names are collected first so leave messages go out only after every NPC is destroyed and all
     * five collections are cleared. Citizens errors are swallowed per NPC so one failure does not
     * stop the rest.
     */
    private void removeAllNpcs(boolean leaveMessages) {
        List<String> names = new ArrayList<>();
        for (NPC npc : ourNpcs.values()) {
            names.add(npc.getName());
            try { if (npc.isSpawned()) npc.despawn(); npc.destroy(); } catch (Exception ignored) {}
        }
        ourNpcs.clear();
        spawnCenters.clear();
        ourNpcIds.clear();
        crowdNpcs.clear();
        npcDrops.clear();
        if (leaveMessages) for (String n : names) broadcastLeave(n);
    }

    // ==================== KITS ====================

    private List<String> getAvailableKits() {
        List<String> kits = new ArrayList<>();
        // The kits folder is looked for under the world container first, then beside this plugin's
        // own data folder.
        File kitsFolder = new File(Bukkit.getWorldContainer(), "plugins/PlayerKits2/kits");
        if (!kitsFolder.exists() || !kitsFolder.isDirectory()) {
            kitsFolder = new File(getDataFolder().getParentFile(), "PlayerKits2/kits");
        }
        if (kitsFolder.exists() && kitsFolder.isDirectory()) {
            // Only .yml files count, matched case-insensitively; listFiles returns null on an I/O
            // error, giving an empty list.
            File[] files = kitsFolder.listFiles((dir, name) -> name.toLowerCase().endsWith(".yml"));
            if (files == null) return kits;
            for (File f : files) {
                String name = f.getName();
                // Strips the four-character extension, so Warrior.yml becomes Warrior.
                kits.add(name.substring(0, name.length() - 4));
            }
            // Sorted case-insensitively so help output and tab completion show a stable order.
            Collections.sort(kits, String.CASE_INSENSITIVE_ORDER);
        }
        return kits;
    }

    /**
     * Reads the kit file, sorts its items into six slots, records them as drops, equips the NPC,
     * then respawns it and equips it again 3 ticks later. It runs from the delayed task set in
     * handleSpawn and returns if the NPC is gone.
     */
    private void applyKitToNpc(NPC npc, String kitName) {
        if (npc == null || !npc.isSpawned()) return;

        // Same two-folder lookup as getAvailableKits, using the spelling kitName carries.
        File kitFile = new File(Bukkit.getWorldContainer(), "plugins/PlayerKits2/kits/" + kitName + ".yml");
        if (!kitFile.exists()) kitFile = new File(getDataFolder().getParentFile(), "PlayerKits2/kits/" + kitName + ".yml");
        if (!kitFile.exists()) { getLogger().warning("Could not find kit file: " + kitName); return; }

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(kitFile);
        // Both items and Items are accepted as the section name; each child section is one item.
        ConfigurationSection itemsSection = yaml.getConfigurationSection("items");
        if (itemsSection == null) itemsSection = yaml.getConfigurationSection("Items");
        if (itemsSection == null) { getLogger().warning("No items section in kit: " + kitName); return; }

        ItemStack helmet = null, chest = null, legs = null, boots = null, hand = null, offhand = null;
        List<ItemStack> allGear = new ArrayList<>();

        // Only direct children are read; non-section children are skipped, as are entries that
        // fail to parse or give air.
        for (String key : itemsSection.getKeys(false)) {
            ConfigurationSection itemSec = itemsSection.getConfigurationSection(key);
            if (itemSec == null) continue;
            ItemStack stack = parseItem(itemSec);
            if (stack == null || stack.getType().isAir()) continue;

            boolean isOffhand = itemSec.getBoolean("offhand", false);
            Material type = stack.getType();
            String typeName = type.name();

            // Slot order matters: an offhand flag, shield or totem wins over every other rule,
            // then armor pieces, then weapons by name. A later item for the same armor or offhand
            // slot replaces the earlier one, while the hand keeps the first weapon found. Items
            // matching no rule are neither equipped nor dropped.
            if (isOffhand || typeName.contains("SHIELD") || typeName.contains("TOTEM")) {
                offhand = stack; allGear.add(stack.clone());
            } else if (isHelmet(type)) {
                helmet = stack; allGear.add(stack.clone());
            } else if (isChestplate(type)) {
                chest = stack; allGear.add(stack.clone());
            } else if (isLeggings(type)) {
                legs = stack; allGear.add(stack.clone());
            } else if (isBoots(type)) {
                boots = stack; allGear.add(stack.clone());
            } else if (typeName.contains("SWORD") || typeName.contains("AXE") || typeName.contains("BOW") ||
                       typeName.contains("TRIDENT") || typeName.contains("CROSSBOW") || typeName.contains("MACE")) {
                if (hand == null) { hand = stack; allGear.add(stack.clone()); }
            }
        }

        // Replaces any earlier record for this NPC; onNpcDeath drops clones of these.
        npcDrops.put(npc.getUniqueId(), allGear);
        equipAll(npc, helmet, chest, legs, boots, hand, offhand);

        // Location is captured before despawn so the respawn lands on the same spot; the final
        // copies are for the delayed lambda below.
        final Location loc = npc.getEntity().getLocation();
        final ItemStack fH = helmet, fC = chest, fL = legs, fB = boots, fHand = hand, fO = offhand;

        // Respawn so the equipment is sent to clients, then equip again once the new entity exists
        npc.despawn();
        npc.spawn(loc);
        // The respawned entity may carry a new UUID, so it is added to ourNpcIds for the event
        // handlers.
        if (npc.getEntity() != null) ourNpcIds.add(npc.getEntity().getUniqueId());

        // Equipment is set a second time on the new entity; the task does nothing if the NPC was
        // removed in the meantime.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (!npc.isSpawned()) return;
            equipAll(npc, fH, fC, fL, fB, fHand, fO);
        }, 3L);
    }

    /**
     * Writes the same items through three routes, each in its own try block so a failure in one
     * still lets the others run: the Citizens Equipment trait, the player inventory when the
     * entity is a Player, and the living entity's equipment. Null slots are left untouched, and
     * each route gets its own clone so none share one stack.
     */
    private void equipAll(NPC npc, ItemStack helmet, ItemStack chest, ItemStack legs, ItemStack boots, ItemStack hand, ItemStack offhand) {
        try {
            Equipment eq = npc.getOrAddTrait(Equipment.class);
            if (helmet != null) eq.set(Equipment.EquipmentSlot.HELMET, helmet.clone());
            if (chest != null) eq.set(Equipment.EquipmentSlot.CHESTPLATE, chest.clone());
            if (legs != null) eq.set(Equipment.EquipmentSlot.LEGGINGS, legs.clone());
            if (boots != null) eq.set(Equipment.EquipmentSlot.BOOTS, boots.clone());
            if (hand != null) eq.set(Equipment.EquipmentSlot.HAND, hand.clone());
            if (offhand != null) eq.set(Equipment.EquipmentSlot.OFF_HAND, offhand.clone());
        } catch (Exception ignored) {}

        try {
            if (npc.getEntity() instanceof Player p) {
                PlayerInventory inv = p.getInventory();
                if (helmet != null) inv.setHelmet(helmet.clone());
                if (chest != null) inv.setChestplate(chest.clone());
                if (legs != null) inv.setLeggings(legs.clone());
                if (boots != null) inv.setBoots(boots.clone());
                if (hand != null) inv.setItemInMainHand(hand.clone());
                if (offhand != null) inv.setItemInOffHand(offhand.clone());
            }
        } catch (Exception ignored) {}

        try {
            if (npc.getEntity() instanceof LivingEntity le) {
                EntityEquipment ee = le.getEquipment();
                if (ee != null) {
                    // Drop chances are set to zero so equipment does not drop by the vanilla
                    // route; onNpcDeath builds the drop list itself.
                    if (helmet != null) { ee.setHelmet(helmet.clone()); ee.setHelmetDropChance(0f); }
                    if (chest != null) { ee.setChestplate(chest.clone()); ee.setChestplateDropChance(0f); }
                    if (legs != null) { ee.setLeggings(legs.clone()); ee.setLeggingsDropChance(0f); }
                    if (boots != null) { ee.setBoots(boots.clone()); ee.setBootsDropChance(0f); }
                    if (hand != null) { ee.setItemInMainHand(hand.clone()); ee.setItemInMainHandDropChance(0f); }
                    if (offhand != null) { ee.setItemInOffHand(offhand.clone()); ee.setItemInOffHandDropChance(0f); }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Builds an item from one kit entry, trying in order: a serialized ItemStack under original,
     * returned as a clone; original as a section or plain map with id, count or amount, and
     * components; then id, material or type with amount or count on the entry itself. Returns null
     * when no id is found or it names no material.
     */
    private ItemStack parseItem(ConfigurationSection sec) {
        Object originalObj = sec.get("original");
        if (originalObj instanceof ItemStack stack) return stack.clone();

        String id = null; int count = 1; String enchRaw = null;

        if (originalObj instanceof ConfigurationSection original) {
            id = original.getString("id");
            // count wins over amount; both default to 1.
            count = original.getInt("count", original.getInt("amount", 1));
            ConfigurationSection components = original.getConfigurationSection("components");
            // If the section read yields no string, the raw components map is read instead and its
            // toString text is parsed.
            if (components != null) enchRaw = components.getString("minecraft:enchantments");
            if (enchRaw == null && original.get("components") instanceof Map<?,?> compMap) {
                Object e = compMap.get("minecraft:enchantments");
                if (e != null) enchRaw = e.toString();
            }
        } else if (originalObj instanceof Map<?,?> map) {
            Object idObj = map.get("id");
            if (idObj != null) id = idObj.toString();
            Object countObj = map.get("count");
            if (countObj == null) countObj = map.get("amount");
            if (countObj instanceof Number n) count = n.intValue();
            Object components = map.get("components");
            if (components instanceof Map<?,?> compMap) {
                Object e = compMap.get("minecraft:enchantments");
                if (e != null) enchRaw = e.toString();
            }
        }

        // This fallback also replaces count, since no count came from original.
        if (id == null) {
            id = sec.getString("id", sec.getString("material", sec.getString("type", null)));
            count = sec.getInt("amount", sec.getInt("count", 1));
        }
        if (id == null) return null;

        // The namespace prefix is removed and the id lowercased. Example: minecraft:Diamond_Sword
        // becomes diamond_sword, which matchMaterial resolves; the upper-case getMaterial lookup
        // is a second try.
        id = id.replace("minecraft:", "").replace("MINECRAFT:", "").trim().toLowerCase(Locale.ROOT);
        Material mat = Material.matchMaterial(id);
        if (mat == null) mat = Material.getMaterial(id.toUpperCase(Locale.ROOT));
        if (mat == null) return null;

        // Zero or negative counts become 1.
        ItemStack item = new ItemStack(mat, Math.max(1, count));
        if (enchRaw != null) applyEnchantString(item, enchRaw);
        return item;
    }

    /**
     * Scans raw text for every minecraft:name followed by : or = and a level, allowing a closing
     * quote before the separator. Example: {minecraft:sharpness=5} gives sharpness at level 5.
     * Unknown keys are skipped, unsafe adding permits levels above the normal maximum, and any
     * parse error ends the scan silently.
     */
    private void applyEnchantString(ItemStack stack, String raw) {
        try {
            Pattern pattern = Pattern.compile("minecraft:([a-z0-9_]+)\"?\\s*[:=]\\s*(\\d+)");
            Matcher matcher = pattern.matcher(raw);
            while (matcher.find()) {
                Enchantment ench = Enchantment.getByKey(NamespacedKey.minecraft(matcher.group(1)));
                if (ench != null) stack.addUnsafeEnchantment(ench, Integer.parseInt(matcher.group(2)));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Slot tests go by material name; carved pumpkins go on the head and elytra in the chest slot.
     */
    private boolean isHelmet(Material m) { String n = m.name(); return n.endsWith("_HELMET") || n.equals("TURTLE_HELMET") || n.equals("CARVED_PUMPKIN"); }
    private boolean isChestplate(Material m) { String n = m.name(); return n.endsWith("_CHESTPLATE") || n.equals("ELYTRA"); }
    private boolean isLeggings(Material m) { return m.name().endsWith("_LEGGINGS"); }
    private boolean isBoots(Material m) { return m.name().endsWith("_BOOTS"); }

    // ==================== WANDER LOGIC ====================

    private void tickWander() {
        // Nothing to do with an empty roster.
        if (ourNpcs.isEmpty()) return;

        for (NPC npc : ourNpcs.values()) {
            // Crowd members and despawned NPCs never walk; walkers without a recorded center are
            // skipped.
            if (!npc.isSpawned() || crowdNpcs.contains(npc.getUniqueId())) continue;
            Location center = spawnCenters.get(npc.getUniqueId());
            if (center == null || center.getWorld() == null) continue;

            // A walker already moving may jump (22%) and keeps its path unless a 15% roll passes,
            // in which case it gets a new target. Example: nextDouble 0.10 is not above 0.15, so
            // the code falls through to retargeting.
            if (npc.getNavigator().isNavigating()) {
                if (ThreadLocalRandom.current().nextDouble() < JUMP_CHANCE) tryJump(npc);
                if (ThreadLocalRandom.current().nextDouble() > 0.15) continue;
            }

            // Targets are drawn 4 to 20 blocks from the spawn center rather than from the NPC,
            // which keeps walkers around the original spot.
            Location target = findSafeSpotAround(center, 4, (int) WANDER_RADIUS);
            if (target == null) continue;

            boolean sprint = ThreadLocalRandom.current().nextDouble() < SPRINT_CHANCE;
            npc.getNavigator().setTarget(target);

            // Sprint uses speed modifier 1.5 and a walk 1.05; range 25 covers targets up to
            // WANDER_RADIUS from the center, and the stuck action is cleared. On failure the
            // default parameters stay.
            try {
                npc.getNavigator().getLocalParameters()
                    .speedModifier(sprint ? 1.5f : 1.05f)
                    .range(25f)
                    .stuckAction(null);
            } catch (Exception ignored) {}

            // Sprinting walkers sometimes jump 5 ticks after the target is set, once they are
            // moving.
            if (sprint && ThreadLocalRandom.current().nextDouble() < JUMP_CHANCE) {
                Bukkit.getScheduler().runTaskLater(this, () -> tryJump(npc), 5L);
            }
        }
    }

    /**
     * Jumps only when on the ground, so repeated calls cannot stack upward velocity mid-air;
     * horizontal velocity is kept.
     */
    private void tryJump(NPC npc) {
        if (!npc.isSpawned() || npc.getEntity() == null) return;
        if (npc.getEntity() instanceof LivingEntity le) {
            if (!le.isOnGround()) return;
            Vector vel = le.getVelocity();
            le.setVelocity(new Vector(vel.getX(), 0.42, vel.getZ()));
        }
    }

    // Crowd: slight random look direction every couple seconds so they don't stare perfectly frozen
    private void tickCrowdLook() {
        // Iterates a copy of crowdNpcs and finds each UUID by linear scan, since the roster is
        // keyed by name.
        for (UUID id : new HashSet<>(crowdNpcs)) {
            NPC npc = null;
            for (NPC n : ourNpcs.values()) if (n.getUniqueId().equals(id)) { npc = n; break; }
            if (npc == null || !npc.isSpawned() || npc.getEntity() == null) continue;
            Location loc = npc.getEntity().getLocation();
            // Adds a random turn between -20 and +20 degrees. Example: nextFloat 0.75 gives 0.75 *
            // 40 - 20 = +10 degrees.
            float yaw = loc.getYaw() + (ThreadLocalRandom.current().nextFloat() * 40 - 20);
            loc.setYaw(yaw);
            // Teleporting to the same spot with the new yaw is what applies the turn.
            npc.getEntity().teleport(loc);
        }
    }

    // ==================== SAFE SPAWNING ====================

    private Location findSafeSpotAround(Location center, int minRange, int maxRange) {
        World world = center.getWorld();
        if (world == null) return null;
        for (int attempt = 0; attempt < 15; attempt++) {
            double angle = ThreadLocalRandom.current().nextDouble() * Math.PI * 2;
            // Example: minRange 2, maxRange 6 and a random 0.5 give dist 4; at angle 0 the point
            // is 4 blocks along +x from the center.
            double dist = minRange + ThreadLocalRandom.current().nextDouble() * (maxRange - minRange);
            double x = center.getX() + Math.cos(angle) * dist;
            double z = center.getZ() + Math.sin(angle) * dist;
            int y = world.getHighestBlockYAt((int) Math.floor(x), (int) Math.floor(z));
            // Floored and offset by 0.5 to stand in the middle of the block, one above the highest
            // block.
            Location loc = new Location(world, Math.floor(x) + 0.5, y + 1, Math.floor(z) + 0.5);
            Material below = world.getBlockAt(loc.clone().add(0, -1, 0)).getType();
            if (below.isSolid() && !below.name().contains("LAVA") && !below.name().contains("WATER")) {
                loc.setYaw(ThreadLocalRandom.current().nextFloat() * 360);
                return loc;
            }
        }
        return center.clone().add(randomOffset(minRange));
    }

    /**
     * Each horizontal axis gets a value in [-range, range); y stays 0. Example: range 2 and a draw
     * of 0.75 give (0.75 - 0.5) * 2 * 2 = 1.
     */
    private Vector randomOffset(double range) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        return new Vector((r.nextDouble() - 0.5) * 2 * range, 0, (r.nextDouble() - 0.5) * 2 * range);
    }

    // ==================== NAME GENERATION ====================

    private String generateRandomName() {
        // Picks a base from REAL_NAMES and decorates it in one of six equally likely styles,
        // keeping the result within 16 characters, the player-name limit.
        ThreadLocalRandom r = ThreadLocalRandom.current();
        String base = REAL_NAMES[r.nextInt(REAL_NAMES.length)].replace(" ", "_");
        if (base.length() > 12) base = base.substring(0, 12);

        // Styles 0 to 4 add nothing, digits, or an underscore and digits; nextInt upper bounds are
        // exclusive, giving 10..98, 100..998 and 1..8. Style 5 joins two bases cut to six
        // characters each. Example: netherite and creeper give nether_creepe.
        int style = r.nextInt(6);
        String name = switch (style) {
            case 0 -> base;
            case 1 -> base + r.nextInt(10, 99);
            case 2 -> base + "_" + r.nextInt(10, 99);
            case 3 -> base + r.nextInt(100, 999);
            case 4 -> base + "_" + r.nextInt(1, 9);
            default -> {
                String b2 = REAL_NAMES[r.nextInt(REAL_NAMES.length)].replace(" ", "_");
                if (b2.length() > 6) b2 = b2.substring(0, 6);
                yield base.substring(0, Math.min(base.length(), 6)) + "_" + b2;
            }
        };
        // Final guard for the 16-character limit.
        if (name.length() > 16) name = name.substring(0, 16);
        return name;
    }

    // ==================== TAB COMPLETE ====================

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Without the admin permission no suggestions are offered, matching onCommand.
        if (!sender.hasPermission("wander.admin")) return Collections.emptyList();

        // args holds the word being typed as its last element, so its length picks which position
        // is being completed.
        if (args.length == 1) return filter(List.of("help", "spawn", "remove", "list", "kits"), args[0]);
        if (args.length == 2 && args[0].equalsIgnoreCase("spawn"))
            return filter(List.of("1", "3", "5", "10", "crowd"), args[1]);
        if (args.length == 3 && args[0].equalsIgnoreCase("spawn") && args[1].equalsIgnoreCase("crowd"))
            return filter(List.of("1", "3", "5", "10", "20"), args[2]);
        if (args.length == 2 && args[0].equalsIgnoreCase("remove")) {
            // Roster keys are lowercase, so suggested names are lowercase too and match
            // handleRemove's exact lookup.
            List<String> names = new ArrayList<>(); names.add("all"); names.addAll(ourNpcs.keySet());
            return filter(names, args[1]);
        }
        // spawn <amount> <kit|random>
        if (args.length == 3 && args[0].equalsIgnoreCase("spawn") && !args[1].equalsIgnoreCase("crowd")) {
            List<String> options = new ArrayList<>(getAvailableKits()); options.add("random");
            return filter(options, args[2]);
        }
        // spawn crowd <amount> <kit|random>
        if (args.length == 4 && args[0].equalsIgnoreCase("spawn") && args[1].equalsIgnoreCase("crowd")) {
            List<String> options = new ArrayList<>(getAvailableKits()); options.add("random");
            return filter(options, args[3]);
        }
        // spawn <amount> <kit> random
        if (args.length == 4 && args[0].equalsIgnoreCase("spawn") && !args[1].equalsIgnoreCase("crowd"))
            return filter(List.of("random"), args[3]);
        // spawn crowd <amount> <kit> random
        if (args.length == 5 && args[0].equalsIgnoreCase("spawn") && args[1].equalsIgnoreCase("crowd"))
            return filter(List.of("random"), args[4]);

        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match; an empty input keeps every option.
     */
    private List<String> filter(List<String> options, String input) {
        String lower = input.toLowerCase();
        return options.stream().filter(s -> s.toLowerCase().startsWith(lower)).collect(Collectors.toList());
    }
}
