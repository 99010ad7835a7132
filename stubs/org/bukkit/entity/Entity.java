// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final EntityType type;
    private final double height;
    protected Location location;
    private boolean dead, persistent = true;

    public Entity(Location location, EntityType type, double height) {
        this.location = location;
        this.type = type;
        this.height = height;
    }

    public UUID getUniqueId() { return uniqueId; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public Server getServer() { return getWorld().getServer(); }

    public double getHeight() { return height; }

    public EntityType getType() { return type; }

    public boolean isDead() { return dead; }

    public void setPersistent(boolean persistent) { this.persistent = persistent; }

    /**
     * Always succeeds and fires no teleport event, unlike a real server, where a teleport can be
     * cancelled or fail.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    /** Takes the entity out of its world. */
    public void remove() {
        dead = true;
        getWorld().getEntities().remove(this);
    }
}
