import java.util.Random;
import java.util.Vector;

/**
 * Holds the per-stage state: role rows, the NPCs of the current stage, and the entry point chosen
 * from the stage the player came from. Many fields are static, so they are shared by every Game
 * instance and survive a new Game.
 */
public final class Game {
    MainCanvas game;
    MapScreen map;
    Actor[] sprites;
    Enemy[] enemies;
    Player[] npcs;
    int cameraX, cameraY, hitWidth, hitHeight;
    int tileSize;
    public static byte[] order = { 0, 1, 2 };
    public static byte playerIndex = 0;
    short[][] enemyData, npcSpawnData;
    Vector items;
    byte stage, stageBackup;
    byte stageVariant = 0;

    static Random random = new Random();

    public static boolean paused = false;
    byte lastState;
    public static byte selection = 0;
    public static final byte STATE_IDLE = 0, STATE_WALK = 1, STATE_ATTACK = 2, STATE_HURT = 3, STATE_JUMP = 4,
                STATE_FALL = 5, STATE_DEAD = 6, STATE_HIDDEN = 8, STATE_ELEVEN_ALT = 11;
    boolean running = true;
    /**
     * One row per role, 13 shorts each. setRoleData writes x into [0], y into [1], patrol into [3]
     * and state into [4]. loadStage turns each row into an Actor. Being static, whatever
     * setRoleData writes stays for later stage loads.
     */
    public static short[][] levelData = { { 0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3 },
            { 208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3 },
            { 176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3 } };
    public static byte capacity = 3;
    public static byte defaultMode = 3;
    public static byte selectedIndex = -1;
    public static final byte DIR_LEFT = 0, DIR_RIGHT = 1;
    /**
     * 39 entries of two bytes. loadStage and loadNpcs only test [i][1] == 1, as a set flag that
     * picks a layout. The indices they use (1 to 31) stay inside the 39 rows.
     */
    public static byte[][] cells = new byte[39][2];

    boolean dirty = false;
    boolean noContact = true;
    byte armed = 0;
    short delay2;
    byte attackCooldown;
    boolean gameOver = false;
    byte level, bonusCount;
    int tick = 0;
    int frameCount = 0;
    boolean active = false;
    boolean alarm = false;
    boolean pressed = false;
    byte eventArg, eventPhase = 0;
    boolean animating = false;
    static byte menuIndex = 0;
    boolean forward = false;
    boolean moving = false;
    byte cursor = 0;
    byte coinCount = 0;
    byte combo = 0;
    byte chapter = 0;

    byte iconB = 0;
    byte ammo = 0;
    byte[] buffer;
    byte[] roleStates;
    boolean isBoss = false;
    boolean rotated = false;
    byte chainCount = 1;
    boolean ready = false;
    boolean busy = false;
    int minX, maxX;

    static boolean busy2 = false;
    byte lastKey = -1;
    boolean active2 = false;
    int spawnTimer;
    int offsetX = 0;
    int cursorX = 0;
    byte eventIndex = 0;

    public static boolean frozen = false;
    byte mode = 1;
    byte armorLevel = 0;
    byte animFrame = 0;
    byte iconFrame = 0;
    byte rank = 0;
    boolean disabled = false;
    boolean ended = false;
    boolean isVisible = false;
    short counterValue = 0;
    byte hold = 0;
    byte[] animFrames;

    public static final byte MODE_TITLE = 0, MODE_GAME = 1, MODE_OVER = 2;
    byte[] frameData = new byte[5];
    byte delay = 0;
    /**
     * Six boxes of {x, y, w, h} in two columns and three rows: x is 0 or 13, y steps 0, 14, 28,
     * width is always 12 and height alternates 13 and 12.
     */
    byte[][] collisionBoxes = {
            { 0, 0, 12, 13 },
            { 13, 0, 12, 12 },
            { 0, 14, 12, 13 },
            { 13, 14, 12, 12 },
            { 0, 28, 12, 13 },
            { 13, 28, 12, 12 }
    };
    int resetPhase = 0;
    int cleanupPhase = 0;

    public static final byte TYPE_PLAYER = 0, TYPE_ENEMY = 1, TYPE_ITEM = 2, TYPE_NPC = 3, TYPE_TRAP = 4;
    public static final byte STATE_IDLE2 = 0, ACTION_WALK = 1, ACTION_JUMP = 2, ACTION_ATTACK = 3, ACTION_SKILL = 4,
                ACTION_HURT = 5, ACTION_GUARD = 6, ACTION_DASH = 7, ACTION_CHARGE = 8, ACTION_SWING = 9,
                ACTION_SPIN = 10, ACTION_BURST = 11, ACTION_RISE = 12, ACTION_DROP = 13, ACTION_HOLD = 14,
                ACTION_RECOVER = 15, ACTION_FINISH = 16;
    public static Vector effectQueue = new Vector();
    boolean hasTarget = false;
    boolean isFlipped = false;
    boolean hasTarget2 = false;
    public boolean isActive = false;
    boolean actionRequested = false;
    boolean canAct = false;
    byte lastAction, nextAction;

    /**
     * Reads MainCanvas.instance once here, so the canvas must already be set before a Game is
     * built.
     */
    public Game() {
        game = MainCanvas.instance;
        map = new MapScreen(this, 240, 320);
    }

    public void update2() {
        sprites[playerIndex].animate();
    }

    /**
     * Commands are dropped, not queued, while animating or active is set.
     */
    public void sendCommand(int command) {
        if (!animating && !active) {
            sprites[playerIndex].command(command);
        }
    }

    /**
     * Only the position, state and patrol columns are changed; the other columns keep their
     * earlier values. state and patrol pass through a byte cast, so values outside -128..127 would
     * wrap before being stored as short.
     */
    public void setRoleData( int roleIndex, int x, int y, byte state, int patrol ) {
        levelData[ roleIndex ][ 0 ] = (short)x;
        levelData[ roleIndex ][ 1] = (short)y;
        levelData[ roleIndex ][ 4 ] = (byte)state;
        levelData[ roleIndex ][ 3 ] = (byte)patrol;
    }

    /**
     * Sets the active role's entry point from stageBackup (the stage it arrives from) and, for
     * some targets, stageVariant. It then rebuilds every Actor from levelData. The placement
     * switch must run before the rebuild, or the Actors would load the old coordinates. When no
     * branch matches (an unknown stageId, or an unlisted stageBackup), the role keeps whatever
     * levelData held from the last time it was written.
     */
    public void loadStage( int stageId ) {
        // place the active role according to the stage it arrives from
        switch( stageId ) {
            case 10:
                if (stageBackup == 14) {
                    setRoleData( playerIndex, 104, 432, (byte)DIR_LEFT, 5 );
                }
                break;
            case 11:
                if (cells[1][1] != 1) {
                    setRoleData( playerIndex, 192, 128, (byte)DIR_RIGHT, 5 );
                } else {
                    setRoleData( playerIndex, 120, 184, (byte)DIR_LEFT, 5 );
                }
                break;
            case 12:
                setRoleData( playerIndex, 112, 144, (byte)DIR_RIGHT, 5 );
                break;
            case 13:
                if (stageBackup == 11) {
                    setRoleData( playerIndex, 600, 64, (byte)DIR_RIGHT, 5 );
                } else if (stageBackup == 15) {
                    setRoleData( playerIndex, 1024, 512, (byte)DIR_LEFT, 5 );
                } else if (stageBackup == 14) {
                    setRoleData( playerIndex, 1016, 64, (byte)DIR_RIGHT, 5 );
                } else if (stageBackup == 114) {
                    // The state values 2 and 3 used here and below are passed as they stand,
                    // alongside DIR_LEFT and DIR_RIGHT.
                    setRoleData( playerIndex, 848, 96, (byte)2, 5 );
                }
                break;
            case 14:
            if (stageBackup == 13) {
                setRoleData( playerIndex, 392, 640, (byte)DIR_LEFT, 5 );
            } else if (stageBackup == 10) {
                setRoleData( playerIndex, 392, 96, (byte)DIR_RIGHT, 5 );
            } else if (stageBackup == 24) {
                setRoleData( playerIndex, 592, 344, (byte)2, 5 );
            }
            break;
            case 15:
                if (stageBackup == 13) {
                    setRoleData( playerIndex, 176, 96, (byte)DIR_RIGHT, 5 );
                } else if (stageBackup == 16) {
                    // Stages 15, 16, 17, 21, 22, 110 and 111 have more than one link to the same
                    // neighbour. stageVariant picks which entrance is used. A variant with no case
                    // leaves the position unchanged.
                    if (stageVariant == 0)
                        setRoleData(playerIndex, 744, 112, (byte)DIR_RIGHT, 5);
                    else
                        setRoleData( playerIndex, 320, 224, (byte)2, 5 );
                } else if (stageBackup == 110) {
                    setRoleData( playerIndex, 16, 208, (byte)3, 5 );
                }
                break;
            case 16:
                if (stageBackup == 15) {
                    if (stageVariant == 0)
                        setRoleData( playerIndex, 328, 496, (byte)DIR_LEFT, 5 );
                    else
                        setRoleData( playerIndex, 16, 320, (byte)3, 5 );
                } else if (stageBackup == 17) {
                    if (stageVariant == 0)
                        setRoleData( playerIndex, 104, 64, (byte)DIR_RIGHT, 5 );
                    if (stageVariant == 1)
                        setRoleData( playerIndex, 232, 64, (byte)DIR_RIGHT, 5 );
                } else if (stageBackup == 19) {
                    setRoleData( playerIndex, 328, 64, (byte)DIR_RIGHT, 5 );
                } else if (stageBackup == 110) {
                    setRoleData( playerIndex, 16, 324, (byte)3, 5 );
                } else if (stageBackup == 113) {
                    setRoleData( playerIndex, 512, 240, (byte)2, 5 );
                } 
                break;
            case 17:
                if (stageBackup == 16) {
                    if (stageVariant == 0)
                        setRoleData(playerIndex, 400, 880, (byte)DIR_LEFT, 5);
                    if (stageVariant == 1)
                        setRoleData(playerIndex, 280, 880, (byte)DIR_LEFT, 5);
                } else if (stageBackup == 18) {
                    setRoleData(playerIndex, 272, 112, (byte)DIR_RIGHT, 5);
                } else if (stageBackup == 114) {
                    setRoleData( playerIndex, 16, 848, (byte)3, 5 );
                } 
                break;
            case 18:
                if (stageBackup == 17) {
                    setRoleData(playerIndex, 120, 512, (byte)DIR_LEFT, 5);
                } else {
                    setRoleData(playerIndex, 544, 816, (byte)3, 5);
                }
                break;
            case 19: 
                if (stageBackup == 18) {
                    setRoleData(playerIndex, 336, 112, (byte)DIR_RIGHT, 5);
                } else {
                    setRoleData(playerIndex, 88, 704, (byte)DIR_LEFT, 5);
                } 
                break;
            case 21:
                if (stageBackup == 13) {
                    setRoleData(playerIndex, 48, 464, (byte)DIR_LEFT, 5);
                } else if (stageBackup == 23) {
                    setRoleData(playerIndex, 232, 96, (byte)DIR_RIGHT, 5);
                } else if (stageBackup == 22) {
                    switch (stageVariant) {
                        case 0:
                            setRoleData(playerIndex, 488, 416, (byte)DIR_LEFT, 5);
                            break;
                        case 1:
                            setRoleData(playerIndex, 40, 160, (byte)DIR_LEFT, 5);
                            break;
                        case 2:
                            setRoleData(playerIndex, 488, 192, (byte)DIR_LEFT, 5);
                            break;
                    }
                }
                break;
            case 22:
                if (stageBackup == 21) {
                    switch (stageVariant) {
                        case 0:
                            setRoleData(playerIndex, 464, 320, (byte)DIR_RIGHT, 5);
                            break;
                        case 1:
                            setRoleData(playerIndex, 48, 112, (byte)DIR_RIGHT, 5);
                            break;
                        case 2:
                            setRoleData(playerIndex, 432, 112, (byte)DIR_RIGHT, 5);
                            break;
                    }
                }
                break;
            case 23:
                if (stageBackup == 24) {
                    setRoleData(playerIndex, 24, 288, (byte)DIR_LEFT, 5);
                } else if (stageBackup == 21) {
                    setRoleData(playerIndex, 264, 288, (byte)DIR_LEFT, 5);
                }
                break;
            case 24:
                if (stageBackup == 23) {
                    setRoleData( playerIndex, 960, 256, (byte)2, 5 );
                } if (stageBackup == 14) {
                    setRoleData( playerIndex, 16, 288, (byte)3, 5 );
                }
                break;
            case 31:
                if (stageBackup == 10) {
                    setRoleData(playerIndex, 232, 944, (byte)DIR_LEFT, 5);
                } if (stageBackup == 32) {
                    setRoleData(playerIndex, 664, 96, (byte)DIR_RIGHT, 5);
                }
                break;
            case 32:
                if (stageBackup == 31) {
                    setRoleData(playerIndex, 32, 368, (byte)DIR_RIGHT, 5);
                } else if (stageBackup == 33) {
                    setRoleData(playerIndex, 384, 272, (byte)DIR_RIGHT, 5);
                }
                break;
            case 33:
                if (stageBackup == 32) {
                    setRoleData(playerIndex, 88, 608, (byte)DIR_LEFT, 5);
                } else if (stageBackup == 34) {
                    setRoleData(playerIndex, 896, 64, (byte)DIR_RIGHT, 5);
                }
                break;
            case 34: 
                if (stageBackup == 33) {
                    setRoleData(playerIndex, 432, 512, (byte)DIR_LEFT, 5);
                }
                if (stageBackup == 35) {
                    setRoleData(playerIndex, 560, 80, (byte)DIR_RIGHT, 5);
                }
                break;
            case 35:
                if (stageBackup == 34) {
                    setRoleData(playerIndex, 448, 1264, (byte)DIR_LEFT, 5);
                }
                break;
            case 36:
                setRoleData(playerIndex, 104, 416, (byte)DIR_LEFT, 5);
                break;
            case 110:
                if (stageBackup == 15) {
                    setRoleData(playerIndex, 464, 96, (byte)2, 5);
                }
                if (stageBackup == 111) {
                    switch (stageVariant) {
                        case 0:
                            setRoleData(playerIndex, 216, 688, (byte)DIR_LEFT, 5);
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
                    setRoleData(playerIndex, 768, 640, (byte)DIR_RIGHT, 5);
                }
                break;
            case 111:
                if (stageBackup == 110) {
                    switch (stageVariant) {
                        case 0:
                            setRoleData(playerIndex, 632, 320, (byte)DIR_RIGHT, 5);
                            break;
                        case 1:
                            setRoleData(playerIndex, 608, 144, (byte)2, 5);
                            break;
                        case 2:
                            setRoleData(playerIndex, 40, 96, (byte)DIR_RIGHT, 5);
                            break;
                    }
                }
                break;
            case 112:
                if (stageBackup == 110) {
                    setRoleData(playerIndex, 88, 176, (byte)DIR_LEFT, 5);
                }
                if (stageBackup == 113) {
                    setRoleData(playerIndex, 448, 112, (byte)3, 5);
                }
                break;
            case 113:
                if (stageBackup == 112) {
                    setRoleData(playerIndex, 80, 672, (byte)DIR_RIGHT, 5);
                }
                if (stageBackup == 16) {
                    setRoleData(playerIndex, 16, 96, (byte)DIR_RIGHT, 5);
                }
                break;
            case 114:
                if (stageBackup == 17) {
                    setRoleData(playerIndex, 304, 208, (byte)2, 5);
                } else if (stageBackup == 13) {
                    setRoleData(playerIndex, 48, 112, (byte)DIR_RIGHT, 5);
                }
                break;
            default:
                break;
        }
        // Builds one Actor per levelData row, so sprites has levelData.length entries (3 here).
        // playerIndex must stay below that.
        if (levelData != null) {
            sprites = new Actor[levelData.length];
            for (int index = 0; index < levelData.length; index++) {
                sprites[index] = new Actor( this );
                sprites[index].loadData( levelData[index] );
            }
        } else {
            System.out.println("Load role Data Fail");
        }

        // Reset to three zeros, one per role row, before prepareTurn reads it.
        this.roleStates = new byte[]{ 0, 0, 0 };
        prepareTurn();
    }

    /**
     * Clears the previous stage's NPCs first. A stageId with no case therefore ends with npcs
     * null, not with the old list. Each case builds a fresh array, so the in-place edits below
     * never leak into the next load.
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
                // cells[28] wins over cells[26]: the first branch needs 28 to be unset, and the
                // second takes over once 28 is set. Each swapped row replaces the whole 7-value
                // row, not single fields.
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
                // This checks cells 13, 14 and 18 in that order. Each branch requires the next
                // flag to be unset, so the latest set flag decides the layout. Rows left untouched
                // keep the defaults above.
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
                // Row 2 starts off-screen at (-100, -100) and is only moved into the stage at
                // (392, 560) when cells[26][1] is set.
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
                // When cells[31][1] is set, the first NPC is left out entirely. The array then has
                // one row, so later indices shift down.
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
            case 112:
                // Control runs on into default, which only breaks, so this stage ends the same way
                // as the others.
                npcSpawnData = new short[][]{
                        {208, 96, 5, 20, 1, 5, 0}
                };
            default:
                break;
        }
        // One Player per spawn row, in row order, so npcs[i] always matches npcSpawnData[i].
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
}
