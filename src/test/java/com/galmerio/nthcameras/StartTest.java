package com.galmerio.nthcameras;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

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
}
