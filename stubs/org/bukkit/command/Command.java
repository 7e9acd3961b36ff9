// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.command;

public abstract class Command
{
    private final String name;

    protected Command(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
