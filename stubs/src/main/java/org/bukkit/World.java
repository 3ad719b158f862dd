// Stand-in for the Paper API (see README.md): one world of blocks and dropped items; effects and sounds are only recorded.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    public final List<String> effects = new ArrayList<>();

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    /**
     * The live list, so Entity.remove shows at once; Bukkit's getEntities builds a new list.
     */
    public List<Entity> getEntities() { return entities; }

    public List<Entity> getNearbyEntities(Location at, double x, double y, double z) {
        List<Entity> near = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - at.getX()) <= x && Math.abs(l.getY() - at.getY()) <= y && Math.abs(l.getZ() - at.getZ()) <= z) near.add(e);
        }
        return near;
    }

    public Item dropItem(Location at, ItemStack item) {
        Item drop = new Item(this, at, item);
        entities.add(drop);
        return drop;
    }

    public void strikeLightningEffect(Location at) { effects.add("lightning"); }

    public void playSound(Location at, Sound sound, float volume, float pitch) { effects.add(sound.key()); }
}
