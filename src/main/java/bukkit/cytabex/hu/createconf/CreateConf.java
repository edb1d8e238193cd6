/*
 * Creates, loads, repairs and caches the plugin's YAML configuration files under its data folder.
 * The constructor takes the plugin class, server, data folder and error reporter from Main, and
 * reads the server's spigot.yml for the bungeecord and unknown-command settings. checkValidConf
 * drives the rest: it handles color.yml, antivpn.yml, the chosen locale file and customkick.yml,
 * in that order. For each file, createConf makes sure it exists (copying the bundled resource when
 * it is missing), getConf loads it, and the typed getters copy each key into static CacheConf
 * fields. A key that is missing or has the wrong type is overwritten with its default and saved,
 * after a timestamped backup of that file is taken at most once while the class is loaded.
 */
package bukkit.cytabex.hu.createconf;

import bukkit.cytabex.hu.Main;
import bukkit.cytabex.hu.checker.Base64SkinChecker;
import bukkit.cytabex.hu.utils.RandomUtils;
import bukkit.cytabex.hu.utils.ShutdownUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mc.cytabex.hu.color.ColorUtils;
import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Every method depends on the fields the constructor sets, so an instance is usable only once
 * construction has finished. Instances share the static backup map, so a file backed up through
 * one instance is not backed up again through another.
 */
public class CreateConf {

    /**
     * Holds the parsed spigot.yml from the server's world container, or an empty configuration
     * when that file is absent. Only isCord and getUnknownCommand read this field; the other
     * methods take their own conf parameter, which shadows it.
     */
    private final FileConfiguration conf;
    /**
     * Used at the end of checkValidConf to report any exception that escapes the loading steps.
     */
    private final Main main;
    /**
     * Base folder that every relative filePath is resolved against in createConf, saveConf,
     * getConf, backup and checkValidConf.
     */
    private final File datafolder;
    /**
     * Supplies the bundled default files through getResourceAsStream. The paths passed in start
     * with "/", so the lookup starts from the classpath root and not from this class's package.
     */
    private final Class<?> clazz;
    /**
     * Used only in the constructor to find the world container that holds spigot.yml.
     */
    private final Server server;
    /**
     * Every error path in this class reports through sendError with its third argument set to
     * true, passing an exception when one is available and null otherwise.
     */
    private final RandomUtils randomUtils;

    /**
     * Each dependency is read from main only when main is non-null. A null main therefore leaves
     * all four fields null and reaches the check below, instead of failing on the first
     * dereference.
     */
    public CreateConf(Main main) {
        this.main = main;
        clazz = (main != null)? main.CLASS : null;
        server = (main != null)? main.SERVER : null;
        datafolder = (main != null)? main.DATA_FOLDER : null;
        randomUtils = (main != null)? main.getRandomUtils() : null;
        
        // If any dependency is missing, the server is shut down and the constructor throws, so no
        // partly initialised instance is ever handed back.
        if (main == null
            || clazz == null
            || server == null
            || datafolder == null
            || randomUtils == null) {
	        // The shutdown is requested before the exception is thrown, so the server is told to
	        // stop even if the caller catches the NullPointerException.
	        ShutdownUtils.shutdown();
	        throw new NullPointerException("CreateConf class failed to load!");
	    }
        
        // spigot.yml is resolved against the server's world container rather than the plugin data
        // folder, because it belongs to the server and not to this plugin.
        File file = new File(server.getWorldContainer(), "spigot.yml");
        // Falling back to an empty YamlConfiguration keeps conf non-null, so isCord and
        // getUnknownCommand simply return their supplied defaults when spigot.yml is absent.
        conf = (file.exists())? YamlConfiguration.loadConfiguration(file) : new YamlConfiguration();
    }

    /**
     * Makes sure a file exists and returns true if it already existed or was created. It creates
     * missing parent folders, then either an empty file or a copy of the bundled resource named by
     * filePath. An existing file is never modified, so values the user edited survive. Either file
     * or filePath must be supplied, and cloning requires filePath because that path is also the
     * resource name.
     */
    public boolean createConf(File file, String filePath, boolean checkClone) {
        // With neither a file nor a path there is nothing to resolve, so the call fails before
        // touching the disk.
        if (file == null && filePath == null) {
            randomUtils.sendError("&cError! &eFailed to create file!",
                new NullPointerException("The first 'file' and the second 'filePath' fields cannot be null!"), true
            );
            return false;
        } else if (file != null && filePath == null && checkClone) {
            // A File given without filePath cannot be cloned, since there would be no resource
            // name to read from. The call is rejected here rather than passing a null name to
            // getResourceAsStream.
            randomUtils.sendError("&cError! &eFailed to create file!",
                new IllegalArgumentException("The 'checkClone' boolean cannot be set to 'true'!"), true);
            return false;
        }

        // When both arguments are given, the explicit file is the target and filePath only names
        // the resource. For example, createConf(null, "/color.yml", true) targets
        // datafolder/color.yml and clones the resource /color.yml.
        if (file == null && filePath != null) {
            file = new File(datafolder, filePath);
        }
        // The full path string is used only in the log and error messages below.
        String fileAllPath = file.getPath();

        // For "/locale/hu_HU.yml" the parent is datafolder/locale. That folder does not exist on
        // first start, so it is created here before the file itself.
        File fileParent = file.getParentFile();
        if (!fileParent.exists()) {
            // mkdirs creates every missing ancestor in one call. A false result means the tree
            // could not be created, and the method stops before createNewFile would fail on a
            // missing folder.
            if (!fileParent.mkdirs()) {
                randomUtils.sendError("&cError! &eFailed to create folder: &5" + fileAllPath, null, true);
                return false;
            }
            ConsoleSender.sendInfo("&3Info! &fCreated folder: &b" + fileAllPath);
        }

        // Only a missing file is created. An existing one falls straight through to the final
        // return true, with no check of its contents.
        if (!file.exists()) {
            try {
                // createNewFile returns false when the file already exists at that moment, for
                // example if it appeared after the exists check above. That case is reported as a
                // failure.
                if (!file.createNewFile()) {
                    randomUtils.sendError("&cError! &eFailed to create file: &5" + fileAllPath, null, true);
                    return false;
                }

                // Without cloning, the new empty file is the finished result.
                if (!checkClone) {
                    ConsoleSender.sendInfo("&3Info! &fCreated file: &b" + fileAllPath);
                    return true;
                }

                // The empty file was already created above, so the copy below needs
                // REPLACE_EXISTING to overwrite it. If the resource is missing, the empty file
                // stays on disk while false is returned, and a later call will find it existing
                // and return true.
                try (InputStream cloned = clazz.getResourceAsStream(filePath)) {
                    if (cloned != null) {
                        // Copies the resource's bytes unchanged over the empty file, so the
                        // bundled YAML, including its comments, becomes the user's starting file.
                        Files.copy(cloned, file.getAbsoluteFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
                        ConsoleSender.sendInfo("&3Info! &fCreated file: &b" + fileAllPath);
                        return true;
                    } else {
                        randomUtils.sendError("&cError! &eDefault file not found or empty: &5" + fileAllPath, null, true);
                        return false;
                    }
                } catch (IOException ex) {
                    // This inner catch covers failures while reading the resource, copying it or
                    // closing the stream. The outer catch below covers only createNewFile.
                    randomUtils.sendError("&cError! &eFailed to clone default file: &5" + fileAllPath, ex, true);
                    return false;
                }

            } catch (IOException ex) {
                randomUtils.sendError("&cError! &eFailed to create file: &5" + fileAllPath, ex, true);
                return false;
            }
        }
        // Reached only when the file already existed before the call.
        return true;
    }

    /**
     * Writes conf to datafolder/filePath, replacing the file's whole content. An IOException is
     * reported and turned into false. The callers in this class ignore the result, so a failed
     * repair save is only visible in the error output.
     */
    public boolean saveConf(String filePath, FileConfiguration conf) {
        File file = new File(datafolder, filePath);
        try {
            // The whole in-memory configuration is written, including every key repaired earlier
            // on the same object, not just the key that triggered the save.
            conf.save(file);
            return true;
        } catch (IOException ex) {
            randomUtils.sendError("&cError! &eThe file cannot be saved: &5" + file.getPath(), ex, true);
        }
        return false;
    }

    /**
     * Loads datafolder/filePath as YAML. It returns null when the file does not exist, and
     * checkValidConf treats that null as a reason to stop loading and return false.
     */
    public FileConfiguration getConf(String filePath) {
        File file = new File(datafolder, filePath);
        String fileAllPath = file.getPath();

        // The existence check is needed because every file is expected to have been created by
        // createConf first. A missing file here means creation failed or the file was removed in
        // between.
        if (!file.exists()) {
            randomUtils.sendError("&cError! &cFile does not exist: &5" + fileAllPath, null, true);
            return null;
        }

        FileConfiguration conf = YamlConfiguration.loadConfiguration(file);
        if (conf == null) {
            randomUtils.sendError("&cError! &cFailed to load the file: &5" + fileAllPath, null, true);
        }
        return conf;
    }

    // Files already backed up during this run map to false, so each file is backed up at most once
    private final static HashMap<String, Boolean> backup = new HashMap<>();

    /**
     * Returns the value at sectionName when it is set and is an instance of clazz. Otherwise it
     * backs up the file, writes defaultValue under that key, saves the file and returns
     * defaultValue. Example: "Username-check.Java.Minimum-size: abc" read with Integer.class holds
     * a String, so the file is backed up, the key is set to 3 and saved, and 3 is returned. The
     * clazz parameter shadows the field of the same name.
     */
    private <Value> Value getValue(String filePath, FileConfiguration conf, String sectionName, Class<Value> clazz, Value defaultValue) {
        // A missing key takes the same repair path as a wrongly typed one. The only difference is
        // the warning text, which lets a user tell the two cases apart in the console.
        if (!conf.isSet(sectionName)) {
            // The backup is taken before the key is overwritten, so the user's original file is
            // kept even though the repaired version replaces it on disk.
            backup(filePath);
            ConsoleSender.sendWarn("CytaBex", "&cThe section &5'" + sectionName + "' &cnot found: &5" + filePath);
            // The passed conf is changed in place, and checkValidConf reuses the same object for
            // every key of a file. Each later save therefore also writes all earlier repairs.
            conf.set(sectionName, defaultValue);
            saveConf(filePath, conf);
            return defaultValue;
        }

        Object value = conf.get(sectionName);
        // isInstance is false for a null value and for numbers of another type. For example, 3.5
        // is read as a Double and is replaced when an Integer is expected. For a List, only the
        // outer type is checked here.
        if (!clazz.isInstance(value)) {
            backup(filePath);
            ConsoleSender.sendWarn("CytaBex", "&cThe section &5'" + sectionName + "' &cnot instance: &5" + filePath);
            conf.set(sectionName, defaultValue);
            saveConf(filePath, conf);
            return defaultValue;
        }
        // The cast cannot fail, because isInstance has just confirmed the type.
        return clazz.cast(value);
    }

    /**
     * Copies the current file into datafolder/backup with a timestamped name, at most once per
     * filePath while the class is loaded. The map entry is set to false before the copy is tried,
     * so a failed backup is not retried by later repairs to the same file.
     */
    private void backup(String filePath) {
        // An unknown path defaults to true and so passes the check. After that its entry is false,
        // and every later call for that path skips the whole body.
        if (backup.getOrDefault(filePath, true)) {
            backup.put(filePath, false);

            try {
                File file = new File(datafolder, filePath);
                // If the file is missing there is nothing to preserve, but the path is still
                // marked as handled.
                if (file.exists()) {
                    File folder = new File(datafolder, "backup");
                    if (!folder.exists()) {
                       // Any failure of mkdirs is not checked here. It surfaces as an IOException
                       // from Files.copy below, which the catch reports.
                       folder.mkdirs();
                    }

                    // The backup name comes from a substring of the path, tested in order.
                    // "/locale/hu_HU.yml" matches neither "color" nor "antivpn" and becomes
                    // "hu_HU". A path matching none of the four, such as "/customkick.yml", gets
                    // no backup, although it is still marked as handled.
                    String fileName = null;
                    if (filePath.contains("color")) {
                        fileName = "color";
                    } else if (filePath.contains("antivpn")) {
                        fileName = "antivpn";
                    } else if (filePath.contains("hu_HU")) {
                        fileName = "hu_HU";
                    } else if (filePath.contains("en_US")) {
                        fileName = "en_US";
                    }

                    if (fileName != null) {
                        // The name has one-second resolution, for example color_backup_ followed
                        // by the date and time to the second. Files.copy without REPLACE_EXISTING
                        // throws FileAlreadyExistsException if the same name already exists, and
                        // that exception lands in the catch below.
                        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                        File oldFile = new File(folder, fileName + "_backup_" + time +".yml");
                        Files.copy(file.toPath(), oldFile.toPath());
                        ConsoleSender.sendInfo("&3Info! &fNew &b" + oldFile.getName() + " &ffile create!");
                    }
                }
            } catch (IOException ex) {
                // A failed backup is only printed. The caller still goes on to overwrite the key
                // and save, so the repair is not blocked by a backup problem.
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Returns true when either settings.bungeecord or spigot.settings.bungeecord in spigot.yml is
     * true. Each key falls back to defaultValue when absent, so with defaultValue true the result
     * is false only if both keys are present and false. With defaultValue false and
     * settings.bungeecord: true, the first check succeeds and the second is skipped.
     */
    public boolean isCord(boolean defaultValue) {
    	if (conf != null
            && (conf.getBoolean("settings.bungeecord", defaultValue)
            || conf.getBoolean("spigot.settings.bungeecord", defaultValue))) {
            return true;
        }
    	return false;
    }

    /**
     * Reads messages.unknown-command from spigot.yml, returning defaultValue when the key is
     * absent. The result is not colour-translated here; checkValidConf translates it.
     */
    public String getUnknownCommand(String defaultValue) {
        return (conf != null)? conf.getString("messages.unknown-command", defaultValue) : defaultValue;
    }

    /**
     * Gets a String through getValue and passes it through
     * ColorUtils.getTranslateAlternateColorCodes. The file keeps the untranslated text, and only
     * the returned value is converted.
     */
    public String getText(String filePath, FileConfiguration conf, String sectionName, String defaultValue) {
        String value = getValue(filePath, conf, sectionName, String.class, defaultValue);
        return ColorUtils.getTranslateAlternateColorCodes(value);
    }
    
    /**
     * Gets a String through getValue and keeps it only if Base64SkinChecker accepts it. Otherwise
     * defaultValue is returned, but the file is not rewritten, so the rejected value remains
     * stored and is rejected again on every load.
     */
    public String getSkin(String filePath, FileConfiguration conf, String sectionName, String defaultValue) {
    	String value = getValue(filePath, conf, sectionName, String.class, defaultValue);
        return (Base64SkinChecker.isValidSkinBase64(value))? value : defaultValue;
    }

    /**
     * getValue confirms only that the value is a List, so its elements may be of any type.
     * FilterList.filterList receives the path, configuration, key and list, and is asked for
     * String elements.
     */
    public List<String> getTextList(String filePath, FileConfiguration conf, String sectionName, List<String> defaultValue) {
        List<?> value = getValue(filePath, conf, sectionName, List.class, defaultValue);
        return FilterList.filterList(filePath, conf, sectionName, value, String.class);
    }

    /**
     * Returns the Integer exactly as stored. This method does no range checking, so zero, negative
     * or swapped minimum and maximum sizes reach CacheConf unchanged.
     */
    public Integer getInt(String filePath, FileConfiguration conf, String sectionName, Integer defaultValue) {
        return getValue(filePath, conf, sectionName, Integer.class, defaultValue);
    }

    /**
     * Works like getTextList, but asks FilterList.filterList for Integer elements, as used for the
     * socket port list.
     */
    public List<Integer> getIntList(String filePath, FileConfiguration conf, String sectionName, List<Integer> defaultValue) {
        List<?> value = getValue(filePath, conf, sectionName, List.class, defaultValue);
        return FilterList.filterList(filePath, conf, sectionName, value, Integer.class);
    }

    public Boolean getBoolean(String filePath, FileConfiguration conf, String sectionName, Boolean defaultValue) {
        return getValue(filePath, conf, sectionName, Boolean.class, defaultValue);
    }

    /**
     * Loads every configuration file into CacheConf and returns true only when all steps succeed.
     * The order matters: color.yml comes first, antivpn.yml second because its Locale key chooses
     * the locale file read third, and customkick.yml comes last. Any failed create or load returns
     * false right away, leaving CacheConf only partly filled.
     */
    public boolean checkValidConf() {
        try {
            String colorPath = "/color.yml";
            // Creates color.yml from the bundled resource if it is missing; an existing file is
            // left as it is.
            if (!createConf(null, colorPath, true)) {
                return false;
            }
            
            FileConfiguration colorConf = getConf(colorPath);
            if (colorConf == null) {
                return false;
            }
            
            // Both hex colour flags default to false, and each is repaired in color.yml if missing
            // or not a boolean.
            CacheConf.GRADIENT_COLOR = getBoolean(colorPath, colorConf, "HexColor.GradientColor", false);
            CacheConf.RGB_COLOR = getBoolean(colorPath, colorConf, "HexColor.RGBColor", false);
            
            String confPath = "/antivpn.yml";
            if (!createConf(null, confPath, true)) {
                return false;
            }

            FileConfiguration conf = getConf(confPath);
            if (conf == null) {
                return false;
            }
            
            // Only the colour-translated Locale text is stored here. Its value is checked further
            // down before it chooses a locale file.
            CacheConf.LOCALE = getText(confPath, conf, "Locale", "en_US");
            CacheConf.LOCALHOST = getBoolean(confPath, conf, "Localhost", false);

            CacheConf.JAVA_USERNAME_CHECK = getBoolean(confPath, conf, "Username-check.Java.Enabled", true);
            // The allowed-characters value is stored as text, and nothing here checks that it is a
            // valid pattern.
            CacheConf.JAVA_USERNAME_ALLOWED_CHARACTERS = getText(confPath, conf, "Username-check.Java.Allowed-characters", "[a-zA-Z0-9_]+");
            CacheConf.JAVA_USERNAME_ALLOWED_MINIMUM = getInt(confPath, conf, "Username-check.Java.Minimum-size", 3);
            CacheConf.JAVA_USERNAME_ALLOWED_MAXIMUM = getInt(confPath, conf, "Username-check.Java.Maximum-size", 16);
            
            CacheConf.BEDROCK_USERNAME_CHECK = getBoolean(confPath, conf, "Username-check.Bedrock.Enabled", false);
            CacheConf.BEDROCK_USERNAME_ALLOWED_CHARACTERS = getText(confPath, conf, "Username-check.Bedrock.Allowed-characters", "[a-zA-Z0-9_]+");
            CacheConf.BEDROCK_USERNAME_ALLOWED_MINIMUM = getInt(confPath, conf, "Username-check.Bedrock.Minimum-size", 3);
            CacheConf.BEDROCK_USERNAME_ALLOWED_MAXIMUM = getInt(confPath, conf, "Username-check.Bedrock.Maximum-size", 32);

            CacheConf.ADDRESS_CHECK_BLOCKED = getBoolean(confPath, conf, "Address-check.Blocked", true);
            // addAll appends to whatever the CacheConf list already holds, and this method does
            // not clear it. The same applies to every addAll call below, while SOCKETS and ISOCODE
            // are assigned and so replaced.
            CacheConf.LOCAL_IP_ADDRESS.addAll(getTextList(confPath, conf, "Address-check.Local-IP-address", Arrays.asList("192.168.", "127.", "172.16.", "10.", "fe80", "fd")));
            CacheConf.TEST_IP_ADDRESS.addAll(getTextList(confPath, conf, "Address-check.Test-IP-address", Arrays.asList("192.0.2.", "198.51.100.", "203.0.113.", "2001:db8:")));
            
            CacheConf.CODE = getText(confPath, conf, "AntiVPN.Code", "none");
            CacheConf.ANTIPROXY_ENABLED = getBoolean(confPath, conf, "AntiVPN.AntiPROXY.Enabled", true);
            CacheConf.ANTIPROXY_WHITELIST.addAll(getTextList(confPath, conf, "AntiVPN.AntiPROXY.Whitelist", Arrays.asList("no")));
            CacheConf.ANTIVPN_ENABLED = getBoolean(confPath, conf, "AntiVPN.AntiVPN.Enabled", true);
            CacheConf.ANTIVPN_WHITELIST.addAll(getTextList(confPath, conf, "AntiVPN.AntiVPN.Whitelist", Arrays.asList("wireless", "residential", "business")));

            CacheConf.EXCEPTION.addAll(getTextList(confPath, conf, "Userdata-exception.Addresses", new ArrayList<>()));
            CacheConf.USERNAME_EXCEPTION.addAll(getTextList(confPath, conf, "Userdata-exception.Usernames", new ArrayList<>()));

            CacheConf.PERMISSION_EXCEPTION_ENABLED = getBoolean(confPath, conf, "Permission-exception.Enabled", false);
            // Lower-casing makes the stored permission independent of how the user capitalised it
            // in the file.
            CacheConf.PERMISSION_EXCEPTION = getText(confPath, conf, "Permission-exception.Permission", "cytabex.exception").toLowerCase();

            CacheConf.MOTD_ENABLED = getBoolean(confPath, conf, "Blacklist-motd.Enabled", false);
            CacheConf.MOTD_ONE_LINE = getText(confPath, conf, "Blacklist-motd.MOTD.1", "&4&lCytaBex &8» &cBlacklist");
            CacheConf.MOTD_TWO_LINE = getText(confPath, conf, "Blacklist-motd.MOTD.2", "&f &8\u25aa\ufe0e &fReason: &b%reason%");

            CacheConf.AUTOMATIC = getBoolean(confPath, conf, "Blacklist-mode.Automatic", false);
            // Upper-casing turns a file value such as "error" into "ERROR". Mode strings are
            // compared in one form no matter how they were written. The same holds for the other
            // modes below.
            CacheConf.SOCKETS_MODE = getText(confPath, conf, "Blacklist-mode.Check", "ERROR").toUpperCase();
            // The port list goes through getIntList, so it is repaired to 80, 8080 and 443 only
            // when the key is missing or not a list at all.
            CacheConf.SOCKETS = getIntList(confPath, conf, "Blacklist-mode.Sockets", Arrays.asList(80, 8080, 443));

            // The long literal serves both as the default written to the file and as the fallback
            // when the stored skin fails validation in getSkin.
            CacheConf.DEFAULT_SKIN = getSkin(confPath, conf, "Blacklist-menu.Default-skin", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTdlNGEzMTYzMjJmZjE0YjhiZGM4YzljYmUwNzUxZjA2ZDE3OThiMjJjMzQ5MjlhOGNkNDAzODExNjY3YjM3YiJ9fX0=");
            CacheConf.HOSTNAME.addAll(getTextList(confPath, conf, "Server-hostname.Hostname", new ArrayList<>()));
            CacheConf.HOSTNAME_MODE = getText(confPath, conf, "Server-hostname.Mode", "NONE").toUpperCase();
            CacheConf.HOSTNAME_CHECK = getText(confPath, conf, "Server-hostname.Check", "STARTS_WITH").toUpperCase();

            CacheConf.ISOCODE_CHECK = getText(confPath, conf, "Isocode-check.Mode", "NONE").toUpperCase();
            // The list default is both written to the file when repaired and returned, and the
            // result replaces the previous CacheConf.ISOCODE list.
            CacheConf.ISOCODE = getTextList(confPath, conf, "Isocode-check.Isocode", Arrays.asList("RS", "HU", "SK", "RO", "UA"));

            CacheConf.SWITCH_ADDRESS = getBoolean(confPath, conf, "Switch-check.Address", false);
            CacheConf.SWITCH_ISOCODE = getBoolean(confPath, conf, "Switch-check.Isocode", true);

            CacheConf.ADDRESS_LIMITER_CHECK = getBoolean(confPath, conf, "Address-limiter.Check", false);
            CacheConf.MAX_COUNT = getInt(confPath, conf, "Address-limiter.Max-count", 3);

            CacheConf.PLUGIN_DISABLED = getBoolean(confPath, conf, "Server-shutdown.Enabled", false);
            CacheConf.HIDE_ADDRESS = getBoolean(confPath, conf, "Console-filter.Hide-address", false);

            CacheConf.UUID_GENERATOR_MODE = getText(confPath, conf, "UUID-fetcher.Mode", "AUTO").toUpperCase();

            CacheConf.SERVER_SHUTDOWN = getBoolean(confPath, conf, "Run-task-error.Server-shutdown", false);

            CacheConf.SET_USE_CACHES = getBoolean(confPath, conf, "Json-fetcher.Set-use-caches", true);
            CacheConf.SET_CONNECT_TIMEOUT = getInt(confPath, conf, "Json-fetcher.Set-connect-timeout", 3);
            CacheConf.SET_READ_TIMEOUT = getInt(confPath, conf, "Json-fetcher.Set-read-timeout", 3);
            CacheConf.SEND_CONSOLE_ERROR = getBoolean(confPath, conf, "Json-fetcher.Send-console-error", false);

            CacheConf.SET_SOCKET_TIMEOUT = getInt(confPath, conf, "Socket-fetcher.Set-socket-timeout", 3);

            CacheConf.URL = getText(confPath, conf, "Discord-webhook.Url", "none");
            CacheConf.HEADER = getText(confPath, conf, "Discord-webhook.Header", "⚠ We have detected suspicious activity!");
            CacheConf.FOOTER = getText(confPath, conf, "Discord-webhook.Footer", "(Unsuccessful server connection!)");
            // The five notification texts are stored by position in the order reason, user,
            // address, iso code, server, at indexes 0 to 4.
            CacheConf.NOTIFICATIONS = new String[] {
                getText(confPath, conf, "Discord-webhook.Notifications.Reason", "Reason » %reason%"),
                getText(confPath, conf, "Discord-webhook.Notifications.User", "User » %user%"),
                getText(confPath, conf, "Discord-webhook.Notifications.Address", "Address » %address%"),
                getText(confPath, conf, "Discord-webhook.Notifications.Iso", "Iso » %isocode%"),
                getText(confPath, conf, "Discord-webhook.Notifications.Server", "Server » %server%")
            };

            CacheConf.DB_HOSTNAME = getText(confPath, conf, "Database.Hostname", "none");
            CacheConf.DB_PORT = getText(confPath, conf, "Database.Port", "none");
            CacheConf.DB_DATABASE = getText(confPath, conf, "Database.Database", "none");
            CacheConf.DB_USERNAME = getText(confPath, conf, "Database.Username", "none");
            CacheConf.DB_PASSWORD = getText(confPath, conf, "Database.Password", "none");
            CacheConf.USE_SSL = getBoolean(confPath, conf, "Database.UseSSL", false);

            CacheConf.UNKNOWN = getText(confPath, conf, "Placeholder.Unknown", "Unknown");
            CacheConf.SERVER = getText(confPath, conf, "Placeholder.Server", "Unknown");
            CacheConf.CONSOLE = getText(confPath, conf, "Placeholder.Console", "Console");

            // Only en_US and hu_HU are accepted. Any other value, for example "de_DE", is logged,
            // the Locale key is rewritten to en_US and saved, and /locale/en_US.yml is loaded
            // instead. This rewrite goes through saveConf directly, so it takes no backup.
            String locale = CacheConf.LOCALE;
            if (!locale.equals("en_US")
                && !locale.equals("hu_HU")) {
                ConsoleSender.sendWarn("CytaBex", "&cThe section &5'Locale' &cvalue &8(&5" + locale + "&8) &cis incorrect: &5" + confPath);
                locale = "en_US";
                conf.set("Locale", locale);
                saveConf(confPath, conf);
            }
            
            // The chosen locale file lives in a locale subfolder, which createConf creates on
            // first run before cloning the resource of the same path.
            String localePath = "/locale/" + locale + ".yml";
            if (!createConf(null, localePath, true)) {
                return false;
            }
            
            FileConfiguration localeConf = getConf(localePath);
            if (localeConf == null) {
                return false;
            }

            // Every message below is read from the locale file with an English default. A key
            // missing from the chosen locale file is therefore filled with English text and saved
            // into that file.
            CacheConf.FAILED_TO_RETRIEVE_UUID = getText(localePath, localeConf, "Failed-to-retrieve-uuid", "Failed to retrieve uuid!");
            CacheConf.NULL_ADDRESS_DETECTED = getText(localePath, localeConf, "Null-address-detected", "Null address detected!");
            CacheConf.ADDRESS_FORMAT_IS_INCORRECT = getText(localePath, localeConf, "Address-format-is-incorrect", "IP address format is incorrect!");
            CacheConf.IP_ADDRESS_IS_BLACKLISTED = getText(localePath, localeConf, "IP-address-is-blacklisted", "IP address is blacklisted!");
            CacheConf.FAILED_TO_DECEIVE_THE_ADDRESS = getText(localePath, localeConf, "Failed-to-deceive-the-address", "Failed to deceive the address!");
            CacheConf.BLOCKED_ON_THE_SERVER_ISOCODE = getText(localePath, localeConf, "Blocked-on-the-server-isocode", "Blocked on the server isocode!");
            CacheConf.BLOCKED_ON_THE_SERVER_VPN = getText(localePath, localeConf, "Blocked-on-the-server-vpn", "Blocked on the server vpn!");
            CacheConf.BLOCKED_ON_THE_SERVER_PROXY = getText(localePath, localeConf, "Blocked-on-the-server-proxy", "Blocked on the server proxy!");
            CacheConf.IP_ADDRESS_SOCKET_IS_BLOCKED = getText(localePath, localeConf, "IP-address-socket-is-blocked", "IP address socket is blocked!");
            CacheConf.EXCESSIVE_CONNECTIONS_DETECTED_FROM_THIS_ADDRESS = getText(localePath, localeConf, "Excessive-connections-detected-from-this-address", "Excessive connections detected from this address!");
            CacheConf.FAILED_TO_DECEIVE_THE_ISOCODE = getText(localePath, localeConf, "Failed-to-deceive-the-isocode", "Failed to deceive the isocode!");
            CacheConf.INCORRECT_USERNAME = getText(localePath, localeConf, "Incorrect-username", "Incorrect username!");
            CacheConf.A_DATABASE_ERROR_OCCURRED = getText(localePath, localeConf, "A-database-error-occurred", "A database error occurred!");
            CacheConf.COMMAND_DISABLED_KICK = getText(localePath, localeConf, "Command-disabled-kick", "Command disabled!");
            CacheConf.HOSTNAME_CANNOT_BE_NULL = getText(localePath, localeConf, "Hostname-cannot-be-null", "Hostname cannot be null!");
            CacheConf.HOSTNAME_IS_BLOCKED = getText(localePath, localeConf, "Hostname-is-blocked", "Hostname %hostname% is blocked!");
            CacheConf.THE_CHARACTER_IS_PROTECTED_RECONNECT = getText(localePath, localeConf, "The-character-is-protected-reconnect", "The character is protected, reconnect!");
            CacheConf.THE_USER_IS_UNDER_PROTECTION = getText(localePath, localeConf, "The-user-is-under-protection", "The user is under protection!");

            CacheConf.YOU_DIDN_T_ENTER_AN_IP_ADDRESS = getText(localePath, localeConf, "You-didn-t-enter-an-IP-address", "&8(&4AntiVPN&8) &eYou didn''t enter an IP address!");
            CacheConf.CANNOT_END_WITH_A_DOT = getText(localePath, localeConf, "Cannot-end-with-a-dot", "&8(&4AntiVPN&8) &eCannot end with a dot!");
            CacheConf.A_NULL_IP_ADDRESS_WAS_DETECTED = getText(localePath, localeConf, "A-null-IP-address-was-detected", "&8(&4AntiVPN&8) &eA null IP address was detected!");
            CacheConf.IP_ADDRESS_MUST_INCLUDE_FOUR_SECTIONS = getText(localePath, localeConf, "IP-address-must-include-four-sections", "&8(&4AntiVPN&8) &eIP address must include four sections!");
            CacheConf.IP_ADDRESSES_CAN_HAVE_VALUES_BETWEEN = getText(localePath, localeConf, "IP-addresses-can-have-values-between", "&8(&4AntiVPN&8) &eIP addresses can have values between 0 and 255!");
            CacheConf.IP_ADDRESSES_MUST_CONSIST_OF_NUMERICAL_VALUES = getText(localePath, localeConf, "IP-addresses-must-consist-of-numerical-values", "&8(&4AntiVPN&8) &eIP addresses must consist of numerical values!");
            CacheConf.IP_ADDRESS_FORMAT_IS_INCORRECT = getText(localePath, localeConf, "IP-address-format-is-incorrect", "&8(&4AntiVPN&8) &eIP address format is incorrect!");
            CacheConf.INETADDRESS_NOT_FOUND = getText(localePath, localeConf, "InetAddress-not-found", "&8(&4AntiVPN&8) &eInetAddress not found!");
            CacheConf.THE_IP_ADDRESS_IS_BANNED = getText(localePath, localeConf, "The-IP-address-is-banned", "&8(&4AntiVPN&8) &eThe IP address is banned!");
            CacheConf.THE_LOCAL_IP_ADDRESS_IS_BANNED = getText(localePath, localeConf, "The-local-IP-address-is-banned", "&8(&4AntiVPN&8) &eThe local IP address is banned!");
            CacheConf.THE_TEST_IP_ADDRESS_IS_BANNED = getText(localePath, localeConf, "The-test-IP-address-is-banned", "&8(&4AntiVPN&8) &eThe test IP address is banned!");
            CacheConf.NOT_LOCALHOST_IP_ADDRESS = getText(localePath, localeConf, "Not-localhost-IP-address", "&8(&4AntiVPN&8) &eNot localhost IP address!");

            CacheConf.ADDRESS_LIMITER_NOTIFICATION = getText(localePath, localeConf, "Address-limiter-notification", "&8[&5Notification&8] &fConnected from &b%address% &faddress: &b%list%");
            CacheConf.ANTI_VPN_NOTIFICATION = getText(localePath, localeConf, "AntiVPN-notification", "&8[&5Notification&8] &e%user% &ferror &7(&c%mode%&7) &fconnect here! &7[&c%isocode%&7]");
            CacheConf.ANTI_COMMANDS_NOTIFICATION = getText(localePath, localeConf, "AntiCommands-notification", "&8[&5Notification&8] &e%user% &fused a disabled command: &e%command%");
            CacheConf.HOSTNAME_BLACKLIST_NOTIFICATION = getText(localePath, localeConf, "Hostname-blacklist-notification", "&8[&5Notification&8] &e%user% &ferror &7(&c%mode%&7) &fconnect here! &7[&c%hostname%&7]");
            CacheConf.CONNECTION_UNSUCCESSFUL = getText(localePath, localeConf, "Connection-unsuccessful", "&8[&5Notification&8] &c%name% is on the blacklist, hence his connection is unsuccessful!");

            CacheConf.YOU_CANNOT_SEND_COMMANDS_FROM_THE_CONSOLE = getText(localePath, localeConf, "You-cannot-send-commands-from-the-console", "&cError! &cYou cannot send commands from the console!");
            CacheConf.JSON_DATA_RETRIEVAL_STARTED = getText(localePath, localeConf, "Json-data-retrieval-started", "&8[&3»&8] &bYou need to wait for the Json data to be fetched...");
            CacheConf.SOCKET_DATA_RETRIEVAL_STARTED = getText(localePath, localeConf, "Socket-data-retrieval-started", "&8[&3»&8] &bYou need to wait for the Socket data to be fetched...");
            CacheConf.CHECKER_HELP = getText(localePath, localeConf, "Checker-help", "&b/checker (address) &8- &fIP address check!");
            CacheConf.PLEASE_CHECK_THE_CONSOLE = getText(localePath, localeConf, "Please-check-the-console", "&cError! &cPlease check the console!");
            CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND = getText(localePath, localeConf, "You-do-not-have-access-to-this-command", "&8[&4AntiVPN&8] &eYou do not have access to this command! &8(&5%permission%&8)");
            
            CacheConf.UUID_DATA_RETRIEVAL_STARTED = getText(localePath, localeConf, "Uuid-data-retrieval-started", "&8[&3»&8] &bYou need to wait for the Uuid data to be fetched...");
            CacheConf.ADDED_TO_THE_BLACKLIST = getText(localePath, localeConf, "Added-to-the-blacklist", "&8[&4AntiVPN&8] &e%name% &7&o(%address%) &fhas been added to the blacklist! &8[&b%reason%&8]");
            CacheConf.ADDED_TO_THE_BLACKLIST_BECAUSE_OF_THEM = getText(localePath, localeConf, "Added-to-the-blacklist-because-of-them", "&8[&4AntiVPN&8] &e%name% &fhas been blacklisted due to &e%sender%&f!");
            CacheConf.THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL = getText(localePath, localeConf, "The-retrieval-of-the-uuid-was-unsuccessful", "&cError! &cThe retrieval of the uuid was unsuccessful!");
            CacheConf.USE_THIS_BEDROCK_USERNAME = getText(localePath, localeConf, "Use-this-Bedrock-username", "&cError! &cUse this Bedrock username: &5%bedrock%");
            CacheConf.REMOVED_TO_THE_BLACKLIST = getText(localePath, localeConf, "Removed-to-the-blacklist", "&8[&4AntiVPN&8] &e%name% &fhas been removed from the blacklist!");
            CacheConf.REMOVED_TO_THE_BLACKLIST_BECAUSE_OF_THEM = getText(localePath, localeConf, "Removed-to-the-blacklist-because-of-them", "&8[&4AntiVPN&8] &e%name% &fhas been removed from the blacklist due to &e%sender%&f!");
            CacheConf.USER_IS_NOT_ON_THE_BLACKLIST = getText(localePath, localeConf, "User-is-not-on-the-blacklist", "&8[&4AntiVPN&8] &e%name% &fis not on the blacklist!");
            CacheConf.YOU_ENTERED_THE_COMMAND_INCORRECTLY = getText(localePath, localeConf, "You-entered-the-command-incorrectly", "&cError! &cYou entered the command incorrectly!");
            CacheConf.USERNAME_CANNOT_CONTAIN_SPECIAL_CHARACTERS = getText(localePath, localeConf, "Username-cannot-contain-special-characters", "&cError! &cUsername &5%username% &ccannot contain special characters! &7&o(%client% user)");
            CacheConf.USERNAME_CANNOT_BE_NULL_OR_EMPTY = getText(localePath, localeConf, "Username-cannot-be-null-or-empty", "&cError! &cUsername cannot be null or empty!");
            CacheConf.YOUR_USERNAME_SIZE_IS_INVALID = getText(localePath, localeConf, "Your-username-size-is-invalid", "&cError! &cUsername &5%username% &cmust be between %minimum% and %maximum% characters! &7&o(%client% user)");

            CacheConf.NO_ONE_IS_ON_THE_BLACKLIST = getText(localePath, localeConf, "No-one-is-on-the-blacklist", "&cNo one is on the blacklist!");
            CacheConf.ON_THE_BLACKLIST = getText(localePath, localeConf, "On-the-blacklist", "&fBlacklisted: &r%blacklisted%");
            CacheConf.NO_REASON = getText(localePath, localeConf, "No-reason", "No reason!");
            CacheConf.USERS_NOT_ON_BLACKLIST = getText(localePath, localeConf, "Users-not-on-blacklist", "&cError! &cUsers are not on the blacklist!");

            CacheConf.THE_WINDOW_NOT_FOUND = getText(localePath, localeConf, "The-window-not-found", "&cError! &cThe window not found!");
            CacheConf.MENU_UNBLACKLIST_SUCCESSFULLY = getText(localePath, localeConf, "Menu-unblacklist-successfully", "&8[&4AntiVPN&8] &e%username% &fremoved from the blacklist successfully!");
            CacheConf.MENU_UNBLACKLIST_UNSUCCESSFULLY = getText(localePath, localeConf, "Menu-unblacklist-unsuccessfully", "&8[&4AntiVPN&8] &e%username% &fcould not be removed from the blacklist!");
            CacheConf.THE_SLOT_CANNOT_BE_NULL = getText(localePath, localeConf, "The-slot-cannot-be-null", "&cError! &cThe slot cannot be null!");
            CacheConf.THE_USERNAME_CANNOT_BE_NULL = getText(localePath, localeConf, "The-username-cannot-be-null", "&cError! &cThe username cannot be null!");
            
            CacheConf.COMMAND_DISABLED_TEXT = getText(localePath, localeConf, "Command-disabled-text", "&8[&4AntiVPN&8] &eCommand disabled!");
            // The text shown for unknown commands comes from spigot.yml. Only when that key is
            // absent does it fall back to the already translated COMMAND_DISABLED_TEXT, and the
            // result is translated once more.
            CacheConf.UNKNOWN_COMMAND = ColorUtils.getTranslateAlternateColorCodes(getUnknownCommand(CacheConf.COMMAND_DISABLED_TEXT));
            CacheConf.ADDRESS_DATA_CLEARED = getText(localePath, localeConf, "Address-data-cleared", "&8[&4AntiVPN&8] &fData related to &e%address% &faddress cleared!");
            CacheConf.ADDRESS_NOT_FOUND = getText(localePath, localeConf, "Address-not-found", "&cError! &cAddress %address% not found!");
            CacheConf.ADDRESS_LIMITER_DISABLED = getText(localePath, localeConf, "Address-limiter-disabled", "&8[&4AntiVPN&8] &eAddress limiter disabled!");
            CacheConf.FUNCTION_DISABLED = getText(localePath, localeConf, "Function-disabled", "&cError! &cLocalhost server mode enabled, function disabled!");
            CacheConf.RELOAD_SUCCESSFULLY = getText(localePath, localeConf, "Reload-successfully", "&8[&4AntiVPN&8] &aReload successfully! &7&o(v%version%)");
            CacheConf.RELOAD_HELP = getText(localePath, localeConf, "Reload-help", "&b/cytabex reload &8- &fReloads all files!");

            CacheConf.PLAYER_SUCCESSFULLY_PROTECTED = getText(localePath, localeConf, "User-protected-successfully", "&8[&4IPGuard&8] &fUser &e%username% &fprotected successfully! &7&o(%address%)");
            CacheConf.PROTECTION_FAILED = getText(localePath, localeConf, "Protection-failed", "&cError! &cUser &5%username% &cprotection failed!");
            CacheConf.PROTECTION_ADD_HELP = getText(localePath, localeConf, "Protection-add-help", "&b/protection add (username) (address) &8- &fYou can add the user to the protection!");
            CacheConf.USER_REMOVED_FROM_PROTECTION_SUCCESSFULLY = getText(localePath, localeConf, "User-removed-from-protection-successfully", "&8[&4IPGuard&8] &fUser &e%username% &fremoved from protection successfully!");
            CacheConf.PLAYER_NOT_UNDER_PROTECTION = getText(localePath, localeConf, "The-user-is-not-under-protection", "&cError! &cThe user &5%username% &cis not under protection!");
            CacheConf.IP_ADDRESS_NOT_UNDER_PROTECTION = getText(localePath, localeConf, "The-IP-address-is-not-under-protection", "&cError! &cThe IP address &5%address% &cis not under protection!");
            CacheConf.PROTECTION_REMOVE_HELP = getText(localePath, localeConf, "Protection-remove-help", "&b/protection remove (username) &8- &fUser removal from the protection!");
            CacheConf.PROTECTION_CHECK_HELP = getText(localePath, localeConf, "Protection-check-help", "&b/protection check (username) &8- &fUser's protection data retrieval!");
            CacheConf.NO_ONE_IS_ON_THE_PROTECTION = getText(localePath, localeConf, "No-one-is-on-the-protection", "&cNo one is on the protection!");
            CacheConf.ON_THE_PROTECTION = getText(localePath, localeConf, "On-the-protection", "&fProtected: &r%protected%");
            CacheConf.PROTECTION_LIST_HELP = getText(localePath, localeConf, "Protection-list-help", "&b/protection list &8- &fUsers who are on the protection!");

            // Multi-line defaults are built as lists and joined with "\n" into one String. In the
            // YAML file they are stored and read back as a single string value, not as a list.
            List<String> addressLimiterHelp = new ArrayList<String>();
            addressLimiterHelp.add("&8&m-----------------------------------------");
            addressLimiterHelp.add("&7List names associated with the address!");
            addressLimiterHelp.add("&f &8» &b/addresslimiter list (address)");
            addressLimiterHelp.add("&8&m-----------------------------------------");
            addressLimiterHelp.add("&7Clear names associated with the address!");
            addressLimiterHelp.add("&f &8» &b/addresslimiter clear (address)");
            addressLimiterHelp.add("&8&m-----------------------------------------");

            // When repaired, the file receives the joined string, so later reads go through
            // getText as a single String.
            CacheConf.ADDRESS_LIMITER_HELP = getText(localePath, localeConf, "Address-limiter-help", String.join("\n", addressLimiterHelp));
            
            List<String> blacklistDataRetrieval = new ArrayList<String>();
            blacklistDataRetrieval.add("&r &r");
            blacklistDataRetrieval.add("&8[&3»&8] &fData check successful: &8(&b%username%&8)");
            blacklistDataRetrieval.add("&r &r");
            blacklistDataRetrieval.add("&8[&3»&8] &bUser data retrieved!");
            blacklistDataRetrieval.add("&r &7● &fUuid &8(&a%uuid%&8)");
            blacklistDataRetrieval.add("&r &7● &fAddress &8(&a%address%&8)");
            blacklistDataRetrieval.add("&r &7● &fReason &8(&c%reason%&8)");
            blacklistDataRetrieval.add("&r &r");

            CacheConf.BLACKLIST_DATA_RETRIEVAL = getText(localePath, localeConf, "Blacklist-data-retrieval", String.join("\n", blacklistDataRetrieval));
            
            List<String> protectionDataRetrieval = new ArrayList<String>();
            protectionDataRetrieval.add("&r &r");
            protectionDataRetrieval.add("&8[&3»&8] &fData check successful: &8(&b%username%&8)");
            protectionDataRetrieval.add("&r &r");
            protectionDataRetrieval.add("&8[&3»&8] &bUser data retrieved!");
            protectionDataRetrieval.add("&r &7● &fUuid &8(&a%uuid%&8)");
            protectionDataRetrieval.add("&r &7● &fAddress &8(&a%address%&8)");
            protectionDataRetrieval.add("&r &r");

            CacheConf.PROTECTION_DATA_RETRIEVAL = getText(localePath, localeConf, "Protection-data-retrieval", String.join("\n", protectionDataRetrieval));
            
            List<String> blacklistHelp = new ArrayList<String>();
            blacklistHelp.add("&8&m-----------------------------------------");
            blacklistHelp.add("&7You can add the user to the blacklist!");
            blacklistHelp.add("&f &8» &b/blacklist add (user) (address) (reason)");
            blacklistHelp.add("&8&m-----------------------------------------");
            blacklistHelp.add("&7User removal from the blacklist!");
            blacklistHelp.add("&f &8» &b/blacklist remove (user)");
            blacklistHelp.add("&8&m-----------------------------------------");
            blacklistHelp.add("&7User's blacklist data retrieval!");
            blacklistHelp.add("&f &8» &b/blacklist check (user)");
            blacklistHelp.add("&8&m-----------------------------------------");
            blacklistHelp.add("&7Users who are on the blacklist!");
            blacklistHelp.add("&f &8» &b/blacklist list");
            blacklistHelp.add("&8&m-----------------------------------------");
            blacklistHelp.add("&7The blacklist menu is opening!");
            blacklistHelp.add("&f &8» &b/blacklist menu");
            blacklistHelp.add("&8&m-----------------------------------------");

            CacheConf.BLACKLIST_HELP = getText(localePath, localeConf, "Blacklist-help", String.join("\n", blacklistHelp));
            
            List<String> protectionHelp = new ArrayList<String>();
            protectionHelp.add("&8&m-----------------------------------------");
            protectionHelp.add("&7You can add the user to the protection!");
            protectionHelp.add("&f &8» &b/protection add (user) (address)");
            protectionHelp.add("&8&m-----------------------------------------");
            protectionHelp.add("&7User removal from the protection!");
            protectionHelp.add("&f &8» &b/protection remove (user)");
            protectionHelp.add("&8&m-----------------------------------------");
            protectionHelp.add("&7User's protection data retrieval!");
            protectionHelp.add("&f &8» &b/protection check (user)");
            protectionHelp.add("&8&m-----------------------------------------");
            protectionHelp.add("&7Users who are on the protection!");
            protectionHelp.add("&f &8» &b/protection list");
            protectionHelp.add("&8&m-----------------------------------------");

            CacheConf.PROTECTION_HELP = getText(localePath, localeConf, "Protection-help", String.join("\n", protectionHelp));
            
            List<String> userCheckSuccessful = new ArrayList<String>();
            userCheckSuccessful.add("&r &r");
            // This message uses numbered placeholders {0} to {6} where the others use %name%
            // tokens. The positions are fixed, and the unsuccessful variant below uses only {0} to
            // {2}.
            userCheckSuccessful.add("&8[&3»&8] &fUser check successful: &8(&b{0}&8)");
            userCheckSuccessful.add("&r &r");
            userCheckSuccessful.add("&8[&3»&8] &bAPI status retrieved!");
            userCheckSuccessful.add("&r &7● &fSTATUS &8(&r{1}&8)");
            userCheckSuccessful.add("&r &r");
            userCheckSuccessful.add("&8[&3»&8] &bBan data retrieved!");
            userCheckSuccessful.add("&r &7● &fBLACKLIST &8(&r{2}&8) &8[&a{3}&8]");
            userCheckSuccessful.add("&r &r");
            userCheckSuccessful.add("&8[&3»&8] &bVPN data retrieved!");
            userCheckSuccessful.add("&r &7● &fPROXY &8(&r{4}&8)");
            userCheckSuccessful.add("&r &7● &fVPN &8(&r{5}&8)");
            userCheckSuccessful.add("&r &7● &fSOCKET &8(&r{6}&8)");
            userCheckSuccessful.add("&r &r");

            CacheConf.USER_CHECK_SUCCESSFUL = getText(localePath, localeConf, "User-check-successful", String.join("\n", userCheckSuccessful));
            
            List<String> userCheckUnsuccessful = new ArrayList<String>();
            userCheckUnsuccessful.add("&r &r");
            userCheckUnsuccessful.add("&8[&3»&8] &fUser check unsuccessful: &8(&b{0}&8)");
            userCheckUnsuccessful.add("&r &r");
            userCheckUnsuccessful.add("&8[&3»&8] &bAPI status retrieved!");
            userCheckUnsuccessful.add("&r &7● &fSTATUS &8(&r{1}&8)");
            userCheckUnsuccessful.add("&r &r");
            userCheckUnsuccessful.add("&8[&3»&8] &bVPN data retrieved!");
            userCheckUnsuccessful.add("&r &7● &fSOCKET &8(&r{2}&8)");
            userCheckUnsuccessful.add("&r &r");

            CacheConf.USER_CHECK_UNSUCCESSFUL = getText(localePath, localeConf, "User-check-unsuccessful", String.join("\n", userCheckUnsuccessful));
            
            List<String> customKick = new ArrayList<String>();
            customKick.add("&r &r");
            customKick.add("&8\u3010&c\u273d&8\u3011 &eYou have been kicked from the server! &8\u3010&c\u273d&8\u3011");
            customKick.add("&r &r");
            customKick.add("&b%reason%");
            customKick.add("&r &r");
            customKick.add("&7Join our discord if there's an issue!");
            customKick.add("&7&o(https://community.example/invite/)");
            customKick.add("&r &r");

            // The kick screen default is built from the lines above, joined with "\n" and
            // colour-translated as one string.
            CacheConf.CUSTOM_KICK = getText(localePath, localeConf, "Custom-kick", String.join("\n", customKick));
            
            CacheConf.BLACKLIST_MENU_NAME = getText(localePath, localeConf, "Blacklist-menu.Name", "Blacklist Menu - Window %window%");
            CacheConf.BLACKLIST_MENU_NEXT = getText(localePath, localeConf, "Blacklist-menu.Next", "&aNext window &8»");
            CacheConf.BLACKLIST_MENU_PREVIOUS = getText(localePath, localeConf, "Blacklist-menu.Previous", "&aPrevious window &8«");
            CacheConf.BLACKLIST_MENU_SKULLITEM_NAME = getText(localePath, localeConf, "Blacklist-menu.SkullItem.Name", "&3&l%username%");
            List<String> lore = new ArrayList<String>();
            lore.add("&f &7● &fUuid &8(&a%uuid%&8)");
            lore.add("&f &7● &fAddress &8(&a%addresses%&8)");
            lore.add("&f &7● &fReason &8(&c%reason%&8)");
            
            // Unlike the joined messages, the lore is kept as a real YAML list and read through
            // getTextList, so each line remains a separate element.
            CacheConf.BLACKLIST_MENU_SKULLITEM_LORE = getTextList(localePath, localeConf, "Blacklist-menu.SkullItem.Lore", lore);
            
            CacheConf.UNBLACKLIST_MENU_NAME = getText(localePath, localeConf, "Un-blacklist-menu.Name", "Unbalcklist - %username%");
            CacheConf.UNBLACKLIST_MENU_UNBLACKLIST_ITEM_NAME = getText(localePath, localeConf, "Un-blacklist-menu.Unblacklist", "&2Unblacklist");
            CacheConf.UNBLACKLIST_MENU_BACK_ITEM_NAME = getText(localePath, localeConf, "Un-blacklist-menu.Back", "&4Back");
            
            // customkick.yml is created from the bundled resource if missing, then checked by its
            // Version key below.
            String customKickPath = "/customkick.yml";
            if (!createConf(null, customKickPath, true)) {
                return false;
            }
            
            FileConfiguration customKickConf = getConf(customKickPath);
            if (customKickConf == null) {
                return false;
            }

            // A missing Version reads as 0. Any value other than 1 causes the file to be replaced
            // with the bundled copy after a backup, so user edits to an outdated file survive only
            // in the backup folder.
            int ver = customKickConf.getInt("Version", 0);
            if (ver == 1) {
                // Version 1 is the only path where the existing customkick.yml is kept as it is,
                // and it ends the method with success.
                return true;
            }

            try {
                File file = new File(datafolder, customKickPath);
                // The file was just created or loaded above, so this check guards against it
                // vanishing between those steps and the copy below.
                if (!file.exists()) {
                    randomUtils.sendError("&cError! &cFile not exists: &5" + file.getAbsolutePath(), null, true);
                    return false;
                }

                File folder = new File(datafolder, "backup");
                if (!folder.exists()) {
                   folder.mkdirs();
                }
                
                // The backup name is "customkick_backup_" plus a timestamp to the second. This
                // backup is made directly because the general backup method has no name for this
                // path.
                String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                File oldFile = new File(folder, "customkick_backup_" + time + ".yml");

                // Copying without REPLACE_EXISTING fails if a backup with the same timestamp
                // already exists. That IOException reaches the catch below before the current file
                // is replaced.
                Files.copy(file.toPath(), oldFile.toPath());

                try (InputStream in = clazz.getResourceAsStream(customKickPath)) {
                    if (in != null) {
                        // REPLACE_EXISTING is needed because the outdated customkick.yml still
                        // occupies the target path.
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        ConsoleSender.sendInfo("&3Info! &fNew &bcustomkick.yml &ffile create! Old file saved as &b" + oldFile.getName() + "&f.");
                        return true;
                    } else {
                        randomUtils.sendError("&cError! &cFailed to load &5customkick.yml &cfrom resources!", null, true);
                        return false;
                    }
                }
            } catch (IOException ex) {
                // Errors from the backup, the resource copy or closing the stream all end here,
                // and the method then falls through to return false.
                randomUtils.sendError("&cError! &cFile recreate failed: &5customkick.yml", ex, true);
            }
        } catch (Exception ex) {
            // Any other exception from the whole loading sequence, including runtime ones, is
            // handed to Main's console error reporting instead of propagating to the caller.
            main.errorConsole(ex);
        }
        // Reached only after a caught exception, since every successful or failed step above
        // returns on its own.
        return false;
    }
}
