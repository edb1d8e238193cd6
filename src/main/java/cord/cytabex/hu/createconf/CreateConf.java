package cord.cytabex.hu.createconf;

import cord.cytabex.hu.Main;
import cord.cytabex.hu.utils.RandomUtils;
import cord.cytabex.hu.utils.ShutdownUtils;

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

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;

/**
 * The CreateConf class is responsible for managing configuration files in the
 * plugin's data folder. It provides functionalities to create, save, and load
 * YAML configuration files. The class relies on the ConfigurationProvider for
 * handling file operations and initializes essential components during instantiation.
 *
 * <br>
 * public boolean createConf(File file, String filePath, boolean checkClone)
 * - This method creates a configuration file with the specified file path and optional default file cloning.
 *   It ensures that the folder hierarchy exists before creating the file. If cloning is enabled, it copies
 *   the default file from the classpath.
 * <br>
 * public boolean saveConf(String filePath, Configuration conf)
 * - This method saves the given configuration to a specified file path.
 *   It reports any errors encountered during the process.
 * <br>
 * public Configuration getConf(String filePath)
 * - This method loads and returns the configuration from the specified file path.
 *   It checks for file existence and handles errors related to loading the configuration.
 * <br>
 * private <Value> Value getValue(String filePath, Configuration conf, String sectionName, Class<Value> clazz, Value defaultValue)
 * - This method retrieves a specific value from the configuration using the provided section name.
 *   It returns the default value if the section is not found or the type does not match.
 * <br>
 * private void backup(String filePath)
 * - This method creates a backup of the specified file in a designated backup folder.
 *   A backup is made at most once per file while the plugin runs.
 * <br>
 * public String getText(String filePath, Configuration conf, String sectionName, String defaultValue)
 * - This method retrieves a text value from the configuration, ensuring color codes are translated appropriately.
 * <br>
 * public List<String> getTextList(String filePath, Configuration conf, String sectionName, List<String> defaultValue)
 * - This method retrieves a list of strings from the configuration, filtering them to ensure they are properly formatted.
 * <br>
 * public boolean checkValidConf()
 * - This method validates the current configuration. It caches several configuration settings and checks
 *   the validity of different sections in the configuration file, including color settings and usernames.
 */
public class CreateConf {

    private final Main main;
    private final ConfigurationProvider confProvider;
    private final File datafolder;
    private final Class<?> clazz;
    private final RandomUtils randomUtils;

    public CreateConf(Main main) {
        this.main = main;
        // Each dependency is read only when main is non-null, so a null main reaches the shutdown
        // branch below instead of failing here.
        this.confProvider = main != null ? main.CONF_PROVIDER : null;
        this.datafolder = main != null ? main.DATA_FOLDER : null;
        this.clazz = main != null ? main.CLASS : null;
        this.randomUtils = main != null ? main.getRandomUtils() : null;
        // Every later method uses these fields without null checks, so construction is refused
        // outright if any one of them is missing.
        if (main == null || confProvider == null || datafolder == null || clazz == null || randomUtils == null) {
            // Shutdown runs before the exception so the plugin is stopped even if the caller
            // catches the exception.
            ShutdownUtils.shutdown();
            throw new NullPointerException("CreateConf class failed to load!");
        }
    }

    /**
     * Creates a configuration file and, if necessary, its directory structure.
     * The method can create files either from a given `File` object or a file path string,
     * and optionally clone a default file from the classpath if the file does not exist.
     *
     * @param file the `File` object representing the file to create. If null, the `filePath` is used instead.
     * @param filePath the relative path of the file to create, used only if `file` is null.
     * @param checkClone if true, attempts to clone a default file from the classpath if the file does not exist.
     * @return {@code true} if the file was successfully created or already existed,
     *         {@code false} if an error occurred during the process.
     */
    public boolean createConf(File file, String filePath, boolean checkClone) {
        // At least one way to locate the file is required; with both null there is nothing to
        // create.
        if (file == null && filePath == null) {
            randomUtils.sendError("&cError! &eFailed to create file!", new NullPointerException("The first 'file' and the second 'filePath' fields cannot be null!"), true);
            return false;
        }

        // Cloning looks up filePath as a classpath resource, so a caller that passes only a
        // File has no resource name to clone from.
        if (file != null && filePath == null && checkClone) {
            randomUtils.sendError("&cError! &eFailed to create file!", new IllegalArgumentException("The 'checkClone' boolean cannot be set to 'true'!"), true);
            return false;
        }

        if (file == null) {
            // filePath is resolved under the data folder. A leading slash such as "/color.yml"
            // is treated as relative by File, giving "<datafolder>/color.yml", while the same
            // string names the classpath root for getResourceAsStream below.
            file = new File(datafolder, filePath);
        }

        final String fileAllPath = file.getPath();
        // The parent is never null here, because a File built from datafolder always has that
        // folder as an ancestor.
        final File fileParent = file.getParentFile();
        if (!fileParent.exists()) {
            // mkdirs creates every missing level, so a nested path such as "/locale/en_US.yml"
            // also gets its "locale" folder.
            if (!fileParent.mkdirs()) {
                randomUtils.sendError("&cError! &eFailed to create folder: &5" + fileAllPath, null, true);
                return false;
            }
            ConsoleSender.sendInfo("&3Info! &fCreated folder: &b" + fileAllPath);
        }

        // An existing file is never overwritten or cloned again, even if it is empty; the
        // method goes straight to returning true.
        if (!file.exists()) {
            try {
                // createNewFile returns false if something else created the file between the
                // exists check and this call.
                if (!file.createNewFile()) {
                    randomUtils.sendError("&cError! &eFailed to create file: &5" + fileAllPath, null, true);
                    return false;
                }
                // Without cloning the result is an empty file, and the caller is expected to
                // fill it.
                if (!checkClone) {
                    ConsoleSender.sendInfo("&3Info! &fCreated file: &b" + fileAllPath);
                    return true;
                }

                // The empty file made above already exists, so the copy below needs
                // REPLACE_EXISTING or it would fail.
                try (final InputStream cloned = clazz.getResourceAsStream(filePath)) {
                    if (cloned != null) {
                        Files.copy(cloned, file.getAbsoluteFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
                        ConsoleSender.sendInfo("&3Info! &fCreated file: &b" + fileAllPath);
                        return true;
                    } else {
                        // If the bundled resource is missing, the empty file stays on disk and
                        // this call returns false. A later call then finds the file present
                        // and returns true.
                        randomUtils.sendError("&cError! &eDefault file not found or empty: &5" + fileAllPath, null, true);
                    }
                } catch (IOException ex) {
                    randomUtils.sendError("&cError! &eFailed to clone default file: &5" + fileAllPath, ex, true);
                }
            } catch (IOException ex) {
                randomUtils.sendError("&cError! &eFailed to create file: &5" + fileAllPath, ex, true);
            }
            // Reached after any failed create or clone; only the success paths above return
            // true.
            return false;
        }
        return true;
    }

    /**
     * Saves the provided configuration to the specified file path.
     *
     * @param filePath the relative path of the file where the configuration should be saved.
     * @param conf     the `Configuration` object containing the data to save.
     * @return {@code true} if the configuration was successfully saved,
     *         {@code false} if an error occurred during the saving process.
     */
    public boolean saveConf(String filePath, Configuration conf) {
        // The path is resolved the same way as in createConf, so the same filePath string can be
        // passed to every method in this class.
        final File file = new File(datafolder, filePath);
        try {
            // The whole configuration is written out, replacing the file contents rather than
            // merging with them.
            confProvider.save(conf, file);
            return true;
        } catch (IOException ex) {
            randomUtils.sendError("&cError! &eThe file cannot be saved: &5" + file.getPath(), ex, true);
            return false;
        }
    }

    /**
     * Loads a configuration file from the specified file path.
     *
     * @param filePath the relative path of the file to load.
     * @return the `Configuration` object loaded from the file, or {@code null} if the file does not exist or an error occurred.
     */
    public Configuration getConf(String filePath) {
        final File file = new File(datafolder, filePath);
        final String fileAllPath = file.getPath();
        // A missing file is reported and yields null instead of an exception; every caller in this
        // class treats null as a failed load.
        if (!file.exists()) {
            randomUtils.sendError("&cError! &cFile does not exist: &5" + fileAllPath, null, true);
            return null;
        }
        try {
            final Configuration conf = confProvider.load(file);
            // A null configuration is reported but still returned, so callers must check for null
            // themselves.
            if (conf == null) {
                randomUtils.sendError("&cError! &cFailed to load the file: &5" + fileAllPath, null, true);
            }
            return conf;
        } catch (IOException ex) {
            randomUtils.sendError("&cError! &cFailed to load the file: &5" + fileAllPath, ex, true);
            return null;
        }
    }

    /**
     * This map is static, so the backup-once rule is shared by all instances and lasts until the
     * class is unloaded, even across reloads. It is keyed by the same filePath string the callers
     * use. A missing key means no backup has been made yet.
     */
    private static final HashMap<String, Boolean> backup = new HashMap<>();
    /**
     * Retrieves a specific value from the configuration file based on the given path and expected type.
     * If the value is not found or is not of the expected type, it restores the default value.
     *
     * @param filePath the relative path of the configuration file to read from.
     * @param conf the `Configuration` object to read the value from.
     * @param sectionName the name of the section in the configuration file to retrieve the value from.
     * @param clazz the expected class type of the value (e.g., String, List, Integer).
     * @param defaultValue the default value to return in case the specified key is not found.
     * @param <Value> the type of the value to be returned.
     * @return the value found in the configuration file, or the default value if it was not found or has an incorrect type.
     */
    private <Value> Value getValue(String filePath, Configuration conf, String sectionName, Class<Value> clazz, Value defaultValue) {
        // Checks if the key is present in the configuration file
        if (!conf.contains(sectionName)) {
            // The backup is taken before set and save below, so it holds the file exactly as the
            // user left it.
            backup(filePath);
            // If the key is not found, return the default value
            ConsoleSender.sendWarn("CytaBex", "&cThe section &5'" + sectionName + "' &cnot found: &5" + filePath);
            // The default is written into the file, so the key is present on the next start and
            // this warning does not repeat. Each missing key triggers its own save.
            conf.set(sectionName, defaultValue);
            saveConf(filePath, conf);
            return defaultValue;
        }

        // Retrieves the value from the configuration file
        Object value = conf.get(sectionName);

        // Checks whether the value is an instance of the given class
        if (!clazz.isInstance(value)) {
            // A value of the wrong YAML type is replaced as well. For example, Maximum-size: '16'
            // loads as a String, fails the Integer check, and is overwritten with the default 16.
            backup(filePath);
            // If the value does not match the type, the default value is returned
            ConsoleSender.sendWarn("CytaBex", "&cThe section &5'" + sectionName + "' &cnot instance: &5" + filePath);
            // As with a missing key, the user's value is overwritten on disk; the backup above is
            // the only copy of it.
            conf.set(sectionName, defaultValue);
            saveConf(filePath, conf);
            return defaultValue;
        }

        // Casts and returns the value to the specified class
        return clazz.cast(value);
    }

    /**
     * Copies a config file into the "backup" folder at most once per filePath for as long as the
     * static map lasts. Only files whose path contains one of the names checked below are copied.
     */
    private void backup(String filePath) {
        // Check if a backup has already been made for this file
        if (backup.getOrDefault(filePath, true)) {
            // The mark is set before the copy is attempted, so a failed copy is not retried on the
            // next bad key.
            backup.put(filePath, false); // Mark that the backup has been created

            try {
                // The file is read from disk in its current state, which on the first call in a
                // run is before any defaults were written.
                File file = new File(datafolder, filePath);

                // If the file does not exist, nothing is copied, but the path still counts as
                // backed up.
                if (file.exists()) {
                    // Create the 'backup' folder if it doesn't already exist
                    File folder = new File(datafolder, "backup");
                    // The return value of mkdirs is not checked; if the folder cannot be made, the
                    // copy below throws and is caught.
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    // Determine which file we are backing up based on the filePath
                    String fileName = null;
                    // Matching is by substring and the first match wins, so the order of these
                    // checks decides the backup name. For example, "/locale/hu_HU.yml" becomes
                    // "hu_HU".
                    if (filePath.contains("color")) {
                        fileName = "color";
                    } else if (filePath.contains("antivpn")) {
                        fileName = "antivpn";
                    } else if (filePath.contains("hu_HU")) {
                        fileName = "hu_HU";
                    } else if (filePath.contains("en_US")) {
                        fileName = "en_US";
                    }

                    // If it's a known file, create the backup
                    if (fileName != null) {
                        // Generate the file name with the current time
                        String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                        // The timestamp has one-second resolution, for example
                        // "antivpn_backup_2024-01-31_12-00-05.yml". A second backup of the same
                        // name within that second would make the copy below fail, since it does
                        // not replace.
                        File oldFile = new File(folder, fileName + "_backup_" + time + ".yml");

                        // Copy the file's content
                        Files.copy(file.toPath(), oldFile.toPath());

                        // The message is logged only after a successful copy; copy failures end in
                        // the catch below.
                        ConsoleSender.sendInfo("&3Info! &fNew &b" + oldFile.getName() + " &ffile create!");
                    }
                }
            } catch (IOException ex) {
                // Backup failures are printed but never stop the caller, which goes on to rewrite
                // the config.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Retrieves a text value from the configuration file based on the given path.
     * It translates alternate color codes to actual color characters.
     *
     * @param filePath the relative path of the configuration file to read from.
     * @param conf the `Configuration` object to read the value from.
     * @param sectionName the name of the section in the configuration file to retrieve the value from.
     * @param defaultValue the default value to return if the specified key is not found.
     * @return the translated text from the configuration file, or the default value if the text is not found or invalid.
     */
    public String getText(String filePath, Configuration conf, String sectionName, String defaultValue) {
        // Retrieves the value from the configuration file as a String
        String value = getValue(filePath, conf, sectionName, String.class, defaultValue);

        // Translates alternate color codes and returns the result
        return ColorUtils.getTranslateAlternateColorCodes(value);
    }

    /**
     * Retrieves a list of strings from the configuration file based on the given path.
     *
     * @param filePath the relative path of the configuration file to read from.
     * @param conf the `Configuration` object to read the value from.
     * @param sectionName the name of the section in the configuration file to retrieve the value from.
     * @param defaultValue the default list of strings to return if the specified key is not found.
     * @return the list of strings from the configuration file, or the default list if the key is not found or invalid.
     */
    public List<String> getTextList(String filePath, Configuration conf, String sectionName, List<String> defaultValue) {
        // Retrieves the value from the configuration file as a List
        List<?> value = getValue(filePath, conf, sectionName, List.class, defaultValue);

        // Uses a filter to return only the elements that are strings
        return FilterList.filterList(filePath, conf, sectionName, value, String.class);
    }

    /**
     * Retrieves an integer value from the configuration file based on the given path.
     *
     * @param filePath the relative path of the configuration file to read from.
     * @param conf the `Configuration` object to read the value from.
     * @param sectionName the name of the section in the configuration file to retrieve the value from.
     * @param defaultValue the default integer value to return if the specified key is not found.
     * @return the integer value from the configuration file, or the default value if the key is not found or invalid.
     */
    public Integer getInt(String filePath, Configuration conf, String sectionName, Integer defaultValue) {
        // Retrieves the value from the configuration file as an Integer
        return getValue(filePath, conf, sectionName, Integer.class, defaultValue);
    }

    /**
     * Retrieves a list of integers from the configuration file based on the given path.
     *
     * @param filePath the relative path of the configuration file to read from.
     * @param conf the `Configuration` object to read the value from.
     * @param sectionName the name of the section in the configuration file to retrieve the value from.
     * @param defaultValue the default list of integers to return if the specified key is not found.
     * @return the list of integers from the configuration file, or the default list if the key is not found or invalid.
     */
    public List<Integer> getIntList(String filePath, Configuration conf, String sectionName, List<Integer> defaultValue) {
        // Retrieves the value from the configuration file as a List
        List<?> value = getValue(filePath, conf, sectionName, List.class, defaultValue);

        // Uses a filter to return only the elements that are integers
        return FilterList.filterList(filePath, conf, sectionName, value, Integer.class);
    }

    /**
     * Retrieves a boolean value from the configuration file based on the given path.
     *
     * @param filePath the relative path of the configuration file to read from.
     * @param conf the `Configuration` object to read the value from.
     * @param sectionName the name of the section in the configuration file to retrieve the value from.
     * @param defaultValue the default boolean value to return if the specified key is not found.
     * @return the boolean value from the configuration file, or the default value if the key is not found or invalid.
     */
    public Boolean getBoolean(String filePath, Configuration conf, String sectionName, Boolean defaultValue) {
        // Retrieves the value from the configuration file as a Boolean
        return getValue(filePath, conf, sectionName, Boolean.class, defaultValue);
    }

    /**
     * Checks the validity of various configuration files and their settings.
     * If any critical settings are invalid or missing, the method will attempt to fix them.
     *
     * @return {@code true} if all necessary configurations are valid, {@code false} otherwise.
     */
    public boolean checkValidConf() {
        // Files are handled in a fixed order: color, antivpn, locale, customkick. The method
        // returns false at the first failure, and CacheConf fields set before that point keep
        // their new values.
        try {
            // Loads and validates the color configuration file
            final String colorPath = "/color.yml";
            // The color file is created and read first, so the color flags are cached before the
            // texts of the later files are read.
            if (!createConf(null, colorPath, true)) {
                return false;
            }
            final Configuration colorConf = getConf(colorPath);
            if (colorConf == null) {
                return false;
            }
            // Each getter writes its default back into the file when the key is missing or of the
            // wrong type, so this method can change the user's files.
            CacheConf.GRADIENT_COLOR = getBoolean(colorPath, colorConf, "HexColor.GradientColor", false);
            CacheConf.RGB_COLOR = getBoolean(colorPath, colorConf, "HexColor.RGBColor", false);

            // Loads and validates the AntiVPN configuration file
            final String confPath = "/antivpn.yml";
            if (!createConf(null, confPath, true)) {
                return false;
            }
            final Configuration conf = getConf(confPath);
            if (conf == null) {
                return false;
            }

            // Locale is read as text and then checked against the supported values further down;
            // an unsupported value is not rejected here.
            CacheConf.LOCALE = getText(confPath, conf, "Locale", "en_US");
            CacheConf.LOCALHOST = getBoolean(confPath, conf, "Localhost", false);

            // Default Java username rule: only letters, digits and underscore, with a length of 3
            // to 16.
            CacheConf.JAVA_USERNAME_CHECK = getBoolean(confPath, conf, "Username-check.Java.Enabled", true);
            CacheConf.JAVA_USERNAME_ALLOWED_CHARACTERS = getText(confPath, conf, "Username-check.Java.Allowed-characters", "[a-zA-Z0-9_]+");
            CacheConf.JAVA_USERNAME_ALLOWED_MINIMUM = getInt(confPath, conf, "Username-check.Java.Minimum-size", 3);
            CacheConf.JAVA_USERNAME_ALLOWED_MAXIMUM = getInt(confPath, conf, "Username-check.Java.Maximum-size", 16);

            // Bedrock names default to a limit of 3 to 32 characters and have the check turned off
            // by default.
            CacheConf.BEDROCK_USERNAME_CHECK = getBoolean(confPath, conf, "Username-check.Bedrock.Enabled", false);
            CacheConf.BEDROCK_USERNAME_ALLOWED_CHARACTERS = getText(confPath, conf, "Username-check.Bedrock.Allowed-characters", "[a-zA-Z0-9_]+");
            CacheConf.BEDROCK_USERNAME_ALLOWED_MINIMUM = getInt(confPath, conf, "Username-check.Bedrock.Minimum-size", 3);
            CacheConf.BEDROCK_USERNAME_ALLOWED_MAXIMUM = getInt(confPath, conf, "Username-check.Bedrock.Maximum-size", 32);

            CacheConf.ADDRESS_CHECK_BLOCKED = getBoolean(confPath, conf, "Address-check.Blocked", true);
            // addAll appends to whatever these lists already hold. The entries are prefixes such
            // as "192.168." and "fe80", so they are suited to starts-with matching.
            CacheConf.LOCAL_IP_ADDRESS.addAll(getTextList(confPath, conf, "Address-check.Local-IP-address", Arrays.asList("192.168.", "127.", "172.16.", "10.", "fe80", "fd")));
            CacheConf.TEST_IP_ADDRESS.addAll(getTextList(confPath, conf, "Address-check.Test-IP-address", Arrays.asList("192.0.2.", "198.51.100.", "203.0.113.", "2001:db8:")));

            // "none" is the default value stored when no code is configured.
            CacheConf.CODE = getText(confPath, conf, "AntiVPN.Code", "none");

            CacheConf.ANTIPROXY_ENABLED = getBoolean(confPath, conf, "AntiVPN.AntiPROXY.Enabled", true);
            // The whitelists are also appended with addAll, unlike ISOCODE and SOCKETS, which are
            // assigned outright.
            CacheConf.ANTIPROXY_WHITELIST.addAll(getTextList(confPath, conf, "AntiVPN.AntiPROXY.Whitelist", Arrays.asList("no")));

            CacheConf.ANTIVPN_ENABLED = getBoolean(confPath, conf, "AntiVPN.AntiVPN.Enabled", true);
            CacheConf.ANTIVPN_WHITELIST.addAll(getTextList(confPath, conf, "AntiVPN.AntiVPN.Whitelist", Arrays.asList("wireless", "residential", "business")));

            // An empty list is the default, so a missing section is written back as an empty list.
            CacheConf.EXCEPTION.addAll(getTextList(confPath, conf, "Userdata-exception.Addresses", new ArrayList<>()));
            CacheConf.USERNAME_EXCEPTION.addAll(getTextList(confPath, conf, "Userdata-exception.Usernames", new ArrayList<>()));

            CacheConf.PERMISSION_EXCEPTION_ENABLED = getBoolean(confPath, conf, "Permission-exception.Enabled", false);
            // Lower-cased here so the permission node is stored in one fixed case whatever the
            // user typed.
            CacheConf.PERMISSION_EXCEPTION = getText(confPath, conf, "Permission-exception.Permission", "cytabex.exception").toLowerCase();

            CacheConf.MOTD_ENABLED = getBoolean(confPath, conf, "Blacklist-motd.Enabled", false);
            CacheConf.MOTD_ONE_LINE = getText(confPath, conf, "Blacklist-motd.MOTD.1", "&4&lCytaBex &8» &cBlacklist");
            CacheConf.MOTD_TWO_LINE = getText(confPath, conf, "Blacklist-motd.MOTD.2", "&f &8\u25aa\ufe0e &fReason: &b%reason%");

            CacheConf.AUTOMATIC = getBoolean(confPath, conf, "Blacklist-mode.Automatic", false);
            // Mode values are upper-cased so "error" and "ERROR" in the file give the same cached
            // value.
            CacheConf.SOCKETS_MODE = getText(confPath, conf, "Blacklist-mode.Check", "ERROR").toUpperCase();
            // Default socket ports are 80, 8080 and 443; non-integer list entries are dropped by
            // the integer filter.
            CacheConf.SOCKETS = getIntList(confPath, conf, "Blacklist-mode.Sockets", Arrays.asList(80, 8080, 443));

            CacheConf.DEFAULT_SKIN = getText(confPath, conf, "Blacklist-menu.Default-skin", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTdlNGEzMTYzMjJmZjE0YjhiZGM4YzljYmUwNzUxZjA2ZDE3OThiMjJjMzQ5MjlhOGNkNDAzODExNjY3YjM3YiJ9fX0=");

            CacheConf.HOSTNAME.addAll(getTextList(confPath, conf, "Server-hostname.Hostname", new ArrayList<>()));
            // HOSTNAME_MODE and HOSTNAME_CHECK are normalised to upper case in the same way as the
            // other mode strings.
            CacheConf.HOSTNAME_MODE = getText(confPath, conf, "Server-hostname.Mode", "NONE").toUpperCase();
            CacheConf.HOSTNAME_CHECK = getText(confPath, conf, "Server-hostname.Check", "STARTS_WITH").toUpperCase();

            CacheConf.ISOCODE_CHECK = getText(confPath, conf, "Isocode-check.Mode", "NONE").toUpperCase();
            // Assigned rather than appended, so each call replaces the previous isocode list.
            CacheConf.ISOCODE = getTextList(confPath, conf, "Isocode-check.Isocode", Arrays.asList("RS", "HU", "SK", "RO", "UA"));

            CacheConf.SWITCH_ADDRESS = getBoolean(confPath, conf, "Switch-check.Address", false);
            CacheConf.SWITCH_ISOCODE = getBoolean(confPath, conf, "Switch-check.Isocode", true);

            CacheConf.ADDRESS_LIMITER_CHECK = getBoolean(confPath, conf, "Address-limiter.Check", false);
            // Defaults to 3 connections per address.
            CacheConf.MAX_COUNT = getInt(confPath, conf, "Address-limiter.Max-count", 3);

            CacheConf.PLUGIN_DISABLED = getBoolean(confPath, conf, "Server-shutdown.Enabled", false);

            CacheConf.HIDE_ADDRESS = getBoolean(confPath, conf, "Console-filter.Hide-address", false);

            CacheConf.UUID_GENERATOR_MODE = getText(confPath, conf, "UUID-fetcher.Mode", "AUTO").toUpperCase();

            CacheConf.SERVER_SHUTDOWN = getBoolean(confPath, conf, "Run-task-error.Server-shutdown", false);

            CacheConf.SET_USE_CACHES = getBoolean(confPath, conf, "Json-fetcher.Set-use-caches", true);

            // Both fetch timeouts default to 3 and are stored exactly as written in the file, with
            // no range check.
            CacheConf.SET_CONNECT_TIMEOUT = getInt(confPath, conf, "Json-fetcher.Set-connect-timeout", 3);
            CacheConf.SET_READ_TIMEOUT = getInt(confPath, conf, "Json-fetcher.Set-read-timeout", 3);
            CacheConf.SEND_CONSOLE_ERROR = getBoolean(confPath, conf, "Json-fetcher.Send-console-error", false);

            CacheConf.SET_SOCKET_TIMEOUT = getInt(confPath, conf, "Socket-fetcher.Set-socket-timeout", 3);

            CacheConf.URL = getText(confPath, conf, "Discord-webhook.Url", "none");
            CacheConf.HEADER = getText(confPath, conf, "Discord-webhook.Header", "⚠ We have detected suspicious activity!");
            CacheConf.FOOTER = getText(confPath, conf, "Discord-webhook.Footer", "(Unsuccessful server connection!)");

            // The array order is fixed: reason, user, address, iso, server. Readers that use
            // positional indexes depend on this order.
            CacheConf.NOTIFICATIONS = new String[]{
                    getText(confPath, conf, "Discord-webhook.Notifications.Reason", "Reason » %reason%"),
                    getText(confPath, conf, "Discord-webhook.Notifications.User", "User » %user%"),
                    getText(confPath, conf, "Discord-webhook.Notifications.Address", "Address » %address%"),
                    getText(confPath, conf, "Discord-webhook.Notifications.Iso", "Iso » %isocode%"),
                    getText(confPath, conf, "Discord-webhook.Notifications.Server", "Server » %server%")
            };

            // Database values, including the port, are read as text, and "none" is stored as the
            // default when a value is absent.
            CacheConf.DB_HOSTNAME = getText(confPath, conf, "Database.Hostname", "none");
            CacheConf.DB_PORT = getText(confPath, conf, "Database.Port", "none");
            CacheConf.DB_DATABASE = getText(confPath, conf, "Database.Database", "none");
            CacheConf.DB_USERNAME = getText(confPath, conf, "Database.Username", "none");
            CacheConf.DB_PASSWORD = getText(confPath, conf, "Database.Password", "none");
            CacheConf.USE_SSL = getBoolean(confPath, conf, "Database.UseSSL", false);

            CacheConf.UNKNOWN = getText(confPath, conf, "Placeholder.Unknown", "Unknown");
            CacheConf.SERVER = getText(confPath, conf, "Placeholder.Server", "Unknown");
            CacheConf.CONSOLE = getText(confPath, conf, "Placeholder.Console", "Console");

            // Validates the locale setting and loads the appropriate locale file
            String locale = CacheConf.LOCALE;
            // Only en_US and hu_HU have bundled locale files. Any other value is written back to
            // the file as en_US, so the locale path below always names one of these two.
            if (!locale.equals("en_US") && !locale.equals("hu_HU")) {
                ConsoleSender.sendWarn("CytaBex", "&cThe section &5'Locale' &cvalue &8(&5" + locale + "&8) &cis incorrect: &5" + confPath);
                locale = "en_US";
                conf.set("Locale", locale);
                // This saves the whole configuration object, including any defaults added by the
                // getters above.
                saveConf(confPath, conf);
            }
            // For example, "hu_HU" gives "/locale/hu_HU.yml", which is used both as the
            // data-folder path and as the classpath resource to clone.
            final String localePath = "/locale/" + locale + ".yml";
            if (!createConf(null, localePath, true)) {
                return false;
            }
            final Configuration localeConf = getConf(localePath);
            if (localeConf == null) {
                return false;
            }

            // Loads various localized messages for the plugin
            CacheConf.FAILED_TO_RETRIEVE_UUID = getText(localePath, localeConf, "Failed-to-retrieve-uuid", "Failed to retrieve uuid!");
            // Each locale key falls back to its English default if it is absent, so a partial
            // locale file is completed on disk.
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
            // The doubled apostrophe is part of the stored default and is kept as written.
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

            // Placeholders such as %name% are left in the cached text for the code that sends the
            // message to replace.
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
            CacheConf.ADDRESS_DATA_CLEARED = getText(localePath, localeConf, "Address-data-cleared", "&8[&4AntiVPN&8] &fData related to &e%address% &faddress cleared!");
            CacheConf.ADDRESS_NOT_FOUND = getText(localePath, localeConf, "Address-not-found", "&cError! &cAddress %address% not found!");
            CacheConf.ADDRESS_LIMITER_DISABLED = getText(localePath, localeConf, "Address-limiter-disabled", "&8[&4AntiVPN&8] &eAddress limiter disabled!");
            CacheConf.FUNCTION_DISABLED = getText(localePath, localeConf, "Function-disabled", "&cError! &cLocalhost server mode enabled, function disabled!");
            CacheConf.RELOAD_SUCCESSFULLY = getText(localePath, localeConf, "Reload-successfully", "&8[&4AntiVPN&8] &aReload successfully! &7&o(v%version%)");
            CacheConf.RELOAD_HELP = getText(localePath, localeConf, "Reload-help", "&b/cytabex reload &8- &fReloads all files!");
            // These defaults carry a different prefix tag from the other messages in this block,
            // and the value is stored as written.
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

            // Multi-line defaults are built as lists and then joined with "\n", so each one is
            // stored in the file as a single string, not as a YAML list.
            List<String> addressLimiterHelp = new ArrayList<>();
            addressLimiterHelp.add("&8&m-----------------------------------------");
            addressLimiterHelp.add("&7List names associated with the address!");
            addressLimiterHelp.add("&f &8» &b/addresslimiter list (address)");
            addressLimiterHelp.add("&8&m-----------------------------------------");
            addressLimiterHelp.add("&7Clear names associated with the address!");
            addressLimiterHelp.add("&f &8» &b/addresslimiter clear (address)");
            addressLimiterHelp.add("&8&m-----------------------------------------");
            // If a user writes this key as a YAML list, the String type check fails and the joined
            // default replaces it.
            CacheConf.ADDRESS_LIMITER_HELP = getText(localePath, localeConf, "Address-limiter-help", String.join("\n", addressLimiterHelp));

                // This default uses %username%, %uuid%, %address% and %reason% placeholders.
                List<String> blacklistDataRetrieval = new ArrayList<>();
                blacklistDataRetrieval.add("&r &r");
                blacklistDataRetrieval.add("&8[&3»&8] &fData check successful: &8(&b%username%&8)");
                blacklistDataRetrieval.add("&r &r");
                blacklistDataRetrieval.add("&8[&3»&8] &bUser data retrieved!");
                blacklistDataRetrieval.add("&r &7● &fUuid &8(&a%uuid%&8)");
                blacklistDataRetrieval.add("&r &7● &fAddress &8(&a%address%&8)");
                blacklistDataRetrieval.add("&r &7● &fReason &8(&c%reason%&8)");
                blacklistDataRetrieval.add("&r &r");
            CacheConf.BLACKLIST_DATA_RETRIEVAL = getText(localePath, localeConf, "Blacklist-data-retrieval", String.join("\n", blacklistDataRetrieval));

                List<String> protectionDataRetrieval = new ArrayList<>();
                protectionDataRetrieval.add("&r &r");
                protectionDataRetrieval.add("&8[&3»&8] &fData check successful: &8(&b%username%&8)");
                protectionDataRetrieval.add("&r &r");
                protectionDataRetrieval.add("&8[&3»&8] &bUser data retrieved!");
                protectionDataRetrieval.add("&r &7● &fUuid &8(&a%uuid%&8)");
                protectionDataRetrieval.add("&r &7● &fAddress &8(&a%address%&8)");
                protectionDataRetrieval.add("&r &r");
            CacheConf.PROTECTION_DATA_RETRIEVAL = getText(localePath, localeConf, "Protection-data-retrieval", String.join("\n", protectionDataRetrieval));

            List<String> blacklistHelp = new ArrayList<>();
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

            List<String> protectionHelp = new ArrayList<>();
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

                List<String> userCheckSuccessful = new ArrayList<>();
                userCheckSuccessful.add("&r &r");
                // The indexed placeholders {0} to {6} must line up with the argument order used
                // wherever this text is formatted.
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
            // Reordering lines in this default does not change the placeholder numbers, but it
            // does change the layout of the message.
            CacheConf.USER_CHECK_SUCCESSFUL = getText(localePath, localeConf, "User-check-successful", String.join("\n", userCheckSuccessful));

                List<String> userCheckUnsuccessful = new ArrayList<>();
                userCheckUnsuccessful.add("&r &r");
                // This variant uses only {0} to {2}; {2} here is the socket value, not the
                // blacklist value used in the successful variant.
                userCheckUnsuccessful.add("&8[&3»&8] &fUser check unsuccessful: &8(&b{0}&8)");
                userCheckUnsuccessful.add("&r &r");
                userCheckUnsuccessful.add("&8[&3»&8] &bAPI status retrieved!");
                userCheckUnsuccessful.add("&r &7● &fSTATUS &8(&r{1}&8)");
                userCheckUnsuccessful.add("&r &r");
                userCheckUnsuccessful.add("&8[&3»&8] &bVPN data retrieved!");
                userCheckUnsuccessful.add("&r &7● &fSOCKET &8(&r{2}&8)");
                userCheckUnsuccessful.add("&r &r");
            CacheConf.USER_CHECK_UNSUCCESSFUL = getText(localePath, localeConf, "User-check-unsuccessful", String.join("\n", userCheckUnsuccessful));

                List<String> customKick = new ArrayList<>();
                customKick.add("&r &r");
                customKick.add("&8【&c✽&8】 &eYou have been kicked from the server! &8【&c✽&8】");
                customKick.add("&r &r");
                customKick.add("&b%reason%");
                customKick.add("&r &r");
                customKick.add("&7Join our discord if there's an issue!");
                customKick.add("&7&o(https://discord.example/server/)");
                customKick.add("&r &r");
            // The kick text is one string joined with "\n", with %reason% left for the sender to
            // replace.
            CacheConf.CUSTOM_KICK = getText(localePath, localeConf, "Custom-kick", String.join("\n", customKick));

            CacheConf.BLACKLIST_MENU_NAME = getText(localePath, localeConf, "Blacklist-menu.Name", "Blacklist Menu - Window %window%");
            CacheConf.BLACKLIST_MENU_NEXT = getText(localePath, localeConf, "Blacklist-menu.Next", "&aNext window &8»");
            CacheConf.BLACKLIST_MENU_PREVIOUS = getText(localePath, localeConf, "Blacklist-menu.Previous", "&aPrevious window &8«");
            CacheConf.BLACKLIST_MENU_SKULLITEM_NAME = getText(localePath, localeConf, "Blacklist-menu.SkullItem.Name", "&3&l%username%");

                List<String> lore = new ArrayList<>();
                lore.add("&f &7● &fUuid &8(&a%uuid%&8)");
                lore.add("&f &7● &fAddress &8(&a%addresses%&8)");
                lore.add("&f &7● &fReason &8(&c%reason%&8)");
            // Unlike the other menu texts, the lore is read as a list, and only the String entries
            // of that list are kept.
            CacheConf.BLACKLIST_MENU_SKULLITEM_LORE = getTextList(localePath, localeConf, "Blacklist-menu.SkullItem.Lore", lore);

            // The default text is stored exactly as written.
            CacheConf.UNBLACKLIST_MENU_NAME = getText(localePath, localeConf, "Un-blacklist-menu.Name", "Unbalcklist - %username%");
            CacheConf.UNBLACKLIST_MENU_UNBLACKLIST_ITEM_NAME = getText(localePath, localeConf, "Un-blacklist-menu.Unblacklist", "&2Unblacklist");
            CacheConf.UNBLACKLIST_MENU_BACK_ITEM_NAME = getText(localePath, localeConf, "Un-blacklist-menu.Back", "&4Back");

            // Loads and validates the custom kick configuration file
            final String customKickPath = "/customkick.yml";
            // The custom kick file is handled last; reaching this point means every earlier file
            // loaded successfully.
            if (!createConf(null, customKickPath, true)) {
                return false;
            }
            final Configuration customKickConf = getConf(customKickPath);
            if (customKickConf == null) {
                return false;
            }

            // The file counts as current only when Version is exactly 1. A missing or non-integer
            // Version reads as 0, and this read does not write a default back to the file.
            if (customKickConf.getInt("Version", 0) == 1) {
                // This is the only success path when the file is current; everything after it
                // replaces the file.
                return true;
            }

            // Outdated custom kick file: back it up and replace it with the bundled default
            try {
                // The user's file is copied to a backup before it is overwritten, and this is done
                // separately from the once-per-run backup map.
                File file = new File(datafolder, customKickPath);

                // This is unlikely, since createConf above has just ensured the file exists, but
                // it guards against the file being removed in between.
                if (!file.exists()) {
                    randomUtils.sendError("&cError! &cFile not exists: &5" + file.getAbsolutePath(), null, true);
                    return false;
                }

                File folder = new File(datafolder, "backup");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                // The name has second resolution; a repeat within the same second makes the copy
                // below throw, and the method returns false.
                File oldFile = new File(folder, "customkick_backup_" + time + ".yml");

                // The backup is made before the overwrite, so if this copy fails, the original
                // file is left untouched.
                Files.copy(file.toPath(), oldFile.toPath());

                try (InputStream in = clazz.getResourceAsStream(customKickPath)) {
                    if (in != null) {
                        // The bundled default replaces the file completely, so any user edits
                        // survive only in the backup.
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        ConsoleSender.sendInfo("&3Info! &fNew &bcustomkick.yml &ffile create! Old file saved as &b" + oldFile.getName() + "&f.");
                        return true;
                    } else {
                        // The user's file has already been backed up but is not changed when the
                        // resource is missing.
                        randomUtils.sendError("&cError! &cFailed to load &5customkick.yml &cfrom resources!", null, true);
                        return false;
                    }
                }
            } catch (IOException ex) {
                // Any copy failure, including a name clash on the backup file, ends here with
                // false.
                randomUtils.sendError("&cError! &cFile recreate failed: &5customkick.yml", ex, true);
                return false;
            }
        } catch (Exception ex) {
            // Unexpected errors are passed to the plugin's console handler, and the method then
            // returns false.
            main.errorConsole(ex);
        }
        return false;
    }
}
