/*
 * Plays the first level through the emulator, checking digging, collecting, docking, the
 * centipede, hazards, lives and name entry in the hall of fame. Positions are pixels, 16 to a
 * tile, so a map column or row times 16 gives the x or y that hazardAt and the asserts use; the
 * player starts at (192, 32), column 12 of row 2. Each walk waits until the player stands exactly
 * on the target tile, so a later step can rely on where it begins.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Playing the first level: S is the start, V valuables, D dynamite, B a barrel, M mines and C a
 * centipede that runs right along its tunnel.
 * <pre>
 *   row  2   #...B...D...S.M..............#
 *   row  3   #...M........................#
 *   row  5   #...........V................#
 *   row  8   #...........V................#
 *   row 11   #...........V................#
 *   row 12   ############C________________#
 * </pre>
 */
public class PlayTest {

    @Test
    public void aLevelIsDugCollectedDockedAndCleared() throws Exception {
        menu();
        play();
        // Tile (192, 64) is column 12 of row 4, empty before the player passes.
        assertEquals(3, count(Valuable.class));
        assertEquals(0, screen.getTileAt(0, 192, 64));
        walk(DOWN, 9);
        // Walking nine tiles down from row 2 changes it to 48 once its two low bits are masked
        // off.
        assertEquals(48, screen.getTileAt(0, 192, 64) & ~3);
        // That walk passes the three valuables in column 12 on rows 5, 8 and 11.
        assertEquals(0, count(Valuable.class));
        DockingSprite dock = sprite(DockingSprite.class);
        assertEquals(192, dock.getX());
        // A DockingSprite then appears at the start tile.
        assertEquals(32, dock.getY());

        walk(UP, 9);
        assertTrue(dock.isFinished());
        // Back at the start the dock is finished and a PowerBar shows.
        assertNotNull(sprite(PowerBar.class));
        walk(DOWN, 10);
        // Ten tiles down puts the player in row 12, the centipede's tunnel, where holding RIGHT
        // drives into its tail.
        Centipede centipede = screen.getCurrentLevel().centipedes[0];
        hold(RIGHT);
        waitFor("the tail grabbed", centipede::isDead);
        release(RIGHT);
        // Holding RIGHT ends when the centipede is dead; a Spike then appears.
        waitFor("a spike left as it collapses", () -> sprite(Spike.class) != null);

        waitFor("the next level", () -> screen.getCurrentLevel().stage == 1);
        assertEquals("1", screen.recordStore.get("highlevel"));
        waitFor("the results", () -> "550".equals(screen.recordStore.get("score")));
        // Clearing the level moves to stage 1, stores highlevel 1 and, once the results are done,
        // a score of 550; lives become 4.
        assertEquals(4, screen.getLives());
        toPlay();
        assertEquals(192, player().getX());
    }

    @Test
    public void hazardsGoOffSetEachOtherOffAndKill() throws Exception {
        menu();
        play();
        // Dynamite at column 8, the barrel at column 4 with a mine below it in row 3, and a mine
        // at column 14, all in row 2 unless said.
        Hazard dynamite = hazardAt(8, 2), barrel = hazardAt(4, 2), besideBarrel = hazardAt(4, 3);
        Hazard mine = hazardAt(14, 2);
        hold(LEFT);
        // Holding LEFT from the start lights the dynamite, shown by its companion fuse.
        waitFor("the dynamite lit", () -> dynamite.companion != null);
        release(LEFT);
        walk(RIGHT, 3);
        // Three tiles back right it has not gone off yet.
        assertFalse(dynamite.isFinished());
        waitFor("the dynamite to go off", () -> sprite(ExplosionSprite.class) != null);
        assertTrue(dynamite.isFinished() && dynamite.companion.isFinished());
        waitFor("the blast to clear", () -> sprite(ExplosionSprite.class) == null);
        // The blast leaves tile (112, 48), column 7 of row 3, at 48 once its two low bits are
        // masked off.
        assertEquals(48, screen.getTileAt(0, 112, 48) & ~3);

        hold(LEFT);
        waitFor("the barrel lit", () -> barrel.companion != null);
        release(LEFT);
        walk(RIGHT, 3);
        waitFor("the barrel to go off", barrel::isFinished);
        assertNotNull(sprite(ToxicLeakSprite.class));
        // The barrel leaves a toxic leak and sets off the mine below it, while the player, three
        // tiles off, stays visible.
        waitFor("the mine beside it to go off", besideBarrel::isFinished);
        assertTrue(player().isVisible());

        hold(RIGHT);
        waitFor("the mine to go off", mine::isFinished);
        waitFor("the player caught in the blast", () -> !player().isVisible());
        release(RIGHT);
        press(FIRE);
        // Walking into the mine at column 14 hides the player; FIRE afterwards costs a life,
        // leaving 2.
        waitFor("a life lost", () -> screen.getLives() == 2);

        toPlay();
        Hazard far = hazardAt(14, 2);
        far.setPosition(320, 80);
        far.active = true;
        // A mine moved to (320, 80), past the 320-pixel screen width, and marked active must still
        // go off and change its tile.
        waitFor("a mine past the screen's width to go off", far::isFinished);
        assertEquals(48, screen.getTileAt(0, 320, 80) & ~3);
    }

    @Test
    public void aFuseBurnsOnlyOnceLitAndForItsLength() throws Exception {
        menu();
        // Types 0, 1 and 2 are dynamite, barrel and mine, as the variables name them.
        Hazard dynamite = new Hazard(0), barrel = new Hazard(1), mine = new Hazard(2);
        for (int i = 0; i < 200; i++) {
            dynamite.onFrameChange();
        }
        // 200 frames on an unlit dynamite leave it unexpired: its fuse burns only while active.
        assertFalse(dynamite.expired);
        dynamite.active = barrel.active = mine.active = true;
        for (int i = 0; i < 89; i++) {
            dynamite.onFrameChange();
            barrel.onFrameChange();
        }
        assertFalse(dynamite.expired || barrel.expired);
        dynamite.onFrameChange();
        barrel.onFrameChange();
        mine.onFrameChange();
        // Lit dynamite and barrel stay unexpired for 89 frames and expire on the 90th; a lit mine
        // expires on its first frame.
        assertTrue(dynamite.expired && barrel.expired && mine.expired);
    }

    @Test
    public void theHeadKillsUntilTheLastLifeThenTheHallOfFameTakesAName() throws Exception {
        menu();
        screen.recordStore.put("lives", "2");
        screen.recordStore.put("score", "5000");
        press(FIRE);
        fire(LevelSelectMenu.class);
        toPlay();
        // Stored lives and score are what the new game starts with.
        assertEquals(2, screen.getLives());
        walk(DOWN, 1);
        walk(RIGHT, 10);
        walk(DOWN, 9);
        // Down one, right ten and down nine lead into the centipede's head, which kills the player
        // and leaves the centipede alive.
        waitFor("the head to catch the player", () -> !player().isVisible());
        assertFalse(screen.getCurrentLevel().centipedes[0].isDead());
        press(FIRE);
        waitFor("a life lost", () -> screen.getLives() == 1);
        toPlay();
        assertEquals(192, player().getX());
        // After the lost life the player starts again on the start tile.
        assertEquals(32, player().getY());

        hold(RIGHT);
        // On the last life holding RIGHT brings GAME OVER, shown as eight GameOverLetter sprites.
        waitFor("GAME OVER", () -> count(GameOverLetter.class) == 8);
        release(RIGHT);
        press(FIRE);
        waitFor("the hall of fame", () -> dialog() instanceof HighScoreScreen && dialog().state == 2);
        // A score of 5000 beats the fifth entry, so the hall of fame asks for a name.
        assertEquals(true, get(dialog(), "nameEntryActive"));
        type(RIGHT, 10, "");
        type(LEFT, 10, "A");
        type(RIGHT, 1, "AB");
        type(RIGHT, 9, "A");
        // The cursor starts on A; the key ten to its right takes a letter off, doing nothing on an
        // empty name and taking B off AB; eight left from it is C.
        type(LEFT, 8, "AC");
        press(DOWN);
        press(DOWN);
        for (int i = 0; i < 5; i++) {
            press(RIGHT);
        }
        // Two DOWNs and five RIGHTs reach the key that ends entry.
        press(FIRE);
        waitFor("the main menu", () -> dialog() == null);
        // The name is stored as AC!1 at 5000, in fourth place.
        assertEquals("   10000NOVAFOX,    8000NOVAFOX,    6000NOVAFOX,    5000AC!1,    4000NOVAFOX",
                screen.recordStore.get("HIGHSCORE"));

        screen.recordStore.put("lives", "1");
        screen.recordStore.put("score", "7000");
        press(FIRE);
        fire(LevelSelectMenu.class);
        toPlay();
        hold(RIGHT);
        waitFor("GAME OVER", () -> count(GameOverLetter.class) == 8);
        release(RIGHT);
        press(FIRE);
        fire(HighScoreScreen.class);
        waitFor("the main menu", () -> dialog() == null);
        // A second game at 7000 passes the hall of fame with FIRE alone and is stored under the
        // same name in third place, so the name entered before is used again.
        assertTrue(screen.recordStore.get("HIGHSCORE").startsWith("   10000NOVAFOX,    8000NOVAFOX,    7000AC!1,"));
    }

    /** Moves the keyboard's cursor, presses FIRE and checks the name typed so far. */
    private static void type(int action, int times, String name) throws Exception {
        for (int i = 0; i < times; i++) {
            press(action);
        }
        press(FIRE);
        // playerName is read from the open HighScoreScreen through Phone.get.
        assertEquals(name, get(dialog(), "playerName"));
    }

    @Test
    public void aTailIsGrabbedOnlyByTheMachineMovingTheWayTheTailGoes() throws Exception {
        menu();
        play();
        walk(DOWN, 10);
        Centipede centipede = screen.getCurrentLevel().centipedes[0];
        CentipedeSegment tail = centipede.segments[centipede.segments.length - 1];
        hold(RIGHT);
        waitFor("the drill against the tail", () -> tail.getX() - player().getX() < 19);
        Thread.sleep(300);
        release(RIGHT);
        // Pressing right against the tail from this spot for 300 ms must leave the centipede
        // alive.
        assertFalse(centipede.isDead());

        walk(LEFT, (player().getX() - 192) / 16);
        walk(UP, 10);
        // Back at column 12 and up to row 2, the player faces flipped.
        assertTrue(player().isFlipped());
        int column = tail.getX() / 16 + 1;
        // The player is placed in row 11, one column right of the tail's column, just above the
        // tunnel.
        player().setPosition(column * 16, 176);
        hold(DOWN);
        Thread.sleep(300);
        release(DOWN);
        assertEquals(176, player().getY());
        // Holding DOWN from there moves the player nowhere and does not kill the centipede.
        assertFalse(centipede.isDead());
    }
}
