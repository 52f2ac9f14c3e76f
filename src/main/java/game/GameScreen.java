/*
 * Runs a tile-based digging game on a fixed 288x240 back buffer: a title menu, a level intro, the
 * play loop, a score tally and a game over sequence. repaintDirty picks one of these each frame
 * from inGame, showingResults and timer, and only the play branch calls updateGame and the base
 * class repaint. update checks for the end of a level and runs the death countdown. loadLevel
 * reads the map's two layers to place sprites and reset per-level state, while lives, level,
 * score, volume and high scores are written to recordStore as strings under fixed keys. Key
 * presses only store a pending step, which the player takes up on whole tiles.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.graphics.BitmapFont;
import game.graphics.ImageCache;
import game.graphics.TileMap;
import game.graphics.Viewport;

import unnamed.RecordStore;
import unnamed.SoundPlayer;

public final class GameScreen extends TileMap {
    /**
     * Length of the death sequence in update ticks. deathTimer starts here, and the game over
     * letters use the first 50 of these ticks to move into place.
     */
    private static final int EXIT_TICKS = 150;
    /**
     * Ticks the score screen stays up. resultTimer counts down from this, and a resultTimer of 0
     * means no tally is running, so the next results frame starts a new one.
     */
    private static final int RESULT_TICKS = 500;
    /**
     * Copied into the inherited frameRate in the constructor.
     */
    private static final int TARGET_FPS = 30;
    /**
     * Starting value of timeLimit. The level intro counts timer down from it, one tick per
     * repainted frame, before play begins.
     */
    private static final int TIME_LIMIT = 2000;

    private HeroSprite player;
    private PlayerState[] levels;
    private PlayerState currentLevel;
    /**
     * Score at the moment the level was loaded. The tally adds this level's points on top of it
     * every frame, so repeating the calculation never counts points twice.
     */
    private int baseScore = 0;
    private int totalScore = 0;

    /**
     * Held direction in pixels per step: -2, 0 or 2 on each axis. A key press sets at most one
     * axis, because a press is ignored while the other axis is non-zero. Key releases, resume and
     * loadLevel zero them.
     */
    private int pendingDx = 0;
    private int pendingDy = 0;
    /**
     * Set when the power bar timer drains to zero. update ends the level on it and clears it
     * again.
     */
    private boolean levelDone = false;
    private Random random = new Random();

    private int timeLimit = TIME_LIMIT;
    /**
     * Intro countdown. While it is above 0, repaintDirty draws the level intro, or ends the game
     * when no lives are left, instead of playing.
     */
    private int timer = 0;
    /**
     * True from the end of a level until the score screen's resultTimer runs out.
     */
    private boolean showingResults = false;
    /**
     * Score last written to recordStore under "score", so the tally writes only when the value
     * changes rather than on every frame.
     */
    private int shownScore = 0;
    /**
     * Number of ticks the intro and score panels take to slide in or out. Fire skips an intro or
     * tally by jumping its countdown to this value, which leaves exactly the slide-out to play.
     */
    private int scrollSpeed = 25;

    private Image arrowImage;
    private Image[][] headImages;
    private Image[][] bodyImages;
    private Image[][] tailImages;
    private Image[][] matterImages;
    /**
     * The letters of "level" plus two digits. The null entry leaves a 24 pixel gap where a space
     * would be.
     */
    private LetterTile[] titleLetters;
    private GameOverLetter[] gameOverLetters;
    /**
     * Null until the player reaches the docking sprite. While set, updateGame drains or refills
     * the level's timer and mirrors it into this bar.
     */
    private PowerBar powerBar;
    private LampSprite lamp;
    private boolean inGame = false;
    private int lives = 3;
    /**
     * The lives value last written to recordStore under "lives", used to skip repeat writes.
     * During movement it may hold lives - 1 instead of lives.
     */
    private int displayedLives = 3;
    private boolean playerDead = false;
    /**
     * Counts down the death sequence. 0 means none is running, and a negative value set by Fire
     * ends it on the next tick.
     */
    private int deathTimer = 0;
    private SoundPlayer soundManager;
    private PauseMenu pauseScreen;
    private int volume = 1;
    /**
     * Highest level index reached, loaded from and saved under "highlevel".
     */
    private int highestLevel = 0;
    public RecordStore recordStore;
    /**
     * Level whose result the score screen shows. Before another level takes its place, it is reset
     * with start(stage).
     */
    private PlayerState finishedLevel = null;
    private StatusPanel hud;
    private BitmapFont font;
    private boolean vibrationOn = true;
    /**
     * Set once play passes the last entry of levels. It is handed to each new Centipede and to the
     * high score screen.
     */
    public boolean allLevelsDone = false;
    /**
     * Value of allLevelsDone before the latest advance, so the score screen of the final level
     * still draws the centipede icon from the earlier image row.
     */
    private boolean lastAllDone = false;

    /**
     * Step actually applied to the player this frame. It is copied from pendingDx/pendingDy only
     * on whole tiles and zeroed by anything that blocks the way.
     */
    private int stepX = 0;
    private int stepY = 0;
    private int frameCounter = 0;
    /**
     * Score screen countdown. It also drives the panel slide and the tally run-up through the
     * ticks elapsed since RESULT_TICKS.
     */
    private int resultTimer = 0;
    private WaveLetter[] resultLetters;
    /**
     * Loaded the first time the menu is drawn. loadLevel drops it, so returning to the menu
     * reloads it and restarts the menu music.
     */
    private Image logoImage = null;
    private int frameTick;
    /**
     * Weighted list of directions for one centipede turn. At most three directions survive the
     * no-reverse rule, and only the straight one is repeated, up to 10 times, so at most 10 + 1 +
     * 1 = 12 entries are used.
     */
    private int[] turnChoices = new int[14];
    /**
     * True only for frames that ran the play loop. paint and the right soft key check it.
     */
    private boolean playing = false;
    private int menuIndex = 0;
    /**
     * Order matters: onKeyReleased picks the menu action by index into this array.
     */
    private String[] menuItems = {
        "START GAME", "HIGH SCORES", "SETTINGS", "INSTRUCTIONS", "ABOUT", "QUIT"
    };

    /**
     * Loads the shared images and the stored volume and highest level, builds the level table and
     * then opens the intro transition. Stored numbers are parsed with Integer.parseInt, so each
     * stored value must be a decimal integer.
     */
    public GameScreen() {
        super(ImageCache.loadTiles("/map/tiles.png", 16, 16));
        this.frameRate = TARGET_FPS;
        this.soundManager = new SoundPlayer(this);
        this.arrowImage = ImageCache.loadImage("/img/darrow.png", false);
        this.recordStore = new RecordStore("podos");

        String volumeText;
        if ((volumeText = this.recordStore.get("volmusic")) != null) {
            this.volume = Integer.parseInt(volumeText);
        }
        // Applied even when nothing was stored, so sound starts at the default level 1.
        this.applyVolume();
        String highestText;
        if ((highestText = this.recordStore.get("highlevel")) != null) {
            this.highestLevel = Integer.parseInt(highestText);
        }

        this.player = new HeroSprite();
        this.hud = new StatusPanel(this);
        // Added here and again by loadLevel, which clears all sprites first.
        this.addSprite(this.player);
        this.headImages = ImageCache.loadGrid("/img/centipede0(head).png", 16, 16, true);
        this.bodyImages = ImageCache.loadGrid("/img/centipede0(body).png", 16, 16, true);
        this.tailImages = ImageCache.loadGrid("/img/centipede0(tail).png", 16, 16, true);
        this.matterImages = ImageCache.loadGrid("/img/matter.png", 16, 16, true);
        this.baseIndex = 0;
        this.font = new BitmapFont("ecstroke", 12);
        // Fifty levels in play order. loadLevel takes the index modulo this length, so stage 50
        // wraps back to level 0.
        this.levels = new PlayerState[]{
            new PlayerState("/map/MA001.map", 0, "A DAY IN PARADISE\n\nLet's start nice and easy"),
            new PlayerState("/map/P01.map", 0, "BLAST FROM THE PAST\n\nSeen it before?\nA bit more pressure this time"),
            new PlayerState("/map/robin-006.map", 0, "NOTHING BUT THE SKULL\n\nNevermind the mines for now"),
            new PlayerState("/map/P001.map", 1, "CIRCLE OF LIFE\n\nBe careful how you dig, or\nit may come back to haunt you!"),
            new PlayerState("/map/MA002.map", 4, "GARDEN SQUARE\n\nWatch those mines!"),
            new PlayerState("/map/MA003.map", 3, "DESERT STORM\n\nAgain... Stay away from the mines!"),
            new PlayerState("/map/MA013.map", 3, "MYSTERIES OF THE DEEP"),
            new PlayerState("/map/MA007.map", 2, "TIME STANDS STILL\n\nWatch those toxic waste barrels\nIf you happen to hit one\n - get out of there!"),
            new PlayerState("/map/MA011.map", 3, "RUN BABY RUN\n\nPODOS don't like toxic waste,\nbut they won't die from it.\n - You will though..."),
            new PlayerState("/map/robin-009.map", 2, "COOL DOWN\n\nNo need to rush"),
            new PlayerState("/map/MA012.map", 2, "DO THE LAMBADA"),
            new PlayerState("/map/MA017.map", 2, "WATERFALLS"),
            new PlayerState("/map/MA009.map", 4, "YOU ASKED FOR IT\n\nCareful with that dynamite.\nIt makes cool fireworks\nfor the brave though"),
            new PlayerState("/map/MA039.map", 4, "HOLD YOUR BREATH\n\nKeep your eyes open and\nyou will learn something\nuseful for the future"),
            new PlayerState("/map/MA040.map", 0, "FOUR FACED GUARD\n\nThey're not always green"),
            new PlayerState("/map/robin-012.map", 1, "IMPACT\n\nThis one's a bit obvious, even\nif you havn't gotten it yet"),
            new PlayerState("/map/robin-001.map", 1, "HOURS OF WORK"),
            new PlayerState("/map/MA004.map", 0, "WHISKEY IN THE JAR"),
            new PlayerState("/map/MA016.map", 2, "BLACK DIAMOND\n\nWatch carefully\nIt looks like your'e not the\nonly one who can trigger mines"),
            new PlayerState("/map/MA026.map", 4, "THREE WALLS\n\nUse that dynamite wisely"),
            new PlayerState("/map/MA038.map", 1, "PRIVATE LOCK-UP"),
            new PlayerState("/map/MA005.map", 0, "WISH YOU WERE HERE\n\nBack to basics"),
            new PlayerState("/map/MA006.map", 1, "LORD OF THE BLINGS"),
            new PlayerState("/map/MA008.map", 2, "NOT AGAIN!"),
            new PlayerState("/map/MA023.map", 3, "SIX PACK"),
            new PlayerState("/map/MA031.map", 3, "SERIAL KILLER"),
            new PlayerState("/map/robin-002.map", 3, "BOMB FOR OIL\n\nWatch out for chain reactions"),
            new PlayerState("/map/MA025.map", 1, "MAXIMUM SECURITY"),
            new PlayerState("/map/MA024.map", 0, "AHYO"),
            new PlayerState("/map/MA035.map", 0, "BE THERE OR BE SQUARE"),
            new PlayerState("/map/MA010.map", 1, "CARPE DIEM\n\nFrom now on your'e on your own!"),
            new PlayerState("/map/MA014.map", 4, "BITE THE DUST"),
            new PlayerState("/map/MA018.map", 3, "GARDEN OF OIL"),
            new PlayerState("/map/MA019.map", 2, "KING TUT'S TREASURE"),
            new PlayerState("/map/MA021.map", 2, "WORM CHESS"),
            new PlayerState("/map/MA022.map", 1, "DEADLY STAIRS"),
            new PlayerState("/map/MA033.map", 1, "GO TIGER"),
            new PlayerState("/map/MA037.map", 2, "FREE FLOW"),
            new PlayerState("/map/robin-004.map", 0, "WASTE OF ICE"),
            new PlayerState("/map/robin-010.map", 3, "HOT ICE"),
            new PlayerState("/map/robin-013.map", 4, "A-MAZE-ING"),
            new PlayerState("/map/P03.map", 1, "SYNCRONIZED SWIMMING"),
            new PlayerState("/map/MA028.map", 3, "ONE WAY TICKET"),
            new PlayerState("/map/MA029.map", 2, "PETALS"),
            new PlayerState("/map/MA034.map", 4, "BUFFY BUFFO"),
            new PlayerState("/map/MA041.map", 3, "TSUNAMI"),
            new PlayerState("/map/robin-008.map", 2, "BREAKING THE LINES"),
            new PlayerState("/map/robin-011.map", 0, "MAKING SPACE"),
            new PlayerState("/map/MA030.map", 2, "ZIGZAG\n\nIt is possible, we promise!"),
            new PlayerState("/map/robin-014.map", 0, "REWIND AND REPEAT\n\nFinally! The last level\n\n- Or is it?")
        };
        this.start();
        this.pauseScreen = new PauseMenu(this);
        this.addTransition(new IntroScreen(this));
    }

    @Override
    public final void createBuffer(int width, int height, boolean keep) {
        // Ignores the requested size: the back buffer is always 288x240, and the camera, intro and
        // letter layouts are computed from that buffer.
        super.createBuffer(288, 240, keep);
    }

    @Override
    protected final void pause() {
        // Music is paused before the base class pauses.
        SoundPlayer.pause();
        super.pause();
    }

    @Override
    protected final void resume() {
        // Held directions are dropped, so a key that was down when the game was paused does not
        // keep the player moving afterwards.
        this.pendingDy = this.pendingDx = 0;
        this.soundManager.resume();
    }

    @Override
    public final void stop() {
        // The base class stops first, then the music.
        super.stop();
        SoundPlayer.stop();
    }

    public final BitmapFont getFont() {
        return this.font;
    }

    public final int getTotalScore() {
        return this.totalScore;
    }

    public final PlayerState getCurrentLevel() {
        return this.currentLevel;
    }

    public final int getLives() {
        return this.lives;
    }

    public final void enterGame() {
        this.inGame = true;
    }

    public final int getHighestLevel() {
        return this.highestLevel;
    }

    public final int getVolume() {
        return this.volume;
    }

    /**
     * Stores the level as text under "volmusic" and applies it at once. The constructor reads the
     * same key back.
     */
    public final void setVolume(int volumeLevel) {
        this.volume = volumeLevel;
        this.recordStore.put("volmusic", "" + volumeLevel);
        this.applyVolume();
    }

    /**
     * Parses the comma-separated "HIGHSCORE" entry into at most five strings, each an 8 character
     * right-aligned score followed by a name. An absent or empty entry falls back to a built-in
     * list of five. Slots stay null when fewer than five entries are stored, and entries past the
     * fifth are ignored.
     */
    private String[] loadHighScores() {
        String[] scores = new String[5];
        String stored;
        if ((stored = this.recordStore.get("HIGHSCORE")) == null || stored.length() == 0) {
            stored = "   10000NOVAFOX,    8000NOVAFOX,    6000NOVAFOX,    4000NOVAFOX,    2000NOVAFOX";
        }
        // The extra comma makes the loop store the last entry too. Without it, the final entry
        // would stay in current.
        String list = stored + ",";
        int count = 0;
        String current = "";
        for (int i = 0; i < list.length() && count != scores.length; ++i) {
            char c;
            if ((c = list.charAt(i)) == ',') {
                scores[count++] = current;
                current = "";
                continue;
            }
            current += c;
        }
        return scores;
    }

    /**
     * Returns the five best entries with the new one merged in, without saving them. The score is
     * right-aligned in 8 characters by padding it with 8 spaces and keeping the last 8: 1234
     * becomes four spaces plus "1234", and a 9 digit score such as 123456789 becomes "23456789".
     */
    public final String[] addHighScore(int score, String name) {
        String padded = "        " + score;
        String entry = padded.substring(padded.length() - 8) + name;
        String[] existing = this.loadHighScores();
        String[] all = new String[existing.length + 1];
        for (int i = 0; i < existing.length; ++i) {
            all[i + 1] = existing[i];
        }
        all[0] = entry;
        // Exchange sort into descending order by plain string comparison. Every score has the same
        // width and a space sorts below any digit, so string order matches numeric order, and
        // equal scores are then ordered by name.
        for (int i = 0; i < all.length - 1; ++i) {
            for (int j = i + 1; j < all.length; ++j) {
                String previous;
                String next;
                if ((next = all[j]).compareTo(previous = all[i]) <= 0) continue;
                all[i] = next;
                all[j] = previous;
            }
        }
        // Keeping the first existing.length entries drops the lowest of the six.
        String[] trimmed = new String[existing.length];
        for (int i = 0; i < trimmed.length; ++i) {
            trimmed[i] = all[i];
        }
        return trimmed;
    }

    public final void saveHighScore(String name, int score) {
        // Entries are joined with commas and no trailing comma, the format loadHighScores splits.
        String[] scores = this.addHighScore(score, name);
        String joined = "";
        for (int i = 0; i < scores.length; ++i) {
            joined += scores[i];
            if (i >= scores.length - 1) continue;
            joined += ",";
        }
        this.recordStore.put("HIGHSCORE", joined);
    }

    private void applyVolume() {
        // SoundPlayer gets volume * 25, so level 1 gives 25 and level 4 gives 100.
        SoundPlayer.setVolume(this.volume * 25);
    }

    public final PlayerState[] getLevels() {
        return this.levels;
    }

    /**
     * Ends the current level. It resets the level shown last time, makes the current one
     * finishedLevel, grants a life if every centipede reached full growth, opens the score screen
     * and loads the next stage.
     */
    private void advanceLevel() {
        if (this.finishedLevel != null) {
            // The old finishedLevel is returned to its starting state here, since the score screen
            // no longer needs it.
            this.finishedLevel.start(this.finishedLevel.stage);
        }
        this.finishedLevel = this.currentLevel;
        boolean allCleared = true;
        // Clean sweep check: every centipede's growth must have reached its segment count. The
        // score screen repeats the same test to show the extra life message.
        for (int i = 0; i < this.finishedLevel.centipedeCount; ++i) {
            Centipede c;
            if ((c = this.finishedLevel.centipedes[i]).growth >= c.segments.length) continue;
            allCleared = false;
            break;
        }
        if (allCleared) {
            ++this.lives;
        }
        this.showingResults = true;
        // Snapshotted before allLevelsDone can change, so the score screen still draws with the
        // earlier value.
        this.lastAllDone = this.allLevelsDone;
        int nextIndex;
        // True only from the last stage: with 50 levels, stage 49 gives 50, which sets
        // allLevelsDone and stores ROUNDED as Y the first time. loadLevel then wraps 50 to level
        // 0.
        if ((nextIndex = this.currentLevel.stage + 1) >= this.levels.length && !this.allLevelsDone) {
            this.allLevelsDone = true;
            this.recordStore.put("ROUNDED", "Y");
        }
        this.loadLevel(this.currentLevel.stage + 1, false);
    }

    /**
     * Sets lives and score directly and loads the level without the restart reset, so these values
     * are kept. The score screen and finishedLevel are cleared first, so no old result shows.
     */
    public final void restoreState(int level, int livesLeft, int score) {
        this.lives = livesLeft;
        this.totalScore = score;
        this.showingResults = false;
        this.finishedLevel = null;
        this.loadLevel(level, false);
    }

    /**
     * Loads a stage: it wraps the index into levels, persists progress, resets the run on restart,
     * reads the map, rebuilds the sprites and starts the intro countdown. With restart true a new
     * run begins from 3 lives and a score of 0.
     */
    public final void loadLevel(int levelIndex, boolean restart) {
        int level;
        // The highest level is only raised, never lowered, and it is saved each time it rises.
        if ((level = levelIndex % this.levels.length) > this.highestLevel) {
            this.highestLevel = level;
            this.recordStore.put("highlevel", "" + this.highestLevel);
        }
        if (restart) {
            this.lives = 3;
            this.totalScore = 0;
            this.recordStore.put("score", "0");
            this.recordStore.put("ROUNDED", "N");
            if (this.finishedLevel != null) {
                this.finishedLevel.start(this.finishedLevel.stage);
            }
            this.showingResults = false;
            this.finishedLevel = null;
            this.lastAllDone = this.allLevelsDone = false;
        }
        // Only a change is written, for example a life lost or gained since the last write.
        if (this.displayedLives != this.lives) {
            this.recordStore.put("lives", "" + this.lives);
            this.displayedLives = this.lives;
        }
        this.recordStore.put("level", "" + level);
        // The score at load time is the base the tally adds to.
        this.baseScore = this.totalScore;
        int slot = level % this.levels.length;
        this.currentLevel = this.levels[slot];
        int number;
        // Digits for the title, where 48 is the character code of '0'. Slot 11 gives number 12, so
        // tens is '1' and ones is '2'. Two digits cover all 50 levels.
        int tens = (number = slot + 1) / 10 + 48;
        int ones = number % 10 + 48;
        this.titleLetters = new LetterTile[]{
            new LetterTile('l', 24),
            new LetterTile('e', 20),
            new LetterTile('v', 16),
            new LetterTile('e', 12),
            new LetterTile('l', 8),
            null,
            new LetterTile((char)tens, 4),
            new LetterTile((char)ones, 0)
        };
        // Dropping the logo makes the menu branch of repaintDirty reload it and restart the menu
        // music.
        if (this.logoImage != null) {
            this.logoImage = null;
        }
        // start runs before the map scan, because the scan increments the level's valuable and
        // centipede counters.
        this.currentLevel.start(slot);
        this.pendingDy = this.pendingDx = 0;
        this.player.setFlipped(false);
        this.player.owner = null;
        // Row 2 is the row updateGame uses for moving down.
        this.player.setRow(2);
        // All sprites go here, so the player, HUD and lamp are added again after the scan.
        this.clearSprites();
        this.gameOverLetters = null;
        this.powerBar = null;
        // The map file named by currentLevel.name fills the cells of both layers.
        this.setCells(this.loadCells(this.currentLevel.name));
        int columns = this.getColumns();
        int rows = this.getRows();
        // the top-left tile selects the level music
        int musicIndex;
        // Top-left tile indices 80..143 pick track 1..4 from /sfx/. Other values keep the level's
        // existing track.
        if ((musicIndex = this.getCell(0, 0, 0) / 16) >= 5 && musicIndex <= 8) {
            this.currentLevel.track = "/sfx/" + (musicIndex -= 4) + ".mid";
        }
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < columns; ++col) {
                short tile = this.getCell(0, col, row);
                // The smoke colour is taken from the first tile below 64 while smokeColor is
                // -1. Its column group 0 or 3 maps to 0, 1 to 1, 2 to 2.
                if (this.currentLevel.smokeColor == -1 && tile < 64) {
                    switch (tile % 16 / 4) {
                    case 0: 
                    case 3: {
                        this.currentLevel.smokeColor = 0;
                        break;
                    }
                    case 1: {
                        this.currentLevel.smokeColor = 1;
                        break;
                    }
                    case 2: {
                        this.currentLevel.smokeColor = 2;
                    }
                    }
                }
                // layer 1 holds spawn markers (tiles 144..159), cleared once read
                short marker;
                if ((marker = this.getCell(1, col, row)) < 144 || marker > 159) continue;
                int x = col * this.getTileWidth();
                int y = row * this.getTileHeight();
                // Marker tiles 144..152 map to cases 1..9. 144 places the player, 145..148
                // centipedes of length 4, 6, 8 and 10, 149 a valuable, and 150, 151 and 152
                // hazards of type 2, 0 and 1. Markers 153..159 spawn nothing but are still
                // cleared.
                switch (marker - 143) {
                case 1: {
                    this.player.setPosition(x, y);
                    // The start tile is kept because the docking sprite is placed there once every
                    // valuable is collected.
                    this.currentLevel.startX = x;
                    this.currentLevel.startY = y;
                    break;
                }
                case 2: {
                    this.addCentipede(0, 4, x, y);
                    break;
                }
                case 3: {
                    this.addCentipede(0, 6, x, y);
                    break;
                }
                case 4: {
                    this.addCentipede(0, 8, x, y);
                    break;
                }
                case 5: {
                    this.addCentipede(0, 10, x, y);
                    break;
                }
                case 6: {
                    // valuablesLeft counts the valuables still to collect and valuableCount all of
                    // them. Their difference later gives the extra score.
                    this.currentLevel.valuablesLeft++;
                    this.currentLevel.valuableCount++;
                    Valuable valuable = new Valuable(this.currentLevel.valuableKind);
                    valuable.setDepth(50);
                    valuable.setPosition(x, y);
                    // Each valuable starts on a different frame: the first gets 4, the second 8,
                    // and so on.
                    valuable.frame = this.currentLevel.valuablesLeft << 2;
                    this.addSprite(valuable);
                    break;
                }
                case 9: {
                    Hazard hazard = new Hazard(1);
                    hazard.setPosition(x, y);
                    this.addSprite(hazard);
                    break;
                }
                case 8: {
                    Hazard hazard = new Hazard(0);
                    hazard.setPosition(x, y);
                    this.addSprite(hazard);
                    break;
                }
                case 7: {
                    Hazard hazard = new Hazard(2);
                    hazard.setPosition(x, y);
                    this.addSprite(hazard);
                    break;
                }
                }
                // The marker is replaced by -1, so layer 1 no longer holds it.
                this.setCell(1, col, row, (short)-1);
            }
        }
        this.setCamera(0, 0);
        this.addSprite(this.player);
        // This countdown keeps repaintDirty in the intro branch until it reaches 0.
        this.timer = this.timeLimit;
        this.addSprite(this.hud);
        this.lamp = new LampSprite();
        // x 144 is the middle of the 288 pixel buffer.
        this.lamp.setPosition(144, 10);
        this.addSprite(this.lamp);
        this.player.setVisible(true);
        System.gc();
    }

    /**
     * Creates a centipede at a spawn point, registers its segments as sprites and adds it to the
     * current level, raising centipedesLeft. Every history entry and every segment starts at the
     * spawn point, so the segments begin stacked and spread out as the head moves.
     */
    private void addCentipede(int unused, int length, int x, int y) {
        Centipede centipede = new Centipede(0, length, this.allLevelsDone);
        CentipedeSegment[] segments = centipede.segments;
        for (int s = 0; s < segments.length; ++s) {
            this.addSprite(segments[s]);
        }
        for (int s = 0; s < centipede.xHistory.length; ++s) {
            centipede.xHistory[s] = x;
            centipede.yHistory[s] = y;
        }
        for (int s = 0; s < centipede.segments.length; ++s) {
            centipede.segments[s].setPosition(x, y);
        }
        // centipedes has no bounds check. A map must not hold more centipede markers than the
        // array fits.
        this.currentLevel.centipedes[this.currentLevel.centipedeCount++] = centipede;
        ++this.currentLevel.centipedesLeft;
    }

    // vertical colour gradient in 32 pixel bands
    private void drawBackground(Graphics graphics) {
        // Each 32 pixel band gets the blue value 112 - bandY * 112 / clipHeight. With a 240 pixel
        // clip, band 0 is 112, band 32 is 98 and band 224 is 8, and the last band reaches past the
        // clip.
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        ++this.frameCounter;
        for (int bandY = 0; bandY < clipHeight; bandY += 32) {
            graphics.setColor(bandY * -112 / clipHeight + 112);
            graphics.fillRect(0, bandY, clipWidth, 32);
        }
    }

    /**
     * Draws one frame of the level intro and moves the intro countdown on by one tick. The text
     * panel and title slide in during the first scrollSpeed ticks and out during the last
     * scrollSpeed ticks.
     */
    private void drawLevelIntro(boolean redraw) {
        // ramp is the distance of timer from the nearer end of the countdown. Capped at
        // scrollSpeed, it gives an angle from 0 to pi/2: with timer 1990 of 2000 and scrollSpeed
        // 25, runup is 10 and the angle is about 0.63.
        int ramp = Math.min(Math.abs(this.timer - this.timeLimit), Math.abs(this.timer));
        int runup = Math.min(ramp, this.scrollSpeed);
        double angle = Math.PI / 2 * runup / this.scrollSpeed;
        Image back;
        Graphics gfx = (back = this.getBuffer()).getGraphics();
        this.drawBackground(gfx);
        // Centres the letter row: 144 - 8 * 24 / 2 gives x 48 for the eight-entry title.
        int letterX = this.getBufferWidth() / 2 - this.titleLetters.length * 24 / 2;
        double sway1 = this.frameCount / 10.0;
        double sway2 = this.frameCount / 15.0;
        // sin(angle) * width - width slides the panel from -288, off screen, to 0. For the angle
        // 0.63 above, sin is about 0.59, so panelX is about 169 - 288 = -119.
        int panelX = (int)(Math.sin(angle) * back.getWidth()) - back.getWidth();
        this.defaultFont.drawLines(gfx, this.currentLevel.label, panelX, 56, this.getBufferWidth());
        for (int letter = 0; letter < this.titleLetters.length; ++letter) {
            // The base y runs from -54 when hidden to 10 when fully in. Two sine terms, with
            // phases shifted per letter by 0.8 and 0.5, add up to 12 pixels of wave.
            int waveY = (int)((Math.sin(angle) - 1.0) * 64.0) + 10;
            waveY += (int)(Math.sin(sway1) * 6.0 + Math.sin(sway2) * 6.0);
            sway1 += 0.8;
            sway2 += 0.5;
            LetterTile levelLetter;
            if ((levelLetter = this.titleLetters[letter]) != null) {
                levelLetter.paint(gfx, letterX, waveY);
                // Letters animate only once the slide-in is over.
                if (this.timer <= this.timeLimit - this.scrollSpeed) {
                    levelLetter.onFrameChange();
                }
            }
            letterX += 24;
        }
        // Toggles every 12 ticks.
        boolean blink = this.timer / 12 % 2 == 0;
        int textY = back.getHeight() - 16;
        int viewWidth = this.getBufferWidth();
        if (blink) {
            this.defaultFont.drawLines(gfx, "PRESS FIRE TO CONTINUE", panelX, textY, viewWidth);
        }
        // The four help lines sit 64 pixels above the prompt, 12 pixels apart: y 160, 172, 184 and
        // 196 on the 240 pixel buffer.
        textY -= 64;
        this.defaultFont.drawLines(gfx, "During game play, the settings", panelX, textY, viewWidth);
        textY += 12;
        this.defaultFont.drawLines(gfx, "menu may be accessed by", panelX, textY, viewWidth);
        textY += 12;
        this.defaultFont.drawLines(gfx, "pressing the right soft-key", panelX, textY, viewWidth);
        textY += 12;
        this.defaultFont.drawLines(gfx, "on your handset", panelX, textY, viewWidth);
        // When this reaches 0, the next repaint runs the play branch.
        --this.timer;
    }

    /**
     * Zero-pads value to width characters and keeps only the last width of them: padNumber(42, 3)
     * gives "042" and padNumber(1234, 3) gives "234".
     */
    private static String padNumber(int value, int width) {
        String padding = "";
        for (int i = 0; i < width; ++i) {
            padding += '0';
        }
        String padded;
        return (padded = padding + value).substring(padded.length() - width);
    }

    // draws a five-part centipede icon (tail, body, head) ending at x
    private void drawCentipede(Graphics gfx, int length, int x, int y) {
        // Five parts 12 pixels apart, so the images overlap. The tail is drawn at x - 48 and the
        // head at x, from row 5 of the strips once all levels have been completed and from row 1
        // otherwise.
        int drawX = x - 48;
        int row = 1;
        if (this.lastAllDone) {
            row = 5;
        }
        for (int part = 0; part < 5; ++part) {
            if (part == 0) {
                gfx.drawImage(this.tailImages[row][0], drawX, 56, 0);
            } else if (part == 4) {
                gfx.drawImage(this.headImages[row][0], drawX, 56, 0);
            } else {
                gfx.drawImage(this.bodyImages[row][0], drawX, 56, 0);
            }
            drawX += 12;
        }
    }

    /**
     * Per-frame state switch. In order it draws the title menu while not in a game, the score
     * tally while showingResults, the level intro or the game over handoff while timer is above 0,
     * and otherwise one play step followed by the base class repaint. Each non-play branch clears
     * playing and returns before the base repaint.
     */
    public final void repaintDirty() {
        if (!this.inGame) {
            this.playing = false;
            // The logo load is also the trigger for the menu music, so the track restarts only
            // when the logo was dropped.
            if (this.logoImage == null) {
                this.logoImage = ImageCache.loadImage("/img/gamelogo.png", false);
                this.soundManager.play("/sfx/0.mid");
                this.applyVolume();
            }
            ++this.frameTick;
            Image back;
            int width = (back = this.getBuffer()).getWidth();
            int height = back.getHeight();
            Graphics gfx = back.getGraphics();
            this.drawBackground(gfx);
            int logoX = width / 2 - this.logoImage.getWidth() / 2;
            int logoY = 0;
            gfx.drawImage(this.logoImage, logoX, 0, 0);
            // Menu items start 4 pixels above the logo's bottom edge and are 14 pixels apart. The
            // selected one gets a filled box 2 pixels wider on each side.
            logoY += this.logoImage.getHeight() - 4;
            int itemY = logoY;
            gfx.setColor(0xA000);
            for (int index = 0; index < this.menuItems.length; ++index) {
                String item = this.menuItems[index];
                int itemWidth = this.defaultFont.stringWidth(item);
                int itemX = width / 2 - itemWidth / 2;
                if (this.menuIndex == index) {
                    gfx.fillRect(itemX - 2, itemY, itemWidth + 4, 14);
                }
                this.defaultFont.drawString(gfx, item, itemX, itemY + 2);
                itemY += 14;
            }
            this.defaultFont.drawCentered(gfx, "www.novafox.example", 0, height - this.defaultFont.fontSize, width);
            return;
        }
        if (this.showingResults) {
            this.playing = false;
            // A resultTimer of 0 marks the first frame of a tally, which starts the countdown and
            // builds the SCORE letters.
            if (this.resultTimer == 0) {
                this.resultTimer = RESULT_TICKS;
                this.resultLetters = new WaveLetter[]{
                    new WaveLetter('S', 16),
                    new WaveLetter('C', 12),
                    new WaveLetter('O', 8),
                    new WaveLetter('R', 4),
                    new WaveLetter('E', 0)
                };
            }
            // elapsed counts ticks since the tally began. runup, capped at scrollSpeed and by the
            // remaining ticks, drives the same slide curve as the intro.
            int elapsed = Math.abs(this.resultTimer - RESULT_TICKS);
            int runup = Math.min(Math.min(elapsed, Math.abs(this.resultTimer)), this.scrollSpeed);
            double angle = 0.0;
            if (runup <= this.scrollSpeed) {
                angle = Math.PI / 2 * runup / this.scrollSpeed;
            }
            Image back;
            Graphics gfx = (back = this.getBuffer()).getGraphics();
            this.drawBackground(gfx);
            double sway1 = this.frameCount / 10.0;
            double sway2 = this.frameCount / 15.0;
            int letterX = this.getBufferWidth() / 2 - this.resultLetters.length * 24 / 2;
            for (int letter = 0; letter < this.resultLetters.length; ++letter) {
                int letterY;
                int waveY = letterY = (int)((Math.sin(angle) - 1.0) * 64.0) + 10;
                waveY += (int)(Math.sin(sway1) * 6.0 + Math.sin(sway2) * 6.0);
                sway1 += 0.8;
                sway2 += 0.5;
                WaveLetter waveLetter;
                if ((waveLetter = this.resultLetters[letter]) != null) {
                    waveLetter.paint(gfx, letterX, waveY);
                    if (this.resultTimer > 0 && this.resultTimer <= RESULT_TICKS - this.scrollSpeed) {
                        waveLetter.onFrameChange();
                    }
                }
                letterX += 24;
            }
            // The panel depends on done, which is set when the player reaches the docking sprite.
            // Otherwise the failure text is shown with the unchanged base score.
            if (this.finishedLevel.done) {
                int panelX = (int)(Math.sin(angle) * back.getWidth()) - back.getWidth();
                int valuableSum = 0;
                int extraSum = 0;
                boolean allCleared = true;
                // Same clean sweep test as advanceLevel, used here only for the blinking message.
                for (int s = 0; s < this.finishedLevel.centipedeCount; ++s) {
                    Centipede centipede;
                    if ((centipede = this.finishedLevel.centipedes[s]).growth >= centipede.segments.length) continue;
                    allCleared = false;
                }
                // counts run up over 50 frames once the panel has slid in
                if (elapsed > this.scrollSpeed) {
                    // Both counts rise linearly over 50 ticks after the slide-in. With a total
                    // growth of 12 and elapsed 50, the factor is min(25, 50) / 50 = 0.5, so
                    // valuableSum is 6 and its line shows 600; four collected valuables show 2 and
                    // 100.
                    int collected = this.finishedLevel.valuableCount - this.finishedLevel.valuablesLeft;
                    for (int seg = 0; seg < this.finishedLevel.centipedeCount; ++seg) {
                        valuableSum += this.finishedLevel.centipedes[seg].growth;
                    }
                    valuableSum = (int)(valuableSum * (Math.min(elapsed - this.scrollSpeed, 50) / 50.0));
                    extraSum = (int)(collected * (Math.min(elapsed - this.scrollSpeed, 50) / 50.0));
                }
                // Points: 100 per unit of centipede growth and 50 per collected valuable.
                int valuableScore = valuableSum * 100;
                int extraScore = extraSum * 50;
                // Recomputed from baseScore each frame, so the running count never adds up twice.
                this.totalScore = this.baseScore + valuableScore + extraScore;
                if (this.shownScore != this.totalScore) {
                    this.recordStore.put("score", "" + (this.shownScore = this.totalScore));
                }
                // Score lines ride with the sliding panel (rowX is panelX + 84), while the total
                // and closing text stay centred at x 0.
                int rowX = panelX + 64 + 20;
                this.drawCentipede(gfx, 5, rowX, 56);
                String valuableText = " x " + padNumber(valuableSum, 3) + " =";
                this.defaultFont.drawRightAligned(gfx, valuableText, rowX + 84, 56);
                this.defaultFont.drawString(gfx, padNumber(valuableScore, 6), rowX + 88, 56);
                int matterKind = this.finishedLevel.valuableKind;
                gfx.drawImage(this.matterImages[matterKind][0], rowX, 80, 0);
                int extraX = panelX + 64;
                extraX += 20;
                String extraText = " x " + padNumber(extraSum, 3) + " =";
                this.defaultFont.drawRightAligned(gfx, extraText, extraX + 84, 80);
                this.defaultFont.drawString(gfx, padNumber(extraScore, 6), extraX + 88, 80);
                int cleanX = panelX;
                // The message is shown and hidden in turns of 16 frames.
                if (allCleared && (this.frameCount >> 4 & 1) == 0) {
                    this.defaultFont.drawCentered(gfx, "CLEANSWEEP! - EXTRA LIFE", cleanX, 104, back.getWidth());
                }
                String totalText = "TOTAL SCORE : " + padNumber(this.totalScore, 8);
                this.defaultFont.drawCentered(gfx, totalText, 0, 136, back.getWidth());
                this.defaultFont.drawCentered(gfx, "Congratulations", 0, 168, back.getWidth());
                this.defaultFont.drawCentered(gfx, "You are clear for next stage", 0, 184, back.getWidth());
            } else {
                this.defaultFont.drawCentered(gfx, "Sorry!", 0, 56, back.getWidth());
                this.defaultFont.drawCentered(gfx, "You got your butt kicked on that one", 0, 72, back.getWidth());
                this.defaultFont.drawCentered(gfx, "You do not qualify for next level", 0, 88, back.getWidth());
                String totalText = "TOTAL SCORE : " + padNumber(this.baseScore, 8);
                this.defaultFont.drawCentered(gfx, totalText, 0, 120, back.getWidth());
            }
            // When the countdown hits 0 the screen closes, and the intro of the already loaded
            // next level follows.
            --this.resultTimer;
            if (this.resultTimer == 0) {
                this.showingResults = false;
            }
            return;
        }
        // timer above 0 means the intro is running. loadLevel starts it after every load,
        // including the reload after a lost life.
        if (this.timer > 0) {
            this.playing = false;
            // Centipedes of the previous level are cleared during the intro once it is no longer
            // the current level.
            if (this.finishedLevel != null && this.finishedLevel != this.currentLevel) {
                this.finishedLevel.clearCentipedes();
            }
            if (this.lives > 0) {
                // Music changes only when the level's track differs from the one playing.
                if (this.currentLevel != null && this.soundManager.currentTrack.compareTo(this.currentLevel.track) != 0) {
                    this.soundManager.play(this.currentLevel.track);
                    this.applyVolume();
                }
                this.resultTimer = 0;
                this.drawLevelIntro(true);
                return;
            }
            // No lives left, so the game ends here. inGame is cleared, so this runs for one frame;
            // it opens the high score screen and stores zero lives and score, guarded by
            // displayedLives.
            this.playing = false;
            this.inGame = false;
            this.startNewGame();
            this.totalScore = 0;
            if (this.displayedLives != 0) {
                this.displayedLives = 0;
                this.lastAllDone = this.allLevelsDone = false;
                this.recordStore.put("lives", "0");
                this.recordStore.put("score", "0");
                return;
            }
            return;
        }
        // Play step: the game state moves first, then the base class draws it.
        this.playing = true;
        this.updateGame();
        super.repaintDirty();
    }

    /**
     * Opens the high score screen with the current score, the stage of the current level (0 before
     * any level is loaded) and allLevelsDone. Both the menu and the end of a game use it.
     */
    private void startNewGame() {
        int level = 0;
        if (this.currentLevel != null) {
            level = this.currentLevel.stage;
        }
        this.addTransition(new HighScoreScreen(this, this.totalScore, level, this.allLevelsDone));
    }

    private void updateGame() {
        // Power bar phase. The level timer drains by 1 per frame while the player is free and
        // refills by 2 while the player rides a centipede, capped at limit, and reaching 0 sets
        // levelDone. With limit 100, 30 frames of riding restore 60.
        if (this.powerBar != null) {
            if (this.player.owner == null) {
                this.currentLevel.timer--;
                if (this.currentLevel.timer <= 0) {
                    this.levelDone = true;
                }
            } else {
                this.currentLevel.timer = Math.min(this.currentLevel.timer + 2, this.currentLevel.limit);
            }
            this.powerBar.maxValue = this.currentLevel.limit;
            this.powerBar.value = this.currentLevel.timer;
        }
        // Expired hazards not yet finished are resolved once. Types 0 and 2 explode, and type 1
        // leaves a toxic leak one tile up and left of it and then explodes; finish() keeps them
        // from being handled again.
        Viewport[] sprites = this.getSprites();
        for (int index = 0; index < sprites.length; ++index) {
            Hazard hazard;
            Viewport sprite;
            if ((sprite = sprites[index]).getClass() != Hazard.class || !(hazard = (Hazard)sprite).expired || hazard.isFinished()) continue;
            if (hazard.getType() == 0 || hazard.getType() == 2) {
                hazard.finish();
                this.explodeAt(hazard.getX(), hazard.getY());
                continue;
            }
            if (hazard.getType() != 1) continue;
            ToxicLeakSprite leak = new ToxicLeakSprite();
            leak.setPosition(hazard.getX() - 16, hazard.getY() - 16);
            leak.setDepth(-20);
            this.addSprite(leak);
            this.explodeAt(hazard.getX(), hazard.getY());
            hazard.finish();
        }
        // The player moves only while alive and not riding a centipede.
        if (this.player != null && !this.playerDead && this.player.owner == null) {
            int newY;
            int playerX = this.player.getX();
            int playerY = this.player.getY();
            // the player only changes direction on whole tiles
            if (playerX % 16 == 0 && playerY % 16 == 0) {
                this.stepX = this.pendingDx;
                this.stepY = this.pendingDy;
                // Once a move starts on a tile, "lives" is stored as lives - 1, written once
                // thanks to displayedLives. Docking and loadLevel store the real count again.
                if (this.pendingDx != 0 || this.pendingDy != 0) {
                    int livesLeft;
                    if (this.displayedLives != (livesLeft = this.lives - 1)) {
                        this.displayedLives = livesLeft;
                        this.recordStore.put("lives", "" + livesLeft);
                    }
                }
                if (this.player.owner != null) {
                    this.stepX = 0;
                    this.stepY = 0;
                }
                // Probe point for the tile ahead: moving right or down adds 15 to reach the far
                // edge. At x 32 moving right by 2, newX is 34 + 15 = 49, in tile 48; moving left
                // gives 30, in tile 16.
                int newX = playerX + this.stepX;
                newY = playerY + this.stepY;
                // hitX/hitY mark the middle of the leading edge, where the dig spark goes. The
                // block rectangle is the 4 pixel strip just past that edge and is used for sprite
                // collisions.
                int hitX = playerX;
                int hitY = playerY;
                int blockX = playerX / 16 << 4;
                int blockY = playerY / 16 << 4;
                int blockW = 16;
                int blockH = 16;
                if (this.pendingDx > 0) {
                    // Animation row per direction: 0 up, 1 right, 2 down, 3 left.
                    this.player.setRow(1);
                    newX += 15;
                    hitX += 16;
                    hitY += 8;
                    blockX += 16;
                    blockW = 4;
                    blockH = 16;
                } else if (this.pendingDx < 0) {
                    this.player.setRow(3);
                    hitY += 8;
                    --hitX;
                    blockX -= 4;
                    blockW = 4;
                    blockH = 16;
                }
                if (this.pendingDy < 0) {
                    this.player.setRow(0);
                    hitX += 8;
                    --hitY;
                    blockY -= 4;
                    blockH = 4;
                    blockW = 16;
                } else if (this.pendingDy > 0) {
                    this.player.setRow(2);
                    newY += 15;
                    hitX += 8;
                    hitY += 16;
                    blockY += 16;
                    blockH = 4;
                    blockW = 16;
                }
                int tileX = newX / 16 << 4;
                int tileY = newY / 16 << 4;
                // Division truncates toward zero, so -2 / 16 gives 0. Stepping one pixel back
                // keeps a position left of or above the map from reading tile 0.
                if (newX < 0) {
                    --tileX;
                }
                if (newY < 0) {
                    --tileY;
                }
                // tiles 0..47 can be dug, -2 and 64 upwards block the way
                short tile;
                if ((tile = this.getTileAt(0, tileX, tileY)) != -2 && tile < 64) {
                    // Dug tiles 48..63 and negative values other than -2 let the player pass
                    // without digging.
                    if (tile >= 0 && tile <= 47) {
                        // Diggable tiles are dug only while isFlipped() is false. When it is
                        // true, the player stops at the tile.
                        if (!this.player.isFlipped()) {
                            // The dug tile keeps its column group, and the spark is centred on the
                            // leading edge.
                            this.setTileAt(0, tileX, tileY, this.randomTile(tile));
                            this.spawnSpark(hitX - 16, hitY - 16);
                        } else {
                            this.stepX = 0;
                            this.stepY = 0;
                        }
                    }
                } else {
                    this.stepX = 0;
                    this.stepY = 0;
                }
                Viewport[] hits;
                // A player that is not moving checks its whole tile instead of the strip.
                if (this.stepX == 0 && this.stepY == 0) {
                    blockX = playerX / 16 << 4;
                    blockY = playerY / 16 << 4;
                    blockH = 16;
                    blockW = 16;
                }
                // Whatever is touched decides the step. Hazards trigger or kill and block, leaks
                // and active explosions kill, the dock and valuables are collected, centipede
                // segments block, smoke and companions are ignored, and any unlisted sprite type
                // blocks.
                if ((hits = this.getSpritesIn(blockX, blockY, blockW, blockH)).length > 0) {
                    for (int k = 0; k < hits.length; ++k) {
                        Viewport touched;
                        if ((touched = hits[k]).getClass() == Hazard.class) {
                            Hazard hazard = (Hazard)touched;
                            switch (hazard.getType()) {
                            case 0: {
                                this.triggerHazard(hazard);
                                break;
                            }
                            case 1: {
                                this.triggerHazard(hazard);
                                break;
                            }
                            case 2: {
                                this.triggerHazard(hazard);
                                break;
                            }
                            case 3: {
                                this.playerDead = true;
                            }
                            }
                            this.stepX = 0;
                            this.stepY = 0;
                            continue;
                        }
                        if (touched.getClass() == ToxicLeakSprite.class) {
                            this.playerDead = true;
                            continue;
                        }
                        if (touched.getClass() == SmokeSprite.class || touched.getClass() == Companion.class) continue;
                        if (touched.getClass() == ExplosionSprite.class) {
                            ExplosionSprite blast;
                            if (!(blast = (ExplosionSprite)touched).active) continue;
                            this.playerDead = true;
                            continue;
                        }
                        if (touched.getClass() == HeroSprite.class) continue;
                        // Touching the dock finishes it, flips the player, marks the level done
                        // and starts the power bar at full, with the real lives count stored
                        // again.
                        if (touched.getClass() == DockingSprite.class) {
                            touched.finish();
                            this.player.setFlipped(true);
                            this.currentLevel.done = true;
                            this.powerBar = new PowerBar();
                            this.powerBar.setPosition(this.getCameraX(), this.getCameraY());
                            this.currentLevel.timer = this.currentLevel.limit;
                            this.powerBar.maxValue = this.currentLevel.limit;
                            this.powerBar.value = this.powerBar.maxValue;
                            this.recordStore.put("lives", "" + this.lives);
                            this.displayedLives = this.lives;
                            this.addSprite(this.powerBar);
                            continue;
                        }
                        if (touched.getClass() == Spike.class) continue;
                        if (touched.getClass() == Valuable.class) {
                            // Valuables are picked up only while moving. The last one lights the
                            // lamp and places the dock on the player's start tile.
                            if (this.stepX == 0 && this.stepY == 0) continue;
                            this.currentLevel.valuablesLeft--;
                            touched.finish();
                            if (this.currentLevel.valuablesLeft != 0) continue;
                            this.lamp.active = true;
                            DockingSprite dock = new DockingSprite();
                            dock.setPosition(this.currentLevel.startX, this.currentLevel.startY);
                            this.addSprite(dock);
                            continue;
                        }
                        if (touched.getClass() == CentipedeSegment.class) {
                            CentipedeSegment segment;
                            Centipede owner = (segment = (CentipedeSegment)touched).getOwner();
                            // An armored segment kills while its centipede is alive.
                            if (segment.armored && !owner.isDead()) {
                                this.playerDead = true;
                            }
                            // a tail can be grabbed when moving the same way as the centipede
                            if (this.player.isFlipped() && this.player.owner == null && segment.getPartName().compareTo("tail") == 0 && !owner.isDead()) {
                                // The direction compared below is the difference between two
                                // adjacent history entries at index (segments - 1) *
                                // segmentSpacing, the tail's slot.
                                int tailIndexX = (owner.segments.length - 1) * owner.segmentSpacing;
                                int dxHist = owner.xHistory[tailIndexX] - owner.xHistory[tailIndexX + 1];
                                int tailIndexY = (owner.segments.length - 1) * owner.segmentSpacing;
                                int dyHist = owner.yHistory[tailIndexY] - owner.yHistory[tailIndexY + 1];
                                int minX = Math.min(Math.max(dxHist, -1), 1);
                                int minY = Math.min(Math.max(dyHist, -1), 1);
                                int pendX = Math.min(Math.max(this.pendingDx, -1), 1);
                                int pendY = Math.min(Math.max(this.pendingDy, -1), 1);
                                // The tail is grabbed only when the direction the player holds
                                // matches the tail's heading on both axes. Each value is clamped
                                // to -1..1 before comparing.
                                if (minX == pendX && minY == pendY) {
                                    // Grabbing kills the centipede and makes the player ride it.
                                    // Player movement then stops and the power bar refills until
                                    // updateCentipedes releases the player.
                                    owner.kill();
                                    this.player.owner = owner;
                                }
                            }
                            this.stepX = 0;
                            this.stepY = 0;
                            continue;
                        }
                        // Any other sprite type blocks the step.
                        this.stepX = 0;
                        this.stepY = 0;
                    }
                }
            }
            if (this.stepX != 0 || this.stepY != 0) {
                playerX += this.stepX;
                playerY += this.stepY;
                this.player.setPosition(playerX, playerY);
            }
            // The camera follows the player's centre (+8) with a 96 pixel margin. On the 288x240
            // buffer the free zone is camera x + 96..192 and camera y + 96..144, and moving past
            // it shifts the camera by the overshoot.
            int margin = 96;
            playerX += 8;
            playerY += 8;
            int viewWidth = this.getBufferWidth();
            int viewHeight = this.getBufferHeight();
            // keep the player at least margin pixels inside the visible area
            int left = this.getCameraX() + margin;
            int top = this.getCameraY() + margin;
            int right = this.getCameraX() + viewWidth - margin;
            int bottom = this.getCameraY() + viewHeight - margin;
            int camX = this.getCameraX();
            int camY = this.getCameraY();
            int dxRight;
            if ((dxRight = playerX - right) > 0) {
                camX += dxRight;
            }
            int dxLeft;
            if ((dxLeft = left - playerX) > 0) {
                camX -= dxLeft;
            }
            int dyDown;
            if ((dyDown = playerY - bottom) > 0) {
                camY += dyDown;
            }
            int dyUp;
            if ((dyUp = top - playerY) > 0) {
                camY -= dyUp;
            }
            int mapW;
            int maxX = (mapW = this.getColumns() * this.getTileWidth()) - viewWidth;
            // The upper clamp comes before the lower one, so on a map narrower or shorter than the
            // view maxX is negative and the camera ends at 0.
            if (camX > maxX) {
                camX = maxX;
            }
            if (camX < 0) {
                camX = 0;
            }
            int mapH;
            int maxY = (mapH = this.getRows() * this.getTileHeight()) - viewHeight;
            if (camY > maxY) {
                camY = maxY;
            }
            if (camY < 0) {
                camY = 0;
            }
            if (camX != this.getCameraX() || camY != this.getCameraY()) {
                this.setCamera(camX, camY);
            }
            if (this.powerBar != null) {
                this.powerBar.setPosition(camX, camY);
            }
            // The HUD sits 4 pixels inside the right edge of the view, or of the map when the map
            // is narrower.
            if (this.hud != null) {
                int clampedW = Math.min(viewWidth, mapW);
                this.hud.setPosition(camX + clampedW - this.hud.getWidth() - 4, camY);
            }
        }
        // Centipedes move every play frame, even while the player is dead or riding.
        this.updateCentipedes();
    }

    /**
     * Activates a hazard once, and later calls do nothing while active stays set. Types 0 and 1
     * also get a single Companion sprite, placed one tile up and left of them.
     */
    private void triggerHazard(Hazard hazard) {
        if (!hazard.active) {
            switch (hazard.getType()) {
            case 0: 
            case 1: {
                if (hazard.companion == null) {
                    hazard.companion = new Companion(hazard.getType());
                    hazard.companion.setPosition(hazard.getX() - 16, hazard.getY() - 16);
                    this.addSprite(hazard.companion);
                }
                break;
            }
            }
            hazard.active = true;
        }
    }

    /**
     * Explosion centred on the tile containing (x, y). It sets off nearby hazards and digs the 3x3
     * tiles around it.
     */
    private void explodeAt(int x, int y) {
        if (this.vibrationOn) {
            this.vibrate(750);
        }
        // Snaps to the tile: x 40 gives cell 32, so the blast is centred at 40.
        int cellX = x / 16 << 4;
        int cellY = y / 16 << 4;
        int centerX = cellX + 8;
        int centerY = cellY + 8;
        ExplosionSprite blast = new ExplosionSprite();
        blast.setPosition(centerX - blast.getWidth() / 2, centerY - blast.getHeight() / 2);
        this.addSprite(blast);
        cellX -= 16;
        cellY -= 16;
        // The 47 pixel square starts one tile up and left (16 in the example) and covers the
        // surrounding 3x3 tiles. Inactive type 2 hazards in it get duration 10 before triggering,
        // and already active hazards are skipped.
        Viewport[] sprites = this.getSpritesIn(cellX, cellY, 47, 47);
        for (int index = 0; index < sprites.length; ++index) {
            Hazard hazard;
            Viewport sprite;
            if ((sprite = sprites[index]).getClass() != Hazard.class || (hazard = (Hazard)sprite).active) continue;
            if (hazard.getType() == 2) {
                hazard.duration = 10;
            }
            this.triggerHazard(hazard);
        }
        // clear the 3x3 block of tiles around the blast
        for (int col = cellX; col < cellX + 48; col += 16) {
            for (int row = cellY; row < cellY + 48; row += 16) {
                short tile;
                // Only tiles 0..47, 64..71 and 160 upwards are rewritten here. Others in 48..159
                // outside 64..71 are left alone. Cells at coordinate 0 or beyond the map size
                // are skipped, so the left and top edge tiles never change.
                if (col <= 0 || col >= this.getColumns() * this.getTileWidth() || row <= 0 || row >= this.getRows() * this.getTileHeight() || (tile = this.getTileAt(0, col, row)) >= 48 && (tile < 64 || tile > 71) && tile < 160) continue;
                this.setTileAt(0, col, row, this.randomTile(tile));
            }
        }
    }

    // one of the four dug-out variants (48 upwards) of the tile's group
    private short randomTile(short tile) {
        // (tile % 16 / 4) << 2 gives the group start 0, 4, 8 or 12, and adding 0..3 and 48 gives
        // 48..63. Tile 21 is in group 1, so it becomes one of 52..55.
        return (short)((tile % 16 / 4 << 2) + this.random.nextInt(4) + 48);
    }

    private void spawnSpark(int x, int y) {
        SmokeSprite smoke;
        // The smoke uses the colour picked in loadLevel from the map's first tile below 64.
        smoke = new SmokeSprite(this.currentLevel.smokeColor);
        smoke.setPosition(x, y);
        smoke.setDepth(10);
        this.addSprite(smoke);
    }

    /**
     * Steps every centipede of the current level once per frame. For a living one the head kills a
     * player it overlaps, digs wall tiles it moves into and, on whole tiles, picks a new heading
     * from weighted candidates.
     */
    private void updateCentipedes() {
        for (int index = 0; index < this.currentLevel.centipedeCount; ++index) {
            Centipede centipede = this.currentLevel.centipedes[index];
            if (centipede.isDead()) {
                if (!centipede.allSynced) {
                    // A dead centipede drops a smoke puff and a spike at its head every 16 steps
                    // until allSynced. After that it releases the player if the player was riding
                    // it, and centipedesLeft drops by one.
                    int steps = centipede.stepCounter++;
                    if (steps % 16 == 0) {
                        SmokeSprite smoke = new SmokeSprite(3);
                        smoke.setPosition(centipede.segments[centipede.segments.length - 1].getX() - 8, centipede.segments[centipede.segments.length - 1].getY() - 8);
                        smoke.setDepth(1);
                        this.addSprite(smoke);
                        Spike spike = new Spike();
                        spike.setPosition(centipede.getHeadX(), centipede.getHeadY());
                        spike.setDepth(-100);
                        this.addSprite(spike);
                    }
                } else if (this.player.owner == centipede) {
                    this.player.owner = null;
                    this.currentLevel.centipedesLeft--;
                }
            } else {
                int headX = centipede.getHeadX();
                int headY = centipede.getHeadY();
                // Check point on the head's leading edge: moving right from x 34, checkX is 49,
                // which falls in tile 48.
                int checkX = headX;
                int checkY = headY;
                switch (centipede.getDirection()) {
                case Canvas.UP: {
                    checkX += 8;
                    break;
                }
                case Canvas.LEFT: {
                    checkY += 8;
                    break;
                }
                case Canvas.RIGHT: {
                    checkY += 8;
                    checkX += 15;
                    break;
                }
                case Canvas.DOWN: {
                    checkX += 8;
                    checkY += 15;
                }
                }
                // A player overlapping the 15x15 head box dies.
                Viewport[] sprites = this.getSpritesIn(headX, headY, 15, 15);
                for (int s = 0; s < sprites.length; ++s) {
                    if (sprites[s] == this.player) {
                        this.playerDead = true;
                    }
                }
                int tileX = (checkX /= 16) << 4;
                int tileY = (checkY /= 16) << 4;
                short tile;
                // Wall tiles at the check point are dug as the head moves into them, with a spark.
                if (GameScreen.isWall(tile = this.getTileAt(0, tileX, tileY))) {
                    this.setTileAt(0, tileX, tileY, this.randomTile(tile));
                    this.spawnSpark(tileX - 8, tileY - 8);
                }
                // a new direction is chosen on whole tiles only
                if (headX % 16 == 0 && headY % 16 == 0) {
                    int dxSeg = centipede.segments[0].getX() - centipede.segments[1].getX();
                    int dySeg = centipede.segments[0].getY() - centipede.segments[1].getY();
                    // Current heading from the first two segments, 0 when they overlap.
                    int turn = dxSeg > 0 ? Canvas.RIGHT : (dxSeg < 0 ? Canvas.LEFT : (dySeg > 0 ? Canvas.DOWN : (dySeg < 0 ? Canvas.UP : 0)));
                    // One tile ahead along the current heading. A hazard there has its wall tile
                    // dug, and it is triggered when the tile read before digging was solid (dug or
                    // wall); other tiles leave it alone.
                    int probeX = headX;
                    int probeY = headY;
                    switch (turn) {
                    case Canvas.UP: {
                        probeY -= 16;
                        break;
                    }
                    case Canvas.LEFT: {
                        probeX -= 16;
                        break;
                    }
                    case Canvas.RIGHT: {
                        probeX += 16;
                        break;
                    }
                    case Canvas.DOWN: {
                        probeY += 16;
                    }
                    }
                    Viewport[] ahead = this.getSpritesIn(probeX, probeY, 15, 15);
                    for (int a = 0; a < ahead.length; ++a) {
                        Viewport aheadSprite;
                        if ((aheadSprite = ahead[a]).getClass() != Hazard.class) continue;
                        short aheadTile;
                        if (GameScreen.isWall(aheadTile = this.getTileAt(0, probeX, probeY))) {
                            this.setTileAt(0, probeX, probeY, this.randomTile(aheadTile));
                            this.spawnSpark(probeX - 8, probeY - 8);
                        }
                        if (!this.isSolid(aheadTile)) continue;
                        this.triggerHazard((Hazard)aheadSprite);
                    }
                    int options = 0;
                    // Direction candidates come first from the four neighbours that are wall
                    // tiles. Only when none is do solid neighbours (dug tunnel or wall) count, and
                    // then each solid diagonal also adds to wallCount. The wall flags end up
                    // marking the directions the centipede may take.
                    short left = this.getTileAt(0, headX - 16, headY);
                    short right = this.getTileAt(0, headX + 16, headY);
                    short up = this.getTileAt(0, headX, headY - 16);
                    short down = this.getTileAt(0, headX, headY + 16);
                    short upLeft = this.getTileAt(0, headX - 16, headY - 16);
                    short upRight = this.getTileAt(0, headX + 16, headY - 16);
                    short downLeft = this.getTileAt(0, headX - 16, headY + 16);
                    short downRight = this.getTileAt(0, headX + 16, headY + 16);
                    boolean wallLeft = false;
                    boolean wallRight = false;
                    boolean wallUp = false;
                    boolean wallDown = false;
                    int wallCount = 0;
                    if (GameScreen.isWall(left)) {
                        wallLeft = true;
                        ++wallCount;
                    }
                    if (GameScreen.isWall(right)) {
                        wallRight = true;
                        ++wallCount;
                    }
                    if (GameScreen.isWall(down)) {
                        wallDown = true;
                        ++wallCount;
                    }
                    if (GameScreen.isWall(up)) {
                        wallUp = true;
                        ++wallCount;
                    }
                    if (!wallLeft && !wallRight && !wallDown && !wallUp) {
                        if (this.isSolid(left)) {
                            wallLeft = true;
                            ++wallCount;
                        }
                        if (this.isSolid(right)) {
                            wallRight = true;
                            ++wallCount;
                        }
                        if (this.isSolid(up)) {
                            wallUp = true;
                            ++wallCount;
                        }
                        if (this.isSolid(down)) {
                            wallDown = true;
                            ++wallCount;
                        }
                        if (this.isSolid(upLeft)) {
                            ++wallCount;
                        }
                        if (this.isSolid(upRight)) {
                            ++wallCount;
                        }
                        if (this.isSolid(downLeft)) {
                            ++wallCount;
                        }
                        if (this.isSolid(downRight)) {
                            ++wallCount;
                        }
                    }
                    // A candidate stays open only if every sprite at a point near the centre of
                    // that neighbouring tile is one allPassable lets through.
                    if (wallDown) {
                        Viewport[] downSprites;
                        wallDown = GameScreen.allPassable(downSprites = this.getSpriteAt(headX + 8, headY + 16 + 8));
                    }
                    if (wallUp) {
                        Viewport[] upSprites;
                        wallUp = GameScreen.allPassable(upSprites = this.getSpriteAt(headX + 8, headY - 1 - 8));
                    }
                    if (wallRight) {
                        Viewport[] rightSprites;
                        wallRight = GameScreen.allPassable(rightSprites = this.getSpriteAt(headX + 16 + 8, headY + 8));
                    }
                    if (wallLeft) {
                        Viewport[] leftSprites;
                        wallLeft = GameScreen.allPassable(leftSprites = this.getSpriteAt(headX - 1 - 8, headY + 8));
                    }
                    // the more open the surroundings, the more likely it keeps going straight
                    int weight = 1;
                    // wallCount 8 is reachable only in the fallback, when all eight neighbours are
                    // solid. The four wall tile checks alone give at most 4, so at most weight 4.
                    if (wallCount == 8) {
                        weight = 10;
                    } else if (wallCount >= 5) {
                        weight = 8;
                    } else if (wallCount >= 3) {
                        weight = 4;
                    }
                    // never turn back
                    switch (turn) {
                    // A heading of 0 removes no direction.
                    case Canvas.UP: {
                        wallDown = false;
                        break;
                    }
                    case Canvas.LEFT: {
                        wallRight = false;
                        break;
                    }
                    case Canvas.RIGHT: {
                        wallLeft = false;
                        break;
                    }
                    case Canvas.DOWN: {
                        wallUp = false;
                    }
                    }
                    // The current heading is listed weight times and the others once. Heading
                    // right in a fully dug area gives weight 10 with up, down and right as
                    // candidates: 12 entries, so it keeps going straight with a chance of 10 in
                    // 12.
                    if (wallDown) {
                        int repeat = 1;
                        if (turn == Canvas.DOWN) {
                            repeat = weight;
                        }
                        for (int r = 0; r < repeat; ++r) {
                            this.turnChoices[options++] = Canvas.DOWN;
                        }
                    }
                    if (wallUp) {
                        int repeat = 1;
                        if (turn == Canvas.UP) {
                            repeat = weight;
                        }
                        for (int r = 0; r < repeat; ++r) {
                            this.turnChoices[options++] = Canvas.UP;
                        }
                    }
                    if (wallRight) {
                        int repeat = 1;
                        if (turn == Canvas.RIGHT) {
                            repeat = weight;
                        }
                        for (int r = 0; r < repeat; ++r) {
                            this.turnChoices[options++] = Canvas.RIGHT;
                        }
                    }
                    if (wallLeft) {
                        int repeat = 1;
                        if (turn == Canvas.LEFT) {
                            repeat = weight;
                        }
                        for (int r = 0; r < repeat; ++r) {
                            this.turnChoices[options++] = Canvas.LEFT;
                        }
                    }
                    // setDirection is called only for a real change. With no candidate at all, the
                    // direction becomes 0.
                    if (options > 0) {
                        int pick = this.random.nextInt(options);
                        int choice;
                        if ((choice = this.turnChoices[pick]) != turn) {
                            centipede.setDirection(choice);
                        }
                    } else {
                        centipede.setDirection(0);
                    }
                }
            }
            // move runs for dead centipedes too.
            centipede.move();
        }
    }

    // tiles 160..175 whose index is a multiple of four
    private static boolean isWall(int tile) {
        // Tiles 160, 164, 168 and 172.
        return tile >= 160 && tile <= 175 && tile % 4 == 0;
    }

    /**
     * Dug tiles 48..63 or wall tiles; centipede turns follow these.
     */
    private boolean isSolid(int tile) {
        return tile >= 48 && tile <= 63 || GameScreen.isWall(tile);
    }

    /**
     * True when every sprite is of a listed class, and also for an empty array. Any other class,
     * such as a hazard or an explosion, blocks.
     */
    private static boolean allPassable(Viewport[] sprites) {
        boolean passable = true;
        for (int i = 0; i < sprites.length; ++i) {
            Class c;
            if ((c = sprites[i].getClass()) == HeroSprite.class || c == Valuable.class || c == CentipedeSegment.class || c == Spike.class || c == SmokeSprite.class || c == Companion.class) continue;
            passable = false;
        }
        return passable;
    }

    @Override
    public final void paint(Graphics g) {
        // The arrow is drawn over the frame only during play with no transition open, 8 pixels in
        // from the bottom right corner.
        super.paint(g);
        if (this.playing && this.getCurrentTransition() == null) {
            g.drawImage(this.arrowImage, this.getWidth() - 8, this.getHeight() - 8, 0);
        }
    }

    @Override
    public final void onKeyPressed(int keyCode) {
        // -7 is the right soft key
        if (keyCode == -7) {
            // The pause menu opens only during play, and in that case it returns to the game.
            if (this.playing) {
                this.pauseScreen.returnToGame = true;
                this.addTransition(this.pauseScreen);
            }
            return;
        }
        switch (this.translateAction(keyCode)) {
        case Canvas.UP: {
            // A press on one axis is ignored while the other axis is held, so the player never
            // moves diagonally. FIRE does nothing on press and acts on release.
            if (this.pendingDx == 0) {
                this.pendingDy = -2;
            }
            return;
        }
        case Canvas.LEFT: {
            if (this.pendingDy == 0) {
                this.pendingDx = -2;
            }
            return;
        }
        case Canvas.DOWN: {
            if (this.pendingDx == 0) {
                this.pendingDy = 2;
            }
            return;
        }
        case Canvas.RIGHT: {
            if (this.pendingDy == 0) {
                this.pendingDx = 2;
            }
            return;
        }
        case Canvas.FIRE: {
            return;
        }
        }
    }

    @Override
    public final void onKeyReleased(int keyCode) {
        int action = this.translateAction(keyCode);
        // On the menu, releases move the selection within the item list and Fire opens the item at
        // menuIndex.
        if (!this.inGame) {
            switch (action) {
            case Canvas.UP: {
                if (this.menuIndex <= 0) break;
                --this.menuIndex;
                break;
            }
            case Canvas.DOWN: {
                if (this.menuIndex >= this.menuItems.length - 1) break;
                ++this.menuIndex;
                break;
            }
            case Canvas.FIRE: {
                switch (this.menuIndex) {
                case 0: {
                    this.addTransition(new LevelSelectMenu(this));
                    break;
                }
                case 1: {
                    this.startNewGame();
                    break;
                }
                case 2: {
                    this.pauseScreen.returnToGame = false;
                    this.addTransition(this.pauseScreen);
                    break;
                }
                case 3: {
                    this.addTransition(new HelpScreen(this));
                    break;
                }
                case 4: {
                    this.addTransition(new CreditsPanel(this));
                    break;
                }
                case 5: {
                    this.exit();
                }
                }
            }
            }
            return;
        }
        // In a game, releasing either key of an axis clears that axis, even if the other key of it
        // is still down.
        switch (action) {
        case Canvas.UP:
        case Canvas.DOWN: {
            this.pendingDy = 0;
            return;
        }
        case Canvas.RIGHT:
        case Canvas.LEFT: {
            this.pendingDx = 0;
            return;
        }
        case Canvas.FIRE: {
            // Fire shortens the current phase to its slide-out, setting the tally or the intro
            // countdown to scrollSpeed ticks. During a death sequence it sets deathTimer to -1, so
            // update ends the sequence on the next tick (-1 - 1 = -2).
            if (this.showingResults) {
                if (this.resultTimer <= this.scrollSpeed) break;
                this.resultTimer = this.scrollSpeed;
                return;
            }
            if (this.timer > this.scrollSpeed) {
                this.timer = this.scrollSpeed;
                return;
            }
            if (this.deathTimer <= 0) break;
            this.deathTimer = -1;
            return;
        }
        }
    }

    public final void endGame() {
        this.inGame = false;
    }

    /**
     * Game tick that does nothing outside a game. A finished level is checked before a death.
     */
    @Override
    public final void update() {
        if (this.inGame) {
            // The level ends when no centipede is left in play (centipedesLeft reaches 0) or the
            // power bar has run out.
            if (this.currentLevel.centipedesLeft == 0 || this.levelDone) {
                this.advanceLevel();
                this.levelDone = false;
                return;
            }
            if (this.playerDead) {
                int centerX;
                // First tick of a death: start the 150 tick countdown, hide the player and explode
                // at its centre. The game over letters are built only when this life is the last
                // one and the player is not flipped, and they are parked off screen at -32 until
                // animated.
                if (this.deathTimer == 0) {
                    this.deathTimer = EXIT_TICKS;
                    centerX = this.player.getX() + this.player.getWidth() / 2;
                    int centerY = this.player.getY() + this.player.getWidth() / 2;
                    this.player.setVisible(false);
                    this.explodeAt(centerX, centerY);
                    if (!this.player.isFlipped() && this.lives <= 1) {
                        GameOverLetter letterG = new GameOverLetter('G', 14);
                        GameOverLetter letterA = new GameOverLetter('A', 12);
                        GameOverLetter letterM = new GameOverLetter('M', 10);
                        GameOverLetter letterE = new GameOverLetter('E', 8);
                        GameOverLetter letterO = new GameOverLetter('O', 6);
                        GameOverLetter letterV = new GameOverLetter('V', 4);
                        GameOverLetter letterE2 = new GameOverLetter('E', 2);
                        GameOverLetter letterR = new GameOverLetter('R', 0);
                        this.gameOverLetters = new GameOverLetter[]{letterG, letterA, letterM, letterE, null, letterO, letterV, letterE2, letterR};
                        letterG.setPosition(-32, -32);
                        letterA.setPosition(-32, -32);
                        letterM.setPosition(-32, -32);
                        letterE.setPosition(-32, -32);
                        letterO.setPosition(-32, -32);
                        letterV.setPosition(-32, -32);
                        letterE2.setPosition(-32, -32);
                        letterR.setPosition(-32, -32);
                        this.addSprite(letterG);
                        this.addSprite(letterA);
                        this.addSprite(letterM);
                        this.addSprite(letterE);
                        this.addSprite(letterO);
                        this.addSprite(letterV);
                        this.addSprite(letterE2);
                        this.addSprite(letterR);
                    }
                }
                --this.deathTimer;
                if (this.deathTimer <= 0) {
                    this.deathTimer = 0;
                    // If isFlipped() is true, the death still counts as finishing the level, so
                    // play advances. Otherwise one life is lost and the same stage reloads.
                    if (this.player.isFlipped()) {
                        this.advanceLevel();
                    } else {
                        --this.lives;
                        this.loadLevel(this.currentLevel.stage, false);
                    }
                    // playerDead stays set through the whole countdown, and updateGame does not
                    // move the player while it is set.
                    this.playerDead = false;
                }
                // the game over letters fly in on a circle during the first 50 ticks
                if (this.deathTimer > 0 && this.gameOverLetters != null && this.gameOverLetters.length > 0) {
                    int halfWidth = this.getBufferWidth() / 2;
                    // Centres the nine-entry row: 144 - 9 * 24 / 2 = 36, plus the camera x. The
                    // null entry leaves the gap between the two words.
                    int letterX = halfWidth - this.gameOverLetters.length * 24 / 2 + this.getCameraX();
                    // deathTimer starts at EXIT_TICKS, so progress counts ticks since death and is
                    // capped at 50.
                    int progress = EXIT_TICKS - this.deathTimer;
                    if (progress > 50) {
                        progress = 50;
                    }
                    for (int index = 0; index < this.gameOverLetters.length; ++index) {
                        GameOverLetter letter;
                        if ((letter = this.gameOverLetters[index]) != null) {
                            if (progress >= 50) {
                                letter.active = true;
                            }
                            // angle = index * pi / 9 + progress * pi / 50. Each letter moves
                            // linearly from the offset (orbitX, orbitY), within 128 pixels on each
                            // axis, at progress 0 to its row slot at y bufferHeight / 2 - 16 = 104
                            // at progress 50, where it becomes active.
                            double angle = index / (this.gameOverLetters.length / Math.PI) + progress / (50 / Math.PI);
                            double orbitX = Math.sin(angle - Math.PI / 2) * 128.0;
                            double orbitY = Math.cos(angle) * 128.0;
                            letter.setPosition((int)((letterX - orbitX) * progress / 50.0 + orbitX), (int)((this.getBufferHeight() / 2 - 16.0 - orbitY) * progress / 50.0 + orbitY));
                        }
                        letterX += 24;
                    }
                }
            }
            return;
        }
    }
}
