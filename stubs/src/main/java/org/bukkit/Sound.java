// Stand-in for the Paper API (see README.md).
package org.bukkit;

public record Sound(String key) {}
