// Stand-in for Vault's permission API (no registry serves it): only what SimpleJail calls.
package net.milkbowl.vault.permission;

import org.bukkit.command.CommandSender;

public abstract class Permission
{
    public abstract String getName();

    public boolean has(CommandSender sender, String permission)
    {
        return sender.hasPermission(permission);
    }
}
