// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Fired as a player leaves the server. */
public class PlayerQuitEvent {
    private final Player player;

    public PlayerQuitEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}
