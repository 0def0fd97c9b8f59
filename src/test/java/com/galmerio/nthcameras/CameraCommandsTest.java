package com.galmerio.nthcameras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CameraCommandsTest {

    /**
     * The stub server prints the usage from plugin.yml with <command> replaced by the typed label,
     * so typing /c gives /c here; it is printed whenever the command executor returns false.
     */
    private static final String USAGE = "[to console] /c add|move|delete|tp|attach|detach NAME, /c tp CAMERA PLAYER, /c list|start|stop|showloc|reload\n";

    @TempDir
    File directory;
    /**
     * Replaced in the restart test by a second server over the same directory, which reads the
     * files the first one wrote.
     */
    ServerConsole console;
    File cameraFile;

    @BeforeEach
    void twoPlayersWithACamera() throws Exception {
        console = new ServerConsole(directory);
        cameraFile = new File(console.dataFolder, "cameras.yml");
        console.type("join alice op", "join bob", "move alice world 10.5 70 -5.25 90 15", "move bob world -100.125 64 200.75 -45.5 -10",
                "as alice /c add Gate");
    }

    @Test
    void addedCameraKeepsItsExactPositionThroughARestart() throws Exception {
        // Full precision survives in the file: 70 is written as 70.0 and -5.25 stays exact, while
        // the name is stored lowercased.
        assertTrue(Files.readString(cameraFile.toPath()).contains("gate: world,10.5,70.0,-5.25,90.0,15.0"));

        console = new ServerConsole(directory);
        // The second enable prints its own line, and alice, joining this time without op, is still
        // teleported to the stored position looked up as GATE.
        assertEquals("Enabled NthCameras\nalice joined\nalice teleported to world 10.5 70.0 -5.25 90.0 15.0\n", console.type("join alice", "as alice /c tp GATE"));
    }

    @Test
    void addRefusesAnExistingNameAndTheConsole() throws Exception {
        // save is expected to act as add, and the refusal points to the move command with the
        // lowercased name.
        assertEquals("[to bob] §cA camera with the same name already exists. To overwrite it do §6/c move gate\n",
                console.type("as bob /c save gATE"));
        assertEquals("[to console] §cThis command can't be ran from the console.\n", console.type("/c add lobby"));
        // Neither refusal may change the stored camera.
        assertTrue(Files.readString(cameraFile.toPath()).contains("gate: world,10.5,70.0,-5.25,90.0,15.0"));
    }

    @Test
    void moveSetsTheCameraToThePlayersPosition() throws Exception {
        // edit, typed under the longer command name camera, is expected to act as move and take
        // bob's position.
        console.type("as bob /camera edit GATE");

        assertTrue(Files.readString(cameraFile.toPath()).contains("gate: world,-100.125,64.0,200.75,-45.5,-10.0"));
        assertTrue(console.type("as alice /c tp gate").contains("alice teleported to world -100.125 64.0 200.75 -45.5 -10.0"));
    }

    @Test
    void deleteRemovesTheCameraFromMemoryAndFile() throws Exception {
        assertEquals("[to alice] §aCamera gate deleted.\n", console.type("as alice /c del Gate"));

        assertFalse(Files.readString(cameraFile.toPath()).contains("gate"));
        assertEquals("[to console] §6No cameras have been defined yet.\n", console.type("/c list"));
        // Deleting the same name a second time reports it as not found.
        assertEquals("[to alice] §cCouldn't find a camera named gate\n", console.type("as alice /c delete gate"));
    }

    @Test
    void listShowsEachCameraWithItsReadablePosition() throws Exception {
        String list = console.type("as bob /c add tower", "/c list");

        assertTrue(list.contains("[to console] §6The following cameras have been defined:\n"));
        // The print form rounds to one decimal and to whole degrees: -5.25 becomes -5.3, -100.125
        // becomes -100.1, 200.75 becomes 200.8 and yaw -45.5 becomes -46.
        assertTrue(list.contains("[to console]  gate (world 10.5, 70.0, -5.3, yaw 90, pitch 15)\n"));
        assertTrue(list.contains("[to console]  tower (world -100.1, 64.0, 200.8, yaw -46, pitch -10)\n"));
    }

    @Test
    void tpMovesANamedPlayerAndRefusesWhatItCannotFind() throws Exception {
        // teleport is expected to act as tp, and with a player named it is that player, not the
        // sender, who is moved.
        assertEquals("bob teleported to world 10.5 70.0 -5.25 90.0 15.0\n", console.type("as alice /c teleport gate bob"));
        assertEquals("[to alice] §cCouldn't find a camera named nope\n", console.type("as alice /c tp nope bob"));
        assertEquals("bob left\n[to alice] §cSpecified player bob couldn't be found or is not online.\n",
                console.type("quit bob", "as alice /c tp gate bob"));
        // The console is refused even when it names the player to move.
        assertEquals("[to console] §cThis command can't be ran from the console.\n", console.type("/c tp gate alice"));
    }

    @Test
    void showlocAnswersThroughThePrintLocMessage() throws Exception {
        // printloc is expected to act as showloc.
        assertEquals("[to bob] §6Your location: §e(world -100.1, 64.0, 200.8, yaw -46, pitch -10)\n", console.type("as bob /c printloc"));
    }

    @Test
    void reloadReadsTheFilesAgainAndSkipsAnEntryThatDoesNotParse() throws Exception {
        // The two-space indent nests the appended lines beside gate in the file's camera section.
        // Hand has whole numbers and a capital, broken names a world the stub server lacks, and
        // short has three fields, so only hand should load.
        Files.writeString(cameraFile.toPath(), "  Hand: world,5,6,7,8,9\n  broken: nether,1,2,3,4,5\n  short: world,1,2\n", StandardOpenOption.APPEND);
        File config = new File(console.dataFolder, "config.yml");
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("Your location", "&cHere"));

        console.type("/c reload");

        assertEquals("[to console] §6The following cameras have been defined:\n[to console]  gate (world 10.5, 70.0, -5.3, yaw 90, pitch 15)\n"
                + "[to console]  hand (world 5.0, 6.0, 7.0, yaw 8, pitch 9)\n", console.type("/c list"));
        // The configured text keeps its §6 prefix, and the &c written into the config comes out as
        // §c.
        assertTrue(console.type("as bob /c showloc").startsWith("[to bob] §6§cHere: "));
        assertEquals("alice teleported to world 5.0 6.0 7.0 8.0 9.0\n", console.type("as alice /c tp hand"));
    }

    @Test
    void unknownSubCommandsAndWrongWordCountsAnswerWithTheUsage() throws Exception {
        // An unknown subcommand, no subcommand, add without a name and tp with three words each
        // print the usage once.
        assertEquals(USAGE + USAGE + USAGE + USAGE, console.type("/c foo", "/c", "/c add", "/c tp a b c"));
    }
}
