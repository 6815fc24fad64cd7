/*
 * Runs one first-come queue at a time on a Bukkit server. An admin opens it with a size and a
 * title, players join in arrival order, and starting it selects the first qSize entries and runs
 * every configured console command once for each of them. The command handler and the kick and
 * quit listeners share isReady, qSize, qList and qTitle. Players who leave are dropped, so later
 * joiners move forward. /qready must come before /qjoin and /qstart, and both /qstart and /qreset
 * clear the queue state.
 */
package com.github.melnelix.nQueues;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class nQueues extends JavaPlugin implements Listener
{
    /**
     * True only between a successful /qready and the next /qstart or /qreset; it gates joining,
     * starting, and the leave listeners.
     */
    public boolean isReady = false;
    public int qSize = 0;
    /**
     * Join order decides the outcome: indices below qSize are selected and the rest form the
     * waitlist.
     */
    public ArrayList<Player> qList = new ArrayList<Player>();
    public String qTitle;
    public FileConfiguration config;
    /**
     * Console command templates from the config's "commands" list; %p% is replaced by each
     * selected player's name.
     */
    public ArrayList<String> commands = new ArrayList<String>();
    
    @Override
    public void onEnable() {
        this.getLogger().info("onEnable has been invoked!");
        // Writes the bundled default config only when none exists yet, so getConfig below can find
        // a "commands" list.
        this.saveDefaultConfig();
        this.config = this.getConfig();
        this.commands = new ArrayList<String>();
        // Must run after config is assigned, because configure reads from it.
        this.configure();
        this.getServer().getPluginManager().registerEvents(this, this);
        this.isReady = false;
        this.qSize = 0;
        this.qList = new ArrayList<Player>();
    }
    
    @Override
    public void onDisable() {
        this.getLogger().info("onDisable has been invoked!");
    }
    
    @EventHandler
    public void onKick(final PlayerKickEvent event) {
        // Removing a player shifts everyone behind them down one index, so the first waitlisted
        // player can move into the selected range.
        if (this.isReady && this.qList.size() > 0 && this.qList.contains(event.getPlayer())) {
            this.qList.remove(event.getPlayer());
        }
    }
    
    @EventHandler
    public void onQuit(final PlayerQuitEvent event) {
        if (this.isReady && this.qList.size() > 0 && this.qList.contains(event.getPlayer())) {
            this.qList.remove(event.getPlayer());
        }
    }
    
    @Override
    public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        // Console senders skip the permission check; only players need nQueues.admin.
        if (cmd.getName().equalsIgnoreCase("qready")) {
            if (sender instanceof Player) {
                final Player player = (Player)sender;
                if (!player.hasPermission("nQueues.admin")) {
                    player.sendMessage("You do not have permission to create a queue!");
                    return false;
                }
            }
            // Arguments are split on spaces, so the title must be a single word; a two-word title
            // gives three args and fails here.
            if (args.length != 2) {
                sender.sendMessage("Command usage is /qready <size> <title>");
                return false;
            }
            if (this.isReady) {
                sender.sendMessage("Queue has already been initiated, use /qreset to reset!");
                return true;
            }
            try {
                this.qSize = Integer.parseInt(args[0]);
            }
            catch (NumberFormatException e) {
                sender.sendMessage("Invalid size value!");
                return false;
            }
            // Zero is accepted; every joiner then lands on the waitlist and /qstart selects
            // nobody.
            if (this.qSize < 0) {
                sender.sendMessage("Invalid size value!");
                return false;
            }
            this.isReady = true;
            this.qList = new ArrayList<Player>();
            this.qTitle = args[1];
            sender.sendMessage("Initiating new queue with size " + this.qSize);
            Bukkit.getServer().broadcastMessage(ChatColor.GREEN + "Queue initiated for: " + ChatColor.RED + this.qTitle);
            Bukkit.getServer().broadcastMessage(ChatColor.GREEN + "The first " + ChatColor.RED + this.qSize + ChatColor.GREEN + " players will be selected!");
            Bukkit.getServer().broadcastMessage(ChatColor.GREEN + "Join with: " + ChatColor.RED + "/qjoin");
            return true;
        }
        else if (cmd.getName().equalsIgnoreCase("qjoin")) {
            // A queue entry is a Player, so the console cannot join.
            if (!(sender instanceof Player)) {
                sender.sendMessage("This command can only be run by a player.");
                return false;
            }
            final Player player = (Player)sender;
            if (!this.isReady) {
                sender.sendMessage("A queue has not been initiated.");
                return true;
            }
            if (this.qList.contains(player)) {
                sender.sendMessage("You are already in the queue (" + (this.qList.indexOf(player) + 1) + ")");
                return true;
            }
            this.qList.add(player);
            // The index is read after the add. With qSize 3, the fourth joiner gets index 3, lands
            // on the waitlist, and is told waitlist position 3 + 1 - 3 = 1.
            if (this.qList.indexOf(player) < this.qSize) {
                sender.sendMessage("You have joined! Position: (" + (this.qList.indexOf(player) + 1) + ")");
                sender.sendMessage("If you disconnect, you will be removed!");
            }
            else {
                sender.sendMessage("You did not join in time, and have been added to the waitlist.");
                sender.sendMessage("Position in waitlist: (" + (this.qList.indexOf(player) + 1 - this.qSize) + ")");
                sender.sendMessage("If enough people ahead of you disconnect, you may be selected.");
            }
            return true;
        }
        else if (cmd.getName().equalsIgnoreCase("qstart")) {
            if (sender instanceof Player) {
                final Player player = (Player)sender;
                if (!player.hasPermission("nQueues.admin")) {
                    player.sendMessage("You do not have permission to start from this queue!");
                    return false;
                }
            }
            if (!this.isReady) {
                sender.sendMessage("Queue not readied!");
                return true;
            }
            // Clearing the flag first means /qjoin is refused and the leave listeners stop
            // tracking while selection runs.
            this.isReady = false;
            Bukkit.getServer().broadcastMessage(ChatColor.GREEN + "SLECTING PLAYERS FOR " + ChatColor.RED+ this.qTitle);
            final ArrayList<Player> qSelected = new ArrayList<Player>();
            final ArrayList<Player> qNot = new ArrayList<Player>();
            // the queue may hold fewer players than its size
            for (int i = 0; i < this.qSize && i < this.qList.size(); ++i) {
                qSelected.add(this.qList.get(i));
            }
            for (int i = this.qSize; i < this.qList.size(); ++i) {
                qNot.add(this.qList.get(i));
            }
            for (final Player p : qNot) {
                p.sendMessage("Sorry, you were not selected for " + this.qTitle);
            }
            for (final Player p : qSelected) {
                p.sendMessage("YOU WERE SELECTED FOR " + this.qTitle);
                for (final String command : this.commands) {
                    // Each command runs as the console, in config order, once per selected player;
                    // for example, "give %p% diamond 1" for a player named Steve becomes "give
                    // Steve diamond 1".
                    Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), command.replaceAll("%p%", p.getName()));
                }
            }
            Bukkit.getServer().broadcastMessage(ChatColor.GREEN + "Player selection complete for " + ChatColor.RED + this.qTitle);
            // Leaves the same state as /qreset, since isReady was already cleared above.
            this.qSize = 0;
            this.qList = new ArrayList<Player>();
            this.qTitle = "";
            return true;
        }
        else if (cmd.getName().equalsIgnoreCase("qreset")) {
            if (sender instanceof Player) {
                final Player player = (Player)sender;
                if (!player.hasPermission("nQueues.admin")) {
                    player.sendMessage("You do not have permission to reset queues!");
                    return false;
                }
            }
            // Drops the queue without telling the sender or the players who had joined.
            this.isReady = false;
            this.qSize = 0;
            this.qList = new ArrayList<Player>();
            this.qTitle = "";
            return true;
        }
        else {
            if (cmd.getName().equalsIgnoreCase("qreload")) {
                if (sender instanceof Player) {
                    final Player player = (Player)sender;
                    if (!player.hasPermission("nQueues.admin")) {
                        player.sendMessage("You do not have permission to reset queues!");
                        return false;
                    }
                }
                // Re-reads the config file from disk.
                this.reloadConfig();
                // Fetched again after the reload so that configure reads the fresh values rather
                // than the previous ones.
                this.config = this.getConfig();
                sender.sendMessage("Configurations reloaded!");
                this.configure();
                return true;
            }
            // Returning false for an unhandled command name makes Bukkit show that command's usage
            // text.
            return false;
        }
    }
    
    public void configure() {
        // Replaces the list rather than appending to it, so repeated reloads do not duplicate
        // commands; if the key is missing, Bukkit returns an empty list and no commands run.
        this.commands = new ArrayList<String>(this.config.getStringList("commands"));
    }
}
