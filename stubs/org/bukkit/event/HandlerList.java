// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.event;

import java.util.HashSet;
import java.util.Set;

public class HandlerList {
    /** The listeners registered through PluginManager.registerEvents. */
    public static final Set<Listener> LISTENERS = new HashSet<>();

    public static void unregisterAll(Listener listener) { LISTENERS.remove(listener); }
}
