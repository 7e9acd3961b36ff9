// Stand-in for CraftBukkit 1.5.2 (no registry serves it): only what SimpleJail calls.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_5_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

// The stand-in server: one world, online players, and the plug-in manager, loader, services and scheduler.
public class CraftServer implements Server, PluginManager, PluginLoader, ServicesManager, BukkitScheduler
{
    private static final Logger log = Logger.getLogger("Server");

    private final File pluginFolder;
    private final PrintStream out;
    private final World world = () -> "world";
    private final Location spawn = new Location(world, 0, 64, 0, 0, 0);
    private final ConsoleCommandSender console = new ConsoleCommandSender()
    {
        @Override public String getName() { return "CONSOLE"; }
        @Override public void sendMessage(String message) { print("[console] " + message); }
        @Override public boolean hasPermission(String node) { return true; }
    };

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
    private final Set<String> defaultPermissions = new HashSet<String>();
    private final Set<String> operators = ConcurrentHashMap.newKeySet();
    private final Map<String, CraftPlayer> players = new ConcurrentHashMap<String, CraftPlayer>();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();
    private final Map<Plugin, Timer> timers = new ConcurrentHashMap<Plugin, Timer>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    private final Thread mainThread = Thread.currentThread();
    private final Queue<Runnable> mainThreadTasks = new ConcurrentLinkedQueue<Runnable>();
    private final ExecutorService asyncThreads = Executors.newCachedThreadPool(task ->
    {
        Thread thread = new Thread(task, "Async task");
        thread.setDaemon(true);
        return thread;
    });

    private static class Handler
    {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler annotation;

        Handler(Plugin plugin, Listener listener, Method method)
        {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.annotation = method.getAnnotation(EventHandler.class);
        }
    }

    public CraftServer(File pluginFolder, PrintStream out)
    {
        this.pluginFolder = pluginFolder;
        this.out = out;
    }

    public void print(String text)
    {
        out.println(text.replaceAll("\u00a7.", ""));
    }

    // plug-ins

    // creates the plug-in that a plugin.yml describes, with its data folder, commands and permission defaults.
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(Map<String, Object> description) throws ReflectiveOperationException
    {
        String name = (String) description.get("name");
        // Builds the main class through its no-argument constructor, with no jar and no
        // per-plug-in class loader as in Bukkit.
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Collections.emptyMap());
        plugin.initialize(this, name, new File(pluginFolder, name), commands.keySet());

        Map<String, Map<String, Object>> permissions =
                (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Collections.emptyMap());
        for (Map.Entry<String, Map<String, Object>> permission : permissions.entrySet())
        {
            if ("true".equals(String.valueOf(permission.getValue().get("default"))))
            {
                defaultPermissions.add(permission.getKey());
            }
        }
        plugins.put(name, plugin);
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin)
    {
        log.info("Enabling " + plugin.getName());
        plugin.setEnabled(true);
        plugin.onEnable();
    }

    @Override
    public void disablePlugin(Plugin plugin)
    {
        if (!plugin.isEnabled())
        {
            return;
        }
        log.info("Disabling " + plugin.getName());
        ((JavaPlugin) plugin).setEnabled(false);
        Timer timer = timers.remove(plugin);
        if (timer != null)
        {
            timer.cancel();
        }
        handlers.removeIf(handler -> handler.plugin == plugin);
        ((JavaPlugin) plugin).onDisable();
    }

    @Override
    public Plugin getPlugin(String name)
    {
        return plugins.get(name);
    }

    // disables the plug-ins, last loaded first.
    public void stop()
    {
        List<JavaPlugin> loaded = new ArrayList<JavaPlugin>(plugins.values());
        Collections.reverse(loaded);
        loaded.forEach(this::disablePlugin);
        players.clear();
    }

    // commands

    public void dispatchCommand(CommandSender sender, String commandLine)
    {
        String[] words = commandLine.trim().split("\\s+");
        for (JavaPlugin plugin : plugins.values())
        {
            PluginCommand command = plugin.getCommand(words[0]);
            if (plugin.isEnabled() && command != null && command.getExecutor() != null)
            {
                command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command");
    }

    // events

    @Override
    public void registerEvents(Listener listener, Plugin plugin)
    {
        for (Method method : listener.getClass().getMethods())
        {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
            {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation.priority()));
    }

    // runs each handler that takes the event, lowest priority first.
    public <T extends Event> T callEvent(T event)
    {
        for (Handler handler : handlers)
        {
            if (handler.method.getParameterTypes()[0].isInstance(event)
                    && !(handler.annotation.ignoreCancelled() && event.isCancelled()))
            {
                try
                {
                    handler.method.invoke(handler.listener, event);
                }
                catch (ReflectiveOperationException e)
                {
                    log.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), e);
                }
            }
        }
        return event;
    }

    // services

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin)
    {
        // Keeps one provider per service and ignores the plug-in; Bukkit's services manager keeps
        // every registration, each with a priority.
        services.put(service, provider);
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service)
    {
        Object provider = services.get(service);
        return (provider == null) ? null : new RegisteredServiceProvider<T>(service.cast(provider));
    }

    // scheduler

    private void runSafely(Runnable task)
    {
        try
        {
            task.run();
        }
        catch (RuntimeException e)
        {
            log.log(Level.WARNING, "A task threw an exception", e);
        }
    }

    public boolean isPrimaryThread()
    {
        return Thread.currentThread() == mainThread;
    }

    // hands the task to the main thread.
    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task)
    {
        // Queued tasks run only when runTaskAsynchronously finishes on the main thread, unlike
        // Bukkit, which runs them on the next tick.
        mainThreadTasks.add(task);
        return () -> mainThreadTasks.remove(task);
    }

    // runs the task on a thread of its own and waits for it, so replies reach a player in order;
    // then the main thread runs the tasks handed to it meanwhile.
    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task)
    {
        Future<?> future = asyncThreads.submit(() -> runSafely(task));
        try
        {
            // Blocks the caller until the task ends, unlike Bukkit, which returns at once and runs
            // the task later on another thread.
            future.get();
        }
        catch (InterruptedException | ExecutionException e)
        {
            throw new IllegalStateException(e);
        }
        for (Runnable next = isPrimaryThread() ? mainThreadTasks.poll() : null; next != null; next = mainThreadTasks.poll())
        {
            runSafely(next);
        }
        return () -> future.cancel(false);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period)
    {
        TimerTask timerTask = new TimerTask()
        {
            @Override public void run() { runSafely(task); }
        };
        timers.computeIfAbsent(plugin, key -> new Timer(plugin.getName() + " timer", true))
                .schedule(timerTask, delay * 50, period * 50);
        return timerTask::cancel;
    }

    // players and world

    public CraftPlayer join(String name)
    {
        CraftPlayer player = new CraftPlayer(this, name, spawn);
        players.put(name.toLowerCase(), player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void setOp(String name)
    {
        operators.add(name.toLowerCase());
    }

    // an operator has every node; anyone has the nodes that a plugin.yml gives "default: true".
    public boolean hasPermission(String playerName, String node)
    {
        // An operator here gets even a node marked default: false, which Bukkit withholds from
        // operators as well, and default: not op grants nothing to non-operators here, unlike
        // Bukkit.
        return operators.contains(playerName.toLowerCase()) || defaultPermissions.contains(node);
    }

    public Location getSpawn()
    {
        return spawn;
    }

    @Override
    public Player getPlayer(String name)
    {
        // Matches only the exact name, ignoring case; Bukkit's getPlayer also matches the start of
        // an online player's name.
        return players.get(name.toLowerCase());
    }

    @Override
    public World getWorld(String name)
    {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public ConsoleCommandSender getConsoleSender()
    {
        return console;
    }

    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public ServicesManager getServicesManager() { return this; }
}
