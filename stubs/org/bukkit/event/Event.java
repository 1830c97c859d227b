// Stand-in for Bukkit's Event. Unlike Bukkit's, it keeps the cancelled flag
// itself, so each Cancellable event here only has to say that it is one.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
