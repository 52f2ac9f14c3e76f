/*
 * Tests the layers below the game screens directly: Rect overlap, the bounds a Viewport remembers,
 * ImageCache and TileMap loading, key translation for each screen orientation, and one record per
 * key in RecordStore. Tests that need the emulator's display, resources or storage call menu()
 * first so the game is running.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import game.graphics.ImageCache;
import game.graphics.TileMap;
import game.graphics.Viewport;
import unnamed.RecordStore;
import unnamed.Rect;

/** The rules under the jobs: collisions, maps, keys and saved settings. */
public class RulesTest {

    @Test
    public void rectanglesContainWhatOverlapsThem() {
        // The area covers x and y from 10 up to 24.
        Rect area = new Rect(10, 10, 14, 14);
        assertTrue(area.contains(new Rect(0, 0, 16, 16)));
        assertTrue(area.contains(new Rect(12, 12, 4, 4)));
        assertTrue(new Rect(12, 12, 4, 4).contains(area));
        // A rectangle starting at x 24, or one from y -6 with height 16 ending at 10, only touches
        // the area and does not count.
        assertFalse(area.contains(new Rect(24, 10, 16, 16)));
        assertFalse(area.contains(new Rect(10, -6, 16, 16)));
        assertFalse(area.contains(new Rect(40, 40, 16, 16)));
    }

    @Test
    public void aSpriteThatStaysPutHasNoOtherPlaceToRedraw() {
        Viewport sprite = new Viewport(0, 0, 16, 16);
        sprite.setPosition(32, 16);
        sprite.remember();
        assertEquals(32, sprite.getPrevRect().getX());
        // After remember the previous bounds equal the current position, so a sprite that has not
        // moved since has no other area to redraw.
        assertEquals(16, sprite.getPrevRect().getY());
    }

    @Test
    public void aSheetCachedAsAGridStillLoadsAsOneImageAndAsTiles() throws Exception {
        menu();
        Image[][] grid = ImageCache.loadGrid("/img/hero.png", 16, 16, true);
        assertEquals(grid[0].length * 16, ImageCache.loadImage("/img/hero.png", false).getWidth());
        // Loading hero.png as a 16-pixel grid first must not stop it loading as one image, as wide
        // as the grid's columns times 16, or as a flat list of rows times columns tiles.
        assertEquals(grid.length * grid[0].length, ImageCache.loadTiles("/img/hero.png", 16, 16).length);
    }

    @Test
    public void mapsLoadByLayerRowAndColumnAndNegativePixelsFallOutside() throws Exception {
        menu();
        TileMap map = new TileMap(ImageCache.loadTiles("/map/tiles.png", 16, 16));
        short[][][] cells = map.loadCells("/map/MA001.map");
        assertEquals(2, cells.length);
        assertEquals(30, cells[0].length);
        assertEquals(15, cells[0][0].length);
        // The first index is the layer, the second runs over 30 and the third over 15.
        assertEquals(144, cells[1][12][2]);
        assertEquals(48, cells[0][13][12]);
        assertEquals(-1, cells[1][13][2]);

        map.setCells(cells);
        assertEquals(80, map.getTileAt(0, 15, 32));
        assertEquals(0, map.getTileAt(0, 16, 32));
        // getTileAt takes pixels: x 15 and 16 fall in tiles 0 and 1 of row 2, and x -1 gives -2.
        assertEquals(-2, map.getTileAt(0, -1, 32));
        map.setTileAt(0, -1, 32, (short) 5);
        // setTileAt at x -1 leaves cell (0, 2) unchanged at 80.
        assertEquals(80, map.getCell(0, 0, 2));
    }

    @Test
    public void keysFollowTheScreenOrientation() throws Exception {
        menu();
        assertEquals(0, screen.getOrientation());
        // A separate graphics.GameScreen gets its private orientation set by reflection, leaving
        // the running screen alone.
        game.graphics.GameScreen canvas = new game.graphics.GameScreen();
        int[] keys = {LEFT, RIGHT, UP, DOWN, FIRE};
        // Each orientation turns the four directions a quarter further; FIRE stays FIRE in all
        // four.
        int[][] actions = {
            {LEFT, RIGHT, UP, DOWN, FIRE},
            {DOWN, UP, LEFT, RIGHT, FIRE},
            {RIGHT, LEFT, DOWN, UP, FIRE},
            {UP, DOWN, RIGHT, LEFT, FIRE}};
        for (int orientation = 0; orientation < 4; orientation++) {
            field(canvas, "orientation").set(canvas, orientation);
            for (int k = 0; k < keys.length; k++) {
                assertEquals(actions[orientation][k], canvas.translateAction(canvas.getKeyCode(keys[k])));
            }
        }
    }

    @Test
    public void theRecordStoreKeepsOneValuePerKeyAcrossARestart() throws Exception {
        menu();
        RecordStore store = new RecordStore("rules");
        assertNull(store.get("a"));
        store.put("a", "1");
        store.put("b", "2");
        store.put("a", "3");
        assertEquals("3", store.get("a"));
        // A second put under a replaces its value without touching b.
        assertEquals("2", store.get("b"));

        start(true);
        assertEquals("3", new RecordStore("rules").get("a"));
        // After a restart that keeps stores, a still reads 3 and the store holds just two records.
        assertEquals(2, javax.microedition.rms.RecordStore.openRecordStore("rules", false).getNumRecords());
    }
}
