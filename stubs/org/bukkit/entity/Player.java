// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/** Prints what the player sees or hears. */
public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private String actionBar = "";

    public Player(Location location, String name) {
        super(location, EntityType.PLAYER);
        this.name = name;
    }

    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    public String getName() { return name; }

    @Override
    public void sendMessage(String message) { show("chat", message); }

    /** Shown only when its text changes. */
    public void sendActionBar(Component message) {
        String text = Server.plain(message);
        if (!text.equals(actionBar)) show("action bar", actionBar = text);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title", (title + " " + subtitle).trim());
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) { show("sound", sound); }

    /** Prints a line for this player: Alex's as it is, another's with the name first. */
    public void show(String kind, Object what) {
        getServer().show(getServer().getOnlinePlayers().iterator().next() == this ? kind : name + " " + kind, what);
    }
}
