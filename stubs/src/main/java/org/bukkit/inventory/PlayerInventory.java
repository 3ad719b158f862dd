// Stand-in for the Paper API (see README.md): 36 slots, the main hand on slot 0, and the off hand.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory extends Inventory {

    private ItemStack offHand;

    public PlayerInventory() { super(null, 36, "Inventory"); }

    public ItemStack getItem(EquipmentSlot slot) {
        // Always slot 0; Paper uses the selected hotbar slot.
        if (slot == EquipmentSlot.HAND) return getItem(0);
        return offHand == null || offHand.getAmount() <= 0 ? null : offHand;
    }

    public void setItem(EquipmentSlot slot, ItemStack item) {
        if (slot == EquipmentSlot.HAND) setItem(0, item); else offHand = item;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] items = Arrays.copyOf(super.getContents(), 37);
        items[36] = getItem(EquipmentSlot.OFF_HAND);
        return items;
    }
}
