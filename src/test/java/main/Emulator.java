package main;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import app.ui.GameCanvas;
import app.ui.Navigator;
import app.ui.Page;

/** Test helper: runs main.mainMIDlet in MicroEmulator's headless host and presses its keys. */
public class Emulator {
    /**
     * Negative codes for the soft keys and arrows; digit keys use their character codes, such as
     * 51 for 3.
     */
    public static final int O = -6, X = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static GameCanvas canvas;

    /** Starts the MIDlet once per JVM and waits for its canvas. */
    public static synchronized void start() {
        // Later calls return at once, so all test classes share one MIDlet and its static state.
        if (canvas != null) return;
        Headless.main(new String[] {"--usesystemclassloader", "main.mainMIDlet"});
        // Polls for up to 20 seconds until the display shows the game canvas.
        long end = System.currentTimeMillis() + 20000;
        while (canvas == null && System.currentTimeMillis() < end) {
            if (mainMIDlet.instance != null && Display.getDisplay(mainMIDlet.instance).getCurrent() instanceof GameCanvas) {
                canvas = (GameCanvas) Display.getDisplay(mainMIDlet.instance).getCurrent();
            }
            sleep(50);
        }
        if (canvas == null) throw new IllegalStateException("MIDlet did not show its canvas");
    }

    /** Presses and releases a key as the phone sends it. */
    public static void press(final int key) {
        onGameThread(new Runnable() {
            public void run() {
                canvas.keyPressed(key);
            }
        });
        // The gap makes press and release reach the game as separate events.
        sleep(60);
        onGameThread(new Runnable() {
            public void run() {
                canvas.keyReleased(key);
            }
        });
        // Gives the game time to react before the next step.
        sleep(160);
    }

    /** Touches and lifts the screen at the point, as a touch phone sends it. */
    public static void tap(final int x, final int y) {
        onGameThread(new Runnable() {
            public void run() {
                // Press and release are sent in one callback, with no gap.
                canvas.pointerPressed(x, y);
                canvas.pointerReleased(x, y);
            }
        });
        sleep(160);
    }

    /** Runs the code on the game loop's thread (where the phone delivers keys) and waits for it. */
    public static void onGameThread(final Runnable code) {
        final boolean[] done = new boolean[1];
        // callSerially runs the code on the display's event thread, in order with key delivery.
        Display.getDisplay(mainMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                try {
                    code.run();
                } finally {
                    // done is guarded by its own monitor so the polling thread sees the write.
                    synchronized (done) {
                        done[0] = true;
                    }
                }
            }
        });
        // After 10 seconds it returns silently even if the code has not run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (done) {
                if (done[0]) return;
            }
            sleep(5);
        }
    }

    public static void press(int key, int times) {
        for (int i = 0; i < times; i++) press(key);
    }

    /** Returns the page on top of the navigator's stack. */
    public static Page top() {
        Vector pages = pages();
        return pages == null || pages.isEmpty() ? null : (Page) pages.lastElement();
    }

    public static Vector pages() {
        return (Vector) get(Navigator.class, null, "pages");
    }

    /** Waits until the top page is of the given class. */
    public static Page waitFor(Class pageClass, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Page p = top();
            // A page counts only once the navigator has stopped loading.
            if (p != null && pageClass.isInstance(p) && !loading()) return p;
            sleep(50);
        }
        throw new AssertionError("waited for " + pageClass.getName() + " but the top page is " + top());
    }

    public static boolean loading() {
        return ((Boolean) get(Navigator.class, null, "loading")).booleanValue();
    }

    /** Reads a field of a game object, private ones too. */
    public static Object get(Class type, Object owner, String name) {
        try {
            // getDeclaredField only finds fields declared on that exact class, not inherited ones,
            // so type must be the declaring class.
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            // Reflection failures become unchecked, so tests need no throws clauses.
            throw new IllegalStateException(e.toString());
        }
    }

    public static void set(Class type, Object owner, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
