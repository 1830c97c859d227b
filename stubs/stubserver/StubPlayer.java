// Stand-in for a player on the Minecraft server: prints what it is sent, and teleports through a PlayerTeleportEvent.
package stubserver;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;

public class StubPlayer implements Player {

    private final String name;
    private final boolean op;
    private final PrintStream out;
    private Location location;
    private boolean sneaking;

    public StubPlayer(String name, boolean op, Location location, PrintStream out) {
        this.name = name;
        this.op = op;
        this.location = location;
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The id an offline-mode server gives this name, so it is the same on every start. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, to);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        location = event.getTo();
        return true;
    }

    @Override
    public void sendMessage(String message) {
        // Colour codes are stripped for the console; a real client shows them.
        out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    /** An op has every permission whose default is op; nobody here is granted any other. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }
}
