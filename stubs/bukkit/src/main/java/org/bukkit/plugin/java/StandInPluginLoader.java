// Part of the stand-in for a Bukkit server, which is not served here (not a Bukkit API type): loads
// a plug-in jar by its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

public final class StandInPluginLoader {

    private StandInPluginLoader() {
    }

    /**
     * Reads plugin.yml from the jar, loads its main class through a class loader of its own and
     * fills the instance in with its description, data folder (plugins/&lt;name&gt;) and file.
     */
    public static JavaPlugin load(Server server, File jar) throws Exception {
        final PluginDescriptionFile description;
        try (JarFile jarFile = new JarFile(jar)) {
            if (jarFile.getEntry("plugin.yml") == null) throw new IllegalArgumentException("Jar does not contain plugin.yml");
            try (InputStream stream = jarFile.getInputStream(jarFile.getEntry("plugin.yml"))) {
                description = new PluginDescriptionFile(stream);
            }
        }
        final URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInPluginLoader.class.getClassLoader());
        final Class<? extends JavaPlugin> mainClass = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
        final JavaPlugin plugin = mainClass.getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(jar.getParentFile(), description.getName()), jar);
        return plugin;
    }
}
