// Stand-in for the Minecraft server (not rebuilt here): its worlds, plugins, services and events, in memory.
package stubserver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;

public class StubServer implements Server, PluginManager, ServicesManager {

    private final List<World> worlds = new ArrayList<>();
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();

    /** Starts the server with its main world, "world". */
    public StubServer() {
        Bukkit.setServer(this);
        worlds.add(new StubWorld("world"));
    }

    @Override
    public World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return worlds;
    }

    @Override
    public World createWorld(WorldCreator creator) {
        // Uses only the name, ignoring the generator and settings Bukkit applies.
        World world = getWorld(creator.name());
        if (world == null) {
            world = new StubWorld(creator.name());
            worlds.add(world);
        }
        return world;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equals(name)).findFirst().orElse(null);
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    /** Drops the plugin and every listener it registered, as a server does when it disables one. */
    public void removePlugin(Plugin plugin) {
        plugins.remove(plugin);
        listeners.values().removeIf(owner -> owner == plugin);
    }

    public <T> void registerService(Class<T> service, T provider) {
        // One provider per service, replaced by a later one; Bukkit keeps each and gives the
        // highest priority.
        services.put(service, provider);
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = services.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.put(listener, plugin);
    }

    /** Runs every @EventHandler whose parameter the event is, skipping ignoreCancelled ones once it is cancelled. */
    @Override
    public void callEvent(Event event) {
        // Registration order, with handler priority ignored; Bukkit runs handlers from LOWEST to
        // MONITOR.
        for (Listener listener : listeners.keySet()) {
            for (Method method : listener.getClass().getMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || !method.getParameterTypes()[0].isInstance(event)
                        || handler.ignoreCancelled() && event.isCancelled()) {
                    continue;
                }
                try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    // A throwing handler ends the dispatch here, where Bukkit logs it and goes on.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName()
                            + " to " + listener.getClass().getSimpleName(), e);
                }
            }
        }
    }
}
