/**
 * Drives scripted sequences through a per-call tick counter. Most steps fire when tick equals a
 * fixed number or lies in a range. The static fields are shared by every instance.
 */
public final class Game {
    MainCanvas game;
    MapScreen map;
    Actor[] sprites;
    Enemy[] enemies;
    Player[] npcs;
    /**
     * Entries 1 and 2 index into sprites for the two party members placed beside
     * sprites[playerIndex]. They must be valid sprite indices. Case 19 resets this to {0, 1, 2}.
     */
    public static byte[] order = { 0, 1, 2 };
    /**
     * Shared by all instances. Every "sprites[playerIndex]" reference in the sequences depends on
     * it, and case 19 resets it to 0.
     */
    public static byte playerIndex = 0;
    /**
     * Set only when a sequence ends with eventArg 19.
     */
    public static boolean paused = false;
    public static byte selection = 0;
    /**
     * Every row has 13 entries. Only the row count is relied on here, as the number of sprites
     * reset in case 5.
     */
    public static short[][] levelData = { { 0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3 },
            { 208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3 }, { 176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3 } };
    public static byte[][] cells = new byte[39][2];
    /**
     * Counts calls to runStage within the current sequence. It is reset to 0 only when the
     * sequence ends.
     */
    int tick = 0;
    /**
     * Rewritten by every case on each call, and compared with tick at the end of runStage.
     */
    int frameCount = 0;
    boolean active = false;
    byte eventArg;
    boolean messageShown = false;
    byte hold = 0;
    public static final byte FLAG_SET = 1;
    public static final byte FLAG_CLEAR = 0;

    // Advances the scripted sequence of the given stage by one tick and ends it once its length is reached.
    public void runStage(byte stage) {
        // While MainCanvas.currentState is 10 the tick stays put, but the switch still runs on
        // every call. Any "tick == N" block for the current tick therefore repeats on each call
        // until the state changes. The end check below also still runs, so a frozen sequence
        // cannot finish by itself.
        if (MainCanvas.currentState != 10) {
            ++this.tick;
        }

        switch (stage) {
            case 0:
                this.frameCount = 24;
                this.triggerAt(1, 0, 2, 2);
                this.triggerAt(2, 1, 0, 0);
                this.triggerAt(3, 2, 1, 1);
                this.triggerAt(4, 3, 2, 2);
                this.triggerAt(5, 4, 1, 1);
                this.triggerAt(6, 5, 0, 0);
                this.triggerAt(7, 6, 2, 2);
                this.triggerAt(8, 7, 0, 0);
                this.triggerAt(9, 8, 1, 1);
                // Case 0 addresses sprites 1 and 2 by fixed index rather than through order, so it
                // does not depend on the current party order.
                this.setStateInRange(10, 14, 0, 1, (byte)4, (byte)0);
                this.setStateInRange(10, 14, 0, 2, (byte)4, (byte)0);
                this.setStateAtX(14, 0, 1, (byte)5, (byte)2);
                this.setStateAtX(14, 0, 2, (byte)5, (byte)3);
                this.setStateInRange(14, 18, 0, 1, (byte)4, (byte)2);
                this.setStateInRange(14, 18, 0, 2, (byte)4, (byte)3);
                this.setStateInRange(18, 25, 0, 2, (byte)24, (byte)3);
                this.setStateAtX(25, 0, 1, (byte)5, (byte)2);
                this.setStateAtX(25, 0, 2, (byte)5, (byte)3);
                if (this.tick == 17) {
                    // Sprites 1 and 2 become visible at tick 17, before the range calls starting
                    // at 18 act on them.
                    this.sprites[1].visible = true;
                    this.sprites[2].visible = true;
                }

                this.triggerAt(27, 9, 2, 2);
                break;
            case 1:
                this.frameCount = 22;
                // The message flag is raised on every call for ticks 1 to 20 and dropped at tick
                // 21. With frameCount 22 the sequence ends on the following call.
                if (this.tick > 0 && this.tick < 21) {
                    this.messageShown = true;
                    this.isNear(176, 480);
                }

                this.triggerAt(20, 12, 2, 2);
                // Cleared here because the sequence ends one tick later; the flag is not reset by
                // the end-of-sequence code.
                if (this.tick == 21) {
                    this.messageShown = false;
                }
                break;
            case 2:
                this.frameCount = 22;
                if (this.tick > 0 && this.tick < 21) {
                    this.messageShown = true;
                    this.isNear(416, 352);
                }

                this.triggerAt(20, 13, 2, 2);
                if (this.tick == 21) {
                    this.messageShown = false;
                }
                break;
            case 3:
                this.frameCount = 22;
                if (this.tick > 0 && this.tick < 21) {
                    this.messageShown = true;
                    this.isNear(528, 384);
                }

                this.triggerAt(20, 14, 2, 2);
                if (this.tick == 21) {
                    this.messageShown = false;
                }
                break;
            case 4:
                this.frameCount = 40;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)0);
                this.setStateInRange(1, 9, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtX(9, 0, playerIndex, (byte)5, (byte)2);
                this.setStateInRangeTo(9, 25, 0, playerIndex, (byte)4, (byte)2, 668);
                this.setStateAtX(25, 0, playerIndex, (byte)5, (byte)0);
                this.triggerAt(26, 16, 2, 2);
                if (this.tick == 27) {
                    addEffect(661, 179, 9, 0);
                }

                if (this.tick == 28) {
                    // Changed one tick after the effect at tick 27 is added.
                    MapScreen.objects[1][3] = 1;
                }

                if (this.tick == 32) {
                    // The effect is offset by -3 and -5 from the player's position. Cases 10, 11,
                    // 12 and 15 repeat the same offsets at their tick 18.
                    addEffect(this.sprites[playerIndex].posX - 3, this.sprites[playerIndex].posY - 5, 9, 0);
                }

                this.setStateAtX(32, 0, playerIndex, (byte)5, (byte)1);
                this.triggerAt(38, 17, -1, 9);
                this.triggerAt(39, 18, -1, 9);
                break;
            case 5:
                this.frameCount = 6;
                this.triggerAt(1, 21, -1, 10);
                if (this.tick == 2) {
                    int i;
                    // The loop bound is the number of levelData rows (3), not the length of
                    // sprites. sprites must hold at least that many entries or this throws.
                    for(i = 0; i < levelData.length; ++i) {
                        this.sprites[i].state = this.sprites[i].defaultState;
                    }

                    // A failing save is swallowed so that the sequence still advances and ends
                    // normally. Nothing here reports that the save did not happen.
                    try {
                        this.game.saveGame();
                    } catch (Exception e) {
                    }
                }

                if (this.tick == 4) {
                    // This effect uses a -6 and -9 offset and the third argument 3, unlike the -3
                    // and -5 with 9 used elsewhere.
                    addEffect(this.sprites[playerIndex].posX - 6, this.sprites[playerIndex].posY - 9, 3, 0);
                }
                break;
            case 6:
                this.frameCount = 17;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 6) {
                    // Both cells of the first row are set to 0 at tick 6, between the player's
                    // step at tick 1 and the range starting at tick 7.
                    MapScreen.objects[0][4] = 0;
                    MapScreen.objects[0][3] = 0;
                }

                this.setStateInRange(7, 16, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtX(16, 0, playerIndex, (byte)5, (byte)0);
                break;
            case 7:
                this.frameCount = 50;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)0);
                this.setStateInRange(1, 18, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtX(18, 0, playerIndex, (byte)5, (byte)0);
                // This tick 24 block sits above the tick 18 block, but each tests a different
                // tick, so their order in the source does not matter. The companions are placed at
                // 18 and hidden at 24.
                if (this.tick == 24) {
                    this.sprites[order[1]].visible = false;
                    this.sprites[order[2]].visible = false;
                }

                if (this.tick == 18) {
                    // Companions are placed relative to the player at this tick: order[1] 16 left,
                    // order[2] 16 right, both 16 below. The same pattern recurs in later cases
                    // with the offsets mirrored or rotated.
                    this.sprites[order[1]].posX = this.sprites[playerIndex].posX - 16;
                    this.sprites[order[2]].posX = this.sprites[playerIndex].posX + 16;
                    // The chained assignment gives both companions the same posY.
                    this.sprites[order[1]].posY = this.sprites[order[2]].posY = this.sprites[playerIndex].posY + 16;
                    // group is set here alongside the position; later cases use 1, 2 or 3 with
                    // matching placements.
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 0;
                }

                this.setStateInRange(18, 25, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(18, 25, 0, order[2], (byte)24, (byte)0);
                this.setStateAtX(25, 0, order[1], (byte)5, (byte)0);
                this.setStateAtX(25, 0, order[2], (byte)5, (byte)0);
                this.triggerAt(28, 37, 5, 5);
                this.triggerAt(29, 38, 0, 0);
                this.triggerAt(30, 39, 5, 5);
                this.triggerAt(31, 40, 2, 2);
                this.triggerAt(32, 41, 1, 1);
                this.triggerAt(33, 42, 7, 6);
                this.triggerAt(34, 43, 0, 0);
                this.triggerAt(35, 44, 5, 5);
                this.triggerAt(36, 45, 0, 0);
                this.triggerAt(37, 46, 7, 6);
                this.triggerAt(38, 47, 1, 1);
                this.triggerAt(39, 48, 5, 5);
                this.triggerAt(40, 49, 2, 2);
                this.triggerAt(41, 50, 5, 5);
                if (this.tick == 42) {
                    // Turned off one tick before the companions reappear at tick 43.
                    this.npcs[0].blinking = false;
                }

                if (this.tick == 43) {
                    this.sprites[order[1]].visible = true;
                    this.sprites[order[2]].visible = true;
                }

                this.setStateInRange(42, 49, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(42, 49, 0, order[2], (byte)24, (byte)0);
                this.setStateAtX(49, 0, order[1], (byte)5, (byte)0);
                this.setStateAtX(49, 0, order[2], (byte)5, (byte)0);
                break;
            case 8:
                this.frameCount = 36;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)0);
                // The value passed is recomputed on every call from the player's current posX. It
                // can therefore change mid-walk once the player passes x 1016. Example: posX 900
                // gives 1016 - 900 = 116 >= 0, so 3 is passed; posX 1030 gives -14, so 2 is
                // passed.
                this.setStateInRangeTo(1, 9, 0, playerIndex, (byte)4, 1016 - this.sprites[playerIndex].posX >= 0 ? (byte)3 : (byte)2, 1016);
                this.setStateAtX(9, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 9) {
                    this.sprites[order[1]].posX = this.sprites[playerIndex].posX - 16;
                    this.sprites[order[2]].posX = this.sprites[playerIndex].posX + 16;
                    this.sprites[order[1]].posY = this.sprites[order[2]].posY = this.sprites[playerIndex].posY + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 0;
                }

                this.setStateInRange(9, 16, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(9, 16, 0, order[2], (byte)24, (byte)0);
                this.setStateAtX(16, 0, order[1], (byte)5, (byte)0);
                this.setStateAtX(16, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 14) {
                    this.sprites[order[1]].visible = false;
                    this.sprites[order[2]].visible = false;
                }

                this.triggerAt(18, 22, 4, 4);
                this.triggerAt(19, 23, 2, 2);
                this.triggerAt(20, 24, 1, 1);
                this.triggerAt(21, 25, 4, 4);
                this.triggerAt(22, 26, 1, 1);
                this.triggerAt(23, 27, 4, 4);
                this.triggerAt(24, 28, 0, 0);
                this.triggerAt(25, 29, 1, 1);
                if (this.tick == 29) {
                    this.sprites[order[1]].visible = true;
                    this.sprites[order[2]].visible = true;
                    this.npcs[1].blinking = false;
                }

                this.setStateInRange(28, 35, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(28, 35, 0, order[2], (byte)24, (byte)0);
                this.setStateAtX(35, 0, order[1], (byte)5, (byte)0);
                this.setStateAtX(35, 0, order[2], (byte)5, (byte)0);
                break;
            case 9:
                this.frameCount = 100;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)1);
                // Same rule as the other target walks, against x 1008. posX 1008 itself gives 0,
                // which counts as ">= 0" and picks 3.
                this.setStateInRangeTo(1, 9, 0, playerIndex, (byte)4, 1008 - this.sprites[playerIndex].posX >= 0 ? (byte)3 : (byte)2, 1008);
                this.setStateAtX(9, 0, playerIndex, (byte)5, (byte)1);
                this.setStateInRange(9, 19, 0, playerIndex, (byte)4, (byte)1);
                this.setStateAtX(19, 0, playerIndex, (byte)5, (byte)1);
                if (this.tick == 19) {
                    this.sprites[order[1]].posX = this.sprites[playerIndex].posX - 16;
                    this.sprites[order[2]].posX = this.sprites[playerIndex].posX + 16;
                    this.sprites[order[1]].posY = this.sprites[order[2]].posY = this.sprites[playerIndex].posY - 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 1;
                }

                this.setStateInRange(19, 26, 0, order[1], (byte)24, (byte)1);
                this.setStateInRange(19, 26, 0, order[2], (byte)24, (byte)1);
                this.setStateAtX(26, 0, order[1], (byte)5, (byte)1);
                this.setStateAtX(26, 0, order[2], (byte)5, (byte)1);
                if (this.tick == 24) {
                    this.sprites[order[1]].visible = false;
                    this.sprites[order[2]].visible = false;
                }

                this.triggerAt(27, 53, 1, 1);
                this.triggerAt(28, 54, 3, 3);
                this.triggerAt(29, 55, 1, 1);
                this.triggerAt(30, 56, 3, 3);
                this.setStateInRange(30, 40, 2, 2, (byte)4, (byte)0);
                this.setStateAtX(40, 2, 2, (byte)5, (byte)0);
                this.setStateInRange(40, 90, 2, 2, (byte)4, (byte)3);
                this.setStateAtX(90, 2, 2, (byte)5, (byte)2);
                if (this.tick == 92) {
                    this.sprites[order[1]].visible = true;
                    this.sprites[order[2]].visible = true;
                    // npcs[2] is moved to 1216, 448 at the same tick the companions reappear. Case
                    // 13 uses the same point for npcs[1].
                    this.npcs[2].posX = 1216;
                    this.npcs[2].posY = 448;
                }

                this.setStateInRange(91, 98, 0, order[1], (byte)24, (byte)1);
                this.setStateInRange(91, 98, 0, order[2], (byte)24, (byte)1);
                this.setStateAtX(98, 0, order[1], (byte)5, (byte)1);
                this.setStateAtX(98, 0, order[2], (byte)5, (byte)1);
                break;
            case 10:
                this.frameCount = 29;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)0);
                this.setStateInRange(1, 5, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtX(5, 0, playerIndex, (byte)5, (byte)1);
                if (this.tick == 8) {
                    addEffect(213, 147, 9, 0);
                }

                if (this.tick == 9) {
                    MapScreen.objects[0][3] = 1;
                }

                if (this.tick == 18) {
                    addEffect(this.sprites[playerIndex].posX - 3, this.sprites[playerIndex].posY - 5, 9, 0);
                }

                this.triggerAt(28, 58, -1, 9);
                break;
            case 11:
                this.frameCount = 29;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)2);
                this.setStateInRange(1, 5, 0, playerIndex, (byte)4, (byte)2);
                this.setStateAtX(5, 0, playerIndex, (byte)5, (byte)2);
                if (this.tick == 8) {
                    addEffect(245, 259, 9, 0);
                }

                if (this.tick == 9) {
                    MapScreen.objects[3][3] = 1;
                }

                if (this.tick == 18) {
                    addEffect(this.sprites[playerIndex].posX - 3, this.sprites[playerIndex].posY - 5, 9, 0);
                }

                this.triggerAt(28, 59, -1, 9);
                break;
            case 12:
                this.frameCount = 29;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 8) {
                    addEffect(261, 83, 9, 0);
                }

                if (this.tick == 9) {
                    MapScreen.objects[1][3] = 1;
                }

                if (this.tick == 18) {
                    addEffect(this.sprites[playerIndex].posX - 3, this.sprites[playerIndex].posY - 5, 9, 0);
                }

                this.triggerAt(28, 60, -1, 9);
                break;
            case 13:
                this.frameCount = 121;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)1);
                // Here the sign test uses posY against 448. posY 400 gives 48 and passes 1; posY
                // 460 gives -12 and passes 0.
                this.setStateInRangeTo(1, 9, 0, playerIndex, (byte)4, 448 - this.sprites[playerIndex].posY >= 0 ? (byte)1 : (byte)0, 448);
                this.setStateAtX(9, 0, playerIndex, (byte)5, (byte)2);
                if (this.tick == 9) {
                    // Here both companions share posX 16 right of the player and are split
                    // vertically, one 16 above and one 16 below.
                    this.sprites[order[1]].posX = this.sprites[order[2]].posX = this.sprites[playerIndex].posX + 16;
                    this.sprites[order[1]].posY = this.sprites[playerIndex].posY - 16;
                    this.sprites[order[2]].posY = this.sprites[playerIndex].posY + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 2;
                }

                this.setStateInRange(9, 16, 0, order[1], (byte)24, (byte)2);
                this.setStateInRange(9, 16, 0, order[2], (byte)24, (byte)2);
                this.setStateAtX(16, 0, order[1], (byte)5, (byte)2);
                this.setStateAtX(16, 0, order[2], (byte)5, (byte)2);
                if (this.tick == 14) {
                    this.sprites[order[1]].visible = false;
                    this.sprites[order[2]].visible = false;
                }

                this.triggerAt(17, 61, 2, 2);
                this.triggerAt(18, 62, 4, 4);
                this.triggerAt(19, 63, 1, 1);
                this.triggerAt(20, 64, 4, 4);
                this.triggerAt(21, 65, 1, 1);
                this.triggerAt(22, 66, 4, 4);
                if (this.tick == 23) {
                    this.npcs[1].blinking = false;
                }

                this.setStateInRange(22, 28, 2, 1, (byte)4, (byte)1);
                this.setStateAtX(28, 2, 1, (byte)5, (byte)1);
                this.setStateInRange(28, 112, 2, 1, (byte)4, (byte)3);
                this.setStateAtX(112, 2, 1, (byte)5, (byte)2);
                if (this.tick == 114) {
                    this.sprites[order[1]].visible = true;
                    this.sprites[order[2]].visible = true;
                    this.npcs[1].posX = 1216;
                    this.npcs[1].posY = 448;
                }

                this.setStateInRange(113, 120, 0, order[1], (byte)24, (byte)1);
                this.setStateInRange(113, 120, 0, order[2], (byte)24, (byte)1);
                this.setStateAtX(120, 0, order[1], (byte)5, (byte)1);
                this.setStateAtX(120, 0, order[2], (byte)5, (byte)1);
                break;
            case 14:
                this.frameCount = 60;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)3);
                // Same posY test against 448 as in case 13, evaluated again on each call.
                this.setStateInRangeTo(1, 9, 0, playerIndex, (byte)4, 448 - this.sprites[playerIndex].posY >= 0 ? (byte)1 : (byte)0, 448);
                this.setStateAtX(9, 0, playerIndex, (byte)5, (byte)3);
                this.setStateInRange(9, 31, 0, playerIndex, (byte)4, (byte)3);
                this.setStateAtX(31, 0, playerIndex, (byte)5, (byte)3);
                if (this.tick == 31) {
                    // Mirrored from case 13: both companions are 16 left of the player, split
                    // above and below.
                    this.sprites[order[1]].posX = this.sprites[order[2]].posX = this.sprites[playerIndex].posX - 16;
                    this.sprites[order[1]].posY = this.sprites[playerIndex].posY - 16;
                    this.sprites[order[2]].posY = this.sprites[playerIndex].posY + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 3;
                }

                this.setStateInRange(31, 38, 0, order[1], (byte)24, (byte)3);
                this.setStateInRange(31, 38, 0, order[2], (byte)24, (byte)3);
                this.setStateAtX(38, 0, order[1], (byte)5, (byte)3);
                this.setStateAtX(38, 0, order[2], (byte)5, (byte)3);
                if (this.tick == 32) {
                    this.sprites[order[1]].visible = false;
                    this.sprites[order[2]].visible = false;
                }

                this.triggerAt(39, 67, 4, 4);
                if (this.tick == 41) {
                    // selection and the object cells change together at tick 41. Cases 16 and 17
                    // repeat this with different cell values or ticks.
                    selection = 5;
                    MapScreen.objects[0][4] = 0;
                    MapScreen.objects[0][3] = 0;
                }

                this.triggerAt(50, 68, 4, 4);
                this.triggerAt(51, 69, 1, 1);
                if (this.tick == 52) {
                    this.sprites[order[1]].visible = true;
                    this.sprites[order[2]].visible = true;
                }

                this.setStateInRange(51, 58, 0, order[1], (byte)24, (byte)1);
                this.setStateInRange(51, 58, 0, order[2], (byte)24, (byte)1);
                this.setStateAtX(58, 0, order[1], (byte)5, (byte)1);
                this.setStateAtX(58, 0, order[2], (byte)5, (byte)1);
                break;
            case 15:
                this.frameCount = 29;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)1);
                if (this.tick == 8) {
                    addEffect(677, 83, 9, 0);
                }

                if (this.tick == 9) {
                    MapScreen.objects[0][3] = 1;
                }

                if (this.tick == 18) {
                    addEffect(this.sprites[playerIndex].posX - 3, this.sprites[playerIndex].posY - 5, 9, 0);
                }

                this.triggerAt(28, 86, -1, 9);
                break;
            case 16:
                this.frameCount = 58;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)3);
                this.setStateInRange(1, 15, 0, playerIndex, (byte)4, (byte)3);
                this.setStateAtX(15, 0, playerIndex, (byte)5, (byte)1);
                if (this.tick == 16) {
                    this.sprites[order[1]].posX = this.sprites[playerIndex].posX - 16;
                    this.sprites[order[2]].posX = this.sprites[playerIndex].posX + 16;
                    this.sprites[order[1]].posY = this.sprites[order[2]].posY = this.sprites[playerIndex].posY - 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 1;
                }

                this.setStateInRange(15, 22, 0, order[1], (byte)24, (byte)1);
                this.setStateInRange(15, 22, 0, order[2], (byte)24, (byte)1);
                this.setStateAtX(22, 0, order[1], (byte)5, (byte)1);
                this.setStateAtX(22, 0, order[2], (byte)5, (byte)1);
                if (this.tick == 18) {
                    this.sprites[order[1]].visible = false;
                    this.sprites[order[2]].visible = false;
                }

                this.triggerAt(25, 87, 4, 4);
                this.triggerAt(26, 88, 2, 2);
                this.triggerAt(27, 89, 4, 4);
                this.triggerAt(28, 90, 1, 1);
                this.triggerAt(29, 91, 4, 4);
                this.triggerAt(30, 92, 1, 1);
                this.triggerAt(31, 93, 4, 4);
                if (this.tick == 41) {
                    selection = 5;
                    MapScreen.objects[0][4] = 0;
                    // Unlike cases 14 and 17, this sets column 3 of rows 0 and 1 to 1 rather than
                    // 0.
                    MapScreen.objects[0][3] = 1;
                    MapScreen.objects[1][4] = 0;
                    MapScreen.objects[1][3] = 1;
                }

                this.triggerAt(50, 94, 4, 4);
                if (this.tick == 51) {
                    this.sprites[order[1]].visible = true;
                    this.sprites[order[2]].visible = true;
                }

                this.setStateInRange(50, 57, 0, order[1], (byte)24, (byte)1);
                this.setStateInRange(50, 57, 0, order[2], (byte)24, (byte)1);
                this.setStateAtX(57, 0, order[1], (byte)5, (byte)1);
                this.setStateAtX(57, 0, order[2], (byte)5, (byte)1);
                break;
            case 17:
                this.frameCount = 95;
                this.setStateAtX(1, 0, playerIndex, (byte)5, (byte)0);
                this.setStateInRange(1, 18, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtX(18, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 24) {
                    this.sprites[order[1]].visible = false;
                    this.sprites[order[2]].visible = false;
                }

                if (this.tick == 18) {
                    this.sprites[order[1]].posX = this.sprites[playerIndex].posX - 16;
                    this.sprites[order[2]].posX = this.sprites[playerIndex].posX + 16;
                    this.sprites[order[1]].posY = this.sprites[order[2]].posY = this.sprites[playerIndex].posY + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 0;
                }

                this.setStateInRange(18, 25, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(18, 25, 0, order[2], (byte)24, (byte)0);
                this.setStateAtX(25, 0, order[1], (byte)5, (byte)0);
                this.setStateAtX(25, 0, order[2], (byte)5, (byte)0);
                this.triggerAt(28, 95, 5, 5);
                this.triggerAt(29, 96, 0, 0);
                this.triggerAt(30, 97, 1, 1);
                this.triggerAt(31, 98, 2, 2);
                this.triggerAt(32, 99, 5, 5);
                this.triggerAt(33, 100, 1, 1);
                this.triggerAt(34, 101, 5, 5);
                this.triggerAt(35, 102, 7, 6);
                this.triggerAt(36, 103, 1, 1);
                if (this.tick == 41) {
                    this.sprites[order[1]].visible = true;
                    this.sprites[order[2]].visible = true;
                }

                this.setStateInRange(40, 47, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(40, 47, 0, order[2], (byte)24, (byte)0);
                this.setStateAtX(47, 0, order[1], (byte)5, (byte)0);
                this.setStateAtX(47, 0, order[2], (byte)5, (byte)0);
                this.setStateInRange(36, 54, 2, 1, (byte)4, (byte)3);
                this.setStateAtX(54, 2, 1, (byte)5, (byte)0);
                this.setStateInRange(47, 60, 0, playerIndex, (byte)4, (byte)3);
                this.setStateAtX(60, 0, playerIndex, (byte)5, (byte)0);
                this.setStateInRange(60, 75, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtX(75, 0, playerIndex, (byte)5, (byte)3);
                this.triggerAt(79, 104, 7, 6);
                if (this.tick == 83) {
                    selection = 5;
                    MapScreen.objects[0][4] = 0;
                    MapScreen.objects[0][3] = 0;
                }
                break;
            case 18:
                this.frameCount = 36;
                this.setStateInRange(1, 9, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtX(10, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 12) {
                    // In this case order[1] goes to the right and order[2] to the left, the
                    // reverse of cases 7, 8 and 17.
                    this.sprites[order[1]].posX = this.sprites[playerIndex].posX + 16;
                    this.sprites[order[2]].posX = this.sprites[playerIndex].posX - 16;
                    this.sprites[order[1]].posY = this.sprites[order[2]].posY = this.sprites[playerIndex].posY + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 0;
                }

                this.setStateInRange(12, 19, 0, order[1], (byte)24, (byte)2);
                this.setStateInRange(12, 19, 0, order[2], (byte)24, (byte)2);
                this.setStateAtX(19, 0, order[1], (byte)5, (byte)0);
                this.setStateAtX(19, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 14) {
                    this.sprites[order[1]].visible = false;
                    this.sprites[order[2]].visible = false;
                }

                this.triggerAt(20, 116, 7, 6);
                this.triggerAt(21, 117, 0, 0);
                this.triggerAt(22, 118, 1, 1);
                this.triggerAt(23, 119, 2, 2);
                this.triggerAt(24, 120, 7, 6);
                this.triggerAt(25, 121, 0, 0);
                this.triggerAt(26, 122, 7, 6);
                this.triggerAt(27, 123, -1, 9);
                this.setStateInRange(28, 34, 0, order[1], (byte)24, (byte)2);
                this.setStateInRange(28, 34, 0, order[2], (byte)24, (byte)2);
                this.setStateAtX(34, 0, order[1], (byte)5, (byte)0);
                this.setStateAtX(34, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 29) {
                    this.sprites[order[1]].visible = true;
                    this.sprites[order[2]].visible = true;
                }

                this.setStateInRange(35, 45, 1, 0, (byte)5, (byte)1);
                break;
            case 19:
                this.frameCount = 190;
                if (this.tick == 1) {
                    this.sprites[playerIndex].setState((byte)5);
                    int j;
                    // The loop starts at 1, so enemies[0] is left out and gets state 1 directly
                    // below. Enemies already in mode 7 are skipped, so setMode is not called on
                    // them again.
                    for(j = 1; j < this.enemies.length; ++j) {
                        if (this.enemies[j].mode != 7) {
                            this.enemies[j].setMode((byte)7);
                        }
                    }

                    // This is the only enemy the later steps of this stage move or place. It is
                    // positioned at tick 23, walked with moveTo over ticks 102 to 108, and parked
                    // at -100 at tick 126.
                    this.enemies[0].state = 1;
                }

                this.triggerAt(10, 124, 7, 6);
                this.setStateInRange(10, 23, 1, 0, (byte)24, (byte)2);
                if (this.tick == 23) {
                    // The enemy is placed at tick 23, the end of the range that starts at tick 10,
                    // before the state set at the same tick.
                    this.enemies[0].posX = 96;
                    this.enemies[0].posY = 96;
                }

                this.setStateAtX(23, 1, 0, (byte)87, (byte)1);
                this.triggerAt(25, 125, 2, 2);
                if (this.tick >= 27 && this.tick <= 45) {
                    // The 300 by 300 box is centred on the view: cameraX - 150 + viewWidth / 2
                    // puts its centre at the middle of the screen. The seventh argument grows by
                    // 20 per tick, from 0 at tick 27 to 360 at tick 45.
                    Collision.spawnEffect((byte)2, MapScreen.cameraX - 150 + MapScreen.viewWidth / 2, MapScreen.cameraY - 150 + MapScreen.viewHeight / 2, 300, 300, 0, (this.tick - 27) * 20, true, 20, 0, 9999);
                }

                // This runs before the tick 45 reset and uses "> 45", so the message starts one
                // tick after the reset. It then stays set for every remaining tick of the stage,
                // because case 19 never clears messageShown.
                if (this.tick > 45) {
                    this.messageShown = true;
                    this.isNear(104, 88);
                }

                // At tick 45 the party is reset to playerIndex 0 and the identity order. From here
                // on order[i] equals i, which is why the following calls address sprites 0, 1 and
                // 2 directly. order is replaced with a new array rather than edited, so any
                // reference kept to the old array stays unchanged.
                if (this.tick == 45) {
                    playerIndex = 0;
                    order = new byte[] {0, 1, 2};
                    this.sprites[order[0]].visible = false;
                    this.sprites[order[1]].visible = false;
                    this.sprites[order[2]].visible = false;
                    // The positions are written after visibility is turned off, so the party is
                    // moved while hidden.
                    this.sprites[0].posX = 96;
                    this.sprites[0].posY = 128;
                    this.sprites[1].posX = 64;
                    this.sprites[1].posY = 64;
                    this.sprites[2].posX = 128;
                    this.sprites[2].posY = 64;
                }

                this.setStateAtX(45, 0, 0, (byte)5, (byte)0);
                this.setStateAtX(45, 0, 1, (byte)5, (byte)1);
                this.setStateAtX(45, 0, 2, (byte)5, (byte)1);
                if (this.tick >= 46 && this.tick <= 60) {
                    // Called once per tick for the 15 ticks 46 to 60, anchored at the camera
                    // origin rather than the view centre.
                    Collision.spawnSimpleEffect((byte)1, MapScreen.cameraX, MapScreen.cameraY, 300, 300, true, 20, 0, 9999);
                }

                if (this.tick >= 61 && this.tick <= 79) {
                    // Mirror of the earlier growth: (79 - tick) * 20 runs from 360 at tick 61 down
                    // to 0 at tick 79.
                    Collision.spawnEffect((byte)2, MapScreen.cameraX - 150 + MapScreen.viewWidth / 2, MapScreen.cameraY - 150 + MapScreen.viewHeight / 2, 300, 300, 0, (79 - this.tick) * 20, true, 20, 0, 9999);
                }

                this.triggerAt(80, 126, 0, 0);
                this.triggerAt(81, 127, 1, 1);
                this.triggerAt(82, 128, 7, 6);
                if (this.tick == 83) {
                    this.npcs[0].posX = 96;
                    this.npcs[0].posY = 64;
                }

                this.setStateInRange(82, 98, 2, 0, (byte)36, (byte)1);
                this.setStateAtX(98, 2, 0, (byte)5, (byte)1);
                this.triggerAt(99, 129, -1, 12);
                // Set during the moveTo window of ticks 102 to 108.
                if (this.tick == 105) {
                    selection = 8;
                }

                if (this.tick >= 102 && this.tick <= 108) {
                    // moveTo is called once per tick for the seven ticks 102 to 108, toward the
                    // same point each time.
                    this.enemies[0].moveTo(96, 64);
                }

                this.setStateInRange(108, 150, 0, 1, (byte)7, (byte)2);
                this.setStateInRange(108, 150, 0, 2, (byte)7, (byte)2);
                this.setStateInRange(108, 150, 1, 0, (byte)7, (byte)2);
                this.triggerAt(124, 130, 7, 6);
                this.triggerAt(125, 131, -1, 12);
                if (this.tick == 126) {
                    // Both coordinates are set to -100 by a chained assignment. Tick 182 uses the
                    // same -100 for npcs[0] and sprites 1 and 2.
                    this.enemies[0].posX = this.enemies[0].posY = -100;
                }

                this.triggerAt(130, 132, 0, 0);
                this.triggerAt(131, 133, -1, 12);
                this.triggerAt(132, 134, 0, 0);
                this.triggerAt(133, 135, -1, 12);
                this.triggerAt(134, 136, 0, 0);
                this.setStateInRange(134, 145, 0, 0, (byte)4, (byte)0);
                this.setStateAtX(145, 0, 0, (byte)5, (byte)0);
                this.setStateInRange(145, 153, 0, 0, (byte)8, (byte)0);
                this.setStateAtX(153, 0, 0, (byte)5, (byte)0);
                this.setStateInRange(145, 161, 2, 0, (byte)36, (byte)1);
                this.setStateAtX(161, 2, 0, (byte)5, (byte)1);
                this.triggerAt(162, 137, -1, 12);
                this.setStateInRange(166, 182, 2, 0, (byte)36, (byte)1);
                if (this.tick == 182) {
                    // A single chained assignment writes -100 into six fields.
                    this.npcs[0].posX = this.npcs[0].posY = this.sprites[1].posX = this.sprites[1].posY = this.sprites[2].posX = this.sprites[2].posY = -100;
                }

                this.setStateAtX(183, 0, 1, (byte)5, (byte)1);
                this.setStateAtX(183, 0, 2, (byte)5, (byte)1);
                this.triggerAt(185, 138, 0, 0);
                break;
            case 20:
                this.frameCount = 113;
                this.setStateInRange(1, 15, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtX(15, 0, playerIndex, (byte)5, (byte)2);
                this.setStateInRange(15, 45, 0, playerIndex, (byte)4, (byte)2);
                this.setStateAtX(45, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 45) {
                    this.sprites[order[1]].posX = this.sprites[playerIndex].posX + 16;
                    this.sprites[order[2]].posX = this.sprites[playerIndex].posX - 16;
                    this.sprites[order[1]].posY = this.sprites[order[2]].posY = this.sprites[playerIndex].posY + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 0;
                }

                this.setStateInRange(45, 52, 0, order[1], (byte)24, (byte)2);
                this.setStateInRange(45, 52, 0, order[2], (byte)24, (byte)2);
                this.setStateAtX(52, 0, order[1], (byte)5, (byte)0);
                this.setStateAtX(52, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 50) {
                    this.sprites[order[1]].visible = false;
                    this.sprites[order[2]].visible = false;
                }

                this.triggerAt(53, 70, 1, 1);
                this.triggerAt(54, 71, -1, 11);
                this.triggerAt(55, 72, 2, 2);
                this.triggerAt(56, 73, -1, 11);
                this.triggerAt(57, 74, 1, 1);
                this.triggerAt(58, 75, -1, 11);
                // Each of these windows sets the flag and calls isNear for nine ticks, with a new
                // point every ten ticks. The flag is dropped at tick 89.
                if (this.tick > 58 && this.tick < 68) {
                    this.messageShown = true;
                    this.isNear(64, 96);
                }

                this.triggerAt(68, 76, -1, 11);
                if (this.tick > 68 && this.tick < 78) {
                    this.messageShown = true;
                    this.isNear(144, 96);
                }

                this.triggerAt(78, 77, -1, 11);
                if (this.tick > 78 && this.tick < 88) {
                    this.messageShown = true;
                    this.isNear(240, 96);
                }

                this.triggerAt(88, 78, -1, 11);
                if (this.tick == 89) {
                    this.messageShown = false;
                }

                this.triggerAt(99, 79, -1, 11);
                this.triggerAt(100, 80, 2, 2);
                this.triggerAt(101, 81, -1, 11);
                this.triggerAt(102, 82, 1, 1);
                this.triggerAt(103, 83, -1, 11);
                this.triggerAt(104, 84, 0, 0);
                this.triggerAt(105, 85, -1, 11);
                this.setStateInRange(105, 112, 0, order[1], (byte)24, (byte)2);
                this.setStateInRange(105, 112, 0, order[2], (byte)24, (byte)2);
                this.setStateAtX(112, 0, order[1], (byte)5, (byte)0);
                this.setStateAtX(112, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 106) {
                    this.sprites[order[1]].visible = true;
                    this.sprites[order[2]].visible = true;
                }
                break;
            case 21:
                this.frameCount = 78;
                this.setStateInRange(1, 18, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtX(18, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 18) {
                    this.sprites[order[1]].posX = this.sprites[playerIndex].posX + 16;
                    this.sprites[order[2]].posX = this.sprites[playerIndex].posX - 16;
                    this.sprites[order[1]].posY = this.sprites[order[2]].posY = this.sprites[playerIndex].posY + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 0;
                }

                this.setStateInRange(18, 25, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(18, 25, 0, order[2], (byte)24, (byte)0);
                this.setStateAtX(25, 0, order[1], (byte)5, (byte)0);
                this.setStateAtX(25, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 24) {
                    this.sprites[order[1]].visible = false;
                    this.sprites[order[2]].visible = false;
                }

                this.triggerAt(26, 107, 1, 1);
                this.triggerAt(27, 108, 7, 6);
                this.triggerAt(28, 109, 0, 0);
                this.triggerAt(29, 110, 2, 2);
                if (this.tick == 30) {
                    selection = 5;
                }

                this.triggerAt(35, 111, 7, 6);
                this.setStateInRange(35, 49, 2, 0, (byte)24, (byte)0);
                this.setStateAtX(49, 2, 0, (byte)5, (byte)0);
                if (this.tick == 48) {
                    // This stage parks npcs[0] at -10, not the -100 used in case 19.
                    this.npcs[0].posX = this.npcs[0].posY = -10;
                }

                this.setStateAtX(60, 0, playerIndex, (byte)5, (byte)1);
                this.triggerAt(63, 112, 0, 0);
                this.triggerAt(64, 113, 1, 1);
                this.triggerAt(65, 114, 2, 2);
                this.triggerAt(66, 115, 1, 1);
                this.setStateInRange(70, 77, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(70, 77, 0, order[2], (byte)24, (byte)0);
                this.setStateAtX(77, 0, order[1], (byte)5, (byte)0);
                this.setStateAtX(77, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 71) {
                    this.sprites[order[1]].visible = true;
                    this.sprites[order[2]].visible = true;
                }
        }

        // The sequence ends on the first call where tick reaches the frameCount set by the case
        // above. Case 5 (frameCount 6) ends on its sixth counted call, so its tick 4 effect fires
        // but nothing at tick 6 or later ever would. A stage with no case leaves frameCount at its
        // previous value, and with the initial 0 it ends at once.
        if (this.tick >= this.frameCount) {
            this.active = false;
            // Resetting tick to 0 means the next call increments it to 1 before the switch, so
            // every case sees 1 as its first tick. Events keyed to tick 0 never fire.
            this.tick = 0;
            this.hold = 0;
            // The follow-up state is chosen by eventArg, not by the stage argument. Only eventArg
            // 19 leads to state 15 and sets the shared paused flag; every other value returns to
            // state 7.
            if (this.eventArg != 19) {
                MainCanvas.setState((byte)7);
            } else {
                MainCanvas.setState((byte)15);
                paused = true;
            }
        }

    }
}
