// Stand-in for the Paper API (see README.md).
package org.bukkit.inventory;

/**
 * Only the two hands; Paper also has the armour slots.
 */
public enum EquipmentSlot { HAND, OFF_HAND }
