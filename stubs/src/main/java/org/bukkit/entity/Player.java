// Stand-in for the Bukkit server API: an operator has every permission, nobody else has any.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    public boolean op;

    public Player(String name) {
        super(name);
    }

    public boolean hasPermission(String permission) {
        return op;
    }
}
