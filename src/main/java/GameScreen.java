/*
 * A singleton screen runs the game's front end and its scene loading as a state machine keyed by
 * the byte sceneState. update moves the logic forward one frame for the current state and render
 * draws that state. Startup state 3 loads resources, then the flow goes through the logo (12), the
 * sound prompt (6) and the main menu (8) to slot choice (21). It then enters either the story
 * scroll (14/15) or the multi-frame loader (11) before the play states that call reloadWorld. Save
 * data has two parts: a summary in store record 3, written by saveSlot, and full progress in the
 * chosen slot's record, written by saveProgress. Both read and write static state owned by
 * Backpack, GameData, Config, MapData and other classes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseGameScreen implements GameTexts {
	private Sprite cursorSprite;
	/**
	 * Set when the chosen slot already holds data. In loading state 11, tick 5 calls loadProgress
	 * and tick 20 puts the party sprites back at the saved place, then clears this flag.
	 */
	public static boolean pendingRestore = false;
	/**
	 * Set when a new game starts from an empty slot. Loading tick 5 then resets the player and
	 * releases the loadingSprite that the story scroll used.
	 */
	private static boolean startupPending = false;
	public static boolean sceneReady = false;
	public static int[] cursorPos = new int[2];
	private int pendingIndex = 0;
	private int frameTicks = 0;
	/**
	 * Order of main-menu entries, filled by initMenuAssets. menuIndex wraps around it, and each
	 * value picks the state that the confirm key opens.
	 */
	private static byte[] menuCycle;
	private static int menuIndex = 0;
	private static int transitionTicks = 0;
	/**
	 * Passed as the scene key to GameLogic.loadScene and GameData.loadScene at loading tick 10.
	 * Both are stored in saveProgress and read back by loadProgress, and the sound prompt's
	 * confirm branch sets both to 0.
	 */
	public static int currentStage = 7;
	public static int currentLevel = 0;
	public static int pendingEvent = -1;
	public static int lastSelected = -1;
	public static int activeEntity = -1;
	private int scrollY = 0;
	private Sprite loadingSprite;
	private static GameScreen instance = null;
	/**
	 * Starts at 13, which render draws as the logo on black and update ignores, until startGame
	 * switches to state 3.
	 */
	private byte sceneState = 13;
	private byte previousState;
	private int stateTicks;
	private Image logoImage;
	private Sprite backgroundSprite;
	private Image arrowSheet;
	private Image iconSheet;
	public Image overlayImage;
	public SaveStore saveStore = null;
	public static int selectedSlot = 0;
	public static int previousSlot;
	/**
	 * One row per save slot. Index 0 holds the party size, where 0 means the slot is empty. Then
	 * come pairs (member id, rank) at 1+2i and 2+2i, so 7 ints fit three members.
	 */
	public int[][] slotData = new int[3][7];
	/**
	 * Slot written by the last saveProgress, or -1 for none. drawSlots marks this slot as the
	 * newest, and clearing the same slot resets it.
	 */
	private int lastUsedSlot = -1;
	public Sprite hudButtonLeft = null;
	public Sprite hudButtonRight = null;
	public static Sprite[] particleSprites;
	private static SoundPlayer mediaStore = null;
	private int textIndex = 0;
	/**
	 * pickTip shows the first 17 tips in order, using textIndex, and after that picks at random
	 * from the whole array.
	 */
	private String[] tips = new String[] {
		"人物身边的红色箭头指向下一个主线剧情地点。",
		"装备套装将触发特殊效果。",
		"按0键可以快速存档。",
		"小心敌人法术造成的负面状态，叠加太多会很危险。",
		"完成支线任务会收服新的星宿。",
		"稀有丹药可提升人物属性。",
		"战斗中可用“破”秒杀敌人。",
		"战斗中可用“星”施展已装备星宿的法术。",
		"炼丹界面若是材料不够，点击材料可用丹炉生产。",
		"星石可减少炼丹或炼器时间。",
		"打不动怪物了？该用用丹炉强化升级武器了。",
		"武器强化到9级将触发特殊效果。",
		"升级星宿将会学会新的星宿真言。",
		"加持不同的星宿真言，会有不同的效果。",
		"加持星宿真言“水生木”可让木系法术攻击全体。",
		"星宿状态影响星宿自动释放法术的几率。",
		"不同的选择将带来不同的结局。",
		"状态“裂”：受到的物理伤害增加25%，叠加效果加倍。",
		"状态“乱”：受到的法术伤害增加25%，叠加效果加倍。",
		"状态“棘”：普通攻击时会受到对敌伤害12%的反噬，叠加效果加倍。",
		"状态“失”：法术攻击时会受到对敌伤害12%的反噬，叠加效果加倍。",
		"状态“冻”：降低5%命中率，叠加效果加倍。",
		"状态“灼”：每回合结束时受到之前火伤害10%的灼伤，叠加效果加倍。",
		"状态“泥”：降低5%行动速度，叠加效果加倍。",
		"状态“睡”：无法行动，受到伤害后会立刻解除。",
		"状态“定”：无法使用普通攻击。",
		"状态“封”：无法使用法术。",
		"状态“禁”：无法使用丹药。",
		"状态“遮”：失去装备星宿所有技能。"
	};
	private char[] currentTip;
	/**
	 * Leaves an 8 px margin on each side, matching the x = 8 start in drawLoadingTip.
	 */
	private int tipLineWidth = BaseGameScreen.getScreenWidth() - 16;
	private int charsPerLine = 0;
	/**
	 * The screen is split into 14 rows. Slot i takes rows 4i+1 to 4i+3, so the three slots fill
	 * rows 1 to 11.
	 */
	private int rowHeight = BaseGameScreen.getScreenHeight() / 14;
	private boolean deleteConfirm = false;
	/**
	 * Width of one volume bar and the step by which each following bar grows taller in drawVolume.
	 */
	private int sliderUnit = 10;
	/**
	 * Frame counter for the scene-title panel. drawHint shows the panel while this is below 20,
	 * and loading tick 26 resets it to 0.
	 */
	private byte hintTicks = 0;
	/**
	 * drawMessage shows a message only while this is below 20. Starting at 40 hides the message
	 * until showMessage sets it to 0.
	 */
	public byte messageTicks = 40;
	private String message;
	private boolean draggingScroll = false;
	/**
	 * State of the scrolling help/about list, set by setList. listOffset is the first row drawn
	 * and visibleCount is the number of rows drawn.
	 */
	public String[] listItems;
	public int listCursor, visibleCount;
	public int listOffset = 0;
	private int maxVisible;

	/**
	 * Lazily creates the one shared screen. Static code such as update's list case reaches the
	 * screen through this method.
	 */
	public static GameScreen getInstance() {
		if (instance == null) {
			instance = new GameScreen();
		}
		return instance;
	}

	/**
	 * The base screen's activation hook, routed so that activation runs the startup state and
	 * deactivation the stopped state.
	 */
	public final void setActive(boolean active) {
		if (active) {
			startGame();
		} else {
			stopGame();
		}
	}

	/**
	 * State 3 makes the next update run the one-shot resource load. A tip is picked now so it is
	 * ready for the loading screen.
	 */
	public final void startGame() {
		setState((byte) 3);
		super.setActive(true);
		pickTip();
	}

	private void stopGame() {
		setState((byte) 1);
		super.setActive(false);
	}

	/**
	 * States 19, 17, 10 and 20 also hand input to a sub-module. Values of 29 or above stop after
	 * that and leave sceneState, previousState and stateTicks unchanged. Resetting stateTicks is
	 * required because states 11 and 12 count their progress from zero.
	 */
	public final void setState(byte state) {
		if (state == 19) {
			setActiveModule((ScreenModule) Backpack.getInstance());
		}
		if (state == 17) {
			setActiveModule((ScreenModule) Config.getInstance());
		}
		if (state == 10) {
			setActiveModule((ScreenModule) BattleHelper.getInstance());
		}
		if (state == 20) {
			setActiveModule((ScreenModule) Progress.getInstance());
		}
		if (state >= 29) {
			return;
		}
		// Keeping the old state lets restorePreviousState return to it. Because of this, calling
		// setState(previousState) twice goes back and forth between the two states.
		previousState = sceneState;
		sceneState = state;
		stateTicks = 0;
	}

	public final byte getPreviousState() {
		return previousState;
	}

	public final byte getState() {
		return sceneState;
	}

	/**
	 * The guard stops a second pause from saving pause itself as previousState, which would leave
	 * no way to resume.
	 */
	public final void pauseGame() {
		if (sceneState != 2) {
			setState((byte) 2);
			applyState();
		}
	}

	/**
	 * Returns to the state that was active before the last setState, for example from pause back
	 * into play.
	 */
	private void restorePreviousState() {
		setState(previousState);
		applyState();
	}

	/**
	 * Created on first use; later calls return the same player.
	 */
	public static SoundPlayer getMediaStore() {
		if (mediaStore == null) {
			mediaStore = new SoundPlayer(4, (byte) 0, "/data/med/");
		}
		return mediaStore;
	}

	/**
	 * Releases the engine of every scene sprite and drops the array, which must not be null
	 * inside. Clearing AudioState.started lets the story-skip key work again in the next run.
	 */
	public static void releaseResources() {
		if (GameData.sprites != null) {
			for (int i = 0; i < GameData.sprites.length; i++) {
				Sprite sprite = GameData.sprites[i];
				sprite.engine.release();
			}
			GameData.sprites = null;
		}
		AudioState.started = false;
		AudioState.data = null;
	}

	/**
	 * Does nothing until the base screen is running. advanceFrame runs before the state switch, so
	 * every state sees input for the current frame.
	 */
	public final void update() {
		if (!running) {
			return;
		}
		advanceFrame();
		// While GameLogic holds input locked, applyState runs each frame before the state's own
		// logic.
		if (GameLogic.inputLocked) {
			applyState();
		}
		switch (sceneState) {
			case 0:
			case 1:
			case 5:
			case 29:
				break;
			// Pause waits for any of the keys in the mask or a touch, goes back to the saved state
			// and restarts the media.
			case 2:
				if (isKeyHeld(458784) || isTouchDown()) {
					restorePreviousState();
					getMediaStore().restart();
				}
				break;
			// One-shot startup that runs in a single frame and then moves to the logo. The summary
			// record 3 is selected and read first, so slot data exists before the menu. All
			// GameLogic init calls run before any image is loaded.
			case 3:
				new TextRenderer(16);
				saveStore = new SaveStore("XCJ", 4);
				saveStore.select(3);
				loadSlot();
				ImageLoader.setBudget(900);
				Pacer.setInterval(200);
				GameData.reset();
				GameData.init();
				GameLogic.resetLogic();
				GameLogic.initMap();
				GameLogic.initEntities();
				GameLogic.initTriggers();
				GameLogic.initTimers();
				GameLogic.initFlags();
				GameLogic.initCameras();
				GameLogic.initPlayers();
				GameLogic.initEvents();
				GameLogic.initSounds();
				GameLogic.initCollision();
				// Collects the memory freed by the resets above before the large image loads.
				System.gc();
				UiRenderer.digitImages[0] = ImageLoader.loadImage(408);
				UiRenderer.digitImages[2] = ImageLoader.loadImage(410);
				UiRenderer.digitImages[3] = ImageLoader.loadImage(411);
				UiRenderer.digitImages[6] = ImageLoader.loadImage(401);
				UiRenderer.digitImages[7] = ImageLoader.loadImage(402);
				UiRenderer.digitImages[8] = ImageLoader.loadImage(403);
				UiRenderer.scrollSheet = ImageLoader.loadImage(431);
				UiRenderer.iconSheet = ImageLoader.loadImage(700);
				// Drops the old logo reference before loading the new one, so both never have to
				// be held at once.
				logoImage = null;
				logoImage = ResourceUtil.loadImage("/data/logo/", "uc");
				setState((byte) 12);
				break;
			// Exit confirmation: the first key mask releases menu assets and stops the game, the
			// second returns to the state that opened the dialog.
			case 4:
				if (isKeyHeld(131072)) {
					releaseSceneAssets();
					stopGame();
				} else if (isKeyHeld(262144)) {
					restorePreviousState();
				}
				break;
			// Sound prompt. Both answers pick track 3, load the menu assets and go to state 7.
			// Only the "no" branch mutes the player, and only the "yes" branch resets the stage
			// and level to 0.
			case 6:
				if (isKeyHeld(131072) || isFireHeld()) {
					getMediaStore().selectTrack(3, 1);
					setState((byte) 7);
					initMenuAssets();
					currentStage = 0;
					currentLevel = 0;
				} else if (isKeyHeld(262144) || isSoftKeyDown()) {
					getMediaStore().setVolume((byte) 0);
					getMediaStore().selectTrack(3, 1);
					setState((byte) 7);
					initMenuAssets();
				}
				break;
			// Pass-through state: it counts one transition tick and goes to the menu on the next
			// frame.
			case 7:
				transitionTicks++;
				setState((byte) 8);
				break;
			// Left/right move through menuCycle with wrap-around, in either direction. For
			// example, with 4 entries, index 0 moving left becomes 3 and index 3 moving right
			// becomes 0. The touch boxes at y 285 match the arrows drawn near the screen bottom.
			case 8:
				if (isKeyHeld(16400) || releasedWithin(57, 285, 35, 28)) {
					if (--menuIndex < 0) {
						menuIndex = menuCycle.length - 1;
					}
				} else if (isKeyHeld(32832) || releasedWithin(152, 285, 35, 28)) {
					if (++menuIndex == menuCycle.length) {
						menuIndex = 0;
					}
				} else if (isKeyHeld(196640) || releasedWithin(91, 282, 58, 33)) {
					// Values map to screens: 0 is slot choice, 1 exit confirmation, 2 volume, 3
					// help list and 4 about list. The list states load their text through setList
					// before switching.
					switch (menuCycle[menuIndex]) {
						case 0:
							setState((byte) 21);
							break;
						case 1:
							setState((byte) 4);
							break;
						case 2:
							setState((byte) 22);
							break;
						case 3:
							setList(helpTexts);
							setState((byte) 23);
							break;
						case 4:
							setList(aboutTexts);
							setState((byte) 24);
							break;
						default:
							break;
					}
				}
				break;
			// Battle states: Config assets are released unless the battle helper reports state 14,
			// and then the battle step runs.
			case 9:
			case 10:
				if (BattleHelper.state != 14) {
					Config.getInstance().releaseAssets();
				}
				BattleHelper.getInstance().start();
				break;
			// Loading is spread over frames by stateTicks, with work only at ticks 5, 8, 10, 12,
			// 15, 20 and 26. render shows stateTicks times 4 as a percentage, so tick 20 reads
			// 80%.
			case 11:
				stateTicks++;
				switch (stateTicks) {
					case 5:
						// Pauses the frame clock while the scene is rebuilt; tick 26 restarts it.
						FrameClock.paused = true;
						// The saved progress must be read before tick 10 builds the scene, because
						// loadProgress sets currentStage and currentLevel.
						if (pendingRestore) {
							loadProgress();
							releaseSceneAssets();
						}
						if (startupPending) {
							GameLogic.resetPlayer();
							startupPending = false;
							// The new-game path came through the story scroll, whose loadingSprite
							// is no longer needed once loading starts.
							Sprite sprite = loadingSprite;
							sprite.engine.release();
							loadingSprite = null;
							releaseSceneAssets();
						}
						break;
					case 8:
						releaseResources();
						break;
					case 10:
						// Scene build: the old scene is cleared, the overlay image and direction
						// cursor are created once, and the stage and level scene data is loaded
						// and built.
						GameLogic.clearScene();
						if (overlayImage == null) {
							overlayImage = ImageLoader.loadImage(30);
						}
						if (cursorSprite == null) {
							cursorSprite = new Sprite();
							cursorSprite.load(143, false);
							cursorSprite.setActive(true);
						}
						GameLogic.loadScene(currentStage, currentLevel);
						messageTicks = 20;
						GameData.loadScene(currentStage, currentLevel, "/data/world/Scenes/");
						GameLogic.buildScene();
						// Scans every scene entity list in order. Type 11 sets Config.currentRoom,
						// and later type 13 entries in the same scan are filed under that room, so
						// the order of entities in the data matters.
						for (int i = 0; i < GameData.scenes.length; i++) {
							for (int j = 0; j < GameData.scenes[i].entities.length; j++) {
								if (GameData.scenes[i].entities[j].type == 14) {
									Config.slotIndexes[GameData.scenes[i].entities[j].params[0]] = j;
								} else if (GameData.scenes[i].entities[j].type == 13) {
									Config.slotTable[Config.currentRoom][GameData.scenes[i].entities[j].params[0]] = (short) j;
								} else if (GameData.scenes[i].entities[j].type == 11) {
									Config.currentRoom = GameData.scenes[i].entities[j].params[0];
								} else if (GameData.scenes[i].entities[j].type == 28 || GameData.scenes[i].entities[j].type == 66) {
									short len;
									// Route entities: params[1] gives the route length, and that
									// many entities follow right after, each supplying one point
									// from its params[0] and params[1].
									short[][] route = new short[(len = GameData.scenes[i].entities[j].params[1])][2];
									for (int k = 0; k < len; k++) {
										route[k][0] = GameData.scenes[i].entities[j + k + 1].params[0];
										route[k][1] = GameData.scenes[i].entities[j + k + 1].params[1];
									}
									Config.getInstance();
									// Together with the inner test, this lets the code go on only
									// in two cases: a type 28 whose route passes checkRoute, or a
									// type 66 whose route fails it. Every other route entity is
									// skipped.
									if (!Config.checkRoute(route) || GameData.scenes[i].entities[j].type != 28) {
										Config.getInstance();
										if (Config.checkRoute(route) || GameData.scenes[i].entities[j].type != 66) {
											continue;
										}
									}
									// params[0] is the sprite to show and params[4] its animation.
									// Only when params[4] is 0 or more is the sprite moved to
									// (params[2], params[3]). Unit sprites (type 2) also get their
									// move target set there.
									short index = GameData.scenes[i].entities[j].params[0];
									GameData.sprites[index].setActive(true);
									if (GameData.scenes[i].entities[j].params[4] >= 0) {
										GameData.sprites[index].setAnimation((byte) GameData.scenes[i].entities[j].params[4], (byte) -1, true);
										GameData.sprites[index].setPosition(GameData.scenes[i].entities[j].params[2], GameData.scenes[i].entities[j].params[3]);
										if (GameData.sprites[index].getType() == 2) {
											((Unit) GameData.sprites[index]).moveTo(GameData.scenes[i].entities[j].params[2], GameData.scenes[i].entities[j].params[3]);
										}
									}
								}
							}
						}
						break;
					// Tick 12 fills the menu sprites and builds the first depth order of the
					// actors.
					case 12:
						MenuScreen.getInstance().ensureSprites();
						sortActors();
						break;
					case 15:
						initHudSprites();
						break;
					case 20:
						// Restore path: each party member's sprite, slots[0] to slots[lastIndex],
						// takes the saved animation and saved position and is activated. A flipped
						// party then reloads its items.
						if (pendingRestore) {
							for (int i = 0; i <= Backpack.lastIndex; i++) {
								GameData.sprites[Backpack.slots[i]].setAnimation((short) Backpack.itemId, (byte) -1, true);
								GameData.sprites[Backpack.slots[i]].setPosition(Backpack.x, Backpack.y);
								GameData.sprites[Backpack.slots[i]].setActive(true);
							}
							if (Backpack.flipped) {
								Backpack.getInstance();
								Backpack.reloadItems();
							}
							pendingRestore = false;
						}
						// Runs on every load, after any restore above.
						Backpack.reset();
						break;
					// Tick 26 stamps an edge tile onto SceneManager's layer for every active
					// type-5 sprite from index 2 up. It then sets up the field layer around the
					// lead party sprite, starts track 2, unpauses the clock and applies the
					// scene's route events.
					case 26:
						FieldLayer.getInstance().clear();
						for (short index = 2; index < GameData.sprites.length; index++) {
							if (GameData.sprites[index].isActive() && GameData.sprites[index].getType() == 5) {
								Sprite sprite = GameData.sprites[index];
								int tileW = SceneManager.getInstance().getTileSize();
								int tileH = SceneManager.getInstance().getTileSize();
								int cell = tileW;
								// Tile span covered by the sprite. rem values are the sprite's
								// covered width or height in its first column or row; endRem
								// values are those in its last.
								int startCol = sprite.getX() / cell;
								int endCol = (sprite.getX() + sprite.getWidth()) / cell;
								int startRow = sprite.getY() / tileH;
								int endRow = (sprite.getY() + sprite.getHeight()) / tileH;
								int remX = cell - sprite.getX() % cell;
								int remY = tileH - sprite.getY() % tileH;
								int endRemX = (sprite.getX() + sprite.getWidth()) % cell;
								int endRemY = (sprite.getY() + sprite.getHeight()) % tileH;
								for (int col = startCol; col <= endCol; col++) {
									for (int row = startRow; row <= endRow; row++) {
										boolean atBottom = row == endRow;
										boolean atTop = row == startRow;
										boolean atRight = col == endCol;
										boolean atLeft = col == startCol;
										int bottomRem = endRemY;
										int rightRem = endRemX;
										int topRem = remY;
										int leftRem = remX;
										// A side counts as an edge when its covered part is
										// shorter than half, which is half a cell minus 3. For
										// example, with a 16 px cell half is 5, so a sprite
										// starting at x = 44 covers 16 - 12 = 4 px of its first
										// column and gets a left edge.
										int half = (cell >> 1) - 3;
										boolean bottomEdge = false;
										boolean topEdge = false;
										boolean rightEdge = false;
										boolean leftEdge = false;
										// edge mask for cells the sprite covers only partly
										int mask = 1;
										// Edge bits are left 16, right 4, top 8 and bottom 2, on
										// top of a base of 1. A left edge replaces the mask with
										// 17, which already includes the base bit.
										if (leftRem / half == 0 && atLeft) {
											mask = 17;
											leftEdge = true;
										}
										if (rightRem / half == 0 && atRight) {
											mask |= 4;
											rightEdge = true;
										}
										if (topRem / half == 0 && atTop) {
											mask |= 8;
											topEdge = true;
										}
										if (bottomRem / half == 0 && atBottom) {
											mask |= 2;
											bottomEdge = true;
										}
										// Removing the base bit leaves only the edge bits. A lone
										// left edge gives 16, which resolveTile turns into 4,
										// while a cell with no edge keeps 1 and resolves to 0.
										if (bottomEdge || topEdge || rightEdge || leftEdge) {
											mask--;
										}
										// Corner cells subtract their two bits. For example,
										// bottom-left gives 19 - 1 - 18 = 0, and resolveTile turns
										// 0 into -1.
										if (bottomEdge) {
											if (leftEdge) {
												mask -= 18;
											} else if (rightEdge) {
												mask -= 6;
											}
										}
										if (topEdge) {
											if (leftEdge) {
												mask -= 24;
											} else if (rightEdge) {
												mask -= 12;
											}
										}
										short tile = resolveTile((short) mask, (short) 0, (short) 0);
										short existing = SceneManager.getInstance().getTile(col, row);
										SceneManager sceneMgr = SceneManager.getInstance();
										short tileBits = (short) tile;
										short oldTile = (short) existing;
										// Merge with the existing tile. An empty cell (-1) takes
										// the new tile. If either tile is 0 the cell gets 0. Equal
										// tiles stay. Two different tiles are combined as a
										// two-bit mask: old 1 with new 5 gives 2|32 = 34, which
										// keeps 5 because classifyTile(1) is not 2.
										sceneMgr.setTile(col, row, oldTile == -1 ? tileBits : oldTile != 0 && tileBits != 0 ? oldTile == tileBits ? tileBits : resolveTile((short) (1 << oldTile | 1 << tileBits), oldTile, tileBits) : (short) 0);
									}
								}
							}
						}
						// The field layer needs the built layer-1 grid, tile size, column count,
						// view offset and the lead party sprite, so it is set up only after all
						// tiles are stamped.
						FieldLayer.getInstance().setup(SceneManager.getInstance().getLayer(1), SceneManager.getInstance().getTileSize(), SceneManager.getInstance().getCols(), SceneManager.getInstance().offsetX, SceneManager.getInstance().offsetY, GameData.sprites[Backpack.slots[0]]);
						getMediaStore().selectTrack(2, 1);
						Config.getInstance().reset();
						hintTicks = 0;
						// Tick 26 is the last loading step: the clock resumes and applySceneEvents
						// re-runs the route rules on the finished scene.
						FrameClock.paused = false;
						applySceneEvents();
						pendingEvent = -1;
						System.gc();
						break;
					default:
						break;
				}
				break;
			// The logo shows for 20 frames, after which the image is dropped and the sound prompt
			// appears.
			case 12:
				stateTicks++;
				if (stateTicks >= 20) {
					logoImage = null;
					setState((byte) 6);
				}
				break;
			case 14:
			case 15:
				// Confirm skips the story. AudioState.started makes sure only the first press
				// requests state 11, even if the key stays held.
				if ((isKeyHeld(196640) || isFireHeld()) && !AudioState.started) {
					AudioState.started = true;
					GameLogic.setNextState(11);
				}
				// Ends the scroll by itself once scrollY reaches the full text height plus a third
				// of the screen, and at least 235. scrollY grows by exactly 1 per frame, so the
				// equality test is hit once.
				if (scrollY == storyTexts.length * getFontHeight() + getScreenHeight() / 3 && scrollY >= 235) {
					GameLogic.setNextState(11);
				}
				scrollY++;
				break;
			// Play states with dialogue or Config views update the menu if it is loaded, then the
			// message box, and then run the world step in reloadWorld.
			case 16:
			case 17:
			case 25:
				if (MenuScreen.loaded) {
					MenuScreen.getInstance().update();
				}
				MessageBox.getInstance().update();
				Config.getInstance().releaseAssets();
				reloadWorld();
				break;
			// Field play: while the menu is loaded only the menu updates. Otherwise the world
			// steps and the direction cursor animates.
			case 19:
				if (MenuScreen.loaded) {
					MenuScreen.getInstance().update();
				} else {
					reloadWorld();
					Backpack.getInstance().releaseAssets();
					cursorSprite.advanceFrame();
				}
				break;
			case 20:
				Progress.getInstance().update();
				break;
			// Slot choice: an open message box only gets dismissed. The delete-confirm dialog
			// takes input next. Otherwise the normal slot controls apply.
			case 21:
				if (MessageBox.active) {
					MessageBox.getInstance().dismiss();
				} else if (deleteConfirm) {
					// Confirm clears the chosen slot's summary entry through selectSlot; cancel
					// just closes the dialog.
					if (isKeyHeld(196640) || releasedWithin(0, getScreenHeight() - 30, 30, 30)) {
						selectSlot(selectedSlot);
						deleteConfirm = false;
					} else if (releasedWithin(getScreenWidth() - 30, getScreenHeight() - 30, 30, 30) || isKeyHeld(262144)) {
						deleteConfirm = false;
					}
				} else {
					// Delete is offered only for slots that hold a party.
					if (slotData[selectedSlot][0] > 0 && (releasedWithin(52, 283, 138, 26) || isKeyHeld(1))) {
						deleteConfirm = true;
					} else if (pickSlot(this) || isKeyHeld(196640) || releasedWithin(0, getScreenHeight() - 30, 30, 30)) {
						if (slotData[selectedSlot][0] == 0) {
							startupPending = true;
							pendingRestore = false;
							scrollY = 0;
							loadingSprite = new Sprite();
							loadingSprite.load(52, false);
							setState((byte) 15);
						} else {
							pendingRestore = true;
							startupPending = false;
							GameLogic.setNextState(11);
						}
						// Points the store at the chosen slot so that later saveProgress and
						// loadProgress calls use its record.
						saveStore.select(selectedSlot);
					} else if (releasedWithin(getScreenWidth() - 30, getScreenHeight() - 30, 30, 30) || isKeyHeld(262144)) {
						setState((byte) 8);
					} else if (isKeyHeld(4100)) {
						// Up/down stop at the first and last slot instead of wrapping.
						if (--selectedSlot < 0) {
							selectedSlot = 0;
						}
					} else if (isKeyHeld(8448) && ++selectedSlot == slotData.length) {
						selectedSlot = slotData.length - 1;
					}
				}
				break;
			// Volume screen: any exit input plays effect 42 and returns to the menu. Left/right
			// change the volume one step and replay the current track so the change can be heard.
			case 22:
				backgroundSprite.advanceFrame();
				if (isKeyHeld(458784) || releasedWithin(0, getScreenHeight() - 30, 30, 30) || releasedWithin(getScreenWidth() - 30, getScreenHeight() - 30, 30, 30)) {
					setState((byte) 8);
					ImageLoader.playEffect(42);
				} else if (isKeyHeld(16400)) {
					getMediaStore().adjustVolume(false);
					getMediaStore().selectTrack(getMediaStore().getCurrentTrack(), 1);
				} else if (isKeyHeld(32832)) {
					getMediaStore().adjustVolume(true);
					getMediaStore().selectTrack(getMediaStore().getCurrentTrack(), 1);
				}
				break;
			// Help and about lists share this code. The down key moves only while rows remain
			// below the view, so the cursor stops once the last page is shown. Touch dragging is
			// handled separately in handleListScroll.
			case 23:
			case 24: {
				backgroundSprite.advanceFrame();
				BaseGameScreen screen = getInstance();
				if (screen.isKeyHeld(196640) || screen.releasedWithin(0, getScreenHeight() - 30, 30, 30)) {
					setState((byte) 8);
				} else if (screen.isKeyHeld(262144) || screen.releasedWithin(getScreenWidth() - 30, getScreenHeight() - 30, 30, 30)) {
					setState((byte) 8);
					ImageLoader.playEffect(42);
				} else if (screen.isKeyHeld(8448)) {
					if (listOffset < listItems.length - visibleCount) {
						++listCursor;
						scrollList(visibleCount, listItems.length, true);
					}
				} else if (screen.isKeyHeld(4100)) {
					if (listCursor > 0) {
						--listCursor;
						scrollList(visibleCount, listItems.length, false);
					}
				}
				handleListScroll(screen);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Draws the current state, and GameLogic.render is drawn over it in every state.
	 */
	public final void render(Graphics graphics) {
		if (!running) {
			return;
		}
		graphics.setFont(getFont());
		switch (sceneState) {
			case 2:
				UiRenderer.fillColoredRect(graphics, 0, 0, 0, getScreenWidth(), getScreenHeight());
				TextRenderer.drawText(graphics, "暂停界面", getScreenWidth() >> 1, (getScreenHeight() >> 1) - getFontHeight(), 33, 16777215);
				TextRenderer.drawText(graphics, "按5键继续游戏", getScreenWidth() >> 1, getScreenHeight() >> 1, 33, 16711680);
				break;
			case 3:
				UiRenderer.fillColoredRect(graphics, 0, 0, 0, getScreenWidth(), getScreenHeight());
				graphics.setColor(16777215);
				graphics.drawString("资源加载中...", getScreenWidth() >> 1, getScreenHeight() >> 1, 17);
				break;
			case 4:
				UiRenderer.fillColoredRect(graphics, 0, 0, 0, getScreenWidth(), getScreenHeight());
				TextRenderer.drawText(graphics, "是否退出游戏?", getScreenWidth() >> 1, getScreenHeight() >> 1, 17, 16777215);
				TextRenderer.drawText(graphics, "是", 0, getScreenHeight(), 36, 16777215);
				TextRenderer.drawText(graphics, "否", getScreenWidth(), getScreenHeight(), 40, 16777215);
				break;
			case 6:
				UiRenderer.fillColoredRect(graphics, 0, 0, 0, getScreenWidth(), getScreenHeight());
				TextRenderer.drawText(graphics, "是否开启音乐？", getScreenWidth() >> 1, (getScreenHeight() >> 1) - getFontHeight(), 17, 16777215);
				TextRenderer.drawText(graphics, "关闭声音游戏更流畅", getScreenWidth() >> 1, getScreenHeight() >> 1, 17, 16711680);
				TextRenderer.drawText(graphics, "是", 0, getScreenHeight(), 36, 16777215);
				TextRenderer.drawText(graphics, "否", getScreenWidth(), getScreenHeight(), 40, 16777215);
				break;
			case 8:
				UiRenderer.fillColoredRect(graphics, 16777215, 0, 0, BaseGameScreen.getScreenWidth(), BaseGameScreen.getScreenHeight());
				backgroundSprite.drawAt(graphics, 0, 0);
				backgroundSprite.advanceFrame();
				// Each menu label is a 59x18 strip stacked vertically in arrowSheet, so the strip
				// row is the entry value times 18.
				graphics.drawRegion(arrowSheet, 0, menuCycle[menuIndex] * 18, 59, 18, 0, getScreenWidth() >> 1, BaseGameScreen.getScreenHeight() - 20, 3);
				// The side arrows move out by 2 px during frames 4 to 7 of every 8-frame cycle,
				// giving a small bounce.
				graphics.drawRegion(iconSheet, 19, 0, 19, 17, 7, (getScreenWidth() >> 1) + 40 + (FrameClock.frameCount % 8 < 4 ? 0 : 2), BaseGameScreen.getScreenHeight() - 22, 3);
				graphics.drawRegion(iconSheet, 0, 0, 19, 17, 5, (getScreenWidth() >> 1) - 40 + (FrameClock.frameCount % 8 < 4 ? 0 : -2), BaseGameScreen.getScreenHeight() - 22, 3);
				break;
			case 10:
				BattleHelper.getInstance().render(graphics);
				break;
			case 11:
				UiRenderer.fillColoredRect(graphics, 0, 0, 0, getScreenWidth(), getScreenHeight());
				drawLoadingTip(graphics);
				// Progress text: stateTicks shifted left by 2 is stateTicks times 4.
				TextRenderer.drawText(graphics, new StringBuffer().append("载入中...").append(stateTicks << 2).append("%").toString(), getScreenWidth() - 5, getScreenHeight() - 10, 40, 16777215);
				break;
			case 12:
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
				if (logoImage != null) {
					graphics.drawImage(logoImage, (getScreenWidth() - logoImage.getWidth()) / 2, (getScreenHeight() - logoImage.getHeight()) / 2, 20);
				}
				break;
			case 13:
				graphics.setColor(0);
				graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
				if (logoImage != null) {
					graphics.drawImage(logoImage, (getScreenWidth() - logoImage.getWidth()) / 2, (getScreenHeight() - logoImage.getHeight()) / 2, 20);
				}
				break;
			case 14:
			case 15:
				UiRenderer.fillColoredRect(graphics, 0, 0, 0, getScreenWidth(), getScreenHeight());
				MenuScreen.drawFrame(graphics, true, false);
				// Clips to the area below the 40 px frame header. The lines start at the screen
				// bottom and rise by one pixel per frame as scrollY grows.
				graphics.setClip(0, 40, getScreenWidth(), getScreenHeight() - 40);
				for (int i = 0; i < storyTexts.length; i++) {
					TextRenderer.drawText(graphics, storyTexts[i], getScreenWidth() >> 1, getScreenHeight() - scrollY + getFontHeight() * i, 17, 16777215);
				}
				graphics.setClip(0, 0, getScreenWidth(), (getScreenHeight() / 3 << 1) + 40);
				// The sprite slides down with the scroll until scrollY reaches 240, then stays at
				// y 40.
				loadingSprite.drawAnim(graphics, (short) 3, (byte) -1, -40, -200 + (scrollY > 240 ? 240 : scrollY));
				break;
			case 17:
				drawStory(graphics);
				break;
			case 19:
				drawField(graphics);
				break;
			case 20:
				Progress.getInstance().render(graphics);
				break;
			case 21:
				drawSlots(graphics, selectedSlot);
				if (deleteConfirm) {
					// The confirm panel is three font rows tall and centred vertically.
					UiRenderer.drawPanel(graphics, 20, getScreenHeight() - 3 * BaseGameScreen.getFontHeight() >> 1, getScreenWidth() - 40, 3 * BaseGameScreen.getFontHeight(), 255, 1);
					TextRenderer.drawText(graphics, new StringBuffer().append("确定要删除存档").append(selectedSlot + 1).append("吗？").toString(), getScreenWidth() >> 1, getScreenHeight() - getFontHeight() >> 1, 17, 0);
				}
				break;
			case 22:
				backgroundSprite.drawAt(graphics, 0, 0);
				drawVolume(graphics);
				break;
			case 23:
				backgroundSprite.drawAt(graphics, 0, 0);
				drawList(graphics, 0);
				break;
			case 24:
				backgroundSprite.drawAt(graphics, 0, 0);
				drawList(graphics, 1);
				break;
			case 25:
				UiRenderer.drawRoundedRect(graphics, 0, 0, getScreenWidth(), getScreenHeight(), 0);
				break;
			default:
				break;
		}
		GameLogic.render(graphics);
	}

	/**
	 * Rebuilds the depth order. It collects the indices of alive sprites, and of units in state 0,
	 * into sortOrder[0..activeCount), then sorts them by centre Y so that lower sprites draw
	 * later. The loop bound sortOrder.length also indexes sprites, so sprites must be at least
	 * that long.
	 */
	private static void sortActors() {
		GameData.activeCount = 0;
		for (short idx = 0; idx < GameData.sortOrder.length; idx++) {
			if (GameData.sprites[idx].isAlive() || GameData.sprites[idx].getType() == 2 && ((Unit) GameData.sprites[idx]).state == 0) {
				GameData.sortOrder[GameData.activeCount] = idx;
				GameData.activeCount++;
			}
		}
		// Exchange sort by ascending centre Y. For example, Y values 50, 30, 40 end as 30, 40, 50.
		// Using <= also swaps equal values, so sprites with the same Y have no fixed order.
		for (short idx = 0; idx < GameData.activeCount - 1; idx++) {
			for (short idx1 = (short) (idx + 1); idx1 < GameData.activeCount; idx1++) {
				if (GameData.sprites[GameData.sortOrder[idx1]].getCenterY() <= GameData.sprites[GameData.sortOrder[idx]].getCenterY()) {
					int tmp = GameData.sortOrder[idx];
					GameData.sortOrder[idx] = GameData.sortOrder[idx1];
					GameData.sortOrder[idx1] = tmp;
				}
			}
		}
	}

	/**
	 * Writes the summary record 3: lastUsedSlot, Progress.level, all 3x7 slotData ints and then
	 * Progress.flags. loadSlot reads them in the same order. With clear, the selected slot's party
	 * size becomes 0, and the member pairs are still copied but hidden by the zero size. Any
	 * exception returns false.
	 */
	private boolean saveSlot(boolean clear) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream stream1 = new DataOutputStream(stream);
			// The summary always goes to record 3, and the store is pointed back at selectedSlot
			// afterwards so progress calls keep using the player's record.
			saveStore.select(3);
			stream1.writeInt(lastUsedSlot);
			stream1.writeShort(Progress.level);
			// The slotData row is filled only inside this loop, so nothing of the current party
			// reaches the row when Backpack.lastIndex is below 0.
			for (int i = 0; i <= Backpack.lastIndex; i++) {
				if (clear) {
					slotData[selectedSlot][0] = 0;
					if (selectedSlot == lastUsedSlot) {
						lastUsedSlot = -1;
					}
				} else {
					slotData[selectedSlot][0] = Backpack.lastIndex + 1;
				}
				slotData[selectedSlot][1 + (i << 1)] = Backpack.slots[i];
				slotData[selectedSlot][2 + (i << 1)] = Backpack.ranks[Backpack.slots[i]];
			}
			for (int i = 0; i < slotData.length; i++) {
				for (int i1 = 0; i1 < slotData[i].length; i1++) {
					stream1.writeInt(slotData[i][i1]);
				}
			}
			for (int i = 0; i < Progress.flags.length; i++) {
				stream1.writeByte(Progress.flags[i]);
			}
			stream1.close();
			saveStore.write(stream);
			saveStore.select(selectedSlot);
			return true;
		} catch (Exception e1) {
			return false;
		}
	}

	/**
	 * Reads record 3 in the order saveSlot writes it. If the record is missing, slotData keeps its
	 * zeros and every slot shows as empty. If a read fails, the values read before the failure are
	 * kept.
	 */
	private boolean loadSlot() {
		try {
			if (!saveStore.hasRecord(3)) {
				return false;
			}
			ByteArrayInputStream stream = new ByteArrayInputStream(saveStore.readRecord(3));
			DataInputStream stream1 = new DataInputStream(stream);
			lastUsedSlot = stream1.readInt();
			Progress.level = stream1.readShort();
			for (int i = 0; i < slotData.length; i++) {
				for (int i1 = 0; i1 < slotData[i].length; i1++) {
					slotData[i][i1] = stream1.readInt();
				}
			}
			for (int i = 0; i < Progress.flags.length; i++) {
				Progress.flags[i] = stream1.readByte();
			}
			stream1.close();
			return true;
		} catch (Exception e1) {
			return false;
		}
	}

	/**
	 * Writes the full game state into the currently selected record, then updates the summary
	 * through saveSlot. loadProgress reads the fields in exactly this order. Variable-length
	 * arrays carry a length prefix, int or short as written here. Fixed arrays such as Flags.bits,
	 * Bits.bits, Counters.counters and the per-member stats carry none, so their sizes must be the
	 * same when loading.
	 */
	public final boolean saveProgress() {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream stream1 = new DataOutputStream(stream);
			stream1.writeBoolean(Backpack.flipped);
			Sprite sprite;
			// The lead member's animation index and centre point are stored. On restore they
			// become Backpack.itemId, x and y, which loading tick 20 applies.
			stream1.writeByte((sprite = GameData.sprites[Backpack.slots[0]]).engine.getIndex());
			stream1.writeInt(GameData.sprites[Backpack.slots[0]].getCenterX());
			stream1.writeInt(GameData.sprites[Backpack.slots[0]].getCenterY());
			stream1.writeInt(Backpack.coinsA);
			stream1.writeInt(Backpack.coinsB);
			stream1.writeBoolean(Config.soundOn);
			stream1.writeInt(Backpack.lastIndex);
			for (int i = 0; i < 3; i++) {
				stream1.writeShort(Backpack.levels[i]);
				stream1.writeShort(Backpack.ranks[i]);
				stream1.writeShort(Backpack.xp[i]);
				for (int i1 = 0; i1 < Backpack.statA[i].length; i1++) {
					stream1.writeShort(Backpack.statA[i][i1]);
				}
				stream1.writeByte(Backpack.slots[i]);
				for (int i1 = 0; i1 < Backpack.statsB[i].length; i1++) {
					stream1.writeInt(Backpack.statsB[i][i1]);
				}
				for (int i1 = 0; i1 < Backpack.pairStatsA[i].length; i1++) {
					stream1.writeInt(Backpack.pairStatsA[i][i1]);
					stream1.writeInt(Backpack.pairStatsB[i][i1]);
				}
				// Skill lists are ragged: a count of lists, then each list's own length, then its
				// shorts.
				stream1.writeInt(Backpack.skillLists[i].length);
				for (int i1 = 0; i1 < Backpack.skillLists[i].length; i1++) {
					stream1.writeInt(Backpack.skillLists[i][i1].length);
					for (int i2 = 0; i2 < Backpack.skillLists[i][i1].length; i2++) {
						stream1.writeShort(Backpack.skillLists[i][i1][i2]);
					}
				}
			}
			stream1.writeInt(currentStage);
			stream1.writeInt(currentLevel);
			stream1.writeInt(MapData.tiles.length);
			for (int i = 0; i < MapData.tiles.length; i++) {
				stream1.writeInt(MapData.tiles[i].length);
				for (int i1 = 0; i1 < MapData.tiles[i].length; i1++) {
					stream1.writeShort(MapData.tiles[i][i1]);
				}
			}
			stream1.writeInt(GameData.tileGridA.length);
			for (int i = 0; i < GameData.tileGridA.length; i++) {
				stream1.writeInt(GameData.tileGridA[i].length);
				for (int i1 = 0; i1 < GameData.tileGridA[i].length; i1++) {
					stream1.writeShort(GameData.tileGridA[i][i1]);
				}
			}
			stream1.writeInt(GameData.tileGridB.length);
			for (int i = 0; i < GameData.tileGridB.length; i++) {
				stream1.writeInt(GameData.tileGridB[i].length);
				for (int i1 = 0; i1 < GameData.tileGridB[i].length; i1++) {
					stream1.writeShort(GameData.tileGridB[i][i1]);
				}
			}
			stream1.writeInt(MenuScreen.slotCounts.length);
			for (int i = 0; i < MenuScreen.slotCounts.length; i++) {
				stream1.writeInt(MenuScreen.slotCounts[i].length);
				for (int i1 = 0; i1 < MenuScreen.slotCounts[i].length; i1++) {
					stream1.writeInt(MenuScreen.slotCounts[i][i1]);
				}
			}
			stream1.writeShort(Backpack.statC.length);
			for (int i = 0; i < Backpack.statC.length; i++) {
				stream1.writeShort(Backpack.statC[i].length);
				for (int i1 = 0; i1 < Backpack.statC[i].length; i1++) {
					stream1.writeShort(Backpack.statC[i][i1]);
				}
			}
			stream1.writeShort(MapData.flags.length);
			for (int i = 0; i < MapData.flags.length; i++) {
				stream1.writeShort(MapData.flags[i]);
			}
			for (int i = 0; i < Flags.bits.length; i++) {
				stream1.writeLong(Flags.bits[i]);
			}
			for (int i = 0; i < Bits.bits.length; i++) {
				stream1.writeLong(Bits.bits[i]);
			}
			stream1.writeByte(Backpack.sortMode);
			stream1.writeByte(Backpack.filterMode);
			for (int i = 0; i < Counters.counters.length; i++) {
				stream1.writeInt(Counters.counters[i]);
			}
			stream1.writeInt(GameData.scores.length);
			for (int i = 0; i < GameData.scores.length; i++) {
				stream1.writeLong(GameData.scores[i][0]);
				stream1.writeLong(GameData.scores[i][1]);
			}
			stream1.writeShort(Config.levelIndex);
			stream1.writeShort(Backpack.statD.length);
			for (int i = 0; i < Backpack.statD.length; i++) {
				stream1.writeShort(Backpack.statD[i].length);
				for (int i1 = 0; i1 < Backpack.statD[i].length; i1++) {
					stream1.writeInt(Backpack.statD[i][i1]);
				}
			}
			stream1.writeBoolean(Progress.flagA);
			stream1.writeBoolean(Progress.flagB);
			stream1.writeInt(Backpack.counter);
			stream1.writeInt(textIndex);
			// lastUsedSlot is set before saveSlot runs, so the summary written right after marks
			// this slot as the newest.
			saveStore.write(stream);
			lastUsedSlot = selectedSlot;
			saveSlot(false);
			stream1.close();
			return true;
		} catch (Exception e1) {
			return false;
		}
	}

	/**
	 * Clears a slot's summary entry and flushes the store. saveSlot clears the row of
	 * selectedSlot, and the caller in state 21 passes selectedSlot.
	 */
	public final void selectSlot(int slot) {
		saveStore.select(slot);
		saveSlot(true);
		saveStore.flush();
	}

	/**
	 * Reads the selected slot's record in the order saveProgress writes it. Arrays with a length
	 * prefix are allocated anew from the stored length. A missing record returns false and changes
	 * nothing. A failing read returns false, but fields read before the failure keep their new
	 * values.
	 */
	private boolean loadProgress() {
		try {
			if (!saveStore.hasRecord(selectedSlot)) {
				return false;
			}
			ByteArrayInputStream stream = new ByteArrayInputStream(saveStore.readRecord(selectedSlot));
			DataInputStream stream1 = new DataInputStream(stream);
			Backpack.flipped = stream1.readBoolean();
			Backpack.itemId = stream1.readByte();
			Backpack.x = stream1.readInt();
			Backpack.y = stream1.readInt();
			Backpack.coinsA = stream1.readInt();
			Backpack.coinsB = stream1.readInt();
			Config.soundOn = stream1.readBoolean();
			Backpack.lastIndex = stream1.readInt();
			for (int i = 0; i < 3; i++) {
				Backpack.levels[i] = stream1.readShort();
				Backpack.ranks[i] = stream1.readShort();
				Backpack.xp[i] = stream1.readShort();
				for (int i1 = 0; i1 < Backpack.statA[i].length; i1++) {
					Backpack.statA[i][i1] = stream1.readShort();
				}
				Backpack.slots[i] = stream1.readByte();
				for (int i1 = 0; i1 < Backpack.statsB[i].length; i1++) {
					Backpack.statsB[i][i1] = stream1.readInt();
				}
				for (int i1 = 0; i1 < Backpack.pairStatsA[i].length; i1++) {
					Backpack.pairStatsA[i][i1] = stream1.readInt();
					Backpack.pairStatsB[i][i1] = stream1.readInt();
				}
				// Each skill list is allocated from its stored length, so saved lists may differ
				// in size from the current ones.
				Backpack.skillLists[i] = new short[stream1.readInt()][];
				for (int i1 = 0; i1 < Backpack.skillLists[i].length; i1++) {
					Backpack.skillLists[i][i1] = new short[stream1.readInt()];
					for (int i2 = 0; i2 < Backpack.skillLists[i][i1].length; i2++) {
						Backpack.skillLists[i][i1][i2] = stream1.readShort();
					}
				}
			}
			currentStage = stream1.readInt();
			currentLevel = stream1.readInt();
			MapData.tiles = new int[stream1.readInt()][];
			for (int i = 0; i < MapData.tiles.length; i++) {
				MapData.tiles[i] = new int[stream1.readInt()];
				for (int i1 = 0; i1 < MapData.tiles[i].length; i1++) {
					MapData.tiles[i][i1] = stream1.readShort();
				}
			}
			GameData.tileGridA = new short[stream1.readInt()][];
			for (int i = 0; i < GameData.tileGridA.length; i++) {
				int readInt = stream1.readInt();
				GameData.tileGridA[i] = new short[readInt];
				for (int i1 = 0; i1 < readInt; i1++) {
					GameData.tileGridA[i][i1] = stream1.readShort();
				}
			}
			GameData.tileGridB = new short[stream1.readInt()][];
			for (int i = 0; i < GameData.tileGridB.length; i++) {
				int readInt = stream1.readInt();
				GameData.tileGridB[i] = new short[readInt];
				for (int i1 = 0; i1 < readInt; i1++) {
					GameData.tileGridB[i][i1] = stream1.readShort();
				}
			}
			MenuScreen.slotCounts = new int[stream1.readInt()][];
			for (int i = 0; i < MenuScreen.slotCounts.length; i++) {
				MenuScreen.slotCounts[i] = new int[stream1.readInt()];
				for (int i1 = 0; i1 < MenuScreen.slotCounts[i].length; i1++) {
					MenuScreen.slotCounts[i][i1] = stream1.readInt();
				}
			}
			Backpack.statC = new short[stream1.readShort()][];
			for (int i = 0; i < Backpack.statC.length; i++) {
				Backpack.statC[i] = new short[stream1.readShort()];
				for (int i1 = 0; i1 < Backpack.statC[i].length; i1++) {
					Backpack.statC[i][i1] = stream1.readShort();
				}
			}
			MapData.flags = new short[stream1.readShort()];
			for (int i = 0; i < MapData.flags.length; i++) {
				MapData.flags[i] = stream1.readShort();
			}
			for (int i = 0; i < Flags.bits.length; i++) {
				Flags.bits[i] = stream1.readLong();
			}
			for (int i = 0; i < Bits.bits.length; i++) {
				Bits.bits[i] = stream1.readLong();
			}
			Backpack.sortMode = stream1.readByte();
			Backpack.filterMode = stream1.readByte();
			for (int i = 0; i < Counters.counters.length; i++) {
				Counters.counters[i] = stream1.readInt();
			}
			GameData.scores = new long[stream1.readInt()][2];
			for (int i = 0; i < GameData.scores.length; i++) {
				GameData.scores[i][0] = stream1.readLong();
				GameData.scores[i][1] = stream1.readLong();
			}
			Config.levelIndex = stream1.readShort();
			Backpack.statD = new int[stream1.readShort()][];
			for (int i = 0; i < Backpack.statD.length; i++) {
				Backpack.statD[i] = new int[stream1.readShort()];
				for (int i1 = 0; i1 < Backpack.statD[i].length; i1++) {
					Backpack.statD[i][i1] = stream1.readInt();
				}
			}
			Progress.flagA = stream1.readBoolean();
			Progress.flagB = stream1.readBoolean();
			Backpack.counter = stream1.readInt();
			textIndex = stream1.readInt();
			stream1.close();
			return true;
		} catch (Exception e1) {
			return false;
		}
	}

	/**
	 * World step used by the play states. It loads the session, re-sorts depth, restores Config
	 * and moves the viewport to the session's position. Then it advances every sprite in
	 * sortOrder's range, the field overlay and both HUD buttons, so initHudSprites must have run
	 * first.
	 */
	private void reloadWorld() {
		SessionData.getInstance().load();
		sortActors();
		Config.getInstance().loadAll();
		Config.getInstance().restore();
		SceneManager.getInstance().setViewport(SessionData.getInstance().getX(), SessionData.getInstance().getY());
		SceneManager.getInstance().reset();
		for (short idx = 0; idx < GameData.sortOrder.length; idx++) {
			GameData.sprites[idx].advanceFrame();
		}
		if (FieldLayer.getInstance().overlay != null) {
			FieldLayer.getInstance().overlay.update();
		}
		hudButtonLeft.update();
		hudButtonRight.update();
	}

	/**
	 * Draws in layers: the map first, then type-1 sprites, which sit under the field layer, then
	 * the field layer, then all other actors in depth order.
	 */
	private static void drawWorld(Graphics graphics) {
		SceneManager.getInstance().render(graphics);
		for (int i = 0; i < GameData.activeCount; i++) {
			// Uses the order sortActors left. Only the first activeCount entries are valid.
			if (GameData.sprites[GameData.sortOrder[i]].getType() == 1) {
				GameData.sprites[GameData.sortOrder[i]].draw(graphics);
			}
		}
		FieldLayer.getInstance().render(graphics);
		for (int i = 0; i < GameData.activeCount; i++) {
			if (GameData.sprites[GameData.sortOrder[i]].getType() != 1) {
				if (GameData.sprites[GameData.sortOrder[i]].getType() == 2) {
					((Unit) GameData.sprites[GameData.sortOrder[i]]).renderUnit(graphics);
				} else {
					GameData.sprites[GameData.sortOrder[i]].draw(graphics);
				}
			}
		}
		// When the party is flipped, depth-sorted entries with an index below 3 are drawn again on
		// top of everything else except the overlay.
		if (Backpack.flipped) {
			for (int i = 0; i < GameData.activeCount; i++) {
				if (GameData.sortOrder[i] < 3) {
					GameData.sprites[GameData.sortOrder[i]].draw(graphics);
				}
			}
		}
		if (FieldLayer.getInstance().overlay != null) {
			FieldLayer.getInstance().overlay.draw(graphics);
		}
	}

	/**
	 * Sets up the main menu: the entry order, the animated background centred on screen, the label
	 * sheet and the arrow sheet. It always returns true.
	 */
	public final boolean initMenuAssets() {
		menuCycle = new byte[]{0, 2, 3, 1};
		menuIndex = 0;
		backgroundSprite = new Sprite();
		backgroundSprite.load(171, false);
		backgroundSprite.setActive(true);
		backgroundSprite.setPosition(getScreenWidth() >> 1, getScreenHeight() >> 1);
		backgroundSprite.setAnimation((short) 0, (byte) -1, true);
		arrowSheet = ResourceUtil.loadImage("/data/logo/", "m_");
		iconSheet = ImageLoader.loadImage(5);
		ImageLoader.loadImage(829);
		return true;
	}

	/**
	 * Same route rule as loading tick 10: a type 28 whose route passes checkRoute, or a type 66
	 * whose route fails it. Here units in state 3 are switched off again, and params[4] equal to
	 * -1 hides the sprite instead of leaving it in place.
	 */
	public static void applySceneEvents() {
		for (int i = 0; i < GameData.scenes.length; i++) {
			for (int i1 = 0; i1 < GameData.scenes[i].entities.length; i1++) {
				if (GameData.scenes[i].entities[i1].type == 28 || GameData.scenes[i].entities[i1].type == 66) {
					short len;
					short[][] route = new short[(len = GameData.scenes[i].entities[i1].params[1])][2];
					for (int i2 = 0; i2 < len; i2++) {
						route[i2][0] = GameData.scenes[i].entities[i1 + i2 + 1].params[0];
						route[i2][1] = GameData.scenes[i].entities[i1 + i2 + 1].params[1];
					}
					Config.getInstance();
					if (!Config.checkRoute(route) || GameData.scenes[i].entities[i1].type != 28) {
						Config.getInstance();
						if (Config.checkRoute(route) || GameData.scenes[i].entities[i1].type != 66) {
							continue;
						}
					}
					short index = GameData.scenes[i].entities[i1].params[0];
					GameData.sprites[index].setActive(true);
					// Activation is undone at once for units in state 3, so they stay hidden even
					// when their route rule applies.
					if (GameData.sprites[index].getType() == 2 && ((Unit) GameData.sprites[index]).state == 3) {
						GameData.sprites[index].setActive(false);
					}
					if (GameData.scenes[i].entities[i1].params[4] >= 0) {
						GameData.sprites[index].setAnimation((byte) GameData.scenes[i].entities[i1].params[4], (byte) -1, true);
						GameData.sprites[index].setPosition(GameData.scenes[i].entities[i1].params[2], GameData.scenes[i].entities[i1].params[3]);
						if (GameData.sprites[index].getType() == 2) {
							((Unit) GameData.sprites[index]).moveTo(GameData.scenes[i].entities[i1].params[2], GameData.scenes[i].entities[i1].params[3]);
						}
					} else if (GameData.scenes[i].entities[i1].params[4] == -1) {
						GameData.sprites[index].setActive(false);
					}
				}
			}
		}
	}

	/**
	 * Draws the title, then the tip one character per cell. Character i goes to column i %
	 * charsPerLine and text row i / charsPerLine + 1, because row 0 holds the title. With 14 per
	 * line, character 15 lands in column 1 of row 2.
	 */
	public final void drawLoadingTip(Graphics graphics) {
		graphics.setColor(16777215);
		graphics.drawString("星辰劫", getScreenWidth() >> 1, 0, 17);
		for (int i = 0; i < currentTip.length; i++) {
			graphics.drawChar(currentTip[i], 8 + i % charsPerLine * getChineseCharWidth(), getFontHeight() * (i / charsPerLine + 1), 0);
		}
	}

	/**
	 * charsPerLine is taken from the usable width divided by the width of one Chinese character.
	 * textIndex is saved with the progress, so the in-order tips continue across sessions.
	 */
	public final void pickTip() {
		getFont();
		charsPerLine = tipLineWidth / getChineseCharWidth();
		// For example, textIndex 16 shows tips[16] and moves to 17. From then on every call picks
		// a random tip.
		if (textIndex < 17) {
			currentTip = tips[textIndex++].toCharArray();
			return;
		}
		currentTip = tips[ResourceUtil.randomInt(0, tips.length - 1)].toCharArray();
	}

	/**
	 * Draws the three slot panels. Slot i's panel starts at (4i+1) rows and is 3 rows tall, so
	 * with rowHeight 22, slot 1 starts at y 110. The selected slot gets a frame, and the newest
	 * filled slot gets a marker.
	 */
	public final void drawSlots(Graphics graphics, int selected) {
		UiRenderer.fillColoredRect(graphics, 3355494, 0, 0, getScreenWidth(), getScreenHeight());
		for (int i1 = 0; i1 < slotData.length; i1++) {
			UiRenderer.fillColoredRect(graphics, 5738397, 10, ((i1 << 2) + 1) * rowHeight, getScreenWidth() - 20, 3 * rowHeight);
			if (selected == i1) {
				UiRenderer.drawPanel(graphics, 7, ((i1 << 2) + 1) * rowHeight - 3, getScreenWidth() - 15, 3 * rowHeight + 5, 0, 1);
			}
			if (lastUsedSlot == i1 && slotData[i1][0] > 0) {
				TextRenderer.drawText(graphics, "新", 25, BaseGameScreen.getFontHeight() + (2 * ((i1 << 1) + 1) - 1) * rowHeight + 15, 0, 16711680);
				TextRenderer.drawText(graphics, new StringBuffer().append("存档 ").append(i1 + 1).toString(), 15, ((i1 << 2) + 1) * rowHeight + 15, 0, 0);
			} else {
				TextRenderer.drawText(graphics, new StringBuffer().append("存档").append(i1 + 1).toString(), 15, ((i1 << 2) + 1) * rowHeight + 15, 0, 0);
			}
			// Lists each stored member of the slot by name, looked up in Backpack.itemNames by
			// member id, together with its stored rank, one row per member.
			for (int i2 = 0; i2 < slotData[i1][0]; i2++) {
				TextRenderer.drawText(graphics, Backpack.itemNames[slotData[i1][(i2 << 1) + 1]], 80, ((i1 << 2) + 1) * rowHeight + rowHeight * i2 + 5, 0, 0);
				TextRenderer.drawText(graphics, new StringBuffer().append("等级:").append(slotData[i1][(i2 << 1) + 2]).toString(), 150, ((i1 << 2) + 1) * rowHeight + rowHeight * i2 + 5, 0, 0);
			}
		}
		if (!deleteConfirm && slotData[selectedSlot][0] > 0) {
			TextRenderer.drawText(graphics, "按0键可以清除存档", getScreenWidth() >> 1, getScreenHeight() - 15, 33, 16776960);
		}
		MenuScreen.drawFrame(graphics, true, true);
		MessageBox.getInstance().render(graphics);
	}

	/**
	 * Hit-tests the last pointer release against slot bands. Slot i accepts y strictly between
	 * (4i+1) and (4i+4) rows, which includes the gap row below its panel. A first tap only
	 * selects; the result is true only for a tap on the slot that was already selected.
	 */
	public final boolean pickSlot(BaseGameScreen screen) {
		boolean z = false;
		int pointerY = screen.getLastReleaseY();
		// A locked input state moves the pointer to -1, which matches no band, so nothing is
		// picked.
		if (GameLogic.inputLocked) {
			pointerY = -1;
		}
		for (int i = 0; i < slotData.length; i++) {
			if (pointerY > ((i << 2) + 1) * rowHeight && pointerY < (i + 1 << 2) * rowHeight) {
				previousSlot = selectedSlot;
				selectedSlot = i;
				if (previousSlot == selectedSlot) {
					z = true;
				} else {
					z = false;
				}
			}
		}
		return z;
	}

	/**
	 * Draws getMaxLevel(1) bars that grow taller from left to right. Bar i is sliderUnit*(i+1)
	 * tall, placed 2*sliderUnit apart, with all bottoms on the same line. Bars below the current
	 * volume index are red, the rest white.
	 */
	public final void drawVolume(Graphics graphics) {
		UiRenderer.fillColoredRect(graphics, 0, 0, 0, getScreenWidth(), getScreenHeight());
		UiRenderer.fillColoredRect(graphics, 5738397, 4, 23, getScreenWidth() - 8, getScreenHeight() - 45);
		for (int i = 0; i < getMediaStore().getMaxLevel(1); i++) {
			if (i < getMediaStore().getVolumeIndex(1)) {
				UiRenderer.drawRoundedRect(graphics, (getScreenWidth() >> 1) - getMediaStore().getMaxLevel(1) * sliderUnit + (sliderUnit >> 1) + (sliderUnit << 1) * i, (getScreenHeight() >> 1) + getMediaStore().getMaxLevel(1) * (sliderUnit >> 1) - (sliderUnit + i * sliderUnit), sliderUnit, sliderUnit + i * sliderUnit, 16711680);
			} else {
				UiRenderer.drawRoundedRect(graphics, (getScreenWidth() >> 1) - getMediaStore().getMaxLevel(1) * sliderUnit + (sliderUnit >> 1) + (sliderUnit << 1) * i, (getScreenHeight() >> 1) + getMediaStore().getMaxLevel(1) * (sliderUnit >> 1) - (sliderUnit + i * sliderUnit), sliderUnit, sliderUnit + i * sliderUnit, 16777215);
			}
		}
		TextRenderer.drawText(graphics, " 左右方向键调整声音大小", getScreenWidth() >> 1, getScreenHeight() - 50, 33, 16711680);
		MenuScreen.drawFrame(graphics, true, true);
	}

	/**
	 * Plays effect 701 and drops the menu assets. The background sprite's engine is released
	 * before the reference is dropped.
	 */
	private void releaseSceneAssets() {
		ImageLoader.playEffect(701);
		if (backgroundSprite != null) {
			Sprite bg = backgroundSprite;
			bg.engine.release();
			backgroundSprite = null;
		}
		arrowSheet = null;
		iconSheet = null;
	}

	/**
	 * Shows the scene title for the first 20 rendered frames after a load. The counter advances
	 * here, in render, not in update.
	 */
	private void drawHint(Graphics graphics) {
		if (hintTicks < 20) {
			UiRenderer.drawPanel(graphics, getScreenWidth() - getStringWidth(GameData.sceneTitle) - getChineseCharWidth() >> 1, 20 - (getFontHeight() >> 1), getStringWidth(GameData.sceneTitle) + getChineseCharWidth(), BaseGameScreen.getFontHeight() * 3 >> 1, 175, 1);
			TextRenderer.drawText(graphics, GameData.sceneTitle, getScreenWidth() >> 1, 20 + getFontHeight() - 5, 33, 0);
			hintTicks++;
		}
	}

	/**
	 * An empty text is ignored, so it cannot hide a message that is already showing.
	 */
	public final void showMessage(String text) {
		if (!text.equals("")) {
			message = text;
			messageTicks = 0;
		}
	}

	/**
	 * While the scene title is still shown, the message panel is made wider by one font height
	 * plus 20.
	 */
	private void drawMessage(Graphics graphics) {
		if (messageTicks < 20) {
			UiRenderer.drawPanel(graphics, getScreenWidth() - getStringWidth(message) - getChineseCharWidth() >> 1, 20 - (getFontHeight() >> 1), getStringWidth(message) + getChineseCharWidth() + (hintTicks >= 20 ? 0 : getFontHeight() + 20), BaseGameScreen.getFontHeight() * 3 >> 1, 175, 1);
			TextRenderer.drawText(graphics, message, getScreenWidth() >> 1, 20 + getFontHeight() - 5, 33, 0);
		}
	}

	/**
	 * Touch scrolling for the help/about lists, used only when the list is longer than one page.
	 * Pressing the thumb, which is drawn at y 45 + cursor*236/length, starts a drag. Dragging maps
	 * pointer y, clamped to 45..285, onto a cursor index. Releasing ends the drag and recomputes
	 * the offset.
	 */
	public final void handleListScroll(BaseGameScreen screen) {
		if (screen.pressedWithin(200, 45 + listCursor * 236 / listItems.length, 16, 28) && listItems.length > maxVisible) {
			draggingScroll = true;
		} else if (draggingScroll && screen.draggedWithin(0, 0, getScreenWidth(), getScreenHeight())) {
			if (screen.getPointerY() < 45) {
				screen.setPointerY(45);
			}
			if (screen.getPointerY() > 285) {
				screen.setPointerY(285);
			}
			// For example, with 30 items and pointer y 163, the cursor is 118*29/236 = 14.
			listCursor = (getPointerY() - 45) * (listItems.length - 1) / 236;
			if (listCursor >= listItems.length) {
				listCursor = listItems.length - 1;
			}
			listOffset = computeScrollOffset(listCursor);
		} else if (draggingScroll && screen.releasedWithin(0, 0, getScreenWidth(), getScreenHeight())) {
			draggingScroll = false;
			listOffset = computeScrollOffset(listCursor);
		}
	}

	/**
	 * Picks the offset that keeps cursor i near the middle of the view. With 30 items and 10
	 * visible, the threshold is 5: i below 5 gives 0, i above 25 gives 20, and i 14 gives 9. A
	 * list that fits on one page always gives 0.
	 */
	private int computeScrollOffset(int i) {
		if (listItems.length <= visibleCount) {
			return 0;
		}
		if (i < visibleCount + 1 >> 1) {
			return 0;
		}
		if (i > listItems.length - (visibleCount + 1 >> 1)) {
			return listItems.length - visibleCount;
		}
		return i - (visibleCount >> 1);
	}

	/**
	 * Draws visibleCount rows starting at listOffset. Mode 0 draws them left-aligned at x 30 and
	 * any other mode centres them. The scroll bar appears only when the list is longer than one
	 * page.
	 */
	public final void drawList(Graphics graphics, int i) {
		UiRenderer.fillColoredRect(graphics, 0, 0, 0, getScreenWidth(), getScreenHeight());
		UiRenderer.fillColoredRect(graphics, 5738397, 4, 23, getScreenWidth() - 8, getScreenHeight() - 45);
		for (int j = listOffset; j < visibleCount + listOffset; j++) {
			if (i == 0) {
				TextRenderer.drawText(graphics, listItems[j], 30, 25 + getFontHeight() * (j - listOffset), 20, 0);
			} else {
				TextRenderer.drawText(graphics, listItems[j], getScreenWidth() >> 1, 25 + getFontHeight() * (j - listOffset), 17, 0);
			}
		}
		if (listItems.length > maxVisible) {
			UiRenderer.drawScrollBar(graphics, 220, 40, 230, listItems.length - visibleCount + 1, listOffset);
		}
		MenuScreen.drawFrame(graphics, true, true);
	}

	/**
	 * Resets the cursor and offset for a new list. The page holds 260 px of rows, so a 20 px font
	 * gives 13 rows, and shorter lists show all their rows.
	 */
	public final void setList(String[] items) {
		maxVisible = 260 / BaseGameScreen.getFontHeight();
		listItems = items;
		listCursor = 0;
		listOffset = 0;
		visibleCount = items.length > maxVisible ? maxVisible : items.length;
	}

	/**
	 * Moves the view one row, stopping at 0 and at total - visible.
	 */
	public final void scrollList(int visible, int total, boolean forward) {
		if (forward && listOffset < total - visible) {
			++listOffset;
		} else if (!forward && listOffset > 0) {
			--listOffset;
			if (listOffset < 0) {
				listOffset = 0;
			}
		}
	}

	/**
	 * Maps an edge mask to a tile id. Single edges 2, 4, 8 and 16 give ids 1 to 4, and the
	 * two-edge masks give ids 5 to 8. Masks 0 and -1 give -1, meaning empty. Any mask not listed
	 * gives 0.
	 */
	private short resolveTile(short tile, short primary, short secondary) {
		switch (tile) {
			case -1:
			case 0:
				return -1;
			case 2:
				return 1;
			case 4:
				return 2;
			case 6:
				return 5;
			case 8:
				return 3;
			case 12:
				return 6;
			case 16:
				return 4;
			case 18:
				return 8;
			case 24:
				return 7;
			// Merge masks are built as 1<<a | 1<<b from two tile ids, so 34 means ids 1 and 5. The
			// id that classifyTile rates 2 (ids 5 to 8) wins when it is the primary; otherwise the
			// secondary is returned.
			case 34:
			case 258:
				if (classifyTile(primary) == 2) {
					return primary;
				}
				return secondary;
			case 36:
			case 68:
				if (classifyTile(primary) == 2) {
					return primary;
				}
				return secondary;
			case 72:
			case 136:
				if (classifyTile(primary) == 2) {
					return primary;
				}
				return secondary;
			case 144:
			case 272:
				if (classifyTile(primary) == 2) {
					return primary;
				}
				return secondary;
			default:
				return 0;
		}
	}

	/**
	 * Groups tile ids: 1 to 4 give 1, 5 to 8 give 2, everything else gives 0.
	 */
	private static short classifyTile(short s) {
		if (s > 0 && s < 5) {
			return 1;
		}
		if (s > 4 && s < 9) {
			return 2;
		}
		return 0;
	}

	/**
	 * Releases each particle sprite's engine and clears the slots, then the array. It needs
	 * initHudSprites to have filled every slot.
	 */
	public static void disposeParticles() {
		for (int i = 0; i < particleSprites.length; i++) {
			Sprite sprite = particleSprites[i];
			sprite.engine.release();
			particleSprites[i] = null;
		}
		particleSprites = null;
	}

	/**
	 * Creates the five particle sprites, both HUD buttons and the field overlay only where they
	 * are missing, so calling it on every load keeps the existing ones.
	 */
	public final void initHudSprites() {
		if (particleSprites == null) {
			particleSprites = new Sprite[5];
			for (int i = 0; i < particleSprites.length; i++) {
				particleSprites[i] = new Sprite();
				particleSprites[i].load(61, false);
			}
		}
		if (hudButtonLeft == null) {
			hudButtonLeft = new Sprite();
			hudButtonLeft.load(3, false);
		}
		if (hudButtonRight == null) {
			hudButtonRight = new Sprite();
			hudButtonRight.load(4, false);
		}
		if (FieldLayer.getInstance().overlay == null) {
			FieldLayer.getInstance().overlay = new Sprite();
			FieldLayer.getInstance().overlay.load(4, false);
		}
	}

	/**
	 * Field view: the loaded menu takes over the whole screen. Otherwise the world is drawn, then
	 * the direction cursor near the lead party member, the HUD, the message box, the backpack, the
	 * title hint and the message.
	 */
	public final void drawField(Graphics graphics) {
		if (MenuScreen.loaded) {
			MenuScreen.getInstance().render(graphics);
			return;
		}
		drawWorld(graphics);
		// The target is point tileGridB[levelIndex][0] - 2 of GameLogic.positions, with x at index
		// 2i and y at 2i+1. The angle to it from the lead member is normalised to 0..359 and split
		// into eight 45-degree sectors starting at 22. For example, 90 falls in 67..111 and gives
		// direction 4, while anything from 337 up or below 22 gives 2.
		int i = GameData.tileGridB[Config.levelIndex][0] - 2;
		int angle;
		// direction of the cursor arrow towards the next target point
		int dir = (angle = (GameLogic.angleTo(GameLogic.positions[Config.levelIndex][i << 1] - GameData.sprites[Backpack.slots[0]].getCenterX(), GameLogic.positions[Config.levelIndex][(i << 1) + 1] - GameData.sprites[Backpack.slots[0]].getCenterY()) + 360) % 360) >= 22 && angle < 67 ? 3
				: angle >= 67 && angle < 112 ? 4
				: angle >= 112 && angle < 157 ? 5
				: angle >= 157 && angle < 202 ? 6
				: angle >= 202 && angle < 247 ? 7 : angle >= 247 && angle < 292 ? 0 : angle >= 292 && angle < 337 ? 1 : 2;
		// The animation is changed only when the direction changes, so the arrow's frame sequence
		// is not restarted every frame.
		if (cursorSprite.engine.getIndex() != dir) {
			cursorSprite.setAnimation((short) dir, (byte) -1, true);
		}
		Sprite cursor1 = cursorSprite;
		int offX = GameData.sprites[Backpack.slots[0]].getCenterX();
		int cx;
		// Horizontal offset of the arrow from the lead member's centre for each direction; it is
		// the same whether or not the party is flipped.
		switch (cursorSprite.engine.getIndex()) {
			case 0:
				cx = Backpack.flipped ? -5 : -5;
				break;
			case 1:
				cx = Backpack.flipped ? 14 : 14;
				break;
			case 2:
				cx = Backpack.flipped ? 16 : 16;
				break;
			case 3:
				cx = Backpack.flipped ? 12 : 12;
				break;
			case 4:
				cx = Backpack.flipped ? 0 : 0;
				break;
			case 5:
				cx = Backpack.flipped ? -13 : -13;
				break;
			case 6:
				cx = Backpack.flipped ? -20 : -20;
				break;
			default: {
				boolean flipped = Backpack.flipped;
				cx = -19;
				break;
			}
		}
		int sumX = offX + cx;
		int cy = GameData.sprites[Backpack.slots[0]].getCenterY();
		int offY;
		// Vertical offset for each direction. For most directions it is larger when the party is
		// flipped, for example -63 instead of -42 for direction 0.
		switch (cursorSprite.engine.getIndex()) {
			case 0:
				offY = Backpack.flipped ? -63 : -42;
				break;
			case 1:
				offY = Backpack.flipped ? -62 : -37;
				break;
			case 2:
				offY = Backpack.flipped ? -35 : -17;
				break;
			case 3:
				offY = Backpack.flipped ? 6 : 6;
				break;
			case 4:
				offY = Backpack.flipped ? 0 : 2;
				break;
			case 5:
				offY = Backpack.flipped ? 0 : 0;
				break;
			case 6:
				offY = Backpack.flipped ? -35 : -17;
				break;
			default:
				offY = Backpack.flipped ? -65 : -40;
				break;
		}
		cursor1.setPosition(sumX, cy + offY);
		cursorSprite.draw(graphics);
		hudButtonLeft.draw(graphics);
		hudButtonRight.draw(graphics);
		MessageBox.getInstance().render(graphics);
		Backpack.getInstance();
		Backpack.render(graphics);
		drawHint(graphics);
		drawMessage(graphics);
	}

	/**
	 * Story and dialogue view: a box that draws itself, or the loaded menu, takes the whole frame.
	 * Otherwise the world is drawn, unless Config has a view slot to show, and after it come the
	 * HUD, the message layers and the Config overlay.
	 */
	public final void drawStory(Graphics graphics) {
		if (MessageBox.getInstance().drawBox(graphics)) {
			return;
		}
		if (MenuScreen.loaded) {
			MenuScreen.getInstance().render(graphics);
			return;
		}
		// Falls back to the world when view 0 has no save data, or when the view slot chosen by
		// viewIndex parity is -1.
		if (Config.viewIndex == 0 && !Config.getInstance().hasSaveData || Config.viewSlots[Config.viewIndex % 2] == -1) {
			drawWorld(graphics);
		} else {
			Config.getInstance().render(graphics);
		}
		hudButtonLeft.draw(graphics);
		hudButtonRight.draw(graphics);
		MessageBox.getInstance();
		MessageBox.drawBackdrop(graphics);
		MessageBox.getInstance().render(graphics);
		drawHint(graphics);
		drawMessage(graphics);
		Config.getInstance().drawOverlay(graphics);
	}
}
