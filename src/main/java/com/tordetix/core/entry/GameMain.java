package com.tordetix.core.entry;

import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.core.animate.AnimateCache;
import com.tordetix.core.gui.GGui;
import com.tordetix.core.gui.Input.GInput;
import com.tordetix.core.gui.Input.GInputManager;
import com.tordetix.core.image.PipParticleEffectManager;
import com.tordetix.core.io.UAConnector;
import com.tordetix.core.mapview.GameView;
import com.tordetix.core.resource.ResourceAsynLoader;
import com.tordetix.core.resource.ResourceManager;
import com.tordetix.core.script.GTLManager;
import com.tordetix.core.sprite.GameSeparateAnimate;
import com.tordetix.core.util.Const;
import com.tordetix.core.util.GraphicsUtil;
import com.tordetix.core.util.UserAction;
import com.tordetix.core.world.EventManager;
import com.tordetix.core.world.GameConfig;
import com.tordetix.core.world.GameTime;
import com.tordetix.core.world.GameWorld;
import com.tordetix.core.world.Quest;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * the GameClient cycle class
 * 
 */
public class GameMain extends GameCanvas implements Runnable {

	// Client singleton
	public static GameMain inst;
	
	// The entry of game producing logic
	private GameEntry gameEntry;

	// All the resources
	public static ResourceManager resourceManager = new ResourceManager();
	public static ResourceAsynLoader resourceAsynLoader = new ResourceAsynLoader();

	// The particle effect pool
	public static PipParticleEffectManager particleEffectManager = new PipParticleEffectManager();

	// the android Graphics
	public static Graphics graphics;

	/** =====================FPS========================= */
	public static int totalMillis = 0;
	public static int[] cycleMills = new int[1000];
	public static int millsPointer = 0;

	// if need calculate the average fps
	public static boolean clientMoving = false;

	/** =====================sound========================= */
	public static boolean musicSwitch = false;
	public static boolean sfxSwitch = false;

	// 最后一个循环的绘制时间：毫秒单位
	public static long lastPaintTime = 0;

	// 最后一个循环耗费时间：毫秒单位
	public static long lastCycleTime;

	public static int oldTouchState = 0;

	public static int tick;

	private static boolean needReset = false;
	public static int resetType = 0;

	// 存储绘制程序发生的异常。
	public static String systemError = null;

	// **** Debug debugTest debugKey变量 Begin ****** //
	public static boolean debugMode = false;
	public static final int[] debugKeyOrder = { 4, 3, 2, 1, '1', '2', '3' };
	public static int debugTestIndex = 0;

	// **** Debug debugTest debugKey变量 End ****** //

	// **** Debug optimization Begin ****** //

	public static int drawTimes = 0; // 用于累积绘制次数 -- 以便统计比对
	public static int makeTimes = 0; // 用于累积 gs 的script调用次数 -- 以便统计比对

	// **** Debug optimization End ****** //

	// Dont handle gui action if this is true
	public static boolean forbidGUI = false;

	// Set while a cycle with a loaded world is running
	public static boolean inCycle = false;

	/**
	 * Constructor
	 * 
	 * @param entry
	 *            GameEntry
	 */
	public GameMain(GameEntry entry) {
		super(false);

		// Setup full screen mode.
		this.setFullScreenMode(true);

		gameEntry = entry;
		// inst must be set before updateViewSize and init run. gameEntry.init runs last, after the
		// view sizes are known.
		inst = this;
		updateViewSize();

		// Initiate all game data
		init();

		gameEntry.init();
	}

	/**
	 * Update the view size
	 */
	public void updateViewSize() {
		// Get the screen resolution values
		GameView.viewWidth = this.getWidth();
		GameView.viewHeight = this.getHeight();

		// For the listed widths, a height below the threshold is replaced with the standard
		// height. For example, 320x180 becomes 320x240, and 240x260 becomes 240x320.
		if (GameView.viewWidth == 320) {
			if (GameView.viewHeight < 200) {
				GameView.viewHeight = 240;
			}
		} else if (GameView.viewWidth == 240) {
			if (GameView.viewHeight < 280) {
				GameView.viewHeight = 320;
			}
		} else if (GameView.viewWidth == 176) {
			if (GameView.viewHeight < 192) {
				GameView.viewHeight = 208;
			}
		}

		// 如果有键盘，去除键盘区域
		if (GameConfig.keyBoard) {
			// The keyboard area is subtracted after the height correction, so the corrected height
			// is what gets reduced.
			GameView.viewHeight -= GameConfig.keyBoardHeight;
		}

		// 视图区域宽
		GameView.showWidth = GameView.viewWidth;

		// 视图区域高
		GameView.showHeight = GameView.viewHeight;

		// 游戏区域宽的默认为视图区域宽
		GameView.windowWidth = GameView.viewWidth;

		// 游戏区域高的默认为视图区域高
		GameView.windowHeight = GameView.viewHeight;
	}

	/**
	 * Initialize all the data
	 */
	public static void init() {
	}

	/**
	 * Clear all the game data
	 */
	public static void clear() {
		resourceAsynLoader.clear();
		resourceManager.clear();
		// Type 0 also clears GTLManager and closes the connection. Any other type keeps both.
		if (GameMain.resetType == 0) {
			AnimateCache.clear();
			GTLManager.clear();
		} else {
			AnimateCache.clear();
		}
		Quest.clear();
		EventManager.clear();
		UserAction.clearKeyStates();
		GameMIDlet.inst.getWorld().clear();

		if (GameMain.resetType == 0) {
			UAConnector.closeConnection();
		}
		if (Canvas.openglMode) {
			GLTextureManager.clearDynamicPool("map");
		}
		particleEffectManager.clear();
		GameSeparateAnimate.animates.clear();

	}

	/**
	 * Reset the client
	 * 
	 * @param type
	 *            int
	 */
	public static void resetClient(int type) {
		needReset = true;
		resetType = type;
	}

	/**
	 * Get the milliseconds since January 1, 1970
	 * 
	 * @return long
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Paint the view
	 * 
	 * @param g
	 *            Graphics
	 */
	public void paint(Graphics g) {
		// A failure while painting is kept in systemError rather than thrown. The debug info is
		// painted in all cases.
		try {
			// Make the global var to be this graphics
			GraphicsUtil.graphics = g;

			// Set the default font
			g.setFont(GraphicsUtil.font);

			// Keep the new graphic context into GGUil.inst
			GGui.getInstance().setGraphicContext(g);

			// Fill the background color as black
			g.setColor(0);
			g.fillRect(0, 0, GameView.viewWidth, GameView.viewHeight);

			// Paint everything
			gameEntry.paint(g);

			// Get the game world instance.
			GameWorld world = gameEntry.getWorld();

			if (world != null) {
				world.draw(g, 0, 99);
			}
		} catch (Throwable ex) {
			// Set the system error.
			systemError = ex.toString();
		} finally {
			// paintDebugInfo need to be in finally code block. otherwise may
			// not be called.
			gameEntry.paintDebugInfo(g);
		}
	}

	/**
	 * On Key pressed event handler
	 * 
	 * @param keyCode
	 *            int
	 */
	protected void keyPressed(int keyCode) {
		super.keyPressed(keyCode);

		if (!GameMain.forbidGUI) {
			// With no UI VM, queued input is dropped instead of being held for later. UserAction
			// still receives the key even when forbidGUI is set.
			GInputManager inputMan = GGui.getInstance().getInputManager();
			if (GTLManager.isUIVmExisted()) {
				inputMan.gatherInput(GInput.KeyPressed, UserAction
						.keyMapping(Math.abs(keyCode)), -1);
			} else {
				inputMan.clearInputQueue();
			}
		}
		UserAction.keyPressed(keyCode);
	}

	/**
	 * On Key released event handler
	 * 
	 * @param keyCode
	 *            int
	 */
	protected void keyReleased(int keyCode) {
		super.keyReleased(keyCode);

		if (!GameMain.forbidGUI) {
			GInputManager inputMan = GGui.getInstance().getInputManager();
			if (GTLManager.isUIVmExisted()) {
				inputMan.gatherInput(GInput.KeyReleased, UserAction
						.keyMapping(Math.abs(keyCode)), -1);
			} else {
				inputMan.clearInputQueue();
			}
		}

		UserAction.keyReleased(keyCode);
	}

	/**
	 * On pointer dragged event handler
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 */
	protected void pointerDragged(int x, int y) {
		// Touch coordinates are divided by the scale before anything else sees them, and
		// truncated. For example, with a scale of 1.5, x=300 becomes 200.
		if (GameConfig.scale != 1.0f) {
			x = (int) (x / GameConfig.scale);
			y = (int) (y / GameConfig.scale);
		}
		// Transfer the event to the super class.
		super.pointerDragged(x, y);

		if (!GameMain.forbidGUI) {
			GInputManager inputMan = GGui.getInstance().getInputManager();
			if (GTLManager.isUIVmExisted()) {
				inputMan.gatherInput(GInput.TouchDragged, x, y);
			} else {
				inputMan.clearInputQueue();
			}
		}

		// Transfer this event to useraction
		UserAction.pointerDragged(x, y);
	}

	/**
	 * On second pointer dragged event handler
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 */
	protected void pointerDragged1(int x, int y) {
		if (GameConfig.scale != 1.0f) {
			x = (int) (x / GameConfig.scale);
			y = (int) (y / GameConfig.scale);
		}
		UserAction.pointerDragged1(x, y);
	}

	/**
	 * On pointer pressed event handler
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 */
	protected void pointerPressed(int x, int y) {
		if (GameConfig.scale != 1.0f) {
			x = (int) (x / GameConfig.scale);
			y = (int) (y / GameConfig.scale);
		}
		// Transfer the event to the super class.
		super.pointerPressed(x, y);

		if (!GameMain.forbidGUI) {
			GInputManager inputMan = GGui.getInstance().getInputManager();
			if (GTLManager.isUIVmExisted()) {
				inputMan.gatherInput(GInput.TouchPressed, x, y);
			} else {
				inputMan.clearInputQueue();
			}
		}

		// Transfer this event to the useraction
		UserAction.pointerPressed(x, y);
	}

	/**
	 * on second pointer pressed event handler
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 */
	protected void pointerPressed1(int x, int y) {
		if (GameConfig.scale != 1.0f) {
			x = (int) (x / GameConfig.scale);
			y = (int) (y / GameConfig.scale);
		}

		UserAction.pointerPressed1(x, y);
	}

	/**
	 * On pointer released event handler
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 */
	protected void pointerReleased(int x, int y) {
		if (GameConfig.scale != 1.0f) {
			x = (int) (x / GameConfig.scale);
			y = (int) (y / GameConfig.scale);
		}
		// Transfer the event to the super class.
		super.pointerReleased(x, y);

		if (!GameMain.forbidGUI) {
			GInputManager inputMan = GGui.getInstance().getInputManager();
			if (GTLManager.isUIVmExisted()) {
				inputMan.gatherInput(GInput.TouchReleased, x, y);
			} else {
				inputMan.clearInputQueue();
			}
		}

		// Transfer this event to the useraction
		UserAction.pointerReleased(x, y);
	}

	/**
	 * on second pointer released event handler
	 * 
	 * @param x
	 *            int
	 * @param y
	 *            int
	 */
	protected void pointerReleased1(int x, int y) {
		if (GameConfig.scale != 1.0f) {
			x = (int) (x / GameConfig.scale);
			y = (int) (y / GameConfig.scale);
		}

		UserAction.pointerReleased1(x, y);
	}

	/**
	 * main cycle thread
	 */
	public void run() {
		// Receive real refresh time
		long gaptime = 0;
		long frameTime = 0;
		long currentTime = 0;
		long paintTime = 0;

		// Start time of the current cycle
		long cycleStartTime = getCurrentTime();

		while (GameMIDlet.running) {
			// Record the current system time
			currentTime = GameTime.getSafeTime();

			// It's in cycle now - set the flag
			if (gameEntry.getWorld() != null
					&& !gameEntry.getWorld().inLoading
					&& gameEntry.getWorld().gameView != null) {
				// The flag is set outside try and always cleared in finally. It is therefore true
				// only while a cycle with a loaded world runs.
				inCycle = true;
			}
			try {
				// Update the real refresh time
				cycleStartTime = getCurrentTime();

				// Check if we need to re initialize the game
				if (needReset) {
					needReset = false;

					// Clear all
					clear();

					// Re init
					init();

					GameMIDlet.inst.gameThreadStartAfter();
					// A continue inside try still runs the finally block. A reset cycle therefore
					// still clears inCycle and waits out the 40 ms frame.
					continue;
				}

				// Start the world cycle
				cycle();

				// 记录上一次循环耗费时间。
				GameMain.lastCycleTime = getCurrentTime() - cycleStartTime;

				// Start the time counting
				paintTime = getCurrentTime();

				// Check if we need to repaint
				if (isShown()) {
					repaint();
					serviceRepaints();
				}

				// 记录终绘制时间
				GameMain.lastPaintTime = getCurrentTime() - paintTime;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				inCycle = false;

				gaptime = GameTime.getSafeTime() - currentTime;
				long sleepTime = 0;
				// A negative gap means the safe time went backwards. The start time is re-based so
				// the wait below does not run long.
				if (gaptime < 0) {
					gaptime = 0;
					currentTime = GameTime.getSafeTime();
				}
				// 循环耗时不足40毫秒时补足，否则至少sleep 1毫秒避免阻塞整个系统。
				if (gaptime < 40) {
					sleepTime = 40 - gaptime;
				} else {
					sleepTime = 1;
				}

				// The loop always sleeps at least once. It then re-measures from currentTime and
				// keeps sleeping until 40 ms have passed, which gives at most 25 cycles per
				// second.
				do {
					// See if we need to sleep a while
					try {
						Thread.sleep(sleepTime);
					} catch (Exception ex) {
					}

					gaptime = GameTime.getSafeTime() - currentTime;
					sleepTime = 40 - gaptime;
				} while (sleepTime > 0);

				// Only calculate the average when moving
				if (clientMoving) {
					// The frame time is measured from the start of the cycle and includes the
					// sleep, so it is normally at least 40 ms. Only cycles in which clientMoving
					// was set after cycle() cleared it are counted.
					frameTime = (int) (getCurrentTime() - cycleStartTime);
					calculateAverageMills((int) frameTime);
				}
			}
		}
		// What the run made (VMs, events, resources, world, connection) is cleared before exit.
		clear();
		GameMIDlet.exit();
	}

	/**
	 * 为了阶段FPS，及统计平均FPS值。
	 * 
	 * @param mills
	 */
	private static void calculateAverageMills(int mills) {
		// 超过120毫秒（相当于8FPS）判定为过大，逻辑卡顿。不计入时间统计。
		// 小于40毫秒（相当于25FPS）为过小，将会导致角色运动速度过快。
		if ((mills > 120) || (mills < 40)) {
			return;
		}

		// Only cycle times from 40 to 120 ms inclusive get this far, so every stored sample lies
		// in that range.
		cycleMills[millsPointer] = mills;
		totalMillis += cycleMills[millsPointer];
		millsPointer++;

		if (millsPointer >= 1000) {
			millsPointer = 0;
		}
		// The buffer is a ring of 1000 slots. After advancing, subtract the slot that will be
		// overwritten next, so totalMillis always equals the sum of every slot except the one at
		// millsPointer. Until the ring wraps, those slots are still 0, so subtracting them changes
		// nothing.
		totalMillis -= cycleMills[millsPointer];

		// The count stops at 999, the samples totalMillis holds. Once the ring is full, the average
		// divides by a fixed 999.
		if (GameConfig.validCycleTimes < 999) {
			GameConfig.validCycleTimes++;
		}
		// Integer division truncates the result. For example, 999 samples summing to 49949 ms give
		// 49949 / 999 = 49.
		GameConfig.averageMillis = totalMillis / GameConfig.validCycleTimes;

		// Cap the average at 80 ms no matter what the samples hold.
		if (GameConfig.averageMillis > 80) {
			GameConfig.averageMillis = 80;
		}
	}

	/**
	 * One cycle of the game thread (run)
	 */
	protected void cycle() {
		tick++;

		// Wrap to 0 before the counter can overflow, so tick never becomes negative.
		if (tick == Integer.MAX_VALUE) {
			tick = 0;
		}

		// 每一个cycle开始时，置客户端非运行状态
		clientMoving = false;

		// 清空上一个循环中存在的按键数据。
		UserAction.flushKeyCache();

		// 只保留按键缓存中的奇数位标志。
		UserAction.keyFlagCache = UserAction.keyFlagCache & 0xAAAAAAAAAAAAAAAAL;

		gameEntry.cycle();

		EventManager.cycle();

		AnimateCache.processAnimateReadyQueue();

		particleEffectManager.cycle();

		touchCycle();
	}

	private void touchCycle() {
		int x, y;

		// PointerPressed
		if (UserAction.pointPressedFlag >> 31 == 0) {
			// A flag whose bit 31 is clear holds an unconsumed point. The point is handled when
			// bit 0x40 of oldTouchState is clear, or when its own bit is set. The bits are: 1
			// pressed, 8 second pressed, 2 dragged, 16 second dragged, 4 released, 32 second
			// released.
			if ((oldTouchState & 1) == 1 || (oldTouchState & 0x00000040) == 0) {
				// The packed layout puts x in bits 0-14 and y in bits 15-29. For x=100, y=200 the
				// value is 200<<15 | 100 = 6553700. Coordinates above 32767 do not fit.
				int data = UserAction.pointPressedFlag & 0x3FFFFFFF;
				x = data & 0x00007FFF;
				y = data >> 15;
				// The event payload is repacked with x in the high 16 bits and y in the low 16
				// bits.
				EventManager.addEvent(Const.EVENT_POINT_PRESSED, (x << 16) | y, false);
				gameEntry.pointPressed(x, y);
				// Setting bit 31 marks the point as consumed, so it is not handled again in the
				// next cycle.
				UserAction.pointPressedFlag = 0x80000000;
			}
		}

		// PointerPressed1
		if (UserAction.pointPressedFlag1 >> 31 == 0) {
			if ((oldTouchState & 8) == 8 || (oldTouchState & 0x00000040) == 0) {
				int data = UserAction.pointPressedFlag1 & 0x3FFFFFFF;
				x = data & 0x00007FFF;
				y = data >> 15;
				gameEntry.pointPressed2(x, y);
				UserAction.pointPressedFlag1 = 0x80000000;
			}
		}

		// PointerDragged
		if (UserAction.pointDraggedFlag >> 31 == 0) {
			if ((oldTouchState & 2) == 2 || (oldTouchState & 0x00000040) == 0) {
				int data = UserAction.pointDraggedFlag & 0x3FFFFFFF;
				x = data & 0x00007FFF;
				y = data >> 15;
				EventManager.addEvent(Const.EVENT_POINT_DRAGGED, (x << 16) | y, false);
				gameEntry.pointDragged(x, y);
				UserAction.pointDraggedFlag = 0x80000000;
			}
		}

		// PointerDragged1
		if (UserAction.pointDraggedFlag1 >> 31 == 0) {
			if ((oldTouchState & 0x00000010) == 16
					|| (oldTouchState & 0x00000040) == 0) {
				int data = UserAction.pointDraggedFlag1 & 0x3FFFFFFF;
				x = data & 0x00007FFF;
				y = data >> 15;
				gameEntry.pointDragged2(x, y);
				UserAction.pointDraggedFlag1 = 0x80000000;
			}
		}

		// PointerReleased
		if (UserAction.pointReleaseFlag >> 31 == 0) {
			if ((oldTouchState & 0x00000004) == 4
					|| (oldTouchState & 0x00000040) == 0) {
				int data = UserAction.pointReleaseFlag & 0x3FFFFFFF;
				x = data & 0x00007FFF;
				y = data >> 15;
				EventManager.addEvent(Const.EVENT_POINT_RELEASED, (x << 16) | y, false);
				gameEntry.pointReleased(x, y);
				UserAction.pointReleaseFlag = 0x80000000;
			}
		}

		// PointerReleased1
		if (UserAction.pointReleaseFlag1 >> 31 == 0) {
			if ((oldTouchState & 0x00000020) == 32
					|| (oldTouchState & 0x00000040) == 0) {
				int data = UserAction.pointReleaseFlag1 & 0x3FFFFFFF;
				x = data & 0x00007FFF;
				y = data >> 15;
				// Unlike the other five handlers, this one clears the flag before calling the
				// handler. A release flag written by the handler itself therefore survives to the
				// next cycle.
				UserAction.pointReleaseFlag1 = 0x80000000;
				gameEntry.pointReleased2(x, y);
			}
		}
		// The touch mask applies to one cycle only. It is reset after every cycle.
		oldTouchState = 0x00000000;
	}
}
