// Stand-in for the Bukkit server API: gives the running stand-in server.
package org.bukkit;

public class Bukkit {
    static Server server;

    public static Server getServer() {
        return server;
    }
}
