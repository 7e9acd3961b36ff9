/*
 * Releases a jailed player early. The scheduled run checks the unjail permission and confirms that
 * the named player exists and is in the context's jailed-player list. It then passes each of that
 * player's still-running records to releasePlayer with the sender's name, counting them.
 * Afterwards it tells the player if they are online and at least one sentence was cut short.
 * Finally it removes the name from the jailed list and reports the count to the sender.
 */
package me.weldeza.SimpleJail.Runnables.Commands;

import java.util.Date;

import me.weldeza.SimpleJail.Core.CrimeRecord;
import me.weldeza.SimpleJail.Core.PermissionNode;
import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class UnjailPlayer implements Runnable {
    private SimpleJailContext context;
    private CommandSender sender;
    private String[] args;

    public UnjailPlayer(SimpleJailContext context, CommandSender sender, String[] args) {
        this.context = context;
        this.sender = sender;
        this.args = args;

        start();
    }

    private void start() {
        context.getPlugin().getServer().getScheduler()
                .runTaskAsynchronously(context.getPlugin(), this);
    }

    @Override
    public void run() {
        // A single permission node covers this command; there is no self or others split here.
        if (!context.getPermissionHandler().getPermissions().has(sender, PermissionNode.UnjailPlayer.getNode())) {
            sender.sendMessage(context.getPermissionHandler().NoPermission());
            return;
        }

        // check if player exists.
        if (!context.playerExists(args[1])) {
            sender.sendMessage(ChatColor.DARK_RED + "Player " + ChatColor.RED + args[1] +
                    ChatColor.DARK_RED + " does not exist.");
            return;
        }

        // This membership test uses args[1] exactly as typed, whereas the record scan below
        // ignores case.
        if (!context.getJailedPlayers().contains(args[1])) {
            sender.sendMessage(ChatColor.DARK_RED + "Player " + ChatColor.RED + args[1] +
                    " is not jailed. Cannot Unjail.");
            return;
        }

        int sentenceCount = 0;
        Date dateNow = new Date();

        // Only records for the name that are neither released early nor past their release time
        // are released and counted; two running sentences plus one finished one give a count of 2.
        for (int i = 0; i < context.getCrimeRecords().size(); i++) {
            CrimeRecord record = context.getCrimeRecords().get(i);

            if (record.getPlayerName().equalsIgnoreCase(args[1])) {
                if (!record.wasReleasedEarly()) {
                    Date releaseDate = new Date(record.getTimeReleased());

                    if (dateNow.before(releaseDate)) {
                        record.releasePlayer(sender.getName());

                        sentenceCount++;
                    }
                }
            }
        }

        // getPlayer returns null when no matching player is online, and then no message is sent to
        // them.
        Player unjailedPlayer = context.getPlugin().getServer().getPlayer(args[1]);

        if (unjailedPlayer != null) {
            if (sentenceCount > 0) {
                unjailedPlayer.sendMessage(ChatColor.GREEN + "You have been unjailed.");
            }
        }

        // The name is removed from the jailed list even when no running sentence was found, so the
        // reported count can be 0.
        context.getJailedPlayers().remove(args[1]);

        sender.sendMessage(ChatColor.GREEN + "Player " + ChatColor.RED + args[1] + ChatColor.GREEN +
                " has been released early from " + ChatColor.RED + sentenceCount + ChatColor.GREEN +
                " jail sentence(s).");
    }
}
