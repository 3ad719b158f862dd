/*
 * Runs a Bukkit plugin that lets a player forge a conduit item, bind it to themselves, and use it
 * as storage of block counts. Players browse that storage in a paged chest GUI and spend it one
 * block per placement. Storage is keyed by a random UUID string written into the item's persistent
 * data, so the maps storage and capacities hold the counts, not the item. data.yml is read once on
 * enable and written once on disable. Interact events forge, bind and open the GUI; click events
 * deposit, withdraw, select, page and upgrade; pickup and place events fill and drain the same
 * maps.
 */
package org.valnonex.buildersrelic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class Buildersrelic extends JavaPlugin implements Listener {

    /**
     * relicKey marks a bound relic and holds its storage ID, unboundKey marks a forged but unbound
     * item, and ownerKey holds the owner's UUID string; all three are set in onEnable, so the item
     * helpers depend on it having run.
     */
    private NamespacedKey relicKey;
    private NamespacedKey unboundKey;
    private NamespacedKey ownerKey;

    /**
     * Relic ID to material name (as given by Material.name()) to stored count; a material that
     * reaches zero through withdrawal or placement is removed from the inner map.
     */
    private final Map<String, Map<String, Integer>> storage = new HashMap<>();
    /**
     * Relic ID to the number of distinct materials it may hold; it starts at 9 on binding or
     * /giverelic and grows by 9 per upgrade, and every lookup defaults to 9 when the ID is absent.
     */
    private final Map<String, Integer> capacities = new HashMap<>();
    /**
     * Player UUID to selected material name, keyed by player rather than relic, so a selection
     * follows the player to any relic they hold; it is never saved.
     */
    private final Map<UUID, String> activeBlocks = new HashMap<>();
    /**
     * Players whose block pickups go into their relic; unlike the selection and page maps, this
     * set is written to data.yml.
     */
    private final Set<UUID> autoDeposit = new HashSet<>();
    /**
     * The 1-based page each player last opened; it is reset to 1 when the GUI is opened by
     * left-click, and onInventoryClick reads it to know which page's slots were clicked.
     */
    private final Map<UUID, Integer> playerPages = new HashMap<>();

    private File dataFile;
    private FileConfiguration dataConfig;

    @Override
    public void onEnable() {
        // Key names must stay stable, since existing items are recognised only by these tags.
        this.relicKey = new NamespacedKey(this, "relic_id");
        this.unboundKey = new NamespacedKey(this, "relic_unbound");
        this.ownerKey = new NamespacedKey(this, "relic_owner");

        // Loading comes before registering the handlers, so no event sees the maps before they are
        // filled.
        loadData();

        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("Builder's Relic (Soulbound Edition) enabled flawlessly!");
    }

    @Override
    public void onDisable() {
        // The only place data is written, so every change made while running stays in memory until
        // the plugin is disabled.
        saveData();
    }

    private void loadData() {
        dataFile = new File(getDataFolder(), "data.yml");
        // On first run the folder and an empty file are created; a failure to create the file is
        // only printed and loading carries on.
        if (!dataFile.exists()) {
            getDataFolder().mkdirs();
            try { dataFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);

        // Capacities are stored flat: each key under capacities is a relic ID whose value is its
        // int capacity.
        if (dataConfig.contains("capacities")) {
            for (String id : dataConfig.getConfigurationSection("capacities").getKeys(false)) {
                capacities.put(id, dataConfig.getInt("capacities." + id));
            }
        }
        // Storage is two levels deep, storage.<id>.<material> = count, rebuilt here into the
        // nested maps.
        if (dataConfig.contains("storage")) {
            for (String id : dataConfig.getConfigurationSection("storage").getKeys(false)) {
                Map<String, Integer> items = new HashMap<>();
                for (String mat : dataConfig.getConfigurationSection("storage." + id).getKeys(false)) {
                    items.put(mat, dataConfig.getInt("storage." + id + "." + mat));
                }
                storage.put(id, items);
            }
        }
        if (dataConfig.contains("autodeposit")) {
            // UUID.fromString throws IllegalArgumentException on an entry that is not a UUID
            // string.
            for (String uuidStr : dataConfig.getStringList("autodeposit")) {
                autoDeposit.add(UUID.fromString(uuidStr));
            }
        }
    }

    private void saveData() {
        // Both sections are cleared first so that IDs or materials no longer in the maps also
        // vanish from the file instead of keeping their old values.
        dataConfig.set("capacities", null);
        dataConfig.set("storage", null);

        for (Map.Entry<String, Integer> entry : capacities.entrySet()) {
            dataConfig.set("capacities." + entry.getKey(), entry.getValue());
        }
        // Example: storage {"abc": {"STONE": 120}} writes storage.abc.STONE = 120. A relic whose
        // inner map is empty writes no keys, so it does not come back on load. Relic IDs are UUID
        // strings with no dots, so the dotted path splits back correctly.
        for (Map.Entry<String, Map<String, Integer>> entry : storage.entrySet()) {
            for (Map.Entry<String, Integer> itemEntry : entry.getValue().entrySet()) {
                dataConfig.set("storage." + entry.getKey() + "." + itemEntry.getKey(), itemEntry.getValue());
            }
        }

        List<String> adList = new ArrayList<>();
        for (UUID u : autoDeposit) adList.add(u.toString());
        // set replaces the whole list, so this key needs no clearing beforehand.
        dataConfig.set("autodeposit", adList);

        try { dataConfig.save(dataFile); } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * The unbound item carries only the unboundKey marker and no storage ID; onInteract replaces
     * it with a bound relic on right-click.
     */
    private ItemStack getUnboundRelic() {
        ItemStack item = new ItemStack(Material.CONDUIT);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§6§lUnbound Builder's Relic");
        meta.setLore(Arrays.asList("§7Right-Click to bind your soul", "§7and unlock its power."));
        meta.getPersistentDataContainer().set(unboundKey, PersistentDataType.BYTE, (byte)1);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The lore order matters: index 4, the Selected line, is rewritten in place by
     * updateRelicLore, so adding lines above it would shift that index.
     */
    private ItemStack getBoundRelic(String id, Player owner) {
        ItemStack item = new ItemStack(Material.CONDUIT);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§6§lBuilder's Relic");
        meta.setLore(Arrays.asList(
                "§8ID: " + id,
                "§7Owner: §f" + owner.getName(),
                "§7Left-Click: §fOpen Storage",
                "§7Right-Click: §fPlace Selected",
                "§7Selected: §fNone"
        ));
        meta.getPersistentDataContainer().set(relicKey, PersistentDataType.STRING, id);
        meta.getPersistentDataContainer().set(ownerKey, PersistentDataType.STRING, owner.getUniqueId().toString());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * A relic is recognised by its persistent relicKey tag, not by name or material, so a renamed
     * relic still counts and a plain conduit does not.
     */
    private boolean isBoundRelic(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(relicKey, PersistentDataType.STRING);
    }

    private boolean isUnboundRelic(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(unboundKey, PersistentDataType.BYTE);
    }

    /**
     * Every caller has already checked isBoundRelic, so the tag is present here.
     */
    private String getRelicId(ItemStack item) {
        return item.getItemMeta().getPersistentDataContainer().get(relicKey, PersistentDataType.STRING);
    }

    /**
     * Returns true when the relic has no owner value at all; otherwise the stored UUID string must
     * match the player's.
     */
    private boolean isOwner(Player p, ItemStack relic) {
        if (!isBoundRelic(relic)) return false;
        String ownerUuidStr = relic.getItemMeta().getPersistentDataContainer().get(ownerKey, PersistentDataType.STRING);
        return ownerUuidStr == null || ownerUuidStr.equals(p.getUniqueId().toString());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only player senders with the "op" permission get a relic; anyone else gets nothing, but
        // true is still returned, so no usage message is shown.
        if (command.getName().equalsIgnoreCase("giverelic")) {
            if (sender.hasPermission("op") && (sender instanceof Player p)) {
                // Each relic gets a fresh random ID with capacity 9; its storage map is created
                // only on the first deposit.
                String id = UUID.randomUUID().toString();
                capacities.put(id, 9);
                p.getInventory().addItem(getBoundRelic(id, p));
                p.sendMessage("§6[Relic] §fYou received a new Builder's Relic!");
            }
            return true;
        }

        // Only players reach /relic; other senders fall through to return false. An unknown
        // subcommand matches no branch and returns true silently.
        if (command.getName().equalsIgnoreCase("relic") && (sender instanceof Player p)) {
            if (args.length == 0) {
                p.sendMessage("§6§lBuilder's Relic Commands:");
                p.sendMessage("§7/relic autodeposit §8- §fToggle picking up blocks into Relic");
                p.sendMessage("§7/relic help §8- §fView the official guide");
                if (p.hasPermission("op")) p.sendMessage("§7/giverelic §8- §fSpawn a new Relic");
                return true;
            }

            if (args[0].equalsIgnoreCase("autodeposit")) {
                if (autoDeposit.contains(p.getUniqueId())) {
                    autoDeposit.remove(p.getUniqueId());
                    p.sendMessage("§6[Relic] §fAuto-deposit §cDISABLED§f.");
                } else {
                    autoDeposit.add(p.getUniqueId());
                    p.sendMessage("§6[Relic] §fAuto-deposit §aENABLED§f.");
                }
            }
            else if (args[0].equalsIgnoreCase("help")) {
                p.sendMessage("§8§m----------------------------------------");
                p.sendMessage("§6§lBuilder's Relic - Official Guide");
                p.sendMessage("§8§m----------------------------------------");
                p.sendMessage("§e§l1. Forging & Binding:");
                p.sendMessage("§fDrop §61 Heavy Core§f, §e1 Totem of Undying§f, and §32 Echo Shards§f on a §5Netherite Block§f. Hit it with a §eNether Star§f. Right-click the drop to bind it.");
                p.sendMessage("");
                p.sendMessage("§e§l2. Storage GUI:");
                p.sendMessage("§f- §aClick or Shift-Click items§f in your inventory to deposit.");
                p.sendMessage("§f- §cRight-Click or Shift-Click items§f in the Relic to withdraw a stack.");
                p.sendMessage("§f- §bLeft-Click items§f in the Relic to select for building.");
                p.sendMessage("");
                p.sendMessage("§e§l3. Upgrading (Infinite Slots):");
                p.sendMessage("§fClick the §aNether Star§f at the bottom of the Relic GUI with a §eNether Star§f in your inventory to unlock 9 new slots!");
                p.sendMessage("");
                p.sendMessage("§e§l4. Building:");
                p.sendMessage("§fHold the Relic in your main hand and §6Right-Click§f (or §6Shift-Right-Click§f against chests) to instantly place the selected block.");
                p.sendMessage("§8§m----------------------------------------");
            }
            return true;
        }
        return false;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        ItemStack hand = e.getItem();

        // Forging needs a left-click on a netherite block while holding a nether star; the help
        // text describes the same recipe.
        if (e.getAction() == Action.LEFT_CLICK_BLOCK && e.getClickedBlock() != null && e.getClickedBlock().getType() == Material.NETHERITE_BLOCK) {
            if (hand != null && hand.getType() == Material.NETHER_STAR) {
                List<Item> drops = new ArrayList<>();
                // Collects dropped item entities in a box reaching 2 blocks each way from the
                // point above the block's centre.
                e.getClickedBlock().getWorld().getNearbyEntities(e.getClickedBlock().getLocation().add(0.5, 1, 0.5), 2, 2, 2).forEach(ent -> {
                    if (ent instanceof Item item) drops.add(item);
                });

                boolean hasCore = false, hasTotem = false;
                int shardCount = 0;

                // The core and totem only need to be present, while shards are summed across
                // stacks. Example: two stacks of 1 and 3 shards give shardCount 4.
                for (Item item : drops) {
                    Material t = item.getItemStack().getType();
                    if (t == Material.HEAVY_CORE) hasCore = true;
                    else if (t == Material.TOTEM_OF_UNDYING) hasTotem = true;
                    else if (t == Material.ECHO_SHARD) shardCount += item.getItemStack().getAmount();
                }

                if (hasCore && hasTotem && shardCount >= 2) {
                    // Cancelling keeps the left-click from acting on the block as a normal hit.
                    e.setCancelled(true);
                    boolean cDel = false, tDel = false;
                    int sDel = 0;

                    // Consumes the first core entity and the first totem entity found, plus
                    // exactly two shards taken from as many shard stacks as needed.
                    for (Item item : drops) {
                        Material t = item.getItemStack().getType();
                        if (t == Material.HEAVY_CORE && !cDel) { item.remove(); cDel = true; }
                        else if (t == Material.TOTEM_OF_UNDYING && !tDel) { item.remove(); tDel = true; }
                        else if (t == Material.ECHO_SHARD && sDel < 2) {
                            int amt = item.getItemStack().getAmount();
                            // Example: with sDel 0, a stack of 5 is cut to 3 and sDel becomes 2.
                            // Stacks of 1 then 3: the first is removed (sDel 1), then the second
                            // is cut to 2.
                            if (amt > 2 - sDel) {
                                item.getItemStack().setAmount(amt - (2 - sDel));
                                sDel = 2;
                            } else { sDel += amt; item.remove(); }
                        }
                    }

                    // One star is taken from the held stack; a stack reaching 0 leaves the hand
                    // empty.
                    hand.setAmount(hand.getAmount() - 1);
                    // The block is consumed, lightning is shown only as an effect, and the unbound
                    // relic drops at the block's location.
                    e.getClickedBlock().setType(Material.AIR);
                    e.getClickedBlock().getWorld().strikeLightningEffect(e.getClickedBlock().getLocation());
                    e.getClickedBlock().getWorld().dropItem(e.getClickedBlock().getLocation(), getUnboundRelic());
                    p.sendMessage("§6[Relic] §fThe Unbound Relic has been forged in the lightning!");
                    return;
                }
            }
        }

        // Binding works from either hand; e.getHand() names the slot that receives the bound
        // relic.
        if (isUnboundRelic(hand) && (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)) {
            e.setCancelled(true);
            String id = UUID.randomUUID().toString();
            capacities.put(id, 9);
            p.getInventory().setItem(e.getHand(), getBoundRelic(id, p));
            p.sendMessage("§6[Relic] §fThe Relic binds to your soul! Its storage ID is now forged.");
            return;
        }

        // Left-clicking with a bound relic is cancelled before the owner check, so even a
        // non-owner's click never acts on a block.
        if (isBoundRelic(hand) && (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK)) {
            e.setCancelled(true);

            if (!isOwner(p, hand)) {
                p.sendMessage("§c[Relic] §fThis Builder's Relic is bound to someone else's soul!");
                return;
            }

            String id = getRelicId(hand);
            // The page is reset to 1 so that later clicks map to the page just opened.
            playerPages.put(p.getUniqueId(), 1);
            openRelicGUI(p, id, 1);
        }
    }

    // Marks an inventory as a relic storage GUI.
    private static class RelicHolder implements InventoryHolder {
        /**
         * Serves only as a marker checked with instanceof in onInventoryClick; it holds no
         * inventory, hence the null.
         */
        @Override public Inventory getInventory() { return null; }
    }

    /**
     * The 54 slots are slots 0–44 for content and a control row 45–53. Page n shows stored
     * materials at global indices (n-1)*45 through n*45-1. The whole inventory is rebuilt and
     * opened again on every call.
     */
    private void openRelicGUI(Player p, String id, int page) {
        Inventory inv = Bukkit.createInventory(new RelicHolder(), 54, "§6§lRelic Storage");
        int capacity = capacities.getOrDefault(id, 9);
        // The default empty map is not stored, so opening the GUI creates no storage entry.
        Map<String, Integer> myStorage = storage.getOrDefault(id, new HashMap<>());

        // Only positive counts are listed, sorted by material name, so slot positions shift when a
        // material is added or emptied.
        List<String> validItems = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : myStorage.entrySet()) {
            if (entry.getValue() > 0) {
                validItems.add(entry.getKey());
            }
        }
        Collections.sort(validItems);

        int startIndex = (page - 1) * 45;

        for (int i = 0; i < 45; i++) {
            int globalIndex = startIndex + i;

            // Slots past capacity are locked panes. Example: capacity 18 on page 1 leaves slots
            // 0–17 for items and 18–44 locked. Capacity 54 on page 2 starts at index 45, so only
            // slots 0–8 are open.
            if (globalIndex >= capacity) {
                ItemStack locked = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
                ItemMeta meta = locked.getItemMeta();
                meta.setDisplayName("§cLocked Slot");
                meta.setLore(Arrays.asList("§7Upgrade the Relic to unlock."));
                locked.setItemMeta(meta);
                inv.setItem(i, locked);
            } else if (globalIndex < validItems.size()) {
                String matName = validItems.get(globalIndex);
                // Stored names are turned back into materials; a name matchMaterial does not know
                // leaves its slot empty.
                Material mat = Material.matchMaterial(matName);
                if (mat != null) {
                    ItemStack display = new ItemStack(mat);
                    ItemMeta meta = display.getItemMeta();
                    // The display item is a single item with no custom name; its lore carries the
                    // real count.
                    meta.setLore(Arrays.asList(
                            "§7Stored: §f" + myStorage.get(matName),
                            "",
                            "§eLeft-Click: §fSelect",
                            "§6Right/Shift-Click: §fWithdraw 64"
                    ));
                    display.setItemMeta(meta);
                    inv.setItem(i, display);
                }
            }
        }

        // The background panes are named " ", which onInventoryClick uses to ignore them.
        ItemStack bg = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta bgMeta = bg.getItemMeta();
        bgMeta.setDisplayName(" ");
        bg.setItemMeta(bgMeta);
        for (int i = 45; i < 54; i++) inv.setItem(i, bg);

        if (page > 1) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta pMeta = prev.getItemMeta();
            pMeta.setDisplayName("§ePrevious Page");
            prev.setItemMeta(pMeta); inv.setItem(45, prev);
        }

        ItemStack star = new ItemStack(Material.NETHER_STAR);
        ItemMeta sMeta = star.getItemMeta();
        sMeta.setDisplayName("§aUpgrade Relic Capacity");
        sMeta.setLore(Arrays.asList(
                "§7Cost: §e1 Nether Star",
                "§7Adds: §e+9 Slots (1 Row)",
                "§7Current Capacity: §f" + capacity + " Slots"
        ));
        star.setItemMeta(sMeta);
        inv.setItem(49, star);

        // Example: capacity 54 shows a next arrow on page 1 (54 > 45) but none on page 2 (54 > 90
        // is false).
        if (capacity > page * 45) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nMeta = next.getItemMeta();
            nMeta.setDisplayName("§eNext Page");
            next.setItemMeta(nMeta); inv.setItem(53, next);
        }

        p.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (!(e.getView().getTopInventory().getHolder() instanceof RelicHolder)) return;

        // Every click in a view whose top inventory is a relic GUI is cancelled, including clicks
        // in the player's own inventory. Nothing moves by default; each effect below is applied by
        // hand.
        e.setCancelled(true);
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        ItemStack relicItem = null;
        // The relic is found again on each click, main hand first, so the ID used is that of the
        // relic held now.
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HAND, EquipmentSlot.OFF_HAND}) {
            if (isBoundRelic(p.getInventory().getItem(slot))) {
                relicItem = p.getInventory().getItem(slot);
                break;
            }
        }

        // If the relic has left both hands or belongs to someone else, the GUI closes with the
        // same message either way.
        if (relicItem == null || !isOwner(p, relicItem)) {
            p.closeInventory();
            p.sendMessage("§c[Relic] §fThis Builder's Relic is bound to someone else's soul!");
            return;
        }

        String id = getRelicId(relicItem);
        int page = playerPages.getOrDefault(p.getUniqueId(), 1);

        // A click in the player's own inventory is a deposit of the whole clicked stack.
        if (e.getClickedInventory() == e.getView().getBottomInventory()) {
            if (isBoundRelic(clicked) || isUnboundRelic(clicked)) {
                p.sendMessage("§c[Relic] §fYou cannot store a Relic inside another Relic!");
                return;
            }
            // Only plain block items are accepted; any stack with item meta is refused without a
            // message.
            if (!clicked.getType().isBlock() || clicked.hasItemMeta()) return;

            String matName = clicked.getType().name();
            Map<String, Integer> myStorage = storage.computeIfAbsent(id, k -> new HashMap<>());

            // Capacity limits distinct materials, not totals. Example: with capacity 9 and nine
            // materials stored, more of a stored material is accepted but a tenth material is
            // refused.
            if (!myStorage.containsKey(matName) || myStorage.get(matName) <= 0) {
                int unique = 0;
                for (int count : myStorage.values()) if (count > 0) unique++;
                if (unique >= capacities.getOrDefault(id, 9)) {
                    p.sendMessage("§c[Relic] §fStorage is full! Click the Nether Star to upgrade.");
                    return;
                }
            }

            int amount = clicked.getAmount();
            myStorage.put(matName, myStorage.getOrDefault(matName, 0) + amount);
            // Clears the clicked inventory slot, since the whole stack was deposited.
            e.setCurrentItem(null);
            p.sendMessage("§6[Relic] §fDeposited " + amount + " " + matName + "!");
            openRelicGUI(p, id, page);
            return;
        }

        int slot = e.getSlot();

        // The arrows act only under the same conditions that drew them; otherwise a click on slot
        // 45 or 53 falls through to the pane check below.
        if (slot == 45 && page > 1) {
            playerPages.put(p.getUniqueId(), page - 1);
            openRelicGUI(p, id, page - 1);
            return;
        }

        if (slot == 53 && capacities.getOrDefault(id, 9) > page * 45) {
            playerPages.put(p.getUniqueId(), page + 1);
            openRelicGUI(p, id, page + 1);
            return;
        }

        // An upgrade takes one nether star from anywhere in the inventory and adds 9 to capacity,
        // e.g. 9 becomes 18, with no upper limit.
        if (slot == 49) {
            if (p.getInventory().contains(Material.NETHER_STAR)) {
                p.getInventory().removeItem(new ItemStack(Material.NETHER_STAR, 1));
                capacities.put(id, capacities.getOrDefault(id, 9) + 9);
                p.sendMessage("§a[Relic] §fCapacity upgraded! You unlocked 9 new slots.");
                openRelicGUI(p, id, page);
            } else {
                p.sendMessage("§c[Relic] §fYou need §e1 Nether Star §fto upgrade the Relic!");
            }
            return;
        }

        // Locked panes and the blank-named background panes stop here; only a locked pane sends a
        // message.
        if (clicked.hasItemMeta() && clicked.getItemMeta().getDisplayName().contains("Locked Slot") || clicked.getItemMeta().getDisplayName().equals(" ")) {
            if (clicked.getItemMeta().getDisplayName().contains("Locked"))
                p.sendMessage("§c[Relic] §fThis slot is locked. Upgrade the Relic to unlock it!");
            return;
        }

        String matName = clicked.getType().name();

        // Right-click and both shift-clicks withdraw; a plain left-click selects instead.
        if (e.getClick() == ClickType.RIGHT || e.getClick() == ClickType.SHIFT_LEFT || e.getClick() == ClickType.SHIFT_RIGHT) {
            Map<String, Integer> myStorage = storage.get(id);
            if (myStorage != null && myStorage.getOrDefault(matName, 0) > 0) {
                int current = myStorage.get(matName);
                int withdraw = Math.min(current, 64);
                // addItem returns the items that did not fit, keyed by argument index, and there
                // is a single argument, so the key is 0. Example: with 100 stored, 64 are asked
                // for; if 40 fit, the leftover is 24, withdraw becomes 40 and 60 stay stored.
                Map<Integer, ItemStack> leftover = p.getInventory().addItem(new ItemStack(clicked.getType(), withdraw));

                if (!leftover.isEmpty()) withdraw -= leftover.get(0).getAmount();
                myStorage.put(matName, current - withdraw);
                // An emptied material is dropped from the map, and if it was the player's
                // selection, the selection and lore are cleared too.
                if (myStorage.get(matName) <= 0) {
                    myStorage.remove(matName);
                    if (matName.equals(activeBlocks.get(p.getUniqueId()))) {
                        activeBlocks.remove(p.getUniqueId());
                        updateRelicLore(p, "None");
                    }
                }
                openRelicGUI(p, id, page);
            }
        } else if (e.getClick() == ClickType.LEFT) {
            // Selecting does not check the count; onPlace checks it at placement time.
            activeBlocks.put(p.getUniqueId(), matName);
            p.sendMessage("§6[Relic] §fSelected " + matName + " for placement!");
            updateRelicLore(p, matName);
            p.closeInventory();
        }
    }

    /**
     * Rewrites lore index 4 on bound relics in either hand; relics elsewhere in the inventory keep
     * the old text. Lore with fewer than five lines is left alone, and the meta must be set back
     * on the item for the change to show.
     */
    private void updateRelicLore(Player p, String selection) {
        for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HAND, EquipmentSlot.OFF_HAND}) {
            ItemStack item = p.getInventory().getItem(s);
            if (isBoundRelic(item)) {
                ItemMeta meta = item.getItemMeta();
                List<String> lore = meta.getLore();
                if (lore != null && lore.size() >= 5) {
                    lore.set(4, "§7Selected: §f" + selection);
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }
            }
        }
    }

    /**
     * With ignoreCancelled, pickups already cancelled by other handlers are not redirected.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        if (!autoDeposit.contains(p.getUniqueId())) return;

        ItemStack dropped = e.getItem().getItemStack();
        if (!dropped.getType().isBlock() || dropped.hasItemMeta()) return;
        if (isBoundRelic(dropped) || isUnboundRelic(dropped)) return;

        ItemStack relic = null;
        // Unlike the GUI, which needs the relic in a hand, this takes the first owned bound relic
        // anywhere in the inventory.
        for (ItemStack item : p.getInventory().getContents()) {
            if (isBoundRelic(item) && isOwner(p, item)) { relic = item; break; }
        }
        if (relic == null) return;

        String id = getRelicId(relic);
        String matName = dropped.getType().name();
        Map<String, Integer> myStorage = storage.computeIfAbsent(id, k -> new HashMap<>());

        if (!myStorage.containsKey(matName) || myStorage.get(matName) <= 0) {
            int unique = 0;
            for (int count : myStorage.values()) if (count > 0) unique++;
            // When storage is full the event is left alone, so the item is picked up normally.
            if (unique >= capacities.getOrDefault(id, 9)) return;
        }

        // Cancelling and then removing the entity keeps the stack out of the inventory and stops
        // it from being picked up again.
        e.setCancelled(true);
        myStorage.put(matName, myStorage.getOrDefault(matName, 0) + dropped.getAmount());
        e.getItem().remove();
        p.sendActionBar("§6+ " + dropped.getAmount() + " " + matName + " to Relic");
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        ItemStack hand = e.getItemInHand();

        if (isBoundRelic(hand)) {
            if (!isOwner(p, hand)) {
                e.setCancelled(true);
                p.sendMessage("§c[Relic] §fThis Builder's Relic is bound to someone else's soul!");
                return;
            }

            // The selection is per player and is checked against this relic's storage only in the
            // count check below.
            String active = activeBlocks.get(p.getUniqueId());
            if (active == null) {
                e.setCancelled(true);
                p.sendMessage("§cLeft-click with the Relic to select a block first!");
                return;
            }

            String id = getRelicId(hand);
            Map<String, Integer> myStorage = storage.get(id);

            // One unit is taken from storage and the placement is cancelled before the stored
            // block is set.
            if (myStorage != null && myStorage.getOrDefault(active, 0) > 0) {
                Material activeMat = Material.matchMaterial(active);
                if (activeMat != null) {
                    e.setCancelled(true);
                    int current = myStorage.get(active);
                    myStorage.put(active, current - 1);

                    // The relic's own placement is cancelled; the stored block is set on the next tick instead.
                    Bukkit.getScheduler().runTask(this, () -> {
                        e.getBlockPlaced().setType(activeMat);
                        // The sound comes from the material's block data, its sound group's place
                        // sound.
                        e.getBlockPlaced().getWorld().playSound(e.getBlockPlaced().getLocation(), activeMat.createBlockData().getSoundGroup().getPlaceSound(), 1f, 1f);
                    });

                    // Using the last unit clears the selection and resets the relic's Selected
                    // lore.
                    if (myStorage.get(active) <= 0) {
                        myStorage.remove(active);
                        activeBlocks.remove(p.getUniqueId());
                        updateRelicLore(p, "None");
                        p.sendMessage("§cYou have run out of " + active + "!");
                    }
                }
            } else {
                // With nothing stored, the placement is cancelled, so no conduit block is placed.
                e.setCancelled(true);
                p.sendMessage("§cYou do not have any " + active + " stored in this Relic.");
            }
        }
    }
}
