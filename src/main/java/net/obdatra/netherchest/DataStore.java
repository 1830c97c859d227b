package net.obdatra.netherchest;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Persists per-player vault data (assigned room index, whether they are
 * inside the vault, stored return location, upgrade state) and per-room data
 * in playerdata.yml.
 */
public class DataStore {

    private final JavaPlugin plugin;
    private final File file;
    private YamlConfiguration config;

    public DataStore(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "playerdata.yml");
    }

    public void load() {
        // An empty file is created on first run; a failure is only logged and loading continues.
        if (!file.exists()) {
            plugin.getDataFolder().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create playerdata.yml: " + e.getMessage());
            }
        }
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Writes the whole in-memory config; an I/O failure is logged, not thrown, and the in-memory
     * state is kept.
     */
    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save playerdata.yml: " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------
    // Room assignment
    // ------------------------------------------------------------------

    /**
     * Allocates the next free room index and advances the counter.
     */
    public int nextRoomIndex() {
        // Indices start at 0 and are never handed out twice. The advanced counter is stored only
        // in memory until save().
        int next = config.getInt("next-index", 0);
        config.set("next-index", next + 1);
        return next;
    }

    public int getRoomIndex(UUID uuid) {
        // -1 means no room has been assigned.
        return config.getInt("players." + uuid + ".room-index", -1);
    }

    public void setRoomIndex(UUID uuid, int index) {
        config.set("players." + uuid + ".room-index", index);
    }

    // ------------------------------------------------------------------
    // Inside-room / return-location state
    // ------------------------------------------------------------------

    public boolean isInRoom(UUID uuid) {
        return config.getBoolean("players." + uuid + ".in-room", false);
    }

    public void setInRoom(UUID uuid, boolean value) {
        config.set("players." + uuid + ".in-room", value);
    }

    public void setReturnLocation(UUID uuid, Location loc) {
        String base = "players." + uuid + ".return";
        World world = loc.getWorld();
        // A location without a world stores a null world name, which getReturnLocation reports as
        // no location.
        config.set(base + ".world", world != null ? world.getName() : null);
        config.set(base + ".x", loc.getX());
        config.set(base + ".y", loc.getY());
        config.set(base + ".z", loc.getZ());
        // Yaw and pitch are stored as doubles and cast back to float on read.
        config.set(base + ".yaw", (double) loc.getYaw());
        config.set(base + ".pitch", (double) loc.getPitch());
    }

    /**
     * Returns the stored return location, or null if none/invalid.
     */
    public Location getReturnLocation(UUID uuid) {
        String base = "players." + uuid + ".return";
        String worldName = config.getString(base + ".world");
        if (worldName == null) {
            return null;
        }
        // The named world must be loaded at read time, or no location is returned.
        World world = plugin.getServer().getWorld(worldName);
        if (world == null) {
            return null;
        }
        // Missing coordinates read back as 0.
        double x = config.getDouble(base + ".x");
        double y = config.getDouble(base + ".y");
        double z = config.getDouble(base + ".z");
        float yaw = (float) config.getDouble(base + ".yaw");
        float pitch = (float) config.getDouble(base + ".pitch");
        return new Location(world, x, y, z, yaw, pitch);
    }

    // ------------------------------------------------------------------
    // Vault upgrade purchase state
    // ------------------------------------------------------------------

    public boolean hasSizeUpgrade(UUID uuid) {
        return config.getBoolean("players." + uuid + ".size-upgrade", false);
    }

    public void setSizeUpgrade(UUID uuid, boolean value) {
        config.set("players." + uuid + ".size-upgrade", value);
    }

    // ------------------------------------------------------------------
    // Built-room registry (so we only build each room once)
    // ------------------------------------------------------------------

    public boolean isRoomBuilt(int index) {
        return config.getBoolean("built-rooms." + index, false);
    }

    public void setRoomBuilt(int index) {
        config.set("built-rooms." + index, true);
    }

    /**
     * Whether the room at the given index has already been cut down to the
     * configured room-height by the one-time height migration.
     */
    public boolean isHeightMigrated(int index) {
        return config.getBoolean("height-migrated-rooms." + index, false);
    }

    public void setHeightMigrated(int index) {
        config.set("height-migrated-rooms." + index, true);
    }

    // ------------------------------------------------------------------
    // Per-room bounds (stored geometry, so nothing is recomputed from the
    // current config values)
    // ------------------------------------------------------------------

    /**
     * True if bounds have been stored for the room. Rooms without them are
     * backfilled (see ChestRoomManager#backfillLegacyBounds).
     */
    public boolean hasStoredBounds(int index) {
        // Only origin-x is checked; every writer in ChestRoomManager sets origin-x, band-width,
        // footprint-size and footprint-height together.
        return config.contains("rooms." + index + ".origin-x");
    }

    public int getRoomOriginX(int index) {
        // Missing values read back as 0.
        return config.getInt("rooms." + index + ".origin-x");
    }

    public void setRoomOriginX(int index, int value) {
        config.set("rooms." + index + ".origin-x", value);
    }

    public int getRoomBandWidth(int index) {
        return config.getInt("rooms." + index + ".band-width");
    }

    public void setRoomBandWidth(int index, int value) {
        config.set("rooms." + index + ".band-width", value);
    }

    public int getRoomFootprintSize(int index) {
        return config.getInt("rooms." + index + ".footprint-size");
    }

    public void setRoomFootprintSize(int index, int value) {
        config.set("rooms." + index + ".footprint-size", value);
    }

    public int getRoomFootprintHeight(int index) {
        return config.getInt("rooms." + index + ".footprint-height");
    }

    public void setRoomFootprintHeight(int index, int value) {
        config.set("rooms." + index + ".footprint-height", value);
    }

    // ------------------------------------------------------------------
    // Room-band allocator
    // ------------------------------------------------------------------

    /**
     * Reserves the next free origin-X and advances the allocator cursor by the
     * given width.
     */
    public int reserveOriginX(int width) {
        // Example: with the cursor at 0 and width 4000, this returns 0 and leaves the cursor at
        // 4000, so the next reservation starts at 4000.
        int next = config.getInt("next-origin-x", 0);
        config.set("next-origin-x", next + width);
        return next;
    }

    /**
     * Moves the allocator cursor forward to minValue if it is currently
     * behind it, so it never hands out an already-used band.
     */
    public void bumpNextOriginXPast(int minValue) {
        // The cursor only ever moves forward.
        int current = config.getInt("next-origin-x", 0);
        if (minValue > current) {
            config.set("next-origin-x", minValue);
        }
    }

    /**
     * All room indices that have been built.
     */
    public Set<Integer> getBuiltRoomIndices() {
        Set<Integer> indices = new HashSet<>();
        // No built-rooms section means no rooms have been built, so the set is empty. The set's
        // iteration order is unspecified.
        ConfigurationSection section = config.getConfigurationSection("built-rooms");
        if (section == null) {
            return indices;
        }
        for (String key : section.getKeys(false)) {
            try {
                // YAML section keys are strings, so each one is parsed back into an index.
                indices.add(Integer.parseInt(key));
            } catch (NumberFormatException ignored) {
                // Skip non-numeric keys.
            }
        }
        return indices;
    }
}
