package me.weldeza.SimpleJail.Runnables.MySql;

import java.util.Date;

import me.weldeza.SimpleJail.Core.CrimeRecord;
import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

// this is a timer that checks that nobody has completed a timed sentence.

public class TimeServedScheduler implements Runnable
{

    private SimpleJailContext context;

    public TimeServedScheduler(SimpleJailContext context)
    {
        this.context = context;
    }

    @Override public void run()
    {
        // Here we grab all (mysql) records, then we check each one to see whether the time is up on the sentence.
        CrimeRecord[] crimeRecords = context.getCrimeRecords().toArray(new CrimeRecord[context.getCrimeRecords().size()]);
        Date dateNow = new Date();

        for (CrimeRecord record : crimeRecords) {

            // skip this record if it was released early, no point processing it.
            if (!record.wasReleasedEarly() && record.getReleaser().equals("")) {

                Date releaseDate = new Date(record.getTimeReleased());

                // if we're after the actual release date then that player has done their time.
                if (dateNow.after(releaseDate)) {
                    record.releasePlayer("Time Served.");

                    // This will get dropped if the player is offline.
                    Player jailedPlayer = context.getPlugin().getServer().getPlayer(record.getPlayerName());
                    if (jailedPlayer != null) {
                        jailedPlayer.sendMessage(ChatColor.GREEN + "You have completed a jail sentence.");
                    }

                    Player jailorPlayer = context.getPlugin().getServer().getPlayer(record.getJailor());
                    if (jailorPlayer != null) {
                        jailorPlayer.sendMessage(ChatColor.DARK_GREEN + "Player " + ChatColor.RED + record.getPlayerName() + ChatColor.DARK_GREEN + " has finished a jail sentence.");
                    }

                    context.getPlugin().getServer().getConsoleSender().sendMessage(ChatColor.GOLD + "Player " + ChatColor.RED + record.getPlayerName() + ChatColor.GOLD + " has finished a jail sentence.");

                }

            }

        }

        // Jailed Players List (rebuild)
        for (int i = 0; i < context.getJailedPlayers().size(); i++)
        {
            String jailedPlayer = context.getJailedPlayers().get(i);
            boolean releaseFromJail = true;

            for (CrimeRecord record : context.getCrimeRecords())
            {
                if (record.getPlayerName().equals(jailedPlayer) && !record.wasReleasedEarly())
                {
                    // the release date
                    Date dateReleased = new Date(record.getTimeReleased());

                    // if we're still not past the release date.
                    if (dateNow.before(dateReleased))
                    {
                        releaseFromJail = false;
                    }

                }
            }

            // if we're past the release date (this player still is in the list) then remove this player.
            if (releaseFromJail)
            {
                if (context.getJailedPlayers().contains(jailedPlayer)) {
                    context.getJailedPlayers().remove(jailedPlayer);
                    // the next player has moved into this index
                    i--;

                    // This will get dropped if the player is offline.
                    Player onlinePlayer = context.getPlugin().getServer().getPlayer(jailedPlayer);
                    if (onlinePlayer != null) {
                        onlinePlayer.sendMessage(ChatColor.GREEN + "You have been released from jail.");
                    }

                    context.getPlugin().getServer().getConsoleSender().sendMessage(ChatColor.GOLD + "Player " + ChatColor.RED + jailedPlayer + ChatColor.GOLD + " was released from jail.");
                }
            }
        }


    }
}
