/*
 * Runs a scripted session with the shipped config. It builds three worlds, loads the plug-in and
 * takes one player up and down. After each trip it prints the player's place, messages, effects
 * and the block its client believes is under its feet.
 */
package com.example.dimensionteleport;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.wrappers.BlockPosition;
import java.io.File;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/** The start: does a server's part through the stand-in in stubs/, with the shipped config.yml. */
public class Example {
    public static void main(String[] args) throws Exception {
        World world = Bukkit.createWorld("world", -64, 320);
        Bukkit.createWorld("world_nether", 0, 256).getBlockAt(0, 121, 0).setType(Material.STONE);
        Bukkit.createWorld("world_sky", -64, 320);
        JavaPlugin.load(new File("target/example-server/plugins/DimensionTeleport"));
        Player player = (Player) world.spawnEntity(new Location(world, 0.5, 64, 0.5, 0, 0), EntityType.PLAYER);
        trip(player, "Rise above 300", 301);
        trip(player, "Fall at once", -1);
        // Longer than the two-second window, so the next fall returns to world instead of being
        // held.
        Thread.sleep(2100);
        trip(player, "Fall 2 s later", -1);
        trip(player, "Fall below -60, stone where the head would arrive", -61);
        Bukkit.getPluginManager().register("ProtocolLib", new Plugin() {});
        trip(player, "Rise above 300 with ProtocolLib", 301);
        // With the tick in trip this makes 41 ticks, past the 40 after which the barrier is
        // reverted.
        Bukkit.getScheduler().tick(40);
        System.out.println("40 ticks later the client sees under the feet: " + clientBlockUnderFeet(player));
    }

    /** A move: the player's new location, then a PlayerMoveEvent. */
    static void move(Player player, double y) throws Exception {
        Location at = player.getLocation();
        // The position is set before the event because the stubbed event carries only the player,
        // so a handler sees the new height only on the player.
        player.teleport(new Location(at.getWorld(), at.getX(), y, at.getZ(), at.getYaw(), at.getPitch()));
        Bukkit.getPluginManager().callEvent(new PlayerMoveEvent(player));
    }

    private static void trip(Player player, String what, double y) throws Exception {
        move(player, y);
        // One tick lets the first barrier packet go out before the client block is read.
        Bukkit.getScheduler().tick(1);
        Location at = player.getLocation();
        System.out.printf("%s: in %s at %.1f %.1f %.1f; sent %s", what, at.getWorld().getName(), at.getX(), at.getY(), at.getZ(), player.messages);
        player.getActivePotionEffects().forEach(effect -> System.out.print(", " + effect.getType().getName() + " for " + effect.getDuration() + " ticks"));
        System.out.println("; client sees under the feet: " + clientBlockUnderFeet(player));
        // Cleared so each line reports only its own trip; clearing effects works because the
        // stubbed Player returns its live list.
        player.messages.clear();
        player.getActivePotionEffects().clear();
    }

    private static Material clientBlockUnderFeet(Player player) {
        Location at = player.getLocation();
        // Null when the client was never sent a block change for that position.
        return ProtocolLibrary.getProtocolManager().getClientBlock(player, new BlockPosition(at.getBlockX(), at.getBlockY() - 1, at.getBlockZ()));
    }
}
