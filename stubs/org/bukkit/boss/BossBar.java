// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/** Prints its title to the players who see it when the title changes, and when it hides. */
public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private double progress;

    public BossBar(String title) { this.title = title; }

    public void addPlayer(Player player) { players.add(player); }

    public void removeAll() {
        players.forEach(p -> p.show("boss bar", "hidden"));
        players.clear();
    }

    public void setTitle(String title) {
        if (!title.equals(this.title)) players.forEach(p -> p.show("boss bar", title));
        this.title = title;
    }

    public void setProgress(double progress) { this.progress = progress; }
}
