// Stand-in for a world of the Minecraft server: its blocks in memory, every block air until set.
package stubserver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class StubWorld implements World {

    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    public StubWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StubBlock(this, x, y, z);
    }

    @Override
    public Location getSpawnLocation() {
        // Fixed here; Bukkit returns the world's stored spawn point.
        return new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public int getMaxHeight() {
        // Fixed here; Bukkit gives the world's dimension height.
        return 320;
    }

    // This world has no mobs, weather, daylight or fights, so these settings change nothing.

    @Override
    public void setDifficulty(Difficulty difficulty) {
    }

    @Override
    public void setSpawnFlags(boolean allowMonsters, boolean allowAnimals) {
    }

    @Override
    public void setKeepSpawnInMemory(boolean keepLoaded) {
    }

    @Override
    public void setPVP(boolean pvp) {
    }

    @Override
    public <T> boolean setGameRule(GameRule<T> rule, T newValue) {
        return true;
    }

    @Override
    public void setTime(long time) {
    }

    /** One block position of a world, read and written through the world's map. */
    private record StubBlock(StubWorld world, int x, int y, int z) implements Block {

        @Override
        public Material getType() {
            return world.blocks.getOrDefault(List.of(x, y, z), Material.AIR);
        }

        @Override
        public void setType(Material type, boolean applyPhysics) {
            if (type == Material.AIR) {
                world.blocks.remove(List.of(x, y, z));
            } else {
                world.blocks.put(List.of(x, y, z), type);
            }
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }
    }
}
