/*
 * Moves an online player to a random prison cell. The constructor schedules run as an asynchronous
 * task. run checks the relocate permission and that the player exists and is online. It then takes
 * a cell from getRandomCell and hands the teleport to a main-thread task, which grants a temporary
 * entitlement around the move.
 */
package me.weldeza.SimpleJail.Runnables.Commands;

import me.weldeza.SimpleJail.Core.PermissionNode;
import me.weldeza.SimpleJail.Core.PrisonCell;
import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Relocate implements Runnable {
    private SimpleJailContext context;
    private CommandSender sender;
    private String[] args;
    
    public Relocate(SimpleJailContext context, CommandSender sender, String[] args) {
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
        if (!context.getPermissionHandler().getPermissions().has(sender, PermissionNode.Relocate.getNode())) {
            sender.sendMessage(context.getPermissionHandler().NoPermission());
            return;
        }
        
        if (!context.playerExists(args[1])) {
            sender.sendMessage(ChatColor.DARK_RED + "Player " + ChatColor.RED + args[1] +
                    ChatColor.DARK_RED + " does not exist.");
            return;
        }
        
        // playerExists can pass for a player who is offline, and getPlayer then returns null, so
        // both checks are needed.
        Player playerMoving = context.getPlugin().getServer().getPlayer(args[1]);
        
        if (playerMoving == null) {
            sender.sendMessage(ChatColor.DARK_RED + "Player " + ChatColor.RED + args[1] + ChatColor.DARK_RED +
                    " is not online.");
            return;
        }
        
        PrisonCell cell = context.getRandomCell();
        
        // The teleport runs in a synchronous task; the entitlement is keyed by the name as typed
        // in args[1] and is removed right after the move.
        context.getPlugin().getServer().getScheduler().runTask(context.getPlugin(), () -> {
            context.getPermissionHandler().giveTemporaryEntitlement(args[1]);
            playerMoving.teleport(cell.getLocation());
            context.getPermissionHandler().removeTemporaryEntitlement(args[1]);
        });
    }
}
