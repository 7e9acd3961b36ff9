// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLoader;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin
{
    private CraftServer server;
    private String name;
    private File dataFolder;
    private boolean enabled;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();

    // called by the server that loads the plug-in, with the commands its plugin.yml declares.
    public void initialize(CraftServer server, String name, File dataFolder, Iterable<String> commandNames)
    {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        for (String command : commandNames)
        {
            commands.put(command.toLowerCase(), new PluginCommand(command));
        }
    }

    public void onEnable() { }

    public void onDisable() { }

    @Override
    public String getName() { return name; }

    public Server getServer() { return server; }

    public PluginLoader getPluginLoader() { return server; }

    /**
     * This stub returns the JDK logger of that name; Bukkit returns a plug-in logger that prefixes
     * messages with the plug-in's name.
     */
    public Logger getLogger() { return Logger.getLogger(name); }

    public File getDataFolder() { return dataFolder; }

    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }

    @Override
    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    // copies config.yml from the plug-in's resources into the data folder, unless it is there.
    public void saveDefaultConfig()
    {
        File file = new File(dataFolder, "config.yml");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml"))
        {
            if (!file.exists())
            {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig()
    {
        if (config == null)
        {
            // A missing config.yml throws here, where Bukkit yields an empty configuration; this
            // stub also adds no defaults from the bundled file.
            try (InputStream in = new FileInputStream(new File(dataFolder, "config.yml")))
            {
                config = new FileConfiguration(new Yaml().<Map<?, ?>>load(in));
            }
            catch (IOException e)
            {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }
}
