// Stand-in for the Paper API (see README.md): slots of item stacks; a stack of 0 counts as empty; stacks hold 64.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] contents;
    public final String title;

    public Inventory(InventoryHolder holder, int size, String title) { this.holder = holder; this.contents = new ItemStack[size]; this.title = title; }

    public InventoryHolder getHolder() { return holder; }

    public ItemStack getItem(int slot) {
        ItemStack item = contents[slot];
        return item == null || item.getAmount() <= 0 ? null : item;
    }

    public void setItem(int slot, ItemStack item) { contents[slot] = item; }

    public ItemStack[] getContents() {
        ItemStack[] items = new ItemStack[contents.length];
        for (int i = 0; i < items.length; i++) items[i] = getItem(i);
        return items;
    }

    public boolean contains(Material type) {
        for (ItemStack item : getContents()) if (item != null && item.getType() == type) return true;
        return false;
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            int left = items[n].getAmount();
            for (int i = 0; i < contents.length && left > 0; i++) {
                ItemStack slot = getItem(i);
                if (!items[n].isSimilar(slot)) continue;
                // Every material stacks to 64 here, while Paper uses each material's own max stack
                // size.
                int moved = Math.min(left, 64 - slot.getAmount());
                slot.setAmount(slot.getAmount() + moved);
                left -= moved;
            }
            for (int i = 0; i < contents.length && left > 0; i++) {
                if (getItem(i) != null) continue;
                contents[i] = items[n].clone();
                contents[i].setAmount(Math.min(left, 64));
                left -= contents[i].getAmount();
            }
            if (left > 0) {
                leftover.put(n, items[n].clone());
                leftover.get(n).setAmount(left);
            }
        }
        return leftover;
    }

    /**
     * This stub returns nothing, while Paper returns a map of the amounts it could not remove, as
     * addItem does.
     */
    public void removeItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.getAmount();
            for (int i = 0; i < contents.length && left > 0; i++) {
                ItemStack slot = getItem(i);
                if (!item.isSimilar(slot)) continue;
                int taken = Math.min(left, slot.getAmount());
                slot.setAmount(slot.getAmount() - taken);
                left -= taken;
            }
        }
    }
}
