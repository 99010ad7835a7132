// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.plugin;

import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {
    public void registerEvents(Listener listener, Plugin plugin) { HandlerList.LISTENERS.add(listener); }
}
