// Stand-in for the Paper API (see README.md).
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
