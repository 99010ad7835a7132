// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundGroup;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location getLocation() { return new Location(world, x, y, z, 0, 0); }

    public Material getType() { return world.getType(x, y, z); }

    public void setType(Material type, boolean applyPhysics) { world.setType(x, y, z, type); }

    /** Every block here breaks with the sound of stone. */
    public SoundGroup getBlockSoundGroup() { return () -> Sound.BLOCK_STONE_BREAK; }
}
