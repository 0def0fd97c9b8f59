/* Stand-in for the Bukkit API: runs repeating tasks on the server's ticks. */
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private long currentTick;
    /**
     * Each task's next tick to run and its period.
     */
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<Runnable, long[]>();

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.put(task, new long[] {currentTick + delay, period});
        return tasks.size();
    }

    public void tick() {
        currentTick++;
        for (Map.Entry<Runnable, long[]> task : tasks.entrySet()) {
            long[] timing = task.getValue();
            if (timing[0] <= currentTick) {
                timing[0] = currentTick + timing[1];
                task.getKey().run();
            }
        }
    }
}
