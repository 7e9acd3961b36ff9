/*
 * Connects the jail plug-in to a MySQL database over JDBC. The constructor builds the URL and
 * creates the prisoncells and crimerecords tables if they are absent, so a new instance is ready
 * for use. Each execute and load call opens its own connection and closes it when done, so no
 * connection is held between calls. Writes go through execute, which binds values in order and
 * reports the generated id. The loads append whole tables to lists the caller passes in, and SQL
 * errors are logged at SEVERE rather than rethrown.
 */
package me.weldeza.SimpleJail.Core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;

import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.Location;

public class MySql
{
    private SimpleJailContext context;
    private String url;
    private String username;
    private String password;

    public MySql(SimpleJailContext context, String host, int port, String database, String username, String password)
    {
        this.context = context;
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
        this.username = username;
        this.password = password;

        // Constructing an instance already contacts the database; if that fails, execute logs the
        // errors and the object is still created.
        createTables();
    }

    public Connection getConnection() throws SQLException
    {
        // A fresh connection on every call, which the caller must close, as the try-with-resources
        // blocks here do.
        return DriverManager.getConnection(url, username, password);
    }

    // runs an SQL statement with its values; returns the id of a row it inserted, else 0.
    public int execute(String sql, Object... values)
    {
        try (Connection connection = getConnection();
                PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
        {
            // Values fill the placeholders in the order given, 1-based; a value with no matching
            // '?' makes setObject throw, which is caught below and gives 0.
            for (int i = 0; i < values.length; i++)
            {
                statement.setObject(i + 1, values[i]);
            }
            statement.executeUpdate();

            try (ResultSet keys = statement.getGeneratedKeys())
            {
                // Statements that insert no auto-increment row, such as CREATE TABLE or DELETE,
                // leave the key set empty and give 0; a multi-row insert reports only its first
                // key.
                return keys.next() ? keys.getInt(1) : 0;
            }
        }
        catch (SQLException e)
        {
            context.getLogger().log(Level.SEVERE, "Could not run: " + sql, e);
            // A result of 0 thus stands both for failure and for no generated key.
            return 0;
        }
    }

    private void createTables()
    {
        // These columns match those written by MySql_NewPrisonCell and read back in
        // loadPrisonCells.
        execute("CREATE TABLE IF NOT EXISTS prisoncells ("
                + "id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(64) NOT NULL, world VARCHAR(64), "
                + "x DOUBLE, y DOUBLE, z DOUBLE, yaw FLOAT, pitch FLOAT)");

        execute("CREATE TABLE IF NOT EXISTS crimerecords ("
                + "id INT AUTO_INCREMENT PRIMARY KEY, playername VARCHAR(32) NOT NULL, jailor VARCHAR(32), "
                + "timejailed BIGINT, timereleased BIGINT, reason TEXT, "
                + "releasedearly TINYINT(1) NOT NULL DEFAULT 0, releasedby VARCHAR(64) DEFAULT '')");
    }

    public void loadPrisonCells(List<PrisonCell> prisonCells)
    {
        try (Connection connection = getConnection(); Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("SELECT * FROM prisoncells"))
        {
            while (rs.next())
            {
                // If no loaded world has the stored name, getWorld gives null and the Location
                // holds no world.
                Location location = new Location(context.getPlugin().getServer().getWorld(rs.getString("world")),
                        rs.getDouble("x"), rs.getDouble("y"), rs.getDouble("z"), rs.getFloat("yaw"), rs.getFloat("pitch"));

                // Rows are appended, not replacing the list's contents; if reading fails partway,
                // the rows already read stay in the list.
                prisonCells.add(new PrisonCell(context, false, rs.getInt("id"), rs.getString("name"), location));
            }
        }
        catch (SQLException e)
        {
            context.getLogger().log(Level.SEVERE, "Could not load the prison cells", e);
        }
    }

    public void loadCrimeRecords(List<CrimeRecord> crimeRecords)
    {
        try (Connection connection = getConnection(); Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("SELECT * FROM crimerecords ORDER BY id"))
        {
            while (rs.next())
            {
                String releasedBy = rs.getString("releasedby");

                // For an SQL NULL, getLong gives 0, and the TINYINT(1) column maps 0 to false and
                // any other value to true.
                crimeRecords.add(new CrimeRecord(context, false, rs.getInt("id"), rs.getString("playername"),
                        rs.getString("jailor"), rs.getLong("timejailed"), rs.getLong("timereleased"),
                        rs.getString("reason"), rs.getBoolean("releasedearly"), (releasedBy == null) ? "" : releasedBy));
            }
        }
        catch (SQLException e)
        {
            context.getLogger().log(Level.SEVERE, "Could not load the crime records", e);
        }
    }

    public void removeCell(PrisonCell cell)
    {
        // Deletes by id alone, so the cell must already carry the id its inserted row was given.
        execute("DELETE FROM prisoncells WHERE id = ?", cell.getId());
    }
}
