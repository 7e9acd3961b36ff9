/*
 * Holds the jail plug-in's shared state and its time helpers. The constructor makes the permission
 * handler first and stops if that disabled the plug-in. Otherwise it reads the MySQL settings,
 * loads cells and crime records, and works out the jailed names from the records. Only then does
 * it register the prison command, the listener and a repeating asynchronous timer, each given this
 * context. The getters return the live lists, so all of these share one state. Time spans are
 * parsed and printed through three parallel unit tables.
 */
package me.weldeza.SimpleJail;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.weldeza.SimpleJail.Commands.JailCommand;
import me.weldeza.SimpleJail.Core.CrimeRecord;
import me.weldeza.SimpleJail.Core.MySql;
import me.weldeza.SimpleJail.Core.PermissionHandler;
import me.weldeza.SimpleJail.Core.PrisonCell;
import me.weldeza.SimpleJail.Listeners.GenericListener;
import me.weldeza.SimpleJail.Runnables.MySql.TimeServedScheduler;

import org.bukkit.configuration.file.FileConfiguration;

public class SimpleJailContext
{
    private SimpleJailPlugin plugin;
    private PermissionHandler permissionHandler;
    private MySql mySql;

    /**
     * Copy-on-write lists let the asynchronous timer and main-thread code iterate while another
     * thread adds or removes, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<PrisonCell> prisonCells = new CopyOnWriteArrayList<PrisonCell>();
    private CopyOnWriteArrayList<CrimeRecord> crimeRecords = new CopyOnWriteArrayList<CrimeRecord>();
    /**
     * Each name is held once, even when a player has several running sentences.
     */
    private CopyOnWriteArrayList<String> jailedPlayers = new CopyOnWriteArrayList<String>();

    // a span such as 30m, 1d12h or 10s: counts with units y, mo, w, d, h, m, s.
    private static final Pattern timeSpan = Pattern.compile("(\\d+)(y|mo|w|d|h|m|s)", Pattern.CASE_INSENSITIVE);
    /**
     * The three tables are parallel by index, largest unit first: spanUnits[i] is the token
     * parsed, spanFields[i] the Calendar field changed, spanNames[i] the word printed, so reorder
     * or extend all three together.
     */
    private static final int[] spanFields = { Calendar.YEAR, Calendar.MONTH, Calendar.WEEK_OF_YEAR,
            Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
    private static final String[] spanUnits = { "y", "mo", "w", "d", "h", "m", "s" };
    private static final String[] spanNames = { "year", "month", "week", "day", "hour", "minute", "second" };

    public SimpleJailContext(SimpleJailPlugin plugin)
    {
        this.plugin = plugin;

        permissionHandler = new PermissionHandler(this);

        // the permission handler disables the plugin when Vault or a permissions plugin is missing.
        if (!plugin.isEnabled())
        {
            // Returning here leaves mySql null, the lists empty and nothing registered.
            return;
        }

        plugin.saveDefaultConfig();
        FileConfiguration config = plugin.getConfig();

        mySql = new MySql(this,
                config.getString("mysql.host"),
                config.getInt("mysql.port"),
                config.getString("mysql.database"),
                config.getString("mysql.username"),
                config.getString("mysql.password"));

        mySql.loadPrisonCells(prisonCells);
        mySql.loadCrimeRecords(crimeRecords);

        // jailed: a record not released early whose release is still to come.
        Date dateNow = new Date();
        for (CrimeRecord record : crimeRecords)
        {
            // A release due at 14:00 with now at 13:00 counts; a sentence released early or
            // already past adds no name.
            if (!record.wasReleasedEarly() && dateNow.before(new Date(record.getTimeReleased()))
                    && !jailedPlayers.contains(record.getPlayerName()))
            {
                jailedPlayers.add(record.getPlayerName());
            }
        }

        plugin.getCommand("prison").setExecutor(new JailCommand(this));
        plugin.getServer().getPluginManager().registerEvents(new GenericListener(this), plugin);
        // Delay and period are 20 ticks, about one second, and the task runs off the main thread.
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, new TimeServedScheduler(this), 20, 20);
    }

    public SimpleJailPlugin getPlugin()
    {
        return plugin;
    }

    public Logger getLogger()
    {
        return plugin.getLogger();
    }

    public PermissionHandler getPermissionHandler()
    {
        return permissionHandler;
    }

    public MySql getMySql()
    {
        return mySql;
    }

    public List<PrisonCell> getPrisonCells()
    {
        return prisonCells;
    }

    public List<CrimeRecord> getCrimeRecords()
    {
        return crimeRecords;
    }

    public List<String> getJailedPlayers()
    {
        return jailedPlayers;
    }

    public PrisonCell getRandomCell()
    {
        PrisonCell[] cells = prisonCells.toArray(new PrisonCell[0]);
        // The array is one snapshot for both the length and the index; the result is null when no
        // cell exists.
        return (cells.length == 0) ? null : cells[new Random().nextInt(cells.length)];
    }

    // players who have joined at least once have a file in players/.
    private File playerFile(String playerName)
    {
        return new File(new File(plugin.getDataFolder(), "players"), playerName);
    }

    public boolean playerFileExists(String playerName)
    {
        return playerFile(playerName).exists();
    }

    public void createPlayerFile(String playerName)
    {
        File file = playerFile(playerName);
        // createNewFile needs the players folder to exist; an existing file just gives false, and
        // an IOException is only logged, so callers see no failure.
        file.getParentFile().mkdirs();

        try
        {
            file.createNewFile();
        }
        catch (IOException e)
        {
            getLogger().warning("Could not create player file " + file + ": " + e.getMessage());
        }
    }

    public boolean playerExists(String playerName)
    {
        return playerFileExists(playerName);
    }

    // the time in milliseconds that lies the span after 'from' (before it unless future); 0 when there is no span.
    public long parseDateDiff(String time, Date from, boolean future)
    {
        // The whole string must be unit tokens and nothing else: 1h30m passes, while 1h 30m and
        // soon give 0. mo comes before m in the alternation, so 2mo means months.
        if (!time.matches("(?i)(" + timeSpan.pattern() + ")+"))
        {
            return 0;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);

        Matcher matcher = timeSpan.matcher(time);
        while (matcher.find())
        {
            int amount = Integer.parseInt(matcher.group(1));
            // Lower-casing lets 1H find h; the check above ensures indexOf never gives -1.
            int field = spanFields[Arrays.asList(spanUnits).indexOf(matcher.group(2).toLowerCase())];
            // Calendar arithmetic follows real month lengths: 1mo from 31 January lands at the end
            // of February. With future false, 10s from the epoch gives -10000.
            calendar.add(field, future ? amount : -amount);
        }

        return calendar.getTimeInMillis();
    }

    // the span between two dates in words, largest units first, e.g. "1 day 2 hours 5 minutes".
    public String getTimeDiffString(Date from, Date to)
    {
        StringBuilder text = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);

        // Greedy walk: for each unit, largest first, it steps whole units while the next step
        // stays at or before 'to'. From 00:00 to 02:05 the next day this gives 1 day 2 hours 5
        // minutes; a span under a second, or 'to' before 'from', gives now.
        for (int i = 0; i < spanFields.length; i++)
        {
            int count = 0;
            while (true)
            {
                Calendar next = (Calendar) calendar.clone();
                next.add(spanFields[i], 1);
                if (next.getTime().after(to))
                {
                    break;
                }
                calendar = next;
                count++;
            }

            if (count > 0)
            {
                text.append(count).append(' ').append(spanNames[i]).append(count == 1 ? "" : "s").append(' ');
            }
        }

        return (text.length() == 0) ? "now" : text.toString().trim();
    }
}
