// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.plugin.java;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;

    /** Called by the server that loads the plugin, before onEnable. */
    public final void init(Server server) { this.server = server; }

    public Server getServer() { return server; }

    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    public void onEnable() {}

    public void onDisable() {}
}
