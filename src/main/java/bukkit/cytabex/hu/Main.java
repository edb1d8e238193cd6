/*
 * Bukkit entry point for the plugin. onEnable first caches server handles with initialize, then
 * checks the plugin descriptor and compares the jar size using VirusScanner. It then builds the
 * services in dependency order in enableClasses, registers the join listener and starts bStats
 * metrics. Other classes reach the services through getInstance and the getters, which return null
 * until enableClasses has built them. Most startup failures log an error and call
 * ShutdownUtils.shutdown. onDisable closes the database, cancels tasks and stops metrics, and can
 * then stop the whole server through serverShutdown.
 */
package bukkit.cytabex.hu;

import bukkit.cytabex.hu.createconf.CreateConf;
import bukkit.cytabex.hu.createconf.CreateUserdata;
import bukkit.cytabex.hu.kick.CustomKickMethods;
import bukkit.cytabex.hu.kick.KickMethods;
import bukkit.cytabex.hu.listener.AntiVPN;
import bukkit.cytabex.hu.utils.RandomUtils;
import bukkit.cytabex.hu.utils.ShutdownUtils;
import bukkit.cytabex.hu.utils.TaskUtils;

import hu.cytabex.hu.scanner.VirusScanner;

import java.io.File;
import java.util.UUID;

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

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Main extends JavaPlugin {

    /**
     * Static handle set by initialize on each enable; getInstance returns it, so it is null before
     * onEnable has run.
     */
    public static Main MAIN;
    /**
     * Handles cached by initialize, each set only once initialize has reached its step.
     */
    public File FILE;
    public File DATA_FOLDER;
    public Class<?> CLASS;
    public Server SERVER;
    public BukkitScheduler SCHEDULER;
    public PluginManager PLUGIN_MANAGER;
    public Boolean ONLINE_MODE;
    public PluginDescriptionFile DESCRIPTION;
    /**
     * Services created by enableClasses; the getters below return these fields as they are, so a
     * getter gives null before enableClasses runs or after it stops partway.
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

    /**
     * Static access for classes without a Main reference, such as BukkitUuidFetcher.
     */
    public static Main getInstance() {
        return MAIN;
    }

    /**
     * Chained assign-and-test, as on BungeeCord: the first null aborts with false so onEnable
     * stops before anything reads a missing field.
     */
    private boolean initialize() {
        // MAIN is set first so getInstance() sees this instance during enableClasses.
        if ((MAIN = this) == null) return false;
        if ((FILE = getFile()) == null) return false;
        if ((DATA_FOLDER = getDataFolder()) == null) return false;
        if ((CLASS = this.getClass()) == null) return false;
        if ((SERVER = getServer()) == null) return false;
        // SERVER must already be assigned at this point, so the order of these steps matters.
        if ((SCHEDULER = SERVER.getScheduler()) == null) return false;
        if ((PLUGIN_MANAGER = SERVER.getPluginManager()) == null) return false;
        if ((ONLINE_MODE = SERVER.getOnlineMode()) == null) return false;
        if ((DESCRIPTION = getDescription()) == null) return false;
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
     * Success banner showing the elapsed time since startTime together with the descriptor's name,
     * version, authors and main class.
     */
    private void enableConsole(long startTime) {
        // startTime is taken at the top of onEnable, so the time shown covers initialize, the
        // descriptor check, the size scan and enableClasses.
        ConsoleSender.sendInfo("&2" +
                "INFO! &aCytaBex has started successfully! &8(&c" + MillisecondsUtils.getMilliseconds(startTime) + "&fms&8)\n" +
                "&f                &f\n" +
                "&2░█████╗░███╗░░██╗████████╗██╗██╗░░░██╗██████╗░███╗░░██╗\n" +
                "&2██╔══██╗████╗░██║╚══██╔══╝██║██║░░░██║██╔══██╗████╗░██║ &fName: &a" + DESCRIPTION.getName() + "\n" +
                "&2███████║██╔██╗██║░░░██║░░░██║╚██╗░██╔╝██████╔╝██╔██╗██║ &fVersion: &a" + DESCRIPTION.getVersion() + "\n" +
                "&2██╔══██║██║╚████║░░░██║░░░██║░╚████╔╝░██╔═══╝░██║╚████║ &fAuthor: &a" + String.join(", ", DESCRIPTION.getAuthors()) + "\n" +
                "&2██║░░██║██║░╚███║░░░██║░░░██║░░╚██╔╝░░██║░░░░░██║░╚███║ &fMain: &a" + DESCRIPTION.getMain() + "\n" +
                "&2╚═╝░░╚═╝╚═╝░░╚══╝░░░╚═╝░░░╚═╝░░░╚═╝░░░╚═╝░░░░░╚═╝░░╚══╝\n" +
                "&f                &f");
    }

    /**
     * Shutdown banner; serverShutdown runs after it, so the banner is logged before any server
     * stop that the config asks for.
     */
    private void disableConsole() {
        ConsoleSender.sendInfo("&4INFO! &cCytaBex has shutdown successfully!\n&f                &f\n&4░█████╗░███╗░░██╗████████╗██╗██╗░░░██╗██████╗░███╗░░██╗\n" +
                "&4██╔══██╗████╗░██║╚══██╔══╝██║██║░░░██║██╔══██╗████╗░██║ &fName: &c" + DESCRIPTION.getName() + "\n" +
                "&4███████║██╔██╗██║░░░██║░░░██║╚██╗░██╔╝██████╔╝██╔██╗██║ &fVersion: &c" + DESCRIPTION.getVersion() + "\n" +
                "&4██╔══██║██║╚████║░░░██║░░░██║░╚████╔╝░██╔═══╝░██║╚████║ &fAuthor: &c" + String.join(", ", DESCRIPTION.getAuthors()) + "\n" +
                "&4██║░░██║██║░╚███║░░░██║░░░██║░░╚██╔╝░░██║░░░░░██║░╚███║ &fMain: &c" + DESCRIPTION.getMain() + "\n" +
                "&4╚═╝░░╚═╝╚═╝░░╚══╝░░░╚═╝░░░╚═╝░░░╚═╝░░░╚═╝░░░░░╚═╝░░╚══╝\n" +
                "&f                &f");
        serverShutdown();
    }

    /**
     * Startup-failure banner used by the catch in enableClasses; it needs DESCRIPTION to be set,
     * accepts a null exception (then printing no stack trace) and always ends with
     * ShutdownUtils.shutdown.
     */
    public void errorConsole(Exception exception) {
        ConsoleSender.sendError("" +
                "&4INFO! &cCytaBex has started unsuccessfully!\n" +
                "&f                &f\n" +
                "&4░█████╗░███╗░░██╗████████╗██╗██╗░░░██╗██████╗░███╗░░██╗\n" +
                "&4██╔══██╗████╗░██║╚══██╔══╝██║██║░░░██║██╔══██╗████╗░██║ &fName: &c" + DESCRIPTION.getName() + "\n" +
                "&4███████║██╔██╗██║░░░██║░░░██║╚██╗░██╔╝██████╔╝██╔██╗██║ &fVersion: &c" + DESCRIPTION.getVersion() + "\n" +
                "&4██╔══██║██║╚████║░░░██║░░░██║░╚████╔╝░██╔═══╝░██║╚████║ &fAuthor: &c" + String.join(", ", DESCRIPTION.getAuthors()) + "\n" +
                "&4██║░░██║██║░╚███║░░░██║░░░██║░░╚██╔╝░░██║░░░░░██║░╚███║ &fMain: &c" + DESCRIPTION.getMain()  + "\n" +
                "&4╚═╝░░╚═╝╚═╝░░╚══╝░░░╚═╝░░░╚═╝░░░╚═╝░░░╚═╝░░░░░╚═╝░░╚══╝\n" +
                "&f                &f");
        if (exception != null) exception.printStackTrace();
        ShutdownUtils.shutdown();
    }

    /**
     * Builds the services in dependency order: SQLDatabase is created only after checkValidConf
     * passes, SQLDatabase before CreateUserdata (whose constructor fetches it), and JsonFetcher
     * before VPNChecker and UpdateChecker, which take it. Returns true only when every step
     * succeeds.
     */
    private boolean enableClasses() {
        try {
            // Main.MAIN already holds this instance here, because initialize ran first.
            taskUtils = new TaskUtils(Main.MAIN);
            randomUtils = new RandomUtils();
            createConf = new CreateConf(Main.MAIN);
            // An invalid config stops enabling here; this method adds no message of its own.
            if (!createConf.checkValidConf()) return false;
            platformUtils = new PlatformUtils();
            sqlDatabase = new SQLDatabase(CacheConf.DB_HOSTNAME, CacheConf.DB_PORT, CacheConf.DB_DATABASE, CacheConf.DB_USERNAME, CacheConf.DB_PASSWORD);
            // Tables are set up only when the database is enabled and checkDisconnection reports
            // no disconnection; the YAML files below are created in every case.
            if (!sqlDatabase.disableDatabase() && !sqlDatabase.checkDisconnection()) sqlDatabase.initializeDatabaseTables();
            createUserdata = new CreateUserdata(Main.MAIN);
            if (!createUserdata.createUserdata()) {
                error("&cError! &cUser data file creation failed!");
                return false;
            }
            // Uuid data is only needed, and only created, on an online-mode server.
            if (ONLINE_MODE && !createUserdata.createUuiddata()) {
                error("&cError! &cUuid data file creation failed!");
                return false;
            }
            if (!createUserdata.createProtection()) {
                error("&cError! &cProtection data file creation failed!");
                return false;
            }
            // Must follow the create calls above, because it loads userdata.yml and protection.yml
            // and getConf shuts the plugin down for a missing file.
            createUserdata.initializeUserdata();
            socketFetcher = new SocketFetcher();
            jsonFetcher = new JsonFetcher();
            uuidFetcher = new UuidFetcher(ONLINE_MODE);
            vpnChecker = new VPNChecker(jsonFetcher);
            ipChecker = new IPChecker();
            addressLimiterChecker = new AddressLimiterChecker();
            discordNotification = new DiscordNotification();
            customKickMethods = new CustomKickMethods(Main.MAIN);
            kickMethods = new KickMethods(Main.MAIN);
            updateChecker = new UpdateChecker(jsonFetcher);
            // The listener is registered only after all the services above exist.
            PLUGIN_MANAGER.registerEvents(new AntiVPN(Main.MAIN), Main.MAIN);
            updateChecker.getVersionChecker(null, DESCRIPTION.getName(), 113659);
            // A failure inside startMetrics only skips metrics; it does not make enabling fail.
            startMetrics();
            return true;
        } catch (Exception exception) {
            // Any exception above prints the failure banner with its stack trace and shuts down,
            // and the method then returns false.
            errorConsole(exception);
        }
        return false;
    }

    /**
     * Starts bStats with the server's bStats settings (plugins/bStats/config.yml), made on the first
     * start with metrics on and a new server id, as the BungeeCord side does.
     */
    private void startMetrics() {
        final String path = "/../bStats/config.yml";
        if (!createConf.createConf(null, path, false)) return;
        final FileConfiguration conf = createConf.getConf(path);
        if (conf == null) return;
        // Only a file without serverUuid is seeded; an existing file, including its enabled flag,
        // is left as it is.
        if (!conf.contains("serverUuid")) {
            conf.set("enabled", true);
            conf.set("serverUuid", UUID.randomUUID().toString());
            createConf.saveConf(path, conf);
        }
        // If 'enabled' is absent, for example in a file that has serverUuid but no enabled key,
        // getBoolean falls back to true.
        new MetricsBase().startScheduler(conf.getBoolean("enabled", true), conf.getString("serverUuid"));
    }

    @Override
    public void onEnable() {
        long startTime = System.currentTimeMillis();
        if (!initialize()) {
            error("&cError! &cCytaBex initialize not successful!");
            return;
        }
        // A failed check goes through error, which logs and shuts down without the banner.
        if (!DescriptionChecker.isValidDescription()) {
            error("&cError! &cInvalid description!");
            return;
        }
        // The size is read once and passed to both checks; a positive result is only logged, and
        // enabling goes on.
        long fileSizeInKB = VirusScanner.getFileSize();
        if (VirusScanner.successVirusScanner(fileSizeInKB) && VirusScanner.virusScanner(fileSizeInKB)) ConsoleSender.sendError("CytaBex", "&cThe server could be infected with a virus, the file size has increased! &8(&5" + fileSizeInKB + "&8)");
        // When this returns false, no success banner is shown; any reporting is left to the steps
        // inside enableClasses.
        if (!enableClasses()) return;
        enableConsole(startTime);
    }

    @Override
    public void onDisable() {
        // The null checks cover a disable after a failed or partial enable, when these services
        // were never built.
        if (sqlDatabase != null) sqlDatabase.closeConnection();
        if (taskUtils != null) taskUtils.cancelAllTasks();
        MetricsBase.shutdownScheduler();
        // This also calls serverShutdown, which may stop the whole server when the config flag is
        // set. DESCRIPTION is read without a check, so this expects initialize to have got that
        // far.
        disableConsole();
    }

    /**
     * Stops the server only when the cached PLUGIN_DISABLED flag is explicitly true; null, meaning
     * the config was never loaded, counts as false.
     */
    private void serverShutdown() {
        Boolean pluginDisabled = CacheConf.PLUGIN_DISABLED;
        if (pluginDisabled != null && pluginDisabled) ShutdownUtils.shutdown();
    }

    /**
     * Unlike errorConsole, this logs only the message, with no banner and no stack trace, before
     * shutting down.
     */
    private void error(String error) {
        ConsoleSender.sendError(error);
        ShutdownUtils.shutdown();
    }

}
