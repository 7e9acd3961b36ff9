// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender
{
    boolean isFlying();
    void setFlying(boolean value);
    void setHealth(int health);
    void setFoodLevel(int foodLevel);
}
