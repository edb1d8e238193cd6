// A stand-in for the Bukkit API, which is not served here: whoever receives messages, with only the
// members the plug-in calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
