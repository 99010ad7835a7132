// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.util.Transformation;

public class Display extends Entity {
    public enum Billboard { CENTER }

    private Billboard billboard;
    private Transformation transformation;

    public Display(Location location, EntityType type) { super(location, type, 0); }

    public void setBillboard(Billboard billboard) { this.billboard = billboard; }

    public void setTransformation(Transformation transformation) { this.transformation = transformation; }
}
