// A stand-in for the Bukkit API, which is not served here: the base of every event.
package org.bukkit.event;

public abstract class Event {
}
