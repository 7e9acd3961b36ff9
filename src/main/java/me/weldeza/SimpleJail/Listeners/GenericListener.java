/*
 * Restricts players whose names are in the context's jailed list: blocks most commands, item
 * drops, block breaking and placing, damage, self-started flight and outside teleports. It also
 * sends such players to a random cell when they join or respawn. Teleports the plugin starts
 * itself get through because the permission handler grants a temporary entitlement first, which
 * onPlayerTeleport checks. The entitlement is removed right afterward. Every handler first tests
 * jailed status by name and returns early otherwise.
 */
package me.weldeza.SimpleJail.Listeners;

import me.weldeza.SimpleJail.Core.PrisonCell;
import me.weldeza.SimpleJail.SimpleJailContext;

import org.bukkit.ChatColor;
import org.bukkit.craftbukkit.v1_5_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;

public class GenericListener implements Listener
{
    private SimpleJailContext context;

    public GenericListener(SimpleJailContext context)
    {
        this.context = context;
    }
    
 
    /**
     * Shared reply sent when a jailed player's command or item drop is blocked.
     */
    final private String notAllowed = ChatColor.RED + "You cannot do that whilst jailed.";
    
    // commands a jailed player may still use.
    private static String[] allowedCommands = { "/msg", "/r", "/prison" };
    
    /**
     * HIGHEST priority lets this check run after most other listeners, and already-cancelled
     * commands are skipped.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent e)
    {
        Player p = e.getPlayer();
        
        if ( !context.getJailedPlayers().contains( p.getName() ) )
        {
           return;
        }
        
        String attemptedCommand;
        
        // Only the first token is compared, so "/msg Steve hi" becomes "/msg"; a bare "/prison"
        // with no space is used whole.
        if (e.getMessage().contains(" "))
        {
           attemptedCommand = e.getMessage().substring(0, e.getMessage().indexOf(" "));
        }
        
        else
        {
           attemptedCommand = e.getMessage();
        }
        
        boolean cancelEvent = true;
        for (String cmd : allowedCommands)
        {
            // Case-insensitive, so "/MSG" is allowed while "/message" is not.
            if (attemptedCommand.equalsIgnoreCase(cmd))
            {
                cancelEvent = false;
            }
        }
        
        if (cancelEvent)
        {
           p.sendMessage(notAllowed);
           e.setCancelled(true);
        }
    }
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event)
    {
        Player player = event.getPlayer();
        
        // create a player file if there is none yet.
        if ( !context.playerFileExists(player.getName()) )
        {
            context.createPlayerFile(player.getName());
        }
        
        // if player is *not* jailed.
        if ( ! context.getJailedPlayers().contains(player.getName()) )
        {
            return;
        }

        // if player is jailed.
        PrisonCell prisonCell = context.getRandomCell();
        // Granting the entitlement first keeps onPlayerTeleport from cancelling this teleport;
        // removing it straight after makes later teleports blocked again.
        context.getPermissionHandler().giveTemporaryEntitlement(player.getName());
        player.teleport(prisonCell.getLocation());
        context.getPermissionHandler().removeTemporaryEntitlement(player.getName());

        String[] message =
        {
             ChatColor.RED + "You are in jail.",
            (ChatColor.GREEN + "Type " + ChatColor.RED + "/prison timeleft" + ChatColor.GREEN + " for details."),
            (ChatColor.GREEN + "Type " + ChatColor.RED + "/prison record" + ChatColor.GREEN + " to view your crime history."),
            (ChatColor.GREEN + "Type " + ChatColor.RED + "/prison lookup <id>" + ChatColor.GREEN + " for a detailed crime report. ")
        };
            
        // Each array entry is sent as its own chat line.
        player.sendMessage(message);
    }
    
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDropItem(PlayerDropItemEvent event)
    {
        Player player = event.getPlayer();
        
        if ( !context.getJailedPlayers().contains(player.getName()) )
        {
            return;
        }
        
        event.getPlayer().sendMessage(notAllowed);
        event.setCancelled(true);
    }
    

    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event)
    {
        // no interaction is blocked for jailed players yet.
        if ( context.getJailedPlayers().contains(event.getPlayer().getName()) )
        {
            if ( !context.getPermissionHandler().hasTemporaryEntitlements(event.getPlayer().getName()) )
            {
            }
        }
    }    
    
 
    
    
    
    
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event)
    {
        if (context.getJailedPlayers().contains(event.getPlayer().getName()))
        {
            event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event)
    {
        if (context.getJailedPlayers().contains(event.getPlayer().getName()))
        {
            event.setCancelled(true);
        }
    }
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamage(EntityDamageEvent event)
    {
        // Non-player entities are ignored; the check uses the server's player implementation
        // class, then casts to Player.
        if ( ! (event.getEntity() instanceof CraftPlayer) )
        {
            return;
        }
        
        Player player = ((Player)event.getEntity());
        
        if ( context.getJailedPlayers().contains(player.getName()) )
        {
            // Health and food are reset to these fixed values, and the damage itself is cancelled.
            player.setHealth(14);
            player.setFoodLevel(15);
            event.setCancelled(true);
        }

    }
    
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerTeleport(PlayerTeleportEvent event)
    {
        if ( context.getJailedPlayers().contains(event.getPlayer().getName()) )
        {
            // Only teleports made while the player holds a temporary entitlement, such as the join
            // teleport, are let through.
            if ( !context.getPermissionHandler().hasTemporaryEntitlements(event.getPlayer().getName()) )
            {
                event.setCancelled(true);
            }    
        }
    }
    

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event)
    {
        if ( context.getJailedPlayers().contains(event.getEntity().getName()) )
        {
            // Health is set back to full on the death event for jailed players.
            event.getEntity().setHealth(20);
        }
    }
    
    
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerRespawn(PlayerRespawnEvent event)
    {
        if ( context.getJailedPlayers().contains(event.getPlayer().getName()) )
        {
            // The respawn point is replaced by a random cell's location, which may differ from the
            // cell used at join.
            PrisonCell prisonCell = context.getRandomCell();
            event.setRespawnLocation( prisonCell.getLocation() );
        }
    }
    
    
    
    
    
   @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
   public void onPlayerToggleFlight(PlayerToggleFlightEvent event)
   {
       // Player.isFlying() gives the state before the toggle, so only attempts to start flying are
       // cancelled; a jailed player already flying may still stop.
       if ( event.getPlayer().isFlying() == false && context.getJailedPlayers().contains(event.getPlayer().getName()))
       {
           event.setCancelled(true);
       }
   }
    
}
