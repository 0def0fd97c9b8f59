/* Stand-in for the Bukkit API: the order of event handlers, lowest first. */
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    NORMAL
}
