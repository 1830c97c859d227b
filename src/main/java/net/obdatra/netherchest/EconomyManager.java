package net.obdatra.netherchest;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Finds the economy that Vault serves, for /enc upgrade. Without a plugin
 * named "Vault" on the server no Vault class is touched at all, so the
 * plugin still runs there; the upgrade shop is then unavailable.
 */
public class EconomyManager {

    /**
     * Stays null until setup finds a provider, and always null without Vault.
     */
    private final NetherChestPlugin plugin;
    private Economy economy;

    public EconomyManager(NetherChestPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Looks up the Economy provider registered with the server, if Vault is
     * installed.
     */
    public void setup() {
        // Without Vault this returns before Economy.class is used, so economy stays null and
        // isAvailable is false.
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            return;
        }
        RegisteredServiceProvider<Economy> registration =
                plugin.getServer().getServicesManager().getRegistration(Economy.class);
        // Vault may be installed with no economy registered; the shop then stays unavailable.
        if (registration != null) {
            this.economy = registration.getProvider();
        }
    }

    public boolean isAvailable() {
        return economy != null;
    }

    public Economy getEconomy() {
        return economy;
    }
}
