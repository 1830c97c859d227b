package net.obdatra.netherchest;

import org.bukkit.generator.ChunkGenerator;

/**
 * Generator of the vault world: it generates nothing, so every chunk stays
 * air and only the rooms stand in it.
 */
public class VoidChunkGenerator extends ChunkGenerator {
}
