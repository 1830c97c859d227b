// Stand-in for Bukkit's Material: the block types the plugin and the console use.
package org.bukkit;

public enum Material {
    AIR, STONE, SMOOTH_STONE, DEEPSLATE_TILES, TORCH, ENDER_CHEST
}
