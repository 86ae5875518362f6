// Stand-in for Bukkit's PluginManager: loads the plug-ins that plugin.yml files on the class path name, enables each
// after those it depends on, and calls events on their @EventHandler methods.
package org.bukkit.plugin;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler info) {}

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<JavaPlugin, List<String>> pending = new HashMap<>();
    private final List<JavaPlugin> enableOrder = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public void loadPlugins(String... skipped) throws Exception {
        for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            Map<String, Object> yml;
            try (InputStream in = url.openStream()) { yml = new Yaml().load(in); }
            String name = (String) yml.get("name");
            if (List.of(skipped).contains(name)) continue;
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(name, ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet());
            plugins.put(name, plugin);
            pending.put(plugin, (List<String>) yml.getOrDefault("depend", List.of()));
        }
        plugins.values().forEach(this::enableAfterDepends);
    }

    private void enableAfterDepends(JavaPlugin plugin) {
        List<String> depends = pending.remove(plugin);
        if (depends == null) return;
        // A missing dependency is skipped and the plug-in still enables, whereas Bukkit doesn't
        // load a plug-in whose depend is absent.
        for (String name : depends) if (getPlugin(name) != null) enableAfterDepends(getPlugin(name));
        plugin.getLogger().info("Enabling " + plugin.getName());
        enableOrder.add(plugin);
        plugin.setEnabled(true);
    }

    public JavaPlugin getPlugin(String name) { return plugins.get(name); }
    public Collection<JavaPlugin> getPlugins() { return plugins.values(); }

    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getName());
        plugin.setEnabled(false);
        handlers.removeIf(h -> h.plugin() == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
    }

    public void disablePlugins() {
        for (int i = enableOrder.size() - 1; i >= 0; i--) disablePlugin(enableOrder.get(i));
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are found, so private handlers that Bukkit would register are missed
        // here.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1) handlers.add(new Handler(plugin, listener, m, info));
        }
    }

    public void callEvent(Event event) {
        List<Handler> called = handlers.stream().filter(h -> h.method().getParameterTypes()[0].isInstance(event))
            .sorted(Comparator.comparing(h -> h.info().priority())).toList();
        for (Handler h : called) {
            if (event.isCancelled() && h.info().ignoreCancelled()) continue;
            // A failing handler stops the event here and the exception propagates, while Bukkit
            // logs it and keeps calling the other handlers.
            try { h.method().invoke(h.listener(), event); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }
    }
}
