/*
 * Starts the plug-in on BungeeCord in a temporary folder and checks what it writes: the default
 * files on a first start, and, on a start with bad settings, one backup and corrected files. Both
 * tests stop the host with "end" and expect exit code 0.
 */
package it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-in starts and stops on the BungeeCord stand-in, and its config rules at start.
 */
class BungeeStartIT {

    @TempDir
    Path folder;

    @Test
    void firstStartWritesTheFilesAndShowsBothBanners() throws Exception {
        try (HostProcess host = HostProcess.host(HostProcess.BUNGEECORD, folder, "http://127.0.0.1:9/", null)) {
            host.await("CytaBex has started successfully!");
            // await takes a regular expression, hence the escaped dots in the class name.
            host.await("Main: cord\\.cytabex\\.hu\\.Main");
            host.send("end");
            host.await("CytaBex has shutdown successfully!");
            assertEquals(0, host.waitFor());
            final String output = host.output();
            // Neither a missing key message nor an error may appear on a clean first start.
            assertFalse(output.contains("' not found: "), output);
            assertFalse(output.contains("Error!"), output);
        }
        final Path data = folder.resolve("plugins/CytaBex");
        for (String file : new String[]{"color.yml", "antivpn.yml", "locale/en_US.yml", "customkick.yml", "userdata.yml", "protection.yml"}) {
            assertTrue(Files.exists(data.resolve(file)), file);
        }
    }

    @Test
    void wrongSettingsAreReplacedWithTheirDefaultsAfterOneBackup() throws Exception {
        final Path data = folder.resolve("plugins/CytaBex");
        // Version 0 is older than the plug-in's, so a new customkick.yml with Version 1 is
        // written.
        HostProcess.write(data.resolve("customkick.yml"), "Version: 0\n");
        // The quoted '16' is a string where a number is expected, and xx_XX is not a known locale.
        final String antivpn = "Locale: xx_XX\nUsername-check:\n  Java:\n    Maximum-size: '16'\n";
        try (HostProcess host = HostProcess.host(HostProcess.BUNGEECORD, folder, "http://127.0.0.1:9/", antivpn)) {
            host.await("'Username-check.Java.Maximum-size' not instance");
            host.await("'Locale' value \\(xx_XX\\) is incorrect");
            host.await("New customkick.yml file create!");
            host.await("CytaBex has started successfully!");
            host.send("end");
            assertEquals(0, host.waitFor());
        }
        // The saved file holds the defaults: en_US and the number 16 without quotes.
        final String saved = Files.readString(data.resolve("antivpn.yml"));
        assertTrue(saved.contains("Locale: en_US"), saved);
        assertTrue(saved.contains("Maximum-size: 16"), saved);
        assertTrue(Files.readString(data.resolve("customkick.yml")).contains("Version: 1"));
        final String[] backups = data.resolve("backup").toFile().list();
        // One backup per replaced file, antivpn.yml and customkick.yml, makes two; the message
        // lists what was found.
        assertEquals(2, backups.length, String.join(", ", backups));
        // The first listed backup must not be empty.
        assertTrue(new File(data.resolve("backup").toFile(), backups[0]).length() > 0);
    }
}
