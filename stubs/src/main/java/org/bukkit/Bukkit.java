// Stand-in for Bukkit's static entry point: every call goes to the current Server.
package org.bukkit;

import java.io.File;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static File getWorldContainer() { return server.getWorldContainer(); }
    public static void broadcastMessage(String message) { server.broadcastMessage(message); }
}
