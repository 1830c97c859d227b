// Stand-in for Bukkit's ChatColor: the colours the plugin uses, as section-sign codes.
package org.bukkit;

public enum ChatColor {
    GREEN('a'), RED('c'), YELLOW('e'), GOLD('6'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    public static String stripColor(String input) {
        // Strips lower-case codes only. Bukkit also strips upper-case codes and x.
        return input == null ? null : input.replaceAll("\u00a7[0-9a-fk-or]", "");
    }
}
