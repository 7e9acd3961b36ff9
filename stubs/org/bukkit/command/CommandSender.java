// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.command;

public interface CommandSender
{
    String getName();
    void sendMessage(String message);
    boolean hasPermission(String node);

    default void sendMessage(String[] messages)
    {
        for (String message : messages)
        {
            sendMessage(message);
        }
    }
}
