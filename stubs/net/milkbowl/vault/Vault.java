// Stand-in for the Vault plug-in (no registry serves it): when enabled it registers a
// permission provider that answers with the server's own permissions, as Vault does.
package net.milkbowl.vault;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin
{
    public static final String PLUGIN_YML = "name: Vault\nmain: net.milkbowl.vault.Vault\n";

    @Override
    public void onEnable()
    {
        getServer().getServicesManager().register(Permission.class, new Permission()
        {
            @Override
            public String getName()
            {
                return "Bukkit permissions";
            }
        }, this);
    }
}
