// Stand-in for Bukkit's scheduler: tasks run on the server's ticks, once after a delay or then every period.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        final JavaPlugin plugin; final Runnable runnable; final long period; long due;
        Task(JavaPlugin plugin, Runnable runnable, long due, long period) { this.plugin = plugin; this.runnable = runnable; this.due = due; this.period = period; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) { tasks.add(new Task(plugin, task, tick + Math.max(1, delay), 0)); }
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, tick + Math.max(1, delay), Math.max(1, period)));
    }
    public void cancelTasks(JavaPlugin plugin) { tasks.removeIf(t -> t.plugin == plugin); }

    public void tick() {
        tick++;
        for (Task t : new ArrayList<>(tasks)) {
            if (t.due > tick || !tasks.contains(t)) continue;
            if (t.period > 0) t.due += t.period; else tasks.remove(t);
            // An exception here ends this tick's loop and leaves Server.tick, while Bukkit logs a
            // task's exception and runs the rest.
            t.runnable.run();
        }
    }
}
