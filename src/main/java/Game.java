import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class Game {
    /**
     * Taken from MainCanvas.instance in the constructor. openDialog writes the dialogue id,
     * speaker and portrait into it, and scene 5 calls saveGame through it.
     */
    MainCanvas canvas;
    /**
     * Owner of the map objects, actors and camera. objects is reached both as map.objects and as
     * MapScreen.objects; the static form only compiles for a static field, so both name the same
     * array.
     */
    MapScreen map;
    /**
     * One Actor per levelData row, built by loadStage. The same index is used in levelData,
     * roleStates, order and playerIndex, so row i and sprites[i] always describe the same
     * character.
     */
    Actor[] sprites;
    /**
     * Built by loadEnemies, one Enemy per enemyData row. It is null for a stage without an enemy
     * case; the update and paint loops test for that.
     */
    Enemy[] enemies;
    /**
     * Built by loadNpcs, null for a stage without an NPC case. Scenes, loadEvent and grabBlock
     * index it directly, so the stages they run in must have enough rows.
     */
    Player[] npcs;
    /**
     * hitWidth and hitHeight are scratch sizes: findTrigger, findItem, findTileOfType and
     * updateTileFlags overwrite them before their overlap tests, so their values only mean
     * something right after one of those calls.
     */
    int cameraX, cameraY, hitWidth, hitHeight;
    int tileSize;
    /**
     * Party order, with order[0] as the leader. Entries of -1 mark empty slots, as in the {0, 1,
     * -1} enterDoor writes. Several methods replace the whole array instead of editing it, so a
     * reference kept elsewhere can go stale.
     */
    public static byte[] order = { 0, 1, 2 };
    /**
     * Index of the controlled character into sprites, levelData and roleStates. switchCharacter,
     * updateChain, handleSwapTile, scene 19 and runResetStep change it.
     */
    public static byte playerIndex = 0;
    /**
     * enemyData keeps the rows loadEnemies built from and npcSpawnData the rows loadNpcs built
     * from; both are cleared and refilled on each load.
     */
    short[][] enemyData, npcSpawnData;
    /**
     * Overlay entries of nine ints made by addOverlay. updateItems moves them, drawQueued draws
     * and ages them, and updateObjects damages the player on contact. runCleanupStep replaces the
     * Vector with an empty one.
     */
    Vector items;
    /**
     * stage is the stage being played and stageBackup the one just left, both written by
     * enterStage; loadStage uses the pair to choose the arrival spot.
     */
    byte stage, stageBackup;
    /**
     * Picks between several exits that join the same two stages. checkExits sets it and loadStage
     * reads it; for the doors between stages 21 and 22 it takes 0, 1 or 2.
     */
    byte stageVariant = 0;

    /**
     * One generator shared by all Game instances; randomInt draws from it.
     */
    static Random random = new Random();

    /**
     * Set when a scene with eventArg 19 ends and by the exit from stage 13 to 21; loadEnemies
     * clears it on every load.
     */
    public static boolean paused = false;
    byte lastState;
    /**
     * Frames of camera shake left. Scenes set it to 5 or 8, and updateScroll counts it down by one
     * per tick.
     */
    public static byte shakeTimer = 0;
    public static final byte STATE_IDLE = 0, STATE_WALK = 1, STATE_ATTACK = 2, STATE_HURT = 3, STATE_JUMP = 4,
                STATE_FALL = 5, STATE_DEAD = 6, STATE_HIDDEN = 8, STATE_ELEVEN_ALT = 11;
    boolean running = true;
    /**
     * One row per role, 13 shorts each. setRoleData writes x into [0], y into [1], state into [3]
     * and direction into [4]. loadStage turns each row into an Actor. Being static, whatever
     * setRoleData writes stays for later stage loads.
     */
    public static short[][] levelData = { { 0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3 },
            { 208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3 },
            { 176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3 } };
    /**
     * switchCharacter acts only when this is 3. computeFrameData also lays out the status bar for
     * capacities 1 and 2.
     */
    public static byte capacity = 3;
    /**
     * Link mode of the party, 1, 2 or 3. updateChain raises it when it hides a touching member and
     * adds it to order; tryAction, enterDoor and handleSwapTile lower it when they place members
     * back on the map. playerInZone requires a value above 2, so zone triggers and exits work only
     * in mode 3.
     */
    public static byte defaultMode = 3;
    public static byte selectedIndex = -1;
    /**
     * Only 0 and 1 have names; the code also passes 2 and 3. setStateInRangeTo tests y for
     * directions 0 and 1 and x for 2 and 3.
     */
    public static final byte DIR_UP = 0, DIR_DOWN = 1;
    /**
     * One-shot story flags, one row per flag. Only column 1 is read or written in this class, with
     * 1 meaning set; runResetStep zeroes every cell.
     */
    public static byte[][] cells = new byte[39][2];

    boolean dirty = false;
    /**
     * Cleared by checkTriggers while the player overlaps certain areas of stages 13, 31, 32 and
     * 111; paint draws an extra icon while it is false, and runCleanupStep sets it back to true.
     */
    boolean noContact = true;
    /**
     * Gate for tile 44 in findTileOfType and for one dialogue in stage 111. The stage 111 trigger
     * and runResetStep set it to 1.
     */
    byte armed = 0;
    short delay2;
    byte attackCooldown;
    boolean gameOver = false;
    byte bonusCount;
    /**
     * Scene clock: runScene advances it and compares it with the scheduled ticks; it returns to 0
     * when a scene ends and in runCleanupStep.
     */
    int tick = 0;
    /**
     * Length of the running scene in ticks; each runScene case writes it on every call before the
     * end test reads it.
     */
    int sceneLength = 0;
    /**
     * True while a scene runs. tick() then calls runScene(eventArg) each frame, drawScene leaves
     * out the status bar, and sendCommand drops key input.
     */
    boolean active = false;
    boolean atDoor = false;
    /**
     * Door exits in checkExits need this together with an overlap; enterStage clears it along with
     * atDoor.
     */
    boolean pressed = false;
    /**
     * Scene number passed to runScene. When the scene ends it also picks the next MainCanvas
     * state: 19 leads to 15, any other value to 7.
     */
    byte eventArg, eventPhase = 0;
    /**
     * Set by switchCharacter for a character switch and cleared by animateStep after its sixth
     * frame; while set, input is dropped and map objects, enemies and NPCs do not update.
     */
    boolean animating = false;
    /**
     * Amount added to charge on each drawStatus call; setChargeRate recomputes it from the
     * character and cursor on every paint.
     */
    static byte chargeRate = 0;
    /**
     * forward and backward are step requests for advanceCursor, which clears both.
     */
    boolean forward = false;
    boolean backward = false;
    /**
     * Selected entry among the controlled character's skill icons; it must stay below that
     * character's level, which advanceCursor wraps it to.
     */
    byte cursor = 0;
    byte coinCount = 0;
    byte prevCursor = 0;
    byte skillIcon = 0;

    byte nextSkillIcon = 0;
    byte prevSkillIcon = 0;
    byte[] skillIcons;
    /**
     * One saved cursor per character. switchCharacter stores the leaving character's cursor here
     * and restores the arriving one's; loadStage resets all three to 0.
     */
    byte[] roleStates;
    /**
     * Set by advanceCursor; tick() then calls updateSkillIcons, which clears it.
     */
    boolean skillIconsStale = false;
    /**
     * Request flag for switchCharacter, checked once per tick.
     */
    boolean switchRequested = false;
    boolean swapEnabled = true;
    /**
     * Decides how updateChain and switchCharacter step while defaultMode is 1; the code sets
     * values 1, 2 and 3.
     */
    byte chainCount = 1;
    boolean ready = false;
    /**
     * Set once a linked object hand-over completes; applyAction and activate do nothing while it
     * is true.
     */
    boolean busy = false;
    int minX, maxX;

    /**
     * Static, so it is shared by every use of the type-2 marker: findItem spawns the marker only
     * while it is false, and any finished effect in paintEffects clears it.
     */
    static boolean markerShown = false;
    /**
     * Object index waiting for activate, -1 when there is none; resolveAttacks calls activate on
     * every update while it is set.
     */
    byte pendingObject = -1;
    boolean activationPending = false;
    int spawnTimer;
    /**
     * offsetX and offsetY keep the character's offset from the grabbed actor along the axis it
     * does not face; alignSprite writes them.
     */
    int offsetX = 0;
    int offsetY = 0;
    /**
     * NPC index found by grabBlock; loadEvent reads the event or dialogue of that NPC.
     */
    byte eventIndex = 0;

    public static boolean frozen = false;
    /**
     * Compared with MODE_GAME in snapToTile, which needs a value above 1; the stage 12, 19 and 113
     * triggers raise it to 2, 3 and 4.
     */
    byte mode = 1;
    /**
     * Index of the actor found by canStep; alignSprite positions the character against it.
     */
    byte grabbedBlock = 0;
    byte animFrame = 0;
    byte pipFrame = 0;
    byte iconFrame = 0;
    /**
     * Index into the slide offsets used while statusPhase is 0.
     */
    byte slideStep = 0;
    boolean hintShown = false;
    boolean ended = false;
    boolean isVisible = false;
    /**
     * Number shown by drawNumber while isVisible is set; applyAction loads it from an object
     * column and paint counts it down by one per frame unless held is set.
     */
    short counterValue = 0;
    /**
     * 0 slides the status bar in over six paints, 2 draws it in place. Party changes and the end
     * of a scene reset it to 0 so the bar slides in again.
     */
    byte statusPhase = 0;
    byte[] hintRect;

    public static final byte MODE_TITLE = 0, MODE_GAME = 1, MODE_OVER = 2;
    /**
     * Five status values filled by computeFrameData: three hudRects indexes for the party plates,
     * -1 for none, then hp and maxHp.
     */
    byte[] frameData = new byte[5];
    byte charge = 0;
    /**
     * Source rectangles for the hint box frame; paint picks rows through its box sequence.
     */
    byte[][] hintFrameRects = {
            { 0, 0, 12, 13 },
            { 13, 0, 12, 12 },
            { 0, 14, 12, 13 },
            { 13, 14, 12, 12 },
            { 0, 28, 12, 13 },
            { 13, 28, 12, 12 }
    };
    /**
     * resetPhase and cleanupPhase count the steps of runResetStep and runCleanupStep.
     */
    int resetPhase = 0;
    int cleanupPhase = 0;

    public static final byte TYPE_PLAYER = 0, TYPE_ENEMY = 1, TYPE_ITEM = 2, TYPE_NPC = 3, TYPE_TRAP = 4;
    public static final byte STATE_IDLE2 = 0, ACTION_WALK = 1, ACTION_JUMP = 2, ACTION_ATTACK = 3, ACTION_SKILL = 4,
                ACTION_HURT = 5, ACTION_GUARD = 6, ACTION_DASH = 7, ACTION_CHARGE = 8, ACTION_SWING = 9,
                ACTION_SPIN = 10, ACTION_BURST = 11, ACTION_RISE = 12, ACTION_DROP = 13, ACTION_HOLD = 14,
                ACTION_RECOVER = 15, ACTION_FINISH = 16;
    /**
     * Static queue of effects stored as {x, y, frame, type, transform}; spawnEffect appends and
     * paintEffects draws, advances and removes them.
     */
    public static Vector effectQueue = new Vector();
    boolean hasTarget = false;
    boolean swapRequested = false;
    boolean onSwapTile = false;
    public boolean doorRequested = false;
    boolean actionRequested = false;
    boolean canAct = false;
    byte absentMember, nextAction;

    /**
     * MainCanvas.instance must be set before construction. sprites, enemies and npcs stay null
     * until the load methods run, so update and paint calls must wait for a load.
     */
    public Game() {
        canvas = MainCanvas.instance;
        map = new MapScreen(this, MainCanvas.SCREEN_WIDTH, MainCanvas.SCREEN_HEIGHT);
    }

    /**
     * Forwards to the controlled sprite's onHit; it needs sprites loaded.
     */
    public void releaseKeys() {
        sprites[playerIndex].onHit();
    }

    /**
     * Key commands reach the controlled sprite only when neither a switch animation nor a scene is
     * running; otherwise they are dropped, not queued.
     */
    public void sendCommand(int command) {
        if (!animating && !active) {
            sprites[playerIndex].handleKey(command);
        }
    }

    /**
     * Only the position, state and direction columns are changed; the other columns keep their
     * earlier values. direction and state are bytes (state through a byte cast), so values outside
     * -128..127 would wrap before being stored as short.
     */
    public void setRoleData( int roleIndex, int x, int y, byte direction, int state ) {
        // The casts keep only the low 16 bits, so positions must stay within the short range of
        // -32768 to 32767.
        levelData[ roleIndex ][ 0 ] = (short)x;
        levelData[ roleIndex ][ 1] = (short)y;
        levelData[ roleIndex ][ 4 ] = direction;
        levelData[ roleIndex ][ 3 ] = (byte)state;
    }

    /**
     * Only the controlled character's row is moved, using the stage being entered and the one
     * left; the other rows keep the position they last had. Afterwards every row becomes a new
     * Actor through init, so anything an Actor holds that syncTable does not write back to
     * levelData is rebuilt from the table.
     */
    public void loadStage( int stageId ) {
        // place the active role according to the stage it arrives from
        switch( stageId ) {
            // Only an arrival from stage 14 moves the character; from any other stage the row
            // keeps its stored position.
            case 10:
                if (stageBackup == 14) {
                    // Every arrival passes state 5, the same state enterStage gives the character
                    // when it leaves.
                    setRoleData( playerIndex, 104, 432, DIR_UP, 5 );
                }
                break;
            case 11:
                // Here the spot depends on story flag 1, not on the stage left.
                if (cells[1][1] != 1) {
                    setRoleData( playerIndex, 192, 128, DIR_DOWN, 5 );
                } else {
                    setRoleData( playerIndex, 120, 184, DIR_UP, 5 );
                }
                break;
            case 12:
                // Stage 12 has a single arrival spot whatever stage was left.
                setRoleData( playerIndex, 112, 144, DIR_DOWN, 5 );
                break;
            case 13:
                if (stageBackup == 11) {
                    setRoleData( playerIndex, 600, 64, DIR_DOWN, 5 );
                } else if (stageBackup == 15) {
                    setRoleData( playerIndex, 1024, 512, DIR_UP, 5 );
                } else if (stageBackup == 14) {
                    setRoleData( playerIndex, 1016, 64, DIR_DOWN, 5 );
                } else if (stageBackup == 114) {
                    // The direction values 2 and 3 used here and below are passed as they stand,
                    // alongside DIR_UP and DIR_DOWN.
                    setRoleData( playerIndex, 848, 96, (byte)2, 5 );
                }
                break;
            case 14:
            if (stageBackup == 13) {
                setRoleData( playerIndex, 392, 640, DIR_UP, 5 );
            } else if (stageBackup == 10) {
                setRoleData( playerIndex, 392, 96, DIR_DOWN, 5 );
            } else if (stageBackup == 24) {
                setRoleData( playerIndex, 592, 344, (byte)2, 5 );
            }
            break;
            case 15:
                if (stageBackup == 13) {
                    setRoleData( playerIndex, 176, 96, DIR_DOWN, 5 );
                } else if (stageBackup == 16) {
                    // Stage 16 has two exits into 15, told apart by stageVariant: the zone at 304,
                    // 512 sets 0 and arrives at 744, 112; the zone at 0, 336 sets 1 and arrives at
                    // 320, 224 facing 2.
                    if (stageVariant == 0)
                        setRoleData(playerIndex, 744, 112, DIR_DOWN, 5);
                    else
                        setRoleData( playerIndex, 320, 224, (byte)2, 5 );
                } else if (stageBackup == 110) {
                    setRoleData( playerIndex, 16, 208, (byte)3, 5 );
                }
                break;
            case 16:
                if (stageBackup == 15) {
                    if (stageVariant == 0)
                        setRoleData( playerIndex, 328, 496, DIR_UP, 5 );
                    else
                        setRoleData( playerIndex, 16, 320, (byte)3, 5 );
                } else if (stageBackup == 17) {
                    // Two separate ifs, so a stageVariant other than 0 or 1 leaves the row where
                    // it was.
                    if (stageVariant == 0)
                        setRoleData( playerIndex, 104, 64, DIR_DOWN, 5 );
                    if (stageVariant == 1)
                        setRoleData( playerIndex, 232, 64, DIR_DOWN, 5 );
                } else if (stageBackup == 19) {
                    setRoleData( playerIndex, 328, 64, DIR_DOWN, 5 );
                } else if (stageBackup == 110) {
                    setRoleData( playerIndex, 16, 324, (byte)3, 5 );
                } else if (stageBackup == 113) {
                    setRoleData( playerIndex, 512, 240, (byte)2, 5 );
                } 
                break;
            case 17:
                if (stageBackup == 16) {
                    if (stageVariant == 0)
                        setRoleData(playerIndex, 400, 880, DIR_UP, 5);
                    if (stageVariant == 1)
                        setRoleData(playerIndex, 280, 880, DIR_UP, 5);
                } else if (stageBackup == 18) {
                    setRoleData(playerIndex, 272, 112, DIR_DOWN, 5);
                } else if (stageBackup == 114) {
                    setRoleData( playerIndex, 16, 848, (byte)3, 5 );
                } 
                break;
            case 18:
                if (stageBackup == 17) {
                    setRoleData(playerIndex, 120, 512, DIR_UP, 5);
                } else {
                    // Any origin other than 17 uses this second spot.
                    setRoleData(playerIndex, 544, 816, (byte)3, 5);
                }
                break;
            case 19: 
                if (stageBackup == 18) {
                    setRoleData(playerIndex, 336, 112, DIR_DOWN, 5);
                } else {
                    setRoleData(playerIndex, 88, 704, DIR_UP, 5);
                } 
                break;
            case 21:
                if (stageBackup == 13) {
                    setRoleData(playerIndex, 48, 464, DIR_UP, 5);
                } else if (stageBackup == 23) {
                    setRoleData(playerIndex, 232, 96, DIR_DOWN, 5);
                } else if (stageBackup == 22) {
                    // Variants 0, 1 and 2 match the three doors of stage 22 that checkExits tells
                    // apart; another value moves nobody.
                    switch (stageVariant) {
                        case 0:
                            setRoleData(playerIndex, 488, 416, DIR_UP, 5);
                            break;
                        case 1:
                            setRoleData(playerIndex, 40, 160, DIR_UP, 5);
                            break;
                        case 2:
                            setRoleData(playerIndex, 488, 192, DIR_UP, 5);
                            break;
                    }
                }
                break;
            case 22:
                if (stageBackup == 21) {
                    switch (stageVariant) {
                        case 0:
                            setRoleData(playerIndex, 464, 320, DIR_DOWN, 5);
                            break;
                        case 1:
                            setRoleData(playerIndex, 48, 112, DIR_DOWN, 5);
                            break;
                        case 2:
                            setRoleData(playerIndex, 432, 112, DIR_DOWN, 5);
                            break;
                    }
                }
                break;
            case 23:
                if (stageBackup == 24) {
                    setRoleData(playerIndex, 24, 288, DIR_UP, 5);
                } else if (stageBackup == 21) {
                    setRoleData(playerIndex, 264, 288, DIR_UP, 5);
                }
                break;
            case 24:
                // Written as two ifs rather than else-if; stageBackup can match only one of them.
                if (stageBackup == 23) {
                    setRoleData( playerIndex, 960, 256, (byte)2, 5 );
                } if (stageBackup == 14) {
                    setRoleData( playerIndex, 16, 288, (byte)3, 5 );
                }
                break;
            case 31:
                if (stageBackup == 10) {
                    setRoleData(playerIndex, 232, 944, DIR_UP, 5);
                } if (stageBackup == 32) {
                    setRoleData(playerIndex, 664, 96, DIR_DOWN, 5);
                }
                break;
            case 32:
                if (stageBackup == 31) {
                    setRoleData(playerIndex, 32, 368, DIR_DOWN, 5);
                } else if (stageBackup == 33) {
                    setRoleData(playerIndex, 384, 272, DIR_DOWN, 5);
                }
                break;
            case 33:
                if (stageBackup == 32) {
                    setRoleData(playerIndex, 88, 608, DIR_UP, 5);
                } else if (stageBackup == 34) {
                    setRoleData(playerIndex, 896, 64, DIR_DOWN, 5);
                }
                break;
            case 34: 
                if (stageBackup == 33) {
                    setRoleData(playerIndex, 432, 512, DIR_UP, 5);
                }
                if (stageBackup == 35) {
                    setRoleData(playerIndex, 560, 80, DIR_DOWN, 5);
                }
                break;
            case 35:
                if (stageBackup == 34) {
                    setRoleData(playerIndex, 448, 1264, DIR_UP, 5);
                }
                break;
            case 36:
                // Stage 36 has one arrival spot whatever stage was left.
                setRoleData(playerIndex, 104, 416, DIR_UP, 5);
                break;
            case 110:
                if (stageBackup == 15) {
                    setRoleData(playerIndex, 464, 96, (byte)2, 5);
                }
                if (stageBackup == 111) {
                    // The three exits of stage 111 lead here and carry variants 0, 1 and 2; for
                    // example variant 2 comes from the zone at 32, 68 and arrives at 16, 112
                    // facing 3.
                    switch (stageVariant) {
                        case 0:
                            setRoleData(playerIndex, 216, 688, DIR_UP, 5);
                            break;
                        case 1:
                            setRoleData(playerIndex, 16, 256, (byte)3, 5);
                            break;
                        case 2:
                            setRoleData(playerIndex, 16, 112, (byte)3, 5);
                            break;
                    }
                }
                if (stageBackup == 112) {
                    setRoleData(playerIndex, 768, 640, DIR_DOWN, 5);
                }
                break;
            case 111:
                if (stageBackup == 110) {
                    switch (stageVariant) {
                        case 0:
                            setRoleData(playerIndex, 632, 320, DIR_DOWN, 5);
                            break;
                        case 1:
                            setRoleData(playerIndex, 608, 144, (byte)2, 5);
                            break;
                        case 2:
                            setRoleData(playerIndex, 40, 96, DIR_DOWN, 5);
                            break;
                    }
                }
                break;
            case 112:
                if (stageBackup == 110) {
                    setRoleData(playerIndex, 88, 176, DIR_UP, 5);
                }
                if (stageBackup == 113) {
                    setRoleData(playerIndex, 448, 112, (byte)3, 5);
                }
                break;
            case 113:
                if (stageBackup == 112) {
                    setRoleData(playerIndex, 80, 672, DIR_DOWN, 5);
                }
                if (stageBackup == 16) {
                    setRoleData(playerIndex, 16, 96, DIR_DOWN, 5);
                }
                break;
            case 114:
                if (stageBackup == 17) {
                    setRoleData(playerIndex, 304, 208, (byte)2, 5);
                } else if (stageBackup == 13) {
                    setRoleData(playerIndex, 48, 112, DIR_DOWN, 5);
                }
                break;
            // Stages without a case, and origins no branch covers, keep the row's earlier x and y.
            default:
                break;
        }
        if (levelData != null) {
            // A new array on each load, so Actors from the previous stage are dropped with it.
            sprites = new Actor[levelData.length];
            for (int index = 0; index < levelData.length; index++) {
                sprites[index] = new Actor( this );
                sprites[index].init( levelData[index] );
            }
        } else {
            System.out.println("Load role Data Fail");
        }

        // Reset to three zeros, one per role row, before updateSkillIcons reads it.
        this.roleStates = new byte[]{ 0, 0, 0 };
        // cursor itself is not reset here, so it must still be below the controlled character's
        // level for the indexing in updateSkillIcons.
        updateSkillIcons();
    }

    /**
     * Picks the NPC rows for the stage, patches some of them from story flags, and gives each row
     * to a new Player through loadSprites.
     */
    public void loadNpcs(int stageId) {
        this.npcs = null;
        this.npcSpawnData = null;
        switch (stageId) {
            case 10:
                npcSpawnData = new short[][]{
                        {104, 144, 11, 51, 0, -1, 0},
                        {144, 144, 6, 52, 0, -1, 2},
                        {48, 320, 12, 148, 0, -1, 0},
                        {48, 368, 12, 148, 0, -1, 0},
                        {48, 416, 12, 148, 0, -1, 0},
                        {160, 320, 12, 148, 0, 0, 0},
                        { 160, 368, 12, 148, 0, 0, 0},
                        {160, 416, 12, 148, 0, 0, 0}
                };
                // Flags 26 and 28 swap in other rows for the first two NPCs; the first branch
                // needs 26 without 28, and flag 28 alone selects the second set.
                if (cells[26][1] == 1 && cells[28][1] != 1) {
                    npcSpawnData[0] = new short[]{104, 144, 11, 105, 0, -1, 0};
                    npcSpawnData[1] = new short[]{144, 144, 6, 106, 0, -1, 2};
                } else if (cells[28][1] == 1) {
                    npcSpawnData[0] = new short[]{104, 144, 11, 105, 0, -1, 0};
                    npcSpawnData[1] = new short[]{184, 144, 6, 106, 0, -1, 2};
                }
                break;
            case 13:
                npcSpawnData = new short[][]{
                        {432, 336, 4, 31, 0, -1, 1},
                        {1016, 352, 1, 30, 1, -1, 1},
                        {1008, 480, 0, 36, 0, -1, 0},
                        {768, 492, 4, 32, 0, -1, 1},
                        {608, 400, 7, 33, 0, -1, 0},
                        {1024, 320, 7, 34, 0, -1, 0},
                        {832, 160, 2, 34, 0, -1, 0},
                        {256, 128, 3, 35, 0, -1, 0}
                };
                // Checked in order (flag 13 without 14, then 14 without 18, then 18) and the first
                // branch that matches wins.
                if (cells[13][1] == 1 && cells[14][1] != 1) {
                    npcSpawnData[1] = new short[]{64, 448, 1, 29, 1, -1, 3};
                } else if (cells[14][1] == 1 && cells[18][1] != 1) {
                    npcSpawnData[1] = new short[]{64, 448, 1, 29, 1, -1, 3};
                    npcSpawnData[2] = new short[]{1120, 464, 0, 57, 0, -1, 2};
                } else if (cells[18][1] == 1) {
                    npcSpawnData[1] = new short[]{1216, 448, 1, 39, 0, -1, 2};
                    npcSpawnData[2] = new short[]{1120, 464, 0, 57, 0, -1, 2};
                }
                break;
            case 14:
                npcSpawnData = new short[][]{
                        {368, 112, 12, 148, 0, -1, 0},
                        {416, 112, 12, 148, 0, 0, 0},
                        {-100, -100, 1, 94, 0, -1, 0}
                };
                // Flag 26 is set by the stage 24 trigger; until then this NPC stays at -100, -100,
                // the same parking value scenes use.
                if (cells[26][1] == 1) {
                    npcSpawnData[2][0] = 392;
                    npcSpawnData[2][1] = 560;
                }
                break;
            case 15:
                npcSpawnData = new short[][]{
                        {48, 200, 9, 153, 0, -1, 0}
                };
                break;
            case 16:
                npcSpawnData = new short[][]{
                        {96, 96, 10, 147, 0, -1, 0},
                        {224, 240, 5, 20, 1, 5, 0},
                        {64, 352, 3, 154, 0, -1, 0}
                };
                break;
            case 18:
                npcSpawnData = new short[][]{
                        {160, 512, 7, 149, 0, -1, 0}
                };
                break;
            case 21:
                npcSpawnData = new short[][]{
                        {128, 160, 12, 151, 0, -1, 0},
                        {336, 160, 12, 151, 0, 0, 0},
                        {304, 288, 4, 150, 0, -1, 0}
                };
                break;
            case 23:
                npcSpawnData = new short[][]{
                        {144, 128, 8, 85, 0, -1, 0}
                };
                break;
            case 31:
                // Flag 31 decides whether the first of the two rows is included.
                if (cells[31][1] != 1) {
                    npcSpawnData = new short[][]{
                            {224, 848, 6, 52, 0, -1, 1},
                            {208, 784, 5, 20, 1, 5, 0}
                    };
                } else {
                    npcSpawnData = new short[][]{
                            {208, 784, 5, 20, 1, 5, 0}
                    };
                }
                break;
            case 33:
                npcSpawnData = new short[][]{
                        {96, 480, 5, 20, 1, 5, 0},
                        {304, 512, 3, 152, 0, -1, 0}
                };
                break;
            case 36:
                npcSpawnData = new short[][]{
                        {-100, -480, 13, 20, -1, -1, 0}
                };
                break;
            // This case has no break and continues into default, which does nothing.
            case 112:
                npcSpawnData = new short[][]{
                        {208, 96, 5, 20, 1, 5, 0}
                };
            default:
                break;
        }
        // A stage with no case leaves npcs null, which updateNpcs and paintNpcs check for.
        if (npcSpawnData != null) {
            this.npcs = new Player[npcSpawnData.length];
            for (int index = 0; index < npcSpawnData.length; index++) {
                this.npcs[index] = new Player( this );
                this.npcs[index].loadSprites( npcSpawnData[index] );
            }
        } else {
            System.out.println("Load npc Data Fail");
        }
    }

    /**
     * Resets paused and clears both enemy fields before the switch. A stage number with no case
     * therefore leaves enemies null, and the update and paint loops then skip enemies entirely.
     */
    public void loadEnemies(int stageId) {
        paused = false;
        enemies = null;
        enemyData = null;

        // one row of spawn data per enemy of the level
        switch (stageId) {

            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 34:
            case 18:
            case 21:
            case 24:
            case 22:
                // All ten stage numbers above share this single nine-value row.
                enemyData = new short[][] {
                        {-100,-100,4, 0,2, 48, 104,1,-1},
                };
                break;
            case 15:
                enemyData = new short[][] {
                        {304, 458,4, 0,2, 48, 104,1,-1},
                        {720, 168,4, 0,2, 48, 104,1,-1},
                };
                break;

            case 16:
                enemyData = new short[][] {
                        {256, 440,4, 0,2, 48, 104,1,-1},
                        {448, 216,4, 0,2, 48, 104,1,-1},
                };
                break;

            case 17:
                enemyData = new short[][] {
                        {176, 440,4, 0,2, 48, 104,1,-1},
                        {256, 328,4, 0,2, 48, 104,1,-1},
                };
                break;
            case 19:
                enemyData = new short[][] {
                        {384, 152,4, 0,2, 48, 104,1,-1},
                        {160, 648,4, 0,2, 48, 104,1,-1},
                };
                break;




            case 23:
                enemyData = new short[][] {
                        {56, 90,2, 14,0, 128, 160,1,-1},
                        {136, 88,7, 14,0, 128, 160,1,-1},
                        {232, 86,6, 14,0, 128, 160,1,-1},
                };
                break;



            case 31:
                enemyData = new short[][] {
                        {464, 272,2, 5,0, 464, 272,20,1},
                        {208, 160,7, 5,0, 208, 160,1,-1},

                };
                break;



            case 32:
                enemyData = new short[][] {
                        {64, 128,6, 5,0, 128, 160,1,-1},

                };
                break;



            // Some rows repeat exactly; each still becomes its own Enemy.
            case 33:
                enemyData = new short[][] {
                        {256, 384,1, 5,0, 256, 384,7,-1},
                        {256, 340,1, 5,0, 256, 340,7,-1},
                        {256, 296,1, 5,0, 256, 288,7,-1},
                        {360, 296,1, 5,0, 360, 296,7,-1},
                        {400, 296,1, 5,0, 400, 296,7,-1},
                        {420, 296,1, 5,0, 420, 296,7,-1},
                        {704, 208,0, 5,0, 704, 208,12,-1},
                        {784, 128,0, 5,0, 784, 128,12,0},
                        {670, 128,1, 5,0, 670, 128,7,-1},
                        {688, 224,1, 5,0, 688, 224,7,-1},
                        {736, 176,1, 5,0, 736, 176,7,-1},
                        {736, 176,1, 5,0, 736, 176,7,-1},

                };
                break;



            case 35:
                enemyData = new short[][] {
                        {432, 976, 1, 5,0, 432, 976,12,1},
                        {384, 656, 0, 5,0, 384, 656,12,2},
                        {384, 656, 1, 5,0, 384, 656,7,-1},
                        {320, 640, 1, 5,0, 320, 640,7,-1},
                        {464, 640, 1, 5,0, 464, 640,7,-1},
                        {304, 720, 1, 5,0, 304, 720,7,-1},
                        {224, 384, 1, 5,0, 224, 384,7,-1},
                        {224, 336, 1, 5,0, 224, 336,7,-1},
                        {224, 288, 1, 5,0, 224, 288,7,-1},
                        {208, 208, 0, 5,0, 208, 208,12,-1},
                        {224, 240, 0, 5,0, 224, 240,12,-1},
                        {816, 560, 1, 5,0, 816, 560,7,-1},
                        {816, 560, 1, 5,0, 816, 560,7,-1},
                        {816, 560, 1, 5,0, 816, 560,7,-1},
                        {816, 560, 0, 5,0, 816, 560,12,3},
                        {816, 400, 0, 5,0, 816, 400,12,4},
                        {816, 400, 0, 5,0, 816, 400,12,-1},
                        {816, 400, 1, 5,0, 816, 400,7,-1},
                        {816, 400, 1, 5,0, 816, 400,7,-1},
                        {752, 224, 0, 5,0, 752, 224,12,5},
                        {752, 224, 0, 5,0, 752, 224,12,-1},
                        {752, 224, 0, 5,0, 752, 224,12,-1},
                        {752, 224, 1, 5,0, 752, 224,7,-1},
                        {752, 224, 1, 5,0, 752, 224,7,-1},
                        {752, 224, 1, 5,0, 752, 224,7,-1},
                };
                break;



            case 36:
                enemyData = new short[][] {
                        {104, 309,5, 87,1, 104, 288, 51, -1},
                        {56, 80,0, 7,1, 56, 272,7,-1},
                        {56, 128,1, 7,1, 56, 368,7,-1},
                        {152,80,1, 7,1, 152, 272,7,-1},
                        {152,128,1, 7,1, 152, 368,7,-1},

                };
                break;

            case 110:
                enemyData = new short[][] {
                        {48, 100,4, 0,2, 48, 104,1,-1},
                        {272, 324,4, 0,2, 48, 104,1,-1},
                        {224, 468,4, 0,2, 48, 104,1,-1},
                };
                break;

            case 111:
                enemyData = new short[][] {
                        {480, 406,4, 0,2, 48, 104,1,-1},
                        {400, 102,4, 0,2, 48, 104,1,-1},
                };
                break;

            case 112:
                enemyData = new short[][] {
                        {992, 110,1, 5,0, 992, 110,7,0},
                        {992, 110,1, 5,0, 992, 110,7,-1},
                        {992, 110,1, 5,0, 992, 110,7,-1},
                        {792, 110,1, 5,0, 792, 110,19,1},
                        {792, 110,1, 5,0, 792, 110,7,-1},
                        {792, 110,1, 5,0, 792, 110,7,-1},
                        {600, 110,1, 5,0, 600, 110,19,2},
                        {600, 110,1, 5,0, 600, 110,7,-1},
                        {600, 110,1, 5,0, 600, 110,7,-1},
                };
                break;

            case 113:
                enemyData = new short[][] {
                        {352, 678,4, 0,2, 48, 104,1,-1},
                        {416, 88,4, 0,2, 48, 104,1,-1},
                };
                break;

            case 114:
                enemyData = new short[][] {
                        {240, 152,4, 0,2, 48, 104,1,-1},
                };
                break;



            default:
                break;
        }
        if(enemyData != null) {

            // One Enemy per row in row order, so enemies[0] is the first row of the stage; scene
            // 19, drawEnergyBar and the stage 36 handling in updateObjects refer to that entry.
            enemies = new Enemy[enemyData.length];
            for(int i = 0; i <enemyData.length;i++) {
                enemies[i] = new Enemy(this);
                enemies[i].init(enemyData[i]);
            }

        } else {
            System.out.println("Load Enemy Data Fail");
        }
    }

    /**
     * Every enemy updates whatever its state; tick() decides whether this runs at all.
     */
    public void updateEnemies() {
        if(enemies == null) return;
        for(int i = 0; i < enemies.length; i++)
            enemies[i].update();

    }

    /**
     * Only advances NPC animations; NPC movement in scenes goes through setStateInRange and direct
     * x and y writes.
     */
    public void updateNpcs() {
        if(npcs == null) {
            return;
        }

        for(int i = 0; i < npcs.length; i++) npcs[i].advanceAnimation();

    }


    /**
     * Column 11 is rewritten from each sprite's skill field by syncTable, so a sprite whose skill
     * is not 1 stops updating from the next stage load on. The loop bound is levelData.length, so
     * sprites must be as long as levelData, which loadStage ensures.
     */
    public void updateSprites() {
        if(sprites == null) return;
        // only sprites whose column 11 is 1 take part
        for(int i = 0; i < levelData.length; i++) {
            if(levelData[i][11] == 1)
                sprites[i].update();
        }
    }

    /**
     * Uses the same column 11 filter as updateSprites; hidden sprites are not skipped here.
     */
    public void paintSprites() {
        if(sprites == null) return;
        for(int i = 0; i < levelData.length; i++)
            if(levelData[i][11] == 1)
                sprites[i].draw();

    }


    /**
     * The Graphics argument is not passed on; each enemy's draw() takes no arguments.
     */
    public void paintEnemies(Graphics g) {
        if(enemies == null) return;
        for(int i = 0; i < enemies.length; i++)
            enemies[i].draw();

    }


    /**
     * Like paintEnemies, draw() is called without the Graphics argument.
     */
    public void paintNpcs(Graphics g) {
        if(npcs == null) {
            return;
        }

        for(int i = 0; i < npcs.length; i++) npcs[i].draw();

    }

    // each trigger fires once; cells[n][1] remembers that it has fired
    public void checkTriggers() {
        // Runs the one-shot events of the current stage: when the player enters a zone whose flag
        // is not set, the trigger sets the flag and either opens a dialogue or starts a scene by
        // setting eventArg (a runScene case number) and active. Zones tested with playerInZone
        // need defaultMode 3, while the ones tested with Collision.intersects directly fire in any
        // mode. Most triggers stop the character first with state 5.
        switch(stage) {

            case 10:

                // Tested before the flag 12 trigger, so once flag 27 is set and 28 is not, this
                // zone starts scene 17 instead.
                if(playerInZone(96,224,32,16) && cells[27][1] == 1 && cells[28][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 17;
                    active = true;
                    cells[28][1] = 1;

                } else if(playerInZone(96,224,32,16) && cells[12][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 7;
                    active = true;
                    cells[12][1] = 1;
                }
                break;
            case 12:
                // Stage 12 zones are separate ifs; if several match in one frame each sets its
                // flag, and the last eventArg or dialogue written wins.
                if(playerInZone(112,224, 96,48) && cells[2][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    // A trigger that only calls openDialog does not set active, so no scene runs
                    // for it.
                    openDialog(10, 2, 2);
                    cells[2][1] = 1;
                }
                if(playerInZone(112,256, 64,16) && cells[3][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    openDialog(11, 2, 2);
                    cells[3][1] = 1;
                }
                if(playerInZone(192,336, 80,16) && cells[4][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 1;
                    active = true;
                    cells[4][1] = 1;
                }

                if(playerInZone(304,400, 16,32) && cells[5][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 2;
                    active = true;
                    cells[5][1] = 1;
                }
                if(playerInZone(464,384, 16,32) && cells[6][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 3;
                    active = true;
                    cells[6][1] = 1;
                }

                if(playerInZone(640,464, 16,128) && cells[7][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    openDialog(15, 2, 2);
                    cells[7][1] = 1;
                }


                // Besides scene 4, this trigger sets column 3 of map object 0 and raises mode to
                // 2, which lets snapToTile work.
                if(playerInZone(704,240, 32,16) && cells[8][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 4;
                    active = true;
                    map.objects[0][3] = 1;
                    cells[8][1] = 1;
                    mode = 2;
                }

                if(playerInZone(576,160,16,64) && cells[9][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    // -1 and 9 go through to the canvas as speaker and portrait unchanged.
                    openDialog(19, -1, 9);
                    cells[9][1] = 1;
                }


                if(playerInZone(720,160,16,64) && cells[10][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    openDialog(20, -1, 9);
                    cells[10][1] = 1;
                }
                break;
            case 13:
                // Entering either of the first two areas sets dirty and entering either of the
                // other two clears it; outside all four it keeps its value.
                if(playerInZone(736,176,64,16) || playerInZone(464, 224,16,48)) {
                    dirty= true;
                } else {
                    if(playerInZone(416,240,48,16) || playerInZone(736,112,64,16))
                        dirty = false;
                }
                // An else-if chain, so at most one of these scenes starts per frame, and unlike
                // most triggers none of them stops the character first.
                if(playerInZone(992,384,64,16)  && cells[13][1] != 1) {
                    eventArg = 8;
                    active = true;
                    cells[13][1] = 1;
                } else if(playerInZone(992,416,64,16)  && cells[14][1] != 1 && cells[12][1] == 1) {
                    eventArg = 9;
                    active = true;
                    cells[14][1] = 1;
                } else if(playerInZone(96,480,16,80)  && cells[18][1] != 1) {
                    eventArg = 13;
                    active = true;
                    cells[18][1] = 1;
                    // Scene 13 also clears column 3 of map objects 1 and 2 at the moment it
                    // starts.
                    map.objects[1][3] = 0;
                    map.objects[2][3] = 0;
                } else if(playerInZone(1104,464,16,48) && cells[18][1] == 1 && cells[19][1] != 1) {
                    eventArg = 14;
                    active = true;
                    cells[19][1] = 1;
                }
                // Direct overlap test, so noContact follows this area in any link mode.
                if(Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 224, 208, 144, 128)) {
                    noContact = false;
                } else
                    noContact = true;
                break;
            case 14:
                if(playerInZone(496, 352,16,32) || playerInZone(304, 352,16,32)) {
                    dirty = true;
                } else if(playerInZone(528, 352,16,32) || playerInZone(256, 352,16,32)) {
                    dirty = false;
                } else if(playerInZone(352, 544,16,32)  && cells[27][1] != 1 && cells[26][1] == 1) {
                    eventArg = 16;
                    active = true;
                    cells[27][1] = 1;
                }
                break;

            case 19:
                // A direct overlap test, so this fires whatever defaultMode is; it also raises
                // mode to 3.
                if(Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 288, 288, 16, 32) && cells[16][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 11;
                    active = true;
                    cells[16][1] = 1;
                    mode = 3;
                }
                // Column 3 of object 2 is set to 1 on entering this area and never set back here.
                if(playerInZone(128, 336,48,48) && map.objects[2][3] != 1)
                    map.objects[2][3] = 1;
                break;

            case 21:
                // Stage 21 copies object states into flags: once column 3 of object 0 or object 2
                // reaches 1, flag 24 or 25 is set and stays set.
                if(map.objects[0][3] == 1 && cells[24][1] != 1)
                    cells[24][1] = 1;
                if(map.objects[2][3] == 1 && cells[25][1] != 1)
                    cells[25][1] = 1;
                break;






            case 23:

                if(playerInZone(256, 224,32,16) && cells[30][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 20;
                    active = true;
                    cells[30][1] = 1;

                }

                break;

            case 24:

                // Besides scene 15 this gives sprite 1 level 3, both on the Actor and in its
                // levelData row; level is the skill count in updateSkillIcons and unlocks tile 31
                // in findTileOfType.
                if(playerInZone(656, 128,64,48) && cells[26][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 15;
                    active = true;
                    sprites[1].level = 3;
                    levelData[1][8] = 3;
                    cells[26][1] = 1;
                }

                break;

            case 31:
                // noContact is cleared inside either of two areas; the first also turns on object
                // 0, and the second turns on object 2 and puts enemies[0] in aiMode 1 on every
                // frame the player is there.
                if(
                        Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 128, 176, 208, 96) ||
                                Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 368, 320, 224, 112)) {
                    noContact = false;
                    if(Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 128, 176, 208, 96) && map.objects[0][3] != 1)
                        map.objects[0][3] = 1;
                    if(Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 368, 320, 224, 112)) {
                        enemies[0].aiMode = 1;
                        if(map.objects[2][3] != 1)
                            map.objects[2][3] = 1;
                    }
                } else
                    noContact = true;
                // Once enemies[1] reaches state 7, object 0 is switched back off.
                if(enemies[1].state == 7  && map.objects[0][3] != 0) {
                    map.objects[0][3] = 0;
                }
                if(playerInZone(160, 176,144,96)  && cells[36][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    openDialog(144, -1, 9);
                    cells[36][1] = 1;
                }
                if(playerInZone(448, 432,64,64)  && cells[34][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    openDialog(143, -1, 9);
                    cells[34][1] = 1;
                }
                if(playerInZone(400, 320,176,96)  && cells[37][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    openDialog(145, -1, 9);
                    cells[37][1] = 1;
                }
                break;

            case 32:
                // Inside this area noContact is cleared and object 1 is turned on once.
                if(Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 16,192,208,112)) {
                    noContact = false;
                    if(map.objects[1][3] != 1)
                        map.objects[1][3] = 1;
                } else {
                    noContact = true;
                }
                if(playerInZone(48, 176,80,80)  && cells[38][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    openDialog(146, -1, 9);
                    cells[38][1] = 1;
                }

                break;

            case 111:
                // Besides scene 10 this sets armed to 1, which tile 44 and the dialogue below
                // depend on.
                if(Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 208, 192, 32, 16) && cells[15][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 10;
                    active = true;
                    cells[15][1] = 1;
                    armed = 1;
                }
                if(playerInZone(256, 448,16,48)  && cells[32][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    openDialog(140, -1, 9);
                    cells[32][1] = 1;
                }

                // Only after armed is 1, so this dialogue follows the flag 15 trigger.
                if(playerInZone(352, 192,128,96)  && cells[35][1] != 1 && armed == 1) {
                    sprites[playerIndex].setState((byte) 5);
                    openDialog(141, -1, 9);
                    cells[35][1] = 1;
                }

                if(Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 178, 352, 92, 208)) {
                    noContact = false;
                } else
                    noContact = true;
                break;

            case 113:
                // Direct overlap test; the trigger also raises mode to 4.
                if((Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 240, 128, 64, 48) && cells[17][1] != 1)) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 12;
                    active = true;
                    cells[17][1] = 1;
                    mode = 4;

                }
                if(playerInZone(240,688, 64,16) && cells[33][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    openDialog(142, -1, 9);
                    cells[33][1] = 1;
                }

                break;
        }
    }

    // direction 0/1 compares the player's y with the bound, 2/3 its x
    public void setStateInRangeTo(int startTick, int endTick, int kind, int index, byte state, byte direction, int bound){


        // Walks sprites[index] until the player reaches bound. Between the ticks, if the player's
        // y or x equals bound the sprite stops in state 5. If the player is already past bound in
        // the given direction (y below bound for 0, above for 1, x below for 2, above for 3) and
        // the sprite still walks, it stops; if not yet past, it starts walking with state and
        // direction. Scene 4 example, direction 2 and bound 668: x 700 starts state 4, x 660
        // returns to 5.
        if(kind == 0 ) {

            if(tick > startTick && tick < endTick) {

                // The equality test looks at both axes whatever the direction, so the other
                // coordinate equal to bound also stops the walk.
                if(sprites[Game.playerIndex].y == bound || sprites[Game.playerIndex].x == bound) {
                    sprites[index].setState((byte) 5);
                    return;
                }


                if((direction == 0 && sprites[Game.playerIndex].y < bound)
                        ||(direction == 1 && sprites[Game.playerIndex].y > bound)
                        ||(direction == 2 && sprites[Game.playerIndex].x < bound)
                        ||(direction == 3 && sprites[Game.playerIndex].x > bound))
                {
                    if(sprites[index].state == state) {
                        sprites[index].setState((byte) 5);
                    }


                } else if(sprites[index].state != state) {
                    if((direction == 0 && sprites[Game.playerIndex].y > bound)
                            ||(direction == 1 && sprites[Game.playerIndex].y < bound)
                            ||(direction == 2 && sprites[Game.playerIndex].x > bound)
                            ||(direction == 3 && sprites[Game.playerIndex].x < bound)) {
                        sprites[index].setState(state);
                        sprites[index].direction = direction;
                    }

                }
            }

        } else if(enemies[index].state != state && tick > startTick && tick < endTick) {
            enemies[index].setAnimState(state);
            enemies[index].direction = direction;
        }
    }

    /**
     * Applies state and direction on ticks strictly between the bounds, for kind 0 sprites, 1
     * enemies or 2 NPCs, and only when the state differs, so setState runs once on entry unless
     * something else changes the state. Another kind value does nothing.
     */
    public void setStateInRange(int startTick, int endTick, int kind, int index, byte state, byte direction){
        if(kind == 0 ) {
            if(tick > startTick && tick < endTick && sprites[index].state != state) {
                sprites[index].setState(state);
                sprites[index].direction = direction;
            }
        } else if(kind == 1) {
            if(tick > startTick && tick < endTick && enemies[index].state != state) {
                enemies[index].setAnimState(state);
                enemies[index].direction = direction;
            }
        } else if(kind == 2) {
            if(tick > startTick && tick < endTick && npcs[index].state != state) {
                npcs[index].setState(state);
                npcs[index].direction = direction;
            }
        }
    }

    /**
     * Fires on the exact tick. For kind 0 it sets the state even if it already matches, which
     * restarts it; for enemies and NPCs it sets it only if it differs.
     */
    public void setStateAtTick(int atTick, int kind, int index, byte state, byte direction){
        if(kind == 0 ) {
            if(tick == atTick) {
                sprites[index].setState(state);
                sprites[index].direction = direction;
            }
        } else if(kind == 1) {
            if(enemies[index].state != state && tick == atTick) {
                enemies[index].setAnimState(state);
                enemies[index].direction = direction;
            }
        } else if(kind == 2) {
            if(npcs[index].state != state && tick == atTick) {
                npcs[index].setState(state);
                npcs[index].direction = direction;
            }
        }
    }

    /**
     * Fires openDialog only on the exact tick, so calling it on every tick starts the target once.
     */
    public void triggerAt(int atTick, int target, int arg1, int arg2){
        // The tick is compared with ==, so a dialogue is scheduled by tick and arguments alone.
        if (tick == atTick )
            openDialog(target, arg1, arg2);
    }

    /**
     * color and depth are passed through unchanged. The other arguments after h are fixed: 0, 360
     * (36*10), true and 36.
     */
    public void drawShadow(int sx, int sy, int w, int h, int color, int depth){
        Collision.drawArc(2, sx, sy, w, h, 0, 36*10, true, 36, color, depth);
    }
    boolean messageShown = false;
    public static final byte FLAG_SET = 1;
    public static final byte FLAG_CLEAR = 0;

    // Advances the given scripted scene by one tick and ends it once its length is reached.
    public void runScene(byte scene) {
        // The clock does not advance while MainCanvas.currentState is 10, the state openDialog
        // sets, so a scene stays on the tick of its dialogue until that state changes, and
        // consecutive triggerAt ticks play as a chain of dialogues.
        if (MainCanvas.currentState != 10) {
            ++this.tick;
        }

        // Each case rewrites sceneLength and schedules its steps by tick; steps for the same tick
        // run in source order, so a later call can overwrite a state set by an earlier one.
        switch (scene) {
            case 0:
                // Scene 0: dialogues on ticks 1 to 9, two companions walk with state 4, switch to
                // state 24 and stop, and a last dialogue comes on tick 27; the scene ends at tick
                // 28.
                this.sceneLength = 28;
                this.triggerAt(1, 0, 2, 2);
                this.triggerAt(2, 1, 0, 0);
                this.triggerAt(3, 2, 1, 1);
                this.triggerAt(4, 3, 2, 2);
                this.triggerAt(5, 4, 1, 1);
                this.triggerAt(6, 5, 0, 0);
                this.triggerAt(7, 6, 2, 2);
                this.triggerAt(8, 7, 0, 0);
                this.triggerAt(9, 8, 1, 1);
                // Range bounds are exclusive: (10, 14) acts on ticks 11, 12 and 13, and the calls
                // for tick 14 take over on the end tick itself.
                this.setStateInRange(10, 14, 0, 1, (byte)4, (byte)0);
                this.setStateInRange(10, 14, 0, 2, (byte)4, (byte)0);
                // For sprites setStateAtTick sets the state unconditionally, so state 5 is entered
                // fresh on tick 14 even after the walk.
                this.setStateAtTick(14, 0, 1, (byte)5, (byte)2);
                this.setStateAtTick(14, 0, 2, (byte)5, (byte)3);
                this.setStateInRange(14, 18, 0, 1, (byte)4, (byte)2);
                this.setStateInRange(14, 18, 0, 2, (byte)4, (byte)3);
                // Ticks 19 to 24 put sprite 2 into state 24; setStateAtTick on tick 25 then stops
                // both companions.
                this.setStateInRange(18, 25, 0, 2, (byte)24, (byte)3);
                this.setStateAtTick(25, 0, 1, (byte)5, (byte)2);
                this.setStateAtTick(25, 0, 2, (byte)5, (byte)3);
                if (this.tick == 17) {
                    // Sprites 1 and 2 are hidden at tick 17, before the range calls starting
                    // at 18 act on them.
                    this.sprites[1].hidden = true;
                    this.sprites[2].hidden = true;
                }

                // Tick 27 is the last step; the end test runs on the call where tick becomes 28.
                this.triggerAt(27, 9, 2, 2);
                break;
            case 1:
                this.sceneLength = 22;
                // The message flag is raised on every call for ticks 1 to 20 and dropped at tick
                // 21. With sceneLength 22 the sequence ends on the following call.
                if (this.tick > 0 && this.tick < 21) {
                    this.messageShown = true;
                    // The pan result is not checked here; the pan simply runs on ticks 1 to 20
                    // while messageShown keeps tick() from following the player.
                    this.panCameraTo(176, 480);
                }

                // The dialogue opens on the last pan tick, so the clock stays on tick 20 until the
                // dialogue state ends.
                this.triggerAt(20, 12, 2, 2);
                if (this.tick == 21) {
                    this.messageShown = false;
                }
                break;
            case 2:
                this.sceneLength = 22;
                if (this.tick > 0 && this.tick < 21) {
                    this.messageShown = true;
                    this.panCameraTo(416, 352);
                }

                this.triggerAt(20, 13, 2, 2);
                if (this.tick == 21) {
                    this.messageShown = false;
                }
                break;
            case 3:
                this.sceneLength = 22;
                if (this.tick > 0 && this.tick < 21) {
                    this.messageShown = true;
                    this.panCameraTo(528, 384);
                }

                this.triggerAt(20, 14, 2, 2);
                if (this.tick == 21) {
                    this.messageShown = false;
                }
                break;
            case 4:
                this.sceneLength = 40;
                // Scene 4 stops the player, walks it up for ticks 2 to 8, then walks it in
                // direction 2 until x reaches 668.
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)0);
                this.setStateInRange(1, 9, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtTick(9, 0, playerIndex, (byte)5, (byte)2);
                // The walk runs on ticks 10 to 24 and stops early once the player is at or past x
                // 668.
                this.setStateInRangeTo(9, 25, 0, playerIndex, (byte)4, (byte)2, 668);
                this.setStateAtTick(25, 0, playerIndex, (byte)5, (byte)0);
                this.triggerAt(26, 16, 2, 2);
                if (this.tick == 27) {
                    // Effect 9 on tick 27 at a fixed map point, then column 3 of object 1 on tick
                    // 28; MapScreen.objects is the same array as map.objects.
                    spawnEffect(661, 179, 9, 0);
                }

                if (this.tick == 28) {
                    // Turns on object 1 one tick after the effect at its spot is spawned.
                    MapScreen.objects[1][3] = 1;
                }

                // A second effect 9 at the player, offset 3 left and 5 up, on the same tick the
                // player turns to direction 1.
                if (this.tick == 32) {
                    spawnEffect(this.sprites[playerIndex].x - 3, this.sprites[playerIndex].y - 5, 9, 0);
                }

                this.setStateAtTick(32, 0, playerIndex, (byte)5, (byte)1);
                // Two dialogues back to back; the scene ends at tick 40 right after them.
                this.triggerAt(38, 17, -1, 9);
                this.triggerAt(39, 18, -1, 9);
                break;
            case 5:
                // Scene 5 lasts six ticks: a dialogue at tick 1, party restore and save at tick 2,
                // an effect at the player on tick 4.
                this.sceneLength = 6;
                this.triggerAt(1, 21, -1, 10);
                if (this.tick == 2) {
                    int i;
                    // Every row is restored, not just the controlled one: state goes back to each
                    // Actor's defaultState and hp to maxHp.
                    for(i = 0; i < levelData.length; ++i) {
                        this.sprites[i].state = this.sprites[i].defaultState;
                        this.sprites[i].hp = this.sprites[i].maxHp;
                    }

                    // A failing save is printed, and the sequence still advances and ends
                    // normally.
                    try {
                        this.canvas.saveGame();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (this.tick == 4) {
                    // Effect 3 is drawn 6 left and 9 up of the player.
                    spawnEffect(this.sprites[playerIndex].x - 6, this.sprites[playerIndex].y - 9, 3, 0);
                }
                break;
            case 6:
                // Scene 6: on tick 6 columns 4 and 3 of object 0 are cleared, then the player
                // walks in direction 0 on ticks 8 to 15 and stops on 16.
                this.sceneLength = 17;
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 6) {
                    MapScreen.objects[0][4] = 0;
                    MapScreen.objects[0][3] = 0;
                }

                this.setStateInRange(7, 16, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtTick(16, 0, playerIndex, (byte)5, (byte)0);
                break;
            case 7:
                this.sceneLength = 50;
                // Scene 7: the player walks up for ticks 2 to 17, the companions come out around
                // it, a run of dialogues plays from tick 28 to 41, and they go back in by tick 49.
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)0);
                this.setStateInRange(1, 18, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtTick(18, 0, playerIndex, (byte)5, (byte)0);
                // This tick 24 block sits above the tick 18 block, but each tests a different
                // tick, so their order in the source does not matter. The companions are placed at
                // 18 and shown at 24.
                if (this.tick == 24) {
                    this.sprites[order[1]].hidden = false;
                    this.sprites[order[2]].hidden = false;
                }

                if (this.tick == 18) {
                    // Companions are placed one 16 to the left and one 16 to the right of the
                    // player, 16 lower, and given group 0.
                    this.sprites[order[1]].x = this.sprites[playerIndex].x - 16;
                    this.sprites[order[2]].x = this.sprites[playerIndex].x + 16;
                    // The chained assignment gives both companions the same y.
                    this.sprites[order[1]].y = this.sprites[order[2]].y = this.sprites[playerIndex].y + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 0;
                }

                // Companions use state 24 from tick 19 to 24 while they come out; tick 24 also
                // shows them.
                this.setStateInRange(18, 25, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(18, 25, 0, order[2], (byte)24, (byte)0);
                this.setStateAtTick(25, 0, order[1], (byte)5, (byte)0);
                this.setStateAtTick(25, 0, order[2], (byte)5, (byte)0);
                // Fourteen dialogues on consecutive ticks; the clock holds on each while its
                // dialogue state lasts.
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
                    // Turned off one tick before the companions are hidden at tick 43.
                    this.npcs[0].blinking = false;
                }

                if (this.tick == 43) {
                    this.sprites[order[1]].hidden = true;
                    this.sprites[order[2]].hidden = true;
                }

                // State 24 again on ticks 43 to 48, the same window in which they are hidden at
                // 43.
                this.setStateInRange(42, 49, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(42, 49, 0, order[2], (byte)24, (byte)0);
                this.setStateAtTick(49, 0, order[1], (byte)5, (byte)0);
                this.setStateAtTick(49, 0, order[2], (byte)5, (byte)0);
                break;
            case 8:
                // Scene 8 walks the player toward x 1016 on ticks 2 to 8, places and shows the
                // companions, plays eight dialogues from tick 18 and sends them back around tick
                // 29.
                this.sceneLength = 36;
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)0);
                // The value passed is recomputed on every call from the player's current x. It
                // can therefore change mid-walk once the player passes x 1016. Example: x 900
                // gives 1016 - 900 = 116 >= 0, so 3 is passed; x 1030 gives -14, so 2 is
                // passed.
                this.setStateInRangeTo(1, 9, 0, playerIndex, (byte)4, 1016 - this.sprites[playerIndex].x >= 0 ? (byte)3 : (byte)2, 1016);
                // The player stops facing 0 on tick 9, the same tick the companions are placed.
                this.setStateAtTick(9, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 9) {
                    // Same left and right placement 16 below the player as in scene 7, group 0.
                    this.sprites[order[1]].x = this.sprites[playerIndex].x - 16;
                    this.sprites[order[2]].x = this.sprites[playerIndex].x + 16;
                    this.sprites[order[1]].y = this.sprites[order[2]].y = this.sprites[playerIndex].y + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 0;
                }

                this.setStateInRange(9, 16, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(9, 16, 0, order[2], (byte)24, (byte)0);
                this.setStateAtTick(16, 0, order[1], (byte)5, (byte)0);
                this.setStateAtTick(16, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 14) {
                    this.sprites[order[1]].hidden = false;
                    this.sprites[order[2]].hidden = false;
                }

                this.triggerAt(18, 22, 4, 4);
                this.triggerAt(19, 23, 2, 2);
                this.triggerAt(20, 24, 1, 1);
                this.triggerAt(21, 25, 4, 4);
                this.triggerAt(22, 26, 1, 1);
                this.triggerAt(23, 27, 4, 4);
                this.triggerAt(24, 28, 0, 0);
                this.triggerAt(25, 29, 1, 1);
                // Tick 29 hides the companions and turns off blinking on npcs[1], which stops
                // loadEvent from starting that NPC's event again.
                if (this.tick == 29) {
                    this.sprites[order[1]].hidden = true;
                    this.sprites[order[2]].hidden = true;
                    this.npcs[1].blinking = false;
                }

                this.setStateInRange(28, 35, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(28, 35, 0, order[2], (byte)24, (byte)0);
                this.setStateAtTick(35, 0, order[1], (byte)5, (byte)0);
                this.setStateAtTick(35, 0, order[2], (byte)5, (byte)0);
                break;
            case 9:
                // Scene 9 lasts 100 ticks: the player walks to x 1008 and then down, the
                // companions come out above it, dialogues run on ticks 27 to 30, and npcs[2] walks
                // away before the companions return.
                this.sceneLength = 100;
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)1);
                // Same rule as the other target walks, against x 1008. x 1008 itself gives 0,
                // which counts as ">= 0" and picks 3.
                this.setStateInRangeTo(1, 9, 0, playerIndex, (byte)4, 1008 - this.sprites[playerIndex].x >= 0 ? (byte)3 : (byte)2, 1008);
                this.setStateAtTick(9, 0, playerIndex, (byte)5, (byte)1);
                this.setStateInRange(9, 19, 0, playerIndex, (byte)4, (byte)1);
                this.setStateAtTick(19, 0, playerIndex, (byte)5, (byte)1);
                // Companions go 16 left and 16 right and 16 above the player this time, group 1.
                if (this.tick == 19) {
                    this.sprites[order[1]].x = this.sprites[playerIndex].x - 16;
                    this.sprites[order[2]].x = this.sprites[playerIndex].x + 16;
                    this.sprites[order[1]].y = this.sprites[order[2]].y = this.sprites[playerIndex].y - 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 1;
                }

                this.setStateInRange(19, 26, 0, order[1], (byte)24, (byte)1);
                this.setStateInRange(19, 26, 0, order[2], (byte)24, (byte)1);
                this.setStateAtTick(26, 0, order[1], (byte)5, (byte)1);
                this.setStateAtTick(26, 0, order[2], (byte)5, (byte)1);
                if (this.tick == 24) {
                    this.sprites[order[1]].hidden = false;
                    this.sprites[order[2]].hidden = false;
                }

                this.triggerAt(27, 53, 1, 1);
                this.triggerAt(28, 54, 3, 3);
                this.triggerAt(29, 55, 1, 1);
                this.triggerAt(30, 56, 3, 3);
                // npcs[2] walks in direction 0 on ticks 31 to 39, stops on 40, walks in direction
                // 3 on ticks 41 to 89 and stops facing 2 on 90.
                this.setStateInRange(30, 40, 2, 2, (byte)4, (byte)0);
                this.setStateAtTick(40, 2, 2, (byte)5, (byte)0);
                this.setStateInRange(40, 90, 2, 2, (byte)4, (byte)3);
                this.setStateAtTick(90, 2, 2, (byte)5, (byte)2);
                if (this.tick == 92) {
                    this.sprites[order[1]].hidden = true;
                    this.sprites[order[2]].hidden = true;
                    // npcs[2] is moved to 1216, 448 at the same tick the companions are hidden. Case
                    // 13 uses the same point for npcs[1].
                    this.npcs[2].x = 1216;
                    this.npcs[2].y = 448;
                }

                this.setStateInRange(91, 98, 0, order[1], (byte)24, (byte)1);
                this.setStateInRange(91, 98, 0, order[2], (byte)24, (byte)1);
                this.setStateAtTick(98, 0, order[1], (byte)5, (byte)1);
                this.setStateAtTick(98, 0, order[2], (byte)5, (byte)1);
                break;
            case 10:
                // Scenes 10, 11, 12 and 15 share one pattern: effect 9 at a fixed point on tick 8,
                // column 3 of one object set to 1 on tick 9, effect 9 at the player on tick 18, a
                // dialogue on tick 28, and the end at 29.
                this.sceneLength = 29;
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)0);
                this.setStateInRange(1, 5, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtTick(5, 0, playerIndex, (byte)5, (byte)1);
                if (this.tick == 8) {
                    spawnEffect(213, 147, 9, 0);
                }

                if (this.tick == 9) {
                    MapScreen.objects[0][3] = 1;
                }

                if (this.tick == 18) {
                    spawnEffect(this.sprites[playerIndex].x - 3, this.sprites[playerIndex].y - 5, 9, 0);
                }

                this.triggerAt(28, 58, -1, 9);
                break;
            case 11:
                this.sceneLength = 29;
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)2);
                this.setStateInRange(1, 5, 0, playerIndex, (byte)4, (byte)2);
                this.setStateAtTick(5, 0, playerIndex, (byte)5, (byte)2);
                if (this.tick == 8) {
                    spawnEffect(245, 259, 9, 0);
                }

                if (this.tick == 9) {
                    MapScreen.objects[3][3] = 1;
                }

                if (this.tick == 18) {
                    spawnEffect(this.sprites[playerIndex].x - 3, this.sprites[playerIndex].y - 5, 9, 0);
                }

                this.triggerAt(28, 59, -1, 9);
                break;
            case 12:
                this.sceneLength = 29;
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 8) {
                    spawnEffect(261, 83, 9, 0);
                }

                if (this.tick == 9) {
                    MapScreen.objects[1][3] = 1;
                }

                if (this.tick == 18) {
                    spawnEffect(this.sprites[playerIndex].x - 3, this.sprites[playerIndex].y - 5, 9, 0);
                }

                this.triggerAt(28, 60, -1, 9);
                break;
            case 13:
                // Scene 13 lasts 121 ticks: the player walks to y 448, the companions come out
                // beside it, six dialogues play, and npcs[1] walks down and across before being
                // parked at 1216, 448.
                this.sceneLength = 121;
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)1);
                // Here the sign test uses y against 448. y 400 gives 48 and passes 1; y
                // 460 gives -12 and passes 0.
                this.setStateInRangeTo(1, 9, 0, playerIndex, (byte)4, 448 - this.sprites[playerIndex].y >= 0 ? (byte)1 : (byte)0, 448);
                this.setStateAtTick(9, 0, playerIndex, (byte)5, (byte)2);
                if (this.tick == 9) {
                    // Here both companions share x 16 right of the player and are split
                    // vertically, one 16 above and one 16 below.
                    this.sprites[order[1]].x = this.sprites[order[2]].x = this.sprites[playerIndex].x + 16;
                    this.sprites[order[1]].y = this.sprites[playerIndex].y - 16;
                    this.sprites[order[2]].y = this.sprites[playerIndex].y + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 2;
                }

                this.setStateInRange(9, 16, 0, order[1], (byte)24, (byte)2);
                this.setStateInRange(9, 16, 0, order[2], (byte)24, (byte)2);
                this.setStateAtTick(16, 0, order[1], (byte)5, (byte)2);
                this.setStateAtTick(16, 0, order[2], (byte)5, (byte)2);
                if (this.tick == 14) {
                    this.sprites[order[1]].hidden = false;
                    this.sprites[order[2]].hidden = false;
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

                // npcs[1] walks in direction 1 on ticks 23 to 27, stops on 28, walks in direction
                // 3 on ticks 29 to 111 and stops facing 2 on 112.
                this.setStateInRange(22, 28, 2, 1, (byte)4, (byte)1);
                this.setStateAtTick(28, 2, 1, (byte)5, (byte)1);
                this.setStateInRange(28, 112, 2, 1, (byte)4, (byte)3);
                this.setStateAtTick(112, 2, 1, (byte)5, (byte)2);
                // Tick 114 hides the companions and places npcs[1] at the point loadNpcs also uses
                // for it once flag 18 is set.
                if (this.tick == 114) {
                    this.sprites[order[1]].hidden = true;
                    this.sprites[order[2]].hidden = true;
                    this.npcs[1].x = 1216;
                    this.npcs[1].y = 448;
                }

                this.setStateInRange(113, 120, 0, order[1], (byte)24, (byte)1);
                this.setStateInRange(113, 120, 0, order[2], (byte)24, (byte)1);
                this.setStateAtTick(120, 0, order[1], (byte)5, (byte)1);
                this.setStateAtTick(120, 0, order[2], (byte)5, (byte)1);
                break;
            case 14:
                // Scene 14: after the y walk the player walks in direction 3 on ticks 10 to 30,
                // the companions come out to its left on 31, and on tick 41 the shake starts and
                // object 0 is switched off.
                this.sceneLength = 60;
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)3);
                // Same y test against 448 as in case 13, evaluated again on each call.
                this.setStateInRangeTo(1, 9, 0, playerIndex, (byte)4, 448 - this.sprites[playerIndex].y >= 0 ? (byte)1 : (byte)0, 448);
                this.setStateAtTick(9, 0, playerIndex, (byte)5, (byte)3);
                this.setStateInRange(9, 31, 0, playerIndex, (byte)4, (byte)3);
                this.setStateAtTick(31, 0, playerIndex, (byte)5, (byte)3);
                // Both companions share x 16 left of the player, one 16 above and one 16 below,
                // group 3.
                if (this.tick == 31) {
                    this.sprites[order[1]].x = this.sprites[order[2]].x = this.sprites[playerIndex].x - 16;
                    this.sprites[order[1]].y = this.sprites[playerIndex].y - 16;
                    this.sprites[order[2]].y = this.sprites[playerIndex].y + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 3;
                }

                this.setStateInRange(31, 38, 0, order[1], (byte)24, (byte)3);
                this.setStateInRange(31, 38, 0, order[2], (byte)24, (byte)3);
                this.setStateAtTick(38, 0, order[1], (byte)5, (byte)3);
                this.setStateAtTick(38, 0, order[2], (byte)5, (byte)3);
                if (this.tick == 32) {
                    this.sprites[order[1]].hidden = false;
                    this.sprites[order[2]].hidden = false;
                }

                this.triggerAt(39, 67, 4, 4);
                if (this.tick == 41) {
                    // shakeTimer and the object cells change together at tick 41. Cases 16 and 17
                    // repeat this with different cell values or ticks.
                    shakeTimer = 5;
                    MapScreen.objects[0][4] = 0;
                    MapScreen.objects[0][3] = 0;
                }

                this.triggerAt(50, 68, 4, 4);
                this.triggerAt(51, 69, 1, 1);
                if (this.tick == 52) {
                    this.sprites[order[1]].hidden = true;
                    this.sprites[order[2]].hidden = true;
                }

                this.setStateInRange(51, 58, 0, order[1], (byte)24, (byte)1);
                this.setStateInRange(51, 58, 0, order[2], (byte)24, (byte)1);
                this.setStateAtTick(58, 0, order[1], (byte)5, (byte)1);
                this.setStateAtTick(58, 0, order[2], (byte)5, (byte)1);
                break;
            case 15:
                this.sceneLength = 29;
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)1);
                if (this.tick == 8) {
                    spawnEffect(677, 83, 9, 0);
                }

                if (this.tick == 9) {
                    MapScreen.objects[0][3] = 1;
                }

                if (this.tick == 18) {
                    spawnEffect(this.sprites[playerIndex].x - 3, this.sprites[playerIndex].y - 5, 9, 0);
                }

                this.triggerAt(28, 86, -1, 9);
                break;
            case 16:
                // Scene 16: the player walks in direction 3 on ticks 2 to 14, the companions come
                // out above it, seven dialogues play, and on tick 41 objects 0 and 1 get column 4
                // cleared and column 3 set to 1.
                this.sceneLength = 58;
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)3);
                this.setStateInRange(1, 15, 0, playerIndex, (byte)4, (byte)3);
                this.setStateAtTick(15, 0, playerIndex, (byte)5, (byte)1);
                if (this.tick == 16) {
                    this.sprites[order[1]].x = this.sprites[playerIndex].x - 16;
                    this.sprites[order[2]].x = this.sprites[playerIndex].x + 16;
                    this.sprites[order[1]].y = this.sprites[order[2]].y = this.sprites[playerIndex].y - 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 1;
                }

                this.setStateInRange(15, 22, 0, order[1], (byte)24, (byte)1);
                this.setStateInRange(15, 22, 0, order[2], (byte)24, (byte)1);
                this.setStateAtTick(22, 0, order[1], (byte)5, (byte)1);
                this.setStateAtTick(22, 0, order[2], (byte)5, (byte)1);
                if (this.tick == 18) {
                    this.sprites[order[1]].hidden = false;
                    this.sprites[order[2]].hidden = false;
                }

                this.triggerAt(25, 87, 4, 4);
                this.triggerAt(26, 88, 2, 2);
                this.triggerAt(27, 89, 4, 4);
                this.triggerAt(28, 90, 1, 1);
                this.triggerAt(29, 91, 4, 4);
                this.triggerAt(30, 92, 1, 1);
                this.triggerAt(31, 93, 4, 4);
                // Unlike scenes 14 and 17, this turns objects 0 and 1 on (column 3 set to 1) while
                // clearing column 4.
                if (this.tick == 41) {
                    shakeTimer = 5;
                    MapScreen.objects[0][4] = 0;
                    MapScreen.objects[0][3] = 1;
                    MapScreen.objects[1][4] = 0;
                    MapScreen.objects[1][3] = 1;
                }

                this.triggerAt(50, 94, 4, 4);
                if (this.tick == 51) {
                    this.sprites[order[1]].hidden = true;
                    this.sprites[order[2]].hidden = true;
                }

                this.setStateInRange(50, 57, 0, order[1], (byte)24, (byte)1);
                this.setStateInRange(50, 57, 0, order[2], (byte)24, (byte)1);
                this.setStateAtTick(57, 0, order[1], (byte)5, (byte)1);
                this.setStateAtTick(57, 0, order[2], (byte)5, (byte)1);
                break;
            case 17:
                // Scene 17 runs 95 ticks: the companion entrance of scene 7, nine dialogues,
                // npcs[1] walking off, the player walking in two legs, a last dialogue at 79 and a
                // shake with object 0 switched off at 83.
                this.sceneLength = 95;
                this.setStateAtTick(1, 0, playerIndex, (byte)5, (byte)0);
                this.setStateInRange(1, 18, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtTick(18, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 24) {
                    this.sprites[order[1]].hidden = false;
                    this.sprites[order[2]].hidden = false;
                }

                if (this.tick == 18) {
                    this.sprites[order[1]].x = this.sprites[playerIndex].x - 16;
                    this.sprites[order[2]].x = this.sprites[playerIndex].x + 16;
                    this.sprites[order[1]].y = this.sprites[order[2]].y = this.sprites[playerIndex].y + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 0;
                }

                this.setStateInRange(18, 25, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(18, 25, 0, order[2], (byte)24, (byte)0);
                this.setStateAtTick(25, 0, order[1], (byte)5, (byte)0);
                this.setStateAtTick(25, 0, order[2], (byte)5, (byte)0);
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
                    this.sprites[order[1]].hidden = true;
                    this.sprites[order[2]].hidden = true;
                }

                this.setStateInRange(40, 47, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(40, 47, 0, order[2], (byte)24, (byte)0);
                this.setStateAtTick(47, 0, order[1], (byte)5, (byte)0);
                this.setStateAtTick(47, 0, order[2], (byte)5, (byte)0);
                // npcs[1] walks in direction 3 on ticks 37 to 53 and stops on 54, overlapping the
                // companions' exit.
                this.setStateInRange(36, 54, 2, 1, (byte)4, (byte)3);
                this.setStateAtTick(54, 2, 1, (byte)5, (byte)0);
                // The player walks in direction 3 on ticks 48 to 59, then in direction 0 on ticks
                // 61 to 74, and stops facing 3 on 75.
                this.setStateInRange(47, 60, 0, playerIndex, (byte)4, (byte)3);
                this.setStateAtTick(60, 0, playerIndex, (byte)5, (byte)0);
                this.setStateInRange(60, 75, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtTick(75, 0, playerIndex, (byte)5, (byte)3);
                this.triggerAt(79, 104, 7, 6);
                // Tick 83 is the last step; the scene still runs until tick 95 before it ends.
                if (this.tick == 83) {
                    shakeTimer = 5;
                    MapScreen.objects[0][4] = 0;
                    MapScreen.objects[0][3] = 0;
                }
                break;
            case 18:
                // Scene 18 has no stop on tick 1: the player walks up on ticks 2 to 8 and stops on
                // tick 10.
                this.sceneLength = 36;
                this.setStateInRange(1, 9, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtTick(10, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 12) {
                    // Mirror of the usual placement: order[1] goes 16 right and order[2] 16 left,
                    // both 16 lower, group 0.
                    this.sprites[order[1]].x = this.sprites[playerIndex].x + 16;
                    this.sprites[order[2]].x = this.sprites[playerIndex].x - 16;
                    this.sprites[order[1]].y = this.sprites[order[2]].y = this.sprites[playerIndex].y + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 0;
                }

                this.setStateInRange(12, 19, 0, order[1], (byte)24, (byte)2);
                this.setStateInRange(12, 19, 0, order[2], (byte)24, (byte)2);
                this.setStateAtTick(19, 0, order[1], (byte)5, (byte)0);
                this.setStateAtTick(19, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 14) {
                    this.sprites[order[1]].hidden = false;
                    this.sprites[order[2]].hidden = false;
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
                this.setStateAtTick(34, 0, order[1], (byte)5, (byte)0);
                this.setStateAtTick(34, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 29) {
                    this.sprites[order[1]].hidden = true;
                    this.sprites[order[2]].hidden = true;
                }

                // The range covers ticks 36 to 44, but the scene ends on the call where tick
                // reaches 36, after this body has run, so only tick 36 applies it.
                this.setStateInRange(35, 45, 1, 0, (byte)5, (byte)1);
                break;
            case 19:
                // Scene 19 is the longest, 190 ticks: it stops the party, turns the other enemies
                // to state 7, uses enemies[0], reforms the party at tick 45 behind arc and
                // rectangle wipes, and runs a long exchange with npcs[0] before parking the
                // companions.
                this.sceneLength = 190;
                if (this.tick == 1) {
                    this.sprites[playerIndex].setState((byte)5);
                    int j;
                    // The loop starts at 1, so enemies[0] is left out and gets state 1 directly
                    // below. Enemies already in state 7 are skipped, so setAnimState is not called on
                    // them again.
                    for(j = 1; j < this.enemies.length; ++j) {
                        if (this.enemies[j].state != 7) {
                            this.enemies[j].setAnimState((byte)7);
                        }
                    }

                    // This is the only enemy the later steps of this scene move or place. It is
                    // positioned at tick 23, walked with moveTo over ticks 102 to 108, and parked
                    // at -100 at tick 126.
                    this.enemies[0].state = 1;
                }

                this.triggerAt(10, 124, 7, 6);
                // Kind 1 here means enemies: enemies[0] is in state 24 facing 2 on ticks 11 to 22.
                this.setStateInRange(10, 23, 1, 0, (byte)24, (byte)2);
                if (this.tick == 23) {
                    this.enemies[0].x = 96;
                    this.enemies[0].y = 96;
                }

                // On tick 23 enemies[0] is placed at 96, 96 and given state 87 facing 1.
                this.setStateAtTick(23, 1, 0, (byte)87, (byte)1);
                this.triggerAt(25, 125, 2, 2);
                if (this.tick >= 27 && this.tick <= 45) {
                    // The arc angle grows 20 per tick from tick 27: 0 at 27, 180 at 36 and 360 at
                    // 45, centred on the view through the camera and view size.
                    Collision.drawArc(2, MapScreen.cameraX - 150 + MapScreen.viewWidth / 2, MapScreen.cameraY - 150 + MapScreen.viewHeight / 2, 300, 300, 0, (this.tick - 27) * 20, true, 20, 0, 9999);
                }

                // This runs before the tick 45 reset and uses "> 45", so the message starts one
                // tick after the reset. It then stays set for every remaining tick of the scene,
                // because case 19 never clears messageShown.
                if (this.tick > 45) {
                    this.messageShown = true;
                    this.panCameraTo(104, 88);
                }

                if (this.tick == 45) {
                    playerIndex = 0;
                    order = new byte[] {0, 1, 2};
                    this.sprites[order[0]].hidden = false;
                    this.sprites[order[1]].hidden = false;
                    this.sprites[order[2]].hidden = false;
                    // The positions are written after the party is shown, so it is
                    // moved in view.
                    this.sprites[0].x = 96;
                    this.sprites[0].y = 128;
                    this.sprites[1].x = 64;
                    this.sprites[1].y = 64;
                    this.sprites[2].x = 128;
                    this.sprites[2].y = 64;
                }

                this.setStateAtTick(45, 0, 0, (byte)5, (byte)0);
                this.setStateAtTick(45, 0, 1, (byte)5, (byte)1);
                this.setStateAtTick(45, 0, 2, (byte)5, (byte)1);
                if (this.tick >= 46 && this.tick <= 60) {
                    // From tick 46 to 60 a 300 by 300 rectangle is drawn at the camera position.
                    Collision.drawRect(1, MapScreen.cameraX, MapScreen.cameraY, 300, 300, true, 20, 0, 9999);
                }

                if (this.tick >= 61 && this.tick <= 79) {
                    // The arc shrinks again: (79 − 61) × 20 = 360 at tick 61 down to 0 at tick 79.
                    Collision.drawArc(2, MapScreen.cameraX - 150 + MapScreen.viewWidth / 2, MapScreen.cameraY - 150 + MapScreen.viewHeight / 2, 300, 300, 0, (79 - this.tick) * 20, true, 20, 0, 9999);
                }

                this.triggerAt(80, 126, 0, 0);
                this.triggerAt(81, 127, 1, 1);
                this.triggerAt(82, 128, 7, 6);
                if (this.tick == 83) {
                    this.npcs[0].x = 96;
                    this.npcs[0].y = 64;
                }

                // npcs[0] walks in state 36 facing 1 on ticks 83 to 97 and stops on 98.
                this.setStateInRange(82, 98, 2, 0, (byte)36, (byte)1);
                this.setStateAtTick(98, 2, 0, (byte)5, (byte)1);
                this.triggerAt(99, 129, -1, 12);
                if (this.tick == 105) {
                    shakeTimer = 8;
                }

                if (this.tick >= 102 && this.tick <= 108) {
                    // moveTo runs on each of ticks 102 to 108 toward 96, 64; the shake set on tick
                    // 105 overlaps this move.
                    this.enemies[0].moveTo(96, 64);
                }

                // From tick 109 to 149, sprites 1 and 2 and enemies[0] are put in state 7 facing
                // 2.
                this.setStateInRange(108, 150, 0, 1, (byte)7, (byte)2);
                this.setStateInRange(108, 150, 0, 2, (byte)7, (byte)2);
                this.setStateInRange(108, 150, 1, 0, (byte)7, (byte)2);
                this.triggerAt(124, 130, 7, 6);
                this.triggerAt(125, 131, -1, 12);
                if (this.tick == 126) {
                    this.enemies[0].x = this.enemies[0].y = -100;
                }

                this.triggerAt(130, 132, 0, 0);
                this.triggerAt(131, 133, -1, 12);
                this.triggerAt(132, 134, 0, 0);
                this.triggerAt(133, 135, -1, 12);
                this.triggerAt(134, 136, 0, 0);
                this.setStateInRange(134, 145, 0, 0, (byte)4, (byte)0);
                this.setStateAtTick(145, 0, 0, (byte)5, (byte)0);
                this.setStateInRange(145, 153, 0, 0, (byte)8, (byte)0);
                this.setStateAtTick(153, 0, 0, (byte)5, (byte)0);
                this.setStateInRange(145, 161, 2, 0, (byte)36, (byte)1);
                this.setStateAtTick(161, 2, 0, (byte)5, (byte)1);
                this.triggerAt(162, 137, -1, 12);
                this.setStateInRange(166, 182, 2, 0, (byte)36, (byte)1);
                if (this.tick == 182) {
                    // The chained assignment parks npcs[0] and sprites 1 and 2 at -100, -100 on
                    // tick 182.
                    this.npcs[0].x = this.npcs[0].y = this.sprites[1].x = this.sprites[1].y = this.sprites[2].x = this.sprites[2].y = -100;
                }

                this.setStateAtTick(183, 0, 1, (byte)5, (byte)1);
                this.setStateAtTick(183, 0, 2, (byte)5, (byte)1);
                this.triggerAt(185, 138, 0, 0);
                break;
            case 20:
                // Scene 20: the player walks up then in direction 2, the companions come out,
                // dialogues alternate with speaker -1 and portrait 11, and three camera pans show
                // points along y 96.
                this.sceneLength = 113;
                this.setStateInRange(1, 15, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtTick(15, 0, playerIndex, (byte)5, (byte)2);
                this.setStateInRange(15, 45, 0, playerIndex, (byte)4, (byte)2);
                this.setStateAtTick(45, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 45) {
                    this.sprites[order[1]].x = this.sprites[playerIndex].x + 16;
                    this.sprites[order[2]].x = this.sprites[playerIndex].x - 16;
                    this.sprites[order[1]].y = this.sprites[order[2]].y = this.sprites[playerIndex].y + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 0;
                }

                this.setStateInRange(45, 52, 0, order[1], (byte)24, (byte)2);
                this.setStateInRange(45, 52, 0, order[2], (byte)24, (byte)2);
                this.setStateAtTick(52, 0, order[1], (byte)5, (byte)0);
                this.setStateAtTick(52, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 50) {
                    this.sprites[order[1]].hidden = false;
                    this.sprites[order[2]].hidden = false;
                }

                this.triggerAt(53, 70, 1, 1);
                // The -1 and 11 pair passed with these dialogues reaches the canvas as speaker and
                // portrait.
                this.triggerAt(54, 71, -1, 11);
                this.triggerAt(55, 72, 2, 2);
                this.triggerAt(56, 73, -1, 11);
                this.triggerAt(57, 74, 1, 1);
                this.triggerAt(58, 75, -1, 11);
                // Each of these windows sets the flag and calls panCameraTo for nine ticks, with a new
                // point every ten ticks. The flag is dropped at tick 89.
                if (this.tick > 58 && this.tick < 68) {
                    this.messageShown = true;
                    this.panCameraTo(64, 96);
                }

                this.triggerAt(68, 76, -1, 11);
                if (this.tick > 68 && this.tick < 78) {
                    this.messageShown = true;
                    this.panCameraTo(144, 96);
                }

                this.triggerAt(78, 77, -1, 11);
                if (this.tick > 78 && this.tick < 88) {
                    this.messageShown = true;
                    this.panCameraTo(240, 96);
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
                this.setStateAtTick(112, 0, order[1], (byte)5, (byte)0);
                this.setStateAtTick(112, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 106) {
                    this.sprites[order[1]].hidden = true;
                    this.sprites[order[2]].hidden = true;
                }
                break;
            case 21:
                // Scene 21: the companions come out after a walk up, dialogues play, a shake
                // starts on tick 30, npcs[0] walks off and is parked, and the companions return on
                // ticks 71 to 77.
                this.sceneLength = 78;
                this.setStateInRange(1, 18, 0, playerIndex, (byte)4, (byte)0);
                this.setStateAtTick(18, 0, playerIndex, (byte)5, (byte)0);
                if (this.tick == 18) {
                    this.sprites[order[1]].x = this.sprites[playerIndex].x + 16;
                    this.sprites[order[2]].x = this.sprites[playerIndex].x - 16;
                    this.sprites[order[1]].y = this.sprites[order[2]].y = this.sprites[playerIndex].y + 16;
                    this.sprites[order[1]].group = this.sprites[order[2]].group = 0;
                }

                this.setStateInRange(18, 25, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(18, 25, 0, order[2], (byte)24, (byte)0);
                this.setStateAtTick(25, 0, order[1], (byte)5, (byte)0);
                this.setStateAtTick(25, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 24) {
                    this.sprites[order[1]].hidden = false;
                    this.sprites[order[2]].hidden = false;
                }

                this.triggerAt(26, 107, 1, 1);
                this.triggerAt(27, 108, 7, 6);
                this.triggerAt(28, 109, 0, 0);
                this.triggerAt(29, 110, 2, 2);
                if (this.tick == 30) {
                    // Only the shake starts on tick 30; unlike scenes 14, 16 and 17 no map object
                    // changes.
                    shakeTimer = 5;
                }

                this.triggerAt(35, 111, 7, 6);
                // npcs[0] walks in state 24 on ticks 36 to 48 and stops on 49, one tick after it
                // is parked.
                this.setStateInRange(35, 49, 2, 0, (byte)24, (byte)0);
                this.setStateAtTick(49, 2, 0, (byte)5, (byte)0);
                if (this.tick == 48) {
                    // This scene parks npcs[0] at -10, not the -100 used in case 19.
                    this.npcs[0].x = this.npcs[0].y = -10;
                }

                // The player turns to face 1 on tick 60 before the last four dialogues.
                this.setStateAtTick(60, 0, playerIndex, (byte)5, (byte)1);
                this.triggerAt(63, 112, 0, 0);
                this.triggerAt(64, 113, 1, 1);
                this.triggerAt(65, 114, 2, 2);
                this.triggerAt(66, 115, 1, 1);
                this.setStateInRange(70, 77, 0, order[1], (byte)24, (byte)0);
                this.setStateInRange(70, 77, 0, order[2], (byte)24, (byte)0);
                this.setStateAtTick(77, 0, order[1], (byte)5, (byte)0);
                this.setStateAtTick(77, 0, order[2], (byte)5, (byte)0);
                if (this.tick == 71) {
                    this.sprites[order[1]].hidden = true;
                    this.sprites[order[2]].hidden = true;
                }
        }

        // The sequence ends on the first call where tick reaches the sceneLength set by the case
        // above. Case 5 (sceneLength 6) ends on its sixth counted call, so its tick 4 effect fires
        // but nothing at tick 6 or later ever would. A scene with no case leaves sceneLength at its
        // previous value, and with the initial 0 it ends at once.
        if (this.tick >= this.sceneLength) {
            // Clearing active stops tick() from calling runScene; statusPhase 0 makes the status
            // bar slide back in.
            this.active = false;
            this.tick = 0;
            this.statusPhase = 0;
            // The follow-up state is chosen by eventArg, not by the scene argument. Only eventArg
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

    boolean locked = false;

    byte counter = 0;


    /**
     * Draws a bar for enemies[0].hp. Positions add the camera offset, so they assume a
     * Graphics already translated by the negative camera offset, as drawScene does.
     */
    public void drawEnergyBar(Graphics g) {
        // Example: hp 51 gives red (51 − 51) × 10 = 0, green 255 and a 102-pixel fill; hp 10 gives
        // red 255, green 100 and a 20-pixel fill, so the fill covers the 102-wide background
        // exactly at hp 51.
        g.setColor(3695093);
        g.fillRect(MapScreen.cameraX + 5, (MapScreen.cameraY + MapScreen.viewHeight) - 8, 102, 3);
        g.setColor(enemies[0].hp >= 26 ? (51 - enemies[0].hp) * 10 : 255, enemies[0].hp >= 25 ? 255 : enemies[0].hp * 10, 0);
        g.fillRect(MapScreen.cameraX + 5, (MapScreen.cameraY + MapScreen.viewHeight) - 8, enemies[0].hp * 2, 3);
        g.setColor(0);
        g.drawRect(MapScreen.cameraX + 4, (MapScreen.cameraY + MapScreen.viewHeight) - 9, 103, 4);
    }

    /**
     * Translates once and does not translate back, so the drawing that follows works in map
     * coordinates; paint and the effect methods add the camera offset themselves.
     */
    public void drawScene(Graphics g) {
        g.translate(-MapScreen.cameraX, -MapScreen.cameraY);
        map.render(g);

        paintSprites();
        paintEnemies(g);

        paintNpcs(g);

        // The status bar is drawn only in MainCanvas state 7 with no scene running; it receives
        // the camera position to offset the translation.
        if (MainCanvas.currentState == 7 && !active) {
            paint(g, MapScreen.cameraX, MapScreen.cameraY);
        }
        // Effects and overlay items advance while they are drawn, so they keep animating in
        // dialogue state 10 and stop in other states.
        if (MainCanvas.currentState == 7 || MainCanvas.currentState == 10) {
            paintEffects(g);

            drawQueued();

            drawActorEffects();

        }


    }

    /**
     * Runs after the effect queue and the overlay items, so Actor's effects are drawn last in call
     * order.
     */
    public void drawActorEffects() {
        Actor.drawEffects();
    }

    // True when the current character overlaps the given area and the whole party is present.
    public boolean playerInZone(int x, int y, int width, int height) {
        // Uses a 16 by 8 box at the character's x and y. defaultMode must be above 2, which in
        // this code means 3.
        if (Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, x, y, width, height) && defaultMode > 2) {
            return true;
        }
        return false;
    }

    /**
     * Copies Actor fields back into the rows so the next loadStage, which rebuilds Actors from
     * levelData, keeps them. Positions are not copied: columns 0 and 1 change only through
     * setRoleData, for the controlled row.
     */
    public void syncTable() {
        for (int i = 0; i < levelData.length; i++) {
            levelData[i][5] = (short) (sprites[i].solid ? 1 : 0);
            levelData[i][6] = (short) (sprites[i].hidden ? 1 : 0);
            levelData[i][8] = sprites[i].level;
            levelData[i][10] = sprites[i].maxHp;
            levelData[i][11] = sprites[i].skill;
            levelData[i][12] = sprites[i].hp;

        }


    }

    /**
     * stageBackup keeps the stage being left. Every checkExits call passes the current stage as
     * nextBackup.
     */
    public void enterStage(byte nextStage, byte nextBackup) {

        stage = nextStage;

        stageBackup = nextBackup;
        // The state is written directly, not through setState. This method only records the
        // target, syncs the table and sets MainCanvas state 15; it calls no load method itself.
        sprites[playerIndex].state = 5;

        syncTable();
        MainCanvas.setState((byte) 15);

        atDoor = false;
        pressed = false;

    }

    // Checks the current character against the exits and doors of the current map.
    public void checkExits() {
        // Edge zones change stage on contact. Door zones set atDoor while overlapped and change
        // stage only when pressed is also true; leaving them clears atDoor. Zones in one case are
        // mostly separate ifs, so if two match in one frame, the later enterStage wins.
        switch (stage) {
            // Stage 10 has two edge exits written as separate ifs; both pass the current stage as
            // the one left.
            case 10:
                if (playerInZone(96, 448, 32, 4)) {
                    enterStage((byte) 14, (byte) 10);
                }
                if (playerInZone(176, 48, 32, 64)) {
                    enterStage((byte) 31, (byte) 10);
                }
                break;
            case 11:
                if (playerInZone(112, 224, 32, 32)) {
                    atDoor = true;
                    if (pressed) {
                        enterStage((byte) 12, (byte) 11);
                    }
                } else {
                    atDoor = false;
                }
                if (playerInZone(256, 336, 48, 4)) {
                    enterStage((byte) 13, (byte) 11);
                }
                break;
            case 12:
                if (playerInZone(112, 112, 16, 16) && defaultMode >= 2) {
                    atDoor = true;
                    if (pressed) {
                        enterStage((byte) 11, (byte) 12);
                    }
                } else {
                    atDoor = false;
                }
                break;
            case 13:
                // Both doors share one atDoor, but each needs its own overlap when pressed.
                if (playerInZone(1024, 544, 32, 32) || playerInZone(864, 112, 32, 32)) {
                    atDoor = true;
                    if (playerInZone(864, 112, 32, 32) && pressed) {
                        enterStage((byte) 114, (byte) 13);
                    }

                    if (playerInZone(1024, 544, 32, 32) && pressed) {
                        enterStage((byte) 15, (byte) 13);
                    }

                } else {
                    atDoor = false;
                }
                if (playerInZone(576, 48, 48, 16)) {
                    enterStage((byte) 11, (byte) 13);
                }
                if (playerInZone(992, 48, 64, 64)) {
                    enterStage((byte) 14, (byte) 13);
                }
                if (playerInZone(1168, 352, 32, 4)) {
                    enterStage((byte) 21, (byte) 13);
                    // paused is set only for this exit, after enterStage has run.
                    paused = true;
                }
                break;

            case 14:
                // An else-if chain, so at most one exit of stage 14 fires per frame.
                if (playerInZone(368, 656, 64, 4)) {
                    enterStage((byte) 13, (byte) 14);
                } else if (playerInZone(384, 64, 32, 4)) {
                    enterStage((byte) 10, (byte) 14);
                } else if (playerInZone(616, 352, 4, 32)) {
                    enterStage((byte) 24, (byte) 14);
                }
                break;
            case 15:
                if (playerInZone(736, 96, 32, 16)) {
                    enterStage((byte) 16, (byte) 15);
                    // Different exits into the same stage set different stageVariant values. It is
                    // set after enterStage, so a later matching zone can overwrite it.
                    stageVariant = 0;
                }
                if (playerInZone(176, 80, 16, 16)) {
                    atDoor = true;
                    if (pressed) {
                        enterStage((byte) 13, (byte) 15);
                    }
                } else {
                    atDoor = false;
                }
                if (playerInZone(344, 240, 4, 48)) {
                    enterStage((byte) 16, (byte) 15);
                    stageVariant = 1;
                }
                if (playerInZone(0, 224, 4, 32)) {
                    enterStage((byte) 110, (byte) 15);
                }
                break;
            case 16:
                if (playerInZone(304, 512, 48, 4)) {
                    enterStage((byte) 15, (byte) 16);
                    stageVariant = 0;
                }
                if (playerInZone(80, 48, 64, 16)) {
                    enterStage((byte) 17, (byte) 16);
                    stageVariant = 0;
                }
                if (playerInZone(224, 48, 32, 16)) {
                    enterStage((byte) 17, (byte) 16);
                    stageVariant = 1;
                }
                if (playerInZone(304, 48, 64, 16)) {
                    enterStage((byte) 19, (byte) 16);
                }
                if (playerInZone(0, 336, 4, 32)) {
                    enterStage((byte) 15, (byte) 16);
                    stageVariant = 1;
                }
                if (playerInZone(540, 256, 4, 48)) {
                    enterStage((byte) 113, (byte) 16);
                }
                break;

            case 17:
                if (playerInZone(384, 896, 48, 4)) {
                    enterStage((byte) 16, (byte) 17);
                    stageVariant = 0;
                }
                if (playerInZone(272, 896, 32, 4)) {
                    enterStage((byte) 16, (byte) 17);
                    stageVariant = 1;
                }
                if (playerInZone(0, 864, 4, 32)) {
                    enterStage((byte) 114, (byte) 17);
                }
                if (playerInZone(272, 96, 16, 16)) {
                    atDoor = true;
                    if (pressed) {
                        enterStage((byte) 18, (byte) 17);
                    }
                } else {
                    atDoor = false;
                }
                break;
            case 18:
                if (playerInZone(112, 560, 32, 32) || playerInZone(496, 832, 32, 32)) {
                    atDoor = true;
                    if (playerInZone(496, 832, 32, 32) && pressed) {
                        enterStage((byte) 19, (byte) 18);
                    }
                    if (playerInZone(112, 560, 32, 32) && pressed) {
                        enterStage((byte) 17, (byte) 18);
                    }
                } else {
                    atDoor = false;
                }
                break;
            case 19:
                if (playerInZone(336, 96, 16, 16)) {
                    atDoor = true;
                    if (pressed) {
                        enterStage((byte) 18, (byte) 19);
                    }
                } else {
                    atDoor = false;
                }
                if (playerInZone(80, 720, 32, 4)) {
                    enterStage((byte) 16, (byte) 19);
                }
                break;
            case 21:
                // Exit to 23 is an edge zone; the three doors below lead to 22 and are told apart
                // by stageVariant.
                if (playerInZone(224, 64, 32, 16)) {
                    enterStage((byte) 23, (byte) 21);
                }
                if (playerInZone(480, 448, 32, 32)
                        || playerInZone(32, 192, 32, 32)
                        || playerInZone(480, 224, 32, 32)) {
                    atDoor = true;
                    if (pressed) {
                        // The variant comes from the first door in this order that still overlaps;
                        // loadStage 22 turns 0, 1 and 2 into the spots 464, 320, then 48, 112 and
                        // 432, 112.
                        if (playerInZone(480, 448, 32, 32)) {
                            stageVariant = 0;
                        } else if (playerInZone(32, 192, 32, 32)) {
                            stageVariant = 1;
                        } else if (playerInZone(480, 224, 32, 32)) {
                            stageVariant = 2;
                        }
                        enterStage((byte) 22, (byte) 21);
                    }
                } else {
                    atDoor = false;
                }
                break;
            case 22:
                if (playerInZone(48, 96, 16, 16)
                        || playerInZone(432, 96, 16, 16)
                        || playerInZone(464, 304, 16, 16)) {
                    atDoor = true;
                    if (pressed) {
                        // Same scheme in reverse: the door at 464, 304 gives 0, which loadStage 21
                        // turns into 488, 416.
                        if (playerInZone(464, 304, 16, 16)) {
                            stageVariant = 0;
                        } else if (playerInZone(48, 96, 16, 16)) {
                            stageVariant = 1;
                        } else if (playerInZone(432, 96, 16, 16)) {
                            stageVariant = 2;
                        }
                        enterStage((byte) 21, (byte) 22);
                    }
                } else {
                    atDoor = false;
                }
                break;
            case 23:
                if (playerInZone(256, 304, 32, 4)) {
                    enterStage((byte) 21, (byte) 23);
                } else if (playerInZone(16, 304, 32, 4)) {
                    enterStage((byte) 24, (byte) 23);
                }

                break;
            case 24:
                if (playerInZone(1000, 272, 4, 48)) {
                    enterStage((byte) 23, (byte) 24);
                } else if (playerInZone(0, 304, 4, 48)) {
                    enterStage((byte) 14, (byte) 24);
                }
                break;
            case 31:
                if (playerInZone(656, 80, 32, 4)) {
                    enterStage((byte) 32, (byte) 31);
                }
                break;
            case 32:
                if (playerInZone(32, 352, 16, 16)
                        || playerInZone(384, 256, 16, 16)) {
                    atDoor = true;
                    if (pressed) {
                        if (playerInZone(32, 352, 16, 16)) {
                            enterStage((byte) 31, (byte) 32);
                        } else if (playerInZone(384, 256, 16, 16)) {
                            enterStage((byte) 33, (byte) 32);
                        }
                    }
                } else {
                    atDoor = false;
                }
                break;
            case 33:
                if (playerInZone(80, 640, 32, 32)) {
                    atDoor = true;
                    if (pressed) {
                        enterStage((byte) 32, (byte) 33);

                    }
                } else {
                    atDoor = false;
                }
                if (playerInZone(880, 48, 48, 16)) {
                    enterStage((byte) 34, (byte) 33);
                }
                break;
            case 34:
                if (playerInZone(416, 528, 48, 4)) {
                    enterStage((byte) 33, (byte) 34);
                } else if (playerInZone(544, 64, 48, 64)) {
                    enterStage((byte) 35, (byte) 34);
                }
                break;
            case 35:
                if (playerInZone(416, 96, 32, 16)) {
                    enterStage((byte) 36, (byte) 35);
                }
                break;
            case 110:
                if (playerInZone(488, 112, 4, 48)) {
                    enterStage((byte) 15, (byte) 110);
                }
                if (playerInZone(0, 128, 4, 32)) {
                    // Three exits lead to stage 111 and set variants 2, 1 and 0; loadStage 111
                    // reads it back, for example variant 1 arrives at 608, 144 facing 2.
                    enterStage((byte) 111, (byte) 110);
                    stageVariant = 2;
                }
                if (playerInZone(0, 272, 4, 32)) {
                    enterStage((byte) 111, (byte) 110);
                    stageVariant = 1;
                }
                if (playerInZone(208, 704, 32, 4)) {
                    enterStage((byte) 111, (byte) 110);
                    stageVariant = 0;
                }
                if (playerInZone(768, 624, 16, 16)) {
                    atDoor = true;
                    if (pressed) {
                        enterStage((byte) 112, (byte) 110);
                    }
                } else {
                    atDoor = false;
                }
                break;
            case 111:
                if (playerInZone(32, 68, 32, 16)) {
                    enterStage((byte) 110, (byte) 111);
                    stageVariant = 2;
                }
                if (playerInZone(636, 160, 4, 48)) {
                    enterStage((byte) 110, (byte) 111);
                    stageVariant = 1;
                }
                if (playerInZone(624, 292, 32, 16)) {
                    enterStage((byte) 110, (byte) 111);
                    stageVariant = 0;
                }
                break;
            case 112:
                if (playerInZone(80, 224, 32, 32) || playerInZone(416, 128, 32, 32)) {
                    atDoor = true;
                    if (playerInZone(416, 128, 32, 32) && pressed) {
                        enterStage((byte) 113, (byte) 112);

                    }
                    if (playerInZone(80, 224, 32, 32) && pressed) {
                        enterStage((byte) 110, (byte) 112);

                    }
                } else {
                    atDoor = false;
                }
                break;
            case 113:
                if (playerInZone(80, 656, 16, 16)) {
                    atDoor = true;

                    if (pressed) {
                        enterStage((byte) 112, (byte) 113);

                    }
                } else {
                    atDoor = false;
                }
                if (playerInZone(0, 112, 4, 32)) {
                    enterStage((byte) 16, (byte) 113);
                }

                break;
            case 114:

                if (playerInZone(332, 224, 4, 32)) {
                    enterStage((byte) 17, (byte) 114);
                }
                if (playerInZone(48, 96, 16, 16)) {
                    atDoor = true;
                    if (pressed) {
                        enterStage((byte) 13, (byte) 114);
                    }
                } else {
                    atDoor = false;
                }
            default:
        }
    }
    byte nextCursor = 0;

    /**
     * Per-frame update. Order matters: movement runs before checkExits, so exits test this
     * frame's positions.
     */
    public void tick() {
        // update runs first, so attacks, pickups and tile requests act on positions and states
        // left by the previous frame's movement.
        update();

        checkTriggers();

        if (!animating && !frozen) {
            if (!MapScreen.spotlightOn) {
                map.updateObjects();
            }
        }

        // A scene started by checkTriggers earlier in this frame gets its first runScene call now.
        if (active) {
            runScene(eventArg);
        }

        // Stage 36 bypasses locked and the animating, frozen and spotlight tests for enemies and
        // NPCs. Sprites update whenever the lock test passes, even during a switch animation.
        if (!locked || stage == 36) {
            if ((!animating && !frozen && (!MapScreen.spotlightOn || !Enemy.chargeFlag)) || stage == 36) {
                updateEnemies();
                updateNpcs();
            }
            updateSprites();
        }
        if (!locked) {
            if (!MapScreen.spotlightOn && !messageShown) {
                // Camera follow is skipped while a scene's messageShown is set, so panCameraTo
                // drives the camera then.
                map.followCamera(sprites[playerIndex].drawX + MapScreen.tileWidth / 2, sprites[playerIndex].drawY + MapScreen.tileWidth / 4);
            }
        }

        checkExits();

        // Runs after the follow, so shake and clamping apply to this frame's final camera y.
        updateScroll();

        // Linking runs before the switch, so a member linked this frame already counts when
        // switchCharacter picks the next leader.
        updateChain();

        // switchCharacter runs before advanceCursor and updateSkillIcons, so a switch and a cursor step in
        // the same frame both use the new character.
        if (switchRequested) {
            switchCharacter();
        }

        if (forward || backward) {
            advanceCursor();
        }

        // advanceCursor sets skillIconsStale, so updateSkillIcons runs in the same frame as the step.
        if (skillIconsStale) {
            updateSkillIcons();
        }
        // animateStep returns at once unless a switch has set animating.
        animateStep(sprites[playerIndex].x, sprites[playerIndex].y);
    }

    // Plays the character switch animation, one frame per call.
    public void animateStep(int x, int y) {
        if (!animating) {
            return;
        } else {
            byte[][] frames = {{0, 0, 22, 7}, {0, 7, 25, 11}, {26, 0, 32, 24}, {58, 0, 32, 29}, {0, 24, 30, 11},
                    {30, 24, 28, 8}};

            byte[] frameOrder = {0, 1, 2, 3, 4, 5};

            byte[] offsetsX = {-3, -5, -8, -8, -7, -6};

            byte[] offsetsY = {-24, -20, -7, 0, 0, 0};

            // In mode 3 both followers are hidden on step 0 and the new leader shown on step 2;
            // mode 2 hides only order[1]. Other modes only draw.
            if (defaultMode == 3) {
                if (animFrame == 0) {
                    sprites[order[1]].hidden = true;
                    sprites[order[2]].hidden = true;
                }

                if (animFrame == 2) {
                    sprites[order[0]].hidden = false;
                }
            } else if (defaultMode == 2) {
                if (animFrame == 0) {
                    sprites[order[1]].hidden = true;
                }

                if (animFrame == 2) {
                    sprites[order[0]].hidden = false;
                }
            }

            // Step n draws frame n at the given point plus offsetsX[n] and offsetsY[n]; step 0,
            // for example, is drawn 3 left and 24 up.
            Collision.drawRegion(92, x + offsetsX[animFrame], y + offsetsY[animFrame], frames[frameOrder[animFrame]], 36, 0, y + 31);

            // Six calls finish the animation: animFrame runs 0 to 5, then returns to 0 and
            // animating clears, which lets sendCommand pass keys again.
            ++animFrame;
            if (animFrame >= frameOrder.length) {
                animFrame = 0;
                animating = false;
                return;
            }
        }
    }

    /**
     * Maps character and cursor to a chargeRate. Any pair not listed leaves chargeRate unchanged.
     */
    public void setChargeRate() {
        switch (playerIndex) {
            case 0:

                // Example: character 2 with cursor 2 gives 10, so drawStatus fills charge 10, 20,
                // 30, 40 in four draws; character 0 with cursor 1 gives 2 and needs twenty.
                if (cursor == 0) {
                    chargeRate = 7;
                }
                if (cursor == 1) {

                    chargeRate = 2;
                }

                break;

            case 1:

                if (cursor == 0) {
                    chargeRate = 3;
                }
                if (cursor == 1) {

                    chargeRate = 2;
                }

                break;

            case 2:
                if (cursor == 0) {
                    chargeRate = 3;
                }
                if (cursor == 1) {

                    chargeRate = 1;
                }
                if (cursor == 2) {

                    chargeRate = 10;
                }

                break;
        }
    }

    /**
     * Works out the neighbours of cursor with wrap-around. With count 3 and cursor 0: nextCursor
     * 1, prevCursor 2. count must be at least 1, because 0 would make % divide by zero.
     */
    public void updateSkillIcons() {
        // count is the controlled character's level, so level is the number of skill entries the
        // cursor can reach.
        byte count = sprites[playerIndex].level;
        if (count == 1) {
            prevCursor = 0;
            nextCursor = 0;
        } else {
            nextCursor = (byte) ((cursor + 1) % count);
            // Backward wrap: cursor 0 with count 4 gives (0 + 4 − 1) % 4 = 3.
            prevCursor = (byte) ((cursor - 1 < 0 ? cursor + count - 1 : cursor - 1) % count);
        }

        // skillIcons sizes are 2, 4 and 3, so cursor, nextCursor and prevCursor must stay below these
        // lengths. If playerIndex is outside 0..2, skillIcons keeps its previous contents.
        switch (playerIndex) {
            case 0:
                skillIcons = new byte[]{0, 2};
                break;
            case 1:
                skillIcons = new byte[]{0, 4, 10, 12};
                break;
            case 2:
                skillIcons = new byte[]{0, 8, 6};
                break;
        }

        // Example: character 1, cursor 1, level 4 gives skillIcon 4, next index 2 giving 10 + 1 =
        // 11, and previous index 0 giving 1. Even values select the 17 by 17 iconRects rows and
        // odd values the 12 by 12 rows, so the current icon is drawn large and its neighbours
        // small.
        skillIcon = skillIcons[cursor];
        // The neighbouring entries are stored plus 1. skillIcon is stored as is.
        nextSkillIcon = (byte) (skillIcons[nextCursor] + 1);
        prevSkillIcon = (byte) (skillIcons[prevCursor] + 1);

        // Cleared so this runs once per request from tick.
        skillIconsStale = false;
    }

    /**
     * Same wrap rule as updateSkillIcons, driven by the forward flag; with count 3 and cursor 0, a
     * backward step gives 2.
     */
    public void advanceCursor() {
        byte count = sprites[playerIndex].level;
        if (count == 1) {
            cursor = 0;
        } else if (forward) {
            cursor = (byte) ((cursor + 1) % count);
        } else {
            cursor = (byte) ((cursor - 1 < 0 ? cursor + count - 1 : cursor - 1) % count);
        }
        forward = false;
        backward = false;
        // Asks tick to rebuild the turn data in the same frame.
        skillIconsStale = true;
        // The charge bar restarts from 0 on every step.
        charge = 0;
    }

    // Hands control to the next character of the party.
    public void switchCharacter() {
        // Each character keeps its own cursor, which the end of this method restores.
        roleStates[playerIndex] = cursor;
        // Only capacity 3 changes the party; with another capacity just the cursor save and
        // restore and the icon rebuild below run.
        if (capacity == 3) {
            byte temp;
            // Mode 3 rotates the order left: {0, 1, 2} becomes {1, 2, 0}. The new leader takes the
            // old leader's x, y, draw position and direction (the old leader is now order[2]) and
            // the switch animation starts.
            if (defaultMode == 3) {
                temp = order[1];
                order[1] = order[2];
                order[2] = order[0];
                order[0] = temp;

                playerIndex = order[0];

                sprites[playerIndex].x = sprites[order[2]].x;
                sprites[playerIndex].y = sprites[order[2]].y;
                sprites[playerIndex].drawX = sprites[order[2]].drawX;
                sprites[playerIndex].drawY = sprites[order[2]].drawY;
                sprites[playerIndex].direction = sprites[order[2]].direction;

                animating = true;
                switchRequested = false;
                statusPhase = 0;

            }
            // A separate if, but the mode 3 branch does not change defaultMode, so at most one
            // branch runs per call.
            if (defaultMode == 2) {
                // other is the member missing from order[0..1], since the three indexes sum to 3.
                // Example {0, 1}: other is 2 and (0 + 1) % 3 = 1, so the pair swaps to {1, 0};
                // next time (1 + 1) % 3 = 2 equals other, so control moves to 2 alone and the mode
                // drops to 1 without animation.
                byte other = (byte) (3 - order[0] - order[1]);
                if ((order[0] + 1) % 3 != other) {
                    temp = order[1];
                    order[1] = order[0];
                    order[0] = temp;
                    playerIndex = order[0];

                    sprites[playerIndex].x = sprites[order[1]].x;
                    sprites[playerIndex].y = sprites[order[1]].y;
                    sprites[playerIndex].drawX = sprites[order[1]].drawX;
                    sprites[playerIndex].drawY = sprites[order[1]].drawY;
                    sprites[playerIndex].direction = sprites[order[1]].direction;

                    animating = true;

                } else {
                    playerIndex = other;
                    defaultMode = 1;
                }

                switchRequested = false;
                statusPhase = 0;
            } else if (defaultMode == 1) {

                // With chainCount 2 the step goes back to mode 2: if order[0] is the next index
                // after the current character, control just moves there; otherwise the pair swaps
                // and the new leader takes the old one's place with the animation.
                if (chainCount == 2) {
                    if ((playerIndex + 1) % 3 == order[0]) {
                        playerIndex = order[0];

                        defaultMode = 2;
                    } else {
                        defaultMode = 2;
                        temp = order[1];
                        order[1] = order[0];
                        order[0] = temp;
                        playerIndex = order[0];

                        sprites[playerIndex].x = sprites[order[1]].x;
                        sprites[playerIndex].y = sprites[order[1]].y;
                        sprites[playerIndex].drawX = sprites[order[1]].drawX;
                        sprites[playerIndex].drawY = sprites[order[1]].drawY;
                        sprites[playerIndex].direction = sprites[order[1]].direction;

                        animating = true;
                    }
                }
                // chainCount 3 steps to the next index in mode 1 without moving anyone or
                // animating.
                if (chainCount == 3) {
                    playerIndex = (byte) ((playerIndex + 1) % 3);
                    defaultMode = 1;
                }

                switchRequested = false;
                statusPhase = 0;

            }
        }

        // Restores the arriving character's saved cursor; it has to come before updateSkillIcons,
        // which indexes by cursor.
        cursor = roleStates[playerIndex];

        updateSkillIcons();

        charge = 0;

    }

    /**
     * An NPC with an enabled event and an eventId other than -1 starts that event through active
     * and eventArg; runScene runs it each update. Any other NPC opens its dialogue instead.
     */
    public void loadEvent() {

        // eventIndex is set by grabBlock, which runs during paint while the player stands facing
        // an NPC hotspot.
        short dialogId = npcs[eventIndex].dialogId;
        byte speakerId = npcs[eventIndex].speakerId;
        byte portrait = npcs[eventIndex].portraitIndex;

        if (npcs[eventIndex].blinking && npcs[eventIndex].variant != -1) {
            eventArg = npcs[eventIndex].variant;
            active = true;
        } else {
            openDialog(dialogId, speakerId, portrait);
        }

    }

    public void openDialog(int dialogId, int speakerId, int portrait) {

        // Switches MainCanvas to state 10 directly. The ids are narrowed to short and byte, so
        // dialogId must fit 16 bits and the others 8; runScene's clock stands still while state 10
        // holds.
        MainCanvas.menuIndex = 0;
        MainCanvas.currentState = 10;
        canvas.dialogId = (short) dialogId;
        canvas.speakerId = (byte) speakerId;
        canvas.portraitIndex = (byte) portrait;

    }

  public static final byte STEP_SIZE = 4;
  /**
   * shieldOn and invulnerable both block hurtPlayer while set.
   */
  boolean shieldOn = false;
  int count = 0;
  public static boolean invulnerable = false;
  public static final byte ON = 1;
  public static final byte OFF = 0;
  /**
   * updateObjects acts on a tile 44 overlap only while this is set, and clears it when it does.
   */
  boolean teleportArmed = false;


  public void updateScroll()
  {
    // shakeTimer counts down and alternates the camera by -2 on odd values and +2 on even ones.
    // Starting at 4 gives -2, +2, -2, +2, so an even start ends back where it began.
    if (shakeTimer > 0) {
      shakeTimer = (byte)(shakeTimer - 1);
      map.cameraY = ((short)(shakeTimer % 2 == 0 ? map.cameraY + 2 : map.cameraY - 2));
    }
    // The lower clamp runs first and the upper one last, so on a map shorter than the view the
    // upper bound wins and cameraY can end negative.
    map.cameraY = ((short)Math.max(map.cameraY, 0));
    map.cameraY = ((short)Math.min(map.cameraY, map.mapSize[1] * map.tileHeight - map.viewHeight));
  }
  
  /**
   * Calls followCamera with the point, then works out the target: x minus marginX and y minus
   * marginY, each clamped to 0 and the map size minus the view size. It returns true once the
   * camera is within 6 pixels of that target on both axes; a camera at 100 with target 104 differs
   * by 4 and counts as there. Callers repeat it each frame until it returns true.
   */
  public boolean panCameraTo(int x, int y)
  {
    map.followCamera(x, y);
    // Both Actor move flags are set on every call, as activate and applyAction also do before they
    // pan.
    Actor.canMoveX = true;
    Actor.canMoveY = true;
    short targetX = (short)Math.max((short)(x - map.marginX), 0);
    targetX = (short)Math.min(targetX, map.mapSize[0] * map.tileWidth - map.viewWidth);
    short targetY = (short)Math.max((short)(y - map.marginY), 0);
    targetY = (short)Math.min(targetY, map.mapSize[1] * map.tileHeight - map.viewHeight);
    if ((Math.abs(map.cameraX - targetX) < 6) && 
      (Math.abs(map.cameraY - targetY) < 6)) {
      return true;
    }
    return false;
  }
  
  // Integer square root of number * 10000 by Newton's method
  public static final long sqrt(long number)
  {
    // Starts from 10000 and stops when the next estimate is no smaller. Example number 2: scaled
    // 20000, estimates 10000, 5001, 2502, 1254, 634, 332, 196, 149, 141, then 141 again, so 141 is
    // returned, √2 with two decimals as an integer. Zero and negative input return 0.
    if (number > 0L) {
      long scaled = number * 10000L;
      long divisor = 10000L;
      long result;
      do
      {
        result = divisor;
        divisor = (scaled / divisor + divisor) >> 1;
      }
      while (divisor < result);
      return result;
    }
    return 0L;
  }
  

  public int randomInt(int max)
  {
    // The remainder is taken by max + 1, so with max 5 the divisor is 6; max must not be -1, which
    // would divide by zero.
    return Math.abs(random.nextInt()) % (max + 1);
  }
  

  /**
   * Finds an object of typeId touched by one of the Actor.effects entries, newest entry first, and
   * returns its index or -1. Only types 2 and 38 have sizes and tests; other types never match.
   * The object scan stops at the first hit.
   */
  public int findTrigger(int typeId)
  {
    if (map.objects == null) return -1;
    int numZones = Actor.effects.size();
    int objIndex = 0;
    
    while (objIndex < map.objects.length)
    {
      if (typeId == map.objects[objIndex][2])
      {
        switch (typeId) {
        case 2: 
          hitWidth = 20;
          hitHeight = 20;
          break;
        case 38: 
          hitWidth = 22;
          hitHeight = 24;
          break;
        }
        
        for (int j = numZones - 1; j >= 0; j--) {
          // Entries are int arrays whose first two values are a position; type 38 tests a 16 by 16
          // box there, and only for character 0 against an object in state 2.
          int[] zoneData = (int[])Actor.effects.elementAt(j);
          
          if (typeId == 38) {
            int zoneX = zoneData[0];
            int zoneY = zoneData[1];
            if ((Collision.intersects(zoneX, zoneY, 16, 16, map.objects[objIndex][0], map.objects[objIndex][1], hitWidth, hitHeight)) && (playerIndex == 0 && 
              (map.objects[objIndex][3] == 2)))
            {
              spawnEffect(map.objects[objIndex][0], map.objects[objIndex][1] - 1, 9, 0);
              
              return objIndex;
            }
          }
          if ((typeId == 2) && (map.objects[objIndex][3] == 0)) {
            // For type 2 the entry box grows to 24 by 24, shifted 4 left and 4 down, and only
            // character 1 counts; the marker effect is skipped while locked, but the index is
            // still returned.
            int hitBoxX = zoneData[0] - 4;
            int hitBoxY = zoneData[1] + 4;
            if ((Collision.intersects(hitBoxX, hitBoxY, 24, 24, map.objects[objIndex][0] - 2, map.objects[objIndex][1] + 2, hitWidth, hitHeight)) && (playerIndex == 1)) {
              if (!locked) {
                spawnEffect(map.objects[objIndex][0] + 2, map.objects[objIndex][1] - 19, 1, 0);
                markerShown = true;
              }
              
              return objIndex;
            }
            
          }
        }
      }
      
      objIndex++;
    }
    
    return -1;
  }
  

  /**
   * Returns the first object of typeId hit by the controlled character's attack box on an attack
   * frame, or -1. setHitBox runs first so attackX to attackHeight match the current clip. Type 2
   * needs character 0, type 29 character 1, and both need object state 0.
   */
  public int findItem(int typeId)
  {
    if (map.objects == null) { return -1;
    }
    sprites[playerIndex].setHitBox(playerIndex, sprites[playerIndex].clipIndex);
    for (int objIndex = 0; objIndex < map.objects.length; objIndex++) {
      if (typeId == map.objects[objIndex][2]) {
        switch (typeId) {
        case 2: 
          hitWidth = 6;
          hitHeight = 6;
          break;
        case 29: 
          hitWidth = 10;
          hitHeight = 26;
        }
        
        // Attack frames are 16, 20, 24 for character 0; 19, 23, 27 for 1; 24, 35, 30 for 2.
        // resolveAttacks keeps its own list, with 25, 31 and 36 for character 2, so a change to
        // attack frames touches both places.
        if (((playerIndex == 0) && ((sprites[playerIndex].clipIndex == 16) || (sprites[playerIndex].clipIndex == 20) || (sprites[playerIndex].clipIndex == 24))) || ((playerIndex == 1) && ((sprites[playerIndex].clipIndex == 19) || (sprites[playerIndex].clipIndex == 23) || (sprites[playerIndex].clipIndex == 27))) || ((playerIndex == 2) && ((sprites[playerIndex].clipIndex == 24) || (sprites[playerIndex].clipIndex == 35) || (sprites[playerIndex].clipIndex == 30))))
        {
          int attackLeft = sprites[playerIndex].x + sprites[playerIndex].attackX;
          int attackTop = sprites[playerIndex].y + sprites[playerIndex].attackY;
          // The object box starts 3 right and 3 up of its stored position, with the size chosen
          // above.
          if (Collision.intersects(attackLeft, attackTop, sprites[playerIndex].attackWidth, sprites[playerIndex].attackHeight, map.objects[objIndex][0] + 3, map.objects[objIndex][1] - 3, hitWidth, hitHeight))
          {
            if (typeId == 2) {
              if ((map.objects[objIndex][3] == 0) && (playerIndex == 0)) {
                // markerShown is static, so the marker appears once until a finished effect clears it.
                if (!markerShown) {
                  spawnEffect(map.objects[objIndex][0] + 2, map.objects[objIndex][1] - 19, 1, 0);
                  markerShown = true;
                }
                return objIndex;
              }
            }
            if ((typeId == 29) && (map.objects[objIndex][3] == 0) && 
              (playerIndex == 1)) {
              return objIndex;
            }
          }
        }
      }
    }
    
    return -1;
  }
  

  public void hurtPlayer(int damage)
  {
    // A hit sets recoverTimer to 24, and this guard ignores any further damage until that timer is
    // back at 0.
    if ((sprites[playerIndex].recoverTimer == 0) && (!shieldOn) && (!invulnerable) && (!map.spotlightOn))
    {
      // damage is the amount of hp taken. The HUD mark uses the count after the deduction: hp
      // going from 3 to 2 places it at cameraX + 81.
      sprites[playerIndex].hp -= damage;
      // Effect 2 uses image 103 and starts with the same rectangle drawStatus uses for an hp pip,
      // hudRects[9].
      spawnEffect(sprites[playerIndex].x + 2, sprites[playerIndex].y - 20, 1, 0);
      spawnEffect(map.cameraX + 69 + sprites[playerIndex].hp * 6, map.cameraY + 14, 2, 0);
      map.showFlash = true;
      sprites[playerIndex].recoverTimer = 24;
    }
  }
  
  /**
   * Runs hazard and pickup checks for the controlled character, then, while its hp is above 0,
   * enemy contact damage by kind and contact with overlay items; at hp 0 or below it only moves
   * the character into state 7. Each findTileOfType call rescans the objects, and since the first
   * hit sets recoverTimer, further hazards in the same frame do nothing.
   */
  private void updateObjects()
  {
    // Returns only when both enemies and objects are missing.
    if ((enemies == null) && (map.objects == null)) {
      return;
    }
    


    if (findTileOfType((byte)22) != -1) {
      hurtPlayer(1);
    }
    if (findTileOfType((byte)38) != -1) {
      hurtPlayer(1);
    }
    // Type 59 also forces state 17, which type 59's own test and the enemy loop both exclude, so
    // the character cannot be hit again by them while in that state.
    if (findTileOfType((byte)59) != -1) {
      hurtPlayer(1);
      sprites[playerIndex].setState((byte)17);
    }
    // Overlapping a tile 44 object while teleportArmed is set acts on every other tile 44 object
    // with the same column 6 value: each gets effect 13, actors with column 8 at 1 standing on it
    // go to state 2, and kind 7 enemies on it not in state 6 or 7 go to state 6.
    if (findTileOfType((byte)44) != -1) {
      int m = findTileOfType((byte)44);
      if (teleportArmed) {
        for (int n = 0; n < map.objects.length; n++) {
          if ((map.objects[n][2] == 44) && (map.objects[n][6] == map.objects[m][6])) {
            if (n != m)
            {
              spawnEffect(map.objects[n][0] + 4, map.objects[n][1] - 8, 13, 0);
              if (map.actors != null) {
                for (int q = 0; q < map.actors.length; q++) {
                  if (map.actors[q][8] == 1)
                  {
                    if (Collision.intersects(map.actors[q][0], map.actors[q][1], 32, 32, map.objects[n][0], map.objects[n][1], 16, 16))
                    {
                      map.setActorState(q, (byte)2);
                    }
                  }
                }
              }
              
              if (enemies != null) {
                for (int e = 0; e < enemies.length; e++) {
                  if ((enemies[e].kind == 7) && (enemies[e].state != 7) && (enemies[e].state != 6) && 
                    (Collision.intersects(enemies[e].x + 4, enemies[e].y - 4, 24, 24, map.objects[n][0] + 4, map.objects[n][1] - 4, 24, 24)))
                  {
                    enemies[e].setAnimState((byte)6);
                  }
                }
                // In stage 36, when cinematicState[2] is 1 and its point overlaps the target, [2]
                // becomes 2 and [3] becomes 0, and enemies[0] turns toward it, direction 2 when
                // its x is above 112, else 3, and enters state 13.
                if ((stage == 36) && (Enemy.cinematicState[2] == 1) && 
                  (Collision.intersects(Enemy.cinematicState[0] + 4, Enemy.cinematicState[1] - 4, 24, 24, map.objects[n][0] + 4, map.objects[n][1] - 4, 24, 24)))
                {
                  Enemy.cinematicState[3] = 0;
                  Enemy.cinematicState[2] = 2;
                  enemies[0].direction = ((byte)(Enemy.cinematicState[0] > 112 ? 2 : 3));
                  enemies[0].setAnimState((byte)13);
                }
              }
            }
          }
          
          // Cleared inside the loop, but the loop condition does not test it, so all objects are
          // still visited in this call and the flag is off afterwards.
          teleportArmed = false;
        }
      }
    }
    

    // findItem runs twice, once to test and once for the index, repeating setHitBox and the scan;
    // the object found gets column 3 set to 2.
    if (findItem(29) != -1) {
      map.objects[findItem(29)][3] = 2;
    }
    if (findTileOfType((byte)24) != -1) {
      int n = findTileOfType((byte)24);
      // maxHp is capped at 6. At the cap, neither maxHp nor hp grows, but the pickup is still
      // consumed.
      if (sprites[playerIndex].maxHp != 6) {
        sprites[playerIndex].maxHp++;
        sprites[playerIndex].hp++;
      }
      spawnEffect(sprites[playerIndex].x - 1, sprites[playerIndex].y - 11, 5, 0);
      map.objects[n][3] = 1;
      

      // Records which stage's pickup was taken as a story flag: stage 12 sets 11, 13 sets 20, 16
      // sets 21, 110 sets 22, 112 sets 23 and 34 sets 29.
      if (stage == 12) {
        cells[11][1] = 1;
      } else if (stage == 13) {
        cells[20][1] = 1;
      } else if (stage == 16) {
        cells[21][1] = 1;
      } else if (stage == 110) {
        cells[22][1] = 1;
      } else if (stage == 112) {
        cells[23][1] = 1;
      } else if (stage == 34) {
        cells[29][1] = 1;
      }
    }
    
    // An actor under the character's 16 by 8 box hurts it when the actor's column 10 is 1.
    if (map.findActorInRect(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8) != -1)
    {
      int n = map.findActorInRect(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8);
      if (map.actors[n][10] == 1) hurtPlayer(1);
    }
    
    // With no hp left, no further damage checks run, and the actor is put in state 7 once,
    // through setState, so the death animation starts at its first frame.
    if (sprites[playerIndex].hp > 0) {
      // itemCount is read before the loops and items are visited from the end, so a
      // removeElementAt during the loop never shifts an entry not yet visited.
      int itemCount = items.size();
      for (int u = 0; u < enemies.length; u++) {
        if ((sprites[playerIndex].recoverTimer == 0) && (sprites[playerIndex].state != 7) && (sprites[playerIndex].state != 17))
        {
          // Each kind has its own box and timing: kind 1 in state 8 on frames 19, 23 or 26 after
          // setBox refreshes its box; kind 6 in state 8 over a 32 by 24 box; kind 2 and kind 0 in
          // state 8 only on animStep 23 and 13; kind 7 on any contact unless in state 7; kind 5
          // through the shared cinematicState point.
          switch (enemies[u].kind) {
          case 1: 
            enemies[u].setBox(1, enemies[u].frame);
            
            if ((enemies[u].state == 8) && (Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, enemies[u].x + enemies[u].offsetX, enemies[u].y + enemies[u].offsetY, enemies[u].width, enemies[u].height)))
            {
              if ((enemies[u].frame == 19) || (enemies[u].frame == 23) || (enemies[u].frame == 26)) {
                hurtPlayer(1);
              }
            }
            break;
          case 6: 
            if ((enemies[u].state == 8) && (Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, enemies[u].x - 8, enemies[u].y + 4, 32, 24))) {
              hurtPlayer(1);
            }
            break;
          case 5: 
            if ((enemies[u].aiMode == 1) && (Enemy.cinematicState[2] == 6) && (Enemy.cinematicState[3] == 2) && 
              (Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, Enemy.cinematicState[0], Enemy.cinematicState[1], 32, 32)))
            {
              hurtPlayer(1);
              sprites[playerIndex].setState((byte)17);
            }
            


            break;
          case 2: 
            if ((enemies[u].state == 8) && (Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, enemies[u].x - 16, enemies[u].y + 8, 48, 24)))
            {
              if (enemies[u].animStep == 23) {
                hurtPlayer(1);
                sprites[playerIndex].setState((byte)17);
              }
            }
            break;
          case 0: 
            if ((enemies[u].state == 8) && (Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, enemies[u].x - 25, enemies[u].y + 25, 66, 58)))
            {
              if (enemies[u].animStep == 13) hurtPlayer(1);
            }
            break;
          case 7: 
            if ((enemies[u].state != 7) && (Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, enemies[u].x + 1, enemies[u].y - 1, 30, 30)))
            {
              hurtPlayer(1);
              sprites[playerIndex].setState((byte)17);
            }
            
            break;
          }
        }
      }
      
      for (int n = itemCount - 1; n >= 0; n--) {
        int[] item = (int[])items.elementAt(n);
        switch (item[2]) {
        // Type 102 hurts only while its step counter in entry[7] is 6 and is not removed; types 32
        // and 95 are removed after a hit, with effect 10 at the spot.
        case 102: 
          if (Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, item[0] + 4, item[1] - 4, 8, 8))
          {
            if ((item[7] == 6) && 
              (sprites[playerIndex].recoverTimer == 0) && (sprites[playerIndex].state != 7))
            {
              hurtPlayer(1);
            }
          }
          

          break;
        case 32: 
          if (Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, item[0], item[1], 8, 8)) {
            if ((sprites[playerIndex].recoverTimer == 0) && (sprites[playerIndex].state != 7))
            {
              hurtPlayer(1);
              spawnEffect(item[0] - 8, item[1] + 8, 10, 0);
              items.removeElementAt(n);
            }
            
          }
          break;
        case 95: 
          if (Collision.intersects(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, item[0], item[1], 12, 12)) {
            if ((sprites[playerIndex].recoverTimer == 0) && (sprites[playerIndex].state != 7))
            {
              hurtPlayer(1);
              spawnEffect(item[0] - 8, item[1] + 8, 10, 0);
              items.removeElementAt(n);
            }
            
          }
          

          break;
        }
        
      }
      

    }
    else
    {
      if (sprites[playerIndex].state != 7) sprites[playerIndex].setState((byte) 7);
    }
  }
  
  /**
   * Lets effect entries of type 49 or 89 in Actor.effects stun enemies. Kind 5 must be in aiMode 2
   * and not in state 6, and is dropped to aiMode 0; kind 2 must be in state 5 or 12 and is turned
   * to face the zone. Every enemy is tested against every entry, newest first.
   */
  private void checkZoneHits()
  {
    if ((enemies == null) && (map.objects == null)) {
      return;
    }
    for (int e = 0; e < enemies.length; e++) {
      for (int zoneIndex = Actor.effects.size() - 1; zoneIndex >= 0; zoneIndex--) {
        int[] zone = (int[])Actor.effects.elementAt(zoneIndex);
        
        switch (zone[2]) {
        case 49: 
        case 89: 
          switch (enemies[e].kind) {
          case 5: 
            // Only aiMode-2 enemies not already in state 6 react, and they are reset to aiMode 0.
            if ((Collision.intersects(zone[0], zone[1], 16, 16, enemies[e].x, enemies[e].y, 16, 24)) && (enemies[e].state != 6) && 
              (enemies[e].aiMode == 2))
            {
              enemies[e].setAnimState((byte)6);
              enemies[e].aiMode = 0;
              spawnEffect(enemies[e].x + 3, enemies[e].y - 14, 1, 0);
            }
            


            break;
          case 2: 
            if ((Collision.intersects(zone[0], zone[1], 16, 16, enemies[e].x, enemies[e].y, 16, 16)) && ((enemies[e].state == 5) || (enemies[e].state == 12)))
            {
              // Compares centres: a zone at x 100 and an enemy at x 96 give 108 ≥ 104, so the
              // enemy gets direction 2.
              if (zone[0] + 8 >= enemies[e].x + 8) {
                enemies[e].direction = 2;
              } else {
                enemies[e].direction = 3;
              }
              enemies[e].setAnimState((byte)6);
              
              spawnEffect(enemies[e].x + 3, enemies[e].y - 25, 1, 0);
            }
            
            break;
          }
          
          break;
        }
      }
    }
  }
  
  /**
   * Called by resolveAttacks on each update while pendingObject is set.
   */
  public void activate(byte objIndex)
  {
    if (busy) { return;
    }
    if (activationPending) {
      locked = true;
      Actor.canMoveX = true;
      Actor.canMoveY = true;
      // Runs once per call while pending. The object changes state only after the camera has
      // settled on it, and busy then blocks further runs until MapScreen clears it.
      if (panCameraTo(map.objects[objIndex][0], map.objects[objIndex][1])) {
        map.setObjectState(objIndex, (byte)0);
        map.objects[objIndex][8] = 1;
        busy = true;
        activationPending = false;
        pendingObject = -1;
      }
    }
  }





	/*----------------------------------------------------------------------------------------------*/
	/* INTERACTION---METHODS                                                                       */
	/*----------------------------------------------------------------------------------------------*/

	public void applyAction(byte id, byte kind)
	{
		// Finds an object hit by the attack (kind 0, through findItem) or by an effect entry (kind
		// 1, through findTrigger) and changes object states by its columns 9, 10 and 12. Column 9
		// of 0 switches it on at once and a linked idle sibling off. Otherwise a non-zero column
		// 10 leads to a hand-over or a counter, and column 10 of 0 switches the partner only after
		// the camera reaches it. Nothing happens while busy.
		int objIndex;

		if (kind == 0)
		{
			objIndex = findItem(id);
		}
		else
		{
			objIndex = findTrigger(id);
		}

		if ((objIndex != -1) && !busy)
		{
			// AUTOMATIC---OBJECTS------------------------------------------------------------>>>
			if (map.objects[objIndex][9] == 0)
			{
				// ACTIVATE---OBJECT////////////////////////////////////////////////////////////
				map.setObjectState((byte) objIndex, (byte) 1);

				if (map.findIdleSibling((byte) objIndex) != -1)
				{
					// DEACTIVATE---OBJECT//////////////////////////////////////////////////////
					int linked = map.findIdleSibling((byte) objIndex);
					map.setObjectState((byte) linked, (byte) 0);

					// SYNCHRONIZED---OBJECTS///////////////////////////////////////////////////
					if (map.objects[linked][12] != 0)
					{
						// A non-zero column 12 on the sibling marks a pair: the object right after
						// it in the array is toggled between 0 and 1, the same rule handleSwapTile
						// uses.
						map.setObjectState((byte) (linked + 1), ((map.objects[linked + 1][3] == 0) ? (byte) 1 : ((byte) 0)));
					}
				}
			}

			// MANUAL---OBJECTS---------------------------------------------------------------->>>
			else
			{
				// SINGLE---INSTANCE////////////////////////////////////////////////////////////
				if (map.objects[objIndex][10] != 0)
				{
					// MANUAL---OBJECTS////////////////////////////////////////////////////////
					if (map.objects[objIndex][12] == 0)
					{
						if (map.isSingleInstance(objIndex))
						{
							// DEACTIVATE/ACTIVATE//////////////////////////////////////////////
							if (map.findIdleSibling((byte) objIndex) != -1)
							{
								locked = true;
								map.objects[objIndex][8] = 1;

								// DELETE---OTHER---INSTANCE////////////////////////////////////
								int linked = map.findIdleSibling((byte) objIndex);
								// Both the hand-over and busy depend on being near the partner,
								// while locked and column 8 are set whatever the distance.
								if (panCameraTo(map.objects[linked][0], map.objects[linked][1]))	// Must---be---near!
								{
									map.activateLinked(objIndex, (byte) 1);
									map.setObjectState((byte) linked, (byte) 0);
									isVisible = false;				// Sets---function---for---next---cycle.
									map.objects[linked][8] = 1;
									busy = true;
								}
							}
						}

						// SEVERAL---INSTANCES/////////////////////////////////////////////////
						else
						{
							// counterValue is loaded from column 10 only when the counter is not
							// already shown; paint then counts it down.
							map.setObjectState((byte) objIndex, (byte) 2);

							// START---FUNCTION---FOR---NEXT---CYCLE
							if (!isVisible)
							{
								counterValue = map.objects[objIndex][10];
								isVisible = true;
							}
						}
					}
				}

				// MANUAL---ACTION---SIMPLE-------------------------------------------------->>>
				else
				{
					// FULFILL---CONDITION*////////////////////////////////////////////////////////////////////////
					locked = true;
					Actor.canMoveX = true;
					Actor.canMoveY = true;
					map.objects[objIndex][8] = 1;

					// DEACTIVATE--------------------------------------------------------------->> ACTIVATE<<< //
					if (map.findIdleSibling((byte) objIndex) != -1)
					{
						int linked = map.findIdleSibling((byte) objIndex);
						if (panCameraTo(map.objects[linked][0], map.objects[linked][1]))	// Must---be---near!
						{
							// SINGLE---INSTANCE////////////////////////////////////////////////
							if (map.objects[objIndex][12] != 0)
							{
								map.setObjectState((byte) objIndex, (byte) 2);

								// START---FUNCTION---FOR---NEXT---CYCLE
								if (!isVisible)
								{
									// This path loads the counter from column 11 instead of column
									// 10.
									counterValue = map.objects[objIndex][11];
									isVisible = true;
								}
							}

							// ACTIVATE//////////////////////////////////////////
							else
							{
								map.setObjectState((byte) objIndex, (byte) 1);
							}

							// Deactivate---Partner---(OPENED/CLOSED)**
							map.setObjectState((byte) linked, (byte) 0);
							map.objects[linked][8] = 1;
							busy = true;
						}
					}
				}

			}
		}
	}

	/**
	 * Handles the controlled character's attack for one update: type 2 objects through applyAction
	 * in both lookup kinds, a pending activation, then damage to enemies while the character is in
	 * state 8 on one of its attack frames. Kinds 0 and 1 lose hp on any hit, kind 1 is also
	 * knocked back, and kinds 2 and 5 only while in state 6. The damage is the character's power.
	 */
	private void resolveAttacks()
	{
		// Skipped only when neither enemies nor objects are loaded
		if ((enemies != null) || (MapScreen.objects != null))
		{
			// ATTACK---TRIGGERS------------------------>
			applyAction((byte) 2, (byte) 0);
			applyAction((byte) 2, (byte) 1);

			// ENEMIES----------------------------------------------------------->
			if (pendingObject != -1)
			{
				activate(pendingObject);
			}

			// The null test sits in the loop condition because this block also runs when objects
			// exist but enemies do not.
			for (int i = 0; enemies != null && i < enemies.length; i++)
			{
				if (sprites[playerIndex].state == 8)
				{
					if (enemies[i].state != 7)
					{
						if (((playerIndex == 0) && ((sprites[playerIndex].clipIndex == 16) || (sprites[playerIndex].clipIndex == 20) || (sprites[playerIndex].clipIndex == 24))) ||
							((playerIndex == 1) && ((sprites[playerIndex].clipIndex == 19) || (sprites[playerIndex].clipIndex == 23) || (sprites[playerIndex].clipIndex == 27))) ||
							((playerIndex == 2) && ((sprites[playerIndex].clipIndex == 25) || (sprites[playerIndex].clipIndex == 31) || (sprites[playerIndex].clipIndex == 36))))
						{
							// CONTACT---WITH---ENEMY**
							switch (enemies[i].kind)
							{
								case 0:
								case 1:
									if (Collision.intersects((sprites[playerIndex].x + sprites[playerIndex].attackX), (sprites[playerIndex].y + sprites[playerIndex].attackY), sprites[playerIndex].attackWidth, sprites[playerIndex].attackHeight, enemies[i].x, enemies[i].y, 16, 8))
									{
										// CONTACT///////////////////////////////////
										enemies[i].hp -= sprites[playerIndex].power;

										if (enemies[i].kind == 1)
										{
											// Rebote---con---spada
											spawnEffect((enemies[i].x - 1), (enemies[i].y - 12), 0, 0);
											enemies[i].direction = sprites[playerIndex].direction;
											// Enemy.hitTimer is shared by all enemies, so a later
											// knockback restarts it for every enemy.
											Enemy.hitTimer = 5;
											// Knockback takes the attacker's direction, set just
											// before the state change.
											enemies[i].setAnimState((byte) 6);
										}

										// ATTACK---WITH---WEAPON
										if (enemies[i].kind == 0)
										{
											spawnEffect((enemies[i].x - 1), (enemies[i].y - 12), 0, 0);
										}
									}
									break;

								case 2:
									if (Collision.intersects((sprites[playerIndex].x + sprites[playerIndex].attackX), (sprites[playerIndex].y + sprites[playerIndex].attackY), sprites[playerIndex].attackWidth, sprites[playerIndex].attackHeight, enemies[i].x, enemies[i].y, 16, 16))
									{
										// VULNERABILITY---RANGE////////////////////////
										if (enemies[i].state == 6)
										{
											spawnEffect((enemies[i].x + ((enemies[i].direction == 2) ? -14 : 12)), (enemies[i].y - 19), 0, 0);
											enemies[i].hp -= sprites[playerIndex].power;
										}
									}
									break;

								case 5:
									if (Collision.intersects((sprites[playerIndex].x + sprites[playerIndex].attackX), (sprites[playerIndex].y + sprites[playerIndex].attackY), sprites[playerIndex].attackWidth, sprites[playerIndex].attackHeight, enemies[i].x, enemies[i].y, 16, 16))
									{
										// VULNERABILITY---RANGES///////////////////////
										if (enemies[i].state == 6)
										{
											spawnEffect((enemies[i].x - 3), (enemies[i].y - 5), 0, 0);
											enemies[i].hp -= sprites[playerIndex].power;
										}
									}
									break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * One pass of interaction checks in a fixed order; tick() runs it before triggers and
	 * movement. tryAction, handleSwapTile and enterDoor act on actionRequested, swapRequested and
	 * doorRequested and clear them once used.
	 */
	public void update()
	{
		resolveAttacks();
		updateObjects();

		// OBJETOS-------------------------------------->>>
		tryAction();
		handleSwapTile();

		// FLAGS---------------------------------------->
		updateTileFlags();

		// COLLECT---ITEMS-------------------------------------->>>
		checkZoneHits();

		enterDoor();
	}

	/**
	 * Snaps the controlled character against actor grabbedBlock, chosen by canStep, on the side it
	 * faces: y = actor y + 8 facing 0, actor y − 32 facing 1, x = actor x + 32 facing 2, actor x −
	 * 16 facing 3. It then puts the character in state 87 and sets the actor's column 7.
	 */
	public void alignSprite()
	{
		switch (sprites[playerIndex].direction)
		{
			// TURN---SPRITE-----------------
			case 0:
				sprites[playerIndex].y = (map.actors[grabbedBlock][1] + 8);
				// Keeps the player's horizontal offset from the actor when facing up or down.
				// Cases 2 and 3 keep the vertical offset in offsetY when facing sideways.
				offsetX = (sprites[playerIndex].x - map.actors[grabbedBlock][0]);
				break;

			case 1:
				sprites[playerIndex].y = (map.actors[grabbedBlock][1] - 32);
				offsetX = (sprites[playerIndex].x - map.actors[grabbedBlock][0]);
				break;

			case 2:
				sprites[playerIndex].x = (map.actors[grabbedBlock][0] + 32);
				offsetY = (map.actors[grabbedBlock][1] - sprites[playerIndex].y);
				break;

			case 3:
				sprites[playerIndex].x = (map.actors[grabbedBlock][0] - 16);
				offsetY = (map.actors[grabbedBlock][1] - sprites[playerIndex].y);
				break;
		}

		// CHANGE---MODE
		if (defaultMode >= map.actors[grabbedBlock][6])
		{
			Actor.pushSpeed = 2;
		}
		else
		{
			Actor.pushSpeed = 0;
		}

		// CHANGE---ANIM
		sprites[playerIndex].setState((byte) 87);

		// SWAP---DELAY
		map.actors[grabbedBlock][7] = 1;
	}

	/**
	 * Looks for an NPC hotspot just in front of the standing character (state 5). On a hit it
	 * stores the index in eventIndex, puts that NPC in state 5 and turns it the opposite way: 0
	 * makes it face 1, 1 makes 0, 3 makes 2 and 2 makes 3. paint calls this every frame for the
	 * hint icon, so the NPC turns as soon as the player stands facing it.
	 */
	public boolean grabBlock()
	{
		if (sprites[playerIndex].state == 5)
		{
			switch (sprites[playerIndex].direction)
			{
				case 0:
					// Probe example with a tile width of 16: a character at 100, 200 facing 0
					// probes 108, 190.
					if (map.findHotspot((sprites[playerIndex].x + (MapScreen.tileWidth / 2)), (sprites[playerIndex].y - (MapScreen.tileWidth / 2) - 2)) != -1)
					{
						eventIndex = (byte) map.findHotspot((sprites[playerIndex].x + (MapScreen.tileWidth / 2)), (sprites[playerIndex].y - (MapScreen.tileWidth / 2) - 2));
						if (npcs[eventIndex].state != 5)
						{
							npcs[eventIndex].setState((byte) 5);
						}
						npcs[eventIndex].direction = 1;
						return true;
					}
					break;

				case 1:
					if (map.findHotspot((sprites[playerIndex].x + (MapScreen.tileWidth / 2)), (sprites[playerIndex].y + 2)) != -1)
					{
						eventIndex = (byte) map.findHotspot((sprites[playerIndex].x + (MapScreen.tileWidth / 2)), (sprites[playerIndex].y + 2));
						if (npcs[eventIndex].state != 5)
						{
							npcs[eventIndex].setState((byte) 5);
						}
						npcs[eventIndex].direction = 0;
						return true;
					}
					break;

				case 3:
					if (map.findHotspot((sprites[playerIndex].x + MapScreen.tileWidth + 2), (sprites[playerIndex].y - (MapScreen.tileWidth / 4))) != -1)
					{
						eventIndex = (byte) map.findHotspot((sprites[playerIndex].x + MapScreen.tileWidth + 2), (sprites[playerIndex].y - (MapScreen.tileWidth / 4)));
						if (npcs[eventIndex].state != 5)
						{
							npcs[eventIndex].setState((byte) 5);
						}
						npcs[eventIndex].direction = 2;
						return true;
					}
					break;

				case 2:
					if (map.findHotspot((sprites[playerIndex].x - 2), (sprites[playerIndex].y - (MapScreen.tileWidth / 4))) != -1)
					{
						eventIndex = (byte) map.findHotspot((sprites[playerIndex].x - 2), (sprites[playerIndex].y - (MapScreen.tileWidth / 4)));
						if (npcs[eventIndex].state != 5)
						{
							npcs[eventIndex].setState((byte) 5);
						}
						npcs[eventIndex].direction = 3;
						return true;
					}
					break;
			}
		}
		return false;
	}

	/**
	 * Works only for character 2, with mode above MODE_GAME, standing in state 5, not locked,
	 * spotlight off and isGuardBlocked false. It probes one point ahead and, if isInteractable
	 * says yes for either flag value, writes that point's tile-aligned cell into
	 * map.patrolPoints[0], one tile lower. paint calls it every frame, so patrolPoints changes
	 * while drawing.
	 */
	public boolean snapToTile()
	{
		if (!MapScreen.spotlightOn && !locked)
		{
			if ((playerIndex == 2) && (mode > MODE_GAME) && (sprites[playerIndex].state == 5) && !map.isGuardBlocked(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8))
			{
				// VARIABLES-----------------------------------------------------------------------------------------------//
				int playerX = sprites[playerIndex].x;
				int playerY = sprites[playerIndex].y;

				switch (sprites[playerIndex].direction)
				{
					case 0:
						// DETECT---WALL//////////////////////////////////////////////////////////////////////////
						if (map.isInteractable((playerX + 8), (playerY - 9), true) || map.isInteractable((playerX + 8), (playerY - 9), false))
						{
							// Drop---block------------------------------------------------------////////////////////

							// CALCULATE---BRICK*****************
							map.patrolPoints[0][0] = (short) ((((playerX + 8) / MapScreen.tileWidth) * MapScreen.tileWidth));
							// Example with a tile width of 16 and a probe at 108, 71: x becomes
							// 108 / 16 × 16 = 96 and y becomes 71 / 16 × 16 + 16 = 80.
							map.patrolPoints[0][1] = (short) ((((playerY - 9) / MapScreen.tileWidth) * MapScreen.tileWidth) + MapScreen.tileWidth);
							return true;
						}
						break;

					case 1:
						// DETECT---WALL//////////////////////////////////////////////////////////////////////////
						if (map.isInteractable((playerX + 8), (playerY + 1), true) || map.isInteractable((playerX + 8), (playerY + 1), false))
						{
							// Drop---block------------------------------------------------////////////////////////

							// CALCULATE---BRICK*******************
							map.patrolPoints[0][0] = (short) ((((playerX + 8) / MapScreen.tileWidth) * MapScreen.tileWidth));
							map.patrolPoints[0][1] = (short) ((((playerY + 1) / MapScreen.tileWidth) * MapScreen.tileWidth) + MapScreen.tileWidth);
							return true;
						}
						break;

					case 2:
						// DETECT---WALL//////////////////////////////////////////////////////////////////////////
						if (map.isInteractable((playerX - 1), (playerY - 4), true) || map.isInteractable((playerX - 1), (playerY - 4), false))
						{
							// Drop---block---------------------------------------////////////////////////////////

							// CALCULATE---BRICK*********************
							map.patrolPoints[0][0] = (short) ((((playerX - 1) / MapScreen.tileWidth) * MapScreen.tileWidth));
							map.patrolPoints[0][1] = (short) ((((playerY - 4) / MapScreen.tileWidth) * MapScreen.tileWidth) + MapScreen.tileWidth);
							return true;
						}
						break;

					case 3:
						// DETECT---WALL//////////////////////////////////////////////////////////////////////////
						if (map.isInteractable((playerX + 17), (playerY - 4), true) || map.isInteractable((playerX + 17), (playerY - 4), false))
						{
							// Drop---block----------------------------------////////////////////////////////////////

							// CALCULATE---BRICK*************************
							map.patrolPoints[0][0] = (short) ((((playerX + 17) / MapScreen.tileWidth) * MapScreen.tileWidth));
							map.patrolPoints[0][1] = (short) ((((playerY - 4) / MapScreen.tileWidth) * MapScreen.tileWidth) + MapScreen.tileWidth);
							return true;
						}
						break;
				}
			}
		}
		return false;
	}

	/**
	 * True only for character 2 standing and facing 0 in stage 113 or 32 while object 0 is in
	 * state 1 and the character sits just below it. Example: object at 100, 200 needs x + 8
	 * strictly between 108 and 124 and y − 10 strictly between 184 and 200.
	 */
	public boolean inDoorway()
	{
		if (playerIndex == 2)
		{
			if (sprites[playerIndex].state == 5)
			{
				if (sprites[playerIndex].direction == 0)
				{
					if ((stage == 113) || (stage == 32))
					{
						if (map.objects[0][3] == 1)
						{
							// CASTLE---DOOR---ON/////////////////////////////////////////
							if (((sprites[playerIndex].x + 8) > (map.objects[0][0] + 8)) && ((sprites[playerIndex].x + 8) < (map.objects[0][0] + 24)))
							{
								if (((sprites[playerIndex].y - 10) < map.objects[0][1]) && ((sprites[playerIndex].y - 10) > (map.objects[0][1] - 16)))
								{
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Both probes on the facing side must land on an actor; only the first probe's actor is then
	 * checked (column 10 not 1, column 8 not 2). grabbedBlock keeps that actor for alignSprite,
	 * and it is written even when the method then returns false.
	 */
	public boolean canStep()
	{
		// STEP-UP////////////////////////////////////////////////////////////////////////////////////////////////>>>
		if (sprites[playerIndex].state == 5)
		{
			switch (sprites[playerIndex].direction)
			{
				// STEP-UP/////////////////////////////////////
				case 0:
					if (map.findActorAt((sprites[playerIndex].x + 1), sprites[playerIndex].y - (MapScreen.tileWidth / 2) - 2) != -1)
					{
						if (map.findActorAt(((sprites[playerIndex].x + MapScreen.tileWidth) - 1), sprites[playerIndex].y - (MapScreen.tileWidth / 2) - 2) != -1)
						{
							// OVERLAPPED---CHARACTER-----------------
							grabbedBlock = (byte) map.findActorAt((sprites[playerIndex].x + 1), sprites[playerIndex].y - (MapScreen.tileWidth / 2) - 2);
							if ((map.actors[grabbedBlock][10] != 1) && (map.actors[grabbedBlock][8] != 2))
							{
								return true;
							}
						}
					}
					break;

				case 1:
					if (map.findActorAt((sprites[playerIndex].x + 1), (sprites[playerIndex].y + 2)) != -1)
					{
						if (map.findActorAt((sprites[playerIndex].x + MapScreen.tileWidth - 1), (sprites[playerIndex].y + 2)) != -1)
						{
							// OVERLAPPED---CHARACTER/////////////////////////////////////
							grabbedBlock = (byte) map.findActorAt((sprites[playerIndex].x + 1), (sprites[playerIndex].y + 2));
							if ((map.actors[grabbedBlock][10] != 1) && (map.actors[grabbedBlock][8] != 2))
							{
								return true;
							}
						}
					}
					break;

				case 2:
					if (map.findActorAt((sprites[playerIndex].x - 2), (sprites[playerIndex].y - 1)) != -1)
					{
						if (map.findActorAt(sprites[playerIndex].x - 2, sprites[playerIndex].y - (MapScreen.tileWidth / 2) + 1) != -1)
						{
							// OVERLAPPED---CHARACTER
							grabbedBlock = (byte) map.findActorAt((sprites[playerIndex].x - 2), (sprites[playerIndex].y - 1));
							if ((map.actors[grabbedBlock][10] != 1) && (map.actors[grabbedBlock][8] != 2))
							{
								return true;
							}
						}
					}
					break;

				case 3:
					if (map.findActorAt((sprites[playerIndex].x + MapScreen.tileWidth + 2), (sprites[playerIndex].y - 1)) != -1)
					{
						if (map.findActorAt((sprites[playerIndex].x + MapScreen.tileWidth + 2), (sprites[playerIndex].y - (MapScreen.tileWidth / 2) + 1)) != -1)
						{
							// OVERLAPPED---CHARACTER/////////////////////////////////////
							grabbedBlock = (byte) map.findActorAt((sprites[playerIndex].x + MapScreen.tileWidth + 2), (sprites[playerIndex].y - 1));
							if ((map.actors[grabbedBlock][10] != 1) && (map.actors[grabbedBlock][8] != 2))
							{
								return true;
							}
						}
					}
					break;
			}
		}
		return false;
	}

	/**
	 * Fills the status values from capacity and defaultMode. With capacity 3 in mode 1, the
	 * controlled character gets index × 2 and the others index × 2 + 1; playerIndex 1 gives 2, 5
	 * and 1. Mode 2 with order {2, 0} gives 4, 0 and 3 for the absent member 1; mode 3 with {0, 1,
	 * 2} gives 0, 2 and 4.
	 */
	public void computeFrameData()
	{
		// COMPUTE---ORDER
		if (capacity == 1)
		{
			frameData[0] = 0;
			frameData[1] = -1;	// NULL
			frameData[2] = -1;	// NULL
		}

		if (capacity == 2)
		{
			// COMPUTE---ORDER/////////////////////////////////////////////////////
			if (defaultMode == 1)
			{
				// With capacity 2 the values depend only on whether the controlled character is 0:
				// mode 1 gives 0, 3 or 2, 1, and mode 2 gives 0, 2 or 2, 0.
				frameData[0] = (byte) ((playerIndex == 0) ? 0 : 2);
				frameData[1] = (byte) ((playerIndex == 0) ? 3 : 1);
			}
			if (defaultMode == 2)
			{
				frameData[0] = (byte) ((playerIndex == 0) ? 0 : 2);
				frameData[1] = (byte) ((playerIndex == 0) ? 2 : 0);
			}
			frameData[2] = -1;	// NULL
		}

		if (capacity == 3)
		{
			// LEADER---ORDER
			if (defaultMode == 1)
			{
				frameData[0] = (byte) (playerIndex * 2);
				frameData[1] = (byte) ((((playerIndex + 1) % 3) * 2) + 1);
				frameData[2] = (byte) ((((playerIndex + 2) % 3) * 2) + 1);
			}

			// CUSTOM---ORDER
			else if (defaultMode == 2)
			{
				frameData[0] = (byte) (Game.order[0] * 2);
				frameData[1] = (byte) (Game.order[1] * 2);
				frameData[2] = (byte) (((3 - Game.order[0] - Game.order[1])) * 2 + 1);
			}

			// NORMAL/GROUP---ORDER
			else
			{
				frameData[0] = (byte) (Game.order[0] * 2);
				frameData[1] = (byte) (Game.order[1] * 2);
				frameData[2] = (byte) (Game.order[2] * 2);
			}
		}

		// COMPUTE---STATS---------------------------------->
		frameData[3] = (byte) sprites[playerIndex].hp;
		frameData[4] = (byte) sprites[playerIndex].maxHp;
	}

	boolean held = false;

	/**
	 * values come from computeFrameData: 0 to 2 pick party plates from hudRects at depths 4500,
	 * 4450 and 4400, each shifted 9 left and 3 up, and -1 skips one; values[4] sets the length of
	 * the hp frame and values[3] the number of pips. Example maxHp 3, hp 2: the frame caps sit at
	 * x + 69 and x + 87 with middles at 75 and 81, and pips are at 69 and 75.
	 */
	public void drawStatus(int x, int y, byte[] values) {
		byte[][] barRects = {{0, 0, 7, 12}, {7, 0, 6, 12}, {13, 0, 6, 12}};
		byte[][] iconRects = {{0, 0, 17, 17}, {54, 5, 12, 12}, {0, 17, 17, 17}, {36, 44, 12, 12}, {0, 35, 17, 17}, {49, 44, 12, 12}, {18, 18, 17, 17}, {36, 31, 12, 12}, {18, 36, 17, 17}, {49, 31, 12, 12}, {36, 0, 17, 17}, {36, 18, 12, 12}, {18, 0, 17, 17}, {49, 18, 12, 12}};
		byte[][] pipRects = {{0, 0, 19, 19}, {19, 0, 19, 19}, {38, 0, 19, 19}, {19, 0, 19, 19}};
		byte[][] hudRects = {{0, 0, 50, 14}, {50, 0, 50, 14}, {0, 14, 50, 14}, {50, 14, 50, 14}, {0, 28, 50, 14}, {50, 28, 50, 14}, {0, 42, 44, 7}, {0, 49, 40, 5}, {0, 54, 40, 5}, {45, 42, 13, 12}, {59, 43, 18, 16}, {78, 43, 17, 15}};
		Collision.drawRegion(103, x + 19, y + 22, hudRects[values[0]], 36, 0, 4500);
		if (values[1] != -1) {
			Collision.drawRegion(103, x + 10, y + 19, hudRects[values[1]], 36, 0, 4450);
		}

		if (values[2] != -1) {
			Collision.drawRegion(103, x + 1, y + 16, hudRects[values[2]], 36, 0, 4400);
		}

		Collision.drawRegion(103, x + 69, y + 22, hudRects[6], 36, 0, 4500);
		Collision.drawRegion(40, x + 69, y + 14, barRects[0], 36, 0, 4400);

		for(int i = 1; i < values[4]; ++i) {
			Collision.drawRegion(40, x + 75 + (i - 1) * 6, y + 14, barRects[1], 36, 0, 4400);
		}

		Collision.drawRegion(40, x + 75 + (values[4] - 1) * 6, y + 14, barRects[2], 36, 0, 4400);

		for(int i = 0; i < values[3]; ++i) {
			Collision.drawRegion(103, x + 69 + i * 6, y + 14, hudRects[9], 36, 0, 4500);
		}

		// The current icon and its neighbours come from skillIcon, nextSkillIcon and
		// prevSkillIcon, so updateSkillIcons must have run for the current character.
		Collision.drawRegion(93, x + 137, y + 21, iconRects[skillIcon], 36, 0, 4500);
		Collision.drawRegion(93, x + 155, y + 19, iconRects[nextSkillIcon], 36, 0, 4500);
		Collision.drawRegion(93, x + 124, y + 19, iconRects[prevSkillIcon], 36, 0, 4500);
		// pipFrame cycles 0, 1, 2, 3, showing the middle rectangle on steps 1 and 3.
		Collision.drawRegion(94, x + 136, y + 22, pipRects[pipFrame], 36, 0, 4500);
		if (charge == 40) {
			Collision.drawRegion(103, x + 72, y + 21, hudRects[8], 36, 0, 4550);
		} else {
			Collision.drawRegion(103, x + 72, y + 21, 0, 49, charge, 5, 36, 0, 4540);
		}

		pipFrame = (byte)((pipFrame + 1) % 4);
		// charge grows by chargeRate on every draw and is capped at 40. Below 40 only a clip of that
		// width is shown; at 40 the full sprite is drawn.
		charge = (byte)(charge + chargeRate);
		charge = (byte)Math.min(charge, 40);
	}

	/**
	 * Draws the status bar, the action hint and the counter in camera coordinates. Several hint
	 * tests write state as they run (canStep sets grabbedBlock, snapToTile patrolPoints, grabBlock
	 * eventIndex and NPC facing), and a true test skips the rest, so the order decides which of
	 * them run.
	 */
	final void paint(Graphics graphics, int x, int y) {
		this.setChargeRate();
		switch(this.statusPhase) {
			case 0:
				this.computeFrameData();
				// While statusPhase is 0, each paint uses the next offset, so the status bar slides in
				// over six frames and then statusPhase becomes 2. Case 2 sets slideStep back to 0, so setting
				// statusPhase to 0 again restarts the slide.
				byte[] slideOffsets = new byte[]{-22, -14, -7, 1, -1, 0};
				this.drawStatus(x, y + slideOffsets[this.slideStep], this.frameData);
				++this.slideStep;
				if (this.slideStep >= slideOffsets.length) {
					this.slideStep = (byte)(slideOffsets.length - 1);
					this.statusPhase = 2;
				}
				break;
			case 2:
				this.computeFrameData();
				this.drawStatus(x, y, this.frameData);
				this.slideStep = 0;
				break;
			default:
				break;
		}

		// Priority of hints: step, tile 44, snapToTile, NPC in front, tile 31, doorway, door; the
		// first true one picks hintRect.
		if (this.canStep()) {
			this.hintRect = new byte[]{0, 0, 16, 16};
			this.hintShown = true;
		} else if (this.findTileOfType((byte)44) != -1 && !this.canStep()) {
			this.hintRect = new byte[]{64, 0, 16, 16};
			this.hintShown = true;
		} else if (this.snapToTile()) {
			this.hintRect = new byte[]{48, 0, 16, 16};
			this.hintShown = true;
		} else if (this.grabBlock()) {
			this.hintRect = new byte[]{16, 0, 16, 16};
			this.hintShown = true;
		} else if (this.findTileOfType((byte)31) != -1) {
			this.hintRect = new byte[]{32, 0, 16, 16};
			this.hintShown = true;
		} else if (this.inDoorway()) {
			this.hintRect = new byte[]{96, 0, 16, 16};
			this.hintShown = true;
		} else if (this.atDoor) {
			this.hintRect = new byte[]{80, 0, 16, 16};
			this.hintShown = true;
		} else {
			this.hintShown = false;
			this.iconFrame = 0;
		}

		if (this.hintShown) {
			// The box frame shows rectangle 0 for four paints and rectangle 1 for two, then
			// repeats.
			byte[] boxSequence = new byte[]{0, 0, 0, 0, 1, 1};
			Collision.drawRegion(68, x + MapScreen.viewWidth - 15, y + MapScreen.viewHeight - 5, this.hintFrameRects[boxSequence[this.iconFrame]], 36, 0, 9000);
			Collision.drawRegion(54, x + MapScreen.viewWidth - 35, y + MapScreen.viewHeight - 5, this.hintRect, 36, 0, 9000);
			++this.iconFrame;
			if (this.iconFrame >= boxSequence.length) {
				this.iconFrame = 0;
			}
		} else {
			Collision.drawRegion(68, x + MapScreen.viewWidth - 15, y + MapScreen.viewHeight - 5, this.hintFrameRects[0], 36, 0, 9000);
		}

		// The counter only goes down while visible and not held, and stops at 0.
		if (this.isVisible) {
			if (!this.held && this.counterValue > 0) {
				--this.counterValue;
			}

			this.drawNumber(this.counterValue, x + 5, y + MapScreen.viewHeight - 5);
		}

		if (!this.noContact) {
			Collision.drawRegion(54, x + 20, y + MapScreen.viewHeight - 5, 112, 0, 16, 16, 36, 0, 9000);
		}

	}

	// Draws a three-digit number with a separator before the last digit.
	public void drawNumber(short number, int x, int y) {
		// Example 125: hundreds 1, tens 2, separator, ones 5. Digits need 0 to 999; 1000 to 1099
		// put the separator glyph in the hundreds place, and 1100 or more indexes past the table.
		byte[][] digitRects = {{0, 0, 8, 10}, {8, 0, 8, 10}, {16, 0, 8, 10}, {24, 0, 8, 10}, {32, 0, 8, 10}, {40, 0, 8, 10}, {48, 0, 8, 10}, {56, 0, 8, 10}, {64, 0, 8, 10}, {72, 0, 8, 10}, {80, 0, 8, 10}};
		byte hundreds = (byte)(number / 100);
		byte tens = (byte)(number % 100 / 10);
		byte ones = (byte)(number % 10);
		Collision.drawRegion(67, x, y, digitRects[hundreds], 36, 0, 9000);
		Collision.drawRegion(67, x + 10, y, digitRects[tens], 36, 0, 9000);
		Collision.drawRegion(67, x + 20, y, digitRects[10], 36, 0, 9000);
		Collision.drawRegion(67, x + 30, y, digitRects[ones], 36, 0, 9000);
	}

	// Resets the global progress one step per call; returns true once finished.
	public boolean runResetStep() {
		// Step 0 does nothing and only advances, so a reset takes six calls: stage 11, party
		// reset, flags cleared, levelData restored to the starting rows, then true with resetPhase
		// back at 0.
		switch(resetPhase) {
			case 1:
				stage = 11;
				stageBackup = 11;
				break;
			case 2:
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
		// Step 0 and step 6 only advance, so the reload finishes on the eighth call. Unlike
		// runResetStep it leaves cleanupPhase at 7, so later calls keep returning true until it is
		// set back elsewhere. Enemies and NPCs load before loadStage, and the map level last.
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
				Collision.resetImages(new int[0]);
				System.gc();
				break;
			case 3:
				// loadEnemies also clears paused, so a pause set by the previous exit ends here.
				this.loadEnemies(this.stage);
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

	/**
	 * Draws each queued effect at its current frame, then advances the frame and removes the
	 * effect after its last one. Each type has its own rectangles, frame order, offsets, image and
	 * depth; types 2 and 10 draw at fixed depth 5000 and the rest at y plus an offset.
	 */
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
					// Type 4 plays its three rectangles three times over nine frames.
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

			// The frame number indexes offsetX and offsetY directly and the rectangles through
			// frameOrder; the 4 | 32 argument equals the 36 passed elsewhere. Types with no case
			// leave the tables null, so spawnEffect must only be given types listed here.
			Collision.drawRegion(imageId, effect[0] + offsetX[effect[2]], effect[1] + offsetY[effect[2]], rects[frameOrder[effect[2]]], 4 | 32, (byte)effect[4], depth);
			++effect[2];
			if (effect[2] >= frameOrder.length) {
				markerShown = false;
				// Removing the finished effect shifts later entries down by one, so i is stepped
				// back to avoid skipping the next one. Any finished effect clears markerShown, whatever
				// its type.
				effectQueue.removeElementAt(i);
				--i;
			}
		}
	}

	/**
	 * Appends an effect starting at frame 0; paintEffects advances it once per draw.
	 */
	public static void spawnEffect(int x, int y, int effectType, int transform) {
		effectQueue.addElement(new int[]{x, y, 0, effectType, transform});
	}

	/**
	 * Entry layout: x, y, animId, -1 or 1 for flipX, then param, timer1, timer2, frame and phase.
	 * drawQueued and updateItems handle animIds 32, 95 and 102 and use the later slots in their
	 * own way.
	 */
	public void addOverlay(int x, int y, int animId, boolean flipX, int param, int timer1, int timer2, int frame, int phase) {
		int[] entry = new int[9];
		entry[0] = x;
		entry[1] = y;
		entry[2] = animId;
		entry[3] = flipX ? -1 : 1;
		entry[4] = param;
		entry[5] = timer1;
		entry[6] = timer2;
		entry[7] = frame;
		entry[8] = phase;
		items.addElement(entry);
	}

	/**
	 * Calls updateItems first, so entries move before they are drawn. Type 102 advances its step
	 * counter here, not in updateItems, so it only animates while drawn.
	 */
	public void drawQueued() {
		this.updateItems();

		for (int i = 0; i < this.items.size(); i++) {
			int[] entry = (int[])this.items.elementAt(i);
			switch(entry[2]) {
				case 32: {
					byte[][] rects = new byte[][]{{12, 2, 8, 8}, {0, 0, 12, 12}};
					byte[][] offsets = new byte[][]{{0, -2}, {0, 2}};
					// Slot 8 is 0 or 1 from updateItems; 1 draws the larger rectangle 2 left and 2
					// lower.
					Collision.drawRegion(32, entry[0] + offsets[0][entry[8]], entry[1] + offsets[1][entry[8]], rects[entry[8]], 4 | 32, 0, 100 + entry[1]);
					break;
				}
				case 95: {
					byte[][] rects = new byte[][]{{0, 0, 12, 12}, {0, 12, 12, 12}, {12, 0, 12, 12}, {12, 12, 12, 12}, {24, 0, 12, 12}, {24, 12, 12, 12}};
					// Slot 8 counts up to 54, so the six rectangles cycle nine times.
					Collision.drawRegion(95, entry[0], entry[1], rects[entry[8] % 6], 4 | 32, 0, 5000);
					break;
				}
				case 102: {
					byte[][] rects = new byte[][]{{0, 0, 28, 13}, {0, 13, 26, 15}, {0, 28, 16, 16}, {0, 44, 31, 38}};
					byte[] sequence = new byte[]{0, 1, 2, 3, 3, 3, 2, 1, 0};
					// Steps 0 to 8 map to rectangles 0, 1, 2, 3, 3, 3, 2, 1, 0; after the ninth
					// draw the entry is removed.
					entry[8] = sequence[entry[7]];
					byte[][] offsets = new byte[][]{{0, 0, 6, -1, -1, -1, 6, 0, 0}, {0, 0, 0, 6, 6, 6, 0, 0, 0}};
					Collision.drawRegion(102, entry[0] + offsets[0][entry[7]], entry[1] + offsets[1][entry[7]], rects[entry[8]], 4 | 32, 0, entry[1] + 30);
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

    /**
     * Visits entries from the end so removals do not skip any.
     */
    public void updateItems() {
        for(int index = this.items.size() - 1; index >= 0; --index) {
            int[] effect = (int[])this.items.elementAt(index);
            switch(effect[2]) {
                case 32:
                    // Type 32 moves by slots 5 and 6 on every update except the first; after 10
                    // updates it leaves effect 10 and is removed.
                    if(effect[7] != 0) {
                        effect[0] += effect[5];
                        effect[1] += effect[6];
                    }

                    effect[8] = effect[7] % 2;
                    ++effect[7];
                    if(effect[7] >= 10) {
                        this.spawnEffect(effect[0] - 8, effect[1] + 8, 10, 0);
                        this.items.removeElementAt(index);
                    }
                    break;
                case 95:
                    // Type 95 moves around the centre held in slots 6 and 7: the angle in slot 4
                    // grows by 20 and the radius in slot 5 by 2 per update, so after the 54
                    // updates before removal the radius has grown by 108.
                    effect[0] = effect[6] + this.canvas.sinDegrees(effect[4]) * effect[5] / 1000;
                    effect[1] = effect[7] + this.canvas.cosDegrees(effect[4]) * effect[5] / 1000;
                    effect[4] += 20;
                    effect[5] += 2;
                    ++effect[8];
                    if(effect[8] >= 54) {
                        this.items.removeElementAt(index);
                    }
            }
        }

    }

    /**
     * For each type 7 object, decides if something heavy enough is on it and sets column 3 to 1,
     * or back to 0, with its idle sibling set the opposite way. A visible sprite counts when
     * defaultMode − column 11 ≥ 1; an actor counts when its column 6 ≥ column 11 + 1. Example
     * column 11 of 1: sprites need mode 2 or 3 and actors column 6 of 2 or more.
     */
    public void updateTileFlags() {
        if(this.map.objects != null) {
            for(int objIndex = 0; objIndex < this.map.objects.length; ++objIndex) {
                if(this.map.objects[objIndex][2] == 7) {
                    boolean triggered = false;
                    int objX = this.map.objects[objIndex][0];
                    int objY = this.map.objects[objIndex][1];
                    this.hitWidth = 32;
                    this.hitHeight = 32;
                    // inset is (32 − 24) / 2 = 4, so the 24 by 24 test box sits 4 inside the 32 by
                    // 32 area.
                    int inset = (this.hitWidth - 24) / 2;

                    for(int spriteIndex = 0; spriteIndex < this.sprites.length; ++spriteIndex) {
                        int spriteX = this.sprites[spriteIndex].x;
                        int spriteY = this.sprites[spriteIndex].y;
                        if(Collision.intersects(spriteX, spriteY, 16, 8, objX + inset, objY - inset, 24, 24) && defaultMode - this.map.objects[objIndex][11] >= 1 && !this.sprites[spriteIndex].hidden) {
                            triggered = true;
                            break;
                        }
                    }

                    // check the four inner corners of the plate for a heavy enough actor
                    int actor;
                    // The four corners form an else-if chain, so only the first corner with an
                    // actor is checked for column 6.
                    if(this.map.findActorAt(objX + inset, objY - inset) != -1) {
                        actor = (byte)this.map.findActorAt(objX + inset, objY - inset);
                        if(this.map.actors[actor][6] >= this.map.objects[objIndex][11] + 1) {
                            triggered = true;
                        }
                    } else if(this.map.findActorAt(objX + this.hitWidth - inset, objY - inset) != -1) {
                        actor = (byte)this.map.findActorAt(objX + this.hitWidth - inset, objY - inset);
                        if(this.map.actors[actor][6] >= this.map.objects[objIndex][11] + 1) {
                            triggered = true;
                        }
                    } else if(this.map.findActorAt(objX + inset, objY - this.hitHeight + inset) != -1) {
                        actor = (byte)this.map.findActorAt(objX + inset, objY - this.hitHeight + inset);
                        if(this.map.actors[actor][6] >= this.map.objects[objIndex][11] + 1) {
                            triggered = true;
                        }
                    } else if(this.map.findActorAt(objX + this.hitWidth - inset, objY - this.hitHeight + inset) != -1) {
                        actor = (byte)this.map.findActorAt(objX + this.hitWidth - inset, objY - this.hitHeight + inset);
                        if(this.map.actors[actor][6] >= this.map.objects[objIndex][11] + 1) {
                            triggered = true;
                        }
                    }

                    int sibling;
                    if(triggered) {
                        this.map.objects[objIndex][3] = 1;
                        if(this.map.findIdleSibling((byte)objIndex) != -1) {
                            sibling = this.map.findIdleSibling((byte)objIndex);
                            if(this.map.objects[sibling][3] != 0) {
                                this.map.objects[sibling][3] = 0;
                            }
                        }
                    } else {
                        this.map.objects[objIndex][3] = 0;
                        if(this.map.findIdleSibling((byte)objIndex) != -1) {
                            sibling = this.map.findIdleSibling((byte)objIndex);
                            // The sibling is only turned on while isGuardNear is false; otherwise
                            // it keeps its state.
                            if(this.map.objects[sibling][3] != 1 && !this.map.isGuardNear()) {
                                this.map.objects[sibling][3] = 1;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns the first object of tileType whose own overlap test passes, or -1. Each type sets
     * hitWidth and hitHeight and has its own extra conditions, such as character 0 for tile 0 or
     * object state for 22, 24 and 38. Types with no case never match.
     */
    public int findTileOfType(byte tileType) {
        if(this.map.objects == null) {
            return -1;
        } else {
            for(int index = 0; index < this.map.objects.length; ++index) {
                if(this.map.objects[index][2] == tileType) {
                    int objX = this.map.objects[index][0];
                    int objY = this.map.objects[index][1];
                    switch(tileType) {
                        case 0:
                            this.hitWidth = 8;
                            this.hitHeight = 8;
                            if(Collision.intersects(this.sprites[playerIndex].x, this.sprites[playerIndex].y, 16, 8, objX + 4, objY - 4, this.hitWidth, this.hitHeight) && this.sprites[playerIndex].state != 7 && Actor.busy == 0 && playerIndex == 0) {
                                return index;
                            }
                            break;
                        case 22:
                            this.hitWidth = 7;
                            this.hitHeight = 9;
                            if(Collision.intersects(this.sprites[playerIndex].x, this.sprites[playerIndex].y, 16, 8, objX + 3, objY - 3, this.hitWidth, this.hitHeight) && this.sprites[playerIndex].state != 7 && Actor.busy == 0 && this.map.objects[index][3] == 0) {
                                return index;
                            }
                            break;
                        case 24:
                            this.hitWidth = 8;
                            this.hitHeight = 8;
                            if(Collision.intersects(this.sprites[playerIndex].x, this.sprites[playerIndex].y, 16, 8, objX + 4, objY - 4, this.hitWidth, this.hitHeight) && this.sprites[playerIndex].state != 7 && Actor.busy == 0 && this.map.objects[index][3] != 1) {
                                return index;
                            }
                            break;
                        case 31:
                            this.hitWidth = 4;
                            this.hitHeight = 4;
                            // Matches only while sprite 1 is the player, has level 3 and is in
                            // state 5.
                            if(playerIndex == 1 && this.sprites[1].level == 3 && this.sprites[1].state == 5 && Collision.intersects(this.sprites[1].x, this.sprites[1].y, 16, 8, objX + 6, objY - 6, this.hitWidth, this.hitHeight) && Actor.busy == 0) {
                                return index;
                            }
                            break;
                        case 38:
                            this.hitWidth = 52;
                            this.hitHeight = 44;
                            if(Collision.intersects(this.sprites[playerIndex].x, this.sprites[playerIndex].y, 16, 8, objX - 15, objY + 10, this.hitWidth, this.hitHeight) && this.sprites[playerIndex].state != 7 && Actor.busy == 0 && this.map.objects[index][3] == 2 && this.map.objects[index][4] == 35) {
                                return index;
                            }
                            break;
                        case 44:
                            this.hitWidth = 20;
                            this.hitHeight = 20;
                            // Tile 44 needs armed at 1 and character 0.
                            if(this.armed == 1 && Collision.intersects(this.sprites[playerIndex].x, this.sprites[playerIndex].y, 16, 8, objX + 6, objY - 6, this.hitWidth, this.hitHeight) && playerIndex == 0 && this.sprites[playerIndex].state != 7) {
                                return index;
                            }
                            break;
                        case 47:
                            this.hitWidth = 28;
                            this.hitHeight = 60;
                            if(Collision.intersects(this.sprites[playerIndex].x, this.sprites[playerIndex].y, 16, 8, objX + 2, objY - 2, this.hitWidth, this.hitHeight)) {
                                return index;
                            }
                            break;
                        case 49:
                            this.hitWidth = 28;
                            this.hitHeight = 28;
                            if(Collision.intersects(this.sprites[playerIndex].x, this.sprites[playerIndex].y, 16, 8, objX + 2, objY - 2, this.hitWidth, this.hitHeight)) {
                                return index;
                            }
                            break;
                        case 59:
                            this.hitWidth = 28;
                            this.hitHeight = 28;
                            if(Collision.intersects(this.sprites[playerIndex].x, this.sprites[playerIndex].y, 16, 8, objX + 2, objY - 2, this.hitWidth, this.hitHeight) && this.sprites[playerIndex].state != 7 && Actor.busy == 0 && this.sprites[playerIndex].state != 17) {
                                return index;
                            }
                    }
                }
            }

            return -1;
        }
    }

    /**
     * Tile 31 sends character 1 to the object right after the tile in the array, 16 left and 4 up
     * of it. From mode 3 the other two are placed 20 left of the leader, character 2 shown and put
     * in control, and order becomes {2, 0, -1}; from mode 1 the mode becomes 2 with order[0] in
     * control. The target's pair is then switched as in applyAction.
     */
    public void handleSwapTile() {
        if(this.findTileOfType((byte)31) != -1) {
            int target = this.findTileOfType((byte)31) + 1;
            // onSwapTile follows the overlap on every call. The move runs only once swapRequested is
            // set, and clearing swapRequested below limits it to once per request.
            this.onSwapTile = true;
            if(!this.swapRequested) {
                return;
            }

            this.sprites[1].x = this.map.objects[target][0] - 16;
            this.sprites[1].y = this.map.objects[target][1] - 4;
            if(defaultMode == 3) {
                this.sprites[0].x = this.sprites[2].x = this.sprites[playerIndex].x - 20;
                this.sprites[0].y = this.sprites[2].y = this.sprites[playerIndex].y;
                this.sprites[2].setState((byte)24);
                this.sprites[1].setState((byte)14);
                order = new byte[]{2, 0, -1};
                defaultMode = 2;
                playerIndex = 2;
                this.sprites[2].hidden = false;
                this.chainCount = 2;
            }

            if(defaultMode == 1) {
                this.sprites[1].setState((byte)14);
                defaultMode = 2;
                playerIndex = order[0];
            }

            this.map.objects[target][3] = 0;
            int sibling = this.map.findIdleSibling((byte)target);
            if(this.map.objects[sibling][3] != 0) {
                this.map.setObjectState((byte)sibling, (byte)0);
            }

            if(this.map.objects[sibling][12] != 0) {
                this.map.setObjectState((byte)(sibling + 1), (byte)(this.map.objects[sibling + 1][3] == 0?1:0));
            }

            this.swapRequested = false;
            this.statusPhase = 0;
        } else {
            this.onSwapTile = false;
        }

    }

    /**
     * Places the leader 8 right and 8 below object 0 and starts scene 6. From mode 3, sprites 0
     * and 1 are placed 16 right, sprite 0 shown in state 24, and order becomes {0, 1, -1}; in
     * every case the mode ends at 1 with chainCount 2.
     */
    public void enterDoor() {
        // doorRequested is a one-shot request and is cleared below.
        if(this.doorRequested) {
            this.sprites[playerIndex].x = this.map.objects[0][0] + 8;
            this.sprites[playerIndex].y = this.map.objects[0][1] + 8;
            this.eventArg = 6;
            this.active = true;
            if(defaultMode == 3) {
                this.sprites[0].x = this.sprites[playerIndex].x + 16;
                this.sprites[0].y = this.sprites[playerIndex].y;
                this.sprites[1].x = this.sprites[playerIndex].x + 16;
                this.sprites[1].y = this.sprites[playerIndex].y;
                this.sprites[0].setState((byte)24);
                this.sprites[0].hidden = false;
                order = new byte[]{0, 1, -1};
            }

            defaultMode = 1;
            this.chainCount = 2;
            this.doorRequested = false;
            this.statusPhase = 0;
        }

    }

    /**
     * Tile 0 only matches for character 0. canAct follows the overlap every call, and the move
     * runs once actionRequested is set: the leader moves onto the tile and enters state 12, and in
     * modes 2 and 3 a member is placed 16 to the right and shown.
     */
    public void tryAction() {
        if(this.findTileOfType((byte)0) != -1) {
            int tile = this.findTileOfType((byte)0);
            this.canAct = true;
            if(this.actionRequested) {
                this.sprites[playerIndex].x = this.map.objects[tile][0];
                this.sprites[playerIndex].y = this.map.objects[tile][1] - 4;
                if(defaultMode == 1) {
                    this.sprites[playerIndex].setState((byte)12);
                    this.actionRequested = false;
                } else if(defaultMode == 2) {
                    this.sprites[order[1]].x = this.sprites[playerIndex].x + 16;
                    this.sprites[order[1]].y = this.sprites[playerIndex].y;
                    this.sprites[order[1]].setState((byte)24);
                    this.sprites[playerIndex].setState((byte)12);
                    this.sprites[order[1]].hidden = false;
                    order = new byte[]{-1, -1, -1};
                    defaultMode = 1;
                    // chainCount grows by one per use in mode 2 and stops at 3.
                    if(this.chainCount < 3) {
                        this.chainCount = (byte)(this.chainCount + 1);
                    }

                    this.actionRequested = false;
                } else if(defaultMode == 3) {
                    this.sprites[1].x = this.sprites[2].x = this.sprites[playerIndex].x + 16;
                    this.sprites[1].y = this.sprites[2].y = this.sprites[playerIndex].y;
                    this.sprites[1].setState((byte)24);
                    this.sprites[playerIndex].setState((byte)12);
                    this.sprites[1].hidden = false;
                    // From mode 3, sprites 1 and 2 are both placed but only sprite 1 is shown;
                    // order becomes {1, 2, -1} with chainCount 2.
                    order = new byte[]{1, 2, -1};
                    defaultMode = 1;
                    this.chainCount = 2;
                    this.actionRequested = false;
                }

                this.statusPhase = 0;
            }
        } else {
            this.canAct = false;
        }

    }

    public void updateChain() {
        // Links a touching member to the leader: it must be visible, solid and standing in state
        // 5, and is then hidden, put in state 24 and added to order. The 4 by 4 boxes sit 6 right
        // and 2 up of each position, so the two must nearly overlap.
        if(defaultMode != 3) {
            if(defaultMode == 2) {
                // Example: playerIndex 1 with order {1, 0} gives absent member 3 − 1 − 0 = 2;
                // touching it gives mode 3 and order {1, 2, 0}.
                this.absentMember = (byte)(3 - order[0] - order[1]);
                if(Collision.intersects(this.sprites[playerIndex].x + 6, this.sprites[playerIndex].y - 2, 4, 4, this.sprites[this.absentMember].x + 6, this.sprites[this.absentMember].y - 2, 4, 4) && !this.sprites[this.absentMember].hidden && this.sprites[this.absentMember].solid && this.sprites[this.absentMember].state == 5) {
                    this.sprites[this.absentMember].hidden = true;
                    this.sprites[this.absentMember].setState((byte)24);
                    defaultMode = 3;
                    this.chainCount = 1;
                    order = new byte[]{playerIndex, (byte)((playerIndex + 1) % 3), (byte)((playerIndex + 2) % 3)};
                }
            } else if(defaultMode == 1) {
                byte partner;
                // With chainCount 3, one neighbour joins per call, the next index first, and the
                // result is mode 2. Otherwise only order[0] is tried, and linking it goes straight
                // to mode 3.
                if(this.chainCount == 3) {
                    partner = (byte)((playerIndex + 1) % this.sprites.length);
                    byte otherPartner = (byte)((playerIndex + 2) % this.sprites.length);
                    if(Collision.intersects(this.sprites[playerIndex].x + 6, this.sprites[playerIndex].y - 2, 4, 4, this.sprites[partner].x + 6, this.sprites[partner].y - 2, 4, 4) && !this.sprites[partner].hidden && this.sprites[partner].solid && this.sprites[partner].state == 5) {
                        this.sprites[partner].hidden = true;
                        this.sprites[partner].setState((byte)24);
                        defaultMode = 2;
                        this.chainCount = 2;
                        order = new byte[]{playerIndex, partner, -1};
                    } else if(Collision.intersects(this.sprites[playerIndex].x + 6, this.sprites[playerIndex].y - 2, 4, 4, this.sprites[otherPartner].x + 6, this.sprites[otherPartner].y - 2, 4, 4) && !this.sprites[otherPartner].hidden && this.sprites[otherPartner].solid && this.sprites[otherPartner].state == 5) {
                        this.sprites[otherPartner].hidden = true;
                        this.sprites[otherPartner].setState((byte)24);
                        defaultMode = 2;
                        this.chainCount = 2;
                        order = new byte[]{playerIndex, otherPartner, -1};
                    }
                } else {
                    // Example: playerIndex 2 and order {0, 1, -1} from enterDoor; touching sprite
                    // 0 gives mode 3 and order {2, 0, 1}.
                    partner = order[0];
                    if(Collision.intersects(this.sprites[playerIndex].x + 6, this.sprites[playerIndex].y - 2, 4, 4, this.sprites[partner].x + 6, this.sprites[partner].y - 2, 4, 4) && !this.sprites[partner].hidden && this.sprites[partner].solid && this.sprites[partner].state == 5) {
                        this.sprites[partner].hidden = true;
                        this.sprites[partner].setState((byte)24);
                        defaultMode = 3;
                        this.chainCount = 1;
                        order = new byte[]{playerIndex, (byte)((playerIndex + 1) % 3), (byte)((playerIndex + 2) % 3)};
                    }
                }
            }

        }
    }

    /**
     * Reads a short count, then four shorts per row. An IOException is printed; any other
     * exception, including a missing resource, is swallowed. The result is null if the count was
     * not read, otherwise whatever rows were filled.
     */
    public short[][] loadRectTable(String path) {
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
        short[][] rects = null;

        try {
            short count = stream.readShort();
            rects = new short[count][4];

            for(int row = 0; row < count; ++row) {
                rects[row][0] = stream.readShort();
                rects[row][1] = stream.readShort();
                rects[row][2] = stream.readShort();
                rects[row][3] = stream.readShort();
            }

            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            ;
        }

        return rects;
    }

    /**
     * Reads a byte count, then for each row a byte holding the number of five-byte records.
     * Example: 3 gives a 15-byte row. Counts are signed bytes, so values above 127 read as
     * negative; failures are printed and the partly built table returned.
     */
    public byte[][] loadByteRows(String path) {
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
        byte[][] rows = null;

        try {
            byte count = stream.readByte();
            rows = new byte[count][];

            for(int row = 0; row < count; ++row) {
                // each stored record is five bytes long
                int length = stream.readByte() * 5;
                rows[row] = new byte[length];

                for(int col = 0; col < length; ++col) {
                    rows[row][col] = stream.readByte();
                }
            }

            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Reads a short count, then for each row a short length followed by that many shorts; failures
     * are printed and the partly built table, or null, is returned.
     */
    public short[][] loadShortRows(String path) {
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
        short[][] rows = null;

        try {
            short count = stream.readShort();
            rows = new short[count][];

            for(int row = 0; row < count; ++row) {
                short length = stream.readShort();
                rows[row] = new short[length];

                for(int col = 0; col < length; ++col) {
                    rows[row][col] = stream.readShort();
                }
            }

            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rows;
    }
}
