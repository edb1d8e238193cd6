// A stand-in for the Bukkit API, which is not served here: fired on the main thread once a player
// is online.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerJoinEvent extends Event {

    private final Player player;

    public PlayerJoinEvent(Player player, String joinMessage) {
        // The join message is dropped here; Bukkit keeps it for getJoinMessage.
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
