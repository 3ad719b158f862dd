/*
 * Drives the Builder's Relic plug-in through the Server class in org.bukkit and checks what
 * players see and hold. Each test clears the saved data, starts a server that enables the plug-in
 * from plugin.yml, and joins Steve as an op; alex joins as a non-op where rights matter. Each step
 * is sent as a command or as an interact, click, place or pickup event. Results are read back from
 * messages, inventory slots, the storage screen and item lore. start() rebuilds every field, so
 * stacks kept from before a restart must be put into the new inventory.
 */
package org.valnonex.buildersrelic;

import static org.bukkit.Material.*;
import static org.bukkit.event.block.Action.*;
import static org.bukkit.event.inventory.ClickType.*;
import static org.bukkit.inventory.EquipmentSlot.HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Each test runs the plug-in on the stand-in server, loaded from plugin.yml, in target/plugins/.
class BuildersrelicTest {

    /**
     * Nine distinct block kinds: one of each fills a new relic, whose open slots are 0 to 8, so a
     * tenth kind is refused.
     */
    private static final List<Material> NINE_KINDS = List.of(STONE, DIRT, COBBLESTONE, OAK_PLANKS, OAK_LOG, SAND, GRAVEL, GLASS, BRICKS);

    private Server server;
    private World world;
    private Player steve;
    private PlayerInventory inventory;

    @BeforeEach
    void startFresh() throws Exception {
        // Clears what an earlier test saved; a missing file is fine, as the result is ignored.
        // start() skips this, which lets the restart test read data back.
        new File("plugins/BuildersRelic/data.yml").delete();
        start();
    }

    private void start() throws Exception {
        server = new Server();
        server.start();
        world = server.getWorld();
        steve = server.join("Steve", true);
        inventory = steve.getInventory();
    }

    /**
     * Returns the newest message, which is older than this command if the command sent none.
     */
    private String command(String line) {
        server.dispatchCommand(steve, line);
        return last();
    }

    /**
     * Throws IndexOutOfBoundsException while the player has no messages.
     */
    private String last() { return steve.messages.get(steve.messages.size() - 1); }

    private ItemStack relic() {
        // The relic lands in slot 0, the hand: deposits therefore use slot 1, and clicking slot 0
        // targets the relic.
        command("/giverelic");
        return inventory.getItem(HAND);
    }

    private void interact(Player p, Action action, Block block) { server.callEvent(new PlayerInteractEvent(p, action, block, HAND)); }

    private Inventory top() { return steve.getOpenInventory().getTopInventory(); }

    private Inventory open() {
        // If nothing opens, top() throws NullPointerException, so tests that expect no screen
        // check getOpenInventory() instead.
        interact(steve, LEFT_CLICK_AIR, null);
        return top();
    }

    private void click(boolean top, int slot, ClickType click) {
        server.callEvent(new InventoryClickEvent(steve.getOpenInventory(), top, slot, click));
    }

    private void deposit(Material type, int amount) {
        // A refused deposit stays in slot 1 until the next deposit overwrites it.
        inventory.setItem(1, new ItemStack(type, amount));
        // Opened only when closed, since selecting a stored block closes the screen.
        if (steve.getOpenInventory() == null) open();
        click(false, 1, LEFT);
    }

    // As a protection plug-in leaves it, cancelled before the relic's handler runs.
    private void callCancelled(Event e) {
        e.setCancelled(true);
        // The later placeBlock or pickup makes a fresh, uncancelled event, so the cancelled one
        // must change nothing.
        server.callEvent(e);
    }

    private ItemStack named(Material type) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        // A display name makes the relic refuse the stack, by click or on pickup.
        meta.setDisplayName("Kept");
        item.setItemMeta(meta);
        return item;
    }

    private int stored(Material type) {
        for (ItemStack item : open().getContents()) {
            if (item != null && item.getType() == type) return Integer.parseInt(item.getItemMeta().getLore().get(0).replace("§7Stored: §f", ""));
        }
        return 0;
    }

    private String selected() { return inventory.getItem(HAND).getItemMeta().getLore().get(4); }

    private Block forge(Material... ingredients) {
        Block block = world.getBlockAt(0, 64, 0);
        block.setType(NETHERITE_BLOCK);
        // Dropped one block above the centre; echo shards come as three, the others as one.
        for (Material m : ingredients) world.dropItem(block.getLocation().add(0.5, 1, 0.5), new ItemStack(m, m == ECHO_SHARD ? 3 : 1));
        // Two stars, so a test can tell whether forging took one.
        inventory.setItem(HAND, new ItemStack(NETHER_STAR, 2));
        interact(steve, LEFT_CLICK_BLOCK, block);
        return block;
    }

    @Test
    void aRestartKeepsStoredBlocksCapacityAndAutoDeposit() throws Exception {
        ItemStack relic = relic();
        deposit(STONE, 10);
        // The deposit emptied slot 1, so the star put there pays for the upgrade at slot 49.
        inventory.setItem(1, new ItemStack(NETHER_STAR));
        click(true, 49, LEFT);
        command("/relic autodeposit");
        // The plug-in is disabled and a new server and Steve are built; data.yml stays.
        server.stop();
        start();
        inventory.setItem(HAND, relic);
        assertEquals(10, stored(STONE));
        // Slot 17 is open only because the upgrade to 18 slots was kept.
        assertNull(top().getItem(17));
        // Turning off first shows it was saved as on.
        assertTrue(command("/relic autodeposit").contains("DISABLED"));
    }

    @Test
    void giverelicGivesOpsABoundRelicAndOthersNothing() {
        assertEquals("§6§lBuilder's Relic", relic().getItemMeta().getDisplayName());
        assertEquals("§6[Relic] §fYou received a new Builder's Relic!", last());
        // Slot 8 open, slot 9 locked: a new relic has nine slots.
        assertNull(open().getItem(8));
        assertEquals(GRAY_STAINED_GLASS_PANE, top().getItem(9).getType());
        Player alex = server.join("Alex", false);
        server.dispatchCommand(alex, "/giverelic");
        assertNull(alex.getInventory().getItem(0));
        assertTrue(alex.messages.isEmpty());
    }

    @Test
    void relicListsTheCommandsWithGiverelicForOpsOnly() {
        // The list ends with the op-only /giverelic line, so Steve gets four lines and alex three.
        assertEquals("§7/giverelic §8- §fSpawn a new Relic", command("/relic"));
        assertEquals(4, steve.messages.size());
        Player alex = server.join("Alex", false);
        server.dispatchCommand(alex, "relic");
        assertEquals(3, alex.messages.size());
    }

    @Test
    void relicHelpShowsTheGuide() {
        command("/relic help");
        assertEquals(17, steve.messages.size());
        assertEquals("§6§lBuilder's Relic - Official Guide", steve.messages.get(1));
    }

    @Test
    void relicAutodepositToggles() {
        assertTrue(command("/relic autodeposit").contains("ENABLED"));
        assertTrue(command("/relic autodeposit").contains("DISABLED"));
    }

    @Test
    void forgingUsesTheIngredientsAndDropsAnUnboundRelic() {
        Block block = forge(HEAVY_CORE, TOTEM_OF_UNDYING, ECHO_SHARD);
        assertEquals(AIR, block.getType());
        assertEquals(1, inventory.getItem(HAND).getAmount());
        assertEquals(List.of("lightning"), world.effects);
        // Three drops went in; a leftover stack of one remains at index 0 and the unbound relic at
        // index 1.
        assertEquals(2, world.getEntities().size());
        assertEquals(1, ((Item) world.getEntities().get(0)).getItemStack().getAmount());
        assertEquals("§6§lUnbound Builder's Relic", ((Item) world.getEntities().get(1)).getItemStack().getItemMeta().getDisplayName());
        assertTrue(last().contains("forged in the lightning"));
    }

    @Test
    void forgingWithAnIngredientMissingDoesNothing() {
        Block block = forge(HEAVY_CORE, ECHO_SHARD);
        assertEquals(NETHERITE_BLOCK, block.getType());
        assertEquals(2, inventory.getItem(HAND).getAmount());
        assertEquals(2, world.getEntities().size());
        assertTrue(steve.messages.isEmpty());
    }

    @Test
    void rightClickBindsTheUnboundRelicInHand() {
        forge(HEAVY_CORE, TOTEM_OF_UNDYING, ECHO_SHARD);
        inventory.setItem(HAND, ((Item) world.getEntities().get(1)).getItemStack());
        interact(steve, RIGHT_CLICK_AIR, null);
        assertEquals("§7Owner: §fSteve", inventory.getItem(HAND).getItemMeta().getLore().get(1));
        assertNull(open().getItem(8));
        assertEquals(GRAY_STAINED_GLASS_PANE, top().getItem(9).getType());
    }

    @Test
    void leftClickOpensTheStorageSortedByName() {
        relic();
        deposit(STONE, 5);
        deposit(DIRT, 3);
        // STONE went in first yet DIRT shows first: the screen sorts by name.
        Inventory gui = open();
        assertEquals("§6§lRelic Storage", gui.title);
        assertEquals(DIRT, gui.getItem(0).getType());
        assertEquals("§7Stored: §f3", gui.getItem(0).getItemMeta().getLore().get(0));
        assertEquals(STONE, gui.getItem(1).getType());
        assertEquals(GRAY_STAINED_GLASS_PANE, gui.getItem(9).getType());
        assertEquals(NETHER_STAR, gui.getItem(49).getType());
    }

    @Test
    void someoneElsesRelicNeitherOpensNorPlaces() {
        ItemStack relic = relic();
        Player alex = server.join("Alex", false);
        alex.getInventory().setItem(HAND, relic);
        interact(alex, LEFT_CLICK_AIR, null);
        assertNull(alex.getOpenInventory());
        Block block = world.getBlockAt(5, 64, 5);
        // The server sets the block to the item in hand; AIR afterwards means the plug-in
        // cancelled and it was rolled back.
        server.placeBlock(alex, block);
        server.tick();
        assertEquals(AIR, block.getType());
        // One refusal for opening, one for placing.
        assertEquals(2, alex.messages.size());
        alex.messages.forEach(m -> assertTrue(m.contains("bound to someone else's soul!")));
    }

    @Test
    void clickingABlockStackInTheInventoryStoresIt() {
        relic();
        deposit(STONE, 20);
        assertNull(inventory.getItem(1));
        assertEquals(20, stored(STONE));
    }

    @Test
    void depositRefusesNonBlocksRelicsAndNewKindsWhenFull() {
        relic();
        deposit(DIAMOND, 1);
        assertEquals(DIAMOND, inventory.getItem(1).getType());
        inventory.setItem(1, named(STONE));
        click(false, 1, LEFT);
        assertEquals("Kept", inventory.getItem(1).getItemMeta().getDisplayName());
        click(false, 0, LEFT);
        assertTrue(last().contains("cannot store a Relic inside another Relic!"));
        NINE_KINDS.forEach(m -> deposit(m, 1));
        deposit(GRANITE, 1);
        assertTrue(last().contains("Storage is full!"));
        assertEquals(GRANITE, inventory.getItem(1).getType());
    }

    @Test
    void withdrawingTakesUpTo64AndClearsAnEmptiedSelection() {
        relic();
        deposit(STONE, 100);
        // Selecting closes the screen, hence the open() before withdrawing.
        click(true, 0, LEFT);
        open();
        // From 100 stored, RIGHT takes 64 into slot 1, leaving 36.
        click(true, 0, RIGHT);
        assertEquals(64, inventory.getItem(1).getAmount());
        assertEquals(36, stored(STONE));
        // SHIFT_LEFT takes the other 36 into slot 2, as slot 1 is full; emptying STONE clears the
        // selection.
        click(true, 0, SHIFT_LEFT);
        assertEquals(36, inventory.getItem(2).getAmount());
        assertEquals(0, stored(STONE));
        assertEquals("§7Selected: §fNone", selected());
    }

    @Test
    void aWithdrawThatDoesNotFitKeepsTheRestStored() {
        relic();
        deposit(STONE, 100);
        // Diamond stacks fill slots 1 to 34 and slot 35 holds 60 stone, so just 4 stone fit.
        for (int i = 1; i < 36; i++) inventory.setItem(i, i < 35 ? new ItemStack(DIAMOND, 64) : new ItemStack(STONE, 60));
        // Of the 64 asked for, 4 fit: slot 35 reaches 64 and 100 - 4 = 96 stay stored.
        click(true, 0, RIGHT);
        assertEquals(64, inventory.getItem(35).getAmount());
        assertEquals(96, stored(STONE));
    }

    @Test
    void leftClickingAStoredBlockSelectsIt() {
        relic();
        deposit(STONE, 5);
        click(true, 0, LEFT);
        assertEquals("§7Selected: §fSTONE", selected());
        assertNull(steve.getOpenInventory());
    }

    @Test
    void theStarTakesANetherStarForNineMoreSlots() {
        relic();
        inventory.setItem(1, new ItemStack(NETHER_STAR, 2));
        open();
        // One star is used and capacity goes from 9 to 18: slot 17 opens, 18 stays locked.
        click(true, 49, LEFT);
        assertEquals(1, inventory.getItem(1).getAmount());
        assertNull(top().getItem(17));
        assertEquals(GRAY_STAINED_GLASS_PANE, top().getItem(18).getType());
    }

    @Test
    void upgradingWithoutANetherStarIsRefused() {
        relic();
        open();
        click(true, 49, LEFT);
        assertTrue(last().contains("You need §e1 Nether Star"));
    }

    @Test
    void arrowsTurnThePagesPast45Slots() {
        relic();
        inventory.setItem(1, new ItemStack(NETHER_STAR, 5));
        open();
        // Five upgrades give 9 + 45 = 54 slots, more than the 45 one page shows above its bottom
        // row.
        for (int i = 0; i < 5; i++) click(true, 49, LEFT);
        // Page two holds the 9 slots past 45: slots 0 to 8 open, 9 locked, a back arrow at 45.
        click(true, 53, LEFT);
        assertEquals(ARROW, top().getItem(45).getType());
        assertNull(top().getItem(8));
        assertEquals(GRAY_STAINED_GLASS_PANE, top().getItem(9).getType());
        click(true, 45, LEFT);
        assertEquals(ARROW, top().getItem(53).getType());
    }

    @Test
    void clickingALockedSlotSaysSo() {
        relic();
        open();
        click(true, 9, LEFT);
        assertTrue(last().contains("This slot is locked"));
    }

    @Test
    void placingWithTheRelicBuildsWithTheSelectedBlock() {
        relic();
        deposit(STONE, 2);
        click(true, 0, LEFT);
        Block block = world.getBlockAt(5, 64, 5);
        // A placement cancelled beforehand must use no stone; otherwise the second placement below
        // would find none left.
        callCancelled(new BlockPlaceEvent(block, steve));
        // The server puts the relic's own block down; the plug-in cancels that, so the block
        // reverts to AIR and the relic keeps its count.
        server.placeBlock(steve, block);
        assertEquals(AIR, block.getType());
        assertEquals(1, inventory.getItem(HAND).getAmount());
        // The stone appears one tick later, from a task the handler scheduled.
        server.tick();
        assertEquals(STONE, block.getType());
        assertEquals(List.of("block.stone.place"), world.effects);
        server.placeBlock(steve, world.getBlockAt(6, 64, 5));
        server.tick();
        assertEquals(STONE, world.getBlockAt(6, 64, 5).getType());
        assertEquals("§cYou have run out of STONE!", last());
        assertEquals("§7Selected: §fNone", selected());
    }

    @Test
    void placingWithoutASelectionOrAnyStoredPlacesNothing() {
        relic();
        Block block = world.getBlockAt(5, 64, 5);
        server.placeBlock(steve, block);
        assertTrue(last().contains("select a block first"));
        deposit(STONE, 1);
        click(true, 0, LEFT);
        // A second relic, from slot 1, is held: it has no STONE stored though STONE was selected
        // on the first.
        command("/giverelic");
        inventory.setItem(HAND, inventory.getItem(1));
        server.placeBlock(steve, block);
        server.tick();
        assertEquals("§cYou do not have any STONE stored in this Relic.", last());
        assertEquals(AIR, block.getType());
    }

    @Test
    void autoDepositSendsPickedUpBlocksIntoTheRelic() {
        relic();
        command("/relic autodeposit");
        Item item = world.dropItem(new Location(0, 64, 0), new ItemStack(STONE, 5));
        callCancelled(new EntityPickupItemEvent(steve, item));
        server.pickup(steve, item);
        // Drop gone yet slot 1 empty: the handler cancelled the pickup and removed the drop
        // itself, as an uncancelled pickup would add the stack here.
        assertTrue(world.getEntities().isEmpty());
        assertNull(inventory.getItem(1));
        assertEquals("[action bar] §6+ 5 STONE to Relic", last());
        assertEquals(5, stored(STONE));
    }

    @Test
    void autoDepositLeavesNonBlocksRelicsAndNewKindsWhenFull() {
        relic();
        NINE_KINDS.forEach(m -> deposit(m, 1));
        command("/relic autodeposit");
        command("/giverelic");
        ItemStack other = inventory.getItem(1);
        inventory.setItem(1, null);
        // Each is left to normal pickup and lands in slots 1 to 4: a non-block, a relic, a new
        // kind with storage full, and a named stack.
        for (ItemStack item : List.of(new ItemStack(DIAMOND), other, new ItemStack(GRANITE), named(STONE))) {
            server.pickup(steve, world.dropItem(new Location(0, 64, 0), item));
        }
        assertEquals(DIAMOND, inventory.getItem(1).getType());
        assertTrue(other.isSimilar(inventory.getItem(2)));
        assertEquals(GRANITE, inventory.getItem(3).getType());
        assertEquals("Kept", inventory.getItem(4).getItemMeta().getDisplayName());
    }
}
