// Stand-in for the Paper API (see README.md): getItemMeta hands out a copy, setItemMeta stores one.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /**
     * Any stored meta counts here, even an empty one, while Paper treats empty meta as none.
     */
    public boolean hasItemMeta() { return meta != null; }
    public ItemMeta getItemMeta() { return meta == null ? new ItemMeta() : meta.copy(); }
    public void setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.copy(); }

    public boolean isSimilar(ItemStack other) { return other != null && type == other.type && Objects.equals(meta, other.meta); }

    @Override
    public ItemStack clone() {
        try { return (ItemStack) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
}
