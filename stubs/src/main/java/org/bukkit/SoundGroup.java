// Stand-in for the Paper API (see README.md): every block's place sound is named after it.
package org.bukkit;

public class SoundGroup {

    private final Material material;

    public SoundGroup(Material material) { this.material = material; }

    public Sound getPlaceSound() { return new Sound("block." + material.name().toLowerCase() + ".place"); }
}
