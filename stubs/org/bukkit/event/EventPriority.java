// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.event;

// handlers run in this order, lowest first.
public enum EventPriority
{
    LOWEST, LOW, NORMAL, HIGH, HIGHEST
}
