/*
 * Jails a named player into a randomly chosen cell and records the sentence as a CrimeRecord. The
 * constructor schedules run as an asynchronous task. run checks permission, requires at least one
 * cell and a known player, and requires a timespan parsed from args[2] of at least 1. When the
 * player is already jailed, the start time moves to the latest release among their records before
 * the timespan is computed again. An online player is then teleported by a main-thread task.
 */
package me.weldeza.SimpleJail.Runnables.Commands;

import java.util.Date;
import java.util.Random;

import me.weldeza.SimpleJail.Core.CrimeRecord;
import me.weldeza.SimpleJail.Core.PermissionNode;
import me.weldeza.SimpleJail.Core.PrisonCell;
import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class JailPlayer implements Runnable {
    private SimpleJailContext context;
    private CommandSender sender;
    private String[] args;
    
    public JailPlayer(SimpleJailContext context, CommandSender sender, String[] args) {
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
        if (!context.getPermissionHandler().getPermissions().has(sender, PermissionNode.JailPlayer.getNode())) {
            sender.sendMessage(context.getPermissionHandler().NoPermission());
            return;
        }
        
        // The random pick below uses the cell count as its bound, and Random.nextInt throws on
        // zero, so an empty list has to stop here.
        if (context.getPrisonCells().size() < 1) {
            sender.sendMessage(ChatColor.DARK_RED + "No prison cells exist! Cannot imprison player.");
            return;
        }
        
        if (!context.playerExists(args[1])) {
            sender.sendMessage(ChatColor.DARK_RED + "Player " + ChatColor.RED + args[1] +
                    ChatColor.DARK_RED + " does not exist.");
            return;
        }
        
        Date sentenceStarts = new Date();
        // The result is measured from the current time; any value below 1 rejects the timespan.
        long timespan = context.parseDateDiff(args[2], sentenceStarts, true);
        
        if (timespan < 1) {
            sender.sendMessage(ChatColor.DARK_RED + "Timespan " + args[2] + ChatColor.DARK_RED +
                    " is not a valid timeframe.");
            return;
        }
        
        StringBuilder reason = new StringBuilder();
        
        // Words from args[3] onward make up the reason, so "griefing spawn" becomes "griefing
        // spawn " and is trimmed where used; with no words the reason is empty.
        for (int i = 3; i < args.length; i++) {
            reason.append(args[i]).append(" ");
        }
        
        if (context.getJailedPlayers().contains(args[1])) {
            sender.sendMessage(ChatColor.GREEN + "Player " + ChatColor.RED + args[1] + ChatColor.GREEN +
                    " already jailed. Sentences will be served concurrently.");
            
            // The start moves to the latest release time still in the future; with the time now
            // 10:00 and records ending at 11:00 and 12:00, the new sentence starts at 12:00.
            for (CrimeRecord cr: context.getCrimeRecords()) {
                if (cr.getPlayerName().equalsIgnoreCase(args[1])) {
                    Date sentenceEnds = new Date(cr.getTimeReleased());
                    
                    if (sentenceStarts.before(sentenceEnds)) {
                        sentenceStarts = sentenceEnds;
                    }
                }
            }
            
            // The timespan is parsed again from the new start, so the duration is measured from
            // when the earlier sentence ends.
            timespan = context.parseDateDiff(args[2], sentenceStarts, true);
        } else {
            context.getJailedPlayers().add(args[1]);
        }
        
        Random rnd = new Random();
        // Every index from 0 to size minus one is equally likely.
        int cellNumber = rnd.nextInt(context.getPrisonCells().size());
        
        PrisonCell prisonCell = context.getPrisonCells().get(cellNumber);
        
        context.getCrimeRecords().add(new CrimeRecord(context, true, 0, args[1], sender.getName(),
                sentenceStarts.getTime(), timespan, reason.toString().trim(), false, ""));
        
        // getPlayer returns null for a player who is not online, and that player gets only the
        // record.
        Player jailedPlayer = context.getPlugin().getServer().getPlayer(args[1]);
        
        if (jailedPlayer != null) {
            jailedPlayer.sendMessage(ChatColor.GOLD + "You have been jailed for: " + reason.toString().trim());
            // Flying and teleport act on the entity, so they run in a synchronous task. The
            // entitlement is given before the teleport and removed after it, inside the same task.
            context.getPlugin().getServer().getScheduler().runTask(context.getPlugin(), () -> {
                jailedPlayer.setFlying(false);
                context.getPermissionHandler().giveTemporaryEntitlement(jailedPlayer.getName());
                jailedPlayer.teleport(prisonCell.getLocation());
                context.getPermissionHandler().removeTemporaryEntitlement(jailedPlayer.getName());
            });
        }
        
        sender.sendMessage(ChatColor.GOLD + "You have jailed " + ChatColor.RED + args[1] + ChatColor.GOLD
                + " for: " + ChatColor.RED + reason.toString().trim());
    }
}
