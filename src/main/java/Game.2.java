import javax.microedition.lcdui.Graphics;

/**
 * Holds the level's actors and runs the one-shot story triggers for the current stage. The cells
 * table and levelData are static, so their contents outlive any single Game object.
 */
public final class Game {

    MapScreen map;
    Actor[] sprites;
    Enemy[] enemies;
    Player[] npcs;

    public static byte playerIndex = 0;



    short[][] enemyData;
    byte stage;






    public static boolean paused = false;


    /**
     * Each row has 13 values, and sprites[i] belongs to row i. Column 11 decides whether the
     * sprite is updated and drawn, and checkTriggers rewrites column 8 of row 1 in stage 24.
     */
    public static short [][] levelData = {
            {0,-100,0,5,1,1,0,4,2,2,3,1,3},
            {208,144,1,5,2,1,0,4,2,3,3,1,3},
            {176,144,2,5,3,1,0,4,3,3,3,1,3},

    };

    /**
     * Column 1 of each row is the fired flag that checkTriggers reads and sets. The highest index
     * it uses is 38, which is why there are 39 rows.
     */
    public static byte [][]cells = new byte[39][2];

    public static final byte ACTION_BURST = 11;


    public static final byte STATE_IDLE2 = 0;

    public static final byte ACTION_RECOVER = 15;



    boolean dirty = false;

    boolean noContact = true;








    byte armed =0;



    int tick = 0;
    boolean active = false;
    byte eventArg;
    byte eventPhase = 0;
    byte chapter = 0;


    byte mode = 1;

    /**
     * Resets paused and clears both enemy fields before the switch. A level number with no case
     * therefore leaves enemies null, and the update and paint loops then skip enemies entirely.
     */
    public void loadEnemies(int level_index) {
        paused = false;
        enemies = null;
        enemyData = null;

        // one row of spawn data per enemy of the level
        switch (level_index) {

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
                // All ten level numbers above share this single nine-value row.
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
        // One Enemy is built per row, in row order. Trigger code refers to enemies by that
        // position, for example enemies[0] and enemies[1] in stage 31.
        if(enemyData != null) {

            enemies = new Enemy[enemyData.length];
            for(int i = 0; i <enemyData.length;i++) {
                enemies[i] = new Enemy(this);
                enemies[i].load(enemyData[i]);
            }

        } else {
            System.out.println("Load Enemy Data Fail");
        }
    }

    public void updateEnemies() {
        if(enemies == null) return;
        for(int i = 0; i < enemies.length; i++)
            enemies[i].update();

    }

    public void updateEffects() {
        if(npcs == null) {
            return;
        }

        for(int i = 0; i < npcs.length; i++) npcs[i].update();

    }


    /**
     * Loops over levelData rows, not over sprites, so sprites needs at least as many entries as
     * levelData has rows (three here).
     */
    public void updateSprites() {
        if(sprites == null) return;
        // only sprites whose column 11 is 1 take part
        for(int i = 0; i < levelData.length; i++) {
            if(levelData[i][11] == 1)
                sprites[i].update();
        }
    }

    public void runSprites() {
        if(sprites == null) return;
        for(int i = 0; i < levelData.length; i++)
            if(levelData[i][11] == 1)
                sprites[i].draw();

    }


    public void paintEnemies(Graphics g) {
        if(enemies == null) return;
        for(int i = 0; i < enemies.length; i++)
            enemies[i].draw();

    }


    public void paintEffects2(Graphics g) {
        if(npcs == null) {
            return;
        }

        for(int i = 0; i < npcs.length; i++) npcs[i].draw();

    }

    // each trigger fires once; cells[n][1] remembers that it has fired
    public void checkTriggers() {
        switch(stage) {

            case 10:

                // This is the same rectangle as the branch below and is checked first. The branch
                // needs cells[27], which stage 14 sets, so event 17 can only fire after that. Once
                // cells[28] is set, the rectangle falls through to the cells[12] event.
                if(hitsSprite(96,224,32,16) && cells[27][1] == 1 && cells[28][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 17;
                    active = true;
                    cells[28][1] = 1;

                } else if(hitsSprite(96,224,32,16) && cells[12][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 7;
                    active = true;
                    cells[12][1] = 1;
                }
                break;
            case 12:
                // These are independent ifs, so several can fire in one call. Where two set
                // eventArg, the later one's value stands. The first two rectangles overlap, for
                // example at x 112 to 176, y 256 to 272.
                if(hitsSprite(112,224, 96,48) && cells[2][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    setTarget(10, 2, 2);
                    cells[2][1] = 1;
                }
                if(hitsSprite(112,256, 64,16) && cells[3][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    setTarget(11, 2, 2);
                    cells[3][1] = 1;
                }
                if(hitsSprite(192,336, 80,16) && cells[4][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 1;
                    active = true;
                    cells[4][1] = 1;
                }

                if(hitsSprite(304,400, 16,32) && cells[5][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 2;
                    active = true;
                    cells[5][1] = 1;
                }
                if(hitsSprite(464,384, 16,32) && cells[6][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 3;
                    active = true;
                    cells[6][1] = 1;
                }

                if(hitsSprite(640,464, 16,128) && cells[7][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    setTarget(15, 2, 2);
                    cells[7][1] = 1;
                }


                if(hitsSprite(704,240, 32,16) && cells[8][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 4;
                    active = true;
                    // Besides starting event 4, this sets object 0's column 3 and switches mode to
                    // 2.
                    map.objects[0][3] = 1;
                    cells[8][1] = 1;
                    mode = 2;
                }

                if(hitsSprite(576,160,16,64) && cells[9][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    setTarget(19, -1, 9);
                    cells[9][1] = 1;
                }


                if(hitsSprite(720,160,16,64) && cells[10][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    setTarget(20, -1, 9);
                    cells[10][1] = 1;
                }
                break;
            case 13:
                // dirty works as a latch. Two rectangles set it and two others clear it, and
                // anywhere else it keeps its last value. The setting rectangles are tested first.
                if(hitsSprite(736,176,64,16) || hitsSprite(464, 224,16,48)) {
                    dirty= true;
                } else {
                    if(hitsSprite(416,240,48,16) || hitsSprite(736,112,64,16))
                        dirty = false;
                }
                // This is an else-if chain, so at most one of these four events starts per call.
                if(hitsSprite(992,384,64,16)  && cells[13][1] != 1) {
                    eventArg = 8;
                    active = true;
                    cells[13][1] = 1;
                } else if(hitsSprite(992,416,64,16)  && cells[14][1] != 1 && cells[12][1] == 1) {
                    eventArg = 9;
                    active = true;
                    cells[14][1] = 1;
                } else if(hitsSprite(96,480,16,80)  && cells[18][1] != 1) {
                    eventArg = 13;
                    active = true;
                    cells[18][1] = 1;
                    map.objects[1][3] = 0;
                    map.objects[2][3] = 0;
                } else if(hitsSprite(1104,464,16,48) && cells[18][1] == 1 && cells[19][1] != 1) {
                    eventArg = 14;
                    active = true;
                    cells[19][1] = 1;
                }
                // The player box is 16 by 8 at the sprite's x and y. noContact is recomputed on
                // every call in this stage. Stages that never assign it keep the previous value.
                if(Collision.overlaps(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 224, 208, 144, 128)) {
                    noContact = false;
                } else
                    noContact = true;
                break;
            case 14:
                if(hitsSprite(496, 352,16,32) || hitsSprite(304, 352,16,32)) {
                    dirty = true;
                } else if(hitsSprite(528, 352,16,32) || hitsSprite(256, 352,16,32)) {
                    dirty = false;
                } else if(hitsSprite(352, 544,16,32)  && cells[27][1] != 1 && cells[26][1] == 1) {
                    eventArg = 16;
                    active = true;
                    cells[27][1] = 1;
                }
                break;

            case 19:
                if(Collision.overlaps(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 288, 288, 16, 32) && cells[16][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 11;
                    active = true;
                    cells[16][1] = 1;
                    mode = 3;
                }
                if(hitsSprite(128, 336,48,48) && map.objects[2][3] != 1)
                    map.objects[2][3] = 1;
                break;

            case 21:
                // Copies the object flags of this map into cells 24 and 25, so the flags persist
                // in the static table.
                if(map.objects[0][3] == 1 && cells[24][1] != 1)
                    cells[24][1] = 1;
                if(map.objects[2][3] == 1 && cells[25][1] != 1)
                    cells[25][1] = 1;
                break;






            case 23:

                if(hitsSprite(256, 224,32,16) && cells[30][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 20;
                    active = true;
                    cells[30][1] = 1;

                }

                break;

            case 24:

                if(hitsSprite(656, 128,64,48) && cells[26][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 15;
                    active = true;
                    // Changes the live sprite and its levelData row together. Because levelData is
                    // static, the value 3 is still there when sprites are next built from the
                    // table.
                    sprites[1].behavior = 3;
                    levelData[1][8] = 3;
                    cells[26][1] = 1;
                }

                break;

            case 31:
                // The same two overlap tests are repeated below to decide which region applies.
                // Both can hold at once.
                if(
                        Collision.overlaps(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 128, 176, 208, 96) ||
                                Collision.overlaps(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 368, 320, 224, 112)) {
                    noContact = false;
                    if(Collision.overlaps(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 128, 176, 208, 96) && map.objects[0][3] != 1)
                        map.objects[0][3] = 1;
                    if(Collision.overlaps(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 368, 320, 224, 112)) {
                        // Needs enemies loaded for level 31, which gives exactly the two rows this
                        // stage indexes.
                        enemies[0].triggered = 1;
                        if(map.objects[2][3] != 1)
                            map.objects[2][3] = 1;
                    }
                } else
                    noContact = true;
                // Runs after the region checks above, so when both apply in the same call, object
                // 0 ends up at 0.
                if(enemies[1].state == 7  && map.objects[0][3] != 0) {
                    map.objects[0][3] = 0;
                }
                if(hitsSprite(160, 176,144,96)  && cells[36][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    setTarget(144, -1, 9);
                    cells[36][1] = 1;
                }
                if(hitsSprite(448, 432,64,64)  && cells[34][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    setTarget(143, -1, 9);
                    cells[34][1] = 1;
                }
                if(hitsSprite(400, 320,176,96)  && cells[37][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    setTarget(145, -1, 9);
                    cells[37][1] = 1;
                }
                break;

            case 32:
                if(Collision.overlaps(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 16,192,208,112)) {
                    noContact = false;
                    if(map.objects[1][3] != 1)
                        map.objects[1][3] = 1;
                } else {
                    noContact = true;
                }
                if(hitsSprite(48, 176,80,80)  && cells[38][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    setTarget(146, -1, 9);
                    cells[38][1] = 1;
                }

                break;

            case 111:
                if(Collision.overlaps(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 208, 192, 32, 16) && cells[15][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 10;
                    active = true;
                    cells[15][1] = 1;
                    // armed gates the cells[35] trigger further down in this stage.
                    armed = 1;
                }
                if(hitsSprite(256, 448,16,48)  && cells[32][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    setTarget(140, -1, 9);
                    cells[32][1] = 1;
                }

                // Waits until the cells[15] event has set armed, even when the player is already
                // inside the rectangle.
                if(hitsSprite(352, 192,128,96)  && cells[35][1] != 1 && armed == 1) {
                    sprites[playerIndex].setState((byte) 5);
                    setTarget(141, -1, 9);
                    cells[35][1] = 1;
                }

                if(Collision.overlaps(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 178, 352, 92, 208)) {
                    noContact = false;
                } else
                    noContact = true;
                break;

            case 113:
                if((Collision.overlaps(sprites[playerIndex].x, sprites[playerIndex].y, 16, 8, 240, 128, 64, 48) && cells[17][1] != 1)) {
                    sprites[playerIndex].setState((byte) 5);
                    eventArg = 12;
                    active = true;
                    cells[17][1] = 1;
                    mode = 4;

                }
                if(hitsSprite(240,688, 64,16) && cells[33][1] != 1) {
                    sprites[playerIndex].setState((byte) 5);
                    setTarget(142, -1, 9);
                    cells[33][1] = 1;
                }

                break;
        }
    }

    // direction 0/1 compares the player's y with the bound, 2/3 its x
    public void triggerInRange(int startTick, int endTick, int kind, int index, byte state, byte direction, int bound){


        // kind 0 works on a sprite and compares it against the bound. Any other kind works on
        // enemies[index] and ignores the bound altogether.
        if(kind == 0 ) {

            // Both ends are exclusive. For example, 10 and 20 act on ticks 11 to 19.
            if(tick > startTick && tick < endTick) {

                // Equality is checked on both axes whatever the direction is, so the player
                // standing exactly on the bound on either axis sends the sprite to state 5.
                if(sprites[Game.playerIndex].y == bound || sprites[Game.playerIndex].x == bound) {
                    sprites[index].setState((byte) 5);
                    return;
                }


                // On this side of the bound the sprite drops from the given state back to 5. It is
                // left alone if it is in any other state.
                if((direction == 0 && sprites[Game.playerIndex].y < bound)
                        ||(direction == 1 && sprites[Game.playerIndex].y > bound)
                        ||(direction == 2 && sprites[Game.playerIndex].x < bound)
                        ||(direction == 3 && sprites[Game.playerIndex].x > bound))
                {
                    if(sprites[index].state == state) {
                        sprites[index].setState((byte) 5);
                    }


                } else if(sprites[index].state != state) {
                    // On the opposite side it takes the given state and the direction. Because of
                    // the guard above, setState is not called again while it already holds that
                    // state.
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
            enemies[index].setState(state);
            enemies[index].direction = direction;
        }
    }

    /**
     * kind 0, 1 and 2 pick sprites, enemies or npcs, and any other kind does nothing. Bounds are
     * exclusive. Since setState only runs when the state differs, the state is applied once and
     * not on every tick of the window.
     */
    public void setStateInRange(int startTick, int endTick, int kind, int index, byte state, byte direction){
        if(kind == 0 ) {
            if(tick > startTick && tick < endTick && sprites[index].state != state) {
                sprites[index].setState(state);
                sprites[index].direction = direction;
            }
        } else if(kind == 1) {
            if(tick > startTick && tick < endTick && enemies[index].state != state) {
                enemies[index].setState(state);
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
     * Acts on the single tick equal to atTick. For kind 0 it sets the state even if the sprite
     * already has it. Kinds 1 and 2 skip that case.
     */
    public void setStateAtX(int atTick, int kind, int index, byte state, byte direction){
        if(kind == 0 ) {
            if(tick == atTick) {
                sprites[index].setState(state);
                sprites[index].direction = direction;
            }
        } else if(kind == 1) {
            if(enemies[index].state != state && tick == atTick) {
                enemies[index].setState(state);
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
     * Fires setTarget only on the exact tick, so calling it on every tick starts the target once.
     */
    public void triggerAt(int atTick, int target, int arg1, int arg2){
        if (tick == atTick )
            setTarget(target, arg1, arg2);
    }

    /**
     * off and misc are passed through unchanged. The other arguments after h are fixed: 0, 360
     * (36*10), true and 36.
     */
    public void addEffect(int sx, int sy, int w, int h, int off, int misc){
        Collision.spawnEffect((byte) 2, sx, sy, w, h, 0, 36*10, true, 36, off, misc);
    }
}
