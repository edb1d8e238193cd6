/*
 * Reads the plug-in's name, version, main class and authors from the description Bukkit loaded for
 * the Main instance. Each getter fetches that description anew through Main.getInstance() and
 * keeps no copy.
 */
package folia.cytabex.hu;

import bukkit.cytabex.hu.Main;

import java.util.List;

import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The plugin's description (plugin.yml) on Bukkit and Folia.
 */
public class FoliaPlatformUtils {

    private static PluginDescriptionFile getDescription() {
        return Main.getInstance().getDescription();
    }

    public static List<String> getAuthors() {
        return getDescription().getAuthors();
    }

    public static String getMain() {
        return getDescription().getMain();
    }

    public static String getName() {
        return getDescription().getName();
    }

    public static String getVersion() {
        return getDescription().getVersion();
    }
}
