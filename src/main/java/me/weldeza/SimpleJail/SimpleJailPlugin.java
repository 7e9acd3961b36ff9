/*
 * Bukkit entry point: enabling builds one SimpleJailContext from this plugin and keeps it;
 * disabling does nothing.
 */
package me.weldeza.SimpleJail;

import org.bukkit.plugin.java.JavaPlugin;

public class SimpleJailPlugin extends JavaPlugin
{ 
    private SimpleJailContext context;
    
    @Override
    public void onEnable()
    {
        context = new SimpleJailContext(this);
    }
    
    @Override
    public void onDisable()
    {
        
    }
    
 
}
