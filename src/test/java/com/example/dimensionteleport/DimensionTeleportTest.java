/*
 * Tests the DimensionTeleport plug-in on the stubbed server. Before each test the server is reset,
 * three worlds are made and a handler is added to the plug-in's logger. load then enables the
 * plug-in with either a written config.yml or the shipped one. Tests move entities with
 * Example.move, tick the scheduler and fire events. They then check positions, messages, potion
 * effects, logged text and the block changes the ProtocolLib stub recorded.
 */
package com.example.dimensionteleport;

import static com.example.dimensionteleport.Example.move;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.wrappers.BlockPosition;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DimensionTeleportTest {
    // Unlike the shipped config, world_sky's lower exit is not the world below it.
    private static final String HEIGHTS = "heights:\n  world: {world_nether: -60, world_sky: 300}\n"
            + "  world_nether: {world_sky: 5, world: 120}\n  world_sky: {world_nether: 0, world: 310}\n";
    /**
     * The block under the feet of a player spawned at x 10.5, z -3.5 who arrives at y 0: flooring
     * gives (10, -1, -4).
     */
    private static final BlockPosition UNDER_ARRIVAL = new BlockPosition(10, -1, -4);

    @TempDir
    Path dataFolder;
    /**
     * One static manager that Bukkit.reset leaves alone; its packets are kept per Player object,
     * so each test's new players start with none.
     */
    private final ProtocolManager protocol = ProtocolLibrary.getProtocolManager();
    /**
     * JUnit makes a new instance for each test, so every test writes to and reads only its own
     * buffer.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final StreamHandler logHandler = new StreamHandler(log, new SimpleFormatter());
    private World world;
    private World nether;
    private World sky;

    @BeforeEach
    void startServer() {
        // Clears the worlds, entities and scheduled tasks of earlier tests, and the listeners of
        // the plug-ins they loaded.
        Bukkit.reset();
        world = Bukkit.createWorld("world", -64, 320);
        nether = Bukkit.createWorld("world_nether", 0, 256);
        sky = Bukkit.createWorld("world_sky", -64, 320);
        Logger.getLogger("DimensionTeleport").addHandler(logHandler);
    }

    private void load(String config) throws Exception {
        // A written file exists before enabling, so saveDefaultConfig keeps it; with null the
        // shipped config.yml is copied in.
        if (config != null) Files.writeString(dataFolder.resolve("config.yml"), config);
        JavaPlugin.load(dataFolder.toFile());
    }

    private String log() {
        // StreamHandler buffers, so records may not reach the byte stream until flushed.
        logHandler.flush();
        return log.toString();
    }

    private Entity spawn(EntityType type, double x, double y) {
        // Every entity gets z -3.5, yaw 90 and pitch 10, which the arrival checks compare against.
        return world.spawnEntity(new Location(world, x, y, -3.5, 90, 10), type);
    }

    private Player player(double y) {
        return (Player) spawn(EntityType.PLAYER, 10.5, y);
    }

    private static void installProtocolLib() {
        Bukkit.getPluginManager().register("ProtocolLib", new Plugin() {});
    }

    private static void tick(int ticks) {
        Bukkit.getScheduler().tick(ticks);
    }

    private static void assertAt(World expectedWorld, double expectedY, Entity entity) {
        assertEquals(expectedWorld, entity.getLocation().getWorld());
        assertEquals(expectedY, entity.getLocation().getY());
    }

    @Test
    void enableWritesDefaultConfigAndLoadsOneRulePerWorld() throws Exception {
        load(null);
        // The relative path resolves against the working directory, so the tests must run from the
        // project root.
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(dataFolder.resolve("config.yml")));
        assertTrue(log().contains("INFO: Loaded rule for world 'world': lower -> world_nether (-60), upper -> world_sky (300)"));
        // Three occurrences split into four pieces, because text follows the last one; so exactly
        // three rules are loaded.
        assertEquals(4, log().split("Loaded rule").length);
        Entity zombie = spawn(EntityType.ZOMBIE, 10.5, -61);
        tick(20);
        assertAt(world, -61, zombie); // entityTeleport is disabled in the shipped config
    }

    @Test
    void badConfigIsWarnedOfAndSkipped() throws Exception {
        load("heights:\n  world: {world_nether: -60, world_sky: 300}\n  world_sky: {world: 0}\n"
                + "entityTeleport: {allowed: [dragonish]}\n");
        // world_sky lists one connection, so its rule is skipped while world's rule still loads.
        assertTrue(log().contains("WARNING: World 'world_sky' must have exactly 2 connections!"));
        assertTrue(log().contains("WARNING: Invalid entity type in config: dragonish"));
        Player player = player(0);
        move(player, 301);
        assertAt(world, 301, player); // world_sky has no rule
        load("entityTeleport: {enabled: false}\n");
        assertTrue(log().contains("WARNING: No 'heights' section found in config.yml!"));
    }

    @Test
    void fallingBelowGoesToLowerDestinationAtItsUpperThresholdButOnItStaysPut() throws Exception {
        load(null);
        Player player = player(300);
        // Reaching a threshold exactly, 300 here or -60 next, is not passing it.
        move(player, 300);
        move(player, -60);
        assertAt(world, -60, player);
        move(player, -61);
        Location at = player.getLocation();
        // Arrival is at 120, the nether's threshold towards world, with x, z, yaw and pitch kept.
        assertAt(nether, 120, player);
        assertEquals(List.of(10.5, -3.5, 90f, 10f), List.of(at.getX(), at.getZ(), at.getYaw(), at.getPitch()));
    }

    @Test
    void risingAboveSendsBarrierWithProtocolLibElseSlowFalling() throws Exception {
        load(null);
        Player withoutProtocolLib = player(0);
        move(withoutProtocolLib, 301);
        assertAt(sky, 0, withoutProtocolLib);
        PotionEffect effect = withoutProtocolLib.getActivePotionEffects().get(0);
        assertEquals(List.of(PotionEffectType.SLOW_FALLING, 60), List.of(effect.getType(), effect.getDuration()));

        installProtocolLib();
        Player withProtocolLib = player(0);
        move(withProtocolLib, 301);
        // The barrier goes out from a scheduled task, so one tick must pass before the client
        // block is set.
        tick(1);
        assertEquals(Material.BARRIER, protocol.getClientBlock(withProtocolLib, UNDER_ARRIVAL));
        assertTrue(withProtocolLib.getActivePotionEffects().isEmpty());
    }

    @Test
    void fallingAfterUpwardTripReturnsToSourceButWithinTwoSecondsOnlyClamps() throws Exception {
        // HEIGHTS makes world_sky's lower exit the nether, so a fall that lands in world shows a
        // return to the source rather than the configured exit.
        load(HEIGHTS);
        Player early = player(0);
        Player late = player(0);
        move(early, 301);
        move(late, 301);
        // A fall within two seconds of arriving is held at world_sky's arrival height 0 instead of
        // travelling.
        move(early, -1);
        assertAt(sky, 0, early);
        // A wall-clock sleep, not ticks: the two-second window is measured in real time.
        Thread.sleep(2100);
        move(late, -1);
        assertAt(world, 300, late);
        move(early, -1); // the clamp kept the way back
        assertAt(world, 300, early);
    }

    @Test
    void travelsToADestinationWhoseThresholdIsMinusOne() throws Exception {
        // Replaces world_sky's lower threshold, the only "world_nether: 0" in HEIGHTS, so the
        // arrival height from below becomes -1.
        load(HEIGHTS.replace("world_nether: 0", "world_nether: -1"));
        Player player = player(0);
        move(player, 301);
        assertAt(sky, -1, player);
    }

    @Test
    void blockedArrivalClampsAndNamesTheBlock() throws Exception {
        load(null);
        // Stone where the arriving player's feet would be, at world_sky's arrival height 0.
        sky.getBlockAt(10, 0, -4).setType(Material.STONE);
        Player up = player(0);
        move(up, 301);
        assertAt(world, 299, up);
        assertEquals(List.of("ACTION_BAR: Blocked by: STONE"), up.messages);

        Bukkit.createWorld("world_nether", 0, 100); // the arrival at 120 lies above it
        Player down = player(0);
        move(down, -61);
        tick(1);
        // A blocked fall is clamped onto the threshold itself, -60, and the barrier goes to the
        // block below, y -61.
        assertAt(world, -60, down);
        assertEquals(List.of("ACTION_BAR: Blocked by: BARRIER"), down.messages);
        assertEquals(Material.BARRIER, protocol.getClientBlock(down, new BlockPosition(10, -61, -4)));
    }

    @Test
    void barrierIsResentEveryFiveTicksAndRevertedAfterFortyButNotSentOverOccludingBlock() throws Exception {
        load(null);
        installProtocolLib();
        Player player = player(0);
        move(player, 301);
        // One packet after five ticks and two after six: the barrier is resent every five ticks.
        tick(5);
        assertEquals(1, protocol.getSentPackets(player).size());
        tick(1);
        assertEquals(2, protocol.getSentPackets(player).size());
        // 39 ticks in, the barrier still shows; one tick more and air replaces it.
        tick(33);
        assertEquals(Material.BARRIER, protocol.getClientBlock(player, UNDER_ARRIVAL));
        tick(1);
        assertEquals(Material.AIR, protocol.getClientBlock(player, UNDER_ARRIVAL));
        int sent = protocol.getSentPackets(player).size();
        tick(10);
        assertEquals(sent, protocol.getSentPackets(player).size());

        sky.getBlockAt(40, -1, -4).setType(Material.STONE);
        Player overStone = (Player) spawn(EntityType.PLAYER, 40.5, 0);
        move(overStone, 301);
        tick(10);
        assertTrue(protocol.getSentPackets(overStone).isEmpty());
    }

    @Test
    void rightClickingTheFakeBarrierRevertsItAtOnce() throws Exception {
        load(null);
        installProtocolLib();
        Player player = player(0);
        move(player, 301);
        tick(1);
        Block barrier = sky.getBlockAt(10, -1, -4);
        // A left click leaves the fake barrier in place; only a right click on it sends air back
        // at once.
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, barrier));
        assertEquals(Material.BARRIER, protocol.getClientBlock(player, UNDER_ARRIVAL));
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, barrier));
        assertEquals(Material.AIR, protocol.getClientBlock(player, UNDER_ARRIVAL));
        // Ten more ticks still leave air, so the resends stopped as well.
        tick(10);
        assertEquals(Material.AIR, protocol.getClientBlock(player, UNDER_ARRIVAL));
    }

    @Test
    void allowedMobsBeyondAThresholdTravelEveryTenTicks() throws Exception {
        load(HEIGHTS + "entityTeleport: {enabled: true, allowed: [zombie]}\n");
        Entity zombie = spawn(EntityType.ZOMBIE, 10.5, -61);
        Entity blocked = spawn(EntityType.ZOMBIE, 40.5, -61);
        nether.getBlockAt(40, 121, -4).setType(Material.STONE);
        blocked.setFallDistance(5);
        Entity cow = spawn(EntityType.COW, 10.5, -61);
        Player player = player(-61);
        // Mobs are checked every ten ticks: after 9 nothing has moved, after 10 the zombie has.
        tick(9);
        assertAt(world, -61, zombie);
        tick(1);
        assertAt(nether, 120, zombie);
        // Block x 10 and z -4, divided by 16 and floored, give chunk (0, -1), where the zombie
        // arrived.
        assertTrue(nether.loadedChunks.contains(List.of(0, -1)));
        assertAt(world, -60, blocked);
        assertEquals(0, blocked.getFallDistance());
        assertAt(world, -61, cow);
        assertAt(world, -61, player);
    }
}
