package main;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.screen.MainMenuScreen;
import game.screen.MusicPrompt;

/** Job 1: logos, the music prompt, then the main menu. */
public class StartTest {
    @Test
    public void logosThenMusicPromptThenMainMenu() {
        Emulator.start();
        Emulator.waitFor(MusicPrompt.class, 15000);
        Emulator.press(Emulator.O);
        assertTrue(Emulator.waitFor(MainMenuScreen.class, 5000) instanceof MainMenuScreen);
    }
}
