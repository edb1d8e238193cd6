// A stand-in for Geyser's API, which is not served here: one Bedrock player's connection
// (javaUsername is the prefix and the Bedrock name).
package org.geysermc.geyser.api.connection;

import java.util.UUID;

public record GeyserConnection(UUID javaUuid, String bedrockUsername, String javaUsername) {
}
