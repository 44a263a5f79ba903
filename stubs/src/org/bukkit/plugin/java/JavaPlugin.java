// Stand-in for the server's Bukkit API (README.md). With the server's own part,
// load: it loads the plug-in on the class path the way a server does.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private File dataFolder;
    private Logger logger;
    private ConfigurationSection config;

    public static JavaPlugin load(File dataFolder) throws Exception {
        Map<?, ?> description = readYaml(JavaPlugin.class.getClassLoader().getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.dataFolder = dataFolder;
        // A plain logger; Bukkit's PluginLogger prefixes each message with the plug-in name in
        // brackets.
        plugin.logger = Logger.getLogger(name);
        Bukkit.getPluginManager().register(name, plugin);
        plugin.onEnable();
        return plugin;
    }

    private static Map<?, ?> readYaml(InputStream in) throws IOException {
        try (in) {
            Map<?, ?> values = new Yaml().load(in);
            return values == null ? Map.of() : values;
        }
    }

    public void onEnable() {
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads only the data folder's file, without the defaults from the bundled config.yml that
     * Bukkit's getConfig adds.
     */
    public ConfigurationSection getConfig() {
        if (config == null) {
            try {
                config = new ConfigurationSection(readYaml(Files.newInputStream(new File(dataFolder, "config.yml").toPath())));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public Logger getLogger() {
        return logger;
    }
}
