import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Game {

    MainCanvas game;

    MapScreen map;

    Actor[] sprites;
    Enemy[] enemies;
    Player[] npcs;

    short[][] enemyData;
    Vector items;

    byte stage;
    byte stageBackup;

    public static boolean paused = false;

    public static short[][] levelData = {
            {0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3},
            {208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3},
            {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}
    };

    public static byte[][] cells = new byte[39][2];

    boolean active = false;
    boolean alarm = false;
    boolean pressed = false;

    byte eventArg;

    byte[] buffer;

    boolean moving = false;
    boolean forward = false;

    byte chapter = 0;
    byte ammo = 0;
    boolean animating = false;
    static byte menuIndex = 0;

    public static byte[] order = {0, 1, 2};
    byte chainCount = 1;

    byte[] roleStates;

    boolean locked = false;

    byte eventIndex = 0;

    public static boolean frozen = false;

    byte counter = 0;
    byte hold = 0;
    byte delay = 0;

    public static final byte ACTION_ATTACK = 3;
    public static final byte ACTION_SWING = 9;
    public static final byte ACTION_BURST = 11;

    public static final byte STATE_DEAD = 6;
    public static final byte STATE_IDLE2 = 0;
    public static final byte ACTION_RECOVER = 15;


    /**
     * Draws a bar for enemies[0].energy. Positions add the camera offset, so they assume a
     * Graphics already translated by the negative camera offset, as drawScene does.
     */
    public void drawEnergyBar(Graphics g) {
        g.setColor(3695093);
        g.fillRect(MapScreen.cameraX + 5, (MapScreen.cameraY + MapScreen.viewHeight) - 8, 102, 3);
        // The colour fades from green to red as energy drops. At 51: red 0, green 255. At 30: red
        // 210, green 255. At 25: both 255. At 10: red 255, green 100.
        g.setColor(enemies[0].energy >= 26 ? (51 - enemies[0].energy) * 10 : 255, enemies[0].energy >= 25 ? 255 : enemies[0].energy * 10, 0);
        // Width is energy * 2, so 51 energy fills the 102-pixel background. A higher value draws
        // past it.
        g.fillRect(MapScreen.cameraX + 5, (MapScreen.cameraY + MapScreen.viewHeight) - 8, enemies[0].energy * 2, 3);
        g.setColor(0);
        g.drawRect(MapScreen.cameraX + 4, (MapScreen.cameraY + MapScreen.viewHeight) - 9, 103, 4);
    }

    public void drawScene(Graphics g) {
        // The translation is never undone here, so everything drawn after this call uses map
        // coordinates.
        g.translate(-MapScreen.cameraX, -MapScreen.cameraY);
        map.render(g);

        runSprites();
        paintEnemies(g);

        paintEffects2(g);

        if (MainCanvas.currentState == 7 && !active) {
            paint(g, MapScreen.cameraX, MapScreen.cameraY);
        }
        if (MainCanvas.currentState == 7 || MainCanvas.currentState == 10) {
            paintEffects(g);

            drawQueued();

            refreshGame();

        }


    }

    public void refreshGame() {
        Actor.refresh();
    }

    // True when the current character overlaps the given area and the whole party is present.
    public boolean hitsSprite(int x, int y, int width, int height) {
        // The character's footprint is 16 by 8 at its x, y. Only defaultMode 3 passes the mode
        // check, so in modes 1 and 2 no exit or door ever fires.
        if (Collision.overlaps(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, x, y, width, height) && defaultMode > 2) {
            return true;
        }
        return false;
    }

    /**
     * Copies each character's live values back into its levelData row (columns 5, 6, 8, 10, 11,
     * 12). The loop runs over levelData.length, so sprites needs at least that many entries.
     */
    public void syncTable() {
        for (int i = 0; i < levelData.length; i++) {
            levelData[i][5] = (short) (sprites[i].enabled ? 1 : 0);
            levelData[i][6] = (short) (sprites[i].hidden ? 1 : 0);
            levelData[i][8] = (short) sprites[i].skillCount;
            levelData[i][10] = sprites[i].level;
            levelData[i][11] = (short) sprites[i].armor;
            levelData[i][12] = sprites[i].health;

        }


    }

    public static final byte STATE_ELEVEN_ALT = 11;

    public static final byte MODE_GAME = 1;

    public static byte playerIndex = 0;
    public static byte defaultMode = 3;
    public static byte capacity = 3;

    int tick = 0;

    /**
     * stageBackup keeps the stage being left. Every processState call passes the current stage as
     * nextBackup.
     */
    public void enterMode(byte nextStage, byte nextBackup) {

        stage = nextStage;

        stageBackup = nextBackup;
        sprites[playerIndex].state = 5;

        // The table must be synced before the state switch so the next state reads current values.
        syncTable();
        MainCanvas.setState((byte) 15);

        // Clearing pressed stops a press held at one door from also triggering a door in the new
        // stage.
        alarm = false;
        pressed = false;

    }

    byte stageVariant = 0;

    // Checks the current character against the exits and doors of the current map.
    public void processState() {
        // Edge zones change stage on contact. Door zones set alarm while overlapped and change
        // stage only when pressed is also true; leaving them clears alarm. Zones in one case are
        // mostly separate ifs, so if two match in one frame, the later enterMode wins.
        switch (stage) {
            case 10:
                if (hitsSprite(96, 448, 32, 4)) {
                    enterMode((byte) 14, (byte) 10);
                }
                if (hitsSprite(176, 48, 32, 64)) {
                    enterMode((byte) 31, (byte) 10);
                }
                break;
            case 11:
                if (hitsSprite(112, 224, 32, 32)) {
                    alarm = true;
                    if (pressed) {
                        enterMode((byte) 12, (byte) 11);
                    }
                } else {
                    alarm = false;
                }
                if (hitsSprite(256, 336, 48, 4)) {
                    enterMode((byte) 13, (byte) 11);
                }
                break;
            case 12:
                if (hitsSprite(112, 112, 16, 16) && defaultMode >= 2) {
                    alarm = true;
                    if (pressed) {
                        enterMode((byte) 11, (byte) 12);
                    }
                } else {
                    alarm = false;
                }
                break;
            case 13:
                // Both doors share one alarm, but each needs its own overlap when pressed.
                if (hitsSprite(1024, 544, 32, 32) || hitsSprite(864, 112, 32, 32)) {
                    alarm = true;
                    if (hitsSprite(864, 112, 32, 32) && pressed) {
                        enterMode((byte) 114, (byte) 13);
                    }

                    if (hitsSprite(1024, 544, 32, 32) && pressed) {
                        enterMode((byte) 15, (byte) 13);
                    }

                } else {
                    alarm = false;
                }
                if (hitsSprite(576, 48, 48, 16)) {
                    enterMode((byte) 11, (byte) 13);
                }
                if (hitsSprite(992, 48, 64, 64)) {
                    enterMode((byte) 14, (byte) 13);
                }
                if (hitsSprite(1168, 352, 32, 4)) {
                    enterMode((byte) 21, (byte) 13);
                    // paused is set only for this exit, after enterMode has run.
                    paused = true;
                }
                break;

            case 14:
                if (hitsSprite(368, 656, 64, 4)) {
                    enterMode((byte) 13, (byte) 14);
                } else if (hitsSprite(384, 64, 32, 4)) {
                    enterMode((byte) 10, (byte) 14);
                } else if (hitsSprite(616, 352, 4, 32)) {
                    enterMode((byte) 24, (byte) 14);
                }
                break;
            case 15:
                if (hitsSprite(736, 96, 32, 16)) {
                    enterMode((byte) 16, (byte) 15);
                    // Different exits into the same stage set different stageVariant values. It is
                    // set after enterMode, so a later matching zone can overwrite it.
                    stageVariant = 0;
                }
                if (hitsSprite(176, 80, 16, 16)) {
                    alarm = true;
                    if (pressed) {
                        enterMode((byte) 13, (byte) 15);
                    }
                } else {
                    alarm = false;
                }
                if (hitsSprite(344, 240, 4, 48)) {
                    enterMode((byte) 16, (byte) 15);
                    stageVariant = 1;
                }
                if (hitsSprite(0, 224, 4, 32)) {
                    enterMode((byte) 110, (byte) 15);
                }
                break;
            case 16:
                if (hitsSprite(304, 512, 48, 4)) {
                    enterMode((byte) 15, (byte) 16);
                    stageVariant = 0;
                }
                if (hitsSprite(80, 48, 64, 16)) {
                    enterMode((byte) 17, (byte) 16);
                    stageVariant = 0;
                }
                if (hitsSprite(224, 48, 32, 16)) {
                    enterMode((byte) 17, (byte) 16);
                    stageVariant = 1;
                }
                if (hitsSprite(304, 48, 64, 16)) {
                    enterMode((byte) 19, (byte) 16);
                }
                if (hitsSprite(0, 336, 4, 32)) {
                    enterMode((byte) 15, (byte) 16);
                    stageVariant = 1;
                }
                if (hitsSprite(540, 256, 4, 48)) {
                    enterMode((byte) 113, (byte) 16);
                }
                break;

            case 17:
                if (hitsSprite(384, 896, 48, 4)) {
                    enterMode((byte) 16, (byte) 17);
                    stageVariant = 0;
                }
                if (hitsSprite(272, 896, 32, 4)) {
                    enterMode((byte) 16, (byte) 17);
                    stageVariant = 1;
                }
                if (hitsSprite(0, 864, 4, 32)) {
                    enterMode((byte) 114, (byte) 17);
                }
                if (hitsSprite(272, 96, 16, 16)) {
                    alarm = true;
                    if (pressed) {
                        enterMode((byte) 18, (byte) 17);
                    }
                } else {
                    alarm = false;
                }
                break;
            case 18:
                if (hitsSprite(112, 560, 32, 32) || hitsSprite(496, 832, 32, 32)) {
                    alarm = true;
                    if (hitsSprite(496, 832, 32, 32) && pressed) {
                        enterMode((byte) 19, (byte) 18);
                    }
                    if (hitsSprite(112, 560, 32, 32) && pressed) {
                        enterMode((byte) 17, (byte) 18);
                    }
                } else {
                    alarm = false;
                }
                break;
            case 19:
                if (hitsSprite(336, 96, 16, 16)) {
                    alarm = true;
                    if (pressed) {
                        enterMode((byte) 18, (byte) 19);
                    }
                } else {
                    alarm = false;
                }
                if (hitsSprite(80, 720, 32, 4)) {
                    enterMode((byte) 16, (byte) 19);
                }
                break;
            case 21:
                if (hitsSprite(224, 64, 32, 16)) {
                    enterMode((byte) 23, (byte) 21);
                }
                if (hitsSprite(480, 448, 32, 32)
                        || hitsSprite(32, 192, 32, 32)
                        || hitsSprite(480, 224, 32, 32)) {
                    alarm = true;
                    if (pressed) {
                        // If zones overlap, the first listed zone decides the variant.
                        if (hitsSprite(480, 448, 32, 32)) {
                            stageVariant = 0;
                        } else if (hitsSprite(32, 192, 32, 32)) {
                            stageVariant = 1;
                        } else if (hitsSprite(480, 224, 32, 32)) {
                            stageVariant = 2;
                        }
                        enterMode((byte) 22, (byte) 21);
                    }
                } else {
                    alarm = false;
                }
                break;
            case 22:
                if (hitsSprite(48, 96, 16, 16)
                        || hitsSprite(432, 96, 16, 16)
                        || hitsSprite(464, 304, 16, 16)) {
                    alarm = true;
                    if (pressed) {
                        if (hitsSprite(464, 304, 16, 16)) {
                            stageVariant = 0;
                        } else if (hitsSprite(48, 96, 16, 16)) {
                            stageVariant = 1;
                        } else if (hitsSprite(432, 96, 16, 16)) {
                            stageVariant = 2;
                        }
                        enterMode((byte) 21, (byte) 22);
                    }
                } else {
                    alarm = false;
                }
                break;
            case 23:
                if (hitsSprite(256, 304, 32, 4)) {
                    enterMode((byte) 21, (byte) 23);
                } else if (hitsSprite(16, 304, 32, 4)) {
                    enterMode((byte) 24, (byte) 23);
                }

                break;
            case 24:
                if (hitsSprite(1000, 272, 4, 48)) {
                    enterMode((byte) 23, (byte) 24);
                } else if (hitsSprite(0, 304, 4, 48)) {
                    enterMode((byte) 14, (byte) 24);
                }
                break;
            case 31:
                if (hitsSprite(656, 80, 32, 4)) {
                    enterMode((byte) 32, (byte) 31);
                }
                break;
            case 32:
                if (hitsSprite(32, 352, 16, 16)
                        || hitsSprite(384, 256, 16, 16)) {
                    alarm = true;
                    if (pressed) {
                        if (hitsSprite(32, 352, 16, 16)) {
                            enterMode((byte) 31, (byte) 32);
                        } else if (hitsSprite(384, 256, 16, 16)) {
                            enterMode((byte) 33, (byte) 32);
                        }
                    }
                } else {
                    alarm = false;
                }
                break;
            case 33:
                if (hitsSprite(80, 640, 32, 32)) {
                    alarm = true;
                    if (pressed) {
                        enterMode((byte) 32, (byte) 33);

                    }
                } else {
                    alarm = false;
                }
                if (hitsSprite(880, 48, 48, 16)) {
                    enterMode((byte) 34, (byte) 33);
                }
                break;
            case 34:
                if (hitsSprite(416, 528, 48, 4)) {
                    enterMode((byte) 33, (byte) 34);
                } else if (hitsSprite(544, 64, 48, 64)) {
                    enterMode((byte) 35, (byte) 34);
                }
                break;
            case 35:
                if (hitsSprite(416, 96, 32, 16)) {
                    enterMode((byte) 36, (byte) 35);
                }
                break;
            case 110:
                if (hitsSprite(488, 112, 4, 48)) {
                    enterMode((byte) 15, (byte) 110);
                }
                if (hitsSprite(0, 128, 4, 32)) {
                    enterMode((byte) 111, (byte) 110);
                    stageVariant = 2;
                }
                if (hitsSprite(0, 272, 4, 32)) {
                    enterMode((byte) 111, (byte) 110);
                    stageVariant = 1;
                }
                if (hitsSprite(208, 704, 32, 4)) {
                    enterMode((byte) 111, (byte) 110);
                    stageVariant = 0;
                }
                if (hitsSprite(768, 624, 16, 16)) {
                    alarm = true;
                    if (pressed) {
                        enterMode((byte) 112, (byte) 110);
                    }
                } else {
                    alarm = false;
                }
                break;
            case 111:
                if (hitsSprite(32, 68, 32, 16)) {
                    enterMode((byte) 110, (byte) 111);
                    stageVariant = 2;
                }
                if (hitsSprite(636, 160, 4, 48)) {
                    enterMode((byte) 110, (byte) 111);
                    stageVariant = 1;
                }
                if (hitsSprite(624, 292, 32, 16)) {
                    enterMode((byte) 110, (byte) 111);
                    stageVariant = 0;
                }
                break;
            case 112:
                if (hitsSprite(80, 224, 32, 32) || hitsSprite(416, 128, 32, 32)) {
                    alarm = true;
                    if (hitsSprite(416, 128, 32, 32) && pressed) {
                        enterMode((byte) 113, (byte) 112);

                    }
                    if (hitsSprite(80, 224, 32, 32) && pressed) {
                        enterMode((byte) 110, (byte) 112);

                    }
                } else {
                    alarm = false;
                }
                break;
            case 113:
                if (hitsSprite(80, 656, 16, 16)) {
                    alarm = true;

                    if (pressed) {
                        enterMode((byte) 112, (byte) 113);

                    }
                } else {
                    alarm = false;
                }
                if (hitsSprite(0, 112, 4, 32)) {
                    enterMode((byte) 16, (byte) 113);
                }

                break;
            case 114:

                if (hitsSprite(332, 224, 4, 32)) {
                    enterMode((byte) 17, (byte) 114);
                }
                if (hitsSprite(48, 96, 16, 16)) {
                    alarm = true;
                    if (pressed) {
                        enterMode((byte) 13, (byte) 114);
                    }
                } else {
                    alarm = false;
                }
            // Case 114 has no break and falls into the empty default.
            default:
        }
    }

    byte cursor = 0;
    byte nextCursor = 0;
    byte combo = 0;
    byte iconB = 0;
    boolean isBoss = false;
    boolean rotated = false;

    /**
     * Per-frame update. Order matters: movement runs before processState, so exits test this
     * frame's positions.
     */
    public void update3() {
        update();

        checkTriggers();

        if (!animating && !frozen) {
            if (!MapScreen.spotlightOn) {
                map.updateObjects();
            }
        }

        if (active) {
            runStage(eventArg);
        }

        // Stage 36 ignores locked and the animating/frozen/spotlight pause, so its enemies and
        // effects keep running.
        if (!locked || stage == 36) {
            if ((!animating && !frozen && (!MapScreen.spotlightOn || !Enemy.engaged)) || stage == 36) {
                updateEnemies();
                updateEffects();
            }
            updateSprites();
        }
        if (!locked) {
            if (!MapScreen.spotlightOn && !Actor.cameraLocked) {
                // The camera aims half a tile right and a quarter tile down from the character's
                // draw position.
                map.followCamera(sprites[playerIndex].drawX + MapScreen.tileWidth / 2, sprites[playerIndex].drawY + MapScreen.tileWidth / 4);
            }
        }

        processState();

        updateScroll();

        updateChain();

        // commitMove runs before advanceCursor and prepareTurn, so a switch and a cursor step in
        // the same frame both use the new character.
        if (rotated) {
            commitMove();
        }

        if (forward || moving) {
            advanceCursor();
        }

        // advanceCursor sets isBoss, so prepareTurn runs in the same frame as the step.
        if (isBoss) {
            prepareTurn();
        }
        animateStep(sprites[playerIndex].x, sprites[playerIndex].y);
    }

    byte animFrame = 0;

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

            // In modes 3 and 2 the followers are hidden on frame 0 and the new leader is shown on
            // frame 2. Other modes change no visibility.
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

            Collision.drawPart(92, x + offsetsX[animFrame], y + offsetsY[animFrame], frames[frameOrder[animFrame]], 36, (byte) 0, y + 31);

            ++animFrame;
            // After the sixth frame, animFrame resets to 0 and animating clears, so the next
            // switch starts from frame 0.
            if (animFrame >= frameOrder.length) {
                animFrame = 0;
                animating = false;
                return;
            }
        }
    }

    /**
     * Maps character and cursor to a menuIndex. Any pair not listed leaves menuIndex unchanged.
     */
    public void setHint() {
        switch (playerIndex) {
            case 0:

                if (cursor == 0) {
                    menuIndex = 7;
                }
                if (cursor == 1) {

                    menuIndex = 2;
                }

                break;

            case 1:

                if (cursor == 0) {
                    menuIndex = 3;
                }
                if (cursor == 1) {

                    menuIndex = 2;
                }

                break;

            case 2:
                if (cursor == 0) {
                    menuIndex = 3;
                }
                if (cursor == 1) {

                    menuIndex = 1;
                }
                if (cursor == 2) {

                    menuIndex = 10;
                }

                break;
        }
    }

    /**
     * Works out the neighbours of cursor with wrap-around. With count 3 and cursor 0: nextCursor
     * 1, combo 2. skillCount must be at least 1, because 0 would make % divide by zero.
     */
    public void prepareTurn() {
        byte count = sprites[playerIndex].skillCount;
        if (count == 1) {
            combo = 0;
            nextCursor = 0;
        } else {
            nextCursor = (byte) ((cursor + 1) % count);
            combo = (byte) ((cursor - 1 < 0 ? cursor + count - 1 : cursor - 1) % count);
        }

        // buffer sizes are 2, 4 and 3, so cursor, nextCursor and combo must stay below these
        // lengths. If playerIndex is outside 0..2, buffer keeps its previous contents.
        switch (playerIndex) {
            case 0:
                buffer = new byte[]{0, 2};
                break;
            case 1:
                buffer = new byte[]{0, 4, 10, 12};
                break;
            case 2:
                buffer = new byte[]{0, 8, 6};
                break;
        }

        chapter = buffer[cursor];
        // The neighbouring entries are stored plus 1. chapter is stored as is.
        iconB = (byte) (buffer[nextCursor] + 1);
        ammo = (byte) (buffer[combo] + 1);

        // Cleared so this runs once per request from update3.
        isBoss = false;
    }

    /**
     * Steps cursor once, with wrap-around. Going backwards with count 4 from cursor 0 gives 3.
     */
    public void advanceCursor() {
        byte count = sprites[playerIndex].skillCount;
        if (count == 1) {
            cursor = 0;
        } else if (forward) {
            cursor = (byte) ((cursor + 1) % count);
        } else {
            cursor = (byte) ((cursor - 1 < 0 ? cursor + count - 1 : cursor - 1) % count);
        }
        forward = false;
        moving = false;
        // Asks update3 to rebuild the turn data in the same frame.
        isBoss = true;
        delay = 0;
    }

    // Hands control to the next character of the party.
    public void commitMove() {
        // Each character keeps its own cursor, which line 778 restores.
        roleStates[playerIndex] = cursor;
        if (capacity == 3) {
            byte temp;
            // Rotates the party left: order {0,1,2} becomes {1,2,0}. The new leader takes the old
            // leader's spot, which is now order[2].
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
                rotated = false;
                hold = 0;

            }
            // This is a separate if, so after the mode 3 block defaultMode is still 3 and neither
            // branch below runs.
            if (defaultMode == 2) {
                // Indices 0, 1 and 2 sum to 3, so this is the index missing from the first two
                // slots. For order {0,2,…} it is 1.
                byte other = (byte) (3 - order[0] - order[1]);
                // When the missing index comes right after the leader, that character becomes the
                // only active one (mode 1). Otherwise the first two swap places.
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
                    // The else-if below is not reached in the same call, so a 2→1 change takes one
                    // call.
                    defaultMode = 1;
                }

                rotated = false;
                hold = 0;
            } else if (defaultMode == 1) {

                // With chainCount 2 the party goes back to two characters. If the next index in
                // 0→1→2 order is order[0] it simply takes over; otherwise the first two swap and
                // the new leader takes the old position.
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
                if (chainCount == 3) {
                    // With chainCount 3 the single character cycles 0→1→2→0 and mode stays 1.
                    playerIndex = (byte) ((playerIndex + 1) % 3);
                    defaultMode = 1;
                }

                rotated = false;
                hold = 0;

            }
        }

        cursor = roleStates[playerIndex];

        prepareTurn();

        delay = 0;

    }

    /**
     * An NPC with an enabled event and an eventId other than -1 starts that event through active
     * and eventArg; runStage runs it each update. Any other NPC opens its dialogue instead.
     */
    public void loadEvent() {

        short dialogId = npcs[eventIndex].dialogId;
        byte speakerId = npcs[eventIndex].speakerId;
        byte portrait = npcs[eventIndex].portraitIndex;

        if (npcs[eventIndex].eventEnabled && npcs[eventIndex].eventId != -1) {
            eventArg = npcs[eventIndex].eventId;
            active = true;
        } else {
            setTarget(dialogId, speakerId, portrait);
        }

    }

    /**
     * Switches to state 10, which drawScene also handles. The casts narrow the values, so ids
     * beyond short or byte range wrap.
     */
    public void setTarget(int dialogId, int speakerId, int portrait) {

        MainCanvas.menuIndex = 0;
        MainCanvas.currentState = 10;
        game.dialogId = (short) dialogId;
        game.speakerId = (byte) speakerId;
        game.portraitIndex = (byte) portrait;

    }

}
