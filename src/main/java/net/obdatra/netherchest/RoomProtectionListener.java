package net.obdatra.netherchest;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Confines players in the vault world to their own room. It blocks building and breaking in other
 * rooms and on shell blocks, blocks teleports into other rooms, and stops all explosion block
 * damage. Every handler returns early outside the vault world or while that world is not loaded.
 */
public class RoomProtectionListener implements Listener {

    private final ChestRoomManager roomManager;
    private final DataStore dataStore;

    public RoomProtectionListener(ChestRoomManager roomManager, DataStore dataStore) {
        this.roomManager = roomManager;
        this.dataStore = dataStore;
    }

    /**
     * Returns true if the given player owns the room at the given location,
     * or if the location is not inside any room.
     * Players with the admin permission always pass.
     */
    private boolean isOwner(Player player, Location loc) {
        if (player.hasPermission("egamersnetherchest.admin")) {
            return true;
        }
        // A negative index means the location lies in no room.
        int roomIndex = roomManager.roomIndexAt(loc);
        if (roomIndex < 0) {
            return true; // Not inside any room, do not interfere.
        }
        // Only the room recorded for this player counts; any other room is treated as foreign.
        return dataStore.getRoomIndex(player.getUniqueId()) == roomIndex;
    }

    /**
     * Returns true if the player may modify the given location.
     * Players with the admin permission always pass. For everyone else this
     * is false for any shell block, and false if the player does not
     * own the room at this location.
     */
    private boolean canModifyBlock(Player player, Location loc) {
        // Checked here as well because the shell test below would otherwise refuse admins too.
        if (player.hasPermission("egamersnetherchest.admin")) {
            return true;
        }
        if (!isOwner(player, loc)) {
            return false;
        }
        // Shell blocks are refused even inside the player's own room.
        return !roomManager.isShellBlock(loc);
    }

    /**
     * ignoreCancelled skips events that are already cancelled, so this handler only ever adds a
     * cancellation.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        World vaultWorld = roomManager.getWorld();
        if (vaultWorld == null || !event.getBlock().getWorld().equals(vaultWorld)) {
            return;
        }
        if (!canModifyBlock(event.getPlayer(), event.getBlock().getLocation())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        World vaultWorld = roomManager.getWorld();
        if (vaultWorld == null || !event.getBlock().getWorld().equals(vaultWorld)) {
            return;
        }
        if (!canModifyBlock(event.getPlayer(), event.getBlock().getLocation())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        World vaultWorld = roomManager.getWorld();
        if (vaultWorld == null) {
            return;
        }

        // Only the destination is checked, so leaving a room or moving to vault-world spots
        // outside any room is allowed.
        Location to = event.getTo();
        if (to == null || to.getWorld() == null || !to.getWorld().equals(vaultWorld)) {
            return;
        }

        // Only block teleports INTO a room the player does not own.
        Player player = event.getPlayer();
        if (!isOwner(player, to)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        World vaultWorld = roomManager.getWorld();
        if (vaultWorld == null) {
            return;
        }
        if (!event.getLocation().getWorld().equals(vaultWorld)) {
            return;
        }
        // Protect all blocks in the vault world from explosions.
        event.blockList().clear();
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        World vaultWorld = roomManager.getWorld();
        if (vaultWorld == null) {
            return;
        }
        if (!event.getBlock().getWorld().equals(vaultWorld)) {
            return;
        }
        // Same rule for explosions caused by blocks rather than entities.
        event.blockList().clear();
    }
}
