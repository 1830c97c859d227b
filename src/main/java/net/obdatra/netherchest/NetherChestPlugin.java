package net.obdatra.netherchest;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * obdaTra NetherChest - personal vault rooms for players.
 *
 * Entry points:
 *   - /egamersnetherchest: teleport into your vault, or back to where you
 *     were if you're already inside.
 *   - While sneaking (shift held), right-clicking any ender chest block does
 *     the same thing - handled by EnderChestInteractListener.
 *
 * A separate void world hosts all player rooms. Other supported commands:
 * help (command/feature reference) and upgrade (sells the size upgrade for a
 * configurable cost, using Vault).
 */
public final class NetherChestPlugin extends JavaPlugin {

    private DataStore dataStore;
    private CombatManager combatManager;
    private ChestRoomManager roomManager;
    private EconomyManager economyManager;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml if none exists, before anything reads the config.
        saveDefaultConfig();

        this.dataStore = new DataStore(this);
        // Data must be loaded before setupWorld, because the migrations read and write room data.
        dataStore.load();

        this.combatManager = new CombatManager(this);
        this.roomManager = new ChestRoomManager(this, dataStore);
        // The vault world and migrations are ready before any listener or command can reach a
        // room.
        roomManager.setupWorld();

        this.economyManager = new EconomyManager(this);
        // The economy is optional; without it only the upgrade subcommand is unavailable.
        economyManager.setup();
        if (!economyManager.isAvailable()) {
            getLogger().info("Vault economy not found - /enc upgrade will be unavailable until one is installed.");
        }

        VaultService vaultService = new VaultService(this, roomManager, combatManager, dataStore);

        // The same CombatManager passed to VaultService receives damage events, so both share one
        // set of combat timers.
        getServer().getPluginManager().registerEvents(combatManager, this);
        getServer().getPluginManager().registerEvents(new RoomProtectionListener(roomManager, dataStore), this);
        getServer().getPluginManager().registerEvents(new EnderChestInteractListener(vaultService), this);

        NetherChestCommand chestCommand = new NetherChestCommand(this, vaultService, roomManager, dataStore, economyManager);
        // getCommand returns null when the command is not declared in plugin.yml.
        PluginCommand command = getCommand("egamersnetherchest");
        if (command != null) {
            command.setExecutor(chestCommand);
        } else {
            getLogger().severe("Failed to register /egamersnetherchest command - check plugin.yml");
        }

        getLogger().info("obdaTraNetherChest enabled.");
    }

    @Override
    public void onDisable() {
        // dataStore is null if onEnable stopped before creating it; otherwise pending changes are
        // written on shutdown.
        if (dataStore != null) {
            dataStore.save();
        }
        getLogger().info("obdaTraNetherChest disabled.");
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public CombatManager getCombatManager() {
        return combatManager;
    }

    public ChestRoomManager getRoomManager() {
        return roomManager;
    }
}
