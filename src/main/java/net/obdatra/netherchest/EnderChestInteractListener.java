package net.obdatra.netherchest;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * While sneaking, right-clicking any ender chest block does the same as
 * /egamersnetherchest: into the player's vault, or back out. The chest itself
 * is not opened. Only the main hand counts, since the server fires the event
 * once per hand.
 */
public class EnderChestInteractListener implements Listener {

    private final VaultService vaultService;

    public EnderChestInteractListener(VaultService vaultService) {
        this.vaultService = vaultService;
    }

    @EventHandler(ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // Only the main hand counts. The event fires once per hand, so letting both through would
        // toggle twice and take the player in and straight back out.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Block block = event.getClickedBlock();
        Player player = event.getPlayer();
        if (block == null || block.getType() != Material.ENDER_CHEST || !player.isSneaking()) {
            return;
        }
        // Cancelled so the chest does not open. A click without sneaking returned above and opens
        // it as usual.
        event.setCancelled(true);
        vaultService.toggleVault(player);
    }
}
