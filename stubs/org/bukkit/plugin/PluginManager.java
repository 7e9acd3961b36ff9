// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager
{
    Plugin getPlugin(String name);
    void registerEvents(Listener listener, Plugin plugin);
}
