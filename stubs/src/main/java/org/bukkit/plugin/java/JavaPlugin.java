// Stand-in for Bukkit's JavaPlugin: a plug-in's name, commands, logger, data folder and enabled state.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {
    private String name;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private boolean enabled;

    // Called by the plugin manager with what the plug-in's plugin.yml declares.
    public final void init(String name, Collection<String> commandNames) {
        this.name = name;
        for (String c : commandNames) commands.put(c.toLowerCase(Locale.ROOT), new PluginCommand(c, this));
    }

    public String getName() { return name; }
    public Logger getLogger() { return Logger.getLogger(name); }
    public File getDataFolder() { return new File(Bukkit.getWorldContainer(), "plugins/" + name); }
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    public boolean isEnabled() { return enabled; }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        // An exception from onEnable or onDisable propagates with enabled already changed, while
        // Bukkit catches and logs it.
        if (enabled) onEnable(); else onDisable();
    }

    public void onEnable() {}
    public void onDisable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
}
