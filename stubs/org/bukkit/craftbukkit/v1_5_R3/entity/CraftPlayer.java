// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.craftbukkit.v1_5_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;

public class CraftPlayer implements Player
{
    private final CraftServer server;
    private final String name;
    private Location location;
    private boolean flying;
    private int health = 20;
    private int foodLevel = 20;

    public CraftPlayer(CraftServer server, String name, Location location)
    {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    @Override public String getName() { return name; }
    @Override public Location getLocation() { return location; }
    public void setLocation(Location location) { this.location = location; }
    @Override public boolean isFlying() { return flying; }
    @Override public void setFlying(boolean value) { flying = value; }
    public int getHealth() { return health; }
    @Override public void setHealth(int health) { this.health = health; }
    @Override public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }

    @Override
    public void sendMessage(String message)
    {
        // CraftBukkit sends the message to the player's client, while this stub prints it to the
        // server's output with the player's name in front.
        server.print("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String node)
    {
        return server.hasPermission(name, node);
    }

    // moves the player unless a handler cancels the teleport; off the main thread it is refused.
    @Override
    public boolean teleport(Location to)
    {
        if (!server.isPrimaryThread())
        {
            throw new IllegalStateException("Asynchronous teleport of " + name);
        }
        if (server.callEvent(new PlayerTeleportEvent(this)).isCancelled())
        {
            return false;
        }
        location = to;
        return true;
    }

    @Override
    public String toString()
    {
        return name + " at " + location + ", health " + health + ", food " + foodLevel + ", flying " + flying;
    }
}
