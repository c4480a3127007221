/*
 * Runs the game's top-level screen as a single-instance state machine: update advances the current
 * byte state by one tick, render draws the matching screen, and setState records the state being
 * left and restarts stateTicks. Activation loads every resource in state 3, then passes through
 * the logo (12), the music prompt (6) and the main menu (8), whose slot screen (21) leads either
 * to the intro scroll (15) or to an engine transition. State 11 restores a save or starts a new
 * game, then builds the scene over a fixed series of ticks. Record 3 of saveStore keeps the slot
 * summaries and gallery unlocks; each slot's own record is written by saveGame and read back by
 * loadGame in the same field order. Gameplay states hand ticks and painting to Party,
 * EventManager, Battle and Gallery, and music goes through loadMusic, which tracks the current and
 * previous channel in slotInfo.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainGameScreen extends BaseGameScreen implements GameTexts {
    /**
     * Quest arrow drawn beside the leader in drawGame. It is created once at loading tick 10 from
     * sprite 143, its action is picked from the angle to the current quest target, and state 19
     * advances its animation each tick.
     */
    private Sprite playerSprite;

    /**
     * Exactly one of resumeFlag and newGamePending is set when leaving the slot screen, and
     * loading tick 5 acts on it.
     */
    public static boolean resumeFlag = false;
    private static boolean newGamePending = false;

    public static boolean musicOn = false;

    public static int[] touchPos = new int[2];

    private int menuStep = 0;
    private int blinkCounter = 0;
    /**
     * Menu order of the main-menu entries; each byte is both the action that confirm takes in
     * state 8 and the row of cursorSheet that render draws, at value × 18 pixels down.
     */
    private static byte[] cursorFrames;
    /**
     * Position in cursorFrames; it is static and survives leaving the screen, but initMenuAssets
     * resets it to 0.
     */
    private static int cursorIndex = 0;
    private static int stepCounter = 0;

    /**
     * Scene coordinates passed to Engine.loadWorld and World.loadScene at loading tick 10. The
     * music prompt's accept path sets both to 0, loadGame overwrites them from the save, and
     * saveGame stores them.
     */
    public static int worldId = 7;
    public static int stageId = 0;
    /**
     * Set back to -1 at the end of the loading sequence, on tick 26.
     */
    public static int pendingSlot = -1;

    public static int focusIndex = -1;
    public static int noSelection = -1;

    private int introTicks = 0;
    private Sprite introSprite;

    private static MainGameScreen instance = null;
    /**
     * Starts at 13, which render draws as loadingLogo on black; update has no branch for 13, so
     * nothing moves until setActive or setState is called.
     */
    private byte state = 13;
    /**
     * State left by the last accepted setState; restorePreviousState returns to it, which is how
     * the pause screen (2) and the exit prompt (4) give control back.
     */
    private byte previousState;
    /**
     * Ticks spent in the current state; every accepted setState sets it to 0. States 12 and 11
     * count with it, and render shows it times four as the loading percentage.
     */
    private int stateTicks;
    /**
     * Logo loaded at the end of state 3 and shown on white by state 12 until its 20 ticks are up,
     * when it is dropped.
     */
    private Image loadingLogo;
    /**
     * Animated menu background built by initMenuAssets: update advances it in states 22 to 24,
     * render advances it in state 8, and releaseScene frees it.
     */
    private Sprite backdrop;
    private Image cursorSheet;
    private Image iconSheet;
    private Image panelImage;

    public Image hintImage;
    /**
     * Save storage created in state 3. select decides which record write and delete act on, while
     * exists and read take the record number directly.
     */
    public SaveFile saveStore = null;
    /**
     * Slot highlighted on the slot screen, 0 to 2; it also picks the summary row that
     * writeSlotData fills and the record that loadGame reads.
     */
    public static int selectedSlot = 0;
    public static int previousSlot;
    /**
     * Slot summaries, one row per save slot. Index 0 is the member count (0 means empty), then
     * pairs of member id and level at 1-2, 3-4 and 5-6, enough for three members. writeSlotData
     * persists them in record 3 and readSlotData reads them back.
     */
    public int[][] slotData = new int[3][7];
    /**
     * Slot written by the most recent saveGame, or -1. renderSlots marks that slot, and wiping it
     * resets this to -1.
     */
    private int savedSlot = -1;

    public Sprite hudTop = null;
    public Sprite hudBottom = null;
    /**
     * Five sprites of id 61, built by initSprites only while this is null and freed by
     * releasePooledSprites.
     */
    public static Sprite[] pooledSprites;

    private static SoundPlayer soundPlayer = null;
    /**
     * One handle per music channel 0 to 3; loadMusic clears every entry before loading, so at most
     * the current channel is held.
     */
    private Object[] midTracks = new Object[4];
    /**
     * Count of tips shown in fixed order: pickTip walks tips 0 to 16 in turn, then picks at
     * random. It is saved and restored with the game.
     */
    private int tipIndex = 0;
    private String[] tips = new String[29];
    private char[] tipChars;
    /**
     * Width available for the tip text, leaving 8 pixels on each side, which matches the x offset
     * of 8 used in drawTitle.
     */
    private int textWidth = getScreenWidth() - 16;
    private int charsPerLine = 0;
    /**
     * Layout unit for the slot screen: each slot box spans three rows with one row of gap, so slot
     * i starts at (1 + 4i) × rowHeight. On a 320-pixel screen it is 22, putting the boxes at 22,
     * 110 and 198.
     */
    private int rowHeight = getScreenHeight() / 14;
    /**
     * True while the slot screen asks to confirm a delete; it switches both the input handling in
     * update and the prompt drawn by render.
     */
    private boolean deleteConfirm = false;
    /**
     * Width in pixels of one volume bar, and the step by which each bar's height grows, in
     * drawVolumeSlider.
     */
    private int sliderUnit = 10;
    /**
     * Frames the scene-name banner has been drawn; drawBanner stops at 20, and loading tick 26
     * resets it so each new scene shows its name again.
     */
    private byte titleTicks = 0;
    /**
     * drawToast shows toastText only while this is under 20. It starts at 40 so nothing shows,
     * showToast sets it to 0, and loading tick 10 sets it to 20 to hide any pending toast.
     */
    public byte toastTicks = 40;
    private String toastText;
    /**
     * Set when a press lands on the list's scroll thumb; while it is set, drags move the selection
     * and a release clears it.
     */
    private boolean scrollDragging = false;
    /**
     * List state for states 23 and 24: listItems is the text, listSelected the highlighted index,
     * visibleRows the rows on one page and listOffset the first row shown.
     */
    public String[] listItems;
    public int listSelected;
    public int visibleRows;
    public int listOffset = 0;
    /**
     * Rows that fit in 260 pixels of list area, set by setListItems from the font height.
     */
    private int maxVisibleRows;
    public int spareCounter = 0;
    /**
     * Column indices into slotInfo: colSlot holds an index that loadMusic sets to -1, and colFlag
     * says whether the track is loaded (1) or released (0).
     */
    private int colSlot = 1;
    private int colFlag = 2;
    /**
     * Music bookkeeping: row 0 describes the current track and row 1 the one before it, with the
     * channel number in column 0. slotInfo[0][0] starts at 0 and is what pause, volume changes and
     * releaseMusic consult.
     */
    int[][] slotInfo = new int[2][3];
    int lastMidSlot = -1;

    /**
     * Lazily creates the single screen on the first call; every later call returns the same
     * object.
     */
    public static MainGameScreen getInstance() {
        if (instance == null)
            instance = new MainGameScreen();
        return instance;
    }

    /**
     * Activating jumps straight to the resource-loading state 3; deactivating parks the screen in
     * state 1, which update and render both ignore.
     */
    public final void setActive(boolean active) {
        if (active) enterLoadingScreen();
        else exitToMenu();
    }

    /**
     * The state is set before the base class is activated, so the first active update runs the
     * loading branch. pickTip chooses the tip that drawTitle shows during the staged loading in
     * state 11.
     */
    public final void enterLoadingScreen() {
        setState((byte) 3);
        super.setActive(true);
        pickTip();
    }

    private void exitToMenu() {
        setState((byte) 1);
        super.setActive(false);
    }

    /**
     * Four states also hand the parent link to the subsystem that runs them: 19 to Party, 17 to
     * EventManager, 10 to Battle and 20 to Gallery. Setting the current state again still
     * overwrites previousState with it.
     */
    public final void setState(byte newState) {
        if (newState == 19)
            setParent(Party.getInstance());
        if (newState == 17)
            setParent(EventManager.getInstance());
        if (newState == 10)
            setParent(Battle.getInstance());
        if (newState == 20)
            setParent(Gallery.getInstance());
        // Values of 28 or more leave state, previousState and stateTicks untouched; none of the
        // four parent cases above falls in that range.
        if (newState >= 28) return;
        previousState = state;
        state = newState;
        stateTicks = 0;
    }

    public final byte getPreviousState() {
        return previousState;
    }

    public final byte getState() {
        return state;
    }

    /**
     * The guard keeps previousState pointing at the interrupted state. Pausing twice would
     * otherwise record 2 as the state to return to, and resuming would land back on the pause
     * screen.
     */
    public final void pauseGame() {
        if (state != 2) {
            setState((byte) 2);
            reset();
        }
    }

    /**
     * Going through setState swaps the pair: returning from pause (2) to 19 leaves previousState
     * at 2.
     */
    private void restorePreviousState() {
        setState(previousState);
        reset();
    }

    public static SoundPlayer getSoundPlayer() {
        if (soundPlayer == null)
            soundPlayer = new SoundPlayer();
        return soundPlayer;
    }

    /**
     * Frees each actor's animation and drops the actor array, then clears the cutscene skip flag
     * and script. Loading tick 8 calls it after the save is read and before tick 10 builds the new
     * scene.
     */
    public static void releaseResources() {
        if (World.actors != null) {
            for (int i = 0; i < World.actors.length; i++) {
                World.actors[i].anim.release();
            }
            World.actors = null;
        }
        Cutscene.skipped = false;
        Cutscene.script = null;
    }

    /**
     * Advances one tick: the state handler below does the work, and states it does not list do
     * nothing.
     */
    public final void update() {
        if (!active) return;

        commitState();

        if (Engine.popupShown) reset();

        switch (state) {
            case 0:
            case 1:
            case 5:
            case 28:
            default:
                break;

            // Loads every table and cache in a single tick, then moves to the logo. Record 3 holds
            // the slot summaries, so it is selected and read first; after that, slotData and the
            // gallery unlock flags are ready for the slot screen.
            case 3:
                saveStore = new SaveFile("XCJ", 4);
                saveStore.select(3);
                readSlotData();
                ImageCache.init(900);
                StringCache.init(200);
                World.initTables();
                World.init();
                Engine.loadItems();
                Engine.loadSkills();
                Engine.loadMonsters();
                Engine.loadEquipment();
                Engine.loadQuests();
                Engine.loadShops();
                Engine.loadDialogs();
                Engine.loadStars();
                Engine.loadRecipes();
                Engine.loadEffects();
                Engine.loadTexts();
                System.gc();
                Painter.icons[0] = ImageCache.get(408);
                Painter.icons[2] = ImageCache.get(410);
                Painter.icons[3] = ImageCache.get(411);
                Painter.icons[6] = ImageCache.get(401);
                Painter.icons[7] = ImageCache.get(402);
                Painter.icons[8] = ImageCache.get(403);
                Painter.panelFrame = ImageCache.get(431);
                Painter.cornerImage = ImageCache.get(700);
                // The old logo reference is dropped before the new image is loaded; state 12 then
                // shows it on white for 20 ticks.
                loadingLogo = null;
                loadingLogo = Tools.loadRawImage("/data/logo/", "uc");
                setState((byte) 12);
                break;

            // Pause screen: any of the masked keys or a touch inside the screen returns to the
            // interrupted state and reloads the current music channel.
            case 2:
                if (wasHeld(0x70020) || inScreen()) {
                    restorePreviousState();
                    loadMusic(slotInfo[0][0], -1);
                }
                break;

            // Music prompt: both answers start channel 3, build the menu assets and go to state 7.
            // Accepting also sets worldId and stageId to 0; declining first calls
            // SoundPlayer.disable(1) and leaves them as they are.
            case 6:
                if (wasHeld(0x20000) || inBottomLeft()) {
                    loadMusic(3, -1);
                    setState((byte) 7);
                    initMenuAssets();
                    worldId = 0;
                    stageId = 0;
                } else if (wasHeld(0x40000) || inBottomRight()) {
                    SoundPlayer.disable(1);
                    loadMusic(3, -1);
                    setState((byte) 7);
                    initMenuAssets();
                }
                break;

            // One-tick pass into the main menu.
            case 7:
                stepCounter++;
                setState((byte) 8);
                break;

            case 8:
                // Left and right wrap the cursor around cursorFrames. Confirm acts on the frame
                // value, not the index: 0 opens slots, 1 the exit prompt, 2 volume, 3 the help
                // list and 4 the about list. initMenuAssets fills cursorFrames with 0, 2, 3, 4 and 1.
                if (wasHeld(0x4010) || releaseWithin(57, 285, 35, 28)) {
                    // From index 0, left wraps to the last entry (index 4, value 1); from index 4,
                    // right wraps back to 0.
                    if (--cursorIndex < 0)
                        cursorIndex = cursorFrames.length - 1;
                } else if (wasHeld(0x8040) || releaseWithin(152, 285, 35, 28)) {
                    if (++cursorIndex == cursorFrames.length)
                        cursorIndex = 0;
                } else if (wasHeld(0x30020) || releaseWithin(91, 282, 58, 33)) {
                    switch (cursorFrames[cursorIndex]) {
                        case 4:
                            setListItems(aboutTexts);
                            setState((byte) 24);
                            break;
                        case 3:
                            setListItems(helpTexts);
                            setState((byte) 23);
                            break;
                        case 0:
                            setState((byte) 21);
                            break;
                        case 1:
                            setState((byte) 4);
                            break;
                        case 2:
                            setState((byte) 22);
                            break;
                    }
                }
                break;

            // Slot screen. While a dialog box is up it takes every key and nothing below runs.
            case 21:
                if (DialogBox.visible) {
                    DialogBox.getInstance().handleKeys();
                    break;
                }
                // Delete prompt: confirm removes the selected slot and cancel only closes the
                // prompt; the selection stays where it was either way.
                if (deleteConfirm) {
                    if (wasHeld(0x30020) || releaseWithin(0, getScreenHeight() - 30, 30, 30)) {
                        deleteSlot(selectedSlot);
                        deleteConfirm = false;
                    } else if (releaseWithin(getScreenWidth() - 30, getScreenHeight() - 30, 30, 30) || wasHeld(0x40000))
                        deleteConfirm = false;
                } else {
                    // Deleting is offered only on a slot with at least one member recorded.
                    if (slotData[selectedSlot][0] > 0 && (releaseWithin(52, 283, 138, 26) || wasHeld(1)))
                        deleteConfirm = true;
                    else if (updateSlotSelection(this) || wasHeld(0x30020) || releaseWithin(0, getScreenHeight() - 30, 30, 30)) {
                        // A slot whose count is 0 starts a new game through the intro scroll in
                        // state 15 with sprite 52; any other slot sets resumeFlag and starts
                        // engine transition 11. Each path sets exactly one of the two flags that
                        // loading tick 5 reads.
                        if (slotData[selectedSlot][0] == 0) {
                            newGamePending = true;
                            resumeFlag = false;
                            introTicks = 0;
                            introSprite = new Sprite();
                            introSprite.load(52, false);
                            setState((byte) 15);
                        } else {
                            resumeFlag = true;
                            newGamePending = false;
                            Engine.startTransition(11);
                        }
                        // Selecting the slot's record here means a later saveGame writes into it.
                        saveStore.select(selectedSlot);
                    } else if (releaseWithin(getScreenWidth() - 30, getScreenHeight() - 30, 30, 30) || wasHeld(0x40000))
                        setState((byte) 8);
                    else if (wasHeld(0x1004)) {
                        // Up and down clamp at the first and last slot instead of wrapping like
                        // the main menu.
                        if (--selectedSlot < 0)
                            selectedSlot = 0;
                    } else if (wasHeld(0x2100)) {
                        if (++selectedSlot == slotData.length)
                            selectedSlot = slotData.length - 1;
                    }
                }
                break;

            // Volume screen: left lowers and right raises the level for sound type 1, and the
            // current channel is reloaded after each change.
            case 22:
                backdrop.tick();
                if (wasHeld(0x70020) || releaseWithin(0, getScreenHeight() - 30, 30, 30) || releaseWithin(getScreenWidth() - 30, getScreenHeight() - 30, 30, 30)) {
                    setState((byte) 8);
                    // Leaving releases cache entry 42 and returns to the main menu.
                    ImageCache.release(42);
                } else if (wasHeld(0x4010)) {
                    // The track is reloaded from slotInfo[0][0], the channel loaded most recently.
                    SoundPlayer.changeVolume((byte) 1, false);
                    loadMusic(slotInfo[0][0], -1);
                } else if (wasHeld(0x8040)) {
                    SoundPlayer.changeVolume((byte) 1, true);
                    loadMusic(slotInfo[0][0], -1);
                }
                break;

            // Logo screen: after 20 ticks the logo is dropped and the music prompt follows.
            case 12:
                stateTicks++;
                if (stateTicks >= 20) {
                    loadingLogo = null;
                    setState((byte) 6);
                }
                break;

            // Staged loading. stateTicks is incremented first, so the first tick handled is 1, and
            // each job runs on exactly one tick: the save or new game at 5, actor cleanup at 8,
            // the scene at 10, menu and draw order at 12, sprites at 15, the party at 20, music at
            // 25, and pathfinding and events at 26. Past 26 no case matches and the state idles.
            case 11:
                stateTicks++;
                switch (stateTicks) {
                    // The slot screen set exactly one of resumeFlag and newGamePending. Each
                    // path then drops the menu images with releaseScene.
                    case 5:
                        // GameCanvas.loading stays true from here until the end of tick 26.
                        GameCanvas.loading = true;
                        if (resumeFlag) {
                            loadGame();
                            releaseScene();
                        }
                        if (newGamePending) {
                            Engine.startNewGame();
                            newGamePending = false;
                            introSprite.anim.release();
                            introSprite = null;
                            releaseScene();
                        }
                        break;
                    // Actors of the previous scene are freed here, before tick 10 replaces them.
                    case 8:
                        releaseResources();
                        break;
                    // Builds the scene. hintImage and playerSprite are created only when null, so
                    // later loads reuse them.
                    case 10:
                        Engine.beginSceneLoad();
                        if (hintImage == null)
                            hintImage = ImageCache.get(30);
                        if (playerSprite == null) {
                            playerSprite = new Sprite();
                            playerSprite.load(143, false);
                            playerSprite.setVisible(true);
                        }
                        Engine.loadWorld(worldId, stageId);
                        // Setting 20 hides any toast left over from the previous scene.
                        toastTicks = 20;
                        World.loadScene(worldId, stageId, "/data/world/Scenes/");
                        Engine.initScene();
                        // Scans every command of every script in order. Opcode 14 records label
                        // args[0] at command index j. Opcode 11 makes args[0] the current script,
                        // and opcode 13 records entry args[0] for that current script, so an 11
                        // must come before the 13s that belong to it. Opcodes 28 and 66 are
                        // visibility triggers.
                        for (int i = 0; i < World.scripts.length; i++)
                            for (int j = 0; j < World.scripts[i].commands.length; j++) {
                                if (World.scripts[i].commands[j].opcode == 14) {
                                    EventManager.labels[World.scripts[i].commands[j].args[0]] = j;
                                    continue;
                                }
                                if (World.scripts[i].commands[j].opcode == 13) {
                                    EventManager.entries[EventManager.currentScript][World.scripts[i].commands[j].args[0]] = (short) j;
                                    continue;
                                }
                                if (World.scripts[i].commands[j].opcode == 11) {
                                    EventManager.currentScript = World.scripts[i].commands[j].args[0];
                                    continue;
                                }
                                if (World.scripts[i].commands[j].opcode == 28 || World.scripts[i].commands[j].opcode == 66) {
                                    // A trigger's args[1] is the number of following commands,
                                    // each carrying one condition pair in its args[0] and args[1];
                                    // with args[1] = 2, the pairs come from commands j+1 and j+2.
                                    // Those commands are not skipped: the loop visits them next,
                                    // and they act only if their own opcode matches a case above.
                                    short[][] conditions = new short[World.scripts[i].commands[j].args[1]][2];
                                    for (int k = 0; k < conditions.length; k++) {
                                        conditions[k][0] = World.scripts[i].commands[j + k + 1].args[0];
                                        conditions[k][1] = World.scripts[i].commands[j + k + 1].args[1];
                                    }
                                    // opcode 28 fires when the conditions hold, opcode 66 when they do not
                                    if (!EventManager.checkConditions(conditions) || World.scripts[i].commands[j].opcode != 28) {
                                        if (EventManager.checkConditions(conditions) || World.scripts[i].commands[j].opcode != 66)
                                            continue;
                                    }
                                    // A firing trigger shows actor args[0]. When args[4] is 0 or
                                    // more, it also sets that action and moves the actor to
                                    // (args[2], args[3]), and a type-2 unit takes that point as
                                    // its home.
                                    int actor = World.scripts[i].commands[j].args[0];
                                    World.actors[actor].setVisible(true);
                                    if (World.scripts[i].commands[j].args[4] >= 0) {
                                        World.actors[actor].setAction((byte) World.scripts[i].commands[j].args[4], (byte) -1, true);
                                        World.actors[actor].setPosition(World.scripts[i].commands[j].args[2], World.scripts[i].commands[j].args[3]);
                                        if (World.actors[actor].getType() == 2)
                                            ((Unit) World.actors[actor]).setHome(World.scripts[i].commands[j].args[2], World.scripts[i].commands[j].args[3]);
                                    }
                                }
                            }

                        break;
                    // Resets the game menu and builds the first draw order for the new actors.
                    case 12:
                        GameMenu.getInstance().reset();
                        sortVisibleSprites();
                        break;
                    case 15:
                        initSprites();
                        break;
                    // Tick 10 rebuilt every actor, so a resumed game places each party member here
                    // at the facing and position that loadGame read, then reapplies riding.
                    // resumeFlag is cleared so later loads skip this step.
                    case 20:
                        if (resumeFlag) {
                            for (int i = 0; i <= Party.lastMember; i++) {
                                World.actors[Party.members[i]].setAction(Party.facing, (byte) -1, true);
                                World.actors[Party.members[i]].setPosition(Party.posX, Party.posY);
                                World.actors[Party.members[i]].setVisible(true);
                            }
                            if (Party.riding) {
                                Party.applyRiding();
                            }
                            resumeFlag = false;
                        }
                        Party.refresh();
                        break;
                    // Music channel 2 starts once the scene is built.
                    case 25:
                        loadMusic(2, -1);
                        break;
                    case 26: {
                        PathFinder.getInstance().reset();
                        // The loop starts at index 2, so actors 0 and 1 add no obstacle edges. It
                        // runs before PathFinder.init below, so the navigator is built after these
                        // tiles are written.
                        for (int i = 2; i < World.actors.length; i++)
                            if (World.actors[i].isEnabled() && World.actors[i].getType() == 5) {
                                // An enabled type-5 actor blocks each tile its rectangle touches.
                                // leftW and topH are how many pixels of the first column and row
                                // it covers, and rightW and bottomH how many of the last. With
                                // tileSize 16, left 20 and width 30, columns 1 to 3 are touched,
                                // leftW is 12 and rightW is 2.
                                Sprite sprite = World.actors[i];
                                int tileSize = TileMap.getInstance().getTileSize();
                                int firstCol, firstRow, lastCol, lastRow;
                                int leftW, topH, rightW, bottomH;

                                firstCol = sprite.getLeft() / tileSize;
                                lastCol = (sprite.getLeft() + sprite.getWidth()) / tileSize;
                                firstRow = sprite.getTop() / tileSize;
                                lastRow = (sprite.getTop() + sprite.getHeight()) / tileSize;

                                leftW = tileSize - (sprite.getLeft() % tileSize);
                                topH = tileSize - (sprite.getTop() % tileSize);
                                rightW = (sprite.getLeft() + sprite.getWidth()) % tileSize;
                                bottomH = (sprite.getTop() + sprite.getHeight()) % tileSize;

                                for (int j = firstCol; j <= lastCol; j++) {
                                    for (int k = firstRow; k <= lastRow; k++) {
                                        // edge mask of the obstacle inside this tile
                                        int mask;
                                        boolean edgeBottom = false;
                                        boolean edgeTop = false;
                                        boolean edgeRight = false;
                                        boolean edgeLeft = false;
                                        boolean atBottom = k == lastRow;
                                        boolean atTop = k == firstRow;
                                        boolean atRight = j == lastCol;
                                        boolean atLeft = j == firstCol;
                                        // A boundary tile counts as a partial edge when the
                                        // covered part is under the threshold, so the integer
                                        // division gives 0. With tileSize 16 the threshold is 5:
                                        // in the example above, rightW 2 marks column 3 as a right
                                        // edge, while leftW 12 leaves column 1 whole.
                                        int threshold = (tileSize >> 1) - 3;
                                        // The mask starts at 1 for a whole tile. Partial edges add
                                        // 16 for left, 4 for right, 8 for top and 2 for bottom,
                                        // and the 1 is then removed: left alone gives 16, right 4,
                                        // top 8 and bottom 2. The corner subtractions bring two
                                        // adjacent edges, such as bottom and left (18), down to 0.
                                        mask = 1;
                                        if (leftW / threshold == 0 && atLeft) {
                                            mask = 17;
                                            edgeLeft = true;
                                        }
                                        if (rightW / threshold == 0 && atRight) {
                                            mask |= 4;
                                            edgeRight = true;
                                        }
                                        if (topH / threshold == 0 && atTop) {
                                            mask |= 8;
                                            edgeTop = true;
                                        }
                                        if (bottomH / threshold == 0 && atBottom) {
                                            mask |= 2;
                                            edgeBottom = true;
                                        }
                                        if (edgeBottom || edgeTop || edgeRight || edgeLeft) mask--;
                                        if (edgeBottom) {
                                            if (edgeLeft)
                                                mask -= 18;
                                            else if (edgeRight) mask -= 6;
                                        }
                                        if (edgeTop) {
                                            if (edgeLeft)
                                                mask -= 24;
                                            else if (edgeRight) mask -= 12;
                                        }
                                        // combineTile turns the mask into a tile value: 2, 4, 8
                                        // and 16 become 1 to 4, 0 becomes -1, and a whole tile's 1
                                        // becomes 0.
                                        short tile = combineTile((short) mask, (short) 0, (short) 0);
                                        short curTile = TileMap.getInstance().getTile(j, k);
                                        // Merging with what is already there: an unset tile (-1)
                                        // takes the new value, a 0 on either side wins, equal
                                        // values stay, and two different edge values are combined
                                        // through their bit set. For example, existing 1 and new 2
                                        // give bits 6, which maps to 5.
                                        TileMap.getInstance().setTile(j, k, (curTile == -1) ? tile : ((curTile == 0) || (tile == 0) ? (short) 0 : ((curTile == tile) ? tile : combineTile((short) ((1 << curTile) | (1 << tile)), curTile, tile))));
                                    }
                                }
                            }
                        // The navigator reads map layer 1 only after the obstacle edges above are
                        // written, and it takes the first party member's actor.
                        PathFinder.getInstance().init(TileMap.getInstance().getLayer(1), TileMap.getInstance().getTileSize(), World.actors[Party.members[0]]);
                        EventManager.getInstance().start();
                        titleTicks = 0;
                    }
                    // These lines also belong to tick 26: loading ends, and applyMapTriggers
                    // re-evaluates the visibility triggers after the event manager has started.
                    GameCanvas.loading = false;
                    applyMapTriggers();
                    pendingSlot = -1;
                    System.gc();
                }
                break;

            // Event-driven play: the game menu updates only while it is open, then the dialog,
            // events and world advance every tick.
            case 16:
            case 17:
            case 25:
                if (GameMenu.open)
                    GameMenu.getInstance().update();
                DialogBox.getInstance().update();
                EventManager.getInstance().update();
                refreshWorld();
                break;

            case 20:
                Gallery.getInstance().update();
                break;

            // Free roaming: an open game menu takes the whole tick; otherwise the world, the party
            // and the quest arrow advance.
            case 19:
                if (GameMenu.open) {
                    GameMenu.getInstance().update();
                    break;
                }
                refreshWorld();
                Party.getInstance().update();
                playerSprite.tick();
                break;

            // Battle: events keep running alongside the battle, except while the battle is in
            // phase 14.
            case 9:
            case 10:
                if (Battle.phase != 14) EventManager.getInstance().update();
                Battle.getInstance().update();
                break;

            // Help (23) and about (24) lists. Down moves the selection and offset together until
            // the last page is in view. Up moves the selection while it is above 0, and the offset
            // only while the offset is above 0. Touch dragging on the scroll bar is handled every
            // tick after the keys.
            case 23:
            case 24: {
                backdrop.tick();
                if (wasHeld(0x30020) || releaseWithin(0, getScreenHeight() - 30, 30, 30) || wasHeld(0x40000) || releaseWithin(getScreenWidth() - 30, getScreenHeight() - 30, 30, 30))
                    setState((byte) 8);
                else if (wasHeld(0x2100)) {
                    if (listOffset < listItems.length - visibleRows) {
                        listSelected++;
                        scrollList(visibleRows, listItems.length, true);
                    }
                } else if (wasHeld(0x1004) && listSelected > 0) {
                    listSelected--;
                    scrollList(visibleRows, listItems.length, false);
                }
                handleScroll(this);
                break;
            }

            // Exit prompt: confirm drops the menu images and deactivates the screen into state 1;
            // cancel returns to the state that opened the prompt.
            case 4:
                if (wasHeld(0x20000)) {
                    releaseScene();
                    exitToMenu();
                } else if (wasHeld(0x40000))
                    restorePreviousState();
                break;

            // Intro scroll, shared with 15. The skip key works once, guarded by Cutscene.skipped.
            // Otherwise the transition starts on the tick when introTicks equals the text height
            // plus a third of the screen, and only if that total is at least 235: 20 lines of 16
            // pixels on a 320-pixel screen give 320 + 106 = 426.
            case 14:
                if ((wasHeld(0x30020) || inBottomLeft()) && !Cutscene.skipped) {
                    Cutscene.skipped = true;
                    Engine.startTransition(11);
                }
                if (introTicks == storyTexts.length * getFontHeight() + getScreenHeight() / 3 && introTicks >= 235)
                    Engine.startTransition(11);
                introTicks++;
                break;

            // Same as state 14; the slot screen enters this one for a new game.
            case 15:
                if ((wasHeld(0x30020) || inBottomLeft()) && !Cutscene.skipped) {
                    Cutscene.skipped = true;
                    Engine.startTransition(11);
                }
                if (introTicks == storyTexts.length * getFontHeight() + getScreenHeight() / 3 && introTicks >= 235)
                    Engine.startTransition(11);
                introTicks++;
                break;
        }
    }

    /**
     * Draws the screen for the current state; the engine transition is painted last, on top of
     * whichever screen was drawn.
     */
    public final void render(Graphics g) {
        if (!active) return;

        g.setFont(getFont());
        switch (state) {
            case 0:
            default:
                break;
            case 1:
                break;
            case 2:
                Painter.fillRect(g, 0, 0, 0, getScreenWidth(), getScreenHeight());
                Painter.drawString(g, "暂停界面", getScreenWidth() >> 1, (getScreenHeight() >> 1) - getFontHeight(), 33, 0xffffff);
                Painter.drawString(g, "按5键继续游戏", getScreenWidth() >> 1, getScreenHeight() >> 1, 33, 0xff0000);
                break;
            case 3:
                Painter.fillRect(g, 0, 0, 0, getScreenWidth(), getScreenHeight());
                g.setColor(0xffffff);
                g.drawString("资源加载中...", getScreenWidth() >> 1, getScreenHeight() >> 1, 17);
                break;
            case 4:
                backdrop.paintAt(g, 0, 0);
                Painter.fillRect(g, 0, 0, 0, getScreenWidth(), getScreenHeight());
                Painter.drawString(g, "是否退出游戏?", getScreenWidth() >> 1, getScreenHeight() >> 1, 17, 0xffffff);
                Painter.drawString(g, "是", 0, getScreenHeight(), 36, 0xffffff);
                Painter.drawString(g, "否", getScreenWidth(), getScreenHeight(), 40, 0xffffff);
                break;
            case 6:
                Painter.fillRect(g, 0, 0, 0, getScreenWidth(), getScreenHeight());
                Painter.drawString(g, "是否开启音乐？", getScreenWidth() >> 1, (getScreenHeight() >> 1) - getFontHeight(), 17, 0xffffff);
                Painter.drawString(g, "关闭声音游戏更流畅", getScreenWidth() >> 1, getScreenHeight() >> 1, 17, 0xff0000);
                Painter.drawString(g, "是", 0, getScreenHeight(), 36, 0xffffff);
                Painter.drawString(g, "否", getScreenWidth(), getScreenHeight(), 40, 0xffffff);
                break;
            case 8:
                Painter.fillRect(g, 0xffffff, 0, 0, getScreenWidth(), getScreenHeight());
                backdrop.paintAt(g, 0, 0);
                backdrop.tick();
                // The menu label is the 59×18 strip of cursorSheet at row
                // cursorFrames[cursorIndex]. The two arrows beside it shift 2 pixels outward for
                // four frames out of every eight.
                g.drawRegion(cursorSheet, 0, cursorFrames[cursorIndex] * 18, 59, 18, 0, getScreenWidth() >> 1, getScreenHeight() - 25, 3);
                g.drawRegion(iconSheet, 19, 0, 19, 17, 7, (getScreenWidth() >> 1) + 40 + (GameCanvas.frameCount % 8 >= 4 ? 2 : 0), getScreenHeight() - 27, 3);
                g.drawRegion(iconSheet, 0, 0, 19, 17, 5, (getScreenWidth() >> 1) - 40 + (GameCanvas.frameCount % 8 >= 4 ? -2 : 0), getScreenHeight() - 27, 3);
                break;
            case 7:
            case 18:
                break;
            case 13:
                g.setColor(0);
                g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                if (loadingLogo != null)
                    g.drawImage(loadingLogo, (getScreenWidth() - loadingLogo.getWidth()) / 2, (getScreenHeight() - loadingLogo.getHeight()) / 2, 20);
                break;
            case 12:
                g.setColor(0xffffff);
                g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
                if (loadingLogo != null)
                    g.drawImage(loadingLogo, (getScreenWidth() - loadingLogo.getWidth()) / 2, (getScreenHeight() - loadingLogo.getHeight()) / 2, 20);
                break;
            case 11:
                Painter.fillRect(g, 0, 0, 0, getScreenWidth(), getScreenHeight());
                drawTitle(g);
                // Shows stateTicks × 4 as a percentage, so tick 25 reads 100.
                Painter.drawString(g, "载入中..." + (stateTicks << 2) + "%", getScreenWidth() - 5, getScreenHeight() - 10, 40, 0xffffff);
                break;
            case 17:
                drawPlayScene(g);
                break;
            case 19:
                drawGame(g);
                break;
            case 21:
                renderSlots(g, selectedSlot);
                if (deleteConfirm) {
                    // The shift applies to the whole difference, so the frame's top is (height − 3
                    // × fontHeight) / 2, centring it vertically.
                    Painter.drawFrame(g, 20, getScreenHeight() - 3 * getFontHeight() >> 1, getScreenWidth() - 40, 3 * getFontHeight(), 255, 1);
                    Painter.drawString(g, "确定要删除存档" + (selectedSlot + 1) + "吗？", getScreenWidth() >> 1, getScreenHeight() - getFontHeight() >> 1, 17, 0);
                }
                break;
            case 20:
                Gallery.getInstance().paint(g);
                break;
            case 10:
                Battle.getInstance().paint(g);
                break;
            case 22:
                backdrop.paintAt(g, 0, 0);
                Painter.shade(g, 0, 0, getScreenWidth(), getScreenHeight(), 0);
                drawVolumeSlider(g);
                break;
            case 23:
                backdrop.paintAt(g, 0, 0);
                drawList(g, 0);
                break;
            case 24:
                backdrop.paintAt(g, 0, 0);
                drawList(g, 1);
                break;
            case 25:
                Painter.fillBox(g, 0, 0, getScreenWidth(), getScreenHeight(), 0);
                break;
            case 14:
            case 15:
                Painter.fillRect(g, 0, 0, 0, getScreenWidth(), getScreenHeight());
                GameMenu.drawSoftKeys(g, true, false);
                // Story lines are clipped below y = 40 and rise one pixel per tick: line i sits at
                // height − introTicks + i × fontHeight.
                g.setClip(0, 40, getScreenWidth(), getScreenHeight() - 40);
                for (int i = 0; i < storyTexts.length; i++)
                    Painter.drawString(g, storyTexts[i], getScreenWidth() >> 1, getScreenHeight() - introTicks + getFontHeight() * i, 17, 0xffffff);

                // The intro sprite is clipped to the top two thirds plus 40 pixels. It slides down
                // with introTicks and stops at y = 40 once introTicks reaches 240.
                g.setClip(0, 0, getScreenWidth(), (getScreenHeight() / 3 << 1) + 40);
                introSprite.paintFrame(g, 3, (byte) -1, -40, -200 + (introTicks <= 240 ? introTicks : 240));
                break;
        }
        Engine.paintTransition(g);
    }

    /**
     * Rebuilds World.drawOrder with the indices of visible actors, plus type-2 units in state 0
     * even when hidden, then orders them by ascending y so lower actors paint later. The exchange
     * sort also swaps on equal y, so actors on the same row may change order between calls.
     * drawOrder's length bounds the scan of World.actors.
     */
    private static void sortVisibleSprites() {
        World.drawCount = 0;
        for (short i = 0; i < World.drawOrder.length; i++)
            if (World.actors[i].isVisible() || World.actors[i].getType() == 2 && ((Unit) World.actors[i]).state == 0) {
                World.drawOrder[World.drawCount] = i;
                World.drawCount++;
            }
        for (short j = 0; j < World.drawCount - 1; j++) {
            for (short l = (short) (j + 1); l < World.drawCount; l++)
                if (World.actors[World.drawOrder[l]].getY() <= World.actors[World.drawOrder[j]].getY()) {
                    int k = World.drawOrder[j];
                    World.drawOrder[j] = World.drawOrder[l];
                    World.drawOrder[l] = k;
                }

        }
    }

    /**
     * Rewrites record 3, the slot summary: savedSlot, the gallery unlock count, all 21 slotData
     * ints and one byte per gallery unlock flag, in the order readSlotData expects. The store is
     * reselected to selectedSlot afterwards so the next write lands in that slot's own record. Any
     * exception makes it return false.
     */
    private boolean writeSlotData(boolean wipe) {
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bytesOut);

            saveStore.select(3);
            dataOut.writeInt(savedSlot);
            dataOut.writeShort(Gallery.unlockCount);

            // Each party member fills its id and level pair in the selectedSlot row. Wiping sets
            // the count to 0, which renderSlots and the slot screen read as empty, and clears
            // savedSlot when it pointed here; the pairs are still overwritten with the current
            // party.
            for (int i = 0; i <= Party.lastMember; i++) {
                if (wipe) {
                    slotData[selectedSlot][0] = 0;
                    if (selectedSlot == savedSlot) savedSlot = -1;
                } else
                    slotData[selectedSlot][0] = Party.lastMember + 1;

                slotData[selectedSlot][1 + (i << 1)] = Party.members[i];
                slotData[selectedSlot][2 + (i << 1)] = Party.levels[Party.members[i]];
            }

            for (int i = 0; i < slotData.length; i++)
                for (int j = 0; j < slotData[i].length; j++)
                    dataOut.writeInt(slotData[i][j]);

            for (int i = 0; i < Gallery.unlocked.length; i++) {
                dataOut.writeByte(Gallery.unlocked[i]);
            }
            dataOut.close();
            saveStore.write(bytesOut);
            saveStore.select(selectedSlot);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads record 3 in the order writeSlotData wrote it. Without that record it returns false and
     * slotData stays all zero, so every slot shows as empty; a failure partway through keeps
     * whatever was already read.
     */
    private boolean readSlotData() {
        try {
            if (!saveStore.exists(3)) return false;
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(saveStore.read(3));
            DataInputStream dataIn = new DataInputStream(bytesIn);

            savedSlot = dataIn.readInt();
            Gallery.unlockCount = dataIn.readShort();

            for (int i = 0; i < slotData.length; i++)
                for (int j = 0; j < slotData[i].length; j++)
                    slotData[i][j] = dataIn.readInt();

            for (int i = 0; i < Gallery.unlocked.length; i++)
                Gallery.unlocked[i] = dataIn.readByte();

            dataIn.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Serialises the game into the currently selected record. loadGame reads the same fields in
     * the same order, so a field added or moved here must change there too. Arrays whose size can
     * vary are prefixed with their length, while attributes, equipment, skills, Bestiary,
     * ChestFlags and Counters are written without one and must have the same sizes when loaded.
     */
    public final boolean saveGame() {
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(bytesOut);
            dataOut.writeBoolean(Party.riding);
            // The leader's current animation action is stored as the party facing.
            dataOut.writeByte(World.actors[Party.members[0]].anim.getAction());
            dataOut.writeInt(World.actors[Party.members[0]].getX());
            dataOut.writeInt(World.actors[Party.members[0]].getY());
            dataOut.writeInt(Party.money);
            dataOut.writeInt(Party.playTime);
            dataOut.writeBoolean(EventManager.storyFlag);
            dataOut.writeInt(Party.lastMember);

            // All three party rows are written, whatever lastMember is.
            for (int i = 0; i < 3; i++) {
                dataOut.writeShort(Party.hp[i]);
                dataOut.writeShort(Party.levels[i]);
                dataOut.writeShort(Party.mp[i]);
                for (int j = 0; j < Party.attributes[i].length; j++)
                    dataOut.writeShort(Party.attributes[i][j]);
                dataOut.writeByte(Party.members[i]);
                for (int j = 0; j < Party.equipment[i].length; j++)
                    dataOut.writeInt(Party.equipment[i][j]);
                for (int j = 0; j < Party.skillIds[i].length; j++) {
                    dataOut.writeInt(Party.skillIds[i][j]);
                    dataOut.writeInt(Party.skillLevels[i][j]);
                }
                dataOut.writeInt(Party.inventories[i].length);
                for (int j = 0; j < Party.inventories[i].length; j++) {
                    dataOut.writeInt(Party.inventories[i][j].length);
                    for (int k = 0; k < Party.inventories[i][j].length; k++)
                        dataOut.writeShort(Party.inventories[i][j][k]);
                }
            }

            dataOut.writeInt(worldId);
            dataOut.writeInt(stageId);
            dataOut.writeInt(QuestLog.entries.length);

            int i, j;
            for (i = 0; i < QuestLog.entries.length; i++) {
                dataOut.writeInt(QuestLog.entries[i].length);
                for (j = 0; j < QuestLog.entries[i].length; j++)
                    dataOut.writeShort(QuestLog.entries[i][j]);
            }

            dataOut.writeInt(World.sceneFlags.length);
            for (i = 0; i < World.sceneFlags.length; i++) {
                dataOut.writeInt(World.sceneFlags[i].length);
                for (j = 0; j < World.sceneFlags[i].length; j++)
                    dataOut.writeShort(World.sceneFlags[i][j]);
            }

            dataOut.writeInt(World.questSteps.length);
            for (i = 0; i < World.questSteps.length; i++) {
                dataOut.writeInt(World.questSteps[i].length);
                for (j = 0; j < World.questSteps[i].length; j++) dataOut.writeShort(World.questSteps[i][j]);
            }

            dataOut.writeInt(GameMenu.records.length);
            for (i = 0; i < GameMenu.records.length; i++) {
                dataOut.writeInt(GameMenu.records[i].length);
                for (j = 0; j < GameMenu.records[i].length; j++) dataOut.writeInt(GameMenu.records[i][j]);
            }

            dataOut.writeShort(Party.itemBags.length);
            for (i = 0; i < Party.itemBags.length; i++) {
                dataOut.writeShort(Party.itemBags[i].length);
                for (j = 0; j < Party.itemBags[i].length; j++) dataOut.writeShort(Party.itemBags[i][j]);
            }

            dataOut.writeShort(QuestLog.finished.length);
            for (i = 0; i < QuestLog.finished.length; i++)
                dataOut.writeShort(QuestLog.finished[i]);

            for (i = 0; i < Bestiary.flags.length; i++)
                dataOut.writeLong(Bestiary.flags[i]);
            for (i = 0; i < ChestFlags.bits.length; i++)
                dataOut.writeLong(ChestFlags.bits[i]);
            dataOut.writeByte(Party.formation);
            dataOut.writeByte(Party.difficulty);
            for (i = 0; i < Counters.values.length; i++)
                dataOut.writeInt(Counters.values[i]);

            dataOut.writeInt(World.timestamps.length);
            for (i = 0; i < World.timestamps.length; i++) {
                dataOut.writeLong(World.timestamps[i][0]);
                dataOut.writeLong(World.timestamps[i][1]);
            }

            dataOut.writeShort(EventManager.questIndex);
            dataOut.writeShort(Party.starData.length);
            for (i = 0; i < Party.starData.length; i++) {
                dataOut.writeShort(Party.starData[i].length);
                for (j = 0; j < Party.starData[i].length; j++)
                    dataOut.writeInt(Party.starData[i][j]);
            }

            dataOut.writeBoolean(Gallery.completed);
            dataOut.writeBoolean(Gallery.rewarded);
            dataOut.writeInt(Party.experience);
            dataOut.writeInt(tipIndex);
            saveStore.write(bytesOut);
            savedSlot = selectedSlot;
            // writeSlotData runs after savedSlot is updated, so the summary marks this slot as the
            // newest and refreshes its member list.
            writeSlotData(false);
            dataOut.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Marks the slot empty in record 3, then deletes. writeSlotData ends by selecting
     * selectedSlot, so delete() removes that record; the slot screen passes selectedSlot as index.
     */
    public final void deleteSlot(int index) {
        saveStore.select(index);
        writeSlotData(true);
        saveStore.delete();
    }

    /**
     * Restores a game from the selected slot's record in saveGame's order, reallocating each
     * length-prefixed array to its stored size. The leader's facing and position go into Party
     * fields that loading tick 20 applies once the actors exist. Returns false when the record is
     * missing or reading fails, keeping any fields already read.
     */
    private boolean loadGame() {
        try {
            if (!saveStore.exists(selectedSlot)) return false;
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(saveStore.read(selectedSlot));
            DataInputStream dataIn = new DataInputStream(bytesIn);
            Party.riding = dataIn.readBoolean();
            Party.facing = dataIn.readByte();
            Party.posX = dataIn.readInt();
            Party.posY = dataIn.readInt();
            Party.money = dataIn.readInt();
            Party.playTime = dataIn.readInt();
            EventManager.storyFlag = dataIn.readBoolean();
            Party.lastMember = dataIn.readInt();

            for (int i = 0; i < 3; i++) {
                Party.hp[i] = dataIn.readShort();
                Party.levels[i] = dataIn.readShort();
                Party.mp[i] = dataIn.readShort();
                for (int j = 0; j < Party.attributes[i].length; j++) Party.attributes[i][j] = dataIn.readShort();
                Party.members[i] = dataIn.readByte();
                for (int j = 0; j < Party.equipment[i].length; j++) Party.equipment[i][j] = dataIn.readInt();
                for (int j = 0; j < Party.skillIds[i].length; j++) {
                    Party.skillIds[i][j] = dataIn.readInt();
                    Party.skillLevels[i][j] = dataIn.readInt();
                }
                Party.inventories[i] = new short[dataIn.readInt()][];
                for (int j = 0; j < Party.inventories[i].length; j++) {
                    Party.inventories[i][j] = new short[dataIn.readInt()];
                    for (int k = 0; k < Party.inventories[i][j].length; k++)
                        Party.inventories[i][j][k] = dataIn.readShort();
                }
            }

            worldId = dataIn.readInt();
            stageId = dataIn.readInt();
            // Quest log entries were saved as shorts and are widened back into ints here.
            QuestLog.entries = new int[dataIn.readInt()][];
            for (int i = 0; i < QuestLog.entries.length; i++) {
                QuestLog.entries[i] = new int[dataIn.readInt()];
                for (int j = 0; j < QuestLog.entries[i].length; j++) QuestLog.entries[i][j] = dataIn.readShort();
            }

            World.sceneFlags = new short[dataIn.readInt()][];
            for (int i = 0; i < World.sceneFlags.length; i++) {
                int length = dataIn.readInt();
                World.sceneFlags[i] = new short[length];
                for (int j = 0; j < length; j++) World.sceneFlags[i][j] = dataIn.readShort();
            }

            World.questSteps = new short[dataIn.readInt()][];
            for (int i = 0; i < World.questSteps.length; i++) {
                int length = dataIn.readInt();
                World.questSteps[i] = new short[length];
                for (int j = 0; j < length; j++) World.questSteps[i][j] = dataIn.readShort();
            }

            GameMenu.records = new int[dataIn.readInt()][];
            for (int i = 0; i < GameMenu.records.length; i++) {
                GameMenu.records[i] = new int[dataIn.readInt()];
                for (int j = 0; j < GameMenu.records[i].length; j++)
                    GameMenu.records[i][j] = dataIn.readInt();
            }

            Party.itemBags = new short[dataIn.readShort()][];
            for (int i = 0; i < Party.itemBags.length; i++) {
                Party.itemBags[i] = new short[dataIn.readShort()];
                for (int j = 0; j < Party.itemBags[i].length; j++)
                    Party.itemBags[i][j] = dataIn.readShort();
            }

            QuestLog.finished = new short[dataIn.readShort()];
            for (int i = 0; i < QuestLog.finished.length; i++)
                QuestLog.finished[i] = dataIn.readShort();

            for (int i = 0; i < Bestiary.flags.length; i++)
                Bestiary.flags[i] = dataIn.readLong();
            for (int i = 0; i < ChestFlags.bits.length; i++)
                ChestFlags.bits[i] = dataIn.readLong();
            Party.formation = dataIn.readByte();
            Party.difficulty = dataIn.readByte();
            for (int i = 0; i < Counters.values.length; i++)
                Counters.values[i] = dataIn.readInt();

            World.timestamps = new long[dataIn.readInt()][2];
            for (int i = 0; i < World.timestamps.length; i++) {
                World.timestamps[i][0] = dataIn.readLong();
                World.timestamps[i][1] = dataIn.readLong();
            }

            EventManager.questIndex = dataIn.readShort();
            Party.starData = new int[dataIn.readShort()][];
            for (int i = 0; i < Party.starData.length; i++) {
                Party.starData[i] = new int[dataIn.readShort()];
                for (int j = 0; j < Party.starData[i].length; j++) Party.starData[i][j] = dataIn.readInt();
            }

            Gallery.completed = dataIn.readBoolean();
            Gallery.rewarded = dataIn.readBoolean();
            Party.experience = dataIn.readInt();
            tipIndex = dataIn.readInt();

            dataIn.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Per-tick world step: the camera moves first and the draw order is rebuilt. Events then
     * prepare and refresh, and the tile map is centred on the new camera position. Last, every
     * actor index below drawOrder's length ticks, and the path marker and HUD sprites are reset.
     */
    private void refreshWorld() {
        Camera.getInstance().update();
        sortVisibleSprites();
        EventManager.getInstance().prepare();
        EventManager.getInstance().refresh();
        TileMap.getInstance().centerCamera(Camera.getInstance().getX(), Camera.getInstance().getY());
        TileMap.getInstance().updateViewport();
        for (short i = 0; i < World.drawOrder.length; i++)
            World.actors[i].tick();
        if (PathFinder.getInstance().marker != null) PathFinder.getInstance().marker.reset();
        hudTop.reset();
        hudBottom.reset();
    }

    /**
     * Paints in layers: the tile map, then type-1 actors beneath everything, the path, then the
     * remaining actors in draw order, with type-2 units drawn through their own draw. While
     * riding, actors with index below 3 are painted a second time over the rest; the path marker
     * goes on top.
     */
    static void drawWorld(Graphics g) {
        TileMap.getInstance().render(g);
        int i;
        for (i = 0; i < World.drawCount; i++)
            if (World.actors[World.drawOrder[i]].getType() == 1)
                World.actors[World.drawOrder[i]].paint(g);

        PathFinder.getInstance().drawPath(g);
        for (i = 0; i < World.drawCount; i++)
            if (World.actors[World.drawOrder[i]].getType() != 1)
                if (World.actors[World.drawOrder[i]].getType() == 2)
                    ((Unit) World.actors[World.drawOrder[i]]).draw(g);
                else
                    World.actors[World.drawOrder[i]].paint(g);

        if (Party.riding) {
            for (i = 0; i < World.drawCount; i++)
                if (World.drawOrder[i] < 3) World.actors[World.drawOrder[i]].paint(g);

        }
        if (PathFinder.getInstance().marker != null) PathFinder.getInstance().marker.paint(g);
    }

    /**
     * Builds the main-menu assets: the cursor order, the backdrop sprite 171 centred on screen,
     * the label strip and two cache images. releaseScene drops the same images.
     */
    public final boolean initMenuAssets() {
        cursorFrames = new byte[]{0, 2, 3, 4, 1};
        cursorIndex = 0;
        backdrop = new Sprite();
        backdrop.load(171, false);
        backdrop.setVisible(true);
        backdrop.setPosition(getScreenWidth() >> 1, getScreenHeight() >> 1);
        backdrop.setAction(0, (byte) -1, true);
        cursorSheet = Tools.loadImage("/data/logo/", "m_");
        iconSheet = ImageCache.get(5);
        panelImage = ImageCache.get(829);
        return true;
    }

    /**
     * Re-evaluates every opcode 28 and 66 trigger in the loaded scripts, as the scan in loading
     * tick 10 does, with two extra rules. A type-2 unit in state 3 is hidden again right after
     * being shown, and a trigger whose args[4] is -1 hides its actor instead of moving it.
     */
    public static void applyMapTriggers() {
        for (int j = 0; j < World.scripts.length; j++) {
            for (int i = 0; i < World.scripts[j].commands.length; i++)
                if (World.scripts[j].commands[i].opcode == 28 || World.scripts[j].commands[i].opcode == 66) {
                    short[][] conditions = new short[World.scripts[j].commands[i].args[1]][2];
                    for (int k = 0; k < conditions.length; k++) {
                        conditions[k][0] = World.scripts[j].commands[i + k + 1].args[0];
                        conditions[k][1] = World.scripts[j].commands[i + k + 1].args[1];
                    }
                    // opcode 28 fires when the conditions hold, opcode 66 when they do not
                    if (!EventManager.checkConditions(conditions) || World.scripts[j].commands[i].opcode != 28) {
                        if (EventManager.checkConditions(conditions) || World.scripts[j].commands[i].opcode != 66)
                            continue;
                    }
                    int actor = World.scripts[j].commands[i].args[0];
                    World.actors[actor].setVisible(true);
                    if (World.actors[actor].getType() == 2 && ((Unit) World.actors[actor]).state == 3)
                        World.actors[actor].setVisible(false);
                    if (World.scripts[j].commands[i].args[4] >= 0) {
                        World.actors[actor].setAction((byte) World.scripts[j].commands[i].args[4], (byte) -1, true);
                        World.actors[actor].setPosition(World.scripts[j].commands[i].args[2], World.scripts[j].commands[i].args[3]);
                        if (World.actors[actor].getType() == 2)
                            ((Unit) World.actors[actor]).setHome(World.scripts[j].commands[i].args[2], World.scripts[j].commands[i].args[3]);
                    } else if (World.scripts[j].commands[i].args[4] == -1)
                        World.actors[actor].setVisible(false);
                }
        }
    }

    /**
     * Draws the title and the chosen tip, wrapped at charsPerLine characters and starting one font
     * height down. With 14 per line, character 15 lands in column 1 of the row at y = 2 ×
     * fontHeight.
     */
    public final void drawTitle(Graphics g) {
        g.setColor(0xffffff);
        g.drawString("星辰劫", getScreenWidth() >> 1, 0, 17);
        for (int i = 0; i < tipChars.length; i++)
            g.drawChar(tipChars[i], 8 + (i % charsPerLine) * getChineseCharWidth(), getFontHeight() * (i / charsPerLine + 1), 0);

    }

    /**
     * charsPerLine is the tip width divided by one character's width: 240 − 16 = 224 pixels with
     * 16-pixel characters gives 14. Tips 0 to 16 are shown once each in order, one per call; after
     * that, Tools.random picks one from the whole array.
     */
    public final void pickTip() {
        getFont();
        charsPerLine = textWidth / getChineseCharWidth();
        if (tipIndex < 17)
            tipChars = tips[tipIndex++].toCharArray();
        else
            tipChars = tips[Tools.random(0, tips.length - 1)].toCharArray();
    }

    /**
     * Paints the three slot boxes, highlighting the selected one, and lists each recorded member's
     * name and level from the slotData rows. The most recently saved slot gets an extra marker,
     * and a delete hint is shown under a filled selected slot while no delete prompt is open.
     */
    public final void renderSlots(Graphics g, int slot) {
        Painter.fillRect(g, 0x333366, 0, 0, getScreenWidth(), getScreenHeight());
        for (int i = 0; i < slotData.length; i++) {
            Painter.fillRect(g, 0x578f9d, 10, (1 + (i << 2)) * rowHeight, getScreenWidth() - 20, 3 * rowHeight);

            if (slot == i)
                Painter.drawFrame(g, 7, (1 + (i << 2)) * rowHeight - 3, getScreenWidth() - 15, 3 * rowHeight + 5, 0, 1);

            if (savedSlot == i && slotData[i][0] > 0) {
                Painter.drawString(g, "新", 25, getFontHeight() + ((2 * ((i << 1) + 1) - 1) * rowHeight) + 15, 0, 0xff0000);
                Painter.drawString(g, "存档 " + (i + 1), 15, (1 + (i << 2)) * rowHeight + 15, 0, 0);
            } else {
                Painter.drawString(g, "存档" + (i + 1), 15, (1 + (i << 2)) * rowHeight + 15, 0, 0);
            }
            for (int j = 0; j < slotData[i][0]; j++) {
                Painter.drawString(g, Party.names[slotData[i][(j << 1) + 1]], 80, (1 + (i << 2)) * rowHeight + rowHeight * j + 5, 0, 0);
                Painter.drawString(g, "等级:" + slotData[i][(j << 1) + 2], 150, (1 + (i << 2)) * rowHeight + rowHeight * j + 5, 0, 0);
            }

        }

        if (!deleteConfirm && slotData[selectedSlot][0] > 0)
            Painter.drawString(g, "按0键可以清除存档", getScreenWidth() >> 1, getScreenHeight() - 15, 33, 0xffff00);

        GameMenu.drawSoftKeys(g, true, true);
        DialogBox.getInstance().paint(g);
    }

    /**
     * Maps the last touch-release y onto a slot box, strictly between (1 + 4i) × rowHeight and 4(i
     * + 1) × rowHeight. It returns true only when the touched slot was already selected, so the
     * first tap selects and a second tap confirms. While an engine popup is shown, the touch
     * becomes -1, which matches no slot.
     */
    public final boolean updateSlotSelection(BaseGameScreen ctx) {
        boolean selected = false;
        int touchY = ctx.getLastReleaseY();
        if (Engine.popupShown)
            touchY = -1;
        for (int i = 0; i < slotData.length; i++)
            if (touchY > (1 + (i << 2)) * rowHeight && touchY < (i + 1 << 2) * rowHeight) {
                previousSlot = selectedSlot;
                selectedSlot = i;
                if (previousSlot == selectedSlot)
                    selected = true;
                else selected = false;
            }
        return selected;
    }

    /**
     * Draws one bar per volume level, bar i being sliderUnit × (i + 1) tall with all bottoms on
     * one line; bars below the current level are red and the rest white. With 5 levels, sliderUnit
     * 10 and a 240-pixel screen, the bars start at x = 75 and step 20 pixels, with bottoms at the
     * screen middle plus 25.
     */
    public final void drawVolumeSlider(Graphics g) {
        if (panelImage == null)
            panelImage = ImageCache.get(829);
        Painter.fillRect(g, 0x578f9d, 4, 23, getScreenWidth() - 8, getScreenHeight() - 45);
        Painter.drawImage(g, panelImage, 0, getScreenWidth() - 5, getScreenHeight() - 23, 40);
        for (int i = 0; i < getSoundPlayer().getMaxLevel(1); i++) {
            if (i < getSoundPlayer().getVolumeIndex(1))
                Painter.fillBox(g, (getScreenWidth() >> 1) - getSoundPlayer().getMaxLevel(1) * sliderUnit + (sliderUnit >> 1) + (sliderUnit << 1) * i, (getScreenHeight() >> 1) + getSoundPlayer().getMaxLevel(1) * (sliderUnit >> 1) - (sliderUnit + i * sliderUnit), sliderUnit, sliderUnit + i * sliderUnit, 0xff0000);
            else
                Painter.fillBox(g, (getScreenWidth() >> 1) - getSoundPlayer().getMaxLevel(1) * sliderUnit + (sliderUnit >> 1) + (sliderUnit << 1) * i, (getScreenHeight() >> 1) + getSoundPlayer().getMaxLevel(1) * (sliderUnit >> 1) - (sliderUnit + i * sliderUnit), sliderUnit, sliderUnit + i * sliderUnit, 0xffffff);
        }

        Painter.drawString(g, " 左右方向键调整声音大小", getScreenWidth() >> 1, getScreenHeight() - 50, 33, 0xff0000);
        GameMenu.drawSoftKeys(g, true, true);
    }

    /**
     * Drops the menu images: cache entry 701, the backdrop animation and the sheet references. The
     * loading sequence and the exit prompt both call it.
     */
    private void releaseScene() {
        ImageCache.release(701);
        if (backdrop != null) {
            backdrop.anim.release();
            backdrop = null;
        }
        cursorSheet = null;
        iconSheet = null;
        panelImage = null;
    }

    /**
     * Shows the scene name, framed near the top, for the first 20 calls after titleTicks is reset,
     * counting each call.
     */
    private void drawBanner(Graphics g) {
        if (titleTicks < 20) {
            Painter.drawFrame(g, getScreenWidth() - getStringWidth(World.sceneName) - getChineseCharWidth() >> 1, 20 - (getFontHeight() >> 1), getStringWidth(World.sceneName) + getChineseCharWidth(), getFontHeight() * 3 >> 1, 175, 1);
            Painter.drawString(g, World.sceneName, getScreenWidth() >> 1, 20 + getFontHeight() - 5, 33, 0);
            titleTicks++;
        }
    }

    /**
     * An empty text is ignored; anything else replaces the text and restarts the toast counter.
     */
    public final void showToast(String text) {
        if (!text.equals("")) {
            toastText = text;
            toastTicks = 0;
        }
    }

    /**
     * Drawn in the same place as the banner; while the banner is still up, the frame is widened by
     * a font height plus 20 pixels.
     */
    private void drawToast(Graphics g) {
        if (toastTicks < 20) {
            Painter.drawFrame(g, getScreenWidth() - getStringWidth(toastText) - getChineseCharWidth() >> 1, 20 - (getFontHeight() >> 1), getStringWidth(toastText) + getChineseCharWidth() + (titleTicks >= 20 ? 0 : getFontHeight() + 20), getFontHeight() * 3 >> 1, 175, 1);
            Painter.drawString(g, toastText, getScreenWidth() >> 1, 20 + getFontHeight() - 5, 33, 0);
        }
    }

    /**
     * Touch scrolling for the lists. A press on the thumb, at x 210 and y 45 + listSelected × 236
     * / item count, starts a drag when the list is longer than one page. Dragging clamps the
     * pointer to y 45 to 285 and maps it linearly onto the items: with 30 items, y 163 gives (118
     * × 29) / 236 = 14. Both dragging and releasing recentre the offset with scrollOffsetFor.
     */
    public final void handleScroll(BaseGameScreen ctx) {
        if (ctx.pointerWithin(210, 45 + listSelected * 236 / listItems.length, 16, 28) && listItems.length > maxVisibleRows) {
            scrollDragging = true;
            return;
        }
        if (scrollDragging && ctx.dragWithin(0, 0, getScreenWidth(), getScreenHeight())) {
            if (ctx.getPointerY() < 45) ctx.setPointerY(45);
            if (ctx.getPointerY() > 285) ctx.setPointerY(285);
            listSelected = (getPointerY() - 45) * (listItems.length - 1) / 236;
            if (listSelected >= listItems.length) listSelected = listItems.length - 1;
            listOffset = scrollOffsetFor(listSelected);
            return;
        }
        if (scrollDragging && ctx.releaseWithin(0, 0, getScreenWidth(), getScreenHeight())) {
            scrollDragging = false;
            listOffset = scrollOffsetFor(listSelected);
        }
    }

    /**
     * Offset that keeps selIndex near the middle of the page, clamped to the first and last pages.
     * With 30 items and 16 rows the half-page is 8: indices up to 7 give 0, indices above 22 give
     * 14, and 14 gives 6.
     */
    private int scrollOffsetFor(int selIndex) {
        if (listItems.length <= visibleRows) return 0;
        if (selIndex < (visibleRows + 1) >> 1) return 0;
        if (selIndex > listItems.length - ((visibleRows + 1) >> 1)) return listItems.length - visibleRows;
        return selIndex - (visibleRows >> 1);
    }

    /**
     * Paints rows listOffset to listOffset + visibleRows − 1; style 0 left-aligns them (help) and
     * style 1 centres them (about). The scroll bar appears only when the list needs more than one
     * page.
     */
    public final void drawList(Graphics g, int style) {
        if (panelImage == null) panelImage = ImageCache.get(829);
        Painter.fillRect(g, 0, 0, 0, getScreenWidth(), getScreenHeight());
        Painter.fillRect(g, 0x578f9d, 4, 23, getScreenWidth() - 8, getScreenHeight() - 45);
        Painter.drawImage(g, panelImage, 0, getScreenWidth() - 5, getScreenHeight() - 23, 40);
        for (int i = listOffset; i < visibleRows + listOffset; i++) {
            if (style == 0)
                Painter.drawString(g, listItems[i], 15, 25 + getFontHeight() * (i - listOffset), 20, 0);
            else Painter.drawString(g, listItems[i], getScreenWidth() >> 1, 25 + getFontHeight() * (i - listOffset), 17, 0);
        }

        if (listItems.length > maxVisibleRows)
            Painter.drawScrollBar(g, 220, 42, 240, listItems.length - visibleRows + 1, listOffset);

        GameMenu.drawSoftKeys(g, true, true);
    }

    /**
     * Resets the list to its top. A 16-pixel font gives 260 / 16 = 16 rows per page, and a shorter
     * list shows all its items.
     */
    public final void setListItems(String[] items) {
        maxVisibleRows = 260 / getFontHeight();
        listItems = items;
        listSelected = 0;
        listOffset = 0;
        visibleRows = items.length > maxVisibleRows ? maxVisibleRows : items.length;
    }

    /**
     * The visibleRows parameter hides the field of the same name. Down stops once the last page is
     * reached; up stops at offset 0.
     */
    public final void scrollList(int visibleRows, int totalItems, boolean down) {
        if (down && listOffset < totalItems - visibleRows)
            listOffset++;
        else if (!down && listOffset > 0) {
            listOffset--;
            if (listOffset < 0) listOffset = 0;
        }
    }

    /**
     * Maps a bit set to a tile value. A single edge bit 2, 4, 8 or 16 gives 1 to 4, two adjacent
     * edges give 5 to 8, and 0 and -1 give -1. The remaining listed cases come from merging a tile
     * of 1 to 4 with one of 5 to 8: they keep prev when elementClass puts it in class 2, otherwise
     * cur, so existing 5 and new 2 (bits 36) stay 5. Any other set gives 0.
     */
    private short combineTile(short bits, short prev, short cur) {
        switch (bits) {
            case -1:
            case 0:
                return -1;
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 6:
                return 5;
            case 12:
                return 6;
            case 18:
                return 8;
            case 24:
                return 7;
            case 36:
            case 68:
                return elementClass(prev) == 2 ? prev : cur;
            case 34:
            case 258:
                return elementClass(prev) == 2 ? prev : cur;
            case 72:
            case 136:
                return elementClass(prev) == 2 ? prev : cur;
            case 144:
            case 272:
                return elementClass(prev) == 2 ? prev : cur;
        }

        return 0;
    }

    /**
     * Classes tile values: 1 to 4 give 1, 5 to 8 give 2, and anything else gives 0.
     */
    private static short elementClass(short elem) {
        if (elem > 0 && elem < 5) return 1;
        if (elem > 4 && elem < 9) return 2;
        else return 0;
    }

    /**
     * Frees every pooled animation and drops the array, so initSprites builds a fresh pool next
     * time.
     */
    public static void releasePooledSprites() {
        for (int i = 0; i < pooledSprites.length; i++) {
            pooledSprites[i].anim.release();
            pooledSprites[i] = null;
        }
        pooledSprites = null;
    }

    /**
     * Creates only the sprites that are still null, so repeated loading sequences reuse them. The
     * path marker is loaded from sprite 4, the same id as hudBottom.
     */
    public final void initSprites() {
        if (pooledSprites == null) {
            pooledSprites = new Sprite[5];
            for (int i = 0; i < pooledSprites.length; i++) {
                pooledSprites[i] = new Sprite();
                pooledSprites[i].load(61, false);
            }

        }
        if (hudTop == null) {
            hudTop = new Sprite();
            hudTop.load(3, false);
        }
        if (hudBottom == null) {
            hudBottom = new Sprite();
            hudBottom.load(4, false);
        }
        if (PathFinder.getInstance().marker == null) {
            PathFinder.getInstance().marker = new Sprite();
            PathFinder.getInstance().marker.load(4, false);
        }
    }

    /**
     * Free-roam view: an open game menu replaces the whole frame. Otherwise the world, quest
     * arrow, HUD, dialog, party panel, banner and toast are painted in that order.
     */
    public final void drawGame(Graphics g) {
        if (GameMenu.open) {
            GameMenu.getInstance().paint(g);
            return;
        }
        drawWorld(g);
        // the arrow points from the leader to the current quest target
        int direction = (Engine.angleTo(Engine.questTargets[EventManager.questIndex][2 * (World.questSteps[EventManager.questIndex][0] - 2)] - World.actors[Party.members[0]].getX(), Engine.questTargets[EventManager.questIndex][2 * (World.questSteps[EventManager.questIndex][0] - 2) + 1] - World.actors[Party.members[0]].getY()) + 360) % 360;
        // The target point is pair questSteps[q][0] − 2 of questTargets, so step 3 reads x and y
        // from entries 2 and 3. Each 45-degree sector selects an arrow frame: 22 to 66 gives 3, 67
        // to 111 gives 4, and so on round to 292 to 336 giving 1, with 337 to 21 wrapping to 2.
        // Adding 360 before the modulo brings a negative angle into range, so −90 becomes 270 and
        // frame 0.
        int arrowFrame = direction >= 22 && direction < 67 ? 3 : direction >= 67 && direction < 112 ? 4 : direction >= 112 && direction < 157 ? 5 : direction >= 157 && direction < 202 ? 6 : direction >= 202 && direction < 247 ? 7 : direction >= 247 && direction < 292 ? 0 : direction >= 292 && direction < 337 ? 1 : 2;
        if (playerSprite.anim.getAction() != arrowFrame) playerSprite.setAction(arrowFrame, (byte) -1, true);
        // Offsets the arrow from the leader by frame. While riding, frames 0, 1, 2, 6 and 7 sit
        // higher and frame 4 moves 2 pixels; frames 3 and 5 do not change.
        playerSprite.setPosition(World.actors[Party.members[0]].getX() + (playerSprite.anim.getAction() == 4 ? 0 : playerSprite.anim.getAction() == 3 ? 12 : playerSprite.anim.getAction() == 2 ? 16 : playerSprite.anim.getAction() == 1 ? 14 : playerSprite.anim.getAction() == 0 ? 0 : playerSprite.anim.getAction() == 6 ? -20 : playerSprite.anim.getAction() == 5 ? -13 : -19), World.actors[Party.members[0]].getY() + (playerSprite.anim.getAction() == 3 ? 6 : playerSprite.anim.getAction() == 2 ? (Party.riding ? -35 : -17) : playerSprite.anim.getAction() == 1 ? (Party.riding ? -62 : -37) : playerSprite.anim.getAction() == 0 ? (Party.riding ? -70 : -45) : playerSprite.anim.getAction() == 6 ? (Party.riding ? -35 : -17) : playerSprite.anim.getAction() == 5 ? 0 : (Party.riding ? playerSprite.anim.getAction() == 4 ? 0 : -65 : playerSprite.anim.getAction() == 4 ? 2 : -40)));

        playerSprite.paint(g);
        hudTop.paint(g);
        hudBottom.paint(g);
        DialogBox.getInstance().paint(g);
        Party.paint(g);
        drawBanner(g);
        drawToast(g);
    }

    /**
     * Event-driven view: a full-screen dialog takes the whole frame. Otherwise the world is drawn
     * when it is turn 0 and the event manager is not busy, or when the owner of the current turn
     * (turn % 2) is -1; in every other case the event manager paints its own scene. The HUD,
     * hints, dialog, banner, toast and event overlay follow.
     */
    public final void drawPlayScene(Graphics g) {
        if (DialogBox.getInstance().paintFullScreen(g)) return;
        if (GameMenu.open) GameMenu.getInstance().paint(g);
        else {
            if (EventManager.turn == 0 && !EventManager.getInstance().busy || EventManager.turnOwners[EventManager.turn % 2] == -1)
                drawWorld(g);
            else {
                EventManager.getInstance().paint(g);
            }
            hudTop.paint(g);
            hudBottom.paint(g);
            DialogBox.paintHints(g);
            DialogBox.getInstance().paint(g);
            drawBanner(g);
            drawToast(g);
            EventManager.getInstance().paintOverlay(g);
        }
    }

    /**
     * Releases only the channel recorded as current, moving its loaded flag into the previous row
     * and clearing it in the current row.
     */
    public final void releaseMusic() {
        for (int i = 0; i < midTracks.length; i++)
            if (slotInfo[0][0] == i) {
                SoundPlayer.release(midTracks[i], 1);
                slotInfo[1][colFlag] = slotInfo[0][colFlag];
                slotInfo[0][colFlag] = 0;
                midTracks[i] = null;
            }
    }

    /**
     * Switches music: the current track is released and every handle cleared, then
     * /data/med/<channel>.mid is loaded and played. Row 0 of slotInfo shifts into row 1 before the
     * new channel is recorded with index -1 and flag 1. After loading channel 2 over 3, row 1
     * holds channel 3 with flag 0, because releaseMusic cleared that flag first.
     */
    public final void loadMusic(int channel, int index) {
        releaseMusic();
        for (int j = 0; j < midTracks.length; j++)
            midTracks[j] = null;
        // channel must be 0 to 3 to fit midTracks.
        midTracks[channel] = SoundPlayer.load("/data/med/" + channel + ".mid", 1);
        slotInfo[1][0] = slotInfo[0][0];
        slotInfo[1][colSlot] = slotInfo[0][colSlot];
        slotInfo[1][colFlag] = slotInfo[0][colFlag];
        slotInfo[0][0] = channel;
        slotInfo[0][colSlot] = -1;
        slotInfo[0][colFlag] = 1;
        SoundPlayer.play(midTracks[channel], 1, 1, -1, 1);
    }

    {
        // Loading tips for pickTip: entries 0 to 16 are general hints taken in order, while 17 to
        // 28 describe battle status effects and are reached only through the random pick.
        tips[0] = "人物身边的红色箭头指向下一个主线剧情地点。";
        tips[1] = "装备套装将触发特殊效果。";
        tips[2] = "按0键可以快速存档。";
        tips[3] = "小心敌人法术造成的负面状态，叠加太多会很危险。";
        tips[4] = "完成支线任务会收服新的星宿。";
        tips[5] = "稀有丹药可提升人物属性。";
        tips[6] = "战斗中可用“破”秒杀敌人。";
        tips[7] = "战斗中可用“星”施展已装备星宿的法术。";
        tips[8] = "炼丹界面若是材料不够，点击材料可用丹炉生产。";
        tips[9] = "星石可减少炼丹或炼器时间。";
        tips[10] = "打不动怪物了？该用用丹炉强化升级武器了。";
        tips[11] = "武器强化到9级将触发特殊效果。";
        tips[12] = "升级星宿将会学会新的星宿真言。";
        tips[13] = "加持不同的星宿真言，会有不同的效果。";
        tips[14] = "加持星宿真言“水生木”可让木系法术攻击全体。";
        tips[15] = "星宿状态影响星宿自动释放法术的几率。";
        tips[16] = "不同的选择将带来不同的结局。";
        tips[17] = "状态“裂”：受到的物理伤害增加25%，叠加效果加倍。";
        tips[18] = "状态“乱”：受到的法术伤害增加25%，叠加效果加倍。";
        tips[19] = "状态“棘”：普通攻击时会受到对敌伤害12%的反噬，叠加效果加倍。";
        tips[20] = "状态“失”：法术攻击时会受到对敌伤害12%的反噬，叠加效果加倍。";
        tips[21] = "状态“冻”：降低5%命中率，叠加效果加倍。";
        tips[22] = "状态“灼”：每回合结束时受到之前火伤害10%的灼伤，叠加效果加倍。";
        tips[23] = "状态“泥”：降低5%行动速度，叠加效果加倍。";
        tips[24] = "状态“睡”：无法行动，受到伤害后会立刻解除。";
        tips[25] = "状态“定”：无法使用普通攻击。";
        tips[26] = "状态“封”：无法使用法术。";
        tips[27] = "状态“禁”：无法使用丹药。";
        tips[28] = "状态“遮”：失去装备星宿所有技能。";
    }
}
