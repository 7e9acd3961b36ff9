/*
 * Inserts one prison cell as a Runnable. The cell's location is stored split into world name, x,
 * y, z, yaw and pitch.
 */
package me.weldeza.SimpleJail.Runnables.MySql;

import me.weldeza.SimpleJail.Core.PrisonCell;
import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.Location;

// stores a new prison cell and gives it the id of its row.
public class MySql_NewPrisonCell implements Runnable
{
    private SimpleJailContext context;
    private PrisonCell cell;

    public MySql_NewPrisonCell(SimpleJailContext context, PrisonCell cell)
    {
        this.context = context;
        this.cell = cell;
    }

    @Override
    public void run()
    {
        Location location = cell.getLocation();

        // A null world throws NullPointerException out of run, because execute catches only
        // SQLException; a failed insert sets the id to 0.
        cell.setId(context.getMySql().execute(
                "INSERT INTO prisoncells (name, world, x, y, z, yaw, pitch) VALUES (?, ?, ?, ?, ?, ?, ?)",
                cell.getName(), location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
                location.getYaw(), location.getPitch()));
    }
}
