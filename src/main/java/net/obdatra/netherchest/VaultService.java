/*
 * Moves a player between where they stand and their personal vault room, one toggle at a time.
 * toggleVault first checks that the vault world exists, then uses the stored in-room flag to pick
 * a direction. Entering is refused during combat. Otherwise it assigns and builds a room, records
 * the return point and flag, saves, and teleports. Leaving teleports back to that point, or to the
 * first world's spawn if none was stored.
 */
package net.obdatra.netherchest;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class VaultService {

    private final NetherChestPlugin plugin;
    private final ChestRoomManager roomManager;
    private final CombatManager combatManager;
    private final DataStore dataStore;

    public VaultService(NetherChestPlugin plugin, ChestRoomManager roomManager,
                        CombatManager combatManager, DataStore dataStore) {
        this.plugin = plugin;
        this.roomManager = roomManager;
        this.combatManager = combatManager;
        this.dataStore = dataStore;
    }

    public void toggleVault(Player player) {
        if (roomManager.getWorld() == null) {
            player.sendMessage(ChatColor.RED +
                    "The vault world is not available right now. Contact an admin.");
            return;
        }

        UUID uuid = player.getUniqueId();

        // The persisted flag, not the player's current world, decides whether this call enters or
        // leaves.
        if (dataStore.isInRoom(uuid)) {
            leaveVault(player, uuid);
        } else {
            enterVault(player, uuid);
        }
    }

    private void enterVault(Player player, UUID uuid) {
        if (combatManager.isInCombat(player)) {
            long remaining = combatManager.getRemainingCombatSeconds(player);
            player.sendMessage(ChatColor.RED +
                    "You cannot enter your vault while in combat! (" + remaining + "s remaining)");
            return;
        }

        int index = roomManager.assignRoom(player);
        // The room is built before its spawn is looked up, so the teleport lands in a finished
        // room.
        roomManager.ensureRoomBuilt(index);

        // Always update return location so leaving the vault brings the player back here.
        dataStore.setReturnLocation(uuid, player.getLocation());
        dataStore.setInRoom(uuid, true);
        // Saving before the teleport keeps the stored state in step with the move.
        dataStore.save();

        Location spawn = roomManager.getRoomSpawn(index);
        player.teleport(spawn);
        player.sendMessage(ChatColor.GREEN + "Teleported to your personal vault.");
    }

    private void leaveVault(Player player, UUID uuid) {
        Location returnLoc = dataStore.getReturnLocation(uuid);

        if (returnLoc == null) {
            // The first world in the server's list is the fallback when no return location was
            // recorded.
            returnLoc = plugin.getServer().getWorlds().get(0).getSpawnLocation();
            player.sendMessage(ChatColor.YELLOW +
                    "Could not find your original location, sending you to spawn instead.");
        }

        dataStore.setInRoom(uuid, false);
        dataStore.save();

        player.teleport(returnLoc);
        player.sendMessage(ChatColor.GREEN + "Welcome back!");
    }
}
