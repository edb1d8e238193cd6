/*
 * Builds the bStats report for a Bukkit server as one JSON string. A nested service object carries
 * the id, the plug-in version and the chart list. The outer object then adds server and system
 * facts, each read at the moment of the call.
 */
package mc.cytabex.hu.bstats;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import bukkit.cytabex.hu.Main;

import org.bukkit.Bukkit;

public class MetricsBukkit {

    /**
     * The plug-in's bStats service id is not in the code; this stands in for it.
     */
    public static final int SERVICE_ID = 0;

    /**
     * The data bStats takes from a Bukkit server.
     */
    public static String getJson(String serverUUID) {
        final Main main = Main.getInstance();
        final JsonObject service = new JsonObject();
        service.addProperty("id", SERVICE_ID);
        service.addProperty("pluginVersion", main.DESCRIPTION.getVersion());
        // No custom charts are added, so this array stays empty.
        service.add("customCharts", new JsonArray());
        final JsonObject data = new JsonObject();
        data.addProperty("serverUUID", serverUUID);
        data.addProperty("metricsVersion", "3.0.2");
        data.add("service", service);
        data.addProperty("playerAmount", Bukkit.getOnlinePlayers().size());
        // Online mode is sent as 1 or 0, not as a JSON boolean.
        data.addProperty("onlineMode", main.ONLINE_MODE ? 1 : 0);
        data.addProperty("bukkitVersion", Bukkit.getVersion());
        data.addProperty("javaVersion", System.getProperty("java.version"));
        data.addProperty("osName", System.getProperty("os.name"));
        data.addProperty("osArch", System.getProperty("os.arch"));
        data.addProperty("osVersion", System.getProperty("os.version"));
        // This is the number of processors the JVM may use, which can be fewer than the machine
        // has.
        data.addProperty("coreCount", Runtime.getRuntime().availableProcessors());
        return data.toString();
    }
}
