/*
 * Tests two BungeeCord features that act on the connecting hostname and address: a hostname
 * whitelist that kicks players who come through other hostnames, and a ping reply that shows a
 * blacklisted address the blacklist MOTD.
 */
package it;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The hostname filter and the blacklist MOTD on the BungeeCord stand-in.
 */
class BungeeHostnameMotdIT {

    @TempDir
    Path folder;

    @Test
    void hostnameWhitelistKicksOtherHostnames() throws Exception {
        // With WHITELIST mode the "play." entry lets the play hostname through and kicks the
        // other.
        final String antivpn = "Server-hostname:\n  Mode: WHITELIST\n  Hostname:\n  - play.\n";
        try (HostProcess host = HostProcess.host(HostProcess.BUNGEECORD, folder, "http://127.0.0.1:9/", antivpn)) {
            host.await("CytaBex has started successfully!");
            host.send("login good 127.0.0.1 play.example.net");
            host.send("login bad 127.0.0.2 other.example.net");
            host.await("Hostname other\\.example\\.net is blocked!");
            host.await("bad .*HOSTNAME");
            // The allowed player must not have been kicked for the hostname.
            assertFalse(host.output().contains("good error (HOSTNAME)"), host.output());
        }
    }

    @Test
    void blacklistedAddressGetsTheBlacklistMotd() throws Exception {
        // Written before start so the blacklist is loaded from userdata.yml; ping only sees the
        // address, which matches.
        HostProcess.write(folder.resolve("plugins/CytaBex/userdata.yml"), "cheater:\n  uuid: 00000000-0000-0000-0000-000000000001\n  addresses:\n  - 127.0.0.9\n  reason: Cheating\n");
        try (HostProcess host = HostProcess.host(HostProcess.BUNGEECORD, folder, "http://127.0.0.1:9/", "Blacklist-motd:\n  Enabled: true\n")) {
            host.await("CytaBex has started successfully!");
            host.send("ping 127.0.0.9");
            host.await("MOTD: .*Blacklist");
            host.await("Reason: Cheating");
            // An address not in the blacklist gets the proxy's normal MOTD.
            host.send("ping 127.0.0.8");
            host.await("MOTD: A Minecraft Proxy");
        }
    }
}
