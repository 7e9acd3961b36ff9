// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T>
{
    private final T provider;

    public RegisteredServiceProvider(T provider)
    {
        this.provider = provider;
    }

    public T getProvider()
    {
        return provider;
    }
}
