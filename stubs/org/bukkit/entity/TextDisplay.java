// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Server;

/** The price tag: prints where it shows, what it says, and when it goes. */
public class TextDisplay extends Display {
    private Color backgroundColor;
    private boolean shadowed, seeThrough, defaultBackground;
    private String text;

    public TextDisplay(Location location) { super(location, EntityType.TEXT_DISPLAY); }

    public void setBackgroundColor(Color color) { backgroundColor = color; }

    public void setShadowed(boolean shadowed) { this.shadowed = shadowed; }

    public void setSeeThrough(boolean seeThrough) { this.seeThrough = seeThrough; }

    public void setDefaultBackground(boolean defaultBackground) { this.defaultBackground = defaultBackground; }

    /** The first text shows the tag where it was spawned. */
    public void text(Component text) {
        String plain = Server.plain(text);
        if (!plain.equals(this.text)) show(this.text == null ? "spawned at " + location + ": " + plain : "text " + plain);
        this.text = plain;
    }

    @Override
    public boolean teleport(Location to) {
        if (!to.toString().equals(location.toString())) show("moved to " + to);
        return super.teleport(to);
    }

    @Override
    public void remove() {
        show("removed");
        super.remove();
    }

    private void show(String what) { getServer().show("price tag", what); }
}
