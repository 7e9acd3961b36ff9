// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server
{
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    Player getPlayer(String name);
    World getWorld(String name);
    ConsoleCommandSender getConsoleSender();
}
