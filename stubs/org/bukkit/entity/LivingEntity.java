// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.entity;

import org.bukkit.Location;

/** A mob or player; every one here is 1.8 blocks tall. */
public class LivingEntity extends Entity {
    public LivingEntity(Location location, EntityType type) { super(location, type, 1.8); }
}
