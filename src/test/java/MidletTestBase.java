/*
 * Starts the midlet fresh for each test, waits for its main menu and gives the tests ways to press
 * keys, choose commands and wait for screens. Every input runs on the emulator's event thread and
 * blocks the test until it is done, so each assertion sees the state after the input. Private
 * state of the game canvas is read and written by field name through reflection.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainClass in MicroEmulator's Headless runner with the handset profile and a fresh
 * in-memory record store, and drives it on the emulator's event thread as a user's keys would.
 */
public abstract class MidletTestBase {
    /**
     * Codes handed straight to keyPressed on the menu or the game canvas.
     */
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20, LEFT_SOFT = -22, RIGHT_SOFT = -21;
    static final int NEW_GAME = 0, LEVELS = 1;
    /**
     * Positions in the game's Options menu, reached by pressing DOWN that many times.
     */
    static final int SHOW_ALL = 0, PASS_OR_SHOW = 1, DOUBT = 2, PAUSE = 3;

    MainClass midlet;
    Displayable firstScreen;

    @Before
    public void startMidlet() throws Exception {
        Headless.main(new String[] {"--usesystemclassloader", "--device", "device/handset.xml", "MainClass"});
        midlet = (MainClass) MIDletBridge.getCurrentMIDlet();
        // Taken before the wait so the test can check the screen shown before the menu, such as
        // the welcome canvas.
        firstScreen = midlet.display.getCurrent();
        waitFor("the main menu", () -> midlet.display.getCurrent() == midlet.menuScreen);
    }

    @After
    public void stopMidlet() {
        // Skipped when the midlet is no longer current, as after the exit test.
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.notifyDestroyed();
        }
    }

    void onEventThread(Runnable action) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // countDown sits in finally so a failing action still releases the test thread. An
        // exception thrown by the action stays on the event thread and is not rethrown here.
        midlet.display.callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        // The test fails if the event does not finish within 5 seconds.
        assertTrue("event thread", done.await(5, TimeUnit.SECONDS));
    }

    void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 seconds. The condition runs on the test thread, not the
        // event thread.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    void waitForScreen(Displayable screen) throws Exception {
        waitFor(screen.getClass().getName(), () -> midlet.display.getCurrent() == screen);
    }

    /** Presses keys on the main menu. */
    void menuKeys(int... keys) throws Exception {
        for (int key : keys) {
            onEventThread(() -> midlet.menuScreen.keyPressed(key));
        }
    }

    /** Chooses a command on the current screen, as its soft key does. */
    void command(Command c) throws Exception {
        // The screen is read before the call is queued and passed as the command's source.
        Displayable current = midlet.display.getCurrent();
        onEventThread(() -> midlet.commandAction(c, current));
    }

    /** Selects the main menu item at the given index with the select key. */
    void selectMenuItem(int index) throws Exception {
        onEventThread(() -> midlet.menuScreen.setSelectedIndex(index, true));
        menuKeys(SELECT);
    }

    /**
     * With no path given, this only waits for the game screen. The screen must be both created and
     * current.
     */
    CardGameCanvas startGame(int... menuPath) throws Exception {
        for (int index : menuPath) {
            selectMenuItem(index);
        }
        waitFor("the game", () -> midlet.gameScreen != null && midlet.display.getCurrent() == midlet.gameScreen);
        return midlet.gameScreen;
    }

    void gameKeys(int... keys) throws Exception {
        for (int key : keys) {
            onEventThread(() -> midlet.gameScreen.keyPressed(key));
        }
    }

    /** Opens the game's Options menu with its command and chooses the entry at the index. */
    void chooseOption(int index) throws Exception {
        command(midlet.gameScreen.optionsCommand);
        for (int i = 0; i < index; i++) {
            gameKeys(DOWN);
        }
        command(midlet.gameScreen.okCommand);
    }

    static Object field(Object target, String name) {
        try {
            // getDeclaredField looks only at the runtime class, so fields of a superclass are not
            // found. Primitive fields come back boxed, hence the Byte and Boolean casts in the
            // tests.
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            // Wrong names fail the test as an assertion instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    static void setField(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // A primitive field takes only its own wrapper or one that widens to it.
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Vector cards(CardGameCanvas game, String pile) {
        return (Vector) field(game, pile);
    }

    static boolean flag(CardGameCanvas game, String name) {
        return (Boolean) field(game, name);
    }
}
