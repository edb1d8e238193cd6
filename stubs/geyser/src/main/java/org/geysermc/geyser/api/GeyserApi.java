// A stand-in for Geyser's API, which is not served here: a plain in-memory registry of the
// Bedrock connections that a host stand-in's `bedrock` line adds.
package org.geysermc.geyser.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GeyserApi {

    private static final GeyserApi API = new GeyserApi();
    private static final String PREFIX = ".";

    private final Map<UUID, String> connections = new ConcurrentHashMap<>();

    private GeyserApi() {
    }

    public static GeyserApi api() {
        return API;
    }

    public boolean isBedrockPlayer(UUID uuid) {
        return uuid != null && connections.containsKey(uuid);
    }

    public String usernamePrefix() {
        return PREFIX;
    }

    /** The stand-in's own: registers a Bedrock player (the bedrock name without the prefix). */
    public void addConnection(UUID uuid, String bedrockUsername) {
        connections.put(uuid, bedrockUsername);
    }

    /** The stand-in's own: forgets a Bedrock player. */
    public void removeConnection(UUID uuid) {
        connections.remove(uuid);
    }
}
