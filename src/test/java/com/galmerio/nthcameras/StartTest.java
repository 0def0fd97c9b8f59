/*
 * Checks what enabling the plug-in leaves behind: the four default files and an empty camera list
 * in an empty folder, and a camera file whose name comes from a config written before the first
 * enable.
 */
package com.galmerio.nthcameras;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @Test
    void enablingWritesTheDefaultFilesAndListsNoCameras(@TempDir File directory) throws Exception {
        ServerConsole console = new ServerConsole(directory);

        for (String file : new String[] {"config.yml", "cameras.yml", "script.yml", "accounts.yml"}) {
            assertTrue(new File(console.dataFolder, file).isFile(), file);
        }
        assertTrue(console.type("/c list").contains("[to console] §6No cameras have been defined yet."));
    }

    @Test
    void cameraFileNamedInTheConfigIsStartedWhenMissing(@TempDir File directory) throws Exception {
        File config = new File(directory, "plugins/NthCameras/config.yml");
        config.getParentFile().mkdirs();
        // Written before the server exists, so the first enable reads it; the messages section is
        // left empty.
        Files.writeString(config.toPath(), "camera-file: mycams.yml\nmessages: {}\n");
        ServerConsole console = new ServerConsole(directory);

        console.type("join alice", "as alice /c add gate");
        assertTrue(Files.readString(new File(console.dataFolder, "mycams.yml").toPath()).contains("gate: world,"));
    }
}
