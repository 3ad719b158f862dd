// Stand-in for the Paper server (see README.md): loads one plug-in from plugin.yml, runs its commands,
// calls its events, runs its tasks tick by tick, and stops it.
package org.bukkit;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();
    private Map<String, Map<String, String>> commands;
    private JavaPlugin plugin;

    /**
     * Each new Server replaces the static one, where Bukkit.setServer throws once a server is set.
     */
    public Server() { Bukkit.server = this; }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld() { return world; }

    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) { description = new Yaml().load(in); }
        commands = (Map<String, Map<String, String>>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, (String) description.get("name"));
        plugin.onEnable();
    }

    public Player join(String name, boolean op) { return new Player(world, name, op); }

    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        String name = words[0].toLowerCase();
        // A false result sends the usage text unchanged; Bukkit first replaces <command> in it
        // with the label used.
        if (!commands.containsKey(name)) sender.sendMessage("Unknown command: " + name);
        else if (!plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length)))
            sender.sendMessage(commands.get(name).get("usage"));
    }

    public <T extends Event> T callEvent(T event) {
        pluginManager.callEvent(event);
        return event;
    }

    // As the host does: the block in hand is set, and taken back if the event is cancelled.
    public void placeBlock(Player player, Block block) {
        ItemStack hand = player.getInventory().getItem(EquipmentSlot.HAND);
        Material before = block.getType();
        block.setType(hand.getType());
        if (callEvent(new BlockPlaceEvent(block, player)).isCancelled()) block.setType(before);
        else hand.setAmount(hand.getAmount() - 1);
    }

    public void pickup(Player player, Item item) {
        if (callEvent(new EntityPickupItemEvent(player, item)).isCancelled()) return;
        player.getInventory().addItem(item.getItemStack());
        item.remove();
    }

    public void tick() { scheduler.tick(); }

    public void stop() { plugin.onDisable(); }
}
