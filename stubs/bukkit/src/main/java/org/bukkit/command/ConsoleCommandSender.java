// A stand-in for the Bukkit API, which is not served here: the server console.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
