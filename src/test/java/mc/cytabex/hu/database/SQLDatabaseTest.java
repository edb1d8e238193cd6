/*
 * Runs SQLDatabase's blacklist and protection calls against a live server using one fixed name and
 * uuid. Setup and teardown delete that name, so rows left from an earlier run don't change the
 * results. The tests also show how repeated writes for one name behave: blacklist addresses
 * accumulate while a protection address is replaced.
 */
package mc.cytabex.hu.database;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import mc.cytabex.hu.createconf.CacheConf;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The blocking store API against MariaDB on 127.0.0.1:3306 (root, empty password, database test).
 */
class SQLDatabaseTest {

    private static final String NAME = "SQLDatabaseTest1";
    private static final String UUID = "00000000-0000-0000-0000-00000000a001";
    private static SQLDatabase database;

    @BeforeAll
    static void connect() {
        CacheConf.USE_SSL = false;
        database = new SQLDatabase("127.0.0.1", "3306", "test", "root", "");
        // Both checks must be false: the host is not "none" (see disabled()) and the login worked;
        // otherwise the tests below would have no database.
        assertFalse(database.disableDatabase());
        assertFalse(database.checkDisconnection());
        // Tables are created before the cleanup so that its deletes have tables to work on in a
        // fresh database.
        database.initializeDatabaseTables();
        cleanup();
    }

    @AfterAll
    static void close() {
        cleanup();
        database.closeConnection();
    }

    /**
     * Removing a name that is not stored just returns false, as the tests show, so cleanup works
     * whether or not rows exist.
     */
    private static void cleanup() {
        database.removeBlacklist(NAME);
        database.removeProtection(NAME);
    }

    @Test
    void blacklist() {
        assertNull(database.getBlacklist(NAME));
        assertTrue(database.setBlacklist(NAME, UUID, "127.0.0.2", "VPN"));
        assertTrue(database.setBlacklist(NAME, UUID, "127.0.0.3", "Proxy"));
        assertTrue(database.setBlacklist(NAME, UUID, "127.0.0.2", "Proxy"));
        Map<String, String> entry = database.getBlacklist(NAME);
        assertEquals(UUID, entry.get("uuid"));
        assertEquals("127.0.0.2, 127.0.0.3", entry.get("address"));
        assertEquals("Proxy", entry.get("reason"));
        assertEquals("Proxy", database.getBlacklistReason("127.0.0.3"));
        assertNull(database.getBlacklistReason("127.0.0.30"));
        assertTrue(database.getBlacklistNames().contains(NAME));
        assertTrue(database.removeBlacklist(NAME));
        // The row is already gone, so the second removal reports false.
        assertFalse(database.removeBlacklist(NAME));
        assertNull(database.getBlacklistReason("127.0.0.3"));
        assertFalse(database.getBlacklistNames().contains(NAME));
    }

    @Test
    void protection() {
        assertNull(database.getProtection(NAME));
        assertTrue(database.setProtection(NAME, UUID, "127.0.0.4"));
        // Unlike the blacklist, a second setProtection replaces the address, leaving only
        // 127.0.0.5.
        assertTrue(database.setProtection(NAME, UUID, "127.0.0.5"));
        Map<String, String> entry = database.getProtection(NAME);
        assertEquals(UUID, entry.get("uuid"));
        assertEquals("127.0.0.5", entry.get("address"));
        assertTrue(database.getProtectionNames().contains(NAME));
        assertTrue(database.removeProtection(NAME));
        assertFalse(database.removeProtection(NAME));
        assertNull(database.getProtection(NAME));
    }

    @Test
    void wrongPassword() {
        SQLDatabase wrong = new SQLDatabase("127.0.0.1", "3306", "test", "root", "wrong-password");
        // A refused login shows up as checkDisconnection returning true, not as an exception from
        // the constructor.
        assertTrue(wrong.checkDisconnection());
        wrong.closeConnection();
    }

    @Test
    void disabled() {
        // The host value "none" marks the database as disabled.
        assertTrue(new SQLDatabase("none", "3306", "test", "root", "").disableDatabase());
    }
}
