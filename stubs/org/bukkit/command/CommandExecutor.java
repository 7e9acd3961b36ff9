// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.command;

public interface CommandExecutor
{
    boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
