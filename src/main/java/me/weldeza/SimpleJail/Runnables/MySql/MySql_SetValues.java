/*
 * Runs one fixed SQL string with no bound values as a Runnable, so any values must already be
 * written into the string; the id that execute returns is discarded.
 */
package me.weldeza.SimpleJail.Runnables.MySql;

import me.weldeza.SimpleJail.SimpleJailContext;

// runs an SQL update.
public class MySql_SetValues implements Runnable
{
    private SimpleJailContext context;
    private String statement;

    public MySql_SetValues(SimpleJailContext context, String statement)
    {
        this.context = context;
        this.statement = statement;
    }

    @Override
    public void run()
    {
        context.getMySql().execute(statement);
    }
}
