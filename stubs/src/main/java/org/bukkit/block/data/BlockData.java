// Stand-in for the Paper API (see README.md).
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.SoundGroup;

public class BlockData {

    private final Material material;

    public BlockData(Material material) { this.material = material; }

    public SoundGroup getSoundGroup() { return new SoundGroup(material); }
}
