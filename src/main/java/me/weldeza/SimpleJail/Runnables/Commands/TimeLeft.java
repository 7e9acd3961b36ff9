/*
 * Reports the sentences a player is serving right now. It is scheduled like the other commands,
 * and run checks a self or others permission and resolves the player name. It keeps only that
 * player's records that were not released early and that end after the current time. It then sends
 * a count line followed by a five-line block for each kept sentence. One timestamp, taken before
 * the scan, serves both the filter and every displayed time.
 */
package me.weldeza.SimpleJail.Runnables.Commands;

import java.util.ArrayList;
import java.util.Date;

import me.weldeza.SimpleJail.Core.CrimeRecord;
import me.weldeza.SimpleJail.Core.PermissionNode;
import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class TimeLeft implements Runnable {
    private SimpleJailContext context;
    private CommandSender sender;
    private String[] args;
    
    public TimeLeft(SimpleJailContext context, CommandSender sender, String[] args) {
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
        // Any second argument means another player is queried, so the others permission applies
        // even if it names the sender.
        if (args.length >= 2) {
            if (!context.getPermissionHandler().getPermissions().has(sender, PermissionNode.TimeLeft_Others.getNode())) {
                sender.sendMessage(context.getPermissionHandler().NoPermission());
                return;
            }
        } else {
            if (!context.getPermissionHandler().getPermissions().has(sender, PermissionNode.TimeLeft_Self.getNode())) {
                sender.sendMessage(context.getPermissionHandler().NoPermission());
                return;
            }
        }
        
        // A bare subcommand queries the sender; otherwise args[1] is the player name.
        String queryPlayerName = args.length == 1 ? sender.getName() : args[1];
        
        if (!context.playerExists(queryPlayerName)) {
            sender.sendMessage(ChatColor.DARK_RED + "Player " + ChatColor.RED + queryPlayerName +
                    ChatColor.DARK_RED + " does not exist.");
            return;
        }

        // Taken once, so the filter and every remaining-time figure are measured from the same
        // instant.
        Date dateNow = new Date();
        ArrayList<CrimeRecord> timeServing = new ArrayList<>();
        
        for (CrimeRecord cr: context.getCrimeRecords()) {
            if (cr.getPlayerName().equalsIgnoreCase(queryPlayerName)) {
                // Sentences released early or already past their release time are skipped; only
                // those still counting down are kept.
                if (!cr.wasReleasedEarly()) {
                    Date jailTimeEnds = new Date(cr.getTimeReleased());
                    
                    if (dateNow.before(jailTimeEnds)) {
                        timeServing.add(cr);
                    }
                }
            }
        }
        
        if (timeServing.size() > 0) {
            sender.sendMessage(ChatColor.GOLD + "Player " + ChatColor.RED + queryPlayerName + ChatColor.GOLD +
                    " currently serving " + ChatColor.RED + timeServing.size() + ChatColor.GOLD +
                    " jail sentence(s).");
            
            // Five lines per sentence (jailor, reason, start, end and a separator), so two
            // sentences need a ten-slot array.
            String[] message = new String[(timeServing.size() * 5)];
            
            for (int i = 0; i < timeServing.size(); i++) {
                // Block i starts at i * 5, so the second sentence (i = 1) fills slots 5 to 9.
                int index = i * 5;
                Date startingDate = new Date(timeServing.get(i).getTimeJailed());

                // A start time later than now means this sentence is queued behind another, so no
                // start date is shown.
                String startingSentence = dateNow.before(startingDate) ?
                        "Pending existing jailtime" : startingDate.toString();

                // A queued sentence shows its whole length, from its start to its release; one
                // already under way shows what is left from now, so a sentence running from 10:00
                // to 14:00 viewed at 12:00 shows two hours.
                String endingSentence = dateNow.before(startingDate) ?
                        context.getTimeDiffString(new Date(timeServing.get(i).getTimeJailed()),
                                new Date(timeServing.get(i).getTimeReleased())) :
                        context.getTimeDiffString(dateNow, new Date(timeServing.get(i).getTimeReleased()));

                message[index + 0] = ChatColor.GREEN + "Jailed By: " + ChatColor.WHITE +
                        timeServing.get(i).getJailor();
                message[index + 1] = ChatColor.GREEN + "Reason: " + ChatColor.WHITE +
                        timeServing.get(i).getReason();
                message[index + 2] = ChatColor.GREEN + "Start: " + ChatColor.WHITE +
                        startingSentence;
                message[index + 3] = ChatColor.GREEN + "End: " + endingSentence;
                message[index + 4] = ChatColor.GOLD + "----------";
            }

            // All blocks go out together in a single sendMessage call.
            sender.sendMessage(message);
        } else {
            sender.sendMessage(ChatColor.GOLD + "Player " + ChatColor.RED + queryPlayerName + ChatColor.GOLD +
                    " not currently serving any sentences.");
        }
    }
}
