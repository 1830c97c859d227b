// Stand-in for Bukkit's ProjectileSource interface.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
