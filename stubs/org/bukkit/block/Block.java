// Stand-in for Bukkit's Block interface.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {

    Material getType();

    void setType(Material type, boolean applyPhysics);

    World getWorld();

    Location getLocation();
}
