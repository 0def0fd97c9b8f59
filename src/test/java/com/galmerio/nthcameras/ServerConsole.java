package com.galmerio.nthcameras;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;

/**
 * The stand-in server with NthCameras enabled in a folder of the test, typed into line by line.
 */
class ServerConsole {

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    final Server server;
    final File dataFolder;

    ServerConsole(File directory) throws Exception {
        server = new Server(directory, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.enablePlugin();
        dataFolder = new File(directory, "plugins/NthCameras");
    }

    /**
     * Runs the console lines and gives what the server printed since the last call.
     */
    String type(String... lines) throws Exception {
        for (String line : lines) {
            server.runConsoleLine(line);
        }
        String printed = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return printed;
    }
}
