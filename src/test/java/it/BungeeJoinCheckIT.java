/*
 * Covers the BungeeCord join check from start to kick: VPN lookups answered by the services
 * process, in-game notices to admins, webhook posts, automatic blacklisting, username rules, and,
 * with the extra jar, premium UUID lookup, country change and address limiter. PERMISSIONS and
 * antivpn are shared with BungeeCommandsIT and BungeeDatabaseIT.
 */
package it;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Players joining the BungeeCord stand-in go through the join check, with the services stand-in
 * answering for the VPN service and receiving the webhook.
 */
class BungeeJoinCheckIT {

    /**
     * Puts the player admin in the admin group and gives that group cytabex.*, so admin gets the
     * notices.
     */
    static final String PERMISSIONS = "groups:\n  admin:\n  - admin\npermissions:\n  admin:\n  - cytabex.*\n";

    @TempDir
    Path folder;

    /**
     * extra is appended as more top-level yml, so callers add their own sections.
     */
    static String antivpn(String services, String extra) {
        return "Address-check:\n  Blocked: false\nDiscord-webhook:\n  Url: " + services + "webhook\n" + extra;
    }

    @Test
    void vpnIsKickedReportedAndBlacklistedWhileAResidentialAddressPasses() throws Exception {
        try (HostProcess services = HostProcess.services(Files.createDirectories(folder.resolve("services")))) {
            final String url = services.baseUrl();
            HostProcess.write(folder.resolve("config.yml"), PERMISSIONS);
            // Automatic blacklisting writes each VPN kick to userdata.yml, which the next steps
            // read.
            try (HostProcess host = HostProcess.host(HostProcess.BUNGEECORD, folder, url, antivpn(url, "Blacklist-mode:\n  Automatic: true\n"))) {
                host.await("CytaBex has started successfully!");
                host.send("login admin 127.10.0.1");
                host.await("admin joined");
                host.send("login vpnguy 127.20.0.5");
                host.await("vpnguy was kicked");
                host.await("\\[admin\\] .*vpnguy .*VPN");
                services.await("Webhook: .*vpnguy");
                assertTrue(Files.readString(folder.resolve("plugins/CytaBex/userdata.yml")).contains("vpnguy"));
                // Another name from the same VPN address is now refused by the blacklist rather
                // than by the VPN check.
                host.send("login other 127.20.0.5");
                host.await("other .*BLACKLIST");
                host.send("login ab 127.10.0.2");
                host.await("Incorrect username!");
                // A Bedrock player gets the bare reason, without the Custom-kick frame.
                host.send("bedrock vpnbedrock 127.20.0.6");
                host.await("\\.vpnbedrock was kicked: Blocked on the server vpn!");
                assertFalse(host.output().contains("admin was kicked"), host.output());
            }
        }
    }

    @Test
    void throughNLoginWithPremiumUuidsCountryChangesAndTheLimiterKick() throws Exception {
        try (HostProcess services = HostProcess.services(Files.createDirectories(folder.resolve("services")))) {
            final String url = services.baseUrl();
            // Max-count 3 with five logins from one address below makes the limiter kick.
            final String extra = "UUID-fetcher:\n  Mode: PREMIUM\nAddress-limiter:\n  Check: true\n  Max-count: 3\n";
            // The extra jar comes from the nlogin.jar system property and is loaded into the host.
            try (HostProcess host = HostProcess.host(HostProcess.BUNGEECORD, folder, url, antivpn(url, extra), Path.of(System.getProperty("nlogin.jar")))) {
                host.await("CytaBex has started successfully!");
                // A name that the PREMIUM lookup cannot resolve is kicked.
                host.send("login Nobody 127.10.0.1");
                host.await("Failed to retrieve uuid!");
                host.send("login Alice 127.10.0.7");
                host.await("Alice joined");
                // The first check has to record the country before the second login.
                Thread.sleep(2000);
                // The same name from another address range is refused because its country differs
                // from the one recorded.
                host.send("login Alice 127.11.0.7");
                host.await("Failed to deceive the isocode!");
                for (String name : new String[]{"Bob", "Carol", "Steve", "Dave", "Erin"}) host.send("login " + name + " 127.10.0.99");
                host.await("Excessive connections detected from this address!");
                // The limiter report lists the names connected from that address.
                host.await("Connected from 127\\.10\\.0\\.99 address: ");
            }
        }
    }
}
