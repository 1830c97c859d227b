// Stand-in for Bukkit's Server interface: the members the plugin and its stand-ins call.
package org.bukkit;

import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public interface Server {

    World getWorld(String name);

    List<World> getWorlds();

    World createWorld(WorldCreator creator);

    PluginManager getPluginManager();

    ServicesManager getServicesManager();
}
