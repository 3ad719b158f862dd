// Stand-in for the Paper API (see README.md): the materials that the plug-in names, and plain blocks.
package org.bukkit;

import java.util.EnumSet;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, CONDUIT, NETHERITE_BLOCK, HEAVY_CORE, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE,
    STONE, DIRT, COBBLESTONE, OAK_PLANKS, OAK_LOG, SAND, GRAVEL, GLASS, BRICKS, GRANITE,
    NETHER_STAR, TOTEM_OF_UNDYING, ECHO_SHARD, ARROW, DIAMOND;

    public boolean isBlock() { return !EnumSet.of(NETHER_STAR, TOTEM_OF_UNDYING, ECHO_SHARD, ARROW, DIAMOND).contains(this); }

    public BlockData createBlockData() { return new BlockData(this); }

    public static Material matchMaterial(String name) {
        // Unlike Bukkit, spaces do not become underscores.
        try { return valueOf(name.toUpperCase()); } catch (IllegalArgumentException e) { return null; }
    }
}
