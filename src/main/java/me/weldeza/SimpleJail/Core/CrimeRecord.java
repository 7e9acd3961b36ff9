/*
 * Holds one row of the crimerecords table: who was jailed, by whom, why, the jail and release
 * times, and release details. A record built with isNew true inserts itself through an
 * asynchronous MySql_NewCrimeRecord task. releasePlayer later records who freed the player and
 * whether it was early, then writes both through an asynchronous UPDATE keyed on the current id.
 * Times are millisecond timestamps, as passed to Date.
 */
package me.weldeza.SimpleJail.Core;

import java.util.Date;

import me.weldeza.SimpleJail.Runnables.MySql.MySql_NewCrimeRecord;
import me.weldeza.SimpleJail.Runnables.MySql.MySql_SetValues;
import me.weldeza.SimpleJail.SimpleJailContext;

public class CrimeRecord
{
    private SimpleJailContext context;
    
    // database
    private int id;
    private String playerName;
    private String jailor;
    private String reason;
    private String releasedBy;
    private boolean releasedEarly;
    
    // time
    private long timeJailed;
    private long timeReleased;
    
    /**
     * All fields are assigned before start() runs, so the insert task sees a fully populated
     * record.
     */
    public CrimeRecord(SimpleJailContext context, 
            boolean isNew, 
            int id, 
            String playerName, 
            String jailor, 
            long timeJailed, 
            long timeReleased, 
            String reason,
            boolean releasedEarly,
            String releasedBy)
    {
        this.context = context;
        this.id = id;
        this.playerName = playerName;
        this.jailor = jailor;
        this.timeJailed = timeJailed;
        this.timeReleased = timeReleased;
        this.reason = reason;
        this.releasedEarly = releasedEarly;
        this.releasedBy = releasedBy;
        
        if (isNew)
        {
            start();
        }
    }
    
    private void start()
    {
        // The insert runs off the main server thread so database latency cannot stall the game
        // tick.
        context.getPlugin().getServer().getScheduler().runTaskAsynchronously(context.getPlugin(), 
               new MySql_NewCrimeRecord(context, this));
    }
    
    public int getId()
    {
        return this.id;
    }
    
    public void setId(int value)
    {
        this.id = value;
    }
    
    public String getPlayerName()
    {
        return this.playerName;
    }
    
    public String getJailor()
    {
        return this.jailor;
    }
    
    public String getReason()
    {
        return this.reason;
    }
    
    public String getReleaser()
    {
        return this.releasedBy;
    }
    
    
    /**
     * Converts a flag into the 1 or 0 stored in the releasedearly column.
     */
    private int booleanToBinary(boolean value)
    {
        return (value == true) ? 1 : 0;
    }
    
    public void releasePlayer(String releaser)
    {

        this.releasedBy = releaser;
        
        Date dateNow = new Date();
        Date releaseDate = new Date(this.getTimeReleased());

        // Early when the scheduled release time is still in the future; for example, timeReleased
        // equal to now plus 60000 gives true, and a time already passed gives false.
        this.releasedEarly = releaseDate.after(dateNow);
        
        // escape quotes and backslashes so the name cannot break out of the SQL string literal
        String escapedReleaser = (this.releasedBy == null) ? null
                : this.releasedBy.replace("\\", "\\\\").replace("'", "''");
        
        StringBuilder statement = new StringBuilder();
        
        statement.append("UPDATE crimerecords SET ");
            statement.append("releasedby = '").append(escapedReleaser).append("', ");
            statement.append("releasedearly = '").append(booleanToBinary(this.releasedEarly)).append("' ");
        // The row is chosen by whatever value id holds when this runs.
        statement.append("WHERE id = '").append(this.getId()).append("'");

        // The update runs asynchronously, so the in-memory fields change at once while the
        // database catches up later.
        context.getPlugin().getServer().getScheduler().runTaskAsynchronously(context.getPlugin(), 
                new MySql_SetValues(context, statement.toString()));
    }
    
    public boolean wasReleasedEarly()
    {
        return this.releasedEarly;
    }
    
    public long getTimeJailed()
    {
        return this.timeJailed;
    }
    
    public long getTimeReleased()
    {
        return this.timeReleased;
    }
}
