package mc.cytabex.hu.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.state.Reason;
import mc.cytabex.hu.state.Tristate;
import mc.cytabex.hu.utils.PlatformUtils;

/**
 * The database twin of the file store (CreateUserdata). One connection is shared and every use of
 * it is synchronized. Blacklist rows keep the addresses of one name in a single comma-joined
 * column, so an address matches through FIND_IN_SET.
 */
public class SQLDatabase {

    /**
     * Table names are joined into the SQL rather than bound. Only these constants go there, while
     * every value travels as a parameter.
     */
    private static final String BLACKLIST = "cytabex_blacklist";
    private static final String PROTECTION = "cytabex_protection";

    private final String host;
    private final String port;
    private final String database;
    private final String user;
    private final String password;
    /**
     * getConnection opens this when needed and closeConnection sets it to null. Both hold the
     * object's lock.
     */
    private Connection connection;

    public SQLDatabase(String host, String port, String database, String user, String password) {
        this.host = host;
        this.port = port;
        this.database = database;
        this.user = user;
        this.password = password;
    }

    /**
     * The database is off while any setting is left at "none" (the config default).
     */
    public boolean disableDatabase() {
        // Example: a port of 'None' also turns the database off, because case is ignored. A null
        // setting counts the same.
        for (String setting : new String[]{host, port, database, user, password}) {
            if (setting == null || setting.equalsIgnoreCase("none")) return true;
        }
        return false;
    }

    /**
     * Start-up check: true when no connection can be opened; the error goes to the console.
     */
    public boolean checkDisconnection() {
        try {
            // The connection opened here stays open for the later queries.
            getConnection();
            return false;
        } catch (SQLException ex) {
            ConsoleSender.sendError("&cError! &cFailed to connect to the database: &5" + ex.getMessage());
            return true;
        }
    }

    public void initializeDatabaseTables() {
        try {
            // IF NOT EXISTS lets this run on every start, but existing tables keep their old
            // columns. name is the key, so setBlacklist and setProtection update the row rather
            // than adding a second one.
            update("CREATE TABLE IF NOT EXISTS " + BLACKLIST + " (name VARCHAR(64) NOT NULL PRIMARY KEY, uuid VARCHAR(36), addresses TEXT, reason TEXT)");
            update("CREATE TABLE IF NOT EXISTS " + PROTECTION + " (name VARCHAR(64) NOT NULL PRIMARY KEY, uuid VARCHAR(36), address VARCHAR(64))");
        } catch (SQLException ex) {
            ConsoleSender.sendError("&cError! &cFailed to create the database tables: &5" + ex.getMessage());
        }
    }

    public synchronized void closeConnection() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException ignored) {
            // The connection is dropped either way.
        }
        connection = null;
    }

    /**
     * Off the calling thread: reopens the connection when it is closed or no longer valid, then
     * passes whether the database can be used.
     */
    public boolean reconnect(Consumer<Boolean> consumer, boolean checkSynchronously) {
        // Gives false without running anything when the consumer is null. Otherwise it gives the
        // result of scheduling.
        return consumer != null && PlatformUtils.runTaskAsynchronously(() -> {
            boolean connected = false;
            try {
                getConnection();
                connected = true;
            } catch (SQLException ex) {
                PlatformUtils.sendError("&cError! &cFailed to reconnect to the database!", ex);
            }
            // The callback runs after a failure too, so the caller always learns the outcome.
            PlatformUtils.callback(consumer, connected, checkSynchronously);
        });
    }

    /**
     * UNSUCCESS when the name or uuid is protected with another address, ERROR when the database
     * cannot answer.
     */
    public boolean checkIPGuard(String name, String uuid, String address, Consumer<Tristate> consumer, boolean checkSynchronously) {
        return consumer != null && PlatformUtils.runTaskAsynchronously(()
                -> PlatformUtils.callback(consumer, getIPGuard(name, uuid, address), checkSynchronously));
    }

    private Tristate getIPGuard(String name, String uuid, String address) {
        try {
            // <=> is the null-safe equality, so a row without an address counts as another address.
            return query("SELECT COUNT(*) FROM " + PROTECTION + " WHERE (name = ? OR uuid = ?) AND NOT (address <=> ?)",
                    result -> result.next() && result.getInt(1) > 0, name, uuid, address) ? Tristate.UNSUCCESS : Tristate.SUCCESS;
        } catch (SQLException ex) {
            PlatformUtils.sendError("&cError! &cFailed to read the IP guard from the database!", ex);
            return Tristate.ERROR;
        }
    }

    /**
     * UNSUCCESS with the stored reason when a blacklist row matches by name, uuid or address.
     */
    public boolean getReason(String name, String uuid, String address, Consumer<Reason> consumer, boolean checkSynchronously) {
        return consumer != null && PlatformUtils.runTaskAsynchronously(()
                -> PlatformUtils.callback(consumer, findReason(name, uuid, address), checkSynchronously));
    }

    private Reason findReason(String name, String uuid, String address) {
        try {
            return query("SELECT reason FROM " + BLACKLIST + " WHERE name = ? OR uuid = ? OR FIND_IN_SET(?, addresses) LIMIT 1", result -> {
                if (!result.next()) return new Reason(Tristate.SUCCESS, null);
                // A kick needs a text, so a row without a reason kicks with the default one.
                final String reason = result.getString(1);
                return new Reason(Tristate.UNSUCCESS, reason != null && !reason.trim().isEmpty() ? reason : CacheConf.NO_REASON);
            }, name, uuid, address);
        } catch (SQLException ex) {
            PlatformUtils.sendError("&cError! &cFailed to read the blacklist from the database!", ex);
            // ERROR still carries a text for the kick message.
            return new Reason(Tristate.ERROR, CacheConf.A_DATABASE_ERROR_OCCURRED);
        }
    }

    // Blocking store API for the commands and the MOTD. Errors go straight to the console, so these
    // also work where PlatformUtils cannot load.

    /**
     * Adds the address to the name's row (kept once) and replaces its uuid and reason.
     */
    public boolean setBlacklist(String name, String uuid, String address, String reason) {
        // The eight values fill the placeholders in order: four for the insert, then uuid, reason
        // and the address twice for the update.
        try {
            update("INSERT INTO " + BLACKLIST + " (name, uuid, addresses, reason) VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE uuid = ?, reason = ?, "
                    + "addresses = IF(FIND_IN_SET(?, addresses), addresses, CONCAT_WS(',', NULLIF(addresses, ''), ?))",
                    name, uuid, address, reason, uuid, reason, address, address);
            return true;
        } catch (SQLException ex) {
            return error(ex, false);
        }
    }

    public boolean removeBlacklist(String name) {
        try {
            // True only when a row was deleted, so a name that is not listed gives false.
            return update("DELETE FROM " + BLACKLIST + " WHERE name = ?", name) > 0;
        } catch (SQLException ex) {
            return error(ex, false);
        }
    }

    /**
     * Keys "uuid", "address" (the addresses joined with ", ") and "reason"; null when not listed.
     */
    public Map<String, String> getBlacklist(String name) {
        try {
            return query("SELECT uuid, addresses, reason FROM " + BLACKLIST + " WHERE name = ?", result -> {
                if (!result.next()) return null;
                final String addresses = result.getString(2);
                final Map<String, String> entry = new HashMap<>();
                entry.put("uuid", result.getString(1));
                entry.put("address", addresses != null ? addresses.replace(",", ", ") : "");
                // The reason is returned as stored and may be null. Only findReason puts in the
                // default.
                entry.put("reason", result.getString(3));
                return entry;
            }, name);
        } catch (SQLException ex) {
            // A failed query gives null, the same as a name that is not listed. The error goes to
            // the console.
            return error(ex, null);
        }
    }

    public List<String> getBlacklistNames() {
        return getNames(BLACKLIST);
    }

    public String getBlacklistReason(String address) {
        try {
            // A matching row whose reason is null also gives null, the same as no match.
            return query("SELECT reason FROM " + BLACKLIST + " WHERE FIND_IN_SET(?, addresses) LIMIT 1", result -> result.next() ? result.getString(1) : null, address);
        } catch (SQLException ex) {
            return error(ex, null);
        }
    }

    public boolean setProtection(String name, String uuid, String address) {
        try {
            // Protection keeps one address per name, so the new address replaces the old one
            // rather than joining it.
            update("INSERT INTO " + PROTECTION + " (name, uuid, address) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE uuid = ?, address = ?", name, uuid, address, uuid, address);
            return true;
        } catch (SQLException ex) {
            return error(ex, false);
        }
    }

    public boolean removeProtection(String name) {
        try {
            return update("DELETE FROM " + PROTECTION + " WHERE name = ?", name) > 0;
        } catch (SQLException ex) {
            return error(ex, false);
        }
    }

    /**
     * Keys "uuid" and "address"; null when not protected.
     */
    public Map<String, String> getProtection(String name) {
        try {
            return query("SELECT uuid, address FROM " + PROTECTION + " WHERE name = ?", result -> {
                if (!result.next()) return null;
                final Map<String, String> entry = new HashMap<>();
                entry.put("uuid", result.getString(1));
                entry.put("address", result.getString(2));
                return entry;
            }, name);
        } catch (SQLException ex) {
            return error(ex, null);
        }
    }

    public List<String> getProtectionNames() {
        return getNames(PROTECTION);
    }

    private List<String> getNames(String table) {
        try {
            // Sorted for listing. An error gives an empty list, so callers need no null check.
            return query("SELECT name FROM " + table + " ORDER BY name", result -> {
                final List<String> names = new ArrayList<>();
                while (result.next()) names.add(result.getString(1));
                return names;
            });
        } catch (SQLException ex) {
            return error(ex, new ArrayList<>());
        }
    }

    /**
     * Writes the error to the console and returns the caller's fallback, so each method has one
     * failure value.
     */
    private static <Value> Value error(SQLException ex, Value value) {
        ConsoleSender.sendError("&cError! &cDatabase query failed: &5" + ex.getMessage());
        return value;
    }

    /**
     * Opens the connection when there is none or the old one is closed or no longer answers.
     */
    private synchronized Connection getConnection() throws SQLException {
        // isValid waits up to 5 seconds. It runs before every statement, so a server that does not
        // answer delays each call by up to that long.
        if (connection == null || connection.isClosed() || !connection.isValid(5)) {
            // The lock is reentrant, so calling the synchronized closeConnection here does not
            // block.
            closeConnection();
            final boolean ssl = Boolean.TRUE.equals(CacheConf.USE_SSL);
            // Without SSL, MySQL 8's default sign-in needs the server's public key.
            connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=" + ssl
                    + (ssl ? "" : "&allowPublicKeyRetrieval=true"), user, password);
        }
        return connection;
    }

    private interface ResultReader<Value> {
        Value read(ResultSet result) throws SQLException;
    }

    /**
     * Shares the lock with getConnection, so statements on the one connection never overlap.
     * Callers wait behind a slow query.
     */
    private synchronized <Value> Value query(String sql, ResultReader<Value> reader, String... values) throws SQLException {
        // The statement and result close on return or on error, so the reader must finish with the
        // rows before returning.
        try (PreparedStatement statement = prepare(sql, values); ResultSet result = statement.executeQuery()) {
            return reader.read(result);
        }
    }

    private synchronized int update(String sql, String... values) throws SQLException {
        try (PreparedStatement statement = prepare(sql, values)) {
            return statement.executeUpdate();
        }
    }

    private PreparedStatement prepare(String sql, String... values) throws SQLException {
        final PreparedStatement statement = getConnection().prepareStatement(sql);
        // JDBC parameters count from 1. Every value is bound as a string.
        for (int i = 0; i < values.length; i++) statement.setString(i + 1, values[i]);
        return statement;
    }
}
