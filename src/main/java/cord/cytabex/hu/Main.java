/*
 * Starts and stops a BungeeCord proxy plugin. onEnable caches proxy handles into public fields and
 * checks the plugin description. It then runs a file-size check and builds helpers, data files, a
 * database connection, listeners and commands in a fixed order, ending with a success banner.
 * Other code reaches these objects through the static instance and the getters, so each one is set
 * only once enabling has passed the step that creates it. onDisable closes the database, cancels
 * tasks, stops the metrics scheduler and prints a shutdown banner, and failures during enabling
 * log an error and call the shared shutdown helper.
 */
package cord.cytabex.hu;

import cord.cytabex.hu.authfixer.NickucAuthFixer;
import cord.cytabex.hu.commands.AddressLimiterCommands;
import cord.cytabex.hu.commands.BlacklistCommands;
import cord.cytabex.hu.commands.DefaultCommands;
import cord.cytabex.hu.commands.IPCheckerCommands;
import cord.cytabex.hu.commands.IPGuardCommands;
import cord.cytabex.hu.createconf.CreateConf;
import cord.cytabex.hu.createconf.CreateUserdata;
import cord.cytabex.hu.kick.CustomKickMethods;
import cord.cytabex.hu.kick.HostnameKickMethods;
import cord.cytabex.hu.kick.KickMethods;
import cord.cytabex.hu.listener.AntiVPN;
import cord.cytabex.hu.listener.motd.MOTD;
import cord.cytabex.hu.metrics.Metrics;
import cord.cytabex.hu.utils.RandomUtils;
import cord.cytabex.hu.utils.ShutdownUtils;
import cord.cytabex.hu.utils.TaskUtils;

import hu.cytabex.hu.scanner.VirusScanner;

import java.io.File;

import mc.cytabex.hu.bstats.MetricsBase;
import mc.cytabex.hu.checker.AddressLimiterChecker;
import mc.cytabex.hu.checker.DescriptionChecker;
import mc.cytabex.hu.checker.IPChecker;
import mc.cytabex.hu.checker.UpdateChecker;
import mc.cytabex.hu.checker.VPNChecker;
import mc.cytabex.hu.console.ConsoleSender;
import mc.cytabex.hu.createconf.CacheConf;
import mc.cytabex.hu.database.SQLDatabase;
import mc.cytabex.hu.fetcher.JsonFetcher;
import mc.cytabex.hu.fetcher.SocketFetcher;
import mc.cytabex.hu.fetcher.UuidFetcher;
import mc.cytabex.hu.utils.MillisecondsUtils;
import mc.cytabex.hu.utils.PlatformUtils;
import mc.cytabex.hu.webhook.DiscordNotification;

import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {

    /**
     * Static handle assigned as the first step of initialize; it is null until onEnable runs, and
     * getInstance returns it unchanged.
     */
    public static Main MAIN;
    public File FILE;
    public File DATA_FOLDER;
    public Class<?> CLASS;
    public ProxyServer SERVER;
    public TaskScheduler SCHEDULER;
    public PluginManager PLUGIN_MANAGER;
    public ProxyConfig CONFIG;
    /**
     * Boxed so its assignment in initialize can be null-checked; it is unboxed in enableClasses to
     * decide whether the uuid data file is created, and is passed to the uuid fetcher.
     */
    public Boolean ONLINE_MODE;
    public PluginDescription DESCRIPTION;
    public Class<YamlConfiguration> YAML_CONFIGURATION_CLASS;
    public ConfigurationProvider CONF_PROVIDER;
    /**
     * Either of these may be null when the plugin looked up by name is not loaded; NLOGIN decides
     * which connection listener gets registered.
     */
    public Plugin FLOODGATE;
    public Plugin NLOGIN;
    /**
     * Built in enableClasses; each stays null if an earlier step returns false or throws, so the
     * getters below can return null after a failed enable.
     */
    private TaskUtils taskUtils;
    private CreateConf createConf;
    private CreateUserdata createUserdata;
    private RandomUtils randomUtils;
    private JsonFetcher jsonFetcher;
    private SocketFetcher socketFetcher;
    private UuidFetcher uuidFetcher;
    private IPChecker ipChecker;
    private VPNChecker vpnChecker;
    private AddressLimiterChecker addressLimiterChecker;
    private DiscordNotification discordNotification;
    private PlatformUtils platformUtils;
    private KickMethods kickMethods;
    private CustomKickMethods customKickMethods;
    private SQLDatabase sqlDatabase;
    private UpdateChecker updateChecker;

    public static Main getInstance() {
        return MAIN;
    }

    /**
     * Fills the cached proxy fields in order, doing each assignment inside its condition so the
     * first null result returns false and leaves the later fields unset. The two plugin lookups at
     * the end are not checked, because a missing plugin is allowed.
     */
    private boolean initialize() {
        if ((MAIN = this) == null) return false;
        if ((FILE = getFile()) == null) return false;
        if ((DATA_FOLDER = getDataFolder()) == null) return false;
        if ((CLASS = this.getClass()) == null) return false;
        if ((SERVER = getProxy()) == null) return false;
        if ((SCHEDULER = SERVER.getScheduler()) == null) return false;
        if ((PLUGIN_MANAGER = SERVER.getPluginManager()) == null) return false;
        if ((CONFIG = SERVER.getConfig()) == null) return false;
        if ((ONLINE_MODE = CONFIG.isOnlineMode()) == null) return false;
        if ((DESCRIPTION = getDescription()) == null) return false;
        if ((YAML_CONFIGURATION_CLASS = YamlConfiguration.class) == null) return false;
        if ((CONF_PROVIDER = ConfigurationProvider.getProvider(YAML_CONFIGURATION_CLASS)) == null) return false;
        FLOODGATE = PLUGIN_MANAGER.getPlugin("floodgate");
        NLOGIN = PLUGIN_MANAGER.getPlugin("nLogin");
        return true;
    }

    public TaskUtils getTaskUtils() {
        return taskUtils;
    }

    public CreateConf getCreateConf() {
        return createConf;
    }

    public CreateUserdata getCreateUserdata() {
        return createUserdata;
    }

    public RandomUtils getRandomUtils() {
        return randomUtils;
    }

    public JsonFetcher getJsonFetcher() {
        return jsonFetcher;
    }

    public SocketFetcher getSocketFetcher() {
        return socketFetcher;
    }

    public UuidFetcher getUuidFetcher() {
        return uuidFetcher;
    }

    public IPChecker getIPChecker() {
        return ipChecker;
    }

    public VPNChecker getVPNChecker() {
        return vpnChecker;
    }

    public AddressLimiterChecker getAddressLimiterChecker() {
        return addressLimiterChecker;
    }

    public DiscordNotification getDiscordNotification() {
        return discordNotification;
    }

    public PlatformUtils getPlatformUtils() {
        return platformUtils;
    }

    public KickMethods getKickMethods() {
        return kickMethods;
    }

    public CustomKickMethods getCustomKickMethods() {
        return customKickMethods;
    }

    public SQLDatabase getSQLDatabase() {
        return sqlDatabase;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    /**
     * The elapsed time comes from the startTime captured at the top of onEnable, and the name,
     * version, author and main class are read from the cached description, so DESCRIPTION must
     * already be set.
     */
    private void enableConsole(long startTime) {
        ConsoleSender.sendInfo("&2" +
                "INFO! &aCytaBex has started successfully! &8(&c" + MillisecondsUtils.getMilliseconds(startTime) + "&fms&8)\n" +
                "&f                &f\n" +
                "&2░█████╗░███╗░░██╗████████╗██╗██╗░░░██╗██████╗░███╗░░██╗\n" +
                "&2██╔══██╗████╗░██║╚══██╔══╝██║██║░░░██║██╔══██╗████╗░██║ &fName: &a" + DESCRIPTION.getName() + "\n" +
                "&2███████║██╔██╗██║░░░██║░░░██║╚██╗░██╔╝██████╔╝██╔██╗██║ &fVersion: &a" + DESCRIPTION.getVersion() + "\n" +
                "&2██╔══██║██║╚████║░░░██║░░░██║░╚████╔╝░██╔═══╝░██║╚████║ &fAuthor: &a" + DESCRIPTION.getAuthor() + "\n" +
                "&2██║░░██║██║░╚███║░░░██║░░░██║░░╚██╔╝░░██║░░░░░██║░╚███║ &fMain: &a" + DESCRIPTION.getMain() + "\n" +
                "&2╚═╝░░╚═╝╚═╝░░╚══╝░░░╚═╝░░░╚═╝░░░╚═╝░░░╚═╝░░░░░╚═╝░░╚══╝\n" +
                "&f                &f");
    }

    /**
     * Prints the shutdown banner and then hands off to serverShutdown, which acts only when the
     * cached config flag is true.
     */
    private void disableConsole() {
        ConsoleSender.sendInfo("&4INFO! &cCytaBex has shutdown successfully!\n&f                &f\n&4░█████╗░███╗░░██╗████████╗██╗██╗░░░██╗██████╗░███╗░░██╗\n" +
                "&4██╔══██╗████╗░██║╚══██╔══╝██║██║░░░██║██╔══██╗████╗░██║ &fName: &c" + DESCRIPTION.getName() + "\n" +
                "&4███████║██╔██╗██║░░░██║░░░██║╚██╗░██╔╝██████╔╝██╔██╗██║ &fVersion: &c" + DESCRIPTION.getVersion() + "\n" +
                "&4██╔══██║██║╚████║░░░██║░░░██║░╚████╔╝░██╔═══╝░██║╚████║ &fAuthor: &c" + DESCRIPTION.getAuthor() + "\n" +
                "&4██║░░██║██║░╚███║░░░██║░░░██║░░╚██╔╝░░██║░░░░░██║░╚███║ &fMain: &c" + DESCRIPTION.getMain() + "\n" +
                "&4╚═╝░░╚═╝╚═╝░░╚══╝░░░╚═╝░░░╚═╝░░░╚═╝░░░╚═╝░░░░░╚═╝░░╚══╝\n" +
                "&f                &f");
        serverShutdown();
    }

    /**
     * Public so other classes can report a failed start. It prints the failure banner, prints the
     * stack trace when an exception is given, then shuts down; it reads DESCRIPTION, so it depends
     * on initialize having set that field.
     */
    public void errorConsole(Exception exception) {
        ConsoleSender.sendError("" +
                "&4INFO! &cCytaBex has started unsuccessfully!\n" +
                "&f                &f\n" +
                "&4░█████╗░███╗░░██╗████████╗██╗██╗░░░██╗██████╗░███╗░░██╗\n" +
                "&4██╔══██╗████╗░██║╚══██╔══╝██║██║░░░██║██╔══██╗████╗░██║ &fName: &c" + DESCRIPTION.getName() + "\n" +
                "&4███████║██╔██╗██║░░░██║░░░██║╚██╗░██╔╝██████╔╝██╔██╗██║ &fVersion: &c" + DESCRIPTION.getVersion() + "\n" +
                "&4██╔══██║██║╚████║░░░██║░░░██║░╚████╔╝░██╔═══╝░██║╚████║ &fAuthor: &c" + DESCRIPTION.getAuthor() + "\n" +
                "&4██║░░██║██║░╚███║░░░██║░░░██║░░╚██╔╝░░██║░░░░░██║░╚███║ &fMain: &c" + DESCRIPTION.getMain()  + "\n" +
                "&4╚═╝░░╚═╝╚═╝░░╚══╝░░░╚═╝░░░╚═╝░░░╚═╝░░░╚═╝░░░░░╚═╝░░╚══╝\n" +
                "&f                &f");
        if (exception != null) exception.printStackTrace();
        ShutdownUtils.shutdown();
    }

    /**
     * Builds services in dependency order and returns true only when every step succeeds. A failed
     * config check returns false with no message from here; the data file steps log through error;
     * any thrown exception goes to errorConsole.
     */
    private boolean enableClasses() {
        try {
            taskUtils = new TaskUtils(Main.MAIN);
            randomUtils = new RandomUtils();
            // The config must be created and validated before anything reads CacheConf, because
            // the database settings on the next lines come from it.
            createConf = new CreateConf(Main.MAIN);
            if (!createConf.checkValidConf()) return false;
            platformUtils = new PlatformUtils();
            sqlDatabase = new SQLDatabase(CacheConf.DB_HOSTNAME, CacheConf.DB_PORT, CacheConf.DB_DATABASE, CacheConf.DB_USERNAME, CacheConf.DB_PASSWORD);
            // Tables are created only when disableDatabase and checkDisconnection both return
            // false; otherwise enabling continues without creating them.
            if (!sqlDatabase.disableDatabase() && !sqlDatabase.checkDisconnection()) sqlDatabase.initializeDatabaseTables();
            createUserdata = new CreateUserdata(Main.MAIN);
            if (!createUserdata.createUserdata()) {
                error("&cError! &cUser data file creation failed!");
                return false;
            }
            // Checked only in online mode; in offline mode the uuid data file is not created here.
            if (ONLINE_MODE && !createUserdata.createUuiddata()) {
                error("&cError! &cUuid data file creation failed!");
                return false;
            }
            if (!createUserdata.createProtection()) {
                error("&cError! &cProtection data file creation failed!");
                return false;
            }
            // Runs only after all three files were created successfully.
            createUserdata.initializeUserdata();
            socketFetcher = new SocketFetcher();
            jsonFetcher = new JsonFetcher();
            uuidFetcher = new UuidFetcher(ONLINE_MODE);
            // The JSON fetcher has to exist before the VPN checker here and the update checker
            // below, since both take it.
            vpnChecker = new VPNChecker(jsonFetcher);
            ipChecker = new IPChecker();
            addressLimiterChecker = new AddressLimiterChecker();
            discordNotification = new DiscordNotification();
            customKickMethods = new CustomKickMethods(Main.MAIN);
            kickMethods = new KickMethods(Main.MAIN);
            PLUGIN_MANAGER.registerListener(this, new HostnameKickMethods());
            PLUGIN_MANAGER.registerListener(this, new MOTD());
            updateChecker = new UpdateChecker(jsonFetcher);
            // Exactly one of the two connection listeners is registered, chosen by whether the
            // plugin lookup in initialize found a plugin.
            if (NLOGIN != null) PLUGIN_MANAGER.registerListener(Main.MAIN, new NickucAuthFixer());
            else PLUGIN_MANAGER.registerListener(Main.MAIN, new AntiVPN(Main.MAIN));
            PLUGIN_MANAGER.registerCommand(Main.MAIN, new DefaultCommands(Main.MAIN, "cytabex", "cytabex", "cantivpn", "antivpn"));
            PLUGIN_MANAGER.registerCommand(Main.MAIN, new AddressLimiterCommands(Main.MAIN, "addresslimiter", "addresslimiter", "alimiter", "limiter"));
            PLUGIN_MANAGER.registerCommand(Main.MAIN, new IPCheckerCommands(Main.MAIN, "checker"));
            PLUGIN_MANAGER.registerCommand(Main.MAIN, new BlacklistCommands(Main.MAIN, "blacklist", "blacklist", "blist", "bl"));
            PLUGIN_MANAGER.registerCommand(Main.MAIN, new IPGuardCommands(Main.MAIN, "protection", "protection", "protect", "prot"));
            updateChecker.getVersionChecker(null, DESCRIPTION.getName(), 113659);
            // Constructed only for what its constructor does; the instance is not kept.
            new Metrics(createConf);
            return true;
        } catch (Exception exception) {
            errorConsole(exception);
        }
        return false;
    }

    @Override
    public void onEnable() {
        // Captured before any other work so the banner reports the whole enable time.
        long startTime = System.currentTimeMillis();
        // Each early return below follows a call to error, which logs and shuts down, so no banner
        // is printed.
        if (!initialize()) {
            error("&cError! &cCytaBex initialize not successful!");
            return;
        }
        if (!DescriptionChecker.isValidDescription(DESCRIPTION)) {
            error("&cError! &cInvalid description!");
            return;
        }
        // The warning is printed only when both scanner calls return true for this size, and
        // enabling continues either way.
        long fileSizeInKB = VirusScanner.getFileSize();
        if (VirusScanner.successVirusScanner(fileSizeInKB) && VirusScanner.virusScanner(fileSizeInKB)) ConsoleSender.sendError("CytaBex", "&cThe server could be infected with a virus, the file size has increased! &8(&5" + fileSizeInKB + "&8)");
        // enableClasses does its own logging and shutdown on failure, so only the success banner
        // is skipped here.
        if (!enableClasses()) return;
        enableConsole(startTime);
    }

    @Override
    public void onDisable() {
        // These null checks cover a disable that follows an enable which stopped before these
        // objects were built.
        if (sqlDatabase != null) sqlDatabase.closeConnection();
        if (taskUtils != null) taskUtils.cancelAllTasks();
        MetricsBase.shutdownScheduler();
        disableConsole();
    }

    /**
     * A null flag, as when the config was never loaded, counts as false, so no shutdown happens.
     */
    private void serverShutdown() {
        Boolean pluginDisabled = CacheConf.PLUGIN_DISABLED;
        if (pluginDisabled != null && pluginDisabled) ShutdownUtils.shutdown();
    }

    /**
     * Logs the message and then shuts down; each caller returns right after calling it.
     */
    private void error(String error) {
        ConsoleSender.sendError(error);
        ShutdownUtils.shutdown();
    }

}
