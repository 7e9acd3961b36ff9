// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.configuration.file;

import java.util.Map;

// a loaded YAML file, read with dotted paths such as "mysql.host".
public class FileConfiguration
{
    private final Map<?, ?> root;

    public FileConfiguration(Map<?, ?> root)
    {
        this.root = root;
    }

    private Object get(String path)
    {
        Object value = root;
        for (String key : path.split("\\."))
        {
            value = (value instanceof Map) ? ((Map<?, ?>) value).get(key) : null;
        }
        return value;
    }

    public String getString(String path)
    {
        Object value = get(path);
        return (value == null) ? null : value.toString();
    }

    public int getInt(String path)
    {
        Object value = get(path);
        return (value instanceof Number) ? ((Number) value).intValue() : 0;
    }
}
