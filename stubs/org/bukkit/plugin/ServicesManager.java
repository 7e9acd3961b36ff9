// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.plugin;

public interface ServicesManager
{
    <T> void register(Class<T> service, T provider, Plugin plugin);
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
