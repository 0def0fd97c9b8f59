/* Stand-in for the Bukkit API: registers listeners and calls their @EventHandler methods, lowest priority first. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(Listener listener, Method method) {
    }

    private final List<Handler> handlers = new ArrayList<Handler>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(new Handler(listener, method));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.method().getAnnotation(EventHandler.class).priority()));
    }

    public void callEvent(Object event) throws ReflectiveOperationException {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                // A handler that throws ends the call here, wrapped in InvocationTargetException,
                // where Bukkit logs it and calls the remaining handlers.
                handler.method().invoke(handler.listener(), event);
            }
        }
    }
}
