package game.graphics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Rect;

/**
 * Tile-based map drawn on a {@link GameScreen}, with loading of tile index
 * data from binary resources.
 */

public class TileMap extends GameScreen
{
    /** Array of tile images for the current tileset. */
    private Image[] tiles = null;
    private int tileWidth   = 0,
                tileHeight  = 0;

    /** Array of actual tile index data.
     * Formatted as: [layer][cols (width)][rows (height)] */
    private int columns = 0, rows = 0, layers = 0;
    private short cells[][][] = null;

    protected int baseIndex = 0;

    /** Random source for the debug drawing color */
    private Random random = new Random();

    public TileMap(Image[] tiles)
    {
        this.tiles = tiles;
        this.tileWidth = tiles[0].getWidth();
        this.tileHeight = tiles[0].getHeight();
    }

    /** @return Number of columns in the map */
    public final int getColumns() { return columns; }

    /** @return Number of rows in the map */
    public final int getRows() { return rows; }

    /** @return Width of each map tile */
    public final int getTileWidth() { return tileWidth; }

    /** @return Height of each map tile */
    public final int getTileHeight() { return tileHeight; }

    /** Sets the cell map */
    public final void setCells(short[][][] newCells)
    {
        cells   = newCells;
        layers  = cells.length;
        columns = cells[0].length;
        rows = cells[0][0].length;
        requestFullRepaint();
    }

    /** Loads cell data from a binary stream.
     * @param path Path to file
     * @return A 3D (multi-layer) array of tile indices
     */
    public final short[][][] loadCells(String path)
    {
        short[][][] map   = null;
        InputStream mapIn = getClass().getResourceAsStream(path);

        int width  = readInt(mapIn);
        int height = readInt(mapIn);
        int layers = readInt(mapIn);
        // Indexed [layer][x][y], while the file stores each layer row by row, x fastest.
        map = new short[layers][width][height];
                        
        for (int l = 0; l < layers; l++)
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                {
                    // Cells are little-endian int16; at end of stream read() returns -1 for each
                    // byte, so the cell becomes -1.
                    map[l][x][y] = readShort(mapIn);
                }

        try {mapIn.close();}
        catch (IOException ex) {}
        return map;
    }

    /** Reads an int32 from a stream. */
    private static int readInt(InputStream in)
    {
        // Little-endian: bytes 01 00 00 00 give 1. A failed read yields -1 from the catch, and at
        // end of stream all four -1 bytes OR together to -1 as well.
        try {return in.read() | (in.read()<<8) | (in.read()<<16) | (in.read()<<24);}
        catch (IOException ex) {return -1;}
    }

    /** Reads an int16 from a stream. */
    private static short readShort(InputStream in)
    {
        try {return (short)(in.read() | (in.read()<<8));}
        catch (IOException ex) {return -1;}
    }

    /** @return The tile at a particular position */
    public final short getCell(int layer, int x, int y)
    {
        // Out-of-range coordinates return -2, unlike the -1 a short read can leave in a cell; the
        // layer is not range-checked.
        return (x < 0 || y < 0 || x >= columns || y >= rows)
               ? -2 : cells[layer][x][y];
    }

    /** Sets the tile at a particular position */
    public final void setCell(int layer, int x, int y, short index)
    {
        if (x >= 0 && y >= 0 && x < columns && y < rows)
            cells[layer][x][y] = index;
    }

    /// Pixel-coordinate versions of getCell and setCell (always on layer 0):

    public final void setTileAt(int layer, int x, int y, short index)
    {
        // Integer division truncates toward zero, so negative pixels move one tile further left: x
        // = -5 with 16-pixel tiles gives -1. An exact negative multiple such as -16 gives -2, not
        // -1. The layer argument is ignored and layer 0 is always used.
        int cx = x < 0 ? x/tileWidth  - 1 : x/tileWidth,
            cy = y < 0 ? y/tileHeight - 1 : y/tileHeight;
        setCell(0, cx, cy, index);
    }

    public final short getTileAt(int layer, int x, int y)
    {
        // Same rounding as setTileAt; layer 0 is always read whatever layer is passed.
        int cx = x < 0 ? x/tileWidth  - 1 : x/tileWidth,
            cy = y < 0 ? y/tileHeight - 1 : y/tileHeight;
        return getCell(0, cx, cy);
    }

    /**
     * For each layer above the base layer, draw every tile which intersects with
     * any of the given rectangles.
    */
    public final void paintOverlay(Graphics g, Rect[] rects)
    {
        // Draw any above-bottom tile ranges touching the given rects
        int
            visCols = getBufferWidth() / tileWidth + 3,
            visRows = getBufferHeight() / tileHeight + 3;
        // The grid covers the buffer plus a one-tile border on every side; cell [0][0] stands for
        // the tile one column and row before the camera tile.
        int[][] visited = new int[visCols][visRows];

        int i;
        // Processing stops at the first null entry, so a partly filled array may be passed.
        for (i = 0; i < rects.length && rects[i] != null; i++)
        {
            Rect current = rects[i];

            int lft = current.getX(),
                top = current.getY(),
                rgt = current.getRight() - 1,
                bot = current.getBottom() - 1,
                startCol = lft / tileWidth,
                startRow = top / tileHeight,
                endCol = rgt / tileWidth,
                endRow = bot / tileHeight,
                dispCol = cameraX / tileWidth,
                dispRow = cameraY / tileHeight;

            // Division truncated toward zero, so negative edges step down one tile to include the
            // partial tile.
            if (lft < 0) { --startCol; }
            if (top < 0) { --startRow; }
            if (rgt < 0) { --endCol;   }
            if (bot < 0) { --endRow;   }

            for (int y = startRow; y <= endRow; y++)
                for (int x = startCol; x <= endCol; x++)
                {
                    int cx = x - dispCol;
                    int cy = y - dispRow;

                    // Skip tiles outside the view
                    if (cx < -1 || cy < -1 ||
                            cx >= visCols-1 || cy >= visRows-1) { continue; }

                    // The +1 shift keeps tile -1 relative to the camera inside the array.
                    visited[cx+1][cy+1] = 1;
                }
        }

        // Draw marked overlay tiles
        int dispCol = cameraX / tileWidth,
            dispRow =  cameraY / tileHeight;

        g.setColor(random.nextInt(0xFFFFFF));
        for (int y = 0; y < visRows; y++)
            for (int x = 0; x < visCols; x++)
            {
                if (visited[x][y] == 1)
                {
                    // Layer 0 is skipped; only the layers above the base are redrawn.
                    for (int k = 1; k < layers; k++)
                    {
                        // The -1 reverses the +1 shift applied when marking.
                        drawTile(g, k, x + dispCol - 1, y + dispRow - 1);
                    }
                }
            }
    }
    
    /**
     * Redraws the base-layer tiles that intersect with any of the given rects.
     */
    public final void paintRegions(Graphics g, Rect[] rects)
    {
        // Draw any bottom tile touching the given rects
        int
            visCols = getBufferWidth() / tileWidth + 3,
            visRows = getBufferHeight() / tileHeight + 3;
        int[][] visited = new int[visCols][visRows];

        int i;
        for (i = 0; i < rects.length && rects[i] != null; i++)
        {
            Rect current = rects[i];

            int lft = current.getX(),
                top = current.getY(),
                rgt = current.getRight() - 1,
                bot = current.getBottom() - 1,
                startCol = lft / tileWidth,
                startRow = top / tileHeight,
                endCol = rgt / tileWidth,
                endRow = bot / tileHeight,
                dispCol = cameraX / tileWidth,
                dispRow = cameraY / tileHeight;

            if (lft < 0) { --startCol; }
            if (top < 0) { --startRow; }
            if (rgt < 0) { --endCol;   }
            if (bot < 0) { --endRow;   }

            for (int y = startRow; y <= endRow; y++)
                for (int x = startCol; x <= endCol; x++)
                {
                    int cx = x - dispCol;
                    int cy = y - dispRow;

                    // Skip tiles outside the view
                    if (cx < -1 || cy < -1 ||
                            cx >= visCols-1 || cy >= visRows-1) { continue; }

                    visited[cx+1][cy+1] = 1;
                }
        }

        // Draw indicated regions
        int dispCol = cameraX / tileWidth,
            dispRow =  cameraY / tileHeight;

        g.setColor(random.nextInt(0xFFFFFF));
        for (int y = 0; y < visRows; y++)
            for (int x = 0; x < visCols; x++)
            {
                if (visited[x][y] == 1)
                {
                    // Only layer 0 is drawn, leaving overlays to paintOverlay.
                    drawTile(g, 0, x + dispCol - 1, y + dispRow - 1);
                }
            }
    }

    /** Does nothing for tile maps */
    public final void clearRegion(Graphics g, int ofx, int ofy, int w, int h)
    {
    }

    private void drawTile(Graphics g, int layer, int ix, int iy)
    {
        int endY = rows, endX = columns;
        int dx, dy;

        // Tiles outside the map are not drawn
        if (iy >= endY || ix >= endX || iy < 0 || ix < 0) { return; }

        dx = ix * tileWidth - cameraX;
        dy = iy * tileHeight - cameraY;

        // Draw tile
        int tileIndex = cells[layer][ix][iy];
        // Negative indices, including the -1 an incomplete stream can leave, draw nothing.
        if (tileIndex >= 0)
        {
            Image tile = tiles[tileIndex];
            if (tile != null)
            {
                g.drawImage(tile, dx, dy, 0);
            }
        }
    }

}
