import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Game
{
	MapScreen map;
	public static byte[] order = {0, 1, 2};
	public static byte playerIndex = 0;
	Vector items;
	byte stage;
	byte stageBackup;
	static Random random = new Random();
	public static boolean paused = false;
	public static final byte STATE_ELEVEN_ALT = 11;
	public static short[][] levelData = {{0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3},
			{208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3}, {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}};
	public static byte capacity = 3;
	public static byte defaultMode = 3;
	public static byte[][] cells = new byte[39][2];
	boolean noContact = true;
	byte armed = 0;
	int tick = 0;
	boolean active = false;
	boolean alarm = false;
	static byte menuIndex = 0;
	byte chapter = 0;
	byte iconB = 0;
	byte ammo = 0;
	boolean held = false;
	static boolean busy2 = false;
	int cursorX = 0;
	byte mode = 1;
	byte animFrame = 0;
	byte iconFrame = 0;
	byte rank = 0;
	boolean disabled = false;
	boolean isVisible = false;
	short counterValue = 0;
	byte hold = 0;
	byte[] animFrames;
	byte[] frameData = new byte[5];
	byte delay = 0;
	byte[][] collisionBoxes = {{0, 0, 12, 13}, {13, 0, 12, 12}, {0, 14, 12, 13}, {13, 14, 12, 12}, {0, 28, 12, 13},
			{13, 28, 12, 12}};
	int resetPhase = 0;
	int cleanupPhase = 0;
	public static final byte STATE_IDLE2 = 0;
	public static final byte ACTION_JUMP = 2;
	public static final byte ACTION_CHARGE = 8;
	// Each entry: {x, y, frame, effect type, transform}
	public static Vector effectQueue = new Vector();

	public void drawStatus(int x, int y, byte[] values) {
		byte[][] barRects = {{0, 0, 7, 12}, {7, 0, 6, 12}, {13, 0, 6, 12}};
		byte[][] iconRects = {{0, 0, 17, 17}, {54, 5, 12, 12}, {0, 17, 17, 17}, {36, 44, 12, 12}, {0, 35, 17, 17}, {49, 44, 12, 12}, {18, 18, 17, 17}, {36, 31, 12, 12}, {18, 36, 17, 17}, {49, 31, 12, 12}, {36, 0, 17, 17}, {36, 18, 12, 12}, {18, 0, 17, 17}, {49, 18, 12, 12}};
		byte[][] pipRects = {{0, 0, 19, 19}, {19, 0, 19, 19}, {38, 0, 19, 19}, {19, 0, 19, 19}};
		byte[][] sprites = {{0, 0, 50, 14}, {50, 0, 50, 14}, {0, 14, 50, 14}, {50, 14, 50, 14}, {0, 28, 50, 14}, {50, 28, 50, 14}, {0, 42, 44, 7}, {0, 49, 40, 5}, {0, 54, 40, 5}, {45, 42, 13, 12}, {59, 43, 18, 16}, {78, 43, 17, 15}};
		Renderer.drawSprite(103, x + 19, y + 22, sprites[values[0]], 36, (byte)0, 4500);
		// -1 in values[1] or values[2] hides that layer.
		if (values[1] != -1) {
			Renderer.drawSprite(103, x + 10, y + 19, sprites[values[1]], 36, (byte)0, 4450);
		}

		if (values[2] != -1) {
			Renderer.drawSprite(103, x + 1, y + 16, sprites[values[2]], 36, (byte)0, 4400);
		}

		Renderer.drawSprite(103, x + 69, y + 22, sprites[6], 36, (byte)0, 4500);
		Renderer.drawSprite(40, x + 69, y + 14, barRects[0], 36, (byte)0, 4400);

		// values[4] is the bar length in 6-pixel cells: a left cap at x + 69, middle pieces, and a
		// right cap. For 3 the middle piece is at x + 75 and the right cap at x + 87. A value of 0
		// or less puts the right cap over the left cap.
		for(int i = 1; i < values[4]; ++i) {
			Renderer.drawSprite(40, x + 75 + (i - 1) * 6, y + 14, barRects[1], 36, (byte)0, 4400);
		}

		Renderer.drawSprite(40, x + 75 + (values[4] - 1) * 6, y + 14, barRects[2], 36, (byte)0, 4400);

		for(int i = 0; i < values[3]; ++i) {
			Renderer.drawSprite(103, x + 69 + i * 6, y + 14, sprites[9], 36, (byte)0, 4500);
		}

		Renderer.drawSprite(93, x + 137, y + 21, iconRects[chapter], 36, (byte)0, 4500);
		Renderer.drawSprite(93, x + 155, y + 19, iconRects[iconB], 36, (byte)0, 4500);
		Renderer.drawSprite(93, x + 124, y + 19, iconRects[ammo], 36, (byte)0, 4500);
		// pipRects[3] repeats rect 1, so the four-step cycle runs back and forth over three
		// frames.
		Renderer.drawSprite(94, x + 136, y + 22, pipRects[animFrame], 36, (byte)0, 4500);
		if (delay == 40) {
			Renderer.drawSprite(103, x + 72, y + 21, sprites[8], 36, (byte)0, 4550);
		} else {
			Renderer.drawSpriteClip(103, x + 72, y + 21, 0, 49, delay, 5, 36, (byte)0, 4540);
		}

		animFrame = (byte)((animFrame + 1) % 4);
		// delay grows by menuIndex on every draw and is capped at 40. Below 40 only a clip of that
		// width is shown; at 40 the full sprite is drawn.
		delay = (byte)(delay + menuIndex);
		delay = (byte)Math.min(delay, 40);
	}

	final void paint(Graphics graphics, int x, int y) {
		this.setHint();
		switch(this.hold) {
			case 0:
				this.computeFrameData();
				// While hold is 0, each paint uses the next offset, so the status bar slides in
				// over six frames and then hold becomes 2. Case 2 sets rank back to 0, so setting
				// hold to 0 again restarts the slide.
				byte[] slideOffsets = new byte[]{-22, -14, -7, 1, -1, 0};
				this.drawStatus(x, y + slideOffsets[this.rank], this.frameData);
				++this.rank;
				if (this.rank >= slideOffsets.length) {
					this.rank = (byte)(slideOffsets.length - 1);
					this.hold = 2;
				}
				break;
			case 2:
				this.computeFrameData();
				this.drawStatus(x, y, this.frameData);
				this.rank = 0;
				break;
			default:
				break;
		}

		// The first matching condition picks the hint icon, so the order of these checks sets
		// their priority.
		if (this.canStep()) {
			this.animFrames = new byte[]{0, 0, 16, 16};
			this.disabled = true;
		} else if (this.findTileOfType((byte)44) != -1 && !this.canStep()) {
			this.animFrames = new byte[]{64, 0, 16, 16};
			this.disabled = true;
		} else if (this.snapToTile()) {
			this.animFrames = new byte[]{48, 0, 16, 16};
			this.disabled = true;
		} else if (this.grabBlock()) {
			this.animFrames = new byte[]{16, 0, 16, 16};
			this.disabled = true;
		} else if (this.findTileOfType((byte)31) != -1) {
			this.animFrames = new byte[]{32, 0, 16, 16};
			this.disabled = true;
		} else if (this.inDoorway()) {
			this.animFrames = new byte[]{96, 0, 16, 16};
			this.disabled = true;
		} else if (this.alarm) {
			this.animFrames = new byte[]{80, 0, 16, 16};
			this.disabled = true;
		} else {
			this.disabled = false;
			this.iconFrame = 0;
		}

		if (this.disabled) {
			// Over a six-frame cycle, box 0 is shown for four frames and box 1 for two.
			byte[] boxSequence = new byte[]{0, 0, 0, 0, 1, 1};
			Renderer.drawSprite(68, x + MapScreen.viewWidth - 15, y + MapScreen.viewHeight - 5, this.collisionBoxes[boxSequence[this.iconFrame]], 36, (byte)0, 9000);
			Renderer.drawSprite(54, x + MapScreen.viewWidth - 35, y + MapScreen.viewHeight - 5, this.animFrames, 36, (byte)0, 9000);
			++this.iconFrame;
			if (this.iconFrame >= boxSequence.length) {
				this.iconFrame = 0;
			}
		} else {
			Renderer.drawSprite(68, x + MapScreen.viewWidth - 15, y + MapScreen.viewHeight - 5, this.collisionBoxes[0], 36, (byte)0, 9000);
		}

		if (this.isVisible) {
			// The counter drops by one per paint unless held is set, and stops at 0.
			if (!this.held && this.counterValue > 0) {
				--this.counterValue;
			}

			this.drawNumber(this.counterValue, x + 5, y + MapScreen.viewHeight - 5);
		}

		if (!this.noContact) {
			Renderer.drawSpriteClip(54, x + 20, y + MapScreen.viewHeight - 5, 112, 0, 16, 16, 36, (byte)0, 9000);
		}

	}

	// Draws a three-digit number with a separator before the last digit.
	public void drawNumber(short number, int x, int y) {
		// Index 10 is the separator drawn between tens and ones. For 257 the output is "2", "5",
		// separator, "7". Only 0..999 gives valid indexes; a negative value or 1000 and above
		// indexes outside digitRects.
		byte[][] digitRects = {{0, 0, 8, 10}, {8, 0, 8, 10}, {16, 0, 8, 10}, {24, 0, 8, 10}, {32, 0, 8, 10}, {40, 0, 8, 10}, {48, 0, 8, 10}, {56, 0, 8, 10}, {64, 0, 8, 10}, {72, 0, 8, 10}, {80, 0, 8, 10}};
		byte hundreds = (byte)(number / 100);
		byte tens = (byte)(number % 100 / 10);
		byte ones = (byte)(number % 10);
		Renderer.drawSprite(67, x, y, digitRects[hundreds], 36, (byte)0, 9000);
		Renderer.drawSprite(67, x + 10, y, digitRects[tens], 36, (byte)0, 9000);
		Renderer.drawSprite(67, x + 20, y, digitRects[10], 36, (byte)0, 9000);
		Renderer.drawSprite(67, x + 30, y, digitRects[ones], 36, (byte)0, 9000);
	}

	// Resets the global progress one step per call; returns true once finished.
	public boolean runResetStep() {
		switch(resetPhase) {
			case 1:
				stage = 11;
				stageBackup = 11;
				break;
			case 2:
				// These match the static initializers, so a reset gives the same state as a fresh
				// start.
				order = new byte[]{0, 1, 2};
				capacity = 3;
				defaultMode = 3;
				playerIndex = 0;
				mode = 1;
				armed = 1;
				break;
			case 3:
				for(int i = 0; i < cells.length; ++i) {
					for(int j = 0; j < cells[0].length; ++j) {
						cells[i][j] = 0;
					}
				}
				break;
			case 4:
				// A new array replaces levelData rather than overwriting it in place, so any old
				// reference to the previous array keeps its values.
				levelData = new short[][]{{0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3}, {208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3}, {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}};
				break;
			case 5:
				resetPhase = 0;
				return true;
			default:
				break;
		}

		++resetPhase;
		return false;
	}

	// Clears and reloads the current stage one step per call; returns true once finished.
	public boolean runCleanupStep() {
		switch(cleanupPhase) {
			case 1:
				MapScreen.setCamera(0, 0);
				this.active = false;
				this.tick = 0;
				this.counterValue = 0;
				this.isVisible = false;
				MainCanvas.score = 0;
				this.items = null;
				this.items = new Vector();
				effectQueue.removeAllElements();
				this.noContact = true;
				System.gc();
				break;
			case 2:
				// All images are released before the stage loaders in the later phases run.
				Renderer.resetImages(new int[0]);
				System.gc();
				break;
			case 3:
				this.loadEnemies((int) this.stage);
				this.loadNpcs(this.stage);
				System.gc();
				break;
			case 4:
				this.loadStage(this.stage);
				System.gc();
				break;
			case 5:
				this.map.loadLevel(this.stage);
				System.gc();
				break;
			case 7:
				return true;
			default:
				break;
		}

		++cleanupPhase;
		return false;
	}

	public static void paintEffects(Graphics graphics) {
		for (int i = 0; i < effectQueue.size(); i++) {
			int[] effect = (int[])effectQueue.elementAt(i);
			int imageId = -1;
			byte[] frameOrder = null;
			short[][] rects = null;
			short[] offsetY = null;
			byte[] offsetX = null;
			int depth = 0;
			switch(effect[3]) {
				case 0:
					rects = new short[][]{{0, 0, 18, 19}, {18, 0, 37, 37}, {55, 0, 47, 47}, {1, 37, 54, 53}, {55, 47, 49, 47}};
					frameOrder = new byte[]{0, 1, 2, 3, 4};
					offsetX = new byte[]{0, -8, -13, -20, -19};
					offsetY = new short[]{0, 12, 18, 22, 18};
					imageId = 37;
					depth = effect[1] + 100;
					break;
				case 1:
					rects = new short[][]{{0, 0, 11, 11}, {59, 16, 18, 17}, {0, 12, 24, 21}, {25, 11, 32, 32}, {12, 0, 32, 11}, {45, 0, 32, 10}, {0, 0, 0, 0}};
					frameOrder = new byte[]{0, 1, 2, 3, 4, 5, 6};
					offsetY = new short[]{0, 3, 5, 10, 2, 5, 0};
					offsetX = new byte[]{0, -4, -7, -11, -11, -11, 0};
					imageId = 38;
					depth = effect[1] + 100;
					break;
				case 2:
					rects = new short[][]{{45, 42, 13, 12}, {59, 43, 18, 16}, {78, 43, 17, 15}, {0, 0, 0, 0}};
					frameOrder = new byte[]{0, 0, 0, 1, 2, 3};
					offsetX = new byte[]{0, 1, -1, -2, -2, 0};
					offsetY = new short[]{0, 0, 0, 2, 1, 0};
					imageId = 103;
					depth = 5000;
					break;
				case 3:
					rects = new short[][]{{0, 0, 29, 20}, {0, 20, 28, 15}, {30, 2, 27, 18}, {29, 20, 26, 18}};
					frameOrder = new byte[]{0, 1, 2, 3};
					offsetX = new byte[]{0, 0, 2, 2};
					offsetY = new short[]{0, -6, -8, -11};
					imageId = 0;
					depth = effect[1] + 100;
					break;
				case 4:
					rects = new short[][]{{0, 39, 35, 18}, {0, 0, 35, 19}, {0, 20, 34, 18}};
					frameOrder = new byte[]{0, 1, 2, 0, 1, 2, 0, 1, 2};
					offsetX = new byte[]{0, 1, -3, 0, 1, -3, 0, 1, -3};
					offsetY = new short[]{0, -1, 2, 0, -1, 2, 0, -1, 2};
					imageId = 22;
					depth = effect[1] + 100;
					break;
				case 5:
					rects = new short[][]{{2, 0, 15, 15}, {0, 15, 30, 31}, {30, 0, 29, 29}, {30, 29, 29, 29}};
					frameOrder = new byte[]{0, 1, 2, 3, 1, 0};
					offsetX = new byte[]{0, -8, -7, -6, -8, 0};
					offsetY = new short[]{0, 8, 7, 7, 8, 0};
					imageId = 41;
					depth = effect[1] + 100;
					break;
				case 7:
					rects = new short[][]{{98, 64, 8, 8}, {0, 0, 37, 43}, {38, 0, 41, 46}, {0, 44, 43, 47}, {44, 47, 41, 46}, {80, 0, 42, 43}};
					frameOrder = new byte[]{0, 1, 2, 3, 4, 5};
					offsetX = new byte[]{0, -15, -16, -17, -16, -17};
					offsetY = new short[]{0, 18, 21, 20, 19, 17};
					imageId = 28;
					depth = effect[1] + 100;
					break;
				case 8:
					rects = new short[][]{{84, 6, 22, 26}, {0, 0, 32, 33}, {36, 0, 36, 39}, {0, 33, 38, 38}, {38, 39, 41, 36}, {79, 39, 44, 36}};
					frameOrder = new byte[]{0, 1, 2, 3, 4, 5};
					offsetX = new byte[]{0, -4, -7, -9, -10, -11};
					offsetY = new short[]{0, 2, 4, 4, 3, 6};
					imageId = 18;
					depth = effect[1] + 100;
					break;
				case 9:
					rects = new short[][]{{0, 0, 22, 19}, {23, 0, 30, 27}, {0, 27, 32, 27}, {32, 27, 32, 29}};
					frameOrder = new byte[]{0, 1, 2, 3};
					offsetX = new byte[]{0, -4, -5, -5};
					offsetY = new short[]{0, 4, 4, 4};
					imageId = 21;
					depth = effect[1] + 100;
					break;
				case 10:
					rects = new short[][]{{0, 0, 28, 28}, {29, 0, 30, 30}, {60, 0, 30, 30}, {91, 0, 30, 30}};
					frameOrder = new byte[]{0, 1, 2, 3};
					offsetX = new byte[]{0, -1, -1, -1};
					offsetY = new short[]{0, 1, 1, 1};
					imageId = 29;
					depth = 5000;
					break;
				case 13:
					rects = new short[][]{{0, 0, 26, 23}, {0, 23, 37, 17}, {0, 41, 32, 9}};
					frameOrder = new byte[]{0, 1, 2};
					offsetX = new byte[]{0, -5, -5};
					offsetY = new short[]{0, -10, -19};
					imageId = 1;
					depth = effect[1] + 30;
					break;
				case 14:
					rects = new short[][]{{0, 9, 28, 24}, {29, 0, 32, 33}, {62, 3, 36, 30}, {99, 4, 36, 29}};
					frameOrder = new byte[]{0, 1, 2, 3};
					offsetX = new byte[]{0, -3, -4, -4};
					offsetY = new short[]{0, 0, -1, -2};
					imageId = 76;
					depth = effect[1] + 30;
					break;
				case 15:
					rects = new short[][]{{0, 0, 23, 23}, {23, 0, 23, 23}, {46, 0, 23, 23}};
					frameOrder = new byte[]{0, 1, 2, 0, 1, 2};
					offsetX = new byte[]{0, 0, 0, 0, 0, 0};
					offsetY = new short[]{0, 0, 0, 0, 0, 0};
					imageId = 88;
					depth = effect[1] + 30;
					break;
				case 16:
					rects = new short[][]{{0, 0, 12, 12}, {13, 0, 16, 16}, {30, 0, 20, 20}, {51, 0, 19, 19}, {71, 0, 18, 16}};
					frameOrder = new byte[]{0, 1, 2, 3, 4};
					offsetX = new byte[]{0, -2, -4, -4, -3};
					offsetY = new short[]{0, 2, 4, 3, 3};
					imageId = 2;
					depth = effect[1] + 200;
					break;
				default:
					break;
			}

			// effect[2] is the frame counter, used to index offsetX, offsetY and frameOrder, so
			// those three arrays must have the same length for each effect type. Depth y + 100 (or
			// + 30, + 200) makes the layering follow screen y; types 2 and 10 use the fixed depth
			// 5000.
			Renderer.drawSprite(imageId, effect[0] + offsetX[effect[2]], effect[1] + offsetY[effect[2]], rects[frameOrder[effect[2]]], 4 | 32, (byte)effect[4], depth);
			++effect[2];
			if (effect[2] >= frameOrder.length) {
				busy2 = false;
				// Removing the finished effect shifts later entries down by one, so i is stepped
				// back to avoid skipping the next one. Any finished effect clears busy2, whatever
				// its type.
				effectQueue.removeElementAt(i);
				--i;
			}
		}
	}

	public static void addEffect(int x, int y, int effectType, int transform) {
		// Every effect starts at frame 0.
		effectQueue.addElement(new int[]{x, y, 0, effectType, transform});
	}

	public void addOverlay(int x, int y, int animId, boolean flipX, int param, int timer1, int timer2, int frame, int phase) {
		int[] entry = new int[9];
		entry[0] = x;
		entry[1] = y;
		entry[2] = animId;
		// The flip is stored as a sign, -1 or 1, so it can multiply an offset.
		entry[3] = flipX ? -1 : 1;
		entry[4] = param;
		entry[5] = timer1;
		entry[6] = timer2;
		entry[7] = frame;
		entry[8] = phase;
		items.addElement(entry);
	}

	public void drawQueued() {
		this.updateEffects2();

		for (int i = 0; i < this.items.size(); i++) {
			int[] entry = (int[])this.items.elementAt(i);
			switch(entry[2]) {
				case 32: {
					byte[][] rects = new byte[][]{{12, 2, 8, 8}, {0, 0, 12, 12}};
					byte[][] offsets = new byte[][]{{0, -2}, {0, 2}};
					// Only here is entry[8] a frame index of 0 or 1, selecting both the rect and
					// the offset pair.
					Renderer.drawSprite(32, entry[0] + offsets[0][entry[8]], entry[1] + offsets[1][entry[8]], rects[entry[8]], 4 | 32, (byte)0, 100 + entry[1]);
					break;
				}
				case 95: {
					byte[][] rects = new byte[][]{{0, 0, 12, 12}, {0, 12, 12, 12}, {12, 0, 12, 12}, {12, 12, 12, 12}, {24, 0, 12, 12}, {24, 12, 12, 12}};
					// entry[8] % 6 cycles the six tiles; no step is advanced here, so the caller
					// has to change entry[8].
					Renderer.drawSprite(95, entry[0], entry[1], rects[entry[8] % 6], 4 | 32, (byte)0, 5000);
					break;
				}
				case 102: {
					byte[][] rects = new byte[][]{{0, 0, 28, 13}, {0, 13, 26, 15}, {0, 28, 16, 16}, {0, 44, 31, 38}};
					// The nine-step sequence plays frames 0-3, holds 3 for three steps and plays
					// back to 0. entry[7] counts the steps and entry[8] is overwritten with the
					// frame, so the entry is removed after nine draws.
					byte[] sequence = new byte[]{0, 1, 2, 3, 3, 3, 2, 1, 0};
					entry[8] = sequence[entry[7]];
					byte[][] offsets = new byte[][]{{0, 0, 6, -1, -1, -1, 6, 0, 0}, {0, 0, 0, 6, 6, 6, 0, 0, 0}};
					Renderer.drawSprite(102, entry[0] + offsets[0][entry[7]], entry[1] + offsets[1][entry[7]], rects[entry[8]], 4 | 32, (byte)0, entry[1] + 30);
					++entry[7];
					if (entry[7] >= sequence.length) {
						this.items.removeElementAt(i);
						--i;
					}
					break;
				}
				default:
					break;
			}
		}
	}
}
