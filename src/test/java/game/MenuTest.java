/*
 * Walks the menus a player meets before a game: the intro, main menu, settings, the two scrolling
 * texts, the hall of fame and the level select. Keys go straight to the screen's handlers, and
 * each step that waits on the game loop goes through Phone.waitFor, which fails after 30 seconds.
 * Private state such as scroll offsets, entries and the selected index is read through Phone.get,
 * and high scores are checked both as returned arrays and as the comma-separated string kept under
 * HIGHSCORE in the record store.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menus a player goes through before and between games. */
public class MenuTest {

    @Test
    public void startShowsTheIntroThenTheMainMenu() throws Exception {
        // start rather than menu, since the intro itself is what this test waits for.
        start(false);
        waitFor("the intro", () -> dialog() instanceof IntroScreen);
        fire(IntroScreen.class);
        waitFor("the main menu", () -> dialog() == null);
    }

    @Test
    public void mainMenuMovesTheSelectionAndQuits() throws Exception {
        menu();
        press(DOWN);
        press(DOWN);
        press(UP);
        press(FIRE);
        // DOWN, DOWN, UP leaves the selection on the second item, the hall of fame, which
        // Phone.fire closes.
        fire(HighScoreScreen.class);
        waitFor("the main menu", () -> dialog() == null);
        // Eight DOWNs from the second item land on the item that quits.
        for (int i = 0; i < 8; i++) {
            press(DOWN);
        }
        // The running MIDlet is kept so the wait can see it replaced once the game has shut down.
        Object podos = MIDletBridge.getCurrentMIDlet();
        press(FIRE);
        waitFor("the game to end", () -> MIDletBridge.getCurrentMIDlet() != podos);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Podos);
    }

    @Test
    public void settingsKeepTheMusicVolumeWithinRangeAcrossARestart() throws Exception {
        menu();
        press(DOWN);
        press(DOWN);
        press(FIRE);
        // The third item opens the settings, shown by the same PauseMenu class as the game menu.
        waitFor("the settings", () -> dialog() instanceof PauseMenu && dialog().state == 2);
        // A fresh record store starts the music volume at 1.
        assertEquals(1, screen.getVolume());
        press(UP);
        for (int i = 0; i < 5; i++) {
            press(RIGHT);
        }
        // UP moves onto the volume item; five RIGHTs from 1 stop at 4, the top of the range.
        assertEquals(4, screen.getVolume());
        press(LEFT);
        assertEquals(3, screen.getVolume());
        for (int i = 0; i < 5; i++) {
            press(LEFT);
        }
        // Five LEFTs from 3 stop at 0, the bottom.
        assertEquals(0, screen.getVolume());
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        press(DOWN);
        // Three RIGHTs set 3, then DOWN and FIRE close the settings.
        press(FIRE);
        waitFor("the main menu", () -> dialog() == null);

        // start(true) keeps the record store, so the volume of 3 must come back after the restart.
        start(true);
        assertEquals(3, screen.getVolume());
    }

    @Test
    public void instructionsAndAboutScrollAndClose() throws Exception {
        menu();
        press(DOWN);
        press(DOWN);
        press(DOWN);
        // The fourth item and the one below it open the two texts; DOWN at the end of each pass
        // moves between them.
        for (int item = 0; item < 2; item++) {
            press(FIRE);
            waitFor("the text", () -> dialog() instanceof ScrollPanel && dialog().state == 2);
            ScrollPanel panel = (ScrollPanel) dialog();
            hold(DOWN);
            // Holding DOWN makes the offset negative, so the wait is on it passing -40.
            waitFor("scrolling down", () -> (Integer) get(panel, "scrollOffset") < -40);
            release(DOWN);
            Thread.sleep(100);
            int offset = (Integer) get(panel, "scrollOffset");
            Thread.sleep(200);
            // After release and 100 ms to settle, the offset must not change over 200 ms more, so
            // scrolling runs only while a key is held.
            assertEquals(offset, get(panel, "scrollOffset"));
            hold(UP);
            // Holding UP must bring the offset back to exactly 0, stopping at the top.
            waitFor("scrolling back to the top", () -> (Integer) get(panel, "scrollOffset") == 0);
            release(UP);
            press(FIRE);
            waitFor("the main menu", () -> dialog() == null);
            press(DOWN);
        }
    }

    @Test
    public void hallOfFameShowsTheDefaultsAndCloses() throws Exception {
        menu();
        press(DOWN);
        press(FIRE);
        // A fresh store holds five default entries, each score right-aligned in eight characters
        // before its name.
        waitFor("the hall of fame", () -> dialog() instanceof HighScoreScreen);
        assertArrayEquals(new String[] {"   10000NOVAFOX", "    8000NOVAFOX", "    6000NOVAFOX",
            "    4000NOVAFOX", "    2000NOVAFOX"}, (String[]) get(dialog(), "entries"));
        // Opened from the menu, the hall of fame takes no name.
        assertEquals(false, get(dialog(), "nameEntryActive"));
        fire(HighScoreScreen.class);
        waitFor("the main menu", () -> dialog() == null);
    }

    @Test
    public void hallOfFameKeepsTheFiveBestInOrder() throws Exception {
        menu();
        // addHighScore returns the five entries a score would give; 1999 is below the fifth, so
        // the list is unchanged, and the stored string below shows it was not saved.
        assertArrayEquals(new String[] {"   10000NOVAFOX", "    8000NOVAFOX", "    6000NOVAFOX",
            "    4000NOVAFOX", "    2000NOVAFOX"}, screen.addHighScore(1999, "LOW"));
        screen.saveHighScore("NEW", 8000);
        screen.saveHighScore("TOP", 12345);
        // Two saved scores push the two lowest out, and a tie at 8000 is placed after the entry
        // already there.
        assertEquals("   12345TOP,   10000NOVAFOX,    8000NOVAFOX,    8000NEW,    6000NOVAFOX",
                screen.recordStore.get("HIGHSCORE"));
        // 9999 falls between 10000 and 8000 in the returned list, dropping 6000.
        assertArrayEquals(new String[] {"   12345TOP", "   10000NOVAFOX", "    9999X",
            "    8000NOVAFOX", "    8000NEW"}, screen.addHighScore(9999, "X"));
    }

    @Test
    public void levelSelectWrapsAndStartsOnlyReachedLevels() throws Exception {
        menu();
        press(FIRE);
        waitFor("the level select", () -> dialog() instanceof LevelSelectMenu && dialog().state == 2);
        LevelSelectMenu select = (LevelSelectMenu) dialog();
        press(UP);
        // UP from index 0 wraps to 49.
        assertEquals(49, get(select, "selectedIndex"));
        press(FIRE);
        press(DOWN);
        // FIRE on index 49 starts nothing, and DOWN wraps back to 0.
        assertEquals(0, get(select, "selectedIndex"));
        press(DOWN);
        press(FIRE);
        Thread.sleep(200);
        assertSame(select, dialog());
        // Index 1 is not reached on a fresh store: 200 ms after FIRE the same dialog is open and
        // no level is loaded.
        assertNull(screen.getCurrentLevel());
        // LEFT leaves the level select for the main menu.
        press(LEFT);
        waitFor("the main menu", () -> dialog() == null);

        press(FIRE);
        fire(LevelSelectMenu.class);
        waitFor("the level intro", () -> dialog() == null);
        // Index 0 starts the first level, whose stage is 0.
        assertEquals(0, screen.getCurrentLevel().stage);
        toPlay();
        walk(DOWN, 1);
    }
}
