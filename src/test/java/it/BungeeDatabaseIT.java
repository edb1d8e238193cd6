/*
 * Checks that blacklist and protection rows written straight into MariaDB act on logins, and that
 * a wrong database password is reported while logins are refused with the database error. The
 * first test needs a database server on the local host port 3306 with a test database and a root
 * user with an empty password.
 */
package it;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The blacklist and the IP guard kept in MariaDB act at login as they do from the files.
 */
class BungeeDatabaseIT {

    @TempDir
    Path folder;

    /**
     * The password is quoted so that an empty one stays an empty string in the yml.
     */
    static String antivpn(String services, String password) {
        return BungeeJoinCheckIT.antivpn(services, "Database:\n  Hostname: 127.0.0.1\n  Port: '3306'\n  Database: test\n  Username: root\n  Password: '" + password + "'\n");
    }

    /**
     * Binds each value in order to the statement's 1-based parameters.
     */
    static void execute(Connection connection, String sql, String... values) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) statement.setString(i + 1, values[i]);
            statement.executeUpdate();
        }
    }

    @Test
    void databaseEntriesActAtLogin() throws Exception {
        try (HostProcess services = HostProcess.services(Files.createDirectories(folder.resolve("services")));
             Connection connection = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "")) {
            final String url = services.baseUrl();
            try (HostProcess host = HostProcess.host(HostProcess.BUNGEECORD, folder, url, antivpn(url, ""))) {
                host.await("CytaBex has started successfully!");
                // Earlier leftovers are removed before inserting, so a rerun after a failed
                // cleanup does not duplicate the rows; this runs only after the start message.
                execute(connection, "DELETE FROM cytabex_blacklist WHERE name = ?", "dbcheater");
                execute(connection, "DELETE FROM cytabex_protection WHERE name = ?", "dbadmin");
                execute(connection, "INSERT INTO cytabex_blacklist (name, uuid, addresses, reason) VALUES (?, ?, ?, ?)", "dbcheater", "none", "127.10.0.66", "Database ban");
                execute(connection, "INSERT INTO cytabex_protection (name, uuid, address) VALUES (?, ?, ?)", "dbadmin", "none", "127.10.0.1");
                // Only the address matches the inserted blacklist row, and the login is kicked
                // with its reason.
                host.send("login someone 127.10.0.66");
                host.await("Database ban");
                // The protected name from a different address than the stored one is refused.
                host.send("login dbadmin 127.10.0.2");
                host.await("The user is under protection!");
            } finally {
                execute(connection, "DELETE FROM cytabex_blacklist WHERE name = ?", "dbcheater");
                execute(connection, "DELETE FROM cytabex_protection WHERE name = ?", "dbadmin");
            }
        }
    }

    @Test
    void wrongPasswordIsReportedAndLoginsGetTheDatabaseKick() throws Exception {
        // No services process is started, as none is needed before the database kick.
        try (HostProcess host = HostProcess.host(HostProcess.BUNGEECORD, folder, "http://127.0.0.1:9/", antivpn("http://127.0.0.1:9/", "wrong"))) {
            // The database server's refusal shows in the log, and the plug-in still finishes
            // starting.
            host.await("Access denied");
            host.await("CytaBex has started successfully!");
            host.send("login player 127.10.0.3");
            host.await("A database error occurred!");
        }
    }
}
