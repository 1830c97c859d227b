/*
 * Routes the player command to one of three actions: the help text, a one-time vault size upgrade
 * purchase, or the default toggle handled by VaultService. The upgrade path checks the config
 * switch, the stored purchase flag, the economy and the player's balance, in that order. Only then
 * does it make sure the player has a built room, grow it through ChestRoomManager, and charge the
 * player. Purchase state goes to DataStore.
 */
package net.obdatra.netherchest;

import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /egamersnetherchest. Run with no arguments it teleports the sender
 * into their vault (or back out, if already inside); with "upgrade" it sells
 * the vault size upgrade; with "help" it shows a player-facing summary of
 * every available command and interaction.
 */
public class NetherChestCommand implements CommandExecutor {

    private final NetherChestPlugin plugin;
    private final VaultService vaultService;
    private final ChestRoomManager roomManager;
    private final DataStore dataStore;
    private final EconomyManager economyManager;

    public NetherChestCommand(NetherChestPlugin plugin, VaultService vaultService,
                              ChestRoomManager roomManager, DataStore dataStore,
                              EconomyManager economyManager) {
        this.plugin = plugin;
        this.vaultService = vaultService;
        this.roomManager = roomManager;
        this.dataStore = dataStore;
        this.economyManager = economyManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders get a message and true, so Bukkit never prints the usage text for
        // them.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        // Only the first argument is checked, ignoring case. Any other first argument, or none,
        // falls through to the toggle.
        if (args.length > 0 && args[0].equalsIgnoreCase("help")) {
            sendHelp(player);
            return true;
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("upgrade")) {
            handleUpgradePurchase(player);
            return true;
        }

        vaultService.toggleVault(player);
        return true;
    }

    private void sendHelp(Player player) {
        boolean upgradeEnabled = plugin.getConfig().getBoolean("upgrade-enabled", true);
        double cost = plugin.getConfig().getDouble("upgrade-cost", 5000);
        double percent = plugin.getConfig().getDouble("upgrade-size-increase-percent", 25);
        // Without an economy the cost is shown as a plain double, so the default 5000 prints as
        // "5000.0".
        String costDisplay = economyManager.isAvailable()
                ? economyManager.getEconomy().format(cost) : String.valueOf(cost);

        player.sendMessage(ChatColor.GOLD + "----- obdaTraNetherChest -----");
        player.sendMessage(ChatColor.YELLOW + "/enc" + ChatColor.GRAY
                + " - Teleport to your personal vault, or back if you're already inside.");
        player.sendMessage(ChatColor.YELLOW + "Shift + right-click an ender chest" + ChatColor.GRAY
                + " - Same as /enc: teleport to your vault, or back if you're already inside.");
        if (upgradeEnabled) {
            player.sendMessage(ChatColor.YELLOW + "/enc upgrade" + ChatColor.GRAY
                    + " - Pay " + costDisplay + " to grow your vault's size by "
                    + trimPercent(percent) + "%.");
        }
        player.sendMessage(ChatColor.YELLOW + "/enc help" + ChatColor.GRAY
                + " - Show this message.");

        // This line only tells admins about their access; the command does not check the
        // permission anywhere else.
        if (player.hasPermission("egamersnetherchest.admin")) {
            player.sendMessage(ChatColor.YELLOW + "(You have admin access: you may build in and teleport into any player's vault.)");
        }
    }

    private void handleUpgradePurchase(Player player) {
        if (!plugin.getConfig().getBoolean("upgrade-enabled", true)) {
            player.sendMessage(ChatColor.RED + "Vault upgrades are currently disabled.");
            return;
        }

        UUID uuid = player.getUniqueId();
        // This flag makes the upgrade a one-time purchase per player.
        if (dataStore.hasSizeUpgrade(uuid)) {
            player.sendMessage(ChatColor.YELLOW + "You have already purchased the vault size upgrade.");
            return;
        }

        if (!economyManager.isAvailable()) {
            player.sendMessage(ChatColor.RED + "The upgrade shop is unavailable right now (no economy plugin found).");
            return;
        }

        double cost = plugin.getConfig().getDouble("upgrade-cost", 5000);
        Economy economy = economyManager.getEconomy();
        // The balance is checked before any blocks change, so a player who can't pay never
        // triggers a room build or enlargement.
        if (!economy.has(player, cost)) {
            player.sendMessage(ChatColor.RED + "You need " + economy.format(cost)
                    + " to purchase the vault size upgrade.");
            return;
        }

        // The room is assigned and built first, so a player who has never opened their vault still
        // has a room to enlarge.
        int index = roomManager.assignRoom(player);
        roomManager.ensureRoomBuilt(index);

        double percent = plugin.getConfig().getDouble("upgrade-size-increase-percent", 25);
        // Growth is by the current size, rounded. With a 30-block room and 25%, 37.5 rounds to 38.
        // A false result means the new footprint won't fit the room's band, and the player is not
        // charged.
        if (!roomManager.enlargeRoom(index, percent)) {
            player.sendMessage(ChatColor.RED
                    + "Your vault's plot isn't large enough to support this upgrade. Contact an admin.");
            return;
        }

        // The payment is taken only after enlargeRoom returns true, so a failed enlargement costs
        // nothing.
        economy.withdrawPlayer(player, cost);
        dataStore.setSizeUpgrade(uuid, true);
        dataStore.save();
        player.sendMessage(ChatColor.GREEN + "Purchased for " + economy.format(cost)
                + "! Your vault has grown by " + trimPercent(percent) + "%.");
    }

    private String trimPercent(double percent) {
        // Whole percentages print without a decimal part, so 25.0 becomes "25", while 12.5 stays
        // "12.5".
        return percent == Math.floor(percent) ? String.valueOf((int) percent) : String.valueOf(percent);
    }
}
