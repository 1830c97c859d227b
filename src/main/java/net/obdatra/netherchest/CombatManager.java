package net.obdatra.netherchest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Tracks players who were recently involved in combat. Any damage received by
 * a player, and any damage a player deals directly or with a projectile,
 * starts (or resets) that player's combat timer.
 */
public class CombatManager implements Listener {

    private final NetherChestPlugin plugin;

    /** Last time (epoch millis) each player was involved in combat. */
    private final Map<UUID, Long> lastCombatMillis = new HashMap<>();

    public CombatManager(NetherChestPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Cancelled damage never starts a combat timer.
     */
    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        // The victim is tagged for damage from any cause, including environmental damage.
        if (event.getEntity() instanceof Player victim) {
            tag(victim.getUniqueId());
        }
        if (event instanceof EntityDamageByEntityEvent byEntity) {
            Entity damager = byEntity.getDamager();
            if (damager instanceof Player attacker) {
                tag(attacker.getUniqueId());
            } else if (damager instanceof Projectile projectile) {
                if (projectile.getShooter() instanceof Player shooterPlayer) {
                    tag(shooterPlayer.getUniqueId());
                }
            }
        }
    }

    private void tag(UUID uuid) {
        // Overwrites any earlier time, restarting the full cooldown.
        lastCombatMillis.put(uuid, System.currentTimeMillis());
    }

    private long combatMillis() {
        // Read on every call, so a config change applies at once; e.g. 10 seconds becomes 10000
        // ms.
        return plugin.getConfig().getLong("combat-seconds", 10L) * 1000L;
    }

    public boolean isInCombat(Player player) {
        Long last = lastCombatMillis.get(player.getUniqueId());
        if (last == null) {
            return false;
        }
        return System.currentTimeMillis() - last < combatMillis();
    }

    /**
     * Remaining combat cooldown in seconds (0 if not in combat).
     */
    public long getRemainingCombatSeconds(Player player) {
        Long last = lastCombatMillis.get(player.getUniqueId());
        if (last == null) {
            return 0L;
        }
        long remaining = combatMillis() - (System.currentTimeMillis() - last);
        // Integer division rounds down: 9500 ms left shows as 9, and 800 ms shows as 0 while
        // isInCombat still returns true.
        return Math.max(0L, remaining / 1000L);
    }
}
