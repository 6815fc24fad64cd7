// Stand-in for the Bukkit server API: the server, which loads the plug-in and runs SENDER COMMAND lines from standard input.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender("console");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Object> commands;
    private final JavaPlugin plugin;

    public Server() throws ReflectiveOperationException {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        commands = (Map<String, Object>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(new File("plugins", (String) description.get("name")));
        plugin.onEnable();
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        Server server = new Server();
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            server.run(in.nextLine());
        }
        server.plugin.onDisable();
    }

    public void run(String line) {
        String[] words = line.trim().split(" ", 2);
        if (words.length == 2) {
            dispatchCommand(words[0].equals("console") ? console : players.computeIfAbsent(words[0], Player::new), words[1]);
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public void broadcastMessage(String message) {
        for (Player player : players.values()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Player target = args.length == 1 ? players.get(args[0]) : null;
        if (commands.containsKey(words[0])) {
            return plugin.onCommand(sender, new Command(words[0]), words[0], args);
        } else if (words[0].equals("op") && target != null) {
            target.op = true;
        } else if (words[0].equals("kick") && target != null) {
            leave(new PlayerKickEvent(target));
        } else if (words[0].equals("quit") && sender instanceof Player player) {
            leave(new PlayerQuitEvent(player));
        } else {
            // A command that plugin.yml does not name, and that is not op, kick or quit, is only
            // printed here and gives true, unlike Bukkit, which reports it as unknown and returns
            // false.
            System.out.println(sender.getName() + " ran: " + line);
        }
        return true;
    }

    private void leave(PlayerEvent event) {
        pluginManager.callEvent(event);
        players.remove(event.getPlayer().getName());
    }
}
