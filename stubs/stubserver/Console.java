// The Minecraft server's part, played from standard input on the stand-in server: see the README for its lines.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.projectiles.ProjectileSource;
import org.yaml.snakeyaml.Yaml;

public class Console {

    private final StubServer server = new StubServer();
    private final Map<String, StubPlayer> players = new HashMap<>();
    private final File folder;
    private final PrintStream out;
    private final StubEconomy economy = new StubEconomy();
    private final CommandSender consoleSender;
    private JavaPlugin plugin;

    /** Starts a server keeping its files in the folder, with or without Vault, and enables the plugin. */
    public Console(File folder, boolean vault, PrintStream out) throws ReflectiveOperationException {
        this.folder = folder;
        this.out = out;
        if (vault) {
            server.addPlugin(() -> "Vault");
            server.registerService(Economy.class, economy);
        }
        this.consoleSender = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                out.println("[console] " + message);
            }

            @Override
            public String getName() {
                return "CONSOLE";
            }

            @Override
            public boolean hasPermission(String permission) {
                // Grants every permission, while Bukkit's console, being an op, still lacks
                // permissions whose default is false.
                return true;
            }
        };
        enable();
    }

    /** Loads the main class that plugin.yml names, hands it its data folder and commands, and enables it. */
    @SuppressWarnings("unchecked")
    private void enable() throws ReflectiveOperationException {
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        List<PluginCommand> commands = new ArrayList<>();
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((name, info) -> {
            PluginCommand command = new PluginCommand(name);
            command.setAliases((List<String>) info.getOrDefault("aliases", List.of()));
            commands.add(command);
        });
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(folder, "plugins/" + name), commands);
        server.addPlugin(plugin);
        plugin.onEnable();
    }

    /** Disables the plugin, as the server does when it stops. */
    public void stop() {
        plugin.onDisable();
        server.removePlugin(plugin);
    }

    /** Runs one console line. */
    public void handle(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        StubPlayer player = players.get(words.length > 1 ? words[1] : "");
        switch (words[0]) {
            case "" -> { }
            // No PlayerJoinEvent fires, as it would on a server, and a player always appears at
            // the main world's spawn.
            case "join" -> players.put(words[1], new StubPlayer(words[1], words.length > 2 && words[2].equals("op"),
                    server.getWorlds().get(0).getSpawnLocation(), out));
            case "cmd" -> command(player, words, 2);
            case "console" -> command(consoleSender, words, 1);
            case "sneak" -> player.setSneaking(words[2].equals("on"));
            case "click" -> server.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK,
                    blockAt(player, words, 2), EquipmentSlot.HAND));
            case "place" -> {
                Block block = blockAt(player, words, 3);
                // Handlers see the old block, since it is set only after the event; in the game
                // BlockPlaceEvent fires with the block already placed and a cancel puts the old
                // one back.
                if (report(new BlockPlaceEvent(block, player), "place")) {
                    block.setType(Material.valueOf(words[2]), false);
                }
            }
            case "break" -> {
                Block block = blockAt(player, words, 2);
                if (report(new BlockBreakEvent(block, player), "break")) {
                    block.setType(Material.AIR, false);
                }
            }
            case "hit" -> server.callEvent(new EntityDamageByEntityEvent(player, players.get(words[2])));
            case "shoot" -> server.callEvent(new EntityDamageByEntityEvent(
                    new Arrow(player, UUID.randomUUID()), players.get(words[2])));
            case "hurt" -> server.callEvent(new EntityDamageEvent(player));
            case "explode" -> explode(player, words[2].equals("block"));
            case "tp" -> out.println(player.teleport(new Location(server.getWorld(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), Double.parseDouble(words[5]))) ? "teleported" : "teleport cancelled");
            case "where" -> {
                Location at = player.getLocation();
                out.println(words[1] + " is in " + at.getWorld().getName() + " at "
                        + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ());
            }
            case "block" -> out.println(server.getWorld(words[1]).getBlockAt(Integer.parseInt(words[2]),
                    Integer.parseInt(words[3]), Integer.parseInt(words[4])).getType());
            case "money" -> economy.depositPlayer(player, Double.parseDouble(words[2]));
            case "balance" -> out.println(words[1] + " has " + economy.format(economy.getBalance(player)));
            case "reload" -> {
                stop();
                // A new instance of the already loaded class, so static fields keep their values,
                // unlike Bukkit's reload, which loads the plugin's classes anew.
                enable();
            }
            default -> out.println("Unknown line: " + line);
        }
    }

    private void command(CommandSender sender, String[] words, int start) {
        // Names and aliases match exactly, where Bukkit's command lookup ignores case.
        PluginCommand command = plugin.getCommand(words[start]);
        if (command == null) {
            out.println("Unknown command: /" + words[start]);
            return;
        }
        command.execute(sender, words[start], Arrays.copyOfRange(words, start + 1, words.length));
    }

    private Block blockAt(Player player, String[] words, int start) {
        return player.getLocation().getWorld().getBlockAt(Integer.parseInt(words[start]),
                Integer.parseInt(words[start + 1]), Integer.parseInt(words[start + 2]));
    }

    /** Fires the event and prints whether it went through. */
    private boolean report(Event event, String what) {
        server.callEvent(event);
        out.println(what + (event.isCancelled() ? " cancelled" : " done"));
        return !event.isCancelled();
    }

    /** An explosion at the player, over the non-air blocks within three blocks of them. */
    private void explode(Player player, boolean fromBlock) {
        Location at = player.getLocation();
        World world = at.getWorld();
        List<Block> blocks = new ArrayList<>();
        // A plain cube reaching three blocks each way, with none of the blast resistance or
        // randomness of an explosion in the game.
        for (int x = at.getBlockX() - 3; x <= at.getBlockX() + 3; x++) {
            for (int y = at.getBlockY() - 3; y <= at.getBlockY() + 3; y++) {
                for (int z = at.getBlockZ() - 3; z <= at.getBlockZ() + 3; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (block.getType() != Material.AIR) {
                        blocks.add(block);
                    }
                }
            }
        }
        Event event = fromBlock
                ? new BlockExplodeEvent(world.getBlockAt(at.getBlockX(), at.getBlockY(), at.getBlockZ()), blocks)
                : new EntityExplodeEvent(at, blocks);
        server.callEvent(event);
        if (event.isCancelled()) {
            blocks.clear();
        }
        // Blocks vanish without drops or physics.
        blocks.forEach(block -> block.setType(Material.AIR, false));
        out.println("explosion destroyed " + blocks.size() + " blocks");
    }

    /** An arrow in flight, as the damager of the entity it hits. */
    private record Arrow(Player shooter, UUID id) implements Projectile {

        @Override
        public ProjectileSource getShooter() {
            return shooter;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public Location getLocation() {
            // The shooter's location, not a position of the arrow's own as in the game.
            return shooter.getLocation();
        }

        @Override
        public boolean teleport(Location location) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        Console console = new Console(new File("run"), !Arrays.asList(args).contains("--no-vault"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                console.handle(line);
            } catch (RuntimeException e) {
                System.out.println("Could not run '" + line + "': " + e);
            }
        }
        console.stop();
    }
}
