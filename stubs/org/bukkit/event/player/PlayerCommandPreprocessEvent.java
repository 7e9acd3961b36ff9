// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerCommandPreprocessEvent extends PlayerEvent implements Cancellable
{
    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message)
    {
        super(player);
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
