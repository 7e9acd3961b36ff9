/*
 * Names a cell and the location jailed players are teleported to. A cell built with isNew true is
 * inserted through an asynchronous MySql_NewPrisonCell task. setId lets its id be replaced after
 * construction.
 */
package me.weldeza.SimpleJail.Core;

import me.weldeza.SimpleJail.Runnables.MySql.MySql_NewPrisonCell;
import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.Location;

public class PrisonCell
{
    private SimpleJailContext context;
    private int id;
    private String cellName;
    private Location teleportLocation;
    
    /**
     * Fields are set before start(), so the insert task reads the final name and location.
     */
    public PrisonCell(SimpleJailContext context, boolean isNew, int id, String cellName, Location teleportLocation)
    {
        this.context = context;
        this.id = id;
        this.cellName = cellName;
        this.teleportLocation = teleportLocation;
    
        if (isNew)
        {
            start();
        }
    }    
    
    private void start()
    {
        context.getPlugin().getServer().getScheduler().runTaskAsynchronously(
                context.getPlugin(), new MySql_NewPrisonCell(context, this));
    }
    
    public int getId()
    {
        return id;
    }
    
    public void setId(int value)
    {
        id = value;
    }
    
    
    
    public String getName()
    {
        return cellName;
    }
    
    public Location getLocation()
    {
        return teleportLocation;
    }
    
    
}
