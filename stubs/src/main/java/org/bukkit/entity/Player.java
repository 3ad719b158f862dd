// Stand-in for the Paper API (see README.md): an offline-mode player; messages and action-bar texts are kept in order.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {

    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;
    public final List<String> messages = new ArrayList<>();

    public Player(World world, String name, boolean op) { super(world, new Location(0, 64, 0)); this.name = name; this.op = op; }

    public String getName() { return name; }
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
    public PlayerInventory getInventory() { return inventory; }
    /**
     * null when nothing is open; Bukkit then gives the player's own inventory view.
     */
    public InventoryView getOpenInventory() { return openView; }

    /**
     * Ignores the permission name: ops have all, others none.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public void sendMessage(String message) { messages.add(message); }
    public void sendActionBar(String message) { messages.add("[action bar] " + message); }

    public void openInventory(Inventory top) { openView = new InventoryView(this, top, inventory); }
    public void closeInventory() { openView = null; }
}
