/*
 * Inserts one crime record as a Runnable, so the caller chooses the thread it runs on. It binds
 * the seven fields in column order.
 */
package me.weldeza.SimpleJail.Runnables.MySql;

import me.weldeza.SimpleJail.Core.CrimeRecord;
import me.weldeza.SimpleJail.SimpleJailContext;

// stores a new crime record and gives it the id of its row.
public class MySql_NewCrimeRecord implements Runnable
{
    private SimpleJailContext context;
    private CrimeRecord record;

    public MySql_NewCrimeRecord(SimpleJailContext context, CrimeRecord record)
    {
        this.context = context;
        this.record = record;
    }

    @Override
    public void run()
    {
        // If the insert fails, execute returns 0 and the record's id becomes 0; the boolean is
        // bound for the TINYINT(1) column.
        record.setId(context.getMySql().execute(
                "INSERT INTO crimerecords (playername, jailor, timejailed, timereleased, reason, releasedearly, releasedby) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?)",
                record.getPlayerName(), record.getJailor(), record.getTimeJailed(), record.getTimeReleased(),
                record.getReason(), record.wasReleasedEarly(), record.getReleaser()));
    }
}
