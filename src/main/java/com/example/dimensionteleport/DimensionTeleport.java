/*
 * Moves players, and optionally chosen mob types, between worlds when they go below or above
 * per-world heights read from the config. Rules are loaded once at enable into a map keyed by
 * world name. The move handler and a half-second entity sweep both compare Y against that rule,
 * arrive at the destination's opposite threshold, and clamp back inside the current world when the
 * arrival spot is solid. Players also get a return path to the world they climbed out of and a
 * two-second window during which falls are held. They are also sent a client-only barrier block
 * through ProtocolLib, which a repeating task re-sends until a delayed task or a right-click
 * restores the real block.
 */
package com.example.dimensionteleport;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class DimensionTeleport extends JavaPlugin implements Listener {

    /**
     * One world's two exits: dropping below lowerThreshold leads to lowerDestination, and rising
     * above upperThreshold leads to upperDestination. Both tests are strict, so a Y exactly on a
     * threshold stays put. When this world is the destination, the same thresholds serve as
     * arrival heights.
     */
    private static class TeleportRule {
        String lowerDestination;
        int lowerThreshold;
        String upperDestination;
        int upperThreshold;

        TeleportRule(String lowerDest, int lowerThresh, String upperDest, int upperThresh) {
            this.lowerDestination = lowerDest;
            this.lowerThreshold = lowerThresh;
            this.upperDestination = upperDest;
            this.upperThreshold = upperThresh;
        }
    }

    /**
     * Filled only by loadRulesFromConfig, so every world name later stored in lastUpwardSource,
     * having passed the containsKey check in onPlayerMove, has an entry here.
     */
    private final Map<String, TeleportRule> rules = new HashMap<>();
    /**
     * Stores when the post-climb window ends (now + COOLDOWN_MS in epoch milliseconds), not when
     * it began; each climb overwrites it.
     */
    private final Map<UUID, Long> upTeleportCooldown = new HashMap<>();
    /**
     * World a player last climbed out of. A later fall sends them back there instead of to this
     * world's lowerDestination, and a completed fall clears it.
     */
    private final Map<UUID, String> lastUpwardSource = new HashMap<>();
    // Track temporary barrier blocks per player: BlockPosition -> task ID
    private final Map<UUID, Map<BlockPosition, Integer>> activeBarriers = new HashMap<>();
    /**
     * Serves both as the fall-hold window after a climb and as the lifetime of each fake barrier:
     * 2000 ms, or 40 ticks.
     */
    private final long COOLDOWN_MS = 2000;

    /**
     * Read once during onEnable, where it decides whether the entity sweep is scheduled at all.
     */
    private boolean entityTeleportEnabled = false;
    private final Set<EntityType> allowedEntityTypes = new HashSet<>();

    @Override
    public void onEnable() {
        // Writes the bundled config only when none exists, so the reads below see either the
        // user's file or the defaults; rules load before events are registered so the handler
        // never sees a half-filled map.
        saveDefaultConfig();
        loadRulesFromConfig();
        loadEntityTeleportConfig();
        Bukkit.getPluginManager().registerEvents(this, this);

        if (entityTeleportEnabled) {
            // First sweep after 10 ticks, then every 10 ticks, which is half a second at 20 ticks
            // per second.
            Bukkit.getScheduler().runTaskTimer(this, this::processEntities, 10L, 10L);
        }
    }

    private void loadRulesFromConfig() {
        ConfigurationSection heightsSection = getConfig().getConfigurationSection("heights");
        if (heightsSection == null) {
            getLogger().warning("No 'heights' section found in config.yml!");
            return;
        }

        // Expects heights.<world>.<destination world>: <y>, one sub-key per neighbouring world.
        for (String worldName : heightsSection.getKeys(false)) {
            ConfigurationSection worldSection = heightsSection.getConfigurationSection(worldName);
            if (worldSection == null) continue;

            Map<String, Object> connections = worldSection.getValues(false);
            // A world with fewer than two connections is skipped; with more than two, only the two
            // smallest heights after sorting are used.
            if (connections.size() < 2) {
                getLogger().warning("World '" + worldName + "' must have exactly 2 connections!");
                continue;
            }

            List<Map.Entry<String, Object>> entries = new ArrayList<>(connections.entrySet());
            // Sorting by the parsed height decides which link is lower and which is upper,
            // whatever the key order: {a: 300, b: -60} gives lower b at -60 and upper a at 300. A
            // value that is not an integer throws NumberFormatException out of onEnable.
            entries.sort(Comparator.comparingInt(e -> Integer.parseInt(e.getValue().toString())));

            String lowerDest = entries.get(0).getKey();
            int lowerThresh = Integer.parseInt(entries.get(0).getValue().toString());
            String upperDest = entries.get(1).getKey();
            int upperThresh = Integer.parseInt(entries.get(1).getValue().toString());

            rules.put(worldName, new TeleportRule(lowerDest, lowerThresh, upperDest, upperThresh));
            getLogger().info("Loaded rule for world '" + worldName + "': lower -> " + lowerDest + " (" + lowerThresh + "), upper -> " + upperDest + " (" + upperThresh + ")");
        }
    }

    private void loadEntityTeleportConfig() {
        entityTeleportEnabled = getConfig().getBoolean("entityTeleport.enabled", false);
        List<String> allowed = getConfig().getStringList("entityTeleport.allowed");
        for (String s : allowed) {
            try {
                // Names are upper-cased to match the enum constant, so case does not matter;
                // unknown names are logged and skipped, so an empty or all-invalid list lets the
                // sweep move nothing.
                allowedEntityTypes.add(EntityType.valueOf(s.toUpperCase()));
            } catch (IllegalArgumentException e) {
                getLogger().warning("Invalid entity type in config: " + s);
            }
        }
        getLogger().info("Entity teleport enabled: " + entityTeleportEnabled + ", Allowed types: " + allowedEntityTypes);
    }

    // ---------- PLAYER TELEPORT (with client‑side barrier) ----------
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location loc = player.getLocation();
        World currentWorld = loc.getWorld();
        if (currentWorld == null) return;
        String currentWorldName = currentWorld.getName();

        if (!rules.containsKey(currentWorldName)) return;

        TeleportRule rule = rules.get(currentWorldName);
        double y = loc.getY();
        boolean triggeredByLower;
        String destinationWorldName;

        // With lower -60 and upper 300, a Y of -60.5 goes down and 300.2 goes up; anything from
        // -60 to 300 inclusive returns below.
        if (y < rule.lowerThreshold) {
            triggeredByLower = true;
            destinationWorldName = rule.lowerDestination;
        } else if (y > rule.upperThreshold) {
            triggeredByLower = false;
            destinationWorldName = rule.upperDestination;
        } else {
            return; // Normal movement within the world
        }

        World destinationWorld = Bukkit.getWorld(destinationWorldName);
        if (destinationWorld == null) return;

        // Going down lands at the destination's upperThreshold and going up at its lowerThreshold.
        // Because those equal the destination's own limits and the tests are strict, the arrival
        // does not trigger again.
        Integer destinationY = getDestinationY(destinationWorldName, currentWorldName, triggeredByLower);
        // null is the "destination has no rule" value.
        if (destinationY == null) return;

        // A recorded climb overrides the fall target, returning the player to that world at its
        // upperThreshold. The null check above has already run against lowerDestination, so
        // lowerDestination still needs a rule for this return to happen.
        if (triggeredByLower) {
            if (lastUpwardSource.containsKey(player.getUniqueId())) {
                destinationWorldName = lastUpwardSource.get(player.getUniqueId());
                destinationWorld = Bukkit.getWorld(destinationWorldName);
                if (destinationWorld == null) return;
                TeleportRule sourceRule = rules.get(destinationWorldName);
                destinationY = sourceRule.upperThreshold;
            }
        }

        if (triggeredByLower) {
            UUID uuid = player.getUniqueId();
            // While the window from the last climb is open, a fall is held at this world's
            // lowerThreshold instead of leaving, so a player who just arrived at the bottom of
            // this world does not drop straight back.
            if (upTeleportCooldown.containsKey(uuid) && System.currentTimeMillis() < upTeleportCooldown.get(uuid)) {
                Location clamped = new Location(currentWorld, loc.getX(), rule.lowerThreshold, loc.getZ(), loc.getYaw(), loc.getPitch());
                player.teleport(clamped);
                return;
            }
        }

        // The arrival column uses the player's current X and Z in the destination, which may be
        // the return world chosen above.
        Material blockedBy = getBlockingMaterial(destinationWorld, loc.getX(), destinationY, loc.getZ());
        if (blockedBy != null) {
            if (triggeredByLower) {
                // Exactly lowerThreshold is not below it, so the next move does not retrigger
                // until the player drops again. The barrier under this spot gives them something
                // to stand on for COOLDOWN_MS.
                Location clamped = new Location(currentWorld, loc.getX(), rule.lowerThreshold, loc.getZ(), loc.getYaw(), loc.getPitch());
                player.teleport(clamped);
                // Additionally, create a temporary barrier
                sendTemporaryBarrier(player, clamped, COOLDOWN_MS);
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent("Blocked by: " + blockedBy.name()));
            } else {
                // One below upperThreshold keeps the player under the upper limit; with upper 300
                // they go back to 299.
                Location clamped = new Location(currentWorld, loc.getX(), rule.upperThreshold - 1, loc.getZ(), loc.getYaw(), loc.getPitch());
                player.teleport(clamped);
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent("Blocked by: " + blockedBy.name()));
            }
            return;
        }

        Location newLoc = new Location(destinationWorld, loc.getX(), destinationY, loc.getZ(), loc.getYaw(), loc.getPitch());
        player.teleport(newLoc);

        if (!triggeredByLower) {
            upTeleportCooldown.put(player.getUniqueId(), System.currentTimeMillis() + COOLDOWN_MS);
            lastUpwardSource.put(player.getUniqueId(), currentWorldName);
            // Send a temporary barrier beneath the player, or slow falling without ProtocolLib
            if (Bukkit.getPluginManager().getPlugin("ProtocolLib") != null) {
                sendTemporaryBarrier(player, newLoc, COOLDOWN_MS);
            } else {
                // ProtocolLib is looked up by name on each climb. Without it, the player gets 60
                // ticks (3 s) of Slow Falling at amplifier 1, with ambient, particles and icon all
                // off.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 60, 1, false, false, false));
            }
        } else {
            // The way back is used up only once the player has made it, not when clamped.
            lastUpwardSource.remove(player.getUniqueId());
        }
    }

    /**
     * sourceWorldName is not read, so the result depends only on the destination's rule. A null
     * result means the destination has no rule, which both callers treat as "do not move".
     */
    private Integer getDestinationY(String destinationWorldName, String sourceWorldName, boolean triggeredByLower) {
        TeleportRule destRule = rules.get(destinationWorldName);
        if (destRule == null) return null;
        return triggeredByLower ? destRule.upperThreshold : destRule.lowerThreshold;
    }

    /**
     * Reports the arrival spot as blocked when the feet cell at y or the head cell at y + 1 is
     * solid, returning that material for the action-bar text; null means clear.
     */
    private Material getBlockingMaterial(World world, double x, int y, double z) {
        // Floor rather than a cast so negative coordinates pick the right block: x = -0.3 gives
        // -1, where (int) would give 0.
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);

        // An arrival height outside the world's height limits reports BARRIER, so callers clamp
        // instead of teleporting out of range.
        if (y < world.getMinHeight() || y > world.getMaxHeight()) return Material.BARRIER;

        Block block = world.getBlockAt(blockX, y, blockZ);
        Block aboveBlock = world.getBlockAt(blockX, y + 1, blockZ);
        if (block.getType().isSolid()) return block.getType();
        if (aboveBlock.getType().isSolid()) return aboveBlock.getType();
        return null;
    }

    // ---------- TEMPORARY BARRIER USING PROTOCOLLIB ----------
    private void sendTemporaryBarrier(Player player, Location location, long durationMs) {
        ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();

        // We want to place a barrier at the "below" position so the player falls onto it (the packet approach)
        int bx = location.getBlockX();
        // One block below the given spot, under the player's feet; a location at y = 64.0 puts the
        // barrier at y = 63.
        int by = location.getBlockY() - 1;
        int bz = location.getBlockZ();
        BlockPosition blockPos = new BlockPosition(bx, by, bz);

        // If a real block already exists there, we don't need a barrier
        World world = location.getWorld();

        if (world == null) return;

        Block originalBlock = world.getBlockAt(bx, by, bz);
        // Only occluding blocks skip the barrier; air and other non-occluding blocks still get
        // one.
        if (originalBlock.getType().isOccluding()) {
            // A solid block is already there, skip sending a barrier
            return;
        }

        // Make the player see a barrier
        WrappedBlockData barrierData = WrappedBlockData.createData(Material.BARRIER);
        // Each run builds a fresh BLOCK_CHANGE packet for the same position. A send failure is
        // printed and the timer keeps running.
        Runnable sendFakeBarrier = () -> {
            PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.BLOCK_CHANGE);
            packet.getBlockPositionModifier().write(0, blockPos);
            packet.getBlockData().write(0, barrierData);
            try {
                protocolManager.sendServerPacket(player, packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        // Repeatedly re‑send the barrier packet, every 5 ticks (0.25s).
        // Because it's "only on the client side," interacting with it
        // won't remove the real terrain or cause issues for others.
        int taskId = Bukkit.getScheduler().runTaskTimer(this, sendFakeBarrier, 0L, 5L).getTaskId();

        // Store it so we can cancel later
        UUID uuid = player.getUniqueId();
        // The task id is the only handle for stopping the re-send timer, and both the delayed
        // revert and onPlayerInteract use it. A second barrier at the same position replaces the
        // stored id, while each call's delayed task still cancels the timer that call started.
        activeBarriers.computeIfAbsent(uuid, k -> new HashMap<>()).put(blockPos, taskId);

        // After 'durationMs', revert the fake barrier
        long durationTicks = durationMs / 50L;
        Bukkit.getScheduler().runTaskLater(this, () -> {
            // Cancel re‑sending
            Bukkit.getScheduler().cancelTask(taskId);

            // Remove from map
            Map<BlockPosition, Integer> barriers = activeBarriers.get(uuid);
            // A right-click may already have removed this entry; removing a missing key does
            // nothing here.
            if (barriers != null) {
                barriers.remove(blockPos);
            }

            // Send packet so the client sees the real block again
            Block actualBlock = world.getBlockAt(bx, by, bz);
            // The real block is read when the revert runs, so the client sees any change made
            // while the barrier was up.
            WrappedBlockData actualData = WrappedBlockData.createData(actualBlock.getBlockData());

            PacketContainer revertPacket = protocolManager.createPacket(PacketType.Play.Server.BLOCK_CHANGE);
            revertPacket.getBlockPositionModifier().write(0, blockPos);
            revertPacket.getBlockData().write(0, actualData);

            try {
                protocolManager.sendServerPacket(player, revertPacket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, durationTicks);
    }

    // ---------- If the player right-clicks the fake barrier, revert it instantly ----------
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right-clicks on a block can reach a fake barrier, and the clicked position is then
        // matched against this player's barrier positions.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player player = event.getPlayer();
        Block clicked = event.getClickedBlock();
        if (clicked == null) return;

        BlockPosition bp = new BlockPosition(clicked.getX(), clicked.getY(), clicked.getZ());

        // If there's an active barrier here, revert it immediately
        UUID uuid = player.getUniqueId();
        Map<BlockPosition, Integer> barriers = activeBarriers.get(uuid);
        // A click on any other position, or by a player with no barriers, does nothing.
        if (barriers != null && barriers.containsKey(bp)) {
            // The timer is cancelled before restoring; otherwise its next 5-tick run would put the
            // barrier back.
            int taskId = barriers.get(bp);
            Bukkit.getScheduler().cancelTask(taskId);
            barriers.remove(bp);

            World world = clicked.getWorld();
            if (world == null) return;
            WrappedBlockData actualData = WrappedBlockData.createData(world.getBlockAt(bp.getX(), bp.getY(), bp.getZ()).getBlockData());

            PacketContainer revertPacket = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.BLOCK_CHANGE);
            revertPacket.getBlockPositionModifier().write(0, bp);
            revertPacket.getBlockData().write(0, actualData);

            try {
                ProtocolLibrary.getProtocolManager().sendServerPacket(player, revertPacket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ---------- ENTITY TELEPORT (MOBS) ----------
    private void processEntities() {
        // Mobs get no hold window, return path or barrier: each pass applies the bare threshold
        // rule in every loaded world that has a rule.
        for (World world : Bukkit.getWorlds()) {
            String worldName = world.getName();
            if (!rules.containsKey(worldName)) continue;

            TeleportRule rule = rules.get(worldName);
            for (Entity entity : world.getEntities()) {
                // Players are left to onPlayerMove.
                if (entity instanceof Player) continue;
                if (!allowedEntityTypes.contains(entity.getType())) continue;

                Location loc = entity.getLocation();
                double y = loc.getY();
                boolean triggeredByLower;
                String destinationWorldName;

                if (y < rule.lowerThreshold) {
                    triggeredByLower = true;
                    destinationWorldName = rule.lowerDestination;
                } else if (y > rule.upperThreshold) {
                    triggeredByLower = false;
                    destinationWorldName = rule.upperDestination;
                } else {
                    continue;
                }

                World destinationWorld = Bukkit.getWorld(destinationWorldName);
                if (destinationWorld == null) continue;

                Integer destinationY = getDestinationY(destinationWorldName, worldName, triggeredByLower);
                if (destinationY == null) continue;

                Material blockedBy = getBlockingMaterial(destinationWorld, loc.getX(), destinationY, loc.getZ());
                if (blockedBy != null) {
                    Location clamped;
                    if (triggeredByLower) {
                        clamped = new Location(world, loc.getX(), rule.lowerThreshold, loc.getZ(), loc.getYaw(), loc.getPitch());
                    } else {
                        clamped = new Location(world, loc.getX(), rule.upperThreshold - 1, loc.getZ(), loc.getYaw(), loc.getPitch());
                    }
                    entity.teleport(clamped);
                    // Clearing fall distance after the clamp keeps the fall gathered so far from
                    // landing as damage later.
                    entity.setFallDistance(0);
                    continue;
                }

                // loadChunk takes chunk coordinates, not block coordinates
                destinationWorld.loadChunk(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
                // The chunk loaded just before holds this X and Z by an arithmetic shift, e.g.
                // block 37 lies in chunk 2 and block -1 in chunk -1.
                Location newLoc = new Location(destinationWorld, loc.getX(), destinationY, loc.getZ(), loc.getYaw(), loc.getPitch());
                entity.teleport(newLoc);
            }
        }
    }
}
