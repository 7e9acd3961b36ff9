/*
 * Handles the cell subcommand by creating, deleting or listing prison cells in the context's
 * shared cell list. The constructor stores the context, sender and arguments, then hands the
 * instance to the scheduler as an asynchronous task, so run executes off the calling thread. run
 * checks the create-cell permission first and then dispatches on args[1]. Create rejects a name
 * already in use and places the new cell at the sender's location. Delete removes the first
 * matching cell through getMySql and then from the list. Any other input gets the usage message.
 */
package me.weldeza.SimpleJail.Runnables.Commands;

import me.weldeza.SimpleJail.Core.PermissionNode;
import me.weldeza.SimpleJail.Core.PrisonCell;
import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Cell implements Runnable {
    private SimpleJailContext context;
    private CommandSender sender;
    private String[] args;
    
    /**
     * Scheduling happens inside the constructor, so building an instance is enough to run the
     * command; the fields are assigned first so run sees them.
     */
    public Cell(SimpleJailContext context, CommandSender sender, String[] args) {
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
        if (!context.getPermissionHandler().getPermissions().has(sender, PermissionNode.CreateCell.getNode())) {
            sender.sendMessage(context.getPermissionHandler().NoPermission());
            return;
        }
        
        // When create has no name argument this branch is skipped, and the call ends in the usage
        // message.
        if (args[1].equalsIgnoreCase("create") && args.length > 2) {
            // Names are compared case-insensitively, so "Cell1" and "cell1" count as the same
            // cell.
            for (PrisonCell pc: context.getPrisonCells()) {
                if (pc.getName().equalsIgnoreCase(args[2])) {
                    sender.sendMessage(ChatColor.DARK_RED + "A prison cell already exists with name: " +
                            ChatColor.RED + args[2]);
                    return;
                }
            }
            
            // The new cell's location is taken from where the sender stands when the task runs.
            PrisonCell cell = new PrisonCell(context, true, 0, args[2], ((Player)sender).getLocation());
            context.getPrisonCells().add(cell);
            
            sender.sendMessage(ChatColor.GREEN + "Prison cell " + ChatColor.RED + args[2] + ChatColor.GREEN +
                    " created successfully.");
            return;
        }
        
        if (args[1].equalsIgnoreCase("delete") && args.length > 2) {
            PrisonCell cell = null;
            
            // The break keeps the first case-insensitive match, so at most one cell is deleted per
            // call.
            for (int i = 0; i < context.getPrisonCells().size(); i++) {
                PrisonCell pCell = context.getPrisonCells().get(i);
                
                if (pCell.getName().equalsIgnoreCase(args[2])) {
                    cell = pCell;
                    break;
                }
            }
            
            if (cell == null) {
                sender.sendMessage(ChatColor.DARK_RED + "Unable to locate cell: " + ChatColor.RED + args[2]);
                return;
            }
            
            // The cell is removed through getMySql before it leaves the in-memory list.
            context.getMySql().removeCell(cell);
            context.getPrisonCells().remove(cell);
            
            // The stored name is shown, in its original casing rather than as typed.
            sender.sendMessage(ChatColor.GREEN + "Prison cell " + ChatColor.RED + cell.getName() + ChatColor.GREEN +
                    " has been deleted.");
            
            return;
        }
        
        if (args[1].equalsIgnoreCase("list")) {
            StringBuilder cellList = new StringBuilder();
            
            // For cells A, B and C this builds "A, B, C", because no separator follows the last
            // name; an empty list sends an empty message.
            for (int i = 0; i < context.getPrisonCells().size(); i++) {
                cellList.append(ChatColor.GREEN).append(context.getPrisonCells().get(i).getName());
                if (i != context.getPrisonCells().size()-1) { cellList.append(ChatColor.WHITE).append(", "); }
            }
            
            sender.sendMessage(cellList.toString());
            return;
        }
        
        sender.sendMessage(ChatColor.GOLD + "useage: /prison cell <create|delete|list> <cellname>");
    }
}
