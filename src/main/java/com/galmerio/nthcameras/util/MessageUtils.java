package com.galmerio.nthcameras.util;

import net.md_5.bungee.api.ChatColor;

/**
 * Message text helpers.
 */
public class MessageUtils {

    /**
     * Turns the & colour codes of the config into the codes that chat shows.
     */
    public static String parseColors(String message) {
        return ChatColor.translateAlternateColorCodes('&', message);
    }
}
