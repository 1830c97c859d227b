// Stand-in for Bukkit's World interface.
package org.bukkit;

import org.bukkit.block.Block;

public interface World {

    String getName();

    Block getBlockAt(int x, int y, int z);

    Location getSpawnLocation();

    int getMaxHeight();

    void setDifficulty(Difficulty difficulty);

    void setSpawnFlags(boolean allowMonsters, boolean allowAnimals);

    void setKeepSpawnInMemory(boolean keepLoaded);

    void setPVP(boolean pvp);

    <T> boolean setGameRule(GameRule<T> rule, T newValue);

    void setTime(long time);
}
