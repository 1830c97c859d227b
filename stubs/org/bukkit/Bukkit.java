// Stand-in for Bukkit's Bukkit class: the static handle on the running server.
package org.bukkit;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        // Replaced on every call. Bukkit throws when a server is already set.
        Bukkit.server = server;
    }

    public static World createWorld(WorldCreator creator) {
        return server.createWorld(creator);
    }
}
