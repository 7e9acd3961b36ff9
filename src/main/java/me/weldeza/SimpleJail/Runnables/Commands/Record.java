/*
 * Lists a player's crime history. The constructor schedules run asynchronously, and run checks a
 * self or others permission and resolves the player name. It then collects every record for that
 * name from the shared list and sends one summary line plus one line per record. Records still
 * being served are drawn in gold and red, past ones in green shades.
 */
package me.weldeza.SimpleJail.Runnables.Commands;

import java.util.ArrayList;
import java.util.Date;

import me.weldeza.SimpleJail.Core.CrimeRecord;
import me.weldeza.SimpleJail.Core.PermissionNode;
import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class Record implements Runnable {
    private SimpleJailContext context;
    private CommandSender sender;
    private String[] args;
    
    public Record(SimpleJailContext context, CommandSender sender, String[] args) {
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
        // Any second argument counts as asking about another player, even when it names the
        // sender, so the others permission is required then.
        if (args.length >= 2) {
            if (!context.getPermissionHandler().getPermissions().has(sender, PermissionNode.ViewRecord_Others.getNode())) {
                sender.sendMessage(context.getPermissionHandler().NoPermission());
                return;
            }
        } else {
            if (!context.getPermissionHandler().getPermissions().has(sender, PermissionNode.ViewRecord_Self.getNode())) {
                sender.sendMessage(context.getPermissionHandler().NoPermission());
                return;
            }
        }
        
        // With only the subcommand, the sender's own name is used; otherwise args[1] names the
        // player.
        String queryPlayerName = args.length == 1 ? sender.getName() : args[1];

        // Unknown names stop here, before any record scan.
        if (!context.playerExists(queryPlayerName)) {
            sender.sendMessage(ChatColor.DARK_RED + "Player " + ChatColor.RED + queryPlayerName +
                    ChatColor.DARK_RED + " does not exist.");
            return;
        }

        ArrayList<CrimeRecord> history = new ArrayList<>();
        
        for (CrimeRecord cr: context.getCrimeRecords()) {
            // Matching ignores case, so records stored under Steve and under steve both count
            // toward the total.
            if (cr.getPlayerName().equalsIgnoreCase(queryPlayerName)) {
                history.add(cr);
            }
        }

        if (history.size() > 0) {
            sender.sendMessage(ChatColor.GOLD + "Player " + ChatColor.RED + queryPlayerName + ChatColor.GOLD +
                    " has been imprisoned a total of: " + ChatColor.RED + history.size() +
                    ChatColor.GOLD + " time(s).");

            // One line per matching record, in the order the shared list holds them.
            String[] message = new String[history.size()];

            for (int i = 0; i < history.size(); i++) {
                CrimeRecord cr = history.get(i);
                
                Date dateNow = new Date();
                Date sentenceEnds = new Date(cr.getTimeReleased());
                
                // Both colours use the same running-sentence test as the other commands: the
                // release time is still ahead and there was no early release.
                ChatColor highlightColor = dateNow.before(sentenceEnds) &&
                        !cr.wasReleasedEarly() ?
                        ChatColor.GOLD : ChatColor.DARK_GREEN;
                
                ChatColor accentColor = dateNow.before(sentenceEnds) &&
                        !cr.wasReleasedEarly() ?
                        ChatColor.RED : ChatColor.GREEN;
                
                // Each line shows the ID, the jailing date and the reason; release details are
                // left to the lookup by ID.
                message[i] = ChatColor.GOLD + "[ID:" + ChatColor.RED + cr.getId() +
                        ChatColor.GOLD + "] " + highlightColor + "On: " + accentColor +
                        new Date(cr.getTimeJailed()).toString() + highlightColor + " for "
                        + accentColor + cr.getReason();
            }

            sender.sendMessage(message);
        } else {
            sender.sendMessage(ChatColor.GOLD + "Player " + ChatColor.RED + queryPlayerName + ChatColor.GOLD +
                    " has no crime history.");
        }
    }
}
