// Stand-in for the Paper API (see README.md).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends Event {

    private final Block placed;
    private final Player player;

    public BlockPlaceEvent(Block placed, Player player) { this.placed = placed; this.player = player; }

    public Block getBlockPlaced() { return placed; }
    public Player getPlayer() { return player; }
    /**
     * Reads the hand per call; Bukkit's fixes it at creation.
     */
    public ItemStack getItemInHand() { return player.getInventory().getItem(EquipmentSlot.HAND); }
}
