/*
 * Checks at construction that the Vault plugin is loaded and that a Vault Permission service is
 * registered, asking the server to disable the owning plugin when either is missing. The resolved
 * provider is then held for callers. A separate thread-safe list of player names marks temporary
 * entitlements, which callers add, remove and query by exact, case-sensitive name.
 */
package me.weldeza.SimpleJail.Core;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import me.weldeza.SimpleJail.SimpleJailContext;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.plugin.RegisteredServiceProvider;

public class PermissionHandler
{
    private SimpleJailContext context;
    private Permission permission;
    
    /**
     * Duplicates are kept: adding a name twice and removing it once leaves one copy, so the check
     * still returns true.
     */
    private CopyOnWriteArrayList<String> temporaryEntitlement = new CopyOnWriteArrayList<String>();
    
    public PermissionHandler(SimpleJailContext context)
    {
        this.context = context;
    
        // Both checks run in this order, and the service lookup still runs after the Vault check
        // has asked for the plugin to be disabled.
        InitializeVault();
        InitializePermissions();
    }
    
    private void InitializeVault()
    {
        boolean vaultPresent = context.getPlugin().getServer().getPluginManager().getPlugin("Vault") != null;
        
        if (vaultPresent)
        {
            context.getLogger().info("Vault detected and enabled.");
        }
        
        else
        {
            context.getLogger().info("Vault NOT PRESENT.");
            context.getLogger().warning("Disabling plugin.");
            context.getPlugin().getPluginLoader().disablePlugin(context.getPlugin());
        }
    }

    
    private void InitializePermissions()
    {
        RegisteredServiceProvider<Permission> rsp = context.getPlugin().getServer().getServicesManager().getRegistration(Permission.class);
        // Stays null when no provider is registered, so getPermissions can return null.
        permission = (rsp != null) ? rsp.getProvider() : null;
        
         if (permission != null)
         {
            context.getLogger().log(Level.INFO, "Vault has detected and connected to {0}", permission.getName());
         }
         
         else
         {
            context.getLogger().warning("No compatible permissions plugin detected [Vault].");
            context.getLogger().warning("Disabling plugin.");
            context.getPlugin().getPluginLoader().disablePlugin(context.getPlugin());
         }
    }
    
    
    public Permission getPermissions()
    {
        return permission;
    }
    
    public String NoPermission()
    {
        return ChatColor.RED +  "You do not have permission to do that";
    }
    
    
    public void giveTemporaryEntitlement(String playerName)
    {
        temporaryEntitlement.add(playerName);
    }
    
    public void removeTemporaryEntitlement(String playerName)
    {
        // Removes only the first matching entry.
        temporaryEntitlement.remove(playerName);
    }
    
    public boolean hasTemporaryEntitlements(String playerName)
    {
        return temporaryEntitlement.contains(playerName);
    }

}
