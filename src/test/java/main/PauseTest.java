package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import app.data.MusicPlayer;
import game.screen.MainMenuScreen;
import game.screen.PauseScreen;
import game.screen.SoundScreen;

/** Job 15: hidden, the music stops and "暂停中···" shows; a key takes it away and the music plays again when on. */
public class PauseTest {
    /**
     * The player field is null while the music is stopped; the pause check relies on this.
     */
    private static Player player() {
        return (Player) Emulator.get(MusicPlayer.class, null, "player");
    }

    /** Pauses and resumes the MIDlet as the emulator does, then checks the pause screen until a key. */
    private static void pauseResume() throws Exception {
        // Drives pause and resume through MIDletAccess, the path the emulator itself uses.
        MIDletAccess host = MIDletBridge.getMIDletAccess(mainMIDlet.instance);
        host.pauseApp();
        Emulator.waitFor(PauseScreen.class, 10000);
        assertNull("music stopped", player());
        host.startApp();
        // The pause screen must outlast startApp. The half-second wait gives it time to leave if
        // it were going to.
        Emulator.sleep(500);
        assertTrue(Emulator.top() instanceof PauseScreen);
        Emulator.press(53);
        Emulator.waitFor(MainMenuScreen.class, 10000);
    }

    @Test
    public void pauseShowsScreenStopsMusicKeyResumes() throws Exception {
        Steps.toMenu();
        // Waits for the menu music to play first, so that a null player after the pause shows that
        // pausing stopped it.
        Steps.until("the menu music", 10000, new Steps.Check() {
            public boolean ok() { return player() != null && player().getState() == Player.STARTED; }
        });
        pauseResume();
        assertEquals("music again", Player.STARTED, player().getState());

        Steps.menu(2);
        Steps.open(SoundScreen.class);
        // Turns the music off and keeps it with o, so after resuming no player may be playing.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.O);
        Emulator.waitFor(MainMenuScreen.class, 10000);
        pauseResume();
        assertTrue("no music when off", player() == null || player().getState() != Player.STARTED);
    }
}
