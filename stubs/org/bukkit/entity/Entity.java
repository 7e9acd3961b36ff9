// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity
{
    Location getLocation();
    boolean teleport(Location location);
}
