/* Stand-in for the Bukkit API: whoever types a command and receives messages. */
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
