package game;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

import game.graphics.Dialog;
import game.graphics.Viewport;

/**
 * The phone the tests play on: game.Podos running in MicroEmulator without a window, driven
 * through the screen's own key handlers while the game runs its own loop.
 */
final class Phone {
    static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
            FIRE = Canvas.FIRE;
    /**
     * Passed to the screen as a raw key code, not mapped through getKeyCode like the game actions.
     */
    static final int SOFT_RIGHT = -7;

    static GameScreen screen;

    private Phone() {
    }

    /** Starts the game; a restart keeps what the record store holds only when keep is set. */
    static GameScreen start(boolean keep) throws Exception {
        // The emulator starts once per run; later starts stop the screen and launch the MIDlet
        // again.
        if (screen == null) {
            // A memory record store, so deleteStores can wipe it between tests; 320 by 240 matches
            // the screenshot in the pause test.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "320", "240", "game.Podos"});
        } else {
            screen.stop();
            if (!keep) {
                ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        GameScreen previous = screen;
        // Waits for a new GameScreen, not the one from the previous start, which may still be
        // current.
        waitFor("the game on screen", () -> current() instanceof GameScreen && current() != previous);
        screen = (GameScreen) current();
        return screen;
    }

    static Object current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Starts a fresh game and passes the intro to the main menu. */
    static GameScreen menu() throws Exception {
        return menu(false);
    }

    static GameScreen menu(boolean keep) throws Exception {
        start(keep);
        fire(IntroScreen.class);
        waitFor("the main menu", () -> dialog() == null);
        return screen;
    }

    static void hold(int action) {
        // Game actions become the phone's key codes for them; SOFT_RIGHT already is one.
        screen.keyPressed(action == SOFT_RIGHT ? action : screen.getKeyCode(action));
    }

    static void release(int action) {
        screen.keyReleased(action == SOFT_RIGHT ? action : screen.getKeyCode(action));
    }

    static void press(int action) {
        // Press and release come at once; a hold across frames needs hold, a wait and release.
        hold(action);
        release(action);
    }

    /** Waits until the given dialog is open, then presses FIRE in it. */
    static void fire(Class<? extends Dialog> open) throws Exception {
        waitFor(open.getSimpleName(), () -> open.isInstance(dialog()) && dialog().state == 2);
        press(FIRE);
    }

    /** The dialog on screen, or null while the game or its menu shows. */
    static Dialog dialog() throws Exception {
        // getCurrentTransition is not public, so it is reached by reflection on
        // game.graphics.GameScreen.
        Method current = game.graphics.GameScreen.class.getDeclaredMethod("getCurrentTransition");
        current.setAccessible(true);
        return (Dialog) current.invoke(screen);
    }

    static <T extends Viewport> T sprite(Class<T> type) {
        Viewport[] sprites = screen.getSprites();
        for (int i = 0; i < sprites.length; i++) {
            // Exact class match, so subclasses are not found; finished sprites are skipped.
            if (sprites[i].getClass() == type && !sprites[i].isFinished()) {
                return type.cast(sprites[i]);
            }
        }
        return null;
    }

    static int count(Class<? extends Viewport> type) {
        int n = 0;
        Viewport[] sprites = screen.getSprites();
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i].getClass() == type && !sprites[i].isFinished()) {
                n++;
            }
        }
        return n;
    }

    static HeroSprite player() {
        return sprite(HeroSprite.class);
    }

    /** From the main menu, starts the level chosen in the level select and plays it. */
    static void play() throws Exception {
        press(FIRE);
        fire(LevelSelectMenu.class);
        waitFor("the level", () -> dialog() == null);
        toPlay();
    }

    /** Presses FIRE through the screens before a level until the level is played. */
    static void toPlay() throws Exception {
        waitFor("play", () -> {
            // FIRE is pressed on every try, since several screens may stand before the level.
            press(FIRE);
            Valuable valuable = sprite(Valuable.class);
            int frame = valuable == null ? 0 : valuable.frame;
            Thread.sleep(150);
            // Play is running once a valuable's frame advances within 150 ms.
            return valuable != null && valuable.frame > frame;
        });
    }

    /**
     * Holds a direction until the player has gone the given number of tiles, as a player lets go
     * of the key inside the last tile.
     */
    static void walk(int action, int tiles) throws Exception {
        HeroSprite player = player();
        int ux = action == RIGHT ? 1 : action == LEFT ? -1 : 0;
        int uy = action == DOWN ? 1 : action == UP ? -1 : 0;
        // Tiles are 16 pixels: 3 tiles make a goal of 48.
        int sx = player.getX(), sy = player.getY(), goal = 16 * tiles;
        hold(action);
        // Lets go once past goal - 16, inside the last tile; for 3 tiles that is past 32, then the
        // player must end at exactly 48.
        waitFor("the last tile", () -> (player.getX() - sx) * ux + (player.getY() - sy) * uy > goal - 16);
        release(action);
        waitFor("the player " + tiles + " tiles on",
                () -> player.getX() == sx + ux * goal && player.getY() == sy + uy * goal);
    }

    /** A field of a part of the game that it does not hand out. */
    static Field field(Object owner, String name) throws Exception {
        // Climbs the class chain, since the field may sit on a superclass; the topmost class
        // rethrows the miss.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ex) {
                if (type.getSuperclass() == null) {
                    throw ex;
                }
            }
        }
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static Hazard hazardAt(int column, int row) {
        Viewport[] sprites = screen.getSprites();
        for (int i = 0; i < sprites.length; i++) {
            // Matches by pixel position, column * 16 and row * 16, finished or not.
            if (sprites[i] instanceof Hazard && sprites[i].getX() == column * 16
                    && sprites[i].getY() == row * 16) {
                return (Hazard) sprites[i];
            }
        }
        return null;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each wait fails after 30 seconds instead of hanging the run, polling every 5 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }
}
