/*
 * Tests the main menu's screens through key presses in the running MIDlet, checking private fields
 * and the record store. Methods run in name order: a_ starts the emulator, each later test begins
 * on the menu the previous one left, and e_ ends the MIDlet and restarts it. The volume b_ stores
 * is the one e_ expects after the restart.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.data.MusicPlayer;
import app.data.RecordStoreUtil;
import game.screen.AboutScreen;
import game.screen.DialogScreen;
import game.screen.HelpScreen;
import game.screen.MainMenuScreen;
import game.screen.MusicPrompt;
import game.screen.SoundScreen;
import game.screen.SplashScreen;
import game.screen.TextBlock;

/** Jobs 1 to 6 from the main menu: start, menu, sound, help, about, exit (and the volume kept over a restart). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    private static int selected() {
        // Throws if the top page is not a main menu.
        return ((Byte) Emulator.get(MainMenuScreen.class, Emulator.top(), "selected")).byteValue();
    }

    private static int musicVol() {
        return RecordStoreUtil.readByte("musicVol", (byte) -1, 1);
    }

    private static int sound(String field) {
        return ((Byte) Emulator.get(SoundScreen.class, Emulator.top(), field)).byteValue();
    }

    @Test
    public void a_threeLogosMusicPromptThenMenuMovedByArrowsAndDigits() {
        Emulator.start();
        boolean[] seen = new boolean[3];
        while (!(Emulator.top() instanceof MusicPrompt)) {
            // Each splash frameIndex seen while polling is marked, so every logo must be on top
            // for at least one 20 ms poll. An index above 2 would throw.
            if (Emulator.top() instanceof SplashScreen) seen[((Byte) Emulator.get(SplashScreen.class, Emulator.top(), "frameIndex")).byteValue()] = true;
            Emulator.sleep(20);
        }
        assertTrue("three logos", seen[0] && seen[1] && seen[2]);
        Emulator.press(Emulator.O);
        Emulator.waitFor(MainMenuScreen.class, 10000);
        // Answering the prompt with o leaves music on at 64, live and stored, with sound mode 1.
        assertEquals(64, MusicPlayer.getVolume());
        assertEquals(64, musicVol());
        assertEquals(1, SoundScreen.soundModeSetting);
        // 56 and 50 are the key codes of digits 8 and 2. Traced: DOWN 0 to 1, 8 to 2, UP to 1, 2
        // to 0, UP wraps 0 to 5, DOWN wraps 5 to 0.
        int[] keys = {Emulator.DOWN, 56, Emulator.UP, 50, Emulator.UP, Emulator.DOWN};
        int[] want = {1, 2, 1, 0, 5, 0};
        for (int i = 0; i < keys.length; i++) {
            Emulator.press(keys[i]);
            assertEquals("after key " + keys[i], want[i], selected());
        }
    }

    @Test
    public void b_soundOnOffVolumeKeptWithOAndRestoredWithX() {
        Steps.menu(2);
        Steps.open(SoundScreen.class);
        // No row is highlighted at first (-1). RIGHT there turns music off (volume 0), and x
        // undoes it.
        assertEquals(-1, sound("selectedRow"));
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, MusicPlayer.getVolume());
        Emulator.press(Emulator.X);
        Emulator.waitFor(MainMenuScreen.class, 10000);
        assertEquals("x restores music on", 64, MusicPlayer.getVolume());
        assertEquals(1, SoundScreen.soundModeSetting);

        Steps.menu(2);
        Steps.open(SoundScreen.class);
        // On the volume row RIGHT adds a bar: 64 becomes 80, so a bar is 16. x then discards the
        // change.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        assertEquals(80, MusicPlayer.getVolume());
        Emulator.press(Emulator.X);
        Emulator.waitFor(MainMenuScreen.class, 10000);
        assertEquals("x restores the volume", 64, MusicPlayer.getVolume());
        assertEquals(64, musicVol());

        Steps.menu(2);
        Steps.open(SoundScreen.class);
        Emulator.press(Emulator.DOWN);
        assertEquals(1, sound("selectedRow"));
        // From 4 bars, three RIGHT presses stop at 6, LEFT gives 5, and o stores 5 × 16 = 80.
        Emulator.press(Emulator.RIGHT, 3);
        assertEquals("at most six bars", 6, sound("volume"));
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.O);
        Emulator.waitFor(MainMenuScreen.class, 10000);
        assertEquals(80, MusicPlayer.getVolume());
        assertEquals(80, musicVol());

        Steps.menu(2);
        Steps.open(SoundScreen.class);
        // RIGHT before any DOWN turns music off, and o stores mode 0 and volume 0.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.O);
        Emulator.waitFor(MainMenuScreen.class, 10000);
        assertEquals(0, SoundScreen.soundModeSetting);
        assertEquals(0, musicVol());

        Steps.menu(2);
        Steps.open(SoundScreen.class);
        // LEFT turns music back on at 80 from the kept 5 bars, and x returns to off.
        assertEquals("the bars kept while off", 5, sound("volume"));
        Emulator.press(Emulator.LEFT);
        assertEquals(80, MusicPlayer.getVolume());
        Emulator.press(Emulator.X);
        Emulator.waitFor(MainMenuScreen.class, 10000);
        assertEquals("x restores music off", 0, MusicPlayer.getVolume());
        assertEquals(0, SoundScreen.soundModeSetting);

        Steps.menu(2);
        Steps.open(SoundScreen.class);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.O);
        Emulator.waitFor(MainMenuScreen.class, 10000);
        assertEquals(1, SoundScreen.soundModeSetting);
        assertEquals(80, musicVol());
    }

    private static int help(String field) {
        return ((Byte) Emulator.get(HelpScreen.class, Emulator.top(), field)).byteValue();
    }

    @Test
    public void c_helpIntroStaysTabsSwitchTextsScrollXCloses() {
        Steps.menu(3);
        Steps.open(HelpScreen.class);
        TextBlock text = (TextBlock) Emulator.get(HelpScreen.class, Emulator.top(), "textBox");
        // The intro is shorter than a page, so neither UP nor DOWN moves scrollPos from 0.
        assertTrue("the intro fits its page", text.getLineCount() < help("pageLines"));
        Emulator.press(Emulator.UP);
        assertEquals("up leaves the intro in place", 0, help("scrollPos"));
        Emulator.press(Emulator.DOWN);
        assertEquals(0, help("scrollPos"));
        // Key 8 moves one tab right, o goes from the last tab back to 0, and key 2 wraps from tab
        // 0 to tab 2.
        int[] keys = {56, 56, Emulator.O, 50};
        int[] tabs = {1, 2, 0, 2};
        for (int i = 0; i < keys.length; i++) {
            Emulator.press(keys[i]);
            assertEquals("tab after key " + keys[i], tabs[i], help("selectedIndex"));
        }
        assertTrue("rules longer than the page", text.getLineCount() > help("pageLines"));
        Emulator.press(Emulator.DOWN, 2);
        assertEquals(2, help("scrollPos"));
        Emulator.press(Emulator.UP);
        assertEquals(1, help("scrollPos"));
        Emulator.press(Emulator.X);
        Emulator.waitFor(MainMenuScreen.class, 10000);
    }

    @Test
    public void d_aboutShowsPublisherAndStudioXCloses() {
        Steps.menu(4, Emulator.O);
        AboutScreen about = (AboutScreen) Steps.open(AboutScreen.class);
        String[] lines = ((TextBlock) Emulator.get(AboutScreen.class, about, "textPanel")).getLines();
        int shown = ((Byte) Emulator.get(AboutScreen.class, about, "pageLines")).byteValue();
        // Only the first pageLines lines are visible. min keeps subList in range for shorter text.
        List page = Arrays.asList(lines).subList(0, Math.min(shown, lines.length));
        assertTrue(page.toString(), page.contains("示例公司独家发行") && page.contains("示例工作室"));
        Emulator.press(Emulator.X);
        Emulator.waitFor(MainMenuScreen.class, 10000);
    }

    @Test
    public void e_exitAsksXReturnsOEndsTheMidletVolumeReadAtNextStart() {
        Steps.menu(5);
        DialogScreen d = (DialogScreen) Emulator.waitFor(DialogScreen.class, 10000);
        assertEquals("确定退出游戏", Emulator.get(DialogScreen.class, d, "message"));
        Emulator.press(Emulator.X);
        Emulator.waitFor(MainMenuScreen.class, 10000);
        mainMIDlet m = mainMIDlet.instance;
        assertFalse(Steps.destroyed(m));
        Steps.menu(5);
        Emulator.waitFor(DialogScreen.class, 10000);
        Emulator.press(Emulator.O);
        assertTrue("the MIDlet is destroyed", Steps.destroyed(m));

        // a new start in a fresh JVM reads the volume from the record store on its first music
        Emulator.set(MusicPlayer.class, null, "volumeLoaded", Boolean.FALSE);
        // volumeLoaded false and a volume of 100, unlike the 80 stored in b_, make the final
        // equality show that the restart read the store.
        Emulator.set(MusicPlayer.class, null, "volume", new Byte((byte) 100));
        Steps.restart();
        Emulator.waitFor(MusicPrompt.class, 20000);
        Emulator.tap(60, 160);
        Emulator.waitFor(MainMenuScreen.class, 10000);
        assertTrue(((Boolean) Emulator.get(MusicPlayer.class, null, "volumeLoaded")).booleanValue());
        assertEquals(musicVol(), MusicPlayer.getVolume());
    }
}
