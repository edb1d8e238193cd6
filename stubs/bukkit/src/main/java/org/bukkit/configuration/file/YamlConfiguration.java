// A stand-in for the Bukkit API, which is not served here: a YAML configuration, read and written
// by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        final DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(Integer.MAX_VALUE);
        final String dump = new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options).dump(toMap());
        // An empty configuration writes an empty file, as Bukkit's does.
        return dump.equals("{}\n") ? "" : dump;
    }

    /**
     * Reads the file; a file that cannot be read or is not a YAML map is reported on standard
     * error and gives an empty configuration (never null).
     */
    public static YamlConfiguration loadConfiguration(File file) {
        final YamlConfiguration conf = new YamlConfiguration();
        try {
            final Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            if (loaded instanceof Map) {
                ((Map<?, ?>) loaded).forEach((key, value) -> {
                    if (value != null) conf.map.put(String.valueOf(key), toSection(value));
                });
            } else if (loaded != null) {
                throw new IllegalArgumentException("Top level is not a Map.");
            }
        } catch (Exception ex) {
            System.err.println("Cannot load " + file);
            ex.printStackTrace();
        }
        return conf;
    }
}
