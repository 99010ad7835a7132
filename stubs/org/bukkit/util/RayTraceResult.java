// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class RayTraceResult {
    private final Block hitBlock;
    private final Entity hitEntity;

    public RayTraceResult(Block hitBlock, Entity hitEntity) { this.hitBlock = hitBlock; this.hitEntity = hitEntity; }

    public Block getHitBlock() { return hitBlock; }

    public Entity getHitEntity() { return hitEntity; }
}
