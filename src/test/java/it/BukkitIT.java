/*
 * Runs the plug-in on the Bukkit host process and drives it through console lines: "login" and
 * "bedrock" connect players, "end" stops the server. await takes a regular expression and waits
 * for a matching output line, so dots and brackets are escaped. The second test runs two hosts one
 * after the other in the same folder, and the services process stays up for both, answering the
 * VPN lookups and logging webhook posts.
 */
package it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in on the Bukkit stand-in: start and stop, and the join check with the services
 * stand-in answering for the VPN service.
 */
class BukkitIT {

    @TempDir
    Path folder;

    /**
     * The webhook address points at the services process, so a post shows up there as a "Webhook:"
     * line; mode becomes UUID-fetcher.Mode.
     */
    static String antivpn(String services, String mode) {
        return "Address-check:\n  Blocked: false\nUUID-fetcher:\n  Mode: " + mode + "\n"
                + "Username-check:\n  Bedrock:\n    Enabled: true\n"
                + "Discord-webhook:\n  Url: " + services + "webhook\n";
    }

    @Test
    void firstStartWritesTheFilesAndShowsBothBanners() throws Exception {
        // No antivpn.yml is passed, so the plug-in writes all its default files on this first
        // start.
        try (HostProcess host = HostProcess.host(HostProcess.BUKKIT, folder, "http://127.0.0.1:9/", null)) {
            host.await("CytaBex has started successfully!");
            host.await("Main: bukkit\\.cytabex\\.hu\\.Main");
            host.await("Done! Server started");
            host.send("end");
            host.await("CytaBex has shutdown successfully!");
            // Exit code 0 means the stop went through without a crash.
            assertEquals(0, host.waitFor());
            final String output = host.output();
            assertFalse(output.contains("' not found: "), output);
            assertFalse(output.contains("Error!"), output);
        }
        final Path data = folder.resolve("plugins/CytaBex");
        // Each file named here must exist after the first start; the assertion message names the
        // missing one.
        for (String file : new String[]{"color.yml", "antivpn.yml", "locale/en_US.yml", "customkick.yml", "userdata.yml", "protection.yml"}) {
            assertTrue(Files.exists(data.resolve(file)), file);
        }
    }

    @Test
    void behindAProxyTheUuidModeMustBeFixedAndThenEveryJoinIsChecked() throws Exception {
        // With bungeecord true the server counts as behind a proxy, as BukkitCreateConfTest shows
        // for this key.
        HostProcess.write(folder.resolve("spigot.yml"), "settings:\n  bungeecord: true\n");
        HostProcess.write(folder.resolve("server.yml"), "permissions:\n  admin:\n  - cytabex.*\n");
        try (HostProcess services = HostProcess.services(Files.createDirectories(folder.resolve("services")))) {
            final String url = services.baseUrl();
            // AUTO is refused behind a proxy: the plug-in still starts, but each login is kicked
            // with the invalid mode message.
            try (HostProcess host = HostProcess.host(HostProcess.BUKKIT, folder, url, antivpn(url, "AUTO"))) {
                host.await("Done! Server started");
                host.send("login steve 127.10.0.1");
                host.await("steve was kicked");
                host.await("Invalid UUID-fetcher mode in antivpn.yml file!");
                host.send("end");
                assertEquals(0, host.waitFor());
            }
            // The same folder is reused, so the spigot.yml and server.yml written above still
            // apply.
            try (HostProcess host = HostProcess.host(HostProcess.BUKKIT, folder, url, antivpn(url, "CRACKED"))) {
                host.await("Done! Server started");
                // server.yml grants admin cytabex.*, so admin joins and later receives the in-game
                // notice about the kicked VPN user.
                host.send("login admin 127.10.0.1");
                host.await("admin joined");
                host.send("login vpnguy 127.20.0.5");
                host.await("vpnguy was kicked");
                host.await("Blocked on the server vpn!");
                host.await("\\[admin\\] .*vpnguy .*VPN");
                services.await("Webhook: .*vpnguy");
                host.send("login ab 127.10.0.2");
                host.await("ab was kicked");
                host.await("Incorrect username!");
                // A Bedrock name carries the prefix "." that the Java rules refuse; the Bedrock
                // rules check the name without it.
                host.send("bedrock Steve_B 127.10.0.3");
                // The joined line shows the name with the "." prefix, while the length rules ran
                // on "Steve_B" without it.
                host.await("\\.Steve_B joined");
                host.send("bedrock a 127.10.0.4");
                host.await("\\.a was kicked: Incorrect username!");
                host.send("end");
                host.await("CytaBex has shutdown successfully!");
                assertEquals(0, host.waitFor());
                final String output = host.output();
                // Read at the end so that no kick anywhere in the run is missed.
                assertFalse(output.contains("admin was kicked"), output);
                assertFalse(output.contains(".Steve_B was kicked"), output);
            }
        }
    }
}
