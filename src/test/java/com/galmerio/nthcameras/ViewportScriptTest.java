/*
 * Checks the camera viewport: attaching and detaching players, and the script that moves attached
 * players from camera to camera on scheduler ticks. Before each test cameras one and two and a
 * two-entry script are written into the data folder; each test then writes any further files and
 * calls start, which only then enables the server, so that it reads them. Teleports are checked as
 * printed lines, so an empty string means nobody was moved during those ticks.
 */
package com.galmerio.nthcameras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ViewportScriptTest {

    /**
     * The teleport lines for cameras one and two as the stub prints a Location.
     */
    private static final String AT_ONE = "bob teleported to world 10.0 70.0 10.0 0.0 0.0\n";
    private static final String AT_TWO = "bob teleported to world 20.0 70.0 20.0 90.0 0.0\n";

    @TempDir
    File directory;
    ServerConsole console;

    @BeforeEach
    void twoCamerasAndAScript() throws Exception {
        write("cameras.yml", "camera-definitions:\n  one: world,10.0,70.0,10.0,0.0,0.0\n  two: world,20.0,70.0,20.0,90.0,0.0\n");
        // The script names One in mixed case and still reaches camera one; its delays are 40 and
        // 20 ticks.
        write("script.yml", "default:\n- {name: One, delay: 40}\n- {name: two, delay: 20}\n");
    }

    private void write(String name, String text) throws Exception {
        File file = new File(directory, "plugins/NthCameras/" + name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private String start(String... lines) throws Exception {
        console = new ServerConsole(directory);
        return console.type(lines);
    }

    @Test
    void attachGivesFlightHidesAndMarksThePlayer() throws Exception {
        String attach = start("join alice", "join bob", "/c attach bob");

        // Attaching prints the flight lines and then hides bob from the other online player,
        // alice.
        assertTrue(attach.contains("bob may fly\nbob is flying\nalice can no longer see bob\n"));
        assertTrue(attach.endsWith("[to console] §aPlayer bob is now attached to the camera viewport.\n"));
        // The camera metadata marks an attached player, and detaching must remove it.
        assertTrue(console.server.getPlayer("bob").hasMetadata("camera"));
        assertEquals("[to console] §cSpecified player carol couldn't be found or is not online.\n", console.type("/c attach carol"));
    }

    @Test
    void detachTakesBackFlightAndShowsThePlayer() throws Exception {
        start("join alice", "join bob", "/c attach bob");

        assertEquals("bob stopped flying\nbob may no longer fly\nalice can see bob again\n"
                + "[to console] §aPlayer bob is no longer attached to the camera viewport.\n", console.type("/c detach bob"));
        assertFalse(console.server.getPlayer("bob").hasMetadata("camera"));
        // A second detach is refused because bob is no longer attached.
        assertEquals("[to console] §cSpecified player bob wasn't attached to the camera viewport.\n", console.type("/c detach bob"));
        assertEquals("[to console] §cSpecified player carol couldn't be found or is not online.\n", console.type("/c detach carol"));
    }

    @Test
    void scriptMovesAttachedPlayersFromCameraToCameraAndCyclesToTheStart() throws Exception {
        start("join bob", "/c reload", "/c attach bob");

        // /c start moves bob to camera one at once. One's 40-tick delay ends on the 40th tick, not
        // the 39th, and then two's 20-tick delay sends bob back to one, so the script starts over
        // after its last entry.
        assertEquals(AT_ONE + "[to console] §aScript started successfully.\n", console.type("/c start"));
        assertEquals("", console.type("tick 39"));
        assertEquals(AT_TWO, console.type("tick 1"));
        assertEquals(AT_ONE, console.type("tick 20"));
    }

    @Test
    void startRefusesWhenRunningOrWithoutEntries() throws Exception {
        start("join bob", "/c attach bob", "/c start");
        assertEquals("[to console] §cScript is already running.\n", console.type("/c start"));

        // An empty list under default leaves the reloaded script with no entries.
        write("script.yml", "default: []\n");
        console.type("/c reload");
        assertEquals("[to console] §cThe loaded script has no entries.\n", console.type("/c start"));
    }

    @Test
    void scriptStartedWithNobodyAttachedWaitsForTheFirstAttach() throws Exception {
        start("join bob");

        // With nobody attached, 100 ticks move nobody. The attach then lands on camera one, and
        // camera two follows a full 40 ticks later, so the waiting did not use up One's delay.
        assertEquals("[to console] §aScript started successfully.\n", console.type("/c start", "tick 100"));
        assertTrue(console.type("/c attach bob").contains(AT_ONE));
        assertEquals(AT_TWO, console.type("tick 40"));
    }

    @Test
    void stopLeavesAttachedPlayersWhereTheyAre() throws Exception {
        start("join bob", "/c attach bob", "/c start");

        assertEquals("[to console] §aScript stopped.\n", console.type("/c stop", "tick 200"));
        assertEquals("[to console] §cScript wasn't running.\n", console.type("/c stop"));
        // bob gets flight again on rejoining but is not teleported while the script is stopped.
        assertTrue(console.type("quit bob", "join bob", "tick 200").endsWith("bob joined\nbob may fly\nbob is flying\n"));
    }

    @Test
    void attachedPlayerWhoQuitsIsDetachedAndAttachedAgainOnRejoining() throws Exception {
        start("join bob", "/c attach bob", "/c start", "tick 40");

        // Quitting takes flight away before the stub prints that bob left, and the 100 ticks
        // without him print nothing.
        assertEquals("bob stopped flying\nbob may no longer fly\nbob left\n", console.type("quit bob", "tick 100"));
        // Rejoining attaches bob again on camera two, where the script stood when he quit; 20 more
        // ticks finish two's delay and return him to one.
        assertEquals("bob joined\nbob may fly\nbob is flying\n" + AT_TWO, console.type("join bob"));
        assertEquals(AT_ONE, console.type("tick 20"));
    }

    @Test
    void autoCameraAccountIsAttachedOnJoiningWhateverTheCase() throws Exception {
        write("accounts.yml", "auto-cameras: [Bob]\n");

        // accounts.yml lists Bob, and the lowercase join still matches; no other player is online,
        // so no hiding line follows.
        assertEquals("Enabled NthCameras\nbob joined\nbob may fly\nbob is flying\n" + AT_ONE, start("join bob"));
    }

    @Test
    void joiningPlayerSeesCameraPlayersOnlyAsOpOrWithSeeHidden() throws Exception {
        // The stub keeps a permission by name, so erin holds it before she joins.
        start("join bob", "/c attach bob", "perm erin camera.seehidden");

        // carol, who is neither op nor holds camera.seehidden, loses sight of bob, while dave (op)
        // and erin (permission) print no such line.
        assertEquals("carol joined\ncarol can no longer see bob\n", console.type("join carol"));
        assertEquals("dave joined\nerin joined\n", console.type("join dave op", "join erin"));
    }

    @Test
    void creativeSettingsAndANonPositiveGranularity() throws Exception {
        List<String> errors = new ArrayList<String>();
        // Collects the messages the plug-in logs so that the granularity warning can be checked.
        Logger.getLogger("Minecraft.NthCameras").addHandler(new Handler() {
            public void publish(LogRecord record) {
                errors.add(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        });
        write("config.yml", "set-creative-on-attach: true\nremove-creative-on-detach: true\nscript-tick-granularity: 0\nmessages: {}\n");

        assertTrue(start("join bob", "/c attach bob").contains("bob game mode CREATIVE\n"));
        assertTrue(errors.contains("[NthCameras] Script tick granularity must be a positive number. Adjusted to 20 ticks (1 second)."));
        // With no /c start typed, the test still expects bob to reach camera two after 40 ticks
        // under the adjusted 20-tick step.
        assertEquals(AT_TWO, console.type("tick 40"));
        // Creative is taken away, as survival, before flight is.
        assertTrue(console.type("/c detach bob").startsWith("bob game mode SURVIVAL\nbob stopped flying\n"));
    }

    @Test
    void pauseAndUnpauseStopAndResumeThePlayback() throws Exception {
        start("join bob", "/c attach bob");
        ScriptController controller = NthCameras.getInstance().getScriptController();

        // While paused, 100 ticks move nobody; after unpause(true), 40 ticks print camera one and
        // then camera two.
        controller.pause();
        assertEquals("", console.type("tick 100"));
        controller.unpause(true);
        assertEquals(AT_ONE + AT_TWO, console.type("tick 40"));
    }

    @Test
    void entryThatDoesNotParseIsSkippedAndTheScriptDoesNotCycle() throws Exception {
        // The first entry has no delay; the test expects no teleport in 200 ticks and the script
        // to be stopped by then.
        write("script.yml", "default:\n- {name: two}\n- {name: one, delay: 40}\n");
        start("join bob", "/c attach bob");

        assertEquals("", console.type("tick 200"));
        assertEquals("[to console] §cScript wasn't running.\n", console.type("/c stop"));
    }
}
