// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;

import net.milkbowl.vault.Vault;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_5_R3.entity.CraftPlayer;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.yaml.snakeyaml.Yaml;

// The start: loads Vault and SimpleJail into the stand-in server, then reads lines until "stop":
//   <name> join | <name> /<command line> | <name> walk|tp <x> <y> <z>
//   <name> drop|break|place|interact|hurt|die|respawn|fly | op <name> | any console command
public class Main
{
    /**
     * Unlike CraftBukkit's Main, which parses its command-line options and starts the game server,
     * this ignores its arguments and drives the stub server with lines read from standard input
     * until "stop" or the end of input.
     */
    public static void main(String[] args) throws Exception
    {
        CraftServer server = start(new File("plugins"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
        {
            if (!line.trim().isEmpty())
            {
                handle(server, line.trim());
            }
        }
        server.stop();
    }

    public static CraftServer start(File pluginFolder, PrintStream out) throws ReflectiveOperationException
    {
        CraftServer server = new CraftServer(pluginFolder, out);
        Yaml yaml = new Yaml();
        server.enablePlugin(server.loadPlugin(yaml.load(Vault.PLUGIN_YML)));
        server.enablePlugin(server.loadPlugin(yaml.load(Main.class.getClassLoader().getResourceAsStream("plugin.yml"))));
        return server;
    }

    /**
     * CraftBukkit's Main has no such method: it turns one script line into a stub event or
     * command, and falls back to a console command when the first word names no joined player or
     * nothing follows it.
     */
    public static void handle(CraftServer server, String line)
    {
        String[] words = line.split("\\s+");
        if (words.length == 2 && words[0].equals("op"))
        {
            server.setOp(words[1]);
            return;
        }
        if (words.length == 2 && words[1].equals("join"))
        {
            server.join(words[0]);
            return;
        }
        CraftPlayer player = (CraftPlayer) server.getPlayer(words[0]);
        if (player == null || words.length < 2)
        {
            server.dispatchCommand(server.getConsoleSender(), line);
            return;
        }
        String action = line.substring(words[0].length()).trim();
        if (action.startsWith("/"))
        {
            if (!server.callEvent(new PlayerCommandPreprocessEvent(player, action)).isCancelled())
            {
                server.dispatchCommand(player, action.substring(1));
            }
            return;
        }

        boolean cancelled;
        switch (words[1])
        {
            case "walk":
                player.setLocation(at(server, words));
                return;
            case "tp":
                cancelled = !player.teleport(at(server, words));
                break;
            case "drop":
                cancelled = server.callEvent(new PlayerDropItemEvent(player)).isCancelled();
                break;
            case "break":
                cancelled = server.callEvent(new BlockBreakEvent(player)).isCancelled();
                break;
            case "place":
                cancelled = server.callEvent(new BlockPlaceEvent(player)).isCancelled();
                break;
            case "interact":
                cancelled = server.callEvent(new PlayerInteractEvent(player)).isCancelled();
                break;
            case "hurt":
                cancelled = server.callEvent(new EntityDamageEvent(player)).isCancelled();
                if (!cancelled)
                {
                    player.setHealth(player.getHealth() - 4);
                }
                break;
            case "die":
                player.setHealth(0);
                cancelled = server.callEvent(new PlayerDeathEvent(player)).isCancelled();
                break;
            case "respawn":
                player.setLocation(server.callEvent(new PlayerRespawnEvent(player, server.getSpawn())).getRespawnLocation());
                player.setHealth(20);
                cancelled = false;
                break;
            case "fly":
                cancelled = server.callEvent(new PlayerToggleFlightEvent(player)).isCancelled();
                if (!cancelled)
                {
                    player.setFlying(true);
                }
                break;
            default:
                player.sendMessage("Unknown action: " + words[1]);
                return;
        }
        server.print("[server] " + words[1] + (cancelled ? " cancelled; " : " done; ") + player);
    }

    private static Location at(CraftServer server, String[] words)
    {
        return new Location(server.getSpawn().getWorld(), Double.parseDouble(words[2]),
                Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0, 0);
    }
}
