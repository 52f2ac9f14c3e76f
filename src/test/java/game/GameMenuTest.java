/*
 * Drives a running game through the game menu opened during play, a restart that keeps a saved
 * level, and a pause sent by the phone, checking what each leaves on screen and in the record
 * store. Each test begins at the main menu through Phone.menu, which deletes the stores on a
 * restart, so a test sees stored values only where it writes them itself or calls menu(true) to
 * keep them.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving play and coming back: the game menu, a saved game and the phone's own pause. */
public class GameMenuTest {

    @Test
    public void theGameMenuSetsTheVolumeReturnsAndEndsTheGame() throws Exception {
        menu();
        play();
        // SOFT_RIGHT goes to the screen as its raw code -7, since Phone.hold passes it on without
        // getKeyCode.
        press(SOFT_RIGHT);
        waitFor("the game menu", () -> dialog() instanceof PauseMenu && dialog().state == 2);
        // Opened from play, the menu must carry returnToGame.
        assertTrue(((PauseMenu) dialog()).returnToGame);
        press(UP);
        press(RIGHT);
        // UP reaches the volume item and RIGHT raises it from the fresh-store value of 1 to 2.
        assertEquals(2, screen.getVolume());
        press(DOWN);
        press(FIRE);
        waitFor("the game", () -> dialog() == null);
        // One tile walked proves the player still moves once the menu has closed.
        walk(DOWN, 1);

        endGame();
        // endGame stops on the main menu's first item, so FIRE opens the level select.
        press(FIRE);
        waitFor("the level select", () -> dialog() instanceof LevelSelectMenu);
    }

    @Test
    public void continueLastGameResumesWhereTheGameWasLeft() throws Exception {
        menu();
        // menu(true) restarts without deleting stores, so this highlevel of 3 lets the level
        // select start index 3.
        screen.recordStore.put("highlevel", "3");
        menu(true);
        press(FIRE);
        waitFor("the level select", () -> dialog() instanceof LevelSelectMenu && dialog().state == 2);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        // Three DOWNs move the selection from 0 to 3.
        press(FIRE);
        waitFor("the level", () -> dialog() == null);
        toPlay();
        walk(DOWN, 1);
        endGame();

        press(FIRE);
        // Ending the game mid-level leaves a saved game, which the level select shows with its
        // level, lives and score.
        waitFor("the saved game", () -> dialog() instanceof LevelSelectMenu && dialog().state == 2);
        assertEquals(true, get(dialog(), "hasSavedGame"));
        assertEquals(3, get(dialog(), "level"));
        assertEquals(2, get(dialog(), "lives"));
        assertEquals(0, get(dialog(), "score"));
        // FIRE resumes the saved game, at level 3 with 2 lives.
        press(FIRE);
        waitFor("the level", () -> dialog() == null);
        toPlay();
        assertEquals(3, screen.getCurrentLevel().stage);
        assertEquals(2, screen.getLives());
    }

    @Test
    public void thePhonePausesTheGameUntilFire() throws Exception {
        menu();
        play();
        Valuable valuable = sprite(Valuable.class);
        // pauseApp goes through the emulator as the phone would send it; 100 ms lets the game loop
        // take it.
        MIDletBridge.getMIDletAccess().pauseApp();
        Thread.sleep(100);
        int frame = valuable.frame;
        Image shot = Image.createImage(320, 240);
        // The screen is painted into an off-screen 320 by 240 image, and the pixel at (10, 120),
        // alpha masked off with 0xFFFFFF, must have the paused screen's colour.
        screen.paint(shot.getGraphics());
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, 10, 120, 1, 1);
        assertEquals(0x800000, pixel[0] & 0xFFFFFF);

        MIDletBridge.getMIDletAccess().startApp();
        Thread.sleep(300);
        // startApp alone does not resume: after 300 ms the valuable's frame has not moved.
        assertEquals(frame, valuable.frame);
        press(FIRE);
        // Only FIRE lets play go on, shown by the frame moving past the kept one.
        waitFor("the game to go on", () -> valuable.frame > frame);
    }

    /** Ends the game from the game menu. */
    private static void endGame() throws Exception {
        press(SOFT_RIGHT);
        waitFor("the game menu", () -> dialog() instanceof PauseMenu && dialog().state == 2);
        // Two DOWNs from the first item reach the one that ends the game.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("the main menu", () -> dialog() == null);
    }
}
