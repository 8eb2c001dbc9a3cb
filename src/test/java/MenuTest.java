/*
 * Checks the main menu, the Info pages, the sound setting and exit through the emulator, and the
 * records the midlet keeps in its record store. Tests pick menu entries by index and read the
 * stored values back through the midlet's own read methods. Record 1 holds the highest level,
 * record 2 the high score, record 3 the sound choice as "0" or "1", and record 5 the saved game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, the menus, the info screens, sound and exit. */
public class MenuTest extends MidletTestBase {

    String[] menuItems() {
        // Only the first getItemCount() entries of the menu's items array are copied, so the
        // result matches the entries in use.
        String[] items = new String[midlet.menuScreen.getItemCount()];
        System.arraycopy(midlet.menuScreen.items, 0, items, 0, items.length);
        return items;
    }

    @Test
    public void firstStartShowsWelcomeThenMainMenuAndWritesFiveRecords() throws Exception {
        assertTrue(firstScreen instanceof WelcomeCanvas);
        assertEquals(String.join(",", "New Game", "Levels", "Info", "Sound"), String.join(",", menuItems()));
        // Opening with false fails if the store is missing, so this also checks that the first
        // start created it.
        RecordStore store = RecordStore.openRecordStore("Mr420", false);
        assertEquals(5, store.getNumRecords());
        store.closeRecordStore();
        assertEquals("1", midlet.readString(1));
        assertEquals(1, midlet.readBytes(5).length);
    }

    @Test
    public void menuWrapsRoundOpensInfoAndBackReturns() throws Exception {
        // From the first entry, UP wraps to the last (3) and DOWN wraps back to 0. Two more DOWNs
        // then open Info.
        menuKeys(UP);
        assertEquals(3, midlet.menuScreen.getSelectedIndex());
        menuKeys(DOWN);
        assertEquals(0, midlet.menuScreen.getSelectedIndex());
        menuKeys(DOWN, DOWN, SELECT);
        assertEquals("High Score,Help,About Us,Disclaimer", String.join(",", menuItems()));
        command(midlet.backCommand);
        assertEquals("New Game,Levels,Info,Sound", String.join(",", menuItems()));
    }

    @Test
    public void highScoreShowsTheLargerOfRecordAndSessionAndOkReturns() throws Exception {
        // The stored high score is 7000 and the session score 10000, so the screen must show
        // 10000, the larger.
        midlet.saveString("7000", 2, false);
        CardGameCanvas.ysScore = 10000;
        // Info (2), then High Score (0). Ok returns to the Info menu, whose first entry is High
        // Score.
        selectMenuItem(2);
        selectMenuItem(0);
        waitForScreen(midlet.infoScreen);
        assertEquals("High Score", midlet.infoScreen.getTitle());
        assertEquals("10000", midlet.infoScreen.lines[0].trim());
        command(midlet.okCommand);
        waitForScreen(midlet.menuScreen);
        assertEquals("High Score", menuItems()[0]);
    }

    @Test
    public void helpTextScrollsThenTheHelpMenuReturns() throws Exception {
        // Info, Help, How To Play. The text scrolls on its own, and the help menu comes back with
        // no key pressed.
        selectMenuItem(2);
        selectMenuItem(1);
        selectMenuItem(0);
        waitForScreen(midlet.infoScreen);
        assertEquals("How To Play", midlet.infoScreen.getTitle());
        assertTrue(midlet.infoScreen.totalLines > 10);
        waitFor("the text to scroll", () -> midlet.infoScreen.firstLine > 5);
        waitForScreen(midlet.menuScreen);
        assertEquals("How To Play,Rules,Scoring Criteria", String.join(",", menuItems()));
    }

    @Test
    public void aboutUsShowsItsTextAndOkReturns() throws Exception {
        selectMenuItem(2);
        selectMenuItem(2);
        assertEquals("About Us", midlet.infoScreen.getTitle());
        assertTrue(midlet.infoScreen.lines[0].startsWith("Copyright"));
        command(midlet.okCommand);
        waitForScreen(midlet.menuScreen);
        assertEquals("High Score", menuItems()[0]);
        // A text of a single line scrolls away and returns to the menu like a longer one.
        onEventThread(() -> {
            midlet.infoScreen.setText("Copyright 2007.");
            midlet.display.setCurrent(midlet.infoScreen);
        });
        waitForScreen(midlet.infoScreen);
        assertEquals(1, midlet.infoScreen.totalLines);
        waitForScreen(midlet.menuScreen);
    }

    @Test
    public void soundChoiceIsStoredAndTheMenuStays() throws Exception {
        // Sound entry 1 stores "1" and turns sound off. Entry 0 stores "0" and turns it on.
        selectMenuItem(3);
        selectMenuItem(1);
        assertEquals("1", midlet.readString(3));
        assertFalse(midlet.soundEnabled);
        selectMenuItem(3);
        selectMenuItem(0);
        assertEquals("0", midlet.readString(3));
        assertTrue(midlet.soundEnabled);
        // After a second the main menu is still current, so the sound choice does not open another
        // screen.
        Thread.sleep(1000);
        assertSame(midlet.menuScreen, midlet.display.getCurrent());
        assertEquals("New Game", menuItems()[0]);
    }

    @Test
    public void exitEndsTheMidletAndKeepsHighestLevelAndScore() throws Exception {
        // Levels entry 2 is level 3. Exiting from the paused game must store level 3 and score
        // 10000.
        startGame(LEVELS, 2);
        CardGameCanvas.ysScore = 10000;
        chooseOption(PAUSE);
        waitForScreen(midlet.menuScreen);
        command(midlet.exitCommand);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals("3", midlet.readString(1));
        assertEquals("10000", midlet.readString(2));
    }
}
