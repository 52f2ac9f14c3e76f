/*
 * Runs a full-screen game loop on its own thread that draws into an off-screen image and copies
 * that image onto the canvas, rotated and centred to fit the screen. Each unpaused frame of run
 * either animates the first queued dialog inside a growing or shrinking centred clip, or calls
 * repaintDirty, which scrolls the image by the camera movement, clears changed regions,
 * depth-sorts and paints the registered viewports and drops finished ones. After that, update,
 * repaint and serviceRepaints run, and the thread sleeps to hold frameRate. Key events go to the
 * first queued dialog when there is one, otherwise to the onKeyPressed/onKeyReleased hooks. While
 * paused, the loop only repaints the buffer under a pause box.
 */
package game.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Rect;

public class GameScreen extends Canvas implements Runnable, CommandListener {

    /**
     * Off-screen image that all frame drawing targets; paint copies it to the screen, and
     * createBuffer replaces it.
     */
    private Image buffer;
    // 0 = upright, 1 = rotated 90, 2 = rotated 180, 3 = rotated 270
    private int orientation = 0;
    private Thread thread;
    /**
     * When set, the next repaintDirty clears the whole view instead of only the viewports' old and
     * new rects. It starts set and is set again by requestFullRepaint and when the last transition
     * leaves the queue.
     */
    private boolean bFullRepaint = true;
    private int numSprites = 0;
    /**
     * Only the first numSprites entries are live. The array grows in steps of 16 and is reordered
     * by depth and compacted in repaintDirty.
     */
    private Viewport[] sprites = new Viewport[16];
    private int screenWidth = 0;
    private int screenHeight = 0;
    private boolean paused = false;
    /**
     * FIFO of Dialog objects; only element 0 is animated and receives keys, and it is removed once
     * its state reaches CLOSED.
     */
    private Vector transitionQueue = new Vector();
    protected BitmapFont defaultFont;
    /**
     * Target frames per second, used as a budget of 1000 / frameRate ms per frame; for example 50
     * gives 20 ms, and it must not be zero.
     */
    public int frameRate = 50;
    /**
     * Volatile because stop may be called from another thread while run reads this flag on the
     * loop thread.
     */
    private volatile boolean terminated = false;
    private EMIDlet midlet;
    /**
     * Together with wasPaused, remembers the pause state across hideNotify/showNotify, so a screen
     * that was already paused before being hidden stays paused when shown again.
     */
    private boolean suspended = false;
    private boolean wasPaused = false;

    public final void setMidlet(EMIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Called when the canvas leaves the display; the current pause state is saved before the pause
     * is forced.
     */
    protected void hideNotify() {
        suspended = true;
        wasPaused = paused;
        setPaused(true);
    }

    /**
     * Restores the saved state only after a matching hideNotify, so the first show leaves the
     * pause state untouched.
     */
    protected void showNotify() {
        if (suspended) {
            setPaused(wasPaused);
            suspended = false;
        }
    }

    /**
     * Calls pause or resume only when the value changes, so overrides see each change once. Note
     * that keyReleased clears paused directly and bypasses resume.
     */
    public final void setPaused(boolean value) {
        if (paused != value) {
            if (value) {
                pause();
            } else {
                resume();
            }
        }
    }

    protected void pause() {
        paused = true;
    }

    protected void resume() {
        paused = false;
    }

    /**
     * Full-screen mode is set before the size is read, so the buffer matches the full-screen
     * canvas; the orientation is then decided in paint.
     */
    public GameScreen() {

        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        createBuffer(screenWidth, screenHeight, false);

        defaultFont = new BitmapFont("ec", 12);
    }

    public final void vibrate(int ms) {
        if (midlet != null) {
            Display.getDisplay(midlet).vibrate(ms);
        }
    }

    /**
     * The loop is flagged to stop first; without a midlet set, only the loop stops.
     */
    public final void exit() {

        // Tidy up before termination

        stop();

        if (midlet != null) {
            midlet.shutdown();
        }

    }

    public void stop() {

        // sets terminated so that the run loop exits

        terminated = true;
    }

    public final BitmapFont getDefaultFont() {
        return defaultFont;
    }

    /**
     * Marks the dialog OPENING, so run starts its opening animation without calling open. Dialogs
     * queued behind it wait until the earlier ones reach CLOSED.
     */
    public final void addTransition(Dialog dialog) {
        dialog.state = Dialog.OPENING;
        transitionQueue.addElement(dialog);
    }

    public final Image getBuffer() {
        return buffer;
    }

    /**
     * When the array is full, it is copied into one 16 entries longer; for example, adding a 17th
     * sprite grows the length from 16 to 32.
     */
    public final void addSprite(Viewport sprite) {

        if (numSprites >= sprites.length) {
            Viewport[] temp = new Viewport[sprites.length + 16];

            for (int n = 0; n < sprites.length; n++) {
                temp[n] = sprites[n];
            }

            sprites = temp;
        }

        sprites[numSprites++] = sprite;
    }

    public final void clearSprites() {
        sprites = new Viewport[16];
        numSprites = 0;
    }

    /**
     * World position of the buffer's top-left corner. The last values hold the camera at the
     * previous repaintDirty, and the difference between the two is the scroll distance.
     */
    protected int cameraX = 0;
    private int lastCameraX = 0;
    protected int cameraY = 0;
    private int lastCameraY = 0;

    public final int getCameraX() {
        return cameraX;
    }

    public final int getCameraY() {
        return cameraY;
    }

    public final void setCamera(int x, int y) {
        cameraX = x;
        cameraY = y;
    }

    public final void requestFullRepaint() {
        bFullRepaint = true;
    }

    /**
     * Returns a new array of the first numSprites entries, holding the same Viewport objects, so
     * callers can keep it while repaintDirty reorders or compacts the internal array.
     */
    public final Viewport[] getSprites() {
        Viewport[] copy = new Viewport[numSprites];

        for (int n = 0; n < copy.length; n++) {
            copy[n] = sprites[n];
        }

        return copy;
    }

    /**
     * Matches are gathered into an array sized for every sprite, then trimmed to the match count.
     * For example, x=10 and width=20 give a test rect that starts at 11 and is 18 wide.
     */
    public final Viewport[] getSpritesIn(int x, int y, int width, int height) {
        int index = 0;
        Viewport[] sprites = getSprites();
        Viewport[] copy = new Viewport[sprites.length];
        // The rect is shrunk by one pixel on each side, and every sprite that overlaps what is
        // left of it is returned.
        Rect s = new Rect(1 + x, 1 + y, width - 2, height - 2);

        for (int n = 0; n < sprites.length; n++) {
            Viewport sprite = sprites[n];             // get current sprite

            if (s.contains(sprite.getRect())) {
                copy[index++] = sprite;
            }
        }

        Viewport[] temp = new Viewport[index];
        for (int n = 0; n < index; n++) {
            temp[n] = copy[n];
        }

        return temp;    // return sprites
    }

    /**
     * The test is half-open: a point on the left or top edge hits, while a point equal to getRight
     * or getBottom does not. Hits come back in array order, which is depth order after the last
     * repaintDirty.
     */
    public final Viewport[] getSpriteAt(int x, int y) {

        int index = 0;

        Viewport[] sprites = getSprites();
        Viewport[] copy = new Viewport[sprites.length];

        for (int n = 0; n < sprites.length; n++) {
            Viewport sprite = sprites[n];
            Rect rect = sprite.getRect();
            int left = rect.getX();
            int top = rect.getY();
            int right = rect.getRight();
            int bottom = rect.getBottom();

            // check that the point is within the sprite's bounds
            if (x >= left && x < right && y >= top && y < bottom) {
                copy[index++] = sprite;
            }
        }

        Viewport[] temp = new Viewport[index];
        for (int n = 0; n < index; n++) {
            temp[n] = copy[n];
        }

        return temp;    // return sprites
    }

    /**
     * Returns 0 while no buffer exists.
     */
    public final int getBufferWidth() {
        if (buffer != null) {
            return buffer.getWidth();
        } else {
            return 0;
        }
    }

    public final int getBufferHeight() {
        if (buffer != null) {
            return buffer.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * The thread is created on the first call and reused afterwards.
     */
    public final void start() {
        if (thread == null) {
            thread = new Thread(this);
        }
        thread.start();
    }

    public final int getOrientation() {
        return orientation;
    }

    /**
     * Makes a new mutable image. With keep, the old contents are copied to its top-left corner,
     * and anything outside the new size is clipped off.
     */
    public void createBuffer(int width, int height, boolean keep) {
        Image image = Image.createImage(width, height);
        if (buffer != null) {
            if (keep) {
                image.getGraphics().drawImage(buffer, 0, 0, 0);
            }
        }

        buffer = image;
    }

    /**
     * Peeks without removing; run removes the head once its state is CLOSED.
     */
    protected final Dialog getCurrentTransition() {
        if (transitionQueue.size() > 0) {
            return (Dialog) transitionQueue.elementAt(0);
        }

        return null;
    }

    /**
     * frameCount counts unpaused frames. jumpCount counts measured frames, and frameTimes is a
     * ring of the last two frame durations used to smooth the sleep time. busy is true while
     * transitions are being shown.
     */
    protected int frameCount = 0;
    private int jumpCount = 0;
    private long[] frameTimes = new long[2];
    private boolean busy = false;

    /**
     * Loops until stop is called. Each unpaused frame draws a transition or the dirty regions into
     * the buffer, then calls update, then pushes the buffer to the screen and sleeps for the rest
     * of the frame budget.
     */
    public void run() {
        long delay;
        long pause;
        Dialog dialog;

        while (!terminated) {
            if (!paused) {
                this.frameCount++;

                delay = System.currentTimeMillis();

                dialog = getCurrentTransition();
                if (dialog != null) {
                    if (!busy) {
                        busy = true;
                    }

                    // A queued dialog that is still CLOSED has open called on it before it is
                    // animated.
                    if (dialog.state == Dialog.CLOSED) {
                        dialog.open();
                    }

                    // 1 = appearing
                    if (dialog.state == Dialog.OPENING) {
                        // The timer grows in steps of 0.1, so the opening takes about ten frames.
                        // The visible rect is the clip size scaled by the timer and centred; for
                        // example, a clip width of 240 with timer 0.5 gives width 120 at x = 120 -
                        // 60 = 60.
                        if (dialog.timer < 1.0) {
                            double value = dialog.timer;
                            Graphics g = buffer.getGraphics();

                            // A fresh Graphics from an Image has its clip set to the whole image,
                            // so these clip values are the buffer's dimensions.
                            int width = (int) (g.getClipWidth() * value);
                            int height = (int) (g.getClipHeight() * value);
                            int x = g.getClipWidth() / 2 - width / 2;
                            int y = g.getClipHeight() / 2 - height / 2;

                            int clipX = g.getClipX();
                            int clipY = g.getClipY();
                            int clipW = g.getClipWidth();
                            int clipH = g.getClipHeight();

                            // wipe and clip the display
                            g.setColor(0);
                            // The whole buffer is blacked out first, so only the centred rect
                            // shows the dialog and the game image behind it disappears.
                            g.fillRect(0, 0, clipW, clipH);
                            g.setClip(x, y, width, height);

                            // change the dialog drawing to use this clipping region
                            dialog.paint(g);
                            g.setClip(clipX, clipY, clipW, clipH);

                            dialog.timer += 0.1;
                        } else {
                            // On reaching 1.0 the state becomes OPEN, and the OPEN check below
                            // paints the dialog in full during the same frame.
                            dialog.timer = 0.0;
                            dialog.state = Dialog.OPEN;
                        }
                    // 3 = dismissing
                    } else if (dialog.state == Dialog.CLOSING) {
                        if (dialog.timer < 1.0) {
                            // Mirrors the opening by using 1 - timer, so the rect shrinks from
                            // full size toward nothing.
                            double value = 1.0 - dialog.timer;
                            Graphics g = buffer.getGraphics();

                            int width = (int) (g.getClipWidth() * value);
                            int height = (int) (g.getClipHeight() * value);
                            int x = g.getClipWidth() / 2 - width / 2;
                            int y = g.getClipHeight() / 2 - height / 2;

                            int clipX = g.getClipX();
                            int clipY = g.getClipY();
                            int clipW = g.getClipWidth();
                            int clipH = g.getClipHeight();

                            // wipe and clip the display
                            g.setColor(0);
                            g.fillRect(0, 0, clipW, clipH);
                            g.setClip(x, y, width, height);

                            // change the dialog drawing to use this clipping region
                            dialog.paint(g);
                            g.setClip(clipX, clipY, clipW, clipH);

                            dialog.timer += 0.1;
                        }

                        // Checked separately so that the frame which pushes the timer to 1.0 also
                        // marks the dialog CLOSED, letting it be removed in that same frame.
                        if (dialog.timer >= 1.0) {
                            dialog.timer = 0.0;
                            dialog.state = Dialog.CLOSED;
                        }
                    }

                    // 2 = open
                    if (dialog.state == Dialog.OPEN) {
                        // An open dialog is painted in full over the buffer every frame and stays
                        // until its state is set to CLOSING.
                        dialog.paint(buffer.getGraphics());
                    }

                    if (dialog.state == Dialog.CLOSED) {
                        transitionQueue.removeElement(dialog);
                    }
                } else {
                    // ensure a full repaint once the last transition has gone
                    if (busy) {
                        // The dialog drew over the whole buffer, so a repaint of only the sprite
                        // rects would leave parts of it behind.
                        busy = false;
                        this.bFullRepaint = true;
                    }

                    repaintDirty();
                }

                // update runs after the buffer has been drawn, so state changes it makes are shown
                // in the next frame's buffer.
                update();
                repaint();

                // With a two-entry ring, this collects garbage every other frame.
                if (this.jumpCount % this.frameTimes.length == 0) {
                    System.gc();
                }
                // serviceRepaints blocks until paint has finished, so the measured time includes
                // copying the buffer to the screen.
                serviceRepaints();

                // measure the ms taken render the screen
                delay = System.currentTimeMillis() - delay;

                // can't have a zero-length delay
                if (delay < 15) {
                    // Frames shorter than 15 ms are recorded as 15 ms.
                    delay = 15;
                }

                // Once more than two frames have been measured, the average of the last two is
                // used instead; for example, 18 and 22 give 20.
                this.frameTimes[this.jumpCount++ % this.frameTimes.length] = delay;
                if (this.jumpCount > this.frameTimes.length) {
                    long value = 0;

                    for (int n = 0; n < this.frameTimes.length; n++) {
                        value += this.frameTimes[n];
                    }

                    delay = value / this.frameTimes.length;
                }

                // Sleeps for the rest of the budget. At 50 fps, a 15 ms frame sleeps 5 ms, while a
                // 25 ms frame gives a negative pause and no sleep.
                pause = (1000 / this.frameRate) - delay;
                if (pause > 1000 / this.frameRate) {
                    pause = (1000 / this.frameRate);
                }
                if (pause > 0) {
                    try {
                        Thread.sleep(pause);
                    } catch (Exception e) {
                    }
                }
            } else {
                // While paused, update is skipped; the screen is only redrawn, so the pause box
                // shows, at roughly 30 frames a second.
                repaint();
                serviceRepaints();
                // ensure it's completed
                serviceRepaints();
                try {
                    Thread.sleep(33);
                } catch (Exception e) {
                }
            }
        }
    }

    public void update() {
        // override this to handle input and updating
    }

    /**
     * Builds a list of world-space regions to clear, clears them, paints the viewports in depth
     * order over them, then compacts out finished viewports. The regions array holds two rects per
     * viewport plus four spares, which is enough for the scroll strips.
     */
    public void repaintDirty() {
        if (buffer != null) {
            int numToRemove = 0;
            int rect = 0;
            Viewport[] viewports = getSprites();
            Rect[] regions = new Rect[(viewports.length << 1) + 4];
            Graphics g = buffer.getGraphics();

            int w = getBufferWidth();
            int h = getBufferHeight();
            // scrolling has changed
            int dx = this.cameraX - this.lastCameraX;
            int dy = this.cameraY - this.lastCameraY;
            // copyArea moves the existing pixels opposite to the camera movement, and only the
            // exposed strips are queued for clearing. For example, if the camera moves right by 8
            // on a 240-wide buffer, the content shifts left 8 and the strip at world x
            // cameraX+232, 8 wide, is cleared.
            if (dx != 0 || dy != 0) {
                // shift the buffer contents by the scrolled distance
                g.copyArea(0, 0, getBufferWidth(), getBufferHeight(), -dx, -dy, Graphics.TOP | Graphics.LEFT);

                int x, y, width, height;
                if (dx > 0) {
                    x = this.cameraX + w - dx;
                    y = this.cameraY;
                    width = dx;
                    height = h;
                    regions[rect++] = new Rect(x, y, width, height);
                } else if (dx < 0) {
                    x = this.cameraX;
                    y = this.cameraY;
                    width = -dx;
                    height = h;
                    regions[rect++] = new Rect(x, y, width, height);
                }

                if (dy > 0) {
                    x = this.cameraX;
                    y = this.cameraY + h - dy;
                    width = w;
                    height = dy;

                    regions[rect++] = new Rect(x, y, width, height);
                } else if (dy < 0) {
                    x = this.cameraX;
                    y = this.cameraY;
                    width = w;
                    height = -dy;

                    regions[rect++] = new Rect(x, y, width, height);
                }
            }

            // remember the camera position for the next frame
            this.lastCameraX = this.cameraX;
            this.lastCameraY = this.cameraY;

            // A full repaint queues one rect covering the whole view. rect is not advanced, but
            // paintRegions stops at the first null anyway.
            if (this.bFullRepaint) {
                this.bFullRepaint = false;

                // repaint the whole buffer
                regions[rect] = new Rect(this.cameraX, this.cameraY, this.getBufferWidth(), this.getBufferHeight());
            } else {
                // Otherwise each viewport's previous rect is cleared so its old image is erased,
                // and its current rect is cleared so it is redrawn over a clean background.
                for (int i = 0; i < viewports.length; i++) {
                    Viewport viewport = sprites[i];        // get current sprite
                    regions[rect++] = viewport.getPrevRect();
                    regions[rect++] = viewport.getRect();
                }
            }

            paintRegions(g, regions);

            // depth-sort position of viewports
            for (int n = 0; n < this.numSprites - 1; n++) {
                for (int i = n + 1; i < this.numSprites; i++) {
                    if (this.sprites[i].getDepth()
                            < this.sprites[n].getDepth()) {
                        // swap positions
                        Viewport v = this.sprites[i];
                        sprites[i] = this.sprites[n];
                        sprites[n] = v;
                    }
                }
            }

            // Finished viewports are counted and not painted. Visible ones are painted shifted by
            // the negative camera position, which turns world coordinates into buffer coordinates.
            // remember is called on each viewport, whether painted or not.
            for (int index = 0; index < viewports.length; index++) {
                Viewport viewport = sprites[index];    // get current sprite
                if (viewport.isFinished()) {
                    numToRemove++;
                } else if (viewport.isVisible()) {
                    if (!viewport.isFinished()) {
                        viewport.paint(g, -this.cameraX, -this.cameraY);
                    }
                }

                viewport.remember();
            }

            // Hook for drawing on top of the viewports, given the same regions that were cleared.
            paintOverlay(g, regions);

            if (numToRemove > 0) {
                // Unfinished viewports are moved forward in order and the count drops once for
                // each finished one. Entries past the new count are left in place but are no
                // longer live.
                int length = this.numSprites;
                int index = 0;

                for (int i = 0; i < length; i++) {
                    Viewport viewport = this.sprites[i];
                    if (viewport != null) {
                        if (!viewport.isFinished()) {
                            this.sprites[index++] = viewport;
                        } else {
                            this.numSprites--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops at the first null, since regions are filled from the front.
     */
    public void paintRegions(Graphics g, Rect[] rects) {
        for (int i = 0; i < rects.length; i++) {
            Rect r = rects[i];
            if (r == null) {
                break;
            }
            clearRegion(g, r.getX(), r.getY(), r.getWidth(), r.getHeight());
        }
    }

    public void paintOverlay(Graphics g, Rect[] rects) {
    }

    /**
     * The default clear fills black at the buffer position. For example, region x=100 with cameraX
     * 40 is filled at 60. Subclasses override this to redraw a background.
     */
    public void clearRegion(Graphics g, int x, int y, int width, int height) {
        // work out the view offset into the sprite given our current camera position
        int drawX = x - this.cameraX;
        int drawY = y - this.cameraY;

        g.setColor(0x000000);
        g.fillRect(drawX, drawY, width, height);
    }

    public void commandAction(Command command, Displayable screen) {
    }

    /**
     * Forwards repeats to the current dialog's onKeyReleased; with no dialog, repeats are ignored.
     */
    protected void keyRepeated(int keyCode) {
        Dialog transition = this.getCurrentTransition();
        if (transition != null) {
            transition.onKeyReleased(keyCode);
        }
    }

    /**
     * Unlike keyReleased, there is no pause check here, so presses reach the hook or dialog even
     * while paused.
     */
    public void keyPressed(int keyCode) {
        Dialog transition = this.getCurrentTransition();
        if (transition == null) {
            onKeyPressed(keyCode);
        } else {
            transition.onKeyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        // While paused, only FIRE has an effect, and it unpauses by clearing the flag directly;
        // every other key is swallowed.
        if (paused) {
            int action = translateAction(keyCode);
            if (action == Canvas.FIRE) {
                paused = false;
            }

            return;
        }

        Dialog transition = this.getCurrentTransition();
        if (transition == null) {
            onKeyReleased(keyCode);
        } else {
            // A queued dialog receives the release through handleKey rather than onKeyReleased.
            transition.handleKey(keyCode);
        }
    }

    public void onKeyReleased(int keyCode) {
    }

    public void onKeyPressed(int keyCode) {
    }

    /**
     * Maps the device's game actions onto the rotated buffer; for example, with orientation 1,
     * LEFT becomes DOWN. Non-directional actions such as FIRE fall through the inner switch and
     * are returned unchanged.
     */
    public final int translateAction(int keyCode) {
        int action = getGameAction(keyCode);

        // must do this as the phone reports actions in portrait mode
        switch (this.orientation) {
            default:
            case 0:
                return action;
            case 1:
                switch (action) {
                    case Canvas.LEFT:
                        return Canvas.DOWN;
                    case Canvas.RIGHT:
                        return Canvas.UP;
                    case Canvas.UP:
                        return Canvas.LEFT;
                    case Canvas.DOWN:
                        return Canvas.RIGHT;
                }
                break;
            case 2:
                switch (action) {
                    case Canvas.LEFT:
                        return Canvas.RIGHT;
                    case Canvas.RIGHT:
                        return Canvas.LEFT;
                    case Canvas.UP:
                        return Canvas.DOWN;
                    case Canvas.DOWN:
                        return Canvas.UP;
                }
                break;
            case 3:
                switch (action) {
                    case Canvas.LEFT:
                        return Canvas.UP;
                    case Canvas.RIGHT:
                        return Canvas.DOWN;
                    case Canvas.UP:
                        return Canvas.RIGHT;
                    case Canvas.DOWN:
                        return Canvas.LEFT;
                }
                break;
        }

        return action;
    }
    /**
     * paintCount limits the border fill to one paint in 16. offsetX and offsetY hold the screen
     * position where the buffer was last drawn.
     */
    private int paintCount = 0;
    protected int offsetX, offsetY;

    /**
     * Picks an orientation from the screen and buffer shapes, fills the border around the buffer
     * now and then, draws the buffer with the matching rotation, and overlays a pause box while
     * paused.
     */
    public void paint(Graphics g) {
        if (buffer != null) {
            int transform = 0;
            int x = 0, y = 0;
            int bufferW = getBufferWidth();
            int bufferH = getBufferHeight();
            int screenW = getWidth();
            int screenH = getHeight();

            // rotate the buffer when it is taller than a landscape screen
            if (screenW > screenH && bufferH > screenH) {
                this.orientation = 3;
            } // or wider than a portrait screen
            else if (screenH > screenW && bufferW > screenW) {
                this.orientation = 1;
            } // otherwise draw it upright
            else {
                this.orientation = 0;
            }

            int destWidth = bufferW + x;
            int destHeight = bufferH + y;

            switch (this.orientation) {
                default:
                case 0:
                    x = (screenW / 2) - (bufferW / 2);
                    y = (screenH / 2) - (bufferH / 2);
                    transform = Sprite.TRANS_NONE;
                    break;
                case 1:
                    // For quarter turns, the buffer's width and height swap on screen. With the
                    // example above, x = 160 - 160 = 0 and y = 120 - 120 = 0, and the far edges
                    // become 320 and 240.
                    x = (screenW / 2) - (bufferH / 2);
                    y = (screenH / 2) - (bufferW / 2);

                    destWidth = x + bufferH;
                    destHeight = y + bufferW;
                    transform = Sprite.TRANS_ROT90;
                    break;
                case 2:
                    x = (screenW / 2) - (bufferW / 2);
                    y = (screenH / 2) - (bufferH / 2);
                    transform = Sprite.TRANS_ROT180;
                    break;
                case 3:
                    x = (screenW / 2) - (bufferH / 2);
                    y = (screenH / 2) - (bufferW / 2);

                    destWidth = x + bufferH;
                    destHeight = y + bufferW;
                    transform = Sprite.TRANS_ROT270;
                    break;
            }

            Image image = buffer;

            String[] lines = null;

            // fill clip surrounding the buffer
            if ((paintCount & 15) == 0) {
                g.setColor(0x202020);

                // surrounding left
                if (x > 0) {
                    int left = 0;
                    int top = 0;
                    int width = x;
                    int height = screenH;
                    g.fillRect(left, top, width, height);
                }

                // surrounding right
                int left = destWidth;
                int top = 0;
                int width = screenW - destWidth;
                int height = screenH;
                if (width > 0) {
                    g.fillRect(left, top, width, height);
                }

                // surrounding top
                if (y > 0) {
                    left = 0;
                    top = 0;
                    width = screenW;
                    height = y;
                    g.fillRect(left, top, width, height);
                }

                // surrounding bottom
                left = 0;
                top = destHeight;
                width = screenW;
                height = screenH - destHeight;
                if (height > 0) {
                    g.fillRect(left, top, width, height);
                }
            }

            this.paintCount++;

            // Anchor 0 is treated as TOP|LEFT, so x,y is the top-left corner of the image after
            // the transform.
            g.drawRegion(image, 0, 0, bufferW, bufferH, transform, x, y, 0);
            this.offsetX = x;
            this.offsetY = y;

            if (paused) {
                int clipX = g.getClipX();
                int clipY = g.getClipY();
                int clipWidth = g.getClipWidth();
                int clipHeight = g.getClipHeight();
                Font font = g.getFont();
                int midX = clipX + (clipWidth / 2);
                int midY = clipY + (clipHeight / 2);

                lines = new String[]{"Paused.", "Press fire to resume"};

                int boxWidth = clipWidth - 4;
                // The box is the clip width less 4, and one line taller than the text; for
                // example, a font height of 16 gives a 48-pixel box, with the text starting 16
                // above the middle.
                int boxHeight = font.getHeight() * (lines.length + 1);
                int boxX = midX - (boxWidth / 2);
                int boxY = midY - (boxHeight / 2);

                // Dark red fill with a white outline inset by one pixel.
                g.setColor(0x00800000);
                g.fillRect(boxX, boxY, boxWidth, boxHeight);

                g.setColor(0x00ffffff);
                g.drawRect(boxX + 1, boxY + 1, boxWidth - 1, boxHeight - 1);

                // draw the text
                int cursorY = midY - font.getHeight();
                for (int n = 0; n < lines.length; n++) {
                    String text = lines[n];
                    int textWidth = font.stringWidth(text);

                    // centre horizontally
                    g.drawString(text, midX - (textWidth / 2), cursorY, Graphics.LEFT | Graphics.TOP);

                    // advance the cursor
                    cursorY += font.getHeight();
                }
            }
        }
    }
}
