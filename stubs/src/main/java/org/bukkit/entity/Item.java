// Stand-in for the Paper API (see README.md): a dropped item; its stack is its own.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private final ItemStack stack;

    public Item(World world, Location location, ItemStack stack) { super(world, location); this.stack = stack; }

    public ItemStack getItemStack() { return stack; }
}
