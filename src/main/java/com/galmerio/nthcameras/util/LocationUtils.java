package com.galmerio.nthcameras.util;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Turns locations into strings, exact ones for the camera file and short ones for players.
 */
public class LocationUtils {

    /**
     * World name, x, y, z, yaw and pitch at full precision, separated by commas.
     */
    public static String exactLocationToString(Location loc) {
        return String.join(",", loc.getWorld().getName(), Double.toString(loc.getX()), Double.toString(loc.getY()),
                Double.toString(loc.getZ()), Float.toString(loc.getYaw()), Float.toString(loc.getPitch()));
    }

    /**
     * Reads what exactLocationToString wrote.
     * @throws IllegalArgumentException if the string is malformed or names an unknown world
     */
    public static Location parseExactLocation(String str) {
        String[] parts = str.split(",");
        if (parts.length != 6) {
            throw new IllegalArgumentException("Expected world,x,y,z,yaw,pitch but got " + str);
        }
        World world = Bukkit.getWorld(parts[0]);
        if (world == null) {
            throw new IllegalArgumentException("Unknown world " + parts[0]);
        }
        return new Location(world, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
                Float.parseFloat(parts[4]), Float.parseFloat(parts[5]));
    }

    /**
     * A short readable form: the world and the numbers rounded.
     */
    public static String locationToPrintString(Location loc) {
        return String.format(Locale.ROOT, "(%s %.1f, %.1f, %.1f, yaw %.0f, pitch %.0f)", loc.getWorld().getName(), loc.getX(), loc.getY(),
                loc.getZ(), loc.getYaw(), loc.getPitch());
    }
}
