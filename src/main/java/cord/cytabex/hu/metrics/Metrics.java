package cord.cytabex.hu.metrics;

import cord.cytabex.hu.createconf.CreateConf;

import java.util.UUID;

import mc.cytabex.hu.bstats.MetricsBase;

import net.md_5.bungee.config.Configuration;

/**
 * Starts bStats with the server's bStats settings (plugins/bStats/config.yml), made on the first
 * start with metrics on and a new server id.
 */
public class Metrics {

    public Metrics(CreateConf createConf) {
        // The path leads out of the plug-in's folder into the shared bStats folder.
        final String path = "/../bStats/config.yml";
        // When the file cannot be made or read, metrics are not started at all.
        if (!createConf.createConf(null, path, false)) return;
        final Configuration conf = createConf.getConf(path);
        if (conf == null) return;
        // A missing serverUuid marks a first start. Metrics are switched on and one id is saved,
        // and later starts keep that id.
        if (!conf.contains("serverUuid")) {
            conf.set("enabled", true);
            conf.set("serverUuid", UUID.randomUUID().toString());
            createConf.saveConf(path, conf);
        }
        // A file that has a serverUuid but no 'enabled' key counts as enabled.
        new MetricsBase().startScheduler(conf.getBoolean("enabled", true), conf.getString("serverUuid"));
    }
}
