/*
 * Integration tests that start the test server in a fresh temporary folder, drive it with
 * console-style lines and check both the printed text and the MySQL rows. Before each test both
 * tables are dropped, admin is made operator, admin and bob join, and admin creates cell a at x
 * 10, y 64, z 10. run resets the shared output buffer and returns only what its lines printed, and
 * rows queries the database directly. context reads the plug-in's private context field to inspect
 * its in-memory lists. Timer tests poll the database because the sentence timer runs on its own
 * thread.
 */
package me.weldeza.SimpleJail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.milkbowl.vault.Vault;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.Main;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

// Starts the stand-in server as org.bukkit.craftbukkit.Main does, against the database of the README.
class SimpleJailTest
{
    /**
     * JUnit makes a new folder for each test, so the plug-in's data folder and player files start
     * empty each time.
     */
    @TempDir
    File folder;

    /**
     * One buffer serves the whole test: run clears it, but text printed later by the timer thread
     * collects here until the next run.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private CraftServer server;

    @BeforeEach
    void start() throws Exception
    {
        // Tables are dropped before the server starts, so the plug-in creates them anew and each
        // test's first record and cell get id 1.
        rows("DROP TABLE IF EXISTS prisoncells, crimerecords");
        server = Main.start(folder, new PrintStream(output, true));
        // Cell a is created where admin stands after walking to 10 64 10, which is why later
        // checks expect bob at x 10.
        run("op admin", "admin join", "bob join", "admin walk 10 64 10", "admin /prison cell create a");
    }

    @AfterEach
    void stop()
    {
        // Stopping disables the plug-ins, which in CraftServer here cancels their timers, so no
        // sentence timer outlives the test.
        server.stop();
    }

    // runs lines as the server's standard input does; returns what they printed.
    private String run(String... lines)
    {
        output.reset();
        for (String line : lines)
        {
            Main.handle(server, line);
        }
        return output.toString();
    }

    // the rows of a query, columns joined by '|'; runs any other statement.
    private static List<String> rows(String sql) throws Exception
    {
        List<String> rows = new ArrayList<String>();
        // Needs a running local MySQL with this database and account.
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/simplejail", "simplejail", "simplejail");
                Statement statement = connection.createStatement())
        {
            // execute is true only for a statement with a result set, so DROP and other updates
            // return an empty list.
            if (statement.execute(sql))
            {
                ResultSet rs = statement.getResultSet();
                while (rs.next())
                {
                    StringBuilder row = new StringBuilder(rs.getString(1));
                    for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
                    {
                        row.append('|').append(rs.getString(i));
                    }
                    rows.add(row.toString());
                }
            }
        }
        return rows;
    }

    private SimpleJailContext context() throws Exception
    {
        // Reads the private field named context by reflection; renaming that field in
        // SimpleJailPlugin breaks these tests.
        Field field = SimpleJailPlugin.class.getDeclaredField("context");
        field.setAccessible(true);
        return (SimpleJailContext) field.get(server.getPlugin("SimpleJail"));
    }

    private double bobX()
    {
        return server.getPlayer("bob").getLocation().getX();
    }

    private void awaitTimeServed(int records) throws Exception
    {
        // Polls at most 100 times, 100 ms apart (about 10 s), until that many rows say Time
        // Served.; on timeout it returns quietly and the asserts that follow fail instead.
        for (int i = 0; i < 100 && rows("SELECT id FROM crimerecords WHERE releasedby = 'Time Served.'").size() < records; i++)
        {
            Thread.sleep(100);
        }
    }

    @Test
    void startCreatesTablesAndRegistersPrisonCommand() throws Exception
    {
        assertEquals(Arrays.asList("crimerecords", "prisoncells"), rows("SHOW TABLES"));
        // /prison with no arguments answers with the list of subcommands.
        assertTrue(run("bob /prison").contains("useage: cell, jail, unjail, record, lookup, timeleft, relocate"));
    }

    @Test
    void withoutVaultOrPermissionProviderThePluginIsDisabled() throws Exception
    {
        // Covers both ways to lack a provider: Vault absent, and Vault loaded but never enabled,
        // so its onEnable never registers a Permission.
        for (boolean vaultLoaded : new boolean[] { false, true })
        {
            // A bare server rather than Main.start, so only the plug-ins loaded here exist.
            CraftServer bare = new CraftServer(folder, new PrintStream(output, true));
            if (vaultLoaded)
            {
                bare.loadPlugin(new Yaml().load(Vault.PLUGIN_YML)); // loaded, never enabled: no provider
            }
            JavaPlugin plugin = bare.loadPlugin(new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml")));
            bare.enablePlugin(plugin);
            assertFalse(plugin.isEnabled());
        }
    }

    @Test
    void dispatchAnswersConsoleAndMissingArgumentsWithUsage()
    {
        // The console may not use prison subcommands, even though it holds every permission.
        assertTrue(run("prison cell list").contains("[console] This command can only be run from in-game."));
        assertTrue(run("admin /prison cell").contains("useage: /prison cell <create|delete|list> <cellname>"));
        // Player and time without a reason still count as missing arguments.
        assertTrue(run("admin /prison jail bob 1h").contains("useage: /prison jail <player> <time> <reason>"));
        assertTrue(run("admin /prison lookup").contains("useage: /prison lookup <id>"));
        assertTrue(run("admin /prison relocate").contains("useage: /prison relocate <player>"));
    }

    @Test
    void cellsAreCreatedListedAndDeleted() throws Exception
    {
        assertEquals(Collections.singletonList("a|world|10.0|64.0|10.0"), rows("SELECT name, world, x, y, z FROM prisoncells"));
        // The duplicate check ignores case: A clashes with the existing a.
        assertTrue(run("admin /prison cell create A").contains("A prison cell already exists with name: A"));
        assertTrue(run("admin /prison cell list").contains("[admin] a"));
        assertTrue(run("admin /prison cell delete a").contains("Prison cell a has been deleted."));
        assertEquals(0, rows("SELECT id FROM prisoncells").size());
        assertTrue(run("admin /prison cell delete a").contains("Unable to locate cell: a"));
        // Both lines print usage back to back, so create and delete without a name each answer
        // with exactly one usage line.
        assertTrue(run("admin /prison cell create", "admin /prison cell delete").contains(
                "[admin] useage: /prison cell <create|delete|list> <cellname>\n[admin] useage:"));
    }

    @Test
    void jailStoresRecordAndSendsPlayerToCell() throws Exception
    {
        String out = run("admin /prison jail bob 1h griefing the base");
        assertTrue(out.contains("[bob] You have been jailed for: griefing the base"));
        assertTrue(out.contains("[admin] You have jailed bob for: griefing the base"));
        // 3600000 is 1h in milliseconds, timereleased minus timejailed; releasedearly 0 and an
        // empty releasedby mark a sentence still running.
        assertEquals(Collections.singletonList("1|bob|admin|griefing the base|3600000|0|"),
                rows("SELECT id, playername, jailor, reason, timereleased - timejailed, releasedearly, releasedby FROM crimerecords"));
        assertEquals(1, context().getCrimeRecords().get(0).getId());
        assertEquals(Collections.singletonList("bob"), context().getJailedPlayers());
        // bob was moved into the only cell, a, at x 10.
        assertEquals(10, bobX());

        // carl never joined, so he has no player file and counts as unknown.
        assertTrue(run("admin /prison jail carl 1h x").contains("Player carl does not exist."));
        assertTrue(run("admin /prison jail bob soon x").contains("Timespan soon is not a valid timeframe."));
        run("admin /prison cell delete a");
        assertTrue(run("admin /prison jail bob 1h x").contains("No prison cells exist! Cannot imprison player."));
    }

    @Test
    void unjailReleasesEarly() throws Exception
    {
        run("admin /prison jail bob 1h griefing");
        String out = run("admin /prison unjail bob");
        assertTrue(out.contains("[bob] You have been unjailed."));
        // Unjail reports how many running sentences it ended.
        assertTrue(out.contains("Player bob has been released early from 1 jail sentence(s)."));
        assertEquals(Collections.singletonList("1|admin"), rows("SELECT releasedearly, releasedby FROM crimerecords"));
        assertTrue(context().getJailedPlayers().isEmpty());
        assertTrue(run("admin /prison unjail bob").contains("Player bob is not jailed. Cannot Unjail."));
    }

    @Test
    void recordListsCrimesWithIds()
    {
        run("admin /prison jail bob 1h griefing");
        String out = run("admin /prison record bob");
        assertTrue(out.contains("Player bob has been imprisoned a total of: 1 time(s)."));
        assertTrue(out.contains("[ID:1] On: ") && out.contains(" for griefing"));
        assertTrue(run("admin /prison record").contains("Player admin has no crime history."));
    }

    @Test
    void lookupShowsOneRecord()
    {
        run("admin /prison jail bob 1h griefing");
        String out = run("admin /prison lookup 1");
        assertTrue(out.contains("Details for Record ID: 1"));
        // The stored 1h span prints back as 1 hour.
        assertTrue(out.contains("Reason: griefing") && out.contains("Duration: 1 hour"));
        assertTrue(out.contains("Released By: Not Released Yet") && out.contains("This sentence is currently being served."));
        assertTrue(run("admin /prison lookup one").contains("Invalid record ID: one"));
        assertTrue(run("admin /prison lookup 7").contains("No crime record found using ID: 7"));
    }

    @Test
    void timeLeftShowsRunningSentences()
    {
        run("admin /prison jail bob 1h griefing");
        String out = run("admin /prison timeleft bob");
        assertTrue(out.contains("Player bob currently serving 1 jail sentence(s)."));
        // A moment after jailing, less than an hour remains, so the greedy print gives 59 minutes
        // and some seconds.
        assertTrue(out.contains("Reason: griefing") && out.contains("End: 59 minutes"));
        run("admin /prison unjail bob");
        assertTrue(run("admin /prison timeleft bob").contains("Player bob not currently serving any sentences."));
    }

    @Test
    void relocateMovesOnlinePlayerIntoCell() throws Exception
    {
        run("admin /prison relocate bob");
        assertEquals(10, bobX());

        server.stop();
        server = Main.start(folder, new PrintStream(output, true));
        // After the restart only admin rejoins, so bob is offline and cannot be relocated.
        assertTrue(run("op admin", "admin join", "admin /prison relocate bob").contains("Player bob is not online."));
    }

    @Test
    void timerFreesExpiredSentence() throws Exception
    {
        // Two seconds is short enough for the one-second timer to free bob well within the poll.
        run("admin /prison jail bob 2s griefing");
        awaitTimeServed(1);
        // Gives the timer thread time to also print and update the list, since the poll only
        // watches the row.
        Thread.sleep(500);
        assertEquals(Collections.singletonList("0|Time Served."), rows("SELECT releasedearly, releasedby FROM crimerecords"));
        assertTrue(output.toString().contains("[bob] You have completed a jail sentence."));
        assertTrue(output.toString().contains("[bob] You have been released from jail."));
        assertTrue(context().getJailedPlayers().isEmpty());
    }

    @Test
    void joinMakesPlayerFileAndSendsJailedPlayerToCell() throws Exception
    {
        // The setup's join already made bob's player file under the plug-in's data folder.
        assertTrue(new File(folder, "SimpleJail/players/bob").exists());
        run("admin /prison jail bob 1h griefing");
        // Rejoining while jailed sends bob back to the cell at x 10 and tells him so.
        String out = run("bob join");
        assertTrue(out.contains("[bob] You are in jail.") && out.contains("/prison timeleft for details."));
        assertEquals(10, bobX());
    }

    @Test
    void jailedPlayerIsKeptInCheck()
    {
        run("admin /prison jail bob 1h griefing");
        // The command is refused while jailed; the same /spawn from admin reaches dispatch and is
        // unknown.
        assertTrue(run("bob /spawn").contains("[bob] You cannot do that whilst jailed."));
        // /msg and /r get Unknown command rather than the jailed refusal.
        assertTrue(run("bob /msg admin hi", "bob /r hi").contains("[bob] Unknown command\n[bob] Unknown command"));
        assertTrue(run("bob /prison timeleft").contains("currently serving 1 jail sentence(s)."));
        for (String action : new String[] { "drop", "break", "place", "tp 0 0 0", "fly" })
        {
            // Each action is cancelled and bob stays at the cell; only the first word names the
            // action in the output.
            assertTrue(run("bob " + action).contains(action.split(" ")[0] + " cancelled; bob at world 10.0 64.0 10.0"));
        }
        assertTrue(run("bob hurt").contains("hurt cancelled; bob at world 10.0 64.0 10.0, health 14, food 15"));
        assertTrue(run("bob die").contains("health 20"));
        // Even after walking away and respawning, bob reappears at the cell, not at the spawn.
        assertTrue(run("bob walk 0 64 0", "bob respawn").contains("respawn done; bob at world 10.0 64.0 10.0"));

        assertTrue(run("admin /spawn").contains("[admin] Unknown command"));
        // admin is not jailed, so the same actions go through and leave his health and food full.
        assertTrue(run("admin drop", "admin hurt").contains("drop done; admin at world 10.0 64.0 10.0, health 20, food 20"));
    }

    @Test
    void restartLoadsCellsRecordsAndJailedList() throws Exception
    {
        run("admin /prison jail bob 1h griefing");
        server.stop();
        server = Main.start(folder, new PrintStream(output, true));

        SimpleJailContext context = context();
        assertEquals("a", context.getPrisonCells().get(0).getName());
        assertEquals(1, context.getCrimeRecords().get(0).getId());
        // A running sentence reloads with an empty releaser, and bob is jailed again from the
        // records alone.
        assertEquals("", context.getCrimeRecords().get(0).getReleaser());
        assertEquals(Collections.singletonList("bob"), context.getJailedPlayers());
    }

    @Test
    void permissionsSeparateSelfFromOthers()
    {
        String noPermission = "You do not have permission to do that";
        // Without operator status bob may not jail another player.
        assertTrue(run("bob /prison jail admin 1h x").contains(noPermission));
        run("admin /prison jail bob 1h griefing", "admin /prison jail admin 1h test");
        // bob may see his own record, lookup and time left, but not admin's.
        assertTrue(run("bob /prison record").contains("[ID:1]"));
        assertTrue(run("bob /prison lookup 1").contains("Details for Record ID: 1"));
        assertTrue(run("bob /prison timeleft").contains("Player bob currently serving 1"));
        assertTrue(run("bob /prison record admin").contains(noPermission));
        assertTrue(run("bob /prison lookup 2").contains(noPermission));
        assertTrue(run("bob /prison timeleft admin").contains(noPermission));
    }

    @Test
    void timeSpansParseAndPrintInEachUnit() throws Exception
    {
        SimpleJailContext context = context();
        Date from = new Date(0);
        // Starting from the epoch, adding one of each unit and printing the difference must give
        // each unit back once, largest first.
        long until = context.parseDateDiff("1y2mo3w4d5h6m7s", from, true);
        assertEquals("1 year 2 months 3 weeks 4 days 5 hours 6 minutes 7 seconds", context.getTimeDiffString(from, new Date(until)));
        // 10 s before the epoch is -10000 ms.
        assertEquals(-10000, context.parseDateDiff("10s", from, false));
        assertEquals(0, context.parseDateDiff("soon", from, true));
    }

    @Test
    void secondSentenceFollowsFirstAndKeepsPlayerJailed() throws Exception
    {
        run("admin /prison jail bob 2s first", "admin /prison jail bob 1h second");
        List<String> times = rows("SELECT timejailed, timereleased FROM crimerecords ORDER BY id");
        // The second sentence starts when the first ends, so the two run one after another, not
        // side by side.
        assertEquals(times.get(0).split("\\|")[1], times.get(1).split("\\|")[0]);

        awaitTimeServed(1);
        // After the first is served bob is still jailed for the second, so unjail ends only that
        // one.
        Thread.sleep(1100);
        assertEquals(Collections.singletonList("bob"), context().getJailedPlayers());
        assertTrue(run("admin /prison unjail bob").contains("released early from 1 jail sentence(s)."));
    }
}
