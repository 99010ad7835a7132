// Stand-in for the server's API; a real server provides the real one.
package org.bukkit.command;

public abstract class Command {}
