// Stand-in for Bukkit's Player interface.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.projectiles.ProjectileSource;

public interface Player extends Entity, CommandSender, OfflinePlayer, ProjectileSource {

    boolean isSneaking();

    void setSneaking(boolean sneak);
}
