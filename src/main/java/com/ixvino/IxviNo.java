/*
 * Runs a server-wide look-to-earn challenge. While it is active, each tick traces every online
 * player's gaze, and when a player's target changes to a block or a living mob, the shared balance
 * is credited by that thing's value and a looked-at block turns to air. A market countdown
 * periodically picks one natural Overworld material and either multiplies its value or turns it
 * negative, and a boss bar shows this. Per-player maps hold the last target key, a floating price
 * tag and an action-bar label. The /look command starts, stops, resets, steers the market and sets
 * the goal, and reaching the goal ends the run.
 */
package com.ixvino;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Color;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * Registers itself as a listener in onEnable so onQuit receives quit events; all state below is
 * shared by every player, including the single balance.
 */
public class IxviNo extends JavaPlugin implements Listener {

    private static final long DEFAULT_GOAL = 1_000_000L;
    /**
     * Win threshold compared against balance after each credit; /look threshold replaces it with
     * any positive long.
     */
    private long goal = DEFAULT_GOAL;
    /**
     * Maximum ray-trace distance in blocks; anything farther counts as looking at nothing.
     */
    private static final int  LOOK_RANGE   = 100;
    /**
     * US integer formatting groups thousands with commas, so 1000000 prints as 1,000,000.
     */
    private static final NumberFormat FMT  = NumberFormat.getIntegerInstance(Locale.US);
    /**
     * Also the denominator of the boss bar progress, so a freshly refilled countdown shows a full
     * bar.
     */
    private static final int  MARKET_INTERVAL_TICKS = 1200; // 60 seconds

    /**
     * Gates tick(); cleared by stop and triggerWin, and the skip and market subcommands refuse to
     * run while it is false.
     */
    private boolean    active         = false;
    /**
     * One pool for all players, clamped at zero by handlePlayer.
     */
    private long       balance        = 0;
    /**
     * The one-tick repeating timer; start cancels any existing one before scheduling, so repeated
     * starts do not stack timers.
     */
    private BukkitTask tickTask;

    /** player UUID → UUID of entity or block location key they last looked at */
    private final Map<UUID, String> lastTarget  = new HashMap<>();
    /** player UUID → TextDisplay showing the price of what they're looking at */
    private final Map<UUID, TextDisplay> priceTags = new HashMap<>();
    /** player UUID → short item name + price shown in the action bar (e.g. "Diamond Ore $25,000") */
    private final Map<UUID, String> lookLabel = new HashMap<>();

    /**
     * Drives the market's material choice, the boost-or-crash roll and the multiplier.
     */
    private final Random   random   = new Random();
    /**
     * Null until the first flip, and effectiveValue compares block types against it, so before
     * then no block is adjusted.
     */
    private Material marketMaterial;
    /**
     * Always at least 1.0 after a flip; the sign of a crash is applied in effectiveValue rather
     * than stored here.
     */
    private double marketMultiplier = 1.0;
    private boolean marketCrashed   = false;
    /**
     * Ticks left until the next flip; decremented once per tick.
     */
    private int    marketCountdown  = MARKET_INTERVAL_TICKS;
    /**
     * Created on the first start and kept across stops; stop and triggerWin only remove its
     * viewers.
     */
    private BossBar marketBar;
    /**
     * One-shot choice from /look market, consumed by the next flip; queuing again overwrites the
     * earlier choice.
     */
    private Material queuedMarketMaterial;

    // ── Block values (looked at instantly for cash) ─────────────────────────

    private static final Map<Material, Long> VALUES = new HashMap<>();
    static {
        // Each v call writes into the same map, so a material listed in a later call would take
        // that later value.
        v(    1, Material.GRASS_BLOCK, Material.DIRT, Material.COARSE_DIRT,
                Material.ROOTED_DIRT, Material.MYCELIUM, Material.PODZOL);
        v(    2, Material.GRAVEL, Material.SAND, Material.RED_SAND);
        v(    3, Material.CLAY, Material.SANDSTONE, Material.RED_SANDSTONE);
        v(    5, Material.STONE, Material.COBBLESTONE, Material.STONE_BRICKS);
        v(    6, Material.ANDESITE, Material.DIORITE, Material.GRANITE);
        v(    8, Material.OAK_LOG, Material.BIRCH_LOG, Material.JUNGLE_LOG,
                Material.SPRUCE_LOG, Material.DARK_OAK_LOG, Material.ACACIA_LOG,
                Material.MANGROVE_LOG, Material.CHERRY_LOG,
                Material.OAK_LEAVES, Material.BIRCH_LEAVES, Material.JUNGLE_LEAVES,
                Material.SPRUCE_LEAVES, Material.DARK_OAK_LEAVES, Material.ACACIA_LEAVES,
                Material.MANGROVE_LEAVES, Material.CHERRY_LEAVES, Material.AZALEA_LEAVES);
        v(   10, Material.ICE, Material.SNOW_BLOCK, Material.POWDER_SNOW);
        v(   15, Material.MAGMA_BLOCK, Material.BASALT, Material.BLACKSTONE);
        v(   20, Material.PRISMARINE, Material.SEA_LANTERN);
        v(  100, Material.COAL_BLOCK);
        v(  500, Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE);
        v( 1250, Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE,
                Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE);
        v( 2000, Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE);
        v( 3000, Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE,
                Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE);
        v( 5000, Material.NETHER_QUARTZ_ORE, Material.NETHER_GOLD_ORE);
        v( 5000, Material.ANCIENT_DEBRIS);
        v(25000, Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
                Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE);
        v( 2000, Material.GLOWSTONE, Material.SHROOMLIGHT);
        v( 3000, Material.OBSIDIAN, Material.CRYING_OBSIDIAN);
        v(15000, Material.DIAMOND_BLOCK, Material.IRON_BLOCK);
        v(20000, Material.EMERALD_BLOCK, Material.GOLD_BLOCK);
        v(30000, Material.NETHERITE_SCRAP);
        v(50000, Material.BEACON);
        v(75000, Material.NETHERITE_BLOCK);
        v(250000, Material.DRAGON_EGG);
    }

    /**
     * Assigns one value to each listed material in VALUES; called only from the static
     * initializer.
     */
    private static void v(long val, Material... mats) {
        for (Material m : mats) VALUES.put(m, val);
    }

    /**
     * Base cash value for looking at a block. Anything not in the map but still
     * a solid block counts as $1 so every block cashes in.
     */
    private static long blockValue(Material m) {
        // For example, STONE gives 5 from the map, an unlisted solid block gives 1, and an
        // unlisted non-solid material gives 0, which handlePlayer treats as earning nothing.
        return VALUES.getOrDefault(m, m.isSolid() ? 1L : 0L);
    }

    /** What a player actually earns for a block right now (applies market boost/crash). */
    private long effectiveValue(Material m) {
        // Example: COAL_ORE has base 500; with multiplier 3.4, Math.round gives 1700, which is
        // returned as -1700 while crashed. Every other material keeps its base.
        long base = blockValue(m);
        if (m == marketMaterial) {
            long adjusted = Math.round(base * marketMultiplier);
            return marketCrashed ? -adjusted : adjusted;
        }
        return base;
    }

    // The set of "natural" Overworld materials used for market selection.
    private static final List<Material> NATURAL_OVERWORLD_MATERIALS = List.of(
        Material.GRASS_BLOCK, Material.DIRT, Material.COARSE_DIRT, Material.ROOTED_DIRT,
        Material.MYCELIUM, Material.PODZOL, Material.GRAVEL, Material.SAND, Material.RED_SAND,
        Material.CLAY, Material.SANDSTONE, Material.RED_SANDSTONE, Material.STONE,
        Material.COBBLESTONE, Material.ANDESITE, Material.DIORITE, Material.GRANITE,
        Material.OAK_LOG, Material.BIRCH_LOG, Material.JUNGLE_LOG, Material.SPRUCE_LOG,
        Material.DARK_OAK_LOG, Material.ACACIA_LOG, Material.MANGROVE_LOG, Material.CHERRY_LOG,
        Material.OAK_LEAVES, Material.BIRCH_LEAVES, Material.JUNGLE_LEAVES,
        Material.SPRUCE_LEAVES, Material.DARK_OAK_LEAVES, Material.ACACIA_LEAVES,
        Material.MANGROVE_LEAVES, Material.CHERRY_LEAVES, Material.AZALEA_LEAVES,
        Material.ICE, Material.SNOW_BLOCK, Material.POWDER_SNOW, Material.OBSIDIAN,
        Material.COAL_ORE, Material.DEEPSLATE_COAL_ORE,
        Material.IRON_ORE, Material.DEEPSLATE_IRON_ORE,
        Material.COPPER_ORE, Material.DEEPSLATE_COPPER_ORE,
        Material.LAPIS_ORE, Material.DEEPSLATE_LAPIS_ORE,
        Material.GOLD_ORE, Material.DEEPSLATE_GOLD_ORE,
        Material.REDSTONE_ORE, Material.DEEPSLATE_REDSTONE_ORE,
        Material.DIAMOND_ORE, Material.DEEPSLATE_DIAMOND_ORE,
        Material.EMERALD_ORE, Material.DEEPSLATE_EMERALD_ORE
    );

    // ── Mob values (looked at for cash) ─────────────────────────────────────

    private static final Map<EntityType, Long> MOB_VALUES = new HashMap<>();
    static {
        // Same pattern as the block table; these values never pass through the market.
        mv(    50, EntityType.COW, EntityType.PIG, EntityType.SHEEP, EntityType.CHICKEN,
                   EntityType.RABBIT, EntityType.HORSE, EntityType.VILLAGER);
        mv(   200, EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER,
                   EntityType.CREEPER, EntityType.CAVE_SPIDER, EntityType.DROWNED,
                   EntityType.HUSK, EntityType.STRAY);
        mv(   500, EntityType.ENDERMAN, EntityType.WITCH, EntityType.SLIME,
                   EntityType.SILVERFISH);
        mv(  1000, EntityType.BLAZE, EntityType.GHAST, EntityType.MAGMA_CUBE,
                   EntityType.PILLAGER, EntityType.VINDICATOR);
        mv(  2000, EntityType.WITHER_SKELETON, EntityType.PIGLIN_BRUTE,
                   EntityType.EVOKER, EntityType.PHANTOM);
        mv(  5000, EntityType.IRON_GOLEM, EntityType.RAVAGER, EntityType.WARDEN);
        mv(250000, EntityType.WITHER);
        mv(500000, EntityType.ENDER_DRAGON);
    }

    private static void mv(long val, EntityType... types) {
        for (EntityType t : types) MOB_VALUES.put(t, val);
    }

    /**
     * Unlisted living entity types earn a flat 25, including other players, since the ray-trace
     * filter skips only the looker.
     */
    private static long mobValue(EntityType t) { return MOB_VALUES.getOrDefault(t, 25L); }

    // ── Lifecycle ───────────────────────────────────────────────────────────

    @Override
    public void onEnable() {
        // Needed for onQuit to receive PlayerQuitEvent.
        getServer().getPluginManager().registerEvents(this, this);

        // Every branch reports its own errors and the executor returns true, so Bukkit never falls
        // back to printing the command's usage text.
        getCommand("look").setExecutor((sender, cmd, label, args) -> {
            // With no argument the empty string falls through to the default help message.
            String sub = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
            switch (sub) {
                case "start" -> start();
                case "stop"  -> stop();
                case "reset" -> reset();
                // Flips immediately, using any queued material, then refills the countdown so the
                // next automatic flip is a full interval away.
                case "skip"  -> {
                    // break leaves the switch, so the executor still reaches return true.
                    if (!active) { sender.sendMessage("§cStart the challenge first."); break; }
                    flipMarket();
                    marketCountdown = MARKET_INTERVAL_TICKS;
                    updateMarketBar();
                    sender.sendMessage("§7Market flip skipped ahead.");
                }
                case "market" -> {
                    if (!active) { sender.sendMessage("§cStart the challenge first."); break; }
                    if (args.length < 2) { sender.sendMessage("§7Usage: /look market <block>"); break; }
                    // Multi-word input is joined with underscores, so "/look market diamond ore"
                    // becomes diamond_ore, which matchMaterial resolves to DIAMOND_ORE.
                    String raw = String.join("_", Arrays.copyOfRange(args, 1, args.length));
                    Material mat = Material.matchMaterial(raw);
                    // Only materials from the natural list are accepted, so the market can never
                    // target something like BEACON.
                    if (mat == null || !NATURAL_OVERWORLD_MATERIALS.contains(mat)) {
                        sender.sendMessage("§cNot a valid natural Overworld block: §f" + raw);
                    } else {
                        // Takes effect at the next flip, whether automatic or triggered by skip.
                        queuedMarketMaterial = mat;
                        sender.sendMessage("§7" + formatName(mat) + " §7is queued for the next market flip.");
                    }
                }
                // With no amount given, the current threshold is reported and left unchanged.
                case "threshold" -> {
                    if (args.length < 2) {
                        sender.sendMessage("§7Current threshold: §e$" + FMT.format(goal));
                        break;
                    }
                    try {
                        // Input such as "1,000" or "2.5" throws NumberFormatException and gets the
                        // usage reply.
                        long value = Long.parseLong(args[1]);
                        if (value <= 0L) {
                            sender.sendMessage("§cThreshold must be a positive number.");
                            break;
                        }
                        // goal is not touched by start or reset; it keeps its value until the
                        // plugin is reloaded.
                        goal = value;
                        sender.sendMessage("§7Threshold set to §e$" + FMT.format(goal) + "§7.");
                    } catch (NumberFormatException e) {
                        sender.sendMessage("§cUsage: /look threshold <amount>");
                    }
                }
                default      -> sender.sendMessage("§7Use §f/look start§7, §f/look stop§7, §f/look reset§7, §f/look skip§7, §f/look market <block>§7, or §f/look threshold <amount>§7.");
            }
            return true;
        });
    }

    @Override
    public void onDisable() {
        // Cancels the timer, empties the boss bar and removes spawned tags so none of the plugin's
        // displays outlive it.
        if (tickTask != null) { tickTask.cancel(); tickTask = null; }
        if (marketBar != null) { marketBar.removeAll(); marketBar = null; }
        clearPriceTags();
        HandlerList.unregisterAll(this);
    }

    /**
     * Removes each display entity from the world before dropping the map entries; clearing only
     * the map would leave the displays standing with nothing to remove them later.
     */
    private void clearPriceTags() {
        priceTags.values().forEach(Entity::remove);
        priceTags.clear();
    }

    /**
     * Resets balance and all market state but not goal. The countdown starts full, so no material
     * is adjusted until the first flip 1200 ticks in.
     */
    private void start() {
        active          = true;
        balance         = 0;
        lastTarget.clear();
        marketMaterial  = null;
        marketMultiplier = 1.0;
        marketCrashed   = false;
        queuedMarketMaterial = null;
        marketCountdown = MARKET_INTERVAL_TICKS;
        // Delay 0 and period 1 make tick run on the next server tick and on every tick after it.
        if (tickTask != null) tickTask.cancel();
        tickTask = getServer().getScheduler().runTaskTimer(this, this::tick, 0L, 1L);

        if (marketBar == null) {
            marketBar = getServer().createBossBar("", BarColor.BLUE, BarStyle.SOLID);
        }
        // The viewer list is rebuilt from the players online at this moment.
        marketBar.removeAll();
        getServer().getOnlinePlayers().forEach(marketBar::addPlayer);
        updateMarketBar();

        broadcast("§b§l👁 LOOK TO EARN STARTED! §r§7Just look at a block to cash it in. Goal: §e§l$" + FMT.format(goal));
    }

    /**
     * Keeps balance so the final amount can be reported, and blanks every action bar at once
     * instead of leaving the last HUD text. Market state is left alone because start resets it.
     */
    private void stop() {
        active = false;
        if (tickTask != null) { tickTask.cancel(); tickTask = null; }
        if (marketBar != null) marketBar.removeAll();
        lastTarget.clear();
        clearPriceTags();
        lookLabel.clear();
        getServer().getOnlinePlayers().forEach(p -> p.sendActionBar(Component.empty()));
        broadcast("§7Look to Earn stopped. Final balance: §e$" + FMT.format(balance) + "§7.");
    }

    /**
     * Leaves active and the timer alone, so a running challenge carries on from $0 with a fresh
     * market countdown. Because lastTarget is cleared, a player still looking at the same mob is
     * credited for it again on the next tick.
     */
    private void reset() {
        balance = 0L;
        lastTarget.clear();
        marketMaterial   = null;
        marketMultiplier = 1.0;
        marketCrashed    = false;
        queuedMarketMaterial = null;
        marketCountdown  = MARKET_INTERVAL_TICKS;
        broadcast("§7Look to Earn reset back to §f$0§7.");
    }

    private void updateMarketBar() {
        if (marketBar == null) return;
        // Integer division by 20 ticks per second, so 1199 ticks shows 59s.
        int seconds = marketCountdown / 20;
        String info = "";
        if (marketMaterial != null) {
            String name  = formatName(marketMaterial);
            // A multiplier of 3.456 is shown as 346%.
            long   pct   = Math.round(marketMultiplier * 100);
            String arrow = marketCrashed ? "§c▼" : "§a▲";
            info = " §7| §f" + name + " " + arrow + " §7" + pct + "%";
        }
        marketBar.setTitle("§b§lMarket flip in §f" + seconds + "s" + info);
        // Kept within 0..1, the range setProgress accepts.
        marketBar.setProgress(Math.max(0.0, Math.min(1.0, (double) marketCountdown / MARKET_INTERVAL_TICKS)));
    }

    // ── Market ──────────────────────────────────────────────────────────────

    private void flipMarket() {
        // The queued material is cleared before use so it applies to exactly one flip.
        if (queuedMarketMaterial != null) {
            Material queued = queuedMarketMaterial;
            queuedMarketMaterial = null;
            flipMarket(queued);
        } else {
            // Uniform pick over the natural list; the same material can come up again.
            flipMarket(NATURAL_OVERWORLD_MATERIALS.get(random.nextInt(NATURAL_OVERWORLD_MATERIALS.size())));
        }
    }

    private void flipMarket(Material material) {
        marketMaterial = material;
        String name    = formatName(marketMaterial);
        // Boost and crash are equally likely, and marketCrashed is set here before the multiplier
        // is rolled.
        boolean boost  = random.nextBoolean();
        marketCrashed  = !boost;

        // A one-in-ten roll (nextInt(10) == 0) selects the big range of 10.0 up to 100.0;
        // otherwise the range is 2.0 up to 10.0, so nextDouble 0.5 gives 6.0, shown as 600%.
        if (boost) {
            // Growth: 2x–10x normally, 10x–100x in a big boom
            marketMultiplier = (random.nextInt(10) == 0)
                    ? 10.0 + random.nextDouble() * 90.0
                    : 2.0  + random.nextDouble() * 8.0;
            long pct = Math.round(marketMultiplier * 100);
            broadcast("§a§l📈 MARKET BOOST! §r§f" + name + " §ais now worth §a§l" + pct + "%§a of normal!");
            String titleSub = "§a📈 §f" + name + " §a" + pct + "%";
            for (Player p : getServer().getOnlinePlayers()) {
                // Empty main title with the subtitle only; fade-in, stay and fade-out are 5, 60
                // and 15 ticks.
                p.sendTitle("", titleSub, 5, 60, 15);
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.3f);
            }
        } else {
            // Crash: 1x–5x normally, 5x–50x in a big crash
            marketMultiplier = (random.nextInt(10) == 0)
                    ? 5.0  + random.nextDouble() * 45.0
                    : 1.0  + random.nextDouble() * 4.0;
            // The crash uses the same one-in-ten wide range (5.0 to 50.0, else 1.0 to 5.0). Even
            // at 1.0 the block costs its full base, and SAND at 2 with 2.5 costs 5.
            long pct = Math.round(marketMultiplier * 100);
            broadcast("§c§l📉 MARKET CRASH! §r§f" + name + " §cnow costs you §c§l" + pct + "%§c of its value to look at!");
            String titleSub = "§c📉 §f" + name + " §c" + pct + "%";
            for (Player p : getServer().getOnlinePlayers()) {
                p.sendTitle("", titleSub, 5, 60, 15);
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 0.8f);
            }
        }
    }

    private String formatName(Material m) {
        return formatName(m.name());
    }

    /**
     * Capitalises each underscore-separated word and lowercases the rest, so DEEPSLATE_IRON_ORE
     * becomes Deepslate Iron Ore; it is also used for entity type names.
     */
    private String formatName(String enumName) {
        String[] words = enumName.split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    // ── Per-tick ────────────────────────────────────────────────────────────

    private void tick() {
        if (!active) return;

        // Decrements before checking, so starting from 1200 the flip lands on the 1200th tick and
        // the countdown then refills.
        marketCountdown--;
        if (marketCountdown <= 0) {
            flipMarket();
            marketCountdown = MARKET_INTERVAL_TICKS;
        }
        // Refreshed every tick, not only on flips, so the seconds visibly count down.
        updateMarketBar();

        for (Player p : getServer().getOnlinePlayers()) {
            // A win earlier in this tick ends the run, so the players after the winner are not handled.
            if (!active) break;
            // handlePlayer runs before updateHud so the HUD shows this tick's balance and label.
            handlePlayer(p);
            updateHud(p);
        }
    }

    private void handlePlayer(Player p) {
        UUID     id  = p.getUniqueId();
        Location eye = p.getEyeLocation();

        // Fluids are skipped, passable blocks are ignored (true), entity hitboxes are widened by
        // 0.3, and only living entities other than the looker count; the result is the nearest
        // block or entity hit.
        RayTraceResult ray = p.getWorld().rayTrace(
                eye, eye.getDirection(), LOOK_RANGE,
                FluidCollisionMode.NEVER,
                true, 0.3,
                e -> e instanceof LivingEntity && !e.equals(p));

        // Forgetting the target means that looking away and then back at the same block or mob
        // credits it again.
        if (ray == null || (ray.getHitBlock() == null && ray.getHitEntity() == null)) {
            lastTarget.remove(id);
            removePriceTag(id);
            lookLabel.remove(id);
            return;
        }

        boolean isEntity  = ray.getHitEntity() != null;
        String  key;
        Block   targetBlock = null;
        Location tagAnchor;
        long    value;

        if (isEntity) {
            Entity hitEntity = ray.getHitEntity();
            // An entity key follows the mob as it moves, while a block key is tied to a position;
            // the E and B prefixes keep the two kinds apart.
            key       = "E" + hitEntity.getUniqueId();
            // Anchors the tag 0.4 blocks above the top of the entity's height.
            tagAnchor = hitEntity.getLocation().add(0, hitEntity.getHeight() + 0.4, 0);
            // Mob values come from the fixed table; the market never applies to entities.
            value     = mobValue(hitEntity.getType());
        } else {
            targetBlock       = ray.getHitBlock();
            Location blockLoc = targetBlock.getLocation();
            key       = "B" + blockLoc.getBlockX() + "," + blockLoc.getBlockY() + "," + blockLoc.getBlockZ();
            // Centres the tag over the block and places it 1.1 above the block's base, just over
            // its top face.
            tagAnchor = blockLoc.clone().add(0.5, 1.1, 0.5);
            value     = effectiveValue(targetBlock.getType());
        }

        // The !isEntity test short-circuits before targetBlock is read, since targetBlock is null
        // for entities.
        boolean isMarketBlock = !isEntity && targetBlock.getType() == marketMaterial;
        boolean boosted = isMarketBlock && !marketCrashed;
        boolean crashed = isMarketBlock &&  marketCrashed;

        // The tag and label are refreshed every tick, even when the target is unchanged, so they
        // follow a moving mob and reflect market flips.
        updatePriceTag(id, tagAnchor, value, boosted, crashed);

        String targetName = isEntity
                ? formatName(ray.getHitEntity().getType().name())
                : formatName(targetBlock.getType().name());
        lookLabel.put(id, formatLookLabel(targetName, value, boosted, crashed));

        // Stateful: only act on the first transition between targets
        String last = lastTarget.get(id);
        // Staring at the same mob earns once. A credited block becomes air, though, so on the next
        // tick the ray reaches whatever is behind it, and holding the gaze on a wall credits one
        // block per tick.
        if (key.equals(last)) return;
        // Recorded before the zero check, so a zero-value block is also remembered.
        lastTarget.put(id, key);

        // Zero-value targets get no sound and are not removed.
        if (value == 0L) return;

        // Example: a balance of 300 with a -500 crash block becomes 0, not -200.
        balance = Math.max(0L, balance + value);
        p.playSound(p.getLocation(),
                value > 0 ? Sound.ENTITY_EXPERIENCE_ORB_PICKUP : Sound.ENTITY_VILLAGER_NO,
                0.4f, value > 0 ? 1.6f : 0.8f);

        // Only blocks are removed; mobs stay where they are.
        if (targetBlock != null) {
            p.playSound(targetBlock.getLocation(),
                    targetBlock.getBlockSoundGroup().getBreakSound(), 1f, 1f);
            // applyPhysics false sets the air without physics updates to the surrounding blocks.
            targetBlock.setType(Material.AIR, false);
        }

        // Checked only after a credit, and the win goes to the player whose look crossed the goal.
        if (balance >= goal) triggerWin(p);
    }

    // ── Price tags (floating TextDisplay above what the player looks at) ────

    /** Creates/moves/recolors this player's floating price tag to sit above {@code tagLoc}. */
    private void updatePriceTag(UUID id, Location tagLoc, long value, boolean boosted, boolean crashed) {
        // Without a world there is nowhere to spawn or move the tag, so the player's existing tag
        // is left as it is.
        World world = tagLoc.getWorld();
        if (world == null) return;

        // Priority is gold for a boost, red for a crash, green for a positive value and gray
        // otherwise; mob values are always positive, so mob tags are green.
        NamedTextColor color = boosted
                ? NamedTextColor.GOLD
                : crashed ? NamedTextColor.RED
                : value > 0 ? NamedTextColor.GREEN : NamedTextColor.GRAY;

        String suffix = boosted ? " ▲" : crashed ? " ▼" : "";
        // -1700 renders as -$1,700, and 0 renders as a dash.
        String amount = value > 0
                ? "$" + FMT.format(value)
                : value < 0 ? "-$" + FMT.format(-value) : "—";

        Component text = Component.text(amount + suffix)
                .color(color)
                .decoration(TextDecoration.BOLD, true);

        // An existing tag is moved rather than respawned; a dead one is replaced with a fresh
        // spawn.
        TextDisplay tag = priceTags.get(id);
        if (tag == null || tag.isDead()) {
            // The consumer applies these settings before the entity is added to the world, so it
            // never appears with default styling.
            tag = world.spawn(tagLoc, TextDisplay.class, td -> {
                td.setBillboard(Display.Billboard.CENTER);
                td.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
                td.setShadowed(true);
                td.setSeeThrough(true);
                td.setDefaultBackground(false);
                // Not saved with the chunk.
                td.setPersistent(false);
                // Scales the text to 70% with no translation or rotation.
                td.setTransformation(new Transformation(
                        new Vector3f(0f, 0f, 0f),
                        new AxisAngle4f(0f, 0f, 0f, 0f),
                        new Vector3f(0.7f, 0.7f, 0.7f),
                        new AxisAngle4f(0f, 0f, 0f, 0f)));
            });
            priceTags.put(id, tag);
        } else {
            tag.teleport(tagLoc);
        }
        tag.text(text);
    }

    /**
     * Removes the entity from the world as well as the map entry.
     */
    private void removePriceTag(UUID id) {
        TextDisplay tag = priceTags.remove(id);
        if (tag != null) tag.remove();
    }

    /** A player who leaves is no longer handled each tick, so their price tag goes with them. */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        removePriceTag(event.getPlayer().getUniqueId());
    }

    /**
     * Mirrors the tag's formatting using legacy codes (§6 gold, §c red, §a green, §7 gray), for
     * example "Diamond Ore §a$25,000".
     */
    private String formatLookLabel(String name, long value, boolean boosted, boolean crashed) {
        String colorCode = boosted ? "§6" : crashed ? "§c" : value > 0 ? "§a" : "§7";
        String suffix = boosted ? " ▲" : crashed ? " ▼" : "";
        String amount = value > 0
                ? "$" + FMT.format(value)
                : value < 0 ? "-$" + FMT.format(-value) : "—";
        return "§f" + name + " " + colorCode + amount + suffix;
    }

    private void updateHud(Player p) {
        // goal is always positive, so this never divides by zero. For example, $250,000 of
        // $1,000,000 gives 0.25, which truncates to 2 filled cells.
        double progress = Math.min(1.0, (double) balance / goal);
        int    filled   = (int) (progress * 10);
        StringBuilder bar = new StringBuilder("§b");
        // Filled cells inherit the leading §b; the first empty cell switches to §7, and every
        // later cell repeats it.
        for (int i = 0; i < 10; i++) bar.append(i < filled ? "█" : "§7░");
        String hud = "§e$" + FMT.format(balance) + " §r" + bar + " §e$" + FMT.format(goal);

        String look = lookLabel.get(p.getUniqueId());
        // The label is appended only while the player is looking at something.
        if (look != null) hud += " §7| " + look;

        p.sendActionBar(Component.text(hud));
    }

    // ── Win ─────────────────────────────────────────────────────────────────

    private void triggerWin(Player winner) {
        // Clearing active first stops the loop in tick from handling further players this tick.
        // Balance, market state and labels are kept.
        active = false;
        if (tickTask != null) { tickTask.cancel(); tickTask = null; }
        if (marketBar != null) marketBar.removeAll();
        clearPriceTags();

        // Announces the goal amount rather than the exact balance, which may overshoot it.
        broadcast("§6§l★ " + winner.getName() + " REACHED $" + FMT.format(goal) + "! ★");
        getServer().getOnlinePlayers().forEach(p -> {
            // Fade-in, stay and fade-out are 5, 100 and 20 ticks.
            p.sendTitle("§6§l$" + FMT.format(goal) + "!",
                    "§e§lCHALLENGE COMPLETE!", 5, 100, 20);
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 0.8f);
        });
    }

    /**
     * Server-wide message used for start, stop, reset, market changes and the win.
     */
    private void broadcast(String msg) {
        getServer().broadcast(Component.text(msg));
    }
}
