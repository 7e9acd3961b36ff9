/*
 * Answers a request for one crime record by its ID. The constructor hands the object to the Bukkit
 * scheduler, which calls run off the main server thread. run parses the ID from the second
 * argument and finds the matching record in the context's shared record list. It then checks the
 * self or others lookup permission, depending on whose record it is, and sends a block of detail
 * lines. If the sentence has not ended and was not cut short, it also adds the time still left.
 */
package me.weldeza.SimpleJail.Runnables.Commands;

import java.util.ArrayList;
import java.util.Date;

import me.weldeza.SimpleJail.Core.CrimeRecord;
import me.weldeza.SimpleJail.Core.PermissionNode;
import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Holds the sender and raw arguments until the scheduled run uses them; each instance handles a
 * single command call.
 */
public class Lookup implements Runnable {
    private SimpleJailContext context;
    private CommandSender sender;
    private String[] args;
    
    public Lookup(SimpleJailContext context, CommandSender sender, String[] args) {
        this.context = context;
        this.sender = sender;
        this.args = args;

        // Because the constructor schedules the task, creating the object is enough to run the
        // command; no separate call is needed.
        start();
    }
    
    /**
     * Runs this object's run method on a scheduler worker thread, so the list scan and message
     * building do not hold up the server tick.
     */
    private void start() {
        context.getPlugin().getServer().getScheduler()
            .runTaskAsynchronously(context.getPlugin(), this);
    }
    
    @Override
    public void run() {
        int recordId;
        
        try {
            // args[1] holds the ID and args[0] is not read here; "12" parses to 12, while "abc"
            // fails parsing and ends with an error message.
            recordId = Integer.parseInt(args[1]);
        } catch (Exception e) {
            sender.sendMessage(ChatColor.DARK_RED + "Invalid record ID: " + ChatColor.RED + args[1]);
            return;
        }
        
        CrimeRecord recordLookup = null;
        
        // Linear scan that keeps the first record whose ID matches; any later record with the same
        // ID is never shown.
        for (CrimeRecord cr: context.getCrimeRecords()) {
            if (cr.getId() == recordId) {
                recordLookup = cr;
                break;
            }
        }
        
        if (recordLookup == null) {
            sender.sendMessage(ChatColor.DARK_RED + "No crime record found using ID: " + ChatColor.RED +
                    recordId);
            return;
        }
        
        // The name comparison ignores case, so a sender named Steve looking up a record stored for
        // steve needs only the self permission, while any other player's record needs the others
        // permission.
        if (!recordLookup.getPlayerName().equalsIgnoreCase(sender.getName())) {
            if (!context.getPermissionHandler().getPermissions().has(sender, PermissionNode.Lookup_Others.getNode())) {
                sender.sendMessage(context.getPermissionHandler().NoPermission());
                return;
            }
        } else {
            if (!context.getPermissionHandler().getPermissions().has(sender, PermissionNode.Lookup_Self.getNode())) {
                sender.sendMessage(context.getPermissionHandler().NoPermission());
                return;
            }
        }
        
        // An empty releaser string marks a record that nobody has released early.
        String releasedBy = recordLookup.getReleaser().isEmpty() ? "Not Released Yet" : recordLookup.getReleaser();
        
        ArrayList<String> messageGen = new ArrayList<>();
        messageGen.add(ChatColor.GOLD + "----------");
        messageGen.add(ChatColor.GREEN + "Details for Record ID: " + ChatColor.WHITE + recordLookup.getId());
        messageGen.add(ChatColor.GOLD + "----------");
        messageGen.add(ChatColor.GREEN + "Player Jailed: " + ChatColor.WHITE + recordLookup.getPlayerName());
        messageGen.add(ChatColor.GREEN + "Jailed By: " + ChatColor.WHITE + recordLookup.getJailor());
        messageGen.add(ChatColor.GREEN + "Reason: " + ChatColor.WHITE + recordLookup.getReason());
        messageGen.add(ChatColor.GOLD + "----------");
        messageGen.add(ChatColor.GREEN + "Date Jailed: " + ChatColor.WHITE + new Date(recordLookup.getTimeJailed()).toString());
        // Duration spans from the jailing time to the scheduled release time, not the time
        // actually served, so an early release still shows the original length.
        messageGen.add(ChatColor.GREEN + "Duration: " + context.getTimeDiffString(new Date(recordLookup.getTimeJailed()),
                new Date(recordLookup.getTimeReleased())));
        messageGen.add(ChatColor.GREEN + "Was Released Early: " + ChatColor.WHITE + recordLookup.wasReleasedEarly());
        messageGen.add(ChatColor.GREEN + "Released By: " + ChatColor.WHITE + releasedBy);
        messageGen.add(ChatColor.GOLD + "----------");

        Date dateNow = new Date();
        Date sentenceEnds = new Date(recordLookup.getTimeReleased());
        
        // A sentence counts as running only if it was not released early and its release time is
        // still ahead; a record ending one hour from now adds the notice and shows one hour left.
        if (!recordLookup.wasReleasedEarly() && dateNow.before(sentenceEnds)) {
            messageGen.add(ChatColor.RED + "NOTICE: " + ChatColor.GOLD + "This sentence is currently being served.");
            messageGen.add(ChatColor.GREEN + "Time Left: " + context.getTimeDiffString(dateNow, sentenceEnds));
        }
        
        String[] message = messageGen.toArray(new String[messageGen.size()]);
        
        sender.sendMessage(message);
    }
}
