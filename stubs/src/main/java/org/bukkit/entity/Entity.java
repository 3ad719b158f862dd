// Stand-in for the Paper API (see README.md).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class Entity {

    private final World world;
    private final Location location;

    protected Entity(World world, Location location) { this.world = world; this.location = location; }

    /**
     * The stored Location itself; Bukkit returns a copy.
     */
    public Location getLocation() { return location; }

    public void remove() { world.getEntities().remove(this); }
}
