// Stand-in for Bukkit's ChunkGenerator: from 1.18 on it generates nothing it isn't told to.
package org.bukkit.generator;

public abstract class ChunkGenerator {
}
