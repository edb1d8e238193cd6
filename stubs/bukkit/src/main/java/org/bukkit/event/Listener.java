// A stand-in for the Bukkit API, which is not served here: marks a class whose @EventHandler
// methods receive events.
package org.bukkit.event;

public interface Listener {
}
