/*
 * Drives the BungeeCord host through console commands and one player command, and checks after
 * each command what the next login does. Entries made here live only in this test's folder, and
 * the blacklist part adds, uses and removes an entry in that order. The count at the end relies on
 * that order.
 */
package it;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin commands, typed on the BungeeCord stand-in's console and by players.
 */
class BungeeCommandsIT {

    @TempDir
    Path folder;

    @Test
    void commandsChangeWhatTheJoinCheckDoes() throws Exception {
        try (HostProcess services = HostProcess.services(Files.createDirectories(folder.resolve("services")))) {
            final String url = services.baseUrl();
            // The shared permissions only give the admin group cytabex.*, so guest has no command
            // access.
            HostProcess.write(folder.resolve("config.yml"), BungeeJoinCheckIT.PERMISSIONS);
            final String antivpn = BungeeJoinCheckIT.antivpn(url, "");
            try (HostProcess host = HostProcess.host(HostProcess.BUNGEECORD, folder, url, antivpn)) {
                host.await("CytaBex has started successfully!");
                host.send("login guest 127.10.0.1");
                host.await("guest joined");
                // "as guest" runs the command as that player, whose answer is printed with the
                // name in brackets.
                host.send("as guest blacklist list");
                host.await("\\[guest\\] .*You do not have access");

                host.send("blacklist add cheater 127.10.0.66 Cheating here");
                host.await("cheater .*has been added");
                // A new name from the blacklisted address is kicked with the stored reason, so the
                // match is made by address.
                host.send("login someone 127.10.0.66");
                host.await("Cheating here");
                host.send("blacklist check cheater");
                host.await("Reason \\(Cheating here\\)");
                host.send("blacklist remove cheater");
                host.send("login someone 127.10.0.66");
                host.await("someone joined");
                // IPv6 in its compressed notation is taken, and stops the player joining from it.
                host.send("blacklist add sixer ::1 Compressed here");
                host.await("sixer .*has been added");
                host.send("login viewer ::1");
                host.await("^Compressed here");
                // With no arguments the command prints its usage, including the add form.
                host.send("blacklist");
                host.await("/blacklist add \\(user\\) \\(address\\) \\(reason\\)");

                host.send("protection add tom 127.10.0.50");
                host.await("User tom protected successfully!");
                // tom was protected with address .50, so a login from .51 is refused.
                host.send("login tom 127.10.0.51");
                host.await("The user is under protection!");

                host.send("addresslimiter list 127.10.0.1");
                host.await("Address limiter disabled!");
                host.send("checker 127.20.0.5");
                host.await("User check successful: \\(127\\.20\\.0\\.5\\)");

                // The appended Username-check section sets the minimum to 6, and after reload
                // "short", 5 letters, is refused.
                Files.writeString(folder.resolve("plugins/CytaBex/antivpn.yml"), antivpn + "Username-check:\n  Java:\n    Minimum-size: 6\n");
                host.send("cytabex reload");
                host.await("Reload successfully! \\(v4\\.7\\)");
                host.send("login short 127.10.0.5");
                host.await("Incorrect username!");
                // Added, kicked, checked: after the removal nobody is kicked for it again.
                assertEquals(3, host.output().lines().filter(line -> line.contains("Cheating here")).count(), host.output());
            }
        }
    }
}
