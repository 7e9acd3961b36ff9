// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit;

public enum ChatColor
{
    DARK_GREEN('2'), DARK_RED('4'), GOLD('6'), GREEN('a'), RED('c'), WHITE('f');

    private final char code;

    ChatColor(char code)
    {
        this.code = code;
    }

    @Override
    public String toString()
    {
        return "\u00a7" + code;
    }
}
