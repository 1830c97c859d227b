package net.obdatra.netherchest;

import org.bukkit.Difficulty;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Manages the single shared "vault" world that holds all player chest rooms.
 *
 * Layout: rooms are laid out along the +X axis, each inside its own band of
 * blocks that is wider than the room itself.
 *
 * Each room is a hollow box whose interior is air and whose walls are built
 * from deepslate tiles, with smooth stone used for the floor and ceiling and
 * a grid of torches placed on the floor.
 */
public class ChestRoomManager {

    /** Vault-world Y coordinate of the floor for every room. */
    private static final int ORIGIN_Y = 64;
    /** Z coordinate of the front of all rooms (same for every room). */
    private static final int ORIGIN_Z = 0;

    private final NetherChestPlugin plugin;
    private final DataStore dataStore;

    private World world;
    private int roomSize;
    private int roomHeight;
    private int spacing;
    private String worldName;

    /**
     * The bounds of one built room in vault-world coordinates. minY is the
     * floor and maxY is the ceiling, both inclusive. minX/maxX, minZ/maxZ are
     * the room's footprint; bandMinX/bandMaxX are the plot band the room sits
     * in, which starts at the same X as the room and is used by roomIndexAt().
     */
    private record RoomBounds(int minX, int maxX,
                               int minY, int maxY,
                               int minZ, int maxZ,
                               int bandMinX, int bandMaxX) {}

    public ChestRoomManager(NetherChestPlugin plugin, DataStore dataStore) {
        this.plugin = plugin;
        this.dataStore = dataStore;
    }

    // ------------------------------------------------------------------
    // Configuration / world creation
    // ------------------------------------------------------------------

    private void loadConfigValues() {
        FileConfiguration cfg = plugin.getConfig();
        // Clamped so every room is at least 5 blocks each way and every band leaves at least 5
        // blocks past the room, e.g. room-size 30 forces room-spacing to be at least 35 (default
        // 4000).
        this.roomSize = Math.max(5, cfg.getInt("room-size", 30));
        this.roomHeight = Math.max(5, cfg.getInt("room-height", 15));
        this.spacing = Math.max(roomSize + 5, cfg.getInt("room-spacing", 4000));
        this.worldName = cfg.getString("world-name", "netherchest_world");
    }

    /**
     * Loads (or creates) the vault world. Called once on plugin enable.
     */
    public void setupWorld() {
        loadConfigValues();

        // An already loaded vault world is reused; only a missing one is created with the void
        // generator.
        this.world = plugin.getServer().getWorld(worldName);
        if (world == null) {
            WorldCreator creator = new WorldCreator(worldName);
            creator.generator(new VoidChunkGenerator());
            creator.type(WorldType.FLAT);
            creator.generateStructures(false);
            this.world = creator.createWorld();
        }

        // createWorld can return null; the settings below cannot be applied to a missing world.
        if (world == null) {
            plugin.getLogger().severe("Failed to create/load vault world '" + worldName + "'.");
            return;
        }

        // Disable natural spawning and other distractions in the vault world.
        world.setDifficulty(Difficulty.PEACEFUL);
        world.setSpawnFlags(false, false);
        world.setKeepSpawnInMemory(false);
        world.setPVP(false);
        world.setGameRule(GameRule.DO_MOB_SPAWNING, false);
        world.setGameRule(GameRule.DO_WEATHER_CYCLE, false);
        world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
        // With the daylight cycle off, setting the time to 6000 ticks keeps the vault at midday.
        world.setTime(6000L);

        // Migrations place and remove blocks, so they run only after the world exists and its
        // rules are set.
        runLegacyRoomMigrations();
    }

    /**
     * Brings every already-built room up to date: rooms without stored bounds
     * get them backfilled, torches are placed where missing, and rooms not yet
     * height-migrated are cut down to the configured room-height. Rooms already
     * cut down are tracked by height-migrated-rooms in playerdata.yml so that
     * step never runs twice for the same room.
     */
    private void runLegacyRoomMigrations() {
        // Tracks whether stored data changed so playerdata.yml is written only when needed; torch
        // placement changes blocks only, not stored data.
        boolean changed = false;
        for (int index : dataStore.getBuiltRoomIndices()) {
            if (!dataStore.hasStoredBounds(index)) {
                backfillLegacyBounds(index);
                changed = true;
            }
            // Runs on every enable; it only fills air, so repeating it changes nothing once
            // torches are there.
            placeTorches(index);
            // The room is cut down before it is marked, so a room is never flagged as migrated
            // without having been shrunk.
            if (!dataStore.isHeightMigrated(index)) {
                shrinkRoomHeight(index);
                dataStore.setHeightMigrated(index);
                changed = true;
            }
        }
        if (changed) {
            dataStore.save();
        }
    }

    /**
     * Stores bounds for a room that has none, placing it at index * spacing
     * with the currently configured band width, size and height.
     */
    private void backfillLegacyBounds(int index) {
        // Legacy rooms sit at index * current spacing, e.g. index 3 with spacing 4000 starts at X
        // 12000.
        int legacyOriginX = index * spacing;
        dataStore.setRoomOriginX(index, legacyOriginX);
        dataStore.setRoomBandWidth(index, spacing);
        dataStore.setRoomFootprintSize(index, roomSize);
        dataStore.setRoomFootprintHeight(index, roomHeight);
        // Make sure a plot allocated after this point never lands on top of
        // this room's band.
        dataStore.bumpNextOriginXPast(legacyOriginX + spacing);
    }

    public World getWorld() {
        return world;
    }

    // ------------------------------------------------------------------
    // Coordinate math
    // ------------------------------------------------------------------

    /**
     * Computes the bounds for a room at the given index from its stored
     * geometry. Rooms without stored bounds are backfilled first.
     */
    private RoomBounds getBounds(int index) {
        // Bounds are backfilled on first use and saved at once, so the same values are read back
        // on later calls.
        if (!dataStore.hasStoredBounds(index)) {
            backfillLegacyBounds(index);
            dataStore.save();
        }
        int minX = dataStore.getRoomOriginX(index);
        int footprintSize = dataStore.getRoomFootprintSize(index);
        int footprintHeight = dataStore.getRoomFootprintHeight(index);
        int bandWidth = dataStore.getRoomBandWidth(index);
        // All bounds are inclusive. With origin 12000, size 30, height 15 and band 4000: X
        // 12000..12029, Y 64..78, Z 0..29, band 12000..15999.
        return new RoomBounds(
                minX, minX + footprintSize - 1,
                ORIGIN_Y, ORIGIN_Y + footprintHeight - 1,
                ORIGIN_Z, ORIGIN_Z + footprintSize - 1,
                minX, minX + bandWidth - 1
        );
    }

    /**
     * Returns the index of the built room whose plot band (not just its shell)
     * contains the given X coordinate, or -1 if none.
     */
    public int roomIndexAt(Location loc) {
        // Locations in any other world never belong to a room.
        if (loc.getWorld() == null || !loc.getWorld().equals(world)) {
            return -1;
        }
        int x = loc.getBlockX();
        // Linear scan over built rooms; the first band containing x wins, which relies on bands
        // never overlapping. getBounds may backfill and save as a side effect.
        for (int index : dataStore.getBuiltRoomIndices()) {
            RoomBounds b = getBounds(index);
            if (x >= b.bandMinX() && x <= b.bandMaxX()) {
                return index;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------
    // Assignment & build
    // ------------------------------------------------------------------

    /**
     * Returns the room index assigned to a player, assigning a fresh one if the
     * player has never been given a room. Does NOT build the room; call
     * ensureRoomBuilt for that.
     */
    public int assignRoom(Player player) {
        // -1 means the player has no room yet.
        int existing = dataStore.getRoomIndex(player.getUniqueId());
        if (existing >= 0) {
            return existing;
        }
        // Neither the advanced counter nor the new mapping is saved here; a later save() writes
        // them.
        int index = dataStore.nextRoomIndex();
        dataStore.setRoomIndex(player.getUniqueId(), index);
        return index;
    }

    /**
     * Builds the room shell for the given index if it hasn't been built yet.
     */
    public void ensureRoomBuilt(int index) {
        if (dataStore.isRoomBuilt(index)) {
            return;
        }
        // Reserve a fresh band sized for the current plot, persist it
        // immediately so a mid-build crash can never hand these blocks out to
        // another room, then build the room inside it.
        int originX = dataStore.reserveOriginX(spacing);
        dataStore.setRoomOriginX(index, originX);
        dataStore.setRoomBandWidth(index, spacing);
        dataStore.setRoomFootprintSize(index, roomSize);
        dataStore.setRoomFootprintHeight(index, roomHeight);
        dataStore.save();

        // buildRoom reads its bounds from the store, so the geometry above must be set before this
        // call.
        buildRoom(index);
        dataStore.setRoomBuilt(index);
        // Built at the configured height already: nothing to migrate.
        dataStore.setHeightMigrated(index);
        dataStore.save();
    }

    private void buildRoom(int index) {
        RoomBounds b = getBounds(index);

        Material walls = Material.DEEPSLATE_TILES;
        Material floorCeil = Material.SMOOTH_STONE;

        // Only shell blocks are set; interior blocks are left as they are.
        for (int x = b.minX(); x <= b.maxX(); x++) {
            boolean edgeX = x == b.minX() || x == b.maxX();
            for (int y = b.minY(); y <= b.maxY(); y++) {
                boolean edgeY = y == b.minY() || y == b.maxY();
                for (int z = b.minZ(); z <= b.maxZ(); z++) {
                    boolean edgeZ = z == b.minZ() || z == b.maxZ();
                    boolean shell = edgeX || edgeY || edgeZ;
                    if (!shell) {
                        continue;
                    }
                    // The top and bottom layers, including where they meet the walls, take the
                    // floor/ceiling material.
                    Material mat = edgeY ? floorCeil : walls;
                    // false skips physics updates, so placed blocks do not trigger neighbour
                    // updates during the build.
                    world.getBlockAt(x, y, z).setType(mat, false);
                }
            }
        }

        placeTorches(index);
    }

    /**
     * Places a grid of torches on the room's floor, kept a few blocks clear
     * of the walls. Only air blocks are replaced.
     */
    private void placeTorches(int index) {
        RoomBounds b = getBounds(index);
        // With margin 3 and step 8, a 30-wide room starting at 12000 gets torches at X and Z
        // offsets 3, 11 and 19, which is 9 torches. Rooms narrower than 7 get none.
        int torchY = b.minY() + 1; // one above the floor
        int margin = 3;
        int step = 8;

        for (int x = b.minX() + margin; x <= b.maxX() - margin; x += step) {
            for (int z = b.minZ() + margin; z <= b.maxZ() - margin; z += step) {
                Block block = world.getBlockAt(x, torchY, z);
                // Only air is replaced, so player-placed blocks on the floor are kept when this
                // reruns on enable.
                if (block.getType() == Material.AIR) {
                    block.setType(Material.TORCH, false);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Enlargement
    // ------------------------------------------------------------------

    /**
     * Enlarges an existing room by the given percentage of its CURRENT
     * footprint size and height (at least one block each). The room stays
     * anchored at its floor corner, extending upward and to the +X/+Z sides,
     * and is only grown as far as its recorded band width allows.
     *
     * @return true if the room was actually grown, false if it couldn't fit.
     */
    public boolean enlargeRoom(int index, double percent) {
        RoomBounds old = getBounds(index);
        int oldFootprintSize = old.maxX() - old.minX() + 1;
        int oldHeight = old.maxY() - old.minY() + 1;
        // At least one block of growth even for tiny, zero or negative percents. Example at 25%:
        // size 30 becomes round(37.5) = 38 and height 15 becomes round(18.75) = 19.
        int newSize = Math.max(oldFootprintSize + 1,
                (int) Math.round(oldFootprintSize * (1.0 + percent / 100.0)));
        int newHeight = Math.max(oldHeight + 1,
                (int) Math.round(oldHeight * (1.0 + percent / 100.0)));

        int bandWidth = old.bandMaxX() - old.bandMinX() + 1;
        // Only X is checked against the band: all rooms share the Z range starting at ORIGIN_Z,
        // and neighbours are separated along X only.
        if (newSize > bandWidth) {
            // This room's plot isn't big enough to contain the larger
            // footprint - rebuilding it in place would spill over the end of
            // this plot and overwrite a neighbour's room.
            return false;
        }

        // Remove the old exterior walls (and the old ceiling, since the room
        // is now taller) before rebuilding at the new size, so any blocks that
        // were part of the old shell but are now interior become air again.
        for (int y = old.minY() + 1; y < old.maxY(); y++) {
            // Only the +X and +Z walls are removed; the -X and -Z walls and the floor stay at the
            // same place in the larger room.
            for (int z = old.minZ(); z <= old.maxZ(); z++) {
                world.getBlockAt(old.maxX(), y, z).setType(Material.AIR, false);
            }
            for (int x = old.minX(); x <= old.maxX(); x++) {
                world.getBlockAt(x, y, old.maxZ()).setType(Material.AIR, false);
            }
        }
        // Clear the old ceiling slab (one layer of blocks at the old maxY).
        for (int x = old.minX(); x <= old.maxX(); x++) {
            for (int z = old.minZ(); z <= old.maxZ(); z++) {
                world.getBlockAt(x, old.maxY(), z).setType(Material.AIR, false);
            }
        }

        // The new size is stored before buildRoom because buildRoom reads its bounds from the
        // store.
        dataStore.setRoomFootprintSize(index, newSize);
        dataStore.setRoomFootprintHeight(index, newHeight);
        dataStore.save();
        buildRoom(index);
        return true;
    }

    // ------------------------------------------------------------------
    // Height / protection helpers
    // ------------------------------------------------------------------

    /**
     * Cuts a room taller than the configured room-height down to it: clears
     * everything above the new ceiling with air and lays a smooth-stone
     * ceiling at the new height. No-ops if the room is already at (or below)
     * the configured height.
     */
    private void shrinkRoomHeight(int index) {
        RoomBounds b = getBounds(index);
        // The target ceiling uses the configured height, e.g. 64 + 15 - 1 = 78.
        int newMaxY = ORIGIN_Y + roomHeight - 1;
        int worldMaxY = world.getMaxHeight() - 1;

        // Discover the room's current ceiling by scanning upward at the
        // room's corner until the first air block, rather than trusting any
        // stored value.
        int scanY = newMaxY + 1;
        // The corner column is wall all the way up to the ceiling, so the first air above it marks
        // the old top. If it never finds air, the old top is taken as the world's highest block.
        while (scanY <= worldMaxY && world.getBlockAt(b.minX(), scanY, b.minZ()).getType() != Material.AIR) {
            scanY++;
        }
        int oldMaxY = scanY - 1;
        if (oldMaxY <= newMaxY) {
            return; // Already at or below the configured height.
        }

        // Wipe every block above the new ceiling, up through the old
        // ceiling, across the room's full footprint.
        for (int x = b.minX(); x <= b.maxX(); x++) {
            for (int z = b.minZ(); z <= b.maxZ(); z++) {
                for (int y = newMaxY + 1; y <= oldMaxY; y++) {
                    world.getBlockAt(x, y, z).setType(Material.AIR, false);
                }
            }
        }
        // Lay the new ceiling.
        for (int x = b.minX(); x <= b.maxX(); x++) {
            for (int z = b.minZ(); z <= b.maxZ(); z++) {
                world.getBlockAt(x, newMaxY, z).setType(Material.SMOOTH_STONE, false);
            }
        }

        // Only the in-memory data is updated; the caller saves.
        dataStore.setRoomFootprintHeight(index, roomHeight);
    }

    /**
     * Returns true if the given location is part of a room's shell (floor,
     * walls or ceiling).
     */
    public boolean isShellBlock(Location loc) {
        int index = roomIndexAt(loc);
        if (index < 0) {
            return false;
        }
        RoomBounds b = getBounds(index);
        int x = loc.getBlockX();
        int y = loc.getBlockY();
        int z = loc.getBlockZ();
        // Points inside the band but outside the room box are not shell.
        if (x < b.minX() || x > b.maxX() || y < b.minY() || y > b.maxY() || z < b.minZ() || z > b.maxZ()) {
            return false;
        }
        return x == b.minX() || x == b.maxX()
                || y == b.minY() || y == b.maxY()
                || z == b.minZ() || z == b.maxZ();
    }

    /**
     * A safe teleport target in the center of a room at the given index.
     */
    public Location getRoomSpawn(int index) {
        RoomBounds b = getBounds(index);
        // Adding 1 centres on the block span: 12000..12029 gives 12015.0, the middle of 30 blocks;
        // an odd-width 12000..12030 gives 12015.5, the middle of block 12015.
        double cx = (b.minX() + b.maxX() + 1) / 2.0;
        double cz = (b.minZ() + b.maxZ() + 1) / 2.0;
        // Y is one above the floor layer, so the player stands on the floor.
        double y = b.minY() + 1; // just above the floor
        return new Location(world, cx, y, cz, 0, 0);
    }
}
