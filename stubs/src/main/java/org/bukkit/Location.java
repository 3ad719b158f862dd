// Stand-in for the Paper API (see README.md).
package org.bukkit;

public class Location {

    private double x, y, z;

    /**
     * Takes no world, unlike Bukkit's constructors.
     */
    public Location(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public Location add(double x, double y, double z) { this.x += x; this.y += y; this.z += z; return this; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
}
