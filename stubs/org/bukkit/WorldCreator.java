// Stand-in for Bukkit's WorldCreator.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator {

    private final String name;

    public WorldCreator(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    // Every world of the stand-in server starts empty, so the generator,
    // type and structures change nothing there.
    public WorldCreator generator(ChunkGenerator generator) {
        return this;
    }

    public WorldCreator type(WorldType type) {
        return this;
    }

    public WorldCreator generateStructures(boolean generate) {
        return this;
    }

    public World createWorld() {
        return Bukkit.createWorld(this);
    }
}
