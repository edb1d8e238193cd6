// A stand-in for the Bukkit API, which is not served here: an online player, with only the members
// the plug-in calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    UUID getUniqueId();

    InetSocketAddress getAddress();

    boolean isOnline();

    void kickPlayer(String message);
}
