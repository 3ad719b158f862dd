// Stand-in for the Paper API (see README.md).
package org.bukkit.event.inventory;

/**
 * Fewer constants than Paper's, which also has MIDDLE and DROP.
 */
public enum ClickType { LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT }
