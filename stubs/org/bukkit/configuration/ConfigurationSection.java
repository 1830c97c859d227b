// Stand-in for Bukkit's ConfigurationSection interface: the one member the plugin calls on it.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);
}
