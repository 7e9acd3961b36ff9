/*
 * Handles the /prison command for in-game players by checking the first argument,
 * case-insensitively, against seven subcommand names. A match triggers a per-subcommand
 * argument-count check, then construction of the matching runnable class with the shared context,
 * the sender and the untouched args array. A failed check prints that subcommand's usage line. No
 * arguments, or an unknown first argument, prints the list of subcommands. Every path returns
 * true.
 */
package me.weldeza.SimpleJail.Commands;

import me.weldeza.SimpleJail.Runnables.Commands.Cell;
import me.weldeza.SimpleJail.Runnables.Commands.JailPlayer;
import me.weldeza.SimpleJail.Runnables.Commands.Lookup;
import me.weldeza.SimpleJail.Runnables.Commands.Record;
import me.weldeza.SimpleJail.Runnables.Commands.Relocate;
import me.weldeza.SimpleJail.Runnables.Commands.TimeLeft;
import me.weldeza.SimpleJail.Runnables.Commands.UnjailPlayer;
import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class JailCommand implements CommandExecutor
{
    private SimpleJailContext context;
    
    public JailCommand(SimpleJailContext context)
    {
        this.context = context;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        // Console and command-block senders are turned away before any argument is read, so the
        // subcommand classes only ever receive a Player as sender.
        if ( !(sender instanceof Player) )
        {
            sender.sendMessage("This command can only be run from in-game.");
            // Returning true rather than false keeps Bukkit from also printing the plugin.yml
            // usage text.
            return true;
        }
        
        if (args.length > 0)
        {
            // cell
            if (args[0].equalsIgnoreCase("cell"))
            {
                // args[1] holds the action, so "/prison cell list" with length 2 already passes
                // this check.
                if (args.length < 2)
                {
                    sender.sendMessage(ChatColor.GOLD + "useage: /prison cell <create|delete|list> <cellname>");
                    return true;
                }
                
                new Cell(context, sender, args);
                
                return true;
            }
            
            // JailPlayer
            if (args[0].equalsIgnoreCase("jail"))
            {
                // Needs at least "jail", player, time and reason; anything longer is passed on
                // unchanged in args.
                if (args.length < 4)
                {
                    sender.sendMessage(ChatColor.GOLD + "useage: /prison jail <player> <time> <reason>");
                    return true;
                }
                
                new JailPlayer(context, sender, args);
                return true;
            }
            
            // unjail
            if (args[0].equalsIgnoreCase("unjail"))
            {
                // Exactly two words, for example "/prison unjail Steve".
                if (args.length != 2)
                {
                    sender.sendMessage(ChatColor.GOLD + "useage: /prison unjail <player> <time> <reason>");
                    return true;
                }
                
               new UnjailPlayer(context, sender, args);
               return true;
            }

            // record
            if (args[0].equalsIgnoreCase("record"))
            {
                // No argument count is checked here; Record gets the args array as it arrived.
                new Record(context, sender, args);
                return true;
            }
            
            // lookup
            if (args[0].equalsIgnoreCase("lookup"))
            {
                if (args.length != 2)
                {
                    sender.sendMessage(ChatColor.RED + "useage: /prison lookup <id>");
                    return true;
                }
                
                new Lookup(context, sender, args);
                return true;
            }
            
            // timeleft
            if (args[0].equalsIgnoreCase("timeleft"))
            {
                // Like record, any number of arguments is forwarded to TimeLeft.
                new TimeLeft(context, sender, args);
                return true;
            }
            
            // relocate
            if (args[0].equalsIgnoreCase("relocate"))
            {
                // Exactly two words, for example "/prison relocate Steve".
                if (args.length != 2)
                {
                    sender.sendMessage(ChatColor.RED + "useage: /prison relocate <player>");
                    return true;
                }
                
                new Relocate(context, sender, args);
                return true;
            }
            
        }
        
        // Reached when args is empty or the first word matched none of the subcommands above.
        sender.sendMessage(ChatColor.RED + "useage: cell, jail, unjail, record, lookup, timeleft, relocate");
        return true;
    }

}
