// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.plugin;

public interface PluginLoader
{
    void disablePlugin(Plugin plugin);
}
