// Stand-in for the Paper API (see README.md): a click on one slot of the top or bottom inventory of a player's open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

    private final InventoryView view;
    private final Inventory clicked;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, boolean top, int slot, ClickType click) {
        this.view = view;
        // Never null here; Paper gives null for a click outside the window.
        this.clicked = top ? view.getTopInventory() : view.getBottomInventory();
        this.slot = slot;
        this.click = click;
    }

    public Entity getWhoClicked() { return view.getPlayer(); }
    public InventoryView getView() { return view; }
    public Inventory getClickedInventory() { return clicked; }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
    public ItemStack getCurrentItem() { return clicked.getItem(slot); }
    public void setCurrentItem(ItemStack item) { clicked.setItem(slot, item); }
}
