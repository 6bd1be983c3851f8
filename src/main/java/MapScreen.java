/*
 * Loads one level's tile map, object table and sliding-block table, answers pixel-level tile and
 * hit queries for movement, advances object, block, guard and effect animations, and draws the map
 * with its overlays each frame. loadLevel is the entry point: it drops the old map, builds the
 * wrapping back buffer, picks the block table by game.stage, reads the map file and the level's
 * object rows, then restores saved object states from Game.cells. Every tile query goes through
 * tileAt, which turns a pixel into a column-major collisionMap byte whose low six bits index
 * tileFlags. render first copies the back buffer at the camera, then renderFrame layers light,
 * objects, the chaser, markers, guards, blocks, particles and the flash on top. Tables such as
 * objects, actors, guards and followerPos are static and shared with Game, Actor and other
 * classes, and several lookups leave their box size in hitWidth and hitHeight for the caller to
 * read.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static fields are shared by every instance, so constructing another MapScreen overwrites
 * viewWidth, viewHeight, the camera and game for all code that reads them.
 */
public final class MapScreen {
   public static final byte SPRITE_ID_0 = 0;
   public static final byte SPRITE_ID_1 = 1;
   public static final byte SPRITE_ID_2 = 2;
   public static final byte SPRITE_ID_3 = 3;
   public static final byte SPRITE_ID_4 = 4;
   public static final byte SPRITE_ID_5 = 5;
   public static final byte SPRITE_ID_6 = 6;
   public static final byte SPRITE_ID_7 = 7;
   public static final byte SPRITE_ID_8 = 8;
   public static final byte SPRITE_ID_9 = 9;
   public static final byte SPRITE_ID_10 = 10;
   public static final byte SPRITE_ID_11 = 11;
   public static final byte SPRITE_ID_12 = 12;
   public static final byte STATE_0 = 0;
   public static final byte STATE_1 = 1;
   public static final byte STATE_3 = 3;
   public static final byte STATE_2 = 2;
   public static final byte PLAYER_SLOT = 5;
   public static final byte STATE_4 = 4;
   public static final byte STATE_6 = 6;
   public static final byte STATE_7 = 7;
   public static final byte STATE_8 = 8;
   public static final byte STATE_9 = 9;
   public static final byte STATE_10 = 10;
   public static final byte PHASE_2 = 2;
   public static final byte PHASE_0 = 0;
   public static final byte PHASE_1 = 1;
   public static final byte PHASE_2B = 2;
   public static final byte PHASE_3 = 3;
   public static final byte PHASE_4 = 4;
   public static final byte OPTION_0 = 0;
   public static final byte OPTION_1 = 1;
   public static final byte OPTION_2 = 2;
   public static final byte OPTION_3 = 3;
   public static final byte OPTION_6 = 6;
   public static final byte OPTION_7 = 7;
   public static final byte TILE_TYPE_21 = 21;
   public static final byte TILE_TYPE_22 = 22;
   public static final byte TILE_TYPE_24 = 24;
   public static final byte TILE_TYPE_26 = 26;
   public static final byte TILE_TYPE_27 = 27;
   public static final byte TILE_TYPE_29 = 29;
   public static final byte TILE_TYPE_30 = 30;
   public static final byte TILE_TYPE_31 = 31;
   public static final byte TILE_TYPE_32 = 32;
   public static final byte TILE_TYPE_33 = 33;
   public static final byte TILE_TYPE_35 = 35;
   public static final byte TILE_TYPE_38 = 38;
   public static final byte TILE_TYPE_43 = 43;
   public static final byte TILE_TYPE_44 = 44;
   public static final byte TILE_TYPE_45 = 45;
   public static final byte TILE_TYPE_46 = 46;
   public static final byte TILE_TYPE_47 = 47;
   public static final byte TILE_TYPE_49 = 49;
   public static final byte TILE_TYPE_50 = 50;
   public static final byte TILE_TYPE_51 = 51;
   public static final byte TILE_TYPE_52 = 52;
   public static final byte TILE_TYPE_53 = 53;
   public static final byte TILE_TYPE_54 = 54;
   public static final byte TILE_TYPE_55 = 55;
   public static final byte TILE_TYPE_56 = 56;
   public static final byte TILE_TYPE_57 = 57;
   public static final byte TILE_TYPE_58 = 58;
   public static final byte TILE_TYPE_59 = 59;
   public static final byte TILE_TYPE_60 = 60;
   public static final byte TILE_TYPE_61 = 61;
   public static final byte TILE_TYPE_62 = 62;
   public static final byte TILE_TYPE_63 = 63;
   public static final byte TILE_TYPE_64 = 64;
   public static final byte TILE_TYPE_65 = 65;
   public static final byte TILE_TYPE_66 = 66;
   public static final byte FACING_0 = 0;
   public static final byte FACING_1 = 1;
   public static final byte FACING_2 = 2;
   public static final byte FACING_3 = 3;
   public static final byte FACING_4 = 4;
   public static final byte FACING_5 = 5;
   public static final byte FACING_6 = 6;
   public static final byte FACING_7 = 7;
   public static final byte FACING_8 = 8;
   public static final byte FACING_9 = 9;
   /**
    * Viewport size in pixels, set by the constructor; it bounds camera clamping, sizes the back
    * buffer and sets the particle respawn area.
    */
   static int viewWidth;
   static int viewHeight;
   /**
    * Pixel size of one map cell. createBuffer sets both to 16 and sizes the buffer from that;
    * loadMapFile then replaces them with the values stored in the map file, which tile lookups
    * use.
    */
   static byte tileWidth;
   static byte tileHeight;
   /**
    * Map size in cells: [0] columns and [1] rows, each read as an unsigned byte, so 0 to 255.
    */
   int[] mapSize = new int[2];
   /**
    * One flag word per tile index, tested bit by bit with Collision.hasFlag. In this class flag 1
    * is tested by isWalkable, 2 by isPit, 3 by isLadderAt, 13 by isInteractable, 14 by isClear, 15
    * by isPassable and 0 by isClearForActors.
    */
   short[] tileFlags;
   /**
    * Tile names read with the map; loadLevel passes them to Collision.loadImages, so loadMapFile
    * must run first.
    */
   String[] mapLabels;
   static short[][][] layerBuffers = new short[12][][];
   /**
    * World pixel of the view's top-left corner. Drawing here uses world coordinates, so
    * clearScreen, drawFlash and the back-buffer copy all offset by it.
    */
   static int cameraX;
   static int cameraY;
   /**
    * Box size left behind by the last findObjectAt, findChestAt, isGuardNear or findHotspot call.
    * moveActor reads it straight after findObjectAt to place a block flush against the object it
    * hit, so no other lookup may run between those two steps.
    */
   int hitWidth;
   int hitHeight;
   /**
    * One byte per cell, stored column by column, with length columns × rows: bits 0-5 index
    * tileFlags, bit 6 is read by extractFlag and bits 6-7 by extractRotation. It is null between
    * unloadMap and loadMapFile.
    */
   byte[] collisionMap;
   /**
    * One row of shorts per map object. Columns used here: 0 x and 1 y of the bottom-left corner
    * (hit tests accept y − height < py < y), 2 type, 3 state, 4 frame counter, 5 sub-frame, 6
    * group id, 7 linked flag, 8 trigger flag, 11 a per-type value and 12 a chain flag. Type 59
    * reuses 4-7 as start and end positions, and type 26 uses 4-5 as its box size.
    */
   public static short[][] objects;
   /**
    * Set from loadLevel's argument and used to pick the map and objects; loadActors switches on
    * game.stage instead.
    */
   byte levelId;
   static Game game;
   String levelName;
   /**
    * Most pixels followCamera moves the camera along one axis per call.
    */
   public static byte cameraSpeed = 10;
   /**
    * Offset of the followed point from the camera's top-left, set to 120 and 180 by loadLevel;
    * clampX, clampY and followCamera place the target this far in from the left and top edges.
    */
   int marginX;
   int marginY;
   /**
    * Written by isLadderAt: 0 when the ladder tile's rotation is 1, otherwise 1.
    */
   public static byte facing;
   byte[][] spawnTable;
   byte unusedByteA;
   byte unusedByteB;
   /**
    * One row of ints per sliding 2x2-cell block: 0 x (left), 1 y (bottom), 2 least x, 3 greatest
    * right edge, 4 least top, 5 greatest bottom, 6 a counter the chaser lowers and raises, 7
    * cleared by resetActors, 8 state (3-6 sliding left, right, up, down, 7 at rest, 1 and 2 drawn
    * specially), 9 step counter, 10 look variant. Null on stages without blocks.
    */
   public static int[][] actors;
   /**
    * When set, renderFrame calls drawFlash each frame; drawFlash walks flashIndex through its nine
    * colours and clears both at the end.
    */
   boolean showFlash = false;
   byte flashIndex = 0;
   byte[] dirSign = new byte[]{-1, -1, -1, -1, 1, 1, 1, 1};
   byte moveDelayX = 0;
   byte moveDelayY = 0;
   /**
    * 9x9 mask around the light cell, indexed [column offset + 4][row offset + 4]; 1 marks the
    * cut-off corners that light darkens and isInsideLight treats as unlit.
    */
   public static final byte[][] ringMask = new byte[][]{{1, 1, 0, 0, 0, 0, 0, 1, 1}, {1, 0, 0, 0, 0, 0, 0, 0, 1}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0, 0, 0, 1}, {1, 1, 0, 0, 0, 0, 0, 1, 1}};
   /**
    * Follower: [0] x and [1] y of its bottom-left, [2] 0 when a target is under it and 1
    * otherwise, [3] pulse step. loadLevel parks it at (-100, -100).
    */
   public static short[] followerPos;
   /**
    * While true, renderFrame darkens the view around the player and draws the follower; the chaser
    * clears it when its state-1 sequence ends.
    */
   public static boolean spotlightOn = false;
   /**
    * Cell set by the last light call; isInsideLight measures against it.
    */
   short lightCellX;
   short lightCellY;
   /**
    * 80 weather particles, each [x, y, frame index].
    */
   short[][] particles = new short[80][3];
   /**
    * Chaser effect: [0] x, [1] y, [2] state, [3] step within the state's sequence, [4] frame
    * drawn, [5] and [6] the position recorded at step 5 of state 0. loadLevel starts it at (432,
    * 96) in state 2, which draws nothing.
    */
   short[] chaser;
   /**
    * Chooses which search drawLightRing runs: findChaseTargetStrict when true, findChaseTarget
    * when false.
    */
   boolean followMode = false;
   /**
    * Per-tick movement and tick count used by chaser state 9.
    */
   byte velX;
   byte velY;
   byte chaserSteps;
   /**
    * Set when a search snaps the follower onto a block or onto a chest of type 47 or 49; all three
    * are cleared together when chaser state 1 finishes.
    */
   boolean attachedToActor = false;
   boolean attachedToChest47 = false;
   boolean attachedToChest49 = false;
   /**
    * Four guard rows: [0] x, [1] y (bottom), [2] state, [3] step index, [4] frame. State 0 counts
    * as standing, which makes isWalkable and isPassable accept its point; loadLevel parks all four
    * at (-100, -100) in state 1.
    */
   public static short[][] guards;
   /**
    * Four markers [x, y, frame step]; guard i takes marker i's position on the blank first step of
    * its state-0 animation.
    */
   public static short[][] patrolPoints;
   /**
    * Markers after this index are pulled onto its position by updatePatrolMarkers; it must be 0 or
    * more whenever Game.frozen is true, since the value is used as a row index.
    */
   byte followIndex = -1;
   int unusedIntA;
   int unusedIntB;
   /**
    * Wrapping tile cache a little larger than the view; drawBufferedMap redraws only newly exposed
    * cells into it and copies it to the screen in up to four pieces.
    */
   Image backBuffer;
   int bufferWidth;
   int bufferHeight;
   /**
    * Forces drawBufferedMap to redraw every visible cell on its next call; createBuffer sets it.
    */
   boolean bufferInvalid;
   /**
    * Cell range last drawn into the back buffer, compared each frame to find what scrolled into
    * view.
    */
   int lastCellX;
   int lastCellY;
   int lastEndX;
   int lastEndY;

   /**
    * While collisionMap is null, isPassable, isClearForActors and isClear return true for every point;
    * loadMapFile allocates a new map.
    */
   public void unloadMap() {
      this.collisionMap = null;
      // Asks the VM to collect the dropped map before the next one is allocated.
      System.gc();
   }

   /**
    * Only stores the view size, camera origin and owner; the back buffer and map come later from
    * loadLevel.
    */
   public MapScreen(Game owner, int width, int height) {
      viewWidth = width;
      viewHeight = height;
      setCamera(0, 0);
      game = owner;
   }

   /**
    * Sets the camera without clamping; followCamera and the clamp helpers keep it inside the map.
    */
   public static void setCamera(int x, int y) {
      cameraX = x;
      cameraY = y;
   }

   /**
    * True when no other object in the same group (column 6) is linked (column 7 == 1) and in a
    * state other than 2. Example: rows 3 and 5 linked in one group with row 5 in state 2 give true
    * for index 3; with row 5 in state 0 the result is false.
    */
   public boolean isSingleInstance(int index) {
      for(int i = 0; i < objects.length; ++i) {
         if(objects[i][6] == objects[index][6] && objects[i][7] == 1 && i != index && objects[i][3] != 2) {
            return false;
         }
      }

      return true;
   }

   /**
    * Puts every linked member of index's group into the given state with its frame counter reset
    * to 0 and sets game.isVisible to false. On each pass of the loop the first unlinked member of
    * the group, if there is one, is also set to state 1.
    */
   public void activateLinked(int index, byte state) {
      for(int i = 0; i < objects.length; ++i) {
         if(objects[i][6] == objects[index][6] && objects[i][7] == 1) {
            objects[i][4] = 0;
            game.isVisible = false;
            this.setObjectState((byte)i, state);
         }

         short sibling = (short)this.findIdleSibling((byte)index);
         if(sibling != -1) {
            objects[sibling][3] = 1;
         }
      }

   }

   /**
    * game.stage must already hold the new level, since loadActors switches on it rather than on
    * level. The steps run in order: drop the map, rebuild the back buffer (which resets the tile
    * size to 16), choose blocks, scatter particles, then read the level data.
    */
   public void loadLevel(int level) {
      this.levelId = (byte)level;
      this.unloadMap();
      this.createBuffer();
      this.loadActors();
      this.initParticles();
      game.dirty = false;
      this.marginX = 120;
      this.marginY = 180;
      // Guards and markers start off-map at (-100, -100), the guards in state 1 so none counts as
      // standing until its state is set to 0.
      guards = new short[][]{{-100, -100, 1, 0, 0}, {-100, -100, 1, 0, 0}, {-100, -100, 1, 0, 0}, {-100, -100, 1, 0, 0}};
      patrolPoints = new short[][]{{-100, -100, 0}, {-100, -100, 0}, {-100, -100, 0}, {-100, -100, 0}};
      followerPos = new short[]{-100, -100, 0, 0, 0};
      this.chaser = new short[]{432, 96, 2, 0, 0, 0, 0};
      // Each case loads the map before calling Collision.loadImages with its labels, then builds
      // the object table inline or from a file. A Game.cells[n][1] of 1 restores a saved state on
      // fixed rows. An unknown id reaches default with collisionMap left null, so the passability
      // checks give true, and objects still holding the previous table.
      switch(this.levelId) {
      case 10:
         this.loadMapFile("map1_0.dat");
         this.levelName = new String("皇宫大殿");
         Collision.loadImages(this.mapLabels, 1);
         // Inline rows hold 13 columns; row 0 starts in state 1 unless Game.cells[28][1] is 1.
         objects = new short[][]{{176, 96, 55, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {80, 128, 66, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
         if(Game.cells[28][1] == 1) {
            objects[0][3] = 0;
         }
         break;
      case 11:
         this.loadMapFile("map1_1.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("皇宫西廷");
         objects = new short[][]{{256, 256, 49, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0}};
         break;
      case 12:
         this.loadMapFile("map1_2.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("西廷地下防御");
         // Rows come from game.loadShortRows; the fixed row numbers below depend on the file's row
         // order.
         objects = game.loadShortRows("itemData12.dat");
         if(Game.cells[8][1] == 1) {
            objects[1][3] = 1;
         }

         if(Game.cells[11][1] == 1) {
            objects[3][3] = 1;
         }
         break;
      case 13:
         // Fetches image 12 from Collision before the map is read; the result is not kept here.
         Collision.getImage(12);
         this.loadMapFile("map1_3.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("皇宫前廷");
         objects = game.loadShortRows("itemData13.dat");
         if(Game.cells[18][1] == 1) {
            objects[1][3] = 0;
            objects[2][3] = 0;
         }

         if(Game.cells[19][1] == 1) {
            objects[0][3] = 0;
         }

         if(Game.cells[20][1] == 1) {
            objects[3][3] = 1;
         }
         break;
      case 14:
         this.loadMapFile("map1_4.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("前廷瞭望台");
         objects = game.loadShortRows("itemData14.dat");
         if(Game.cells[27][1] == 1) {
            objects[0][3] = 1;
            objects[1][3] = 1;
         }
         break;
      case 15:
         this.loadMapFile("map1_5.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("前廷地下长廊");
         objects = game.loadShortRows("itemData15.dat");
         break;
      case 16:
         this.loadMapFile("map1_6.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("地下防御中枢");
         objects = game.loadShortRows("itemData16.dat");
         if(Game.cells[21][1] == 1) {
            objects[0][3] = 1;
         }
         break;
      case 17:
         this.loadMapFile("map1_7.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("北护廷地下长廊");
         objects = game.loadShortRows("itemData17.dat");
         break;
      case 18:
         this.loadMapFile("map1_8.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("北护廷瞭望台");
         objects = game.loadShortRows("itemData18.dat");
         break;
      case 19:
         this.loadMapFile("map1_9.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("东护廷地下防御");
         objects = game.loadShortRows("itemData19.dat");
         if(Game.cells[16][1] == 1) {
            objects[3][3] = 1;
         }
         break;
      case 21:
         this.loadMapFile("map2_1.dat");
         this.levelName = new String("大殿口");
         Collision.loadImages(this.mapLabels, 1);
         objects = game.loadShortRows("itemData21.dat");
         if(Game.cells[24][1] == 1) {
            objects[0][3] = 1;
            objects[1][3] = 0;
         }

         if(Game.cells[25][1] == 1) {
            objects[2][3] = 1;
            objects[3][3] = 0;
         }
         break;
      case 22:
         this.loadMapFile("map2_2.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("大殿口地下通道");
         objects = game.loadShortRows("itemData22.dat");
         break;
      case 23:
         this.loadMapFile("map2_3.dat");
         this.levelName = new String("周太傅书房");
         Collision.loadImages(this.mapLabels, 1);
         // These rows have 12 columns, so column 12 does not exist for this level's objects.
         objects = new short[][]{{48, 112, 46, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {224, 112, 46, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {136, 112, 46, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
         break;
      case 24:
         this.loadMapFile("map2_4.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("侧殿长廊");
         objects = game.loadShortRows("itemData24.dat");
         if(Game.cells[26][1] == 1) {
            objects[0][3] = 1;
         }
         break;
      case 31:
         this.loadMapFile("map3_1.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("后殿禁地");
         objects = game.loadShortRows("itemData31.dat");
         break;
      case 32:
         this.loadMapFile("map3_2.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("后殿地下防御");
         objects = game.loadShortRows("itemData32.dat");
         break;
      case 33:
         this.loadMapFile("map3_3.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("圣地前廷长廊");
         objects = new short[][]{{864, 208, 3, 1, 0, 0, 20, 0, 0, 0, 0, 0, 0}};
         break;
      case 34:
         this.loadMapFile("map3_4.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("圣地前廷通道");
         objects = game.loadShortRows("itemData34.dat");
         if(Game.cells[29][1] == 1) {
            objects[0][3] = 1;
         }
         break;
      case 35:
         this.loadMapFile("map3_5.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("皇宫圣地前廷");
         objects = game.loadShortRows("itemData35.dat");
         break;
      case 36:
         this.loadMapFile("map3_6.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("皇宫圣地");
         objects = game.loadShortRows("itemData36.dat");
         break;
      case 110:
         this.loadMapFile("map1_10.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("西护廷地下防御");
         objects = game.loadShortRows("itemData110.dat");
         if(Game.cells[22][1] == 1) {
            objects[0][3] = 1;
         }
         break;
      case 111:
         this.loadMapFile("map1_11.dat");
         this.levelName = new String("西护廷地下通道");
         Collision.loadImages(this.mapLabels, 1);
         objects = game.loadShortRows("itemData111.dat");
         if(Game.cells[15][1] == 1) {
            objects[0][3] = 1;
         }
         break;
      case 112:
         // Particles are scattered again around the current camera, on top of the call at the
         // start of loadLevel.
         this.initParticles();
         this.loadMapFile("map1_12.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("南护廷瞭望台");
         objects = game.loadShortRows("itemData112.dat");
         if(Game.cells[23][1] == 1) {
            objects[3][3] = 1;
         }
         break;
      case 113:
         this.loadMapFile("map1_13.dat");
         this.levelName = new String("南护廷地下防御");
         Collision.loadImages(this.mapLabels, 1);
         objects = game.loadShortRows("itemData113.dat");
         if(Game.cells[17][1] == 1) {
            objects[1][3] = 1;
         }
         break;
      case 114:
         this.loadMapFile("map1_14.dat");
         Collision.loadImages(this.mapLabels, 1);
         this.levelName = new String("前廷地下通道");
         objects = game.loadShortRows("itemData114.dat");
         break;
      default:
         break;
      }

   }

   /**
    * Fills a fixed 240x320 area in world coordinates starting at the camera, regardless of
    * viewWidth and viewHeight.
    */
   public void clearScreen(Graphics g) {
      g.setColor(0);
      g.fillRect(cameraX, cameraY, 240, 320);
   }

   /**
    * Tiles are drawn first so every overlay from renderFrame lands on top of them.
    */
   public void render(Graphics g) {
      this.drawBufferedMap(g, cameraX, cameraY);
      this.renderFrame();
   }

   public void renderFrame() {
      // The light is centred using (x + 8, y − 8), the middle of a 16-pixel sprite whose y is its
      // bottom.
      if(spotlightOn) {
         this.drawLightRing(game.sprites[Game.playerIndex].x + 8, game.sprites[Game.playerIndex].y - 8);
      }

      this.drawObjects();
      this.updateChaser();
      this.updatePatrolMarkers();
      this.updateGuards();
      this.drawActors();
      // Particles run only on the listed stages and only while MainCanvas.currentState is not 15.
      if(MainCanvas.currentState != 15 && (game.stage == 11 || game.stage == 13 || game.stage == 14 || game.stage == 18 || game.stage == 112 || game.stage == 21 || game.stage == 24 || game.stage == 33 || game.stage == 34 || game.stage == 35)) {
         this.updateParticles();
      }

      if(this.showFlash) {
         this.drawFlash();
      }

   }

   /**
    * Camera x that puts x marginX pixels in from the left, clamped to [0, columns × tileWidth −
    * viewWidth]. Example: x 300, margin 120, 40 columns of 16 and view 240 give 180, inside [0,
    * 400].
    */
   public int clampX(int x) {
      return (short)Math.min((short)Math.max((short)(x - this.marginX), 0), this.mapSize[0] * tileWidth - viewWidth);
   }

   /**
    * Same as clampX on the vertical axis with marginY, rows and tileHeight. Example: y 100 with
    * margin 180 gives −80, clamped to 0.
    */
   public int clampY(int y) {
      return (short)Math.min((short)Math.max((short)(y - this.marginY), 0), this.mapSize[1] * tileHeight - viewHeight);
   }

   /**
    * Moves the camera at most cameraSpeed pixels per call toward keeping the target at the
    * margins, and snaps once within that distance. Example: speed 10, margin 120, camera 100,
    * target 300: the gap of 80 moves the camera to 110. At camera 175 the gap of 5 snaps it to
    * 180. Each axis moves only while Actor.canMoveX or canMoveY is set, and is clamped like clampX
    * and clampY.
    */
   public void followCamera(int targetX, int targetY) {
      if(Actor.canMoveX) {
         if(Math.abs(targetX - cameraX - this.marginX) > cameraSpeed) {
            if(targetX - cameraX - this.marginX >= cameraSpeed) {
               cameraX += cameraSpeed;
            } else {
               cameraX -= cameraSpeed;
            }
         } else {
            cameraX = (short)(targetX - this.marginX);
         }

         // Clamping after the step means a target near a map edge leaves the camera resting at 0
         // or at the far limit.
         cameraX = (short)Math.max(cameraX, 0);
         cameraX = (short)Math.min(cameraX, this.mapSize[0] * tileWidth - viewWidth);
      }

      if(Actor.canMoveY) {
         if(Math.abs(targetY - cameraY - this.marginY) > cameraSpeed) {
            if(targetY - cameraY - this.marginY >= cameraSpeed) {
               cameraY += cameraSpeed;
            } else {
               cameraY -= cameraSpeed;
            }
         } else {
            cameraY = (short)(targetY - this.marginY);
         }

         cameraY = (short)Math.max(cameraY, 0);
         cameraY = (short)Math.min(cameraY, this.mapSize[1] * tileHeight - viewHeight);
      }

   }

   /**
    * True only inside the bounds below and on a tile whose flags include flag 1 or that a standing
    * guard (ice) covers. The top 8 pixels are never walkable.
    */
   public boolean isWalkable(int x, int y) {
      return y >= 8 && y <= this.mapSize[1] * tileWidth && x >= 0 && x <= this.mapSize[0] * tileWidth - tileWidth && (Collision.hasFlag(this.tileFlags[extractTileIndex(this.tileAt(x, y))], (byte)1) || this.isGuardBlocked(x, y, 0, 0));
   }

   /**
    * Uses the same bounds as isWalkable. With checkTile the tile must have flag 13 and lack flag
    * 15; without it the point must fall inside a chest from findChestAt whose column 11 is 2.
    * Anything else, including points outside the bounds, gives false.
    */
   public boolean isInteractable(int x, int y, boolean checkTile) {
      if(y >= 8 && y <= this.mapSize[1] * tileWidth && x >= 0 && x <= this.mapSize[0] * tileWidth - tileWidth) {
         if(checkTile) {
            if(Collision.hasFlag(this.tileFlags[extractTileIndex(this.tileAt(x, y))], (byte)13) && !Collision.hasFlag(this.tileFlags[extractTileIndex(this.tileAt(x, y))], (byte)15)) {
               return true;
            }
         } else if(this.findChestAt(x, y) != -1) {
            int chest = this.findChestAt(x, y);
            if(objects[chest][11] == 2) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Besides answering, sets the static facing from the tile's rotation bits, so callers read
    * facing right after a true result. Example: byte 0x45 has rotation 1 and index 5, so facing
    * becomes 0 if tileFlags[5] has flag 3.
    */
   public boolean isLadderAt(int x, int y) {
      if(this.tileAt(x, y) != -1 && Collision.hasFlag(this.tileFlags[extractTileIndex(this.tileAt(x, y))], (byte)3)) {
         if(extractRotation(this.tileAt(x, y)) == 1) {
            facing = 0;
         } else {
            facing = 1;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * False only for an in-map tile lacking flag 15 with no standing guard at the point; a standing
    * guard makes an otherwise solid tile passable. With no map loaded every point passes.
    */
   public boolean isPassable(int x, int y) {
      if(this.collisionMap == null) {
         return true;
      } else if(this.tileAt(x, y) != -1 && !Collision.hasFlag(this.tileFlags[extractTileIndex(this.tileAt(x, y))], (byte)15) && !this.isGuardBlocked(x, y, 0, 0)) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Stricter than isPassable: a tile with flag 0 blocks blocks even when it has flag 15. A
    * standing guard still clears the point.
    */
   public boolean isClearForActors(int x, int y) {
      if(this.collisionMap == null) {
         return true;
      } else if(this.tileAt(x, y) != -1 && (!Collision.hasFlag(this.tileFlags[extractTileIndex(this.tileAt(x, y))], (byte)15) || Collision.hasFlag(this.tileFlags[extractTileIndex(this.tileAt(x, y))], (byte)0)) && !this.isGuardBlocked(x, y, 0, 0)) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * False only for an in-map tile without flag 14. With no map loaded, every point gives true.
    * Actor's flying effects 49 and 89 end where it is false, so flag 14 marks tiles they cross.
    */
   public boolean isClear(int x, int y) {
      if(this.collisionMap == null) {
         return true;
      } else if(this.tileAt(x, y) != -1 && !Collision.hasFlag(this.tileFlags[extractTileIndex(this.tileAt(x, y))], (byte)14)) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * True only on an in-map tile with flag 2. Actor.move tests it below a downward step, and the
    * actor then falls 64 px in state 13.
    */
   public boolean isPit(int x, int y) {
      return this.tileAt(x, y) != -1 && Collision.hasFlag(this.tileFlags[extractTileIndex(this.tileAt(x, y))], (byte)2);
   }

   // The map is stored column by column; -1 means outside the map.
   private byte tileAt(int x, int y) {
      int cell = x / tileWidth * this.mapSize[1] + y / tileHeight;
      return cell >= 0 && cell < this.collisionMap.length && y <= this.mapSize[1] * tileHeight && x <= this.mapSize[0] * tileWidth && x >= 0?this.collisionMap[cell]:-1;
   }

   /**
    * First object in index's group (column 6) whose column 7 is 0; that can be index itself.
    * Returns -1 when objects is null or none matches.
    */
   public int findIdleSibling(byte index) {
      if(objects == null) {
         return -1;
      } else {
         for(int i = 0; i < objects.length; ++i) {
            if(objects[i][6] == objects[index][6] && objects[i][7] == 0) {
               return i;
            }
         }

         return -1;
      }
   }

   // Bits 6-7 of a tile byte hold its rotation.
   public static int extractRotation(int tile) {
      return tile >> 6 & 3;
   }

   /**
    * Shifting left one place then arithmetic right seven moves bit 6 to bit 0. Example: 0x45 (69)
    * becomes 138, then 1.
    */
   public static int extractFlag(int tile) {
      return tile << 1 >> 7 & 1;
   }

   /**
    * The result is 0-63 and indexes tileFlags; tileAt's -1 would give 63, so callers check for -1
    * or bounds first.
    */
   public static int extractTileIndex(int tile) {
      return tile & 63;
   }

   /**
    * Turns a signed map-size byte back into 0-255; for example −1 becomes 255.
    */
   static int unsignedByte(byte value) {
      int result = value;
      if(value < 0) {
         result = value + 256;
      }

      return result;
   }

   /**
    * Draws enough copies of the image side by side at y to cover the view, scrolled by parallax
    * percent of the camera (cameraX × parallax / 100). Example: width 100, camera 400, parallax
    * 50: the start 200 steps to 300 then 400, and 240 / 100 + 2 = 4 copies are drawn from x 400.
    */
   public static void drawTiledBackdrop(int imageId, int y, int parallax, int layer) {
      int width = Collision.getImage(imageId).getWidth();
      int height = Collision.getImage(imageId).getHeight();
      int count = viewWidth / width + 2;
      int startX;

      // Step forward whole image widths until the first copy starts just left of the camera.
      for(startX = cameraX * parallax * 10 / 1000; cameraX - startX >= width; startX += width) {
      }

      for(int i = 0; i < count; ++i) {
         Collision.drawRegion(imageId, startX + i * width, y, 0, 0, width, height, 20, 0, layer);
      }

   }

   /**
    * Positions are scaled by scale, but the visibility test uses the unscaled image width. Rows
    * must be in ascending scaled x, since the first row past the view's right edge ends the whole
    * call.
    */
   public void drawScaledSprites(int imageId, short[][] positions, boolean flag, int layer, int scale) {
      short width = (short)Collision.getImage(imageId).getWidth();
      short height = (short)Collision.getImage(imageId).getHeight();

      for(int i = 0; i < positions.length; ++i) {
         int x = positions[i][0] * scale;
         int y = positions[i][1] * scale;
         if(x > cameraX + viewWidth) {
            return;
         }

         if(x + width >= cameraX) {
            Collision.drawRegion(imageId, x, y, 0, 0, width, height, 20, 0, layer);
         }
      }

   }

   /**
    * Each row is [x, y] or [x, y, count]; the first row's length decides the format for all rows.
    * A row draws count copies side by side with anchor 36 (bottom-left), and the loop stops at the
    * first row starting right of the view, so rows must be sorted by x.
    */
   public void drawRepeatedSprites(int imageId, short[][] positions, boolean flag, int layer) {
      int offset = 0;
      short width = (short)Collision.getImage(imageId).getWidth();
      short height = (short)Collision.getImage(imageId).getHeight();

      for(int i = 0; i < positions.length; ++i) {
         byte repeat;
         if(positions[0].length == 2) {
            repeat = 1;
         } else {
            repeat = (byte)positions[i][2];
         }

         if(positions[i][0] > cameraX + viewWidth) {
            return;
         }

         if(positions[i][0] + width * repeat >= cameraX) {
            for(int j = 0; j < repeat; ++j) {
               Collision.drawRegion(imageId, positions[i][0] + j * width, positions[i][1], 0, 0, width, height, 36, 0, layer);
            }
         }
      }

   }

   /**
    * Same bit mask as extractTileIndex.
    */
   public static int extractTileId(int tile) {
      return tile & 63;
   }

   /**
    * For a point outside the map tileAt gives -1, so this returns 63.
    */
   public int getTileId(int x, int y) {
      return extractTileId(this.tileAt(x, y));
   }

   /**
    * File layout, read big-endian: column and row counts as unsigned bytes, tile width and height
    * as signed bytes, columns × rows tile bytes in column order, a short label count, then per
    * label a length byte, that many name bytes and a short of flags. On IOException the trace is
    * printed and the fields keep whatever was read.
    */
   public void loadMapFile(String path) {
      this.collisionMap = null;
      this.tileFlags = null;
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));

      try {
         this.mapSize[0] = unsignedByte(stream.readByte());
         this.mapSize[1] = unsignedByte(stream.readByte());
         tileWidth = stream.readByte();
         tileHeight = stream.readByte();
         // Allocated from the sizes just read, so readFully must find exactly that many bytes or
         // it throws EOFException.
         this.collisionMap = new byte[this.mapSize[0] * this.mapSize[1]];
         stream.readFully(this.collisionMap);
         short labelCount = stream.readShort();
         this.mapLabels = new String[labelCount];
         this.tileFlags = new short[labelCount];

         for(int i = 0; i < labelCount; ++i) {
            byte[] label = new byte[stream.readByte()];
            stream.readFully(label);
            // Decoded with the platform's default charset.
            this.mapLabels[i] = new String(label);
            this.tileFlags[i] = stream.readShort();
         }
         stream.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Steps each object's counters once per call by type; drawObjects reads them, while types 52,
    * 55 and 65 step their own counters while drawing.
    */
   public void updateObjects() {
      if(objects == null) {
         return;
      }

      for(int i = 0; i < objects.length; ++i) {
         switch(objects[i][2]) {
         // Spins through frames 0-3, one per tick.
         case 0:
            objects[i][4]++;
            objects[i][4] = (short)(objects[i][4] % 4);
            break;
         case 2:
            // State 0 steps frames 0-6 while column 8 is 0 and freezes otherwise; state 2 returns
            // to state 0 once the game is unlocked, game.counterValue is 0 and isGuardNear is
            // false.
            switch(objects[i][3]) {
            case 0:
               if(objects[i][8] == 0) {
                  objects[i][4]++;
               }

               objects[i][4] = (short)(objects[i][4] % 7);
               break;
            case 1:
               objects[i][4] = 0;
               break;
            case 2:
               objects[i][4] = 0;
               if(!game.locked && game.counterValue == 0 && !this.isGuardNear()) {
                  this.setObjectState((byte)i, (byte)0);
               }
            }
            break;
         case 3:
         case 6:
            switch(objects[i][3]) {
            case 0:
               // State 0 counts down to 0 and state 1 up to 3. The counter is the overlay frame in
               // drawObjects, where 0 means base only. On reaching the end with column 8 set and
               // game.panCameraTo true for the player, all triggers clear and the game unlocks.
               if(objects[i][4] > 0) {
                  objects[i][4]--;
               }

               if(objects[i][4] == 0 && objects[i][8] == 1 && game.panCameraTo(game.sprites[Game.playerIndex].x, game.sprites[Game.playerIndex].y)) {
                  this.clearTriggers();
                  game.locked = false;
                  objects[i][8] = 0;
                  game.busy = false;
               }
               break;
            case 1:
               if(objects[i][4] < 3) {
                  objects[i][4]++;
               }

               if(objects[i][4] == 3 && objects[i][8] == 1 && game.panCameraTo(game.sprites[Game.playerIndex].x, game.sprites[Game.playerIndex].y)) {
                  this.clearTriggers();
                  game.locked = false;
                  objects[i][8] = 0;
                  game.busy = false;
               }
            }
            break;
         case 21:
            // Column 4 counts 0 to 41 and wraps, a 42-tick cycle; column 5 copies it for values
            // 0-5 and is 0 for the rest, so drawObjects plays its six steps at the start of each
            // cycle.
            objects[i][5] = objects[i][4] > 5?0:objects[i][4];
            objects[i][4] = (short)(objects[i][4] > 40?0:objects[i][4] + 1);
            break;
         case 22: {
            // State 0 plays the nine heights into column 5 over 9 ticks, then state 1 rests at 0
            // for 31 ticks until column 4 passes 30, and the cycle repeats.
            byte[] heights = new byte[]{1, 2, 3, 3, 3, 3, 3, 2, 1};
            switch(objects[i][3]) {
            case 0:
               objects[i][5] = heights[objects[i][4]];
               ++objects[i][4];
               if(objects[i][4] >= heights.length) {
                  objects[i][4] = 0;
                  objects[i][3] = 1;
               }
               break;
            case 1:
               objects[i][5] = 0;
               ++objects[i][4];
               if(objects[i][4] > 30) {
                  objects[i][4] = 0;
                  objects[i][3] = 0;
               }
            }
            break;
         }
         case 24:
            // State 2 runs 8 ticks of the spark animation, then state 7 waits 20 ticks before
            // returning to state 2; state 1 holds frame 0 and stops the cycle.
            switch(objects[i][3]) {
            case 1:
               objects[i][4] = 0;
               break;
            case 2:
               ++objects[i][4];
               if(objects[i][4] >= 8) {
                  objects[i][4] = 0;
                  objects[i][3] = 7;
               }
               break;
            case 7:
               ++objects[i][4];
               if(objects[i][4] >= 20) {
                  objects[i][4] = 0;
                  objects[i][3] = 2;
               }
            }
            break;
         case 26:
            // State follows column 11, inverted while game.dirty: 0 becomes 1 and any other value
            // becomes 0.
            if(game.dirty) {
               objects[i][3] = objects[i][11] == 0?(short)1:(short)0;
            } else {
               objects[i][3] = objects[i][11];
            }
            break;
         case 27:
            switch(objects[i][3]) {
            case 0:
               // Counts 0-5 once, then loops 2-5: 0, 1, 2, 3, 4, 5, 2, 3, 4, 5 and so on.
               objects[i][4] = (short)(objects[i][4] >= 5?2:objects[i][4] + 1);
               break;
            case 1:
               objects[i][4] = 0;
            }
            break;
         case 29:
            // Column 5 is 4 in state 1 and 0 in state 0; findObjectAt only hits this type in state
            // 0.
            switch(objects[i][3]) {
            case 0:
               objects[i][4] = 0;
               objects[i][5] = 0;
               break;
            case 1:
               objects[i][4] = 0;
               objects[i][5] = 4;
            }
            break;
         case 43:
            // Cycles 0-4, matching the five frames drawObjects has for this type.
            ++objects[i][4];
            if(objects[i][4] >= 5) {
               objects[i][4] = 0;
            }
            break;
         case 59: {
            // States 3-6 move 4 pixels per tick toward a limit (column 6 for x, 7 for y) and jump
            // back to the start (column 4 for x, 5 for y). Example for state 3: x 100, column 6 =
            // 60, column 4 = 100 goes 96, 92, … 64, then 60 resets to 100.
            int speed = 4;
            switch(objects[i][3]) {
            case 3:
               objects[i][0] -= speed;
               if(objects[i][0] <= objects[i][6]) {
                  objects[i][0] = objects[i][4];
               }
               break;
            case 4:
               objects[i][0] += speed;
               if(objects[i][0] >= objects[i][6]) {
                  objects[i][0] = objects[i][4];
               }
               break;
            case 5:
               objects[i][1] -= speed;
               if(objects[i][1] <= objects[i][7]) {
                  objects[i][1] = objects[i][5];
               }
               break;
            case 6:
               objects[i][1] += speed;
               if(objects[i][1] >= objects[i][7]) {
                  objects[i][1] = objects[i][5];
               }
               break;
            case 9: {
               // Loop around a square: the order of the four sides depends on the direction flag.
               byte[] sides = new byte[]{0, 3, 1, 2};
               switch(objects[i][11]) {
               case 0:
                  sides = new byte[]{0, 3, 1, 2};
                  break;
               case 1:
                  sides = new byte[]{2, 1, 3, 0};
               }

               // Each side lasts 24 ticks, 96 pixels, with column 4 counting ticks and column 5
               // holding the side 0-3. Order 0 goes up, right, down, left; order 1 goes left,
               // down, right, up.
               switch(sides[objects[i][5]]) {
               case 0:
                  objects[i][1] -= speed;
                  break;
               case 1:
                  objects[i][1] += speed;
                  break;
               case 2:
                  objects[i][0] -= speed;
                  break;
               case 3:
                  objects[i][0] += speed;
               }

               ++objects[i][4];
               if(objects[i][4] >= 24) {
                  objects[i][4] = 0;
                  objects[i][5] = (short)((objects[i][5] + 1) % 4);
               }
               break;
            }
            default:
               break;
            }
            break;
         }
         case 61: {
            // State 0 plays nine frames into column 5 and then switches to state 7; states 1 and 7
            // loop six frames; other states loop three. Column 4 must be reset when the state is
            // changed from outside, or it can index past a shorter sequence.
            byte[] frames = new byte[]{0, 1, 2};
            switch(objects[i][3]) {
            case 0:
               frames = new byte[]{3, 4, 5, 6, 6, 6, 5, 4, 3};
               break;
            case 1:
            case 7:
               frames = new byte[]{1, 1, 0, 0, 2, 2};
            }

            objects[i][5] = frames[objects[i][4]];
            ++objects[i][4];
            if(objects[i][4] >= frames.length) {
               objects[i][4] = 0;
               if(objects[i][3] == 0) {
                  objects[i][3] = 7;
               }
            }
            break;
         }
         default:
            break;
         }
      }

   }

   /**
    * Zeroes column 8 of every object; updateObjects runs it when a camera pan back to the player
    * completes.
    */
   public void clearTriggers() {
      for(int i = 0; i < objects.length; ++i) {
         objects[i][8] = 0;
      }

   }

   /**
    * Changes only column 3; the frame counter in column 4 keeps its value.
    */
   public void setObjectState(byte index, byte state) {
      objects[index][3] = state;
   }

   /**
    * For every switch (type 30): sets it to state 1, sets the first unlinked member of its group
    * to state 1, and when that member's column 12 is 1 puts the next row into state 0. Each switch
    * group must contain an unlinked member, since the -1 from findIdleSibling would be used as a
    * row index.
    */
   public void activateSwitches() {
      for(int i = 0; i < objects.length; ++i) {
         if(objects[i][2] == 30) {
            this.setObjectState((byte)i, (byte)1);
            int sibling = this.findIdleSibling((byte)i);
            this.setObjectState((byte)sibling, (byte)1);
            if(objects[sibling][12] == 1) {
               this.setObjectState((byte)(sibling + 1), (byte)0);
            }
         }
      }

   }

   /**
    * Compares the player sprite with the actor at game.grabbedBlock. Side 0 is true when the player
    * is 8+ px below it, 1 when 32+ above, 2 when 32+ to the right, and 3 when 16+ to the left. Any
    * other side gives false.
    */
   public boolean isPlayerPastEdge(byte side) {
      switch(side) {
      case 0:
         if(game.sprites[Game.playerIndex].y - actors[game.grabbedBlock][1] >= 8) {
            return true;
         }
         break;
      case 1:
         if(actors[game.grabbedBlock][1] - game.sprites[Game.playerIndex].y >= 32) {
            return true;
         }
         break;
      case 2:
         if(game.sprites[Game.playerIndex].x - actors[game.grabbedBlock][0] >= 32) {
            return true;
         }
         break;
      case 3:
         if(actors[game.grabbedBlock][0] - game.sprites[Game.playerIndex].x >= 16) {
            return true;
         }
      }

      return false;
   }

   /**
    * Clears column 7 of every actor along with the game's offsetX and offsetY. actors must be
    * non-null.
    */
   public void resetActors() {
      for(int i = 0; i < actors.length; ++i) {
         actors[i][7] = 0;
      }

      game.offsetX = 0;
      game.offsetY = 0;
   }

   /**
    * Resets the step counter so a new slide in updateActors counts its 8 ticks from zero.
    */
   public void setActorState(int index, byte state) {
      actors[index][9] = 0;
      actors[index][8] = state;
   }

   /**
    * The NPC hit box is 16 wide and 8 tall, extending up from the npc's y; edges don't count. Only
    * npcs whose submerged flag equals game.dirty can be hit.
    */
   public int findHotspot(int x, int y) {
      if(game.npcs == null) {
         return -1;
      } else {
         this.hitWidth = 16;
         this.hitHeight = 8;

         for(int i = 0; i < game.npcs.length; ++i) {
            if(game.dirty == game.npcs[i].submerged && x > game.npcs[i].x && x < game.npcs[i].x + this.hitWidth && y > game.npcs[i].y - this.hitHeight && y < game.npcs[i].y) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * True when any object of type 3 (14x30 box) or type 6 (30x14 box) in state 0 overlaps the 16x8
    * box of a sprite that is solid and not hidden. The box starts one pixel right of and above the
    * object's corner. hitWidth and hitHeight keep the last size set.
    */
   public boolean isGuardNear() {
      for(int i = 0; i < objects.length; ++i) {
         for(int j = 0; j < game.sprites.length; ++j) {
            if(objects[i][3] == 0 && (objects[i][2] == 3 || objects[i][2] == 6)) {
               switch(objects[i][2]) {
               case 3:
                  this.hitWidth = 14;
                  this.hitHeight = 30;
                  break;
               case 6:
                  this.hitWidth = 30;
                  this.hitHeight = 14;
               }

               if(Collision.intersects(objects[i][0] + 1, objects[i][1] - 1, this.hitWidth, this.hitHeight, game.sprites[j].x, game.sprites[j].y, 16, 8) && game.sprites[j].solid && !game.sprites[j].hidden) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Type 47 has a 32x64 box and type 49 a 32x32 box, both above the object's y, with all edges
    * excluded. Example: type 49 at (100, 200): (110, 190) hits, (100, 190) misses since x must
    * exceed 100.
    */
   public int findChestAt(int x, int y) {
      if(objects == null) {
         return -1;
      } else {
         for(int i = 0; i < objects.length; ++i) {
            if(objects[i][2] == 47 || objects[i][2] == 49) {
               if(objects[i][2] == 47) {
                  this.hitWidth = 32;
                  this.hitHeight = 64;
               } else {
                  this.hitWidth = 32;
                  this.hitHeight = 32;
               }

               if(x > objects[i][0] && x < objects[i][0] + this.hitWidth && y < objects[i][1] && y > objects[i][1] - this.hitHeight) {
                  return i;
               }
            }
         }

         return -1;
      }
   }

   /**
    * The first switch sets the box size by type, the second tests the point with strict edges and
    * any state rule. When a row is returned, hitWidth and hitHeight hold that row's size; types
    * missing from the second switch are never hit.
    */
   public int findObjectAt(int x, int y) {
      if(objects == null) {
         return -1;
      } else {
         for(int i = 0; i < objects.length; ++i) {
            switch(objects[i][2]) {
            case 2:
            case 30:
            case 35:
            case 43:
            case 50:
               this.hitWidth = 16;
               this.hitHeight = 16;
               break;
            case 3:
            case 29:
               this.hitWidth = 16;
               this.hitHeight = 32;
               break;
            case 6:
            case 33:
            case 55:
            case 61:
               this.hitWidth = 32;
               this.hitHeight = 16;
               break;
            // Type 26 takes its box from columns 4 and 5 instead of a fixed size.
            case 26:
               this.hitWidth = objects[i][4];
               this.hitHeight = objects[i][5];
               break;
            case 32:
            case 45:
            case 46:
            case 64:
               this.hitWidth = 32;
               this.hitHeight = 32;
               break;
            case 38:
               this.hitWidth = 22;
               this.hitHeight = 26;
               break;
            case 66:
               this.hitWidth = 64;
               this.hitHeight = 48;
            }

            // Types 3, 6, 26, 45 and 55 count only in state 1, type 29 only in state 0, types 38
            // and 61 in any nonzero state, and the types listed here in every state.
            switch(objects[i][2]) {
            case 2:
            case 30:
            case 32:
            case 33:
            case 35:
            case 43:
            case 46:
            case 50:
            case 64:
            case 66:
               if(x > objects[i][0] && x < objects[i][0] + this.hitWidth && y < objects[i][1] && y > objects[i][1] - this.hitHeight) {
                  return i;
               }
               break;
            case 3:
            case 6:
            case 26:
            case 45:
            case 55:
               if(x > objects[i][0] && x < objects[i][0] + this.hitWidth && y < objects[i][1] && y > objects[i][1] - this.hitHeight && objects[i][3] == 1) {
                  return i;
               }
               break;
            case 29:
               if(x > objects[i][0] && x < objects[i][0] + this.hitWidth && objects[i][3] == 0 && y > objects[i][1] - this.hitHeight && y < objects[i][1]) {
                  return i;
               }
               break;
            case 38:
            case 61:
               if(x > objects[i][0] && x < objects[i][0] + this.hitWidth && objects[i][3] != 0 && y > objects[i][1] - this.hitHeight && y < objects[i][1]) {
                  return i;
               }
            }
         }

         return -1;
      }
   }

   /**
    * Each block is a 32x32 box at its (x, y), passed in the argument order Collision.intersects
    * takes; returns the first overlapping block.
    */
   public int findActorInRect(int x, int y, int width, int height) {
      if(actors == null) {
         return -1;
      } else {
         for(int i = 0; i < actors.length; ++i) {
            if(Collision.intersects(actors[i][0], actors[i][1], 32, 32, x, y, width, height)) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * A block's box spans x to x + 32 and y − 32 to y with edges excluded, y being its bottom.
    */
   public int findActorAt(int x, int y) {
      if(actors == null) {
         return -1;
      } else {
         for(int i = 0; i < actors.length; ++i) {
            if(x > actors[i][0] && x < actors[i][0] + 32 && y < actors[i][1] && y > actors[i][1] - 32) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Same test as findActorAt but skipping the block at self, so a block never collides with
    * itself.
    */
   public int findOtherActorAt(int self, int x, int y) {
      if(actors == null) {
         return -1;
      } else {
         for(int i = 0; i < actors.length; ++i) {
            if(x > actors[i][0] && x < actors[i][0] + 32 && y < actors[i][1] && y > actors[i][1] - 32 && i != self) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Chooses the block table from game.stage; stages not listed leave the previous table in place.
    * Example row {128, 224, 128, 192, 192, 224, 3, 0, 7, 0, 0}: bottom-left (128, 224), x at least
    * 128 with its right edge at most 192, top at least 192 and bottom at most 224, counter 3, at
    * rest, variant 0.
    */
   public void loadActors() {
      switch(game.stage) {
      case 10:
      case 11:
      case 14:
      case 16:
      case 18:
      case 23:
      case 24:
      case 33:
      case 34:
      case 35:
      case 36:
      case 112:
      case 114:
         actors = null;
         break;
      case 12:
         actors = new int[][]{{128, 224, 128, 192, 192, 224, 3, 0, 7, 0, 0}, {352, 352, 352, 448, 320, 352, 1, 0, 7, 0, 0}, {528, 384, 528, 560, 320, 384, 1, 0, 7, 0, 1}, {736, 416, 736, 768, 336, 416, 1, 0, 7, 0, 1}, {576, 368, 576, 624, 336, 368, 1, 0, 7, 0, 0}};
         break;
      case 13:
         actors = new int[][]{{320, 432, 288, 352, 368, 432, 1, 0, 7, 0, 1}, {272, 288, 240, 304, 256, 288, 2, 0, 7, 0, 1}, {192, 384, 160, 224, 352, 384, 2, 0, 7, 0, 0}};
         break;
      case 15:
         actors = new int[][]{{400, 544, 352, 480, 448, 544, 2, 0, 7, 0, 0}, {784, 640, 704, 880, 576, 752, 2, 0, 7, 0, 0}, {768, 736, 704, 880, 576, 752, 2, 0, 7, 0, 0}};
         break;
      case 17:
         actors = new int[][]{{336, 624, 336, 400, 560, 624, 2, 0, 7, 0, 0}, {96, 608, 64, 128, 576, 608, 2, 0, 7, 0, 1}, {128, 576, 128, 160, 512, 576, 2, 0, 7, 0, 1}, {240, 416, 240, 272, 384, 416, 3, 0, 7, 0, 1}, {240, 304, 240, 272, 272, 304, 3, 0, 7, 0, 1}};
         break;
      case 19:
         actors = new int[][]{{160, 464, 160, 192, 432, 496, 3, 0, 7, 0, 1}};
         break;
      case 21:
         // Rows starting at negative coordinates sit outside the map until moved.
         actors = new int[][]{{-480, -480, 16, 288, 80, 224, 2, 0, 7, 0, 2}};
         break;
      case 22:
         actors = new int[][]{{208, 272, 160, 368, 208, 304, 2, 0, 7, 0, 0}};
         break;
      case 31:
         actors = new int[][]{{-100, -100, 128, 336, 80, 208, 1, 0, 7, 0, 2}, {336, 816, 272, 496, 768, 832, 2, 0, 7, 0, 0}, {128, 304, 128, 192, 272, 304, 1, 0, 7, 0, 1}, {336, 464, 336, 432, 432, 464, 3, 0, 7, 0, 0}};
         break;
      case 32:
         actors = new int[][]{{288, 336, 288, 320, 272, 336, 3, 0, 7, 0, 0}};
         break;
      case 110:
         // Rows in state 1 are drawn with a fixed frame and are not moved by updateActors.
         actors = new int[][]{{288, 560, 160, 384, 464, 608, 1, 0, 1, 0, 0}};
         break;
      case 111:
         actors = new int[][]{{208, 288, 160, 288, 256, 288, 3, 0, 7, 0, 0}, {400, 176, 352, 480, 96, 192, 1, 0, 1, 0, 0}, {496, 160, 496, 528, 96, 192, 3, 0, 7, 0, 0}};
         break;
      case 113:
         actors = new int[][]{{480, 480, 432, 512, 416, 512, 1, 0, 7, 0, 1}};
      }

   }

   /**
    * States 3-6 slide 4 pixels per tick left, right, up and down; after 8 ticks, 32 pixels or one
    * block width, the block rests in state 7. moveActor can stop it sooner, and setActorState
    * resets the counter so an early stop does not carry into the next slide.
    */
   public void updateActors() {
      if(actors == null) {
         return;
      }

      for(int i = 0; i < actors.length; ++i) {
         switch(actors[i][8]) {
         case 3:
            this.moveActor(i, -4, 0);
            ++actors[i][9];
            if(actors[i][9] >= 8) {
               this.setActorState(i, (byte)7);
            }
            break;
         case 4:
            this.moveActor(i, 4, 0);
            ++actors[i][9];
            if(actors[i][9] >= 8) {
               this.setActorState(i, (byte)7);
            }
            break;
         case 5:
            this.moveActor(i, 0, -4);
            ++actors[i][9];
            if(actors[i][9] >= 8) {
               this.setActorState(i, (byte)7);
            }
            break;
         case 6:
            this.moveActor(i, 0, 4);
            ++actors[i][9];
            if(actors[i][9] >= 8) {
               this.setActorState(i, (byte)7);
            }
         }
      }

   }

   // Moves a 2x2-tile actor, stopping it against walls, other actors, objects and its allowed area.
   public void moveActor(int index, int dx, int dy) {
      if(actors == null) {
         return;
      }

      int x = actors[index][0];
      int y = actors[index][1];
      // Moving left, the probe column is the new left edge at three heights: bottom row (y − 1),
      // top row (y − 2 × tileWidth + 1) and middle (y − tileWidth + 1). Every check below uses the
      // starting x, and each failing one snaps the block and ends the slide.
      if(dx < 0) {
         if(!this.isClearForActors(x + dx, y - 1) || !this.isClearForActors(x + dx, y - 2 * tileWidth + 1) || !this.isClearForActors(x + dx, y - tileWidth + 1)) {
            // Snaps to the right edge of the blocked cell. Example with 16-pixel tiles: x 96, dx
            // −4, probe 92 in column 5 gives 80 + 16 = 96, so the block stays put.
            actors[index][0] = (x + dx) / tileWidth * tileWidth + tileWidth;
            this.setActorState(index, (byte)7);
         }

         if(this.findOtherActorAt(index, x + dx, y - 1) != -1) {
            int other = this.findOtherActorAt(index, x + dx, y - 1);
            // Against another block, the left edge moves to that block's x plus one block width.
            actors[index][0] = actors[other][0] + 2 * tileWidth;
            this.setActorState(index, (byte)7);
         }

         if(this.findOtherActorAt(index, x + dx, y - 2 * tileWidth + 1) != -1) {
            int other = this.findOtherActorAt(index, x + dx, y - 2 * tileWidth + 1);
            actors[index][0] = actors[other][0] + 2 * tileWidth;
            this.setActorState(index, (byte)7);
         }

         if(this.findObjectAt(x + dx, y - 1) != -1) {
            int hit = this.findObjectAt(x + dx, y - 1);
            // Uses hitWidth from the findObjectAt call just above, so the block's left edge lands
            // on the object's right edge.
            actors[index][0] = objects[hit][0] + this.hitWidth;
            this.setActorState(index, (byte)7);
         }

         if(this.findObjectAt(x + dx, y - 2 * tileWidth + 1) != -1) {
            int hit = this.findObjectAt(x + dx, y - 2 * tileWidth + 1);
            actors[index][0] = objects[hit][0] + this.hitWidth;
            this.setActorState(index, (byte)7);
         }

         if(this.findObjectAt(x + dx, y - tileWidth + 1) != -1) {
            int hit = this.findObjectAt(x + dx, y - tileWidth + 1);
            actors[index][0] = objects[hit][0] + this.hitWidth;
            this.setActorState(index, (byte)7);
         }

         // Column 2 is the least x this block may take.
         if(x + dx < actors[index][2]) {
            actors[index][0] = actors[index][2];
            this.setActorState(index, (byte)7);
         }

         // The move happens only when every probe and the range test pass; otherwise a snap above
         // has already set the final x.
         if(this.isClearForActors(x + dx, y - 1) && this.isClearForActors(x + dx, y - 2 * tileWidth + 1) && this.isClearForActors(x + dx, y - tileWidth + 1) && this.findOtherActorAt(index, x + dx, y - 1) == -1 && this.findOtherActorAt(index, x + dx, y - 2 * tileWidth + 1) == -1 && this.findObjectAt(x + dx, y - 1) == -1 && this.findObjectAt(x + dx, y - 2 * tileWidth + 1) == -1 && this.findObjectAt(x + dx, y - tileWidth + 1) == -1 && x + dx >= actors[index][2]) {
            actors[index][0] += dx;
         }
      }

      if(dx > 0) {
         // Moving right, probes one step past the right edge, at x + 2 × tileWidth + dx.
         if(!this.isClearForActors(x + 2 * tileWidth + dx, y - 1) || !this.isClearForActors(x + 2 * tileWidth + dx, y - 2 * tileWidth + 1) || !this.isClearForActors(x + 2 * tileWidth + dx, y - tileWidth + 1)) {
            // Example: x 96, dx 4, probe 132 in a blocked column 8 gives 128 − 32 = 96.
            actors[index][0] = (x + 2 * tileWidth + dx) / tileWidth * tileWidth - 2 * tileWidth;
            this.setActorState(index, (byte)7);
         }

         if(this.findOtherActorAt(index, x + 2 * tileWidth + dx, y - 1) != -1) {
            int other = this.findOtherActorAt(index, x + 2 * tileWidth + dx, y - 1);
            actors[index][0] = actors[other][0] - 2 * tileWidth;
            this.setActorState(index, (byte)7);
         }

         if(this.findOtherActorAt(index, x + 2 * tileWidth + dx, y - 2 * tileWidth + 1) != -1) {
            int other = this.findOtherActorAt(index, x + 2 * tileWidth + dx, y - 2 * tileWidth + 1);
            actors[index][0] = actors[other][0] - 2 * tileWidth;
            this.setActorState(index, (byte)7);
         }

         if(this.findObjectAt(x + 2 * tileWidth + dx, y - 1) != -1) {
            int hit = this.findObjectAt(x + 2 * tileWidth + dx, y - 1);
            // Here the block's x becomes the object's x minus one block width, regardless of
            // hitWidth.
            actors[index][0] = objects[hit][0] - 2 * tileWidth;
            this.setActorState(index, (byte)7);
         }

         if(this.findObjectAt(x + 2 * tileWidth + dx, y - 2 * tileWidth + 1) != -1) {
            int hit = this.findObjectAt(x + 2 * tileWidth + dx, y - 2 * tileWidth + 1);
            actors[index][0] = objects[hit][0] - 2 * tileWidth;
            this.setActorState(index, (byte)7);
         }

         if(this.findObjectAt(x + 2 * tileWidth + dx, y - tileWidth + 1) != -1) {
            int hit = this.findObjectAt(x + 2 * tileWidth + dx, y - tileWidth + 1);
            actors[index][0] = objects[hit][0] - 2 * tileWidth;
            this.setActorState(index, (byte)7);
         }

         // Column 3 limits the block's right edge, so x can be at most column 3 − 2 × tileWidth.
         if(x + 2 * tileWidth + dx > actors[index][3]) {
            actors[index][0] = actors[index][3] - 2 * tileWidth;
            this.setActorState(index, (byte)7);
         }

         if(this.isClearForActors(x + 2 * tileWidth + dx, y - 1) && this.isClearForActors(x + 2 * tileWidth + dx, y - 2 * tileWidth + 1) && this.isClearForActors(x + 2 * tileWidth + dx, y - tileWidth + 1) && this.findOtherActorAt(index, x + 2 * tileWidth + dx, y - 1) == -1 && this.findOtherActorAt(index, x + 2 * tileWidth + dx, y - 2 * tileWidth + 1) == -1 && this.findObjectAt(x + 2 * tileWidth + dx, y - 1) == -1 && this.findObjectAt(x + 2 * tileWidth + dx, y - 2 * tileWidth + 1) == -1 && this.findObjectAt(x + 2 * tileWidth + dx, y - tileWidth + 1) == -1 && x + 2 * tileWidth + dx <= actors[index][3]) {
            actors[index][0] += dx;
         }
      }

      if(dy < 0) {
         // Moving up, probes the new top, y − 2 × tileWidth + dy, at the left, right and middle
         // columns (x + 1, x + 2 × tileWidth − 1, x + tileWidth − 1).
         if(!this.isClearForActors(x + 1, y - tileWidth * 2 + dy) || !this.isClearForActors(x + tileWidth * 2 - 1, y - tileWidth * 2 + dy) || !this.isClearForActors(x + tileWidth - 1, y - tileWidth * 2 + dy)) {
            // Example: y 224, dy −4, probe 188 in row 11 gives 176 + 48 = 224, so the bottom stays
            // put.
            actors[index][1] = (y - tileWidth * 2 + dy) / tileWidth * tileWidth + tileWidth * 3;
            this.setActorState(index, (byte)7);
         }

         if(this.findOtherActorAt(index, x + 1, y - tileWidth * 2 + dy) != -1) {
            int other = this.findOtherActorAt(index, x + 1, y - tileWidth * 2 + dy);
            actors[index][1] = actors[other][1] + tileWidth * 2;
            this.setActorState(index, (byte)7);
         }

         if(this.findOtherActorAt(index, x + tileWidth * 2 - 1, y - tileWidth * 2 + dy) != -1) {
            int other = this.findOtherActorAt(index, x + tileWidth * 2 - 1, y - tileWidth * 2 + dy);
            actors[index][1] = actors[other][1] + tileWidth * 2;
            this.setActorState(index, (byte)7);
         }

         if(this.findObjectAt(x + 1, y - tileWidth * 2 + dy) != -1) {
            int hit = this.findObjectAt(x + 1, y - tileWidth * 2 + dy);
            actors[index][1] = objects[hit][1] + tileWidth * 2;
            this.setActorState(index, (byte)7);
         }

         if(this.findObjectAt(x + tileWidth * 2 - 1, y - tileWidth * 2 + dy) != -1) {
            int hit = this.findObjectAt(x + tileWidth * 2 - 1, y - tileWidth * 2 + dy);
            actors[index][1] = objects[hit][1] + tileWidth * 2;
            this.setActorState(index, (byte)7);
         }

         if(this.findObjectAt(x + tileWidth - 1, y - tileWidth * 2 + dy) != -1) {
            int hit = this.findObjectAt(x + tileWidth - 1, y - tileWidth * 2 + dy);
            actors[index][1] = objects[hit][1] + tileWidth * 2;
            this.setActorState(index, (byte)7);
         }

         // Column 4 is the least top; the bottom is placed one block height below it.
         if(y - tileWidth * 2 + dy < actors[index][4]) {
            actors[index][1] = actors[index][4] + tileWidth * 2;
            this.setActorState(index, (byte)7);
         }

         if(this.isClearForActors(x + 1, y - tileWidth * 2 + dy) && this.isClearForActors(x + tileWidth * 2 - 1, y - tileWidth * 2 + dy) && this.isClearForActors(x + tileWidth - 1, y - tileWidth * 2 + dy) && this.findOtherActorAt(index, x + 1, y - tileWidth * 2 + dy) == -1 && this.findOtherActorAt(index, x + tileWidth * 2 - 1, y - tileWidth * 2 + dy) == -1 && this.findObjectAt(x + 1, y - tileWidth * 2 + dy) == -1 && this.findObjectAt(x + tileWidth * 2 - 1, y - tileWidth * 2 + dy) == -1 && this.findObjectAt(x + tileWidth - 1, y - tileWidth * 2 + dy) == -1 && y - tileWidth * 2 + dy >= actors[index][4]) {
            actors[index][1] += dy;
         }
      }

      if(dy > 0) {
         // Moving down, probes the new bottom at y + dy.
         if(!this.isClearForActors(x + 1, y + dy) || !this.isClearForActors(x + tileWidth * 2 - 1, y + dy) || !this.isClearForActors(x + tileWidth - 1, y + dy)) {
            // Example: y 224, dy 4, probe 228 in row 14 gives 224.
            actors[index][1] = (y + dy) / tileWidth * tileWidth;
            this.setActorState(index, (byte)7);
         }

         if(this.findOtherActorAt(index, x + 1, y + dy) != -1) {
            int other = this.findOtherActorAt(index, x + 1, y + dy);
            actors[index][1] = actors[other][1] - tileWidth * 2;
            this.setActorState(index, (byte)7);
         }

         if(this.findOtherActorAt(index, x + tileWidth * 2 - 1, y + dy) != -1) {
            int other = this.findOtherActorAt(index, x + tileWidth * 2 - 1, y + dy);
            actors[index][1] = actors[other][1] - tileWidth * 2;
            this.setActorState(index, (byte)7);
         }

         if(this.findObjectAt(x + 1, y + dy) != -1) {
            int hit = this.findObjectAt(x + 1, y + dy);
            // hitHeight from the findObjectAt call just above puts the block's bottom on the
            // object's top.
            actors[index][1] = objects[hit][1] - this.hitHeight;
            this.setActorState(index, (byte)7);
         }

         if(this.findObjectAt(x + tileWidth * 2 - 1, y + dy) != -1) {
            int hit = this.findObjectAt(x + tileWidth * 2 - 1, y + dy);
            actors[index][1] = objects[hit][1] - this.hitHeight;
            this.setActorState(index, (byte)7);
         }

         if(this.findObjectAt(x + tileWidth - 1, y + dy) != -1) {
            int hit = this.findObjectAt(x + tileWidth - 1, y + dy);
            actors[index][1] = objects[hit][1] - this.hitHeight;
            this.setActorState(index, (byte)7);
         }

         // Column 5 is the greatest bottom.
         if(y + dy > actors[index][5]) {
            actors[index][1] = actors[index][5];
            this.setActorState(index, (byte)7);
         }

         if(this.isClearForActors(x + 1, y + dy) && this.isClearForActors(x + tileWidth * 2 - 1, y + dy) && this.isClearForActors(x + tileWidth - 1, y + dy) && this.findOtherActorAt(index, x + 1, y + dy) == -1 && this.findOtherActorAt(index, x + tileWidth * 2 - 1, y + dy) == -1 && this.findObjectAt(x + 1, y + dy) == -1 && this.findObjectAt(x + tileWidth * 2 - 1, y + dy) == -1 && this.findObjectAt(x + tileWidth - 1, y + dy) == -1 && y + dy <= actors[index][5]) {
            actors[index][1] += dy;
         }
      }

   }

   /**
    * Outlines the view with two nested one-pixel rectangles in the colour at flashIndex, one step
    * per frame; after nine frames showFlash clears and the index resets.
    */
   public void drawFlash() {
      int[] colors = new int[]{16711680, 12648448, 9306114, 12648448, 16711680, 12648448, 9306114, 12648448, 16711680};
      Collision.drawRect(1, cameraX, cameraY, viewWidth - 1, viewHeight - 1, false, 20, colors[this.flashIndex], 9000);
      Collision.drawRect(1, cameraX + 1, cameraY + 1, viewWidth - 3, viewHeight - 3, false, 20, colors[this.flashIndex], 9000);
      ++this.flashIndex;
      if(this.flashIndex >= colors.length) {
         this.showFlash = false;
         this.flashIndex = 0;
      }

   }

   /**
    * Steps the blocks with updateActors before drawing, so blocks move only on frames where this
    * runs. Frames are {source x, source y, width, height}, and each block's layer is y + 30.
    */
   public void drawActors() {
      if(actors == null) {
         return;
      }

      byte[][] bodyFrames = new byte[][]{{0, 0, 32, 47}, {32, 0, 38, 47}, {70, 0, 32, 47}, {102, 0, 24, 23}, {102, 23, 24, 24}, {126, 0, 38, 36}};
      byte[][] appearFrames = new byte[][]{{0, 0, 32, 40}, {32, 0, 32, 33}, {32, 33, 32, 40}, {0, 40, 32, 42}, {0, 82, 32, 42}, {32, 106, 32, 33}, {32, 73, 32, 33}};
      this.updateActors();

      for(int i = 0; i < actors.length; ++i) {
         switch(actors[i][8]) {
         case 1:
            Collision.drawRegion(10, actors[i][0], actors[i][1], bodyFrames[2], 36, 0, actors[i][1] + 30);
            break;
         case 2: {
            // State 2 plays seven rising frames with these vertical offsets, then rests in state
            // 7.
            byte[] offsets = new byte[]{-9, -14, -16, -15, -14, -13, -3};
            Collision.drawRegion(11, actors[i][0], actors[i][1] + offsets[actors[i][9]], appearFrames[actors[i][9]], 36, 0, actors[i][1] + 30);
            ++actors[i][9];
            if(actors[i][9] >= offsets.length) {
               actors[i][9] = 0;
               actors[i][8] = 7;
            }
            break;
         }
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
            // Variant 0 uses body frame 0, variant 1 frame 1 and any other frame 5, the wider two
            // shifted 3 pixels left.
            if(actors[i][10] == 0) {
               Collision.drawRegion(10, actors[i][0], actors[i][1], bodyFrames[0], 36, 0, actors[i][1] + 30);
            } else if(actors[i][10] == 1) {
               Collision.drawRegion(10, actors[i][0] - 3, actors[i][1], bodyFrames[1], 36, 0, actors[i][1] + 30);
            } else {
               Collision.drawRegion(10, actors[i][0] - 3, actors[i][1], bodyFrames[5], 36, 0, actors[i][1] + 30);
            }

            // Counter values 2 and 3 add a top piece (frames 3 and 4) on variants other than 2;
            // other counter values add nothing.
            if(actors[i][6] == 2 && actors[i][10] != 2) {
               Collision.drawRegion(10, actors[i][0] + 4, actors[i][1] - 18, bodyFrames[3], 36, 0, actors[i][1] + 30);
            }

            if(actors[i][6] == 3 && actors[i][10] != 2) {
               Collision.drawRegion(10, actors[i][0] + 4, actors[i][1] - 18, bodyFrames[4], 36, 0, actors[i][1] + 30);
            }
         }
      }

   }

   /**
    * Sets the light cell from (x, y) and darkens every cell except the rounded square around it.
    * Actor calls it each tick at role 1's orb; drawLightRing calls it at the player.
    */
   public void light(int x, int y) {
      // For non-negative coordinates these give x / tileWidth and y / tileWidth + 1.
      this.lightCellX = (short)(x / tileWidth * tileWidth / tileWidth);
      this.lightCellY = (short)((y / tileWidth * tileWidth + tileWidth) / tileWidth);

      // Covers 18 columns by 22 rows of cells around the light cell; every cell outside the 9x9
      // square is darkened, and inside it only mask cells set to 1. Example with light cell (10,
      // 10): cell (6, 6) reads mask[0][0] = 1 and is dark, while (8, 6) reads mask[2][0] = 0 and
      // stays lit.
      for(int col = this.lightCellX - 9; col < this.lightCellX + 9; ++col) {
         for(int row = this.lightCellY - 11; row < this.lightCellY + 11; ++row) {
            if(col < this.lightCellX - 4 || col > this.lightCellX + 4 || row < this.lightCellY - 4 || row > this.lightCellY + 4) {
               // The dark image 14 is placed in 16-pixel steps at layer 9999.
               Collision.drawImage(14, col * 16, row * 16, 36, 0, 9999);
            } else if(ringMask[col - this.lightCellX + 4][row - this.lightCellY + 4] != 0) {
               Collision.drawImage(14, col * 16, row * 16, 36, 0, 9999);
            }
         }
      }

   }

   /**
    * After darkening around (x, y), runs the search chosen by followMode, which can snap
    * followerPos onto a block or chest. A found target plays a pulsing four-step animation;
    * otherwise a still frame is drawn.
    */
   public void drawLightRing(int x, int y) {
      this.light(x, y);
      byte[][] frames = new byte[][]{{0, 0, 18, 18}, {18, 0, 20, 20}, {38, 0, 22, 22}};

      byte[] frameOrder = new byte[]{0, 1, 2, 1};
      // Offsets keep each growing frame centred on (x + 8, y − 8) of followerPos: the 18-wide
      // frame at −1, the 20-wide at −2 and the 22-wide at −3 all centre on x + 8, and their
      // bottoms at +1, +2 and +3 centre them on y − 8 under anchor 36.
      byte[][] offsets = new byte[][]{{-1, -2, -3, -2}, {1, 2, 3, 2}};
      if(!this.followMode && this.findChaseTarget() || this.followMode && this.findChaseTargetStrict()) {
         followerPos[2] = 0;
      } else {
         followerPos[2] = 1;
      }

      if(followerPos[2] == 0) {
         Collision.drawRegion(15, followerPos[0] + offsets[0][followerPos[3]], followerPos[1] + offsets[1][followerPos[3]], frames[frameOrder[followerPos[3]]], 36, 0, 9999);
         ++followerPos[3];
         if(followerPos[3] >= frameOrder.length) {
            followerPos[3] = 0;
         }
      } else {
         Collision.drawRegion(15, followerPos[0] - 1, followerPos[1] + 1, frames[0], 36, 0, 9999);
      }

   }

   /**
    * Scatters the particles in a 176x220 area from the camera, each with a frame from
    * game.randomInt(2).
    */
   public void initParticles() {
      for(int i = 0; i < this.particles.length; ++i) {
         this.particles[i][0] = (short)(cameraX + game.randomInt(176));
         this.particles[i][1] = (short)(cameraY + game.randomInt(220));
         this.particles[i][2] = (short)game.randomInt(2);
      }

   }

   /**
    * Each tick moves every particle 6 pixels left and 12 down; one that passes 10 pixels left of
    * the view or 20 below it respawns at a random point inside the view. Example: with a 320-pixel
    * view a particle respawns once its y reaches cameraY + 340.
    */
   public void updateParticles() {
      byte[][] frames = new byte[][]{{0, 12, 6, 12}, {0, 6, 6, 12}, {0, 0, 6, 12}};

      for(int i = 0; i < this.particles.length; ++i) {
         this.particles[i][0] -= 6;
         this.particles[i][1] += 12;
         if(this.particles[i][0] <= cameraX - 10 || this.particles[i][1] >= cameraY + viewHeight + 20) {
            this.particles[i][0] = (short)(cameraX + game.randomInt(viewWidth));
            this.particles[i][1] = (short)(cameraY + game.randomInt(viewHeight));
            this.particles[i][2] = (short)game.randomInt(2);
         }

         Collision.drawRegion(79, this.particles[i][0], this.particles[i][1], frames[this.particles[i][2]], 36, 0, 5000);
      }

   }

   public void updateChaser() {
      // Frames are {source x, source y, width, height}; index 10 is empty.
      byte[][] frames = new byte[][]{{0, 0, 6, 4}, {6, 0, 10, 8}, {16, 0, 14, 15}, {19, 26, 18, 21}, {49, 0, 22, 26}, {0, 16, 18, 29}, {31, 0, 18, 26}, {38, 27, 18, 18}, {1, 5, 4, 6}, {7, 9, 8, 6}, {0, 0, 0, 0}};
      // State 0 plays eight steps and then loops in state 7; state 9 flies by velX and velY for
      // chaserSteps ticks, lands on followerPos and enters state 1, which plays ten steps and ends
      // in state 2, where nothing is drawn.
      switch(this.chaser[2]) {
      case 0: {
         byte[] frameOrder = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
         this.chaser[4] = frameOrder[this.chaser[3]];
         byte[][] offsets = new byte[][]{{5, 3, 1, -1, -3, -1, -1, -1}, {-6, -5, -2, -1, -1, -2, -5, -13}};
         // On step 5 the chaser lowers by one the counter of the block and of the chest at its
         // centre (x + 8, y − 8), sends charging enemies of kind 6 near the follower to animation
         // 3, and records its position in [5] and [6].
         if(this.chaser[3] == 5) {
            if(this.findActorAt(this.chaser[0] + 8, this.chaser[1] - 8) != -1) {
               int actor = this.findActorAt(this.chaser[0] + 8, this.chaser[1] - 8);
               --actors[actor][6];
            }

            if(this.findChestAt(this.chaser[0] + 8, this.chaser[1] - 8) != -1) {
               int chest = this.findChestAt(this.chaser[0] + 8, this.chaser[1] - 8);
               --objects[chest][11];
            }

            if(game.enemies != null) {
               for(int i = 0; i < game.enemies.length; ++i) {
                  if(game.enemies[i].kind == 6 && game.enemies[i].state == 8 && Collision.intersects(followerPos[0] + 4, followerPos[1] - 4, 8, 8, game.enemies[i].x + 4, game.enemies[i].y - 4, 8, 8)) {
                     Enemy.chargeFlag = false;
                     game.enemies[i].setAnimState((byte)3);
                  }
               }
            }

            this.chaser[5] = this.chaser[0];
            this.chaser[6] = this.chaser[1];
         }

         Collision.drawRegion(16, this.chaser[0] + offsets[0][this.chaser[3]], this.chaser[1] + offsets[1][this.chaser[3]], frames[this.chaser[4]], 36, 0, 9999);
         ++this.chaser[3];
         if(this.chaser[3] >= frameOrder.length) {
            this.chaser[3] = 0;
            this.chaser[2] = 7;
         }
         break;
      }
      case 1: {
         byte[] frameOrder = new byte[]{7, 6, 5, 4, 3, 2, 1, 0, 8, 9};
         byte[][] offsets = new byte[][]{{-1, -1, -1, -3, -1, 1, 3, 5, 6, 4, 0}, {-13, -5, -2, -1, -1, -2, -5, -6, -7, -5, 0}};
         // On step 7 the same targets are raised by one instead, and kind-6 enemies in states 3 or
         // 5 near the follower go to animation 2.
         if(this.chaser[3] == 7) {
            if(this.findActorAt(this.chaser[0] + 8, this.chaser[1] - 8) != -1) {
               int actor = this.findActorAt(this.chaser[0] + 8, this.chaser[1] - 8);
               ++actors[actor][6];
            }

            if(this.findChestAt(this.chaser[0] + 8, this.chaser[1] - 8) != -1) {
               int chest = this.findChestAt(this.chaser[0] + 8, this.chaser[1] - 8);
               ++objects[chest][11];
            }

            for(int i = 0; i < game.enemies.length; ++i) {
               if(game.enemies[i].kind == 6 && (game.enemies[i].state == 3 || game.enemies[i].state == 5) && Collision.intersects(followerPos[0] + 4, followerPos[1] - 4, 8, 8, game.enemies[i].x + 4, game.enemies[i].y - 4, 8, 8)) {
                  Enemy.chargeFlag = false;
                  game.enemies[i].setAnimState((byte)2);
               }
            }
         }

         this.chaser[4] = frameOrder[this.chaser[3]];
         Collision.drawRegion(16, this.chaser[0] + offsets[0][this.chaser[3]], this.chaser[1] + offsets[1][this.chaser[3]], frames[this.chaser[4]], 36, 0, 9999);
         ++this.chaser[3];
         // The end of the sequence rests the chaser and turns off the spotlight and all three
         // attachments, so the next search starts fresh.
         if(this.chaser[3] >= frameOrder.length) {
            this.chaser[3] = 0;
            this.chaser[2] = 2;
            spotlightOn = false;
            this.attachedToActor = false;
            this.attachedToChest47 = false;
            this.attachedToChest49 = false;
         }
         break;
      }
      case 2:
         this.chaser[4] = 9;
         break;
      case 7: {
         byte[] frameOrder = new byte[]{5, 6, 7, 6};
         this.chaser[4] = frameOrder[this.chaser[3]];
         byte[][] offsets = new byte[][]{{-1, -1, -1, -1}, {-2, -5, -13, -5}};
         Collision.drawRegion(16, this.chaser[0] + offsets[0][this.chaser[3]], this.chaser[1] + offsets[1][this.chaser[3]], frames[this.chaser[4]], 36, 0, 9999);
         ++this.chaser[3];
         if(this.chaser[3] >= frameOrder.length) {
            this.chaser[3] = 0;
         }
         break;
      }
      case 9:
         // Position advances each tick before drawing; after chaserSteps ticks it snaps to
         // followerPos, so any rounding in velX and velY does not leave it off target.
         this.chaser[0] += this.velX;
         this.chaser[1] += this.velY;
         Collision.drawRegion(16, this.chaser[0] - 1, this.chaser[1] - 13, frames[7], 36, 0, 9999);
         ++this.chaser[3];
         if(this.chaser[3] >= this.chaserSteps) {
            this.chaser[0] = followerPos[0];
            this.chaser[1] = followerPos[1];
            this.chaser[3] = 0;
            this.chaser[2] = 1;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Looks at the follower's centre (x + 8, y − 8). A resting block there with counter above 1
    * snaps the follower onto it at (x + 8, y − 21). With no block there, an interactable tile
    * counts unless any guard's 14x14 box overlaps, then a chest with column 11 above 0 snaps it
    * on. A block that fails its test, or any other miss, falls through to charging kind-6 enemies
    * (state 8) overlapping the follower.
    */
   public boolean findChaseTarget() {
      if(this.findActorAt(followerPos[0] + 8, followerPos[1] - 8) != -1) {
         int actor = this.findActorAt(followerPos[0] + 8, followerPos[1] - 8);
         if(actors[actor][6] > 1 && actors[actor][8] == 7) {
            followerPos[0] = (short)(actors[actor][0] + 8);
            followerPos[1] = (short)(actors[actor][1] - 21);
            this.attachedToActor = true;
            return true;
         }
      } else {
         if(this.isInteractable(followerPos[0] + 8, followerPos[1] - 8, true)) {
            for(int i = 0; i < guards.length; ++i) {
               if(Collision.intersects(followerPos[0] + 1, followerPos[1] - 1, 14, 14, guards[i][0] + 1, guards[i][1] - 1, 14, 14)) {
                  return false;
               }
            }

            return true;
         }

         if(this.findChestAt(followerPos[0] + 8, followerPos[1] - 8) != -1) {
            int chest = this.findChestAt(followerPos[0] + 8, followerPos[1] - 8);
            if(objects[chest][11] > 0) {
               if(objects[chest][2] == 49) {
                  followerPos[0] = (short)(objects[chest][0] + 8);
                  followerPos[1] = (short)(objects[chest][1] - 8);
                  this.attachedToChest49 = true;
                  return true;
               }

               if(objects[chest][2] == 47) {
                  followerPos[0] = (short)(objects[chest][0] + 8);
                  followerPos[1] = (short)(objects[chest][1] - 24);
                  this.attachedToChest47 = true;
                  return true;
               }
            }
         }
      }

      for(int i = 0; i < game.enemies.length; ++i) {
         if(game.enemies[i].kind == 6 && game.enemies[i].state == 8 && Collision.intersects(followerPos[0] + 4, followerPos[1] - 4, 8, 8, game.enemies[i].x + 4, game.enemies[i].y - 4, 8, 8)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Mirror of findChaseTarget for raising counters: the block's counter must be below 3, only
    * standing guards veto the tile, a chest qualifies while column 11 is not 2, and kind-6 enemies
    * in state 3 or 5 count.
    */
   public boolean findChaseTargetStrict() {
      if(this.findActorAt(followerPos[0] + 8, followerPos[1] - 8) != -1) {
         int actor = this.findActorAt(followerPos[0] + 8, followerPos[1] - 8);
         if(actors[actor][6] < 3 && actors[actor][8] == 7) {
            followerPos[0] = (short)(actors[actor][0] + 8);
            followerPos[1] = (short)(actors[actor][1] - 21);
            this.attachedToActor = true;
            return true;
         }
      } else {
         if(this.isInteractable(followerPos[0] + 8, followerPos[1] - 8, true)) {
            for(int i = 0; i < guards.length; ++i) {
               if(Collision.intersects(followerPos[0] + 1, followerPos[1] - 1, 14, 14, guards[i][0] + 1, guards[i][1] - 1, 14, 14) && guards[i][2] == 0) {
                  return false;
               }
            }

            return true;
         }

         if(this.findChestAt(followerPos[0] + 8, followerPos[1] - 8) != -1) {
            int chest = this.findChestAt(followerPos[0] + 8, followerPos[1] - 8);
            if(objects[chest][11] != 2) {
               if(objects[chest][2] == 49) {
                  followerPos[0] = (short)(objects[chest][0] + 8);
                  followerPos[1] = (short)(objects[chest][1] - 8);
                  this.attachedToChest49 = true;
                  return true;
               }

               if(objects[chest][2] == 47) {
                  followerPos[0] = (short)(objects[chest][0] + 8);
                  followerPos[1] = (short)(objects[chest][1] - 24);
                  this.attachedToChest47 = true;
                  return true;
               }
            }
         }
      }

      for(int i = 0; i < game.enemies.length; ++i) {
         if(game.enemies[i].kind == 6 && (game.enemies[i].state == 5 || game.enemies[i].state == 3) && Collision.intersects(followerPos[0] + 4, followerPos[1] - 4, 8, 8, game.enemies[i].x + 4, game.enemies[i].y - 4, 8, 8)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Finds the cell under a sprite's centre (x + 8, y − 8) the same way light does and checks that
    * it is inside the 9x9 square and not on a masked corner. Example: light cell (10, 10) and
    * sprite at (152, 168): column 160 / 16 = 10, row 160 / 16 + 1 = 11, mask[4][5] = 0, so true.
    */
   public boolean isInsideLight(int x, int y) {
      int col = (x + 8) / tileWidth * tileWidth / tileWidth;
      int row = ((y - 8) / tileWidth * tileWidth + tileWidth) / tileWidth;
      return col >= this.lightCellX - 4 && col <= this.lightCellX + 4 && row >= this.lightCellY - 4 && row <= this.lightCellY + 4 && ringMask[col - this.lightCellX + 4][row - this.lightCellY + 4] == 0;
   }

   // With a zero width or height, tests a single point against standing guards only.
   public boolean isGuardBlocked(int x, int y, int width, int height) {
      // Point test: a standing guard covers x to x + 16 and y − 16 to y, edges included. The
      // rectangle test checks a 14x14 box inset one pixel for guards in any state.
      for(int i = 0; i < guards.length; ++i) {
         if(width == 0 || height == 0) {
            if(guards[i][2] != 0 || x < guards[i][0] || x > guards[i][0] + 16 || y < guards[i][1] - 16 || y > guards[i][1]) {
               continue;
            }

            return true;
         }

         if(Collision.intersects(guards[i][0] + 1, guards[i][1] - 1, 14, 14, x, y, width, height)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Only guards not already in the state are changed and have their step and frame reset, so
    * repeating a call does not restart running animations.
    */
   public void setGuardState(byte state) {
      for(int i = 0; i < guards.length; ++i) {
         if(guards[i][2] != state) {
            guards[i][3] = 0;
            guards[i][4] = 0;
            guards[i][2] = state;
         }
      }

   }

   public void updateGuards() {
      byte[][] frames = new byte[][]{{0, 0, 16, 17}, {16, 0, 18, 18}, {34, 0, 18, 19}, {52, 0, 18, 19}, {0, 18, 19, 21}, {20, 19, 18, 19}, {39, 19, 19, 21}, {58, 19, 23, 20}, {0, 0, 0, 0}};

      for(int i = 0; i < guards.length; ++i) {
         // State 0 plays blank, 0, 1, 2 once and holds frame 2. On the blank step the guard moves
         // to its own marker's position, guard i to marker i.
         if(guards[i][2] == 0) {
            byte[] frameOrder = new byte[]{8, 0, 1, 2};
            byte[][] offsets = new byte[][]{{0, 0, -1, -1}, {0, 1, 1, 1}};
            guards[i][4] = frameOrder[guards[i][3]];
            if(guards[i][4] == 0) {
               for(int j = 0; j < patrolPoints.length; ++j) {
                  if(i == j) {
                     guards[i][0] = patrolPoints[j][0];
                     guards[i][1] = patrolPoints[j][1];
                  }
               }
            }

            Collision.drawRegion(42, guards[i][0] + offsets[0][guards[i][3]], guards[i][1] + offsets[1][guards[i][3]], frames[guards[i][4]], 36, 0, 24);
            // On step 2, standing on a type-43 object switches the guard to state 1.
            if(guards[i][3] == 2 && this.findObjectAt(guards[i][0] + 8, guards[i][1] - 8) != -1) {
               int hit = this.findObjectAt(guards[i][0] + 8, guards[i][1] - 8);
               if(objects[hit][2] == 43) {
                  guards[i][3] = 0;
                  guards[i][2] = 1;
               }
            }

            ++guards[i][3];
            if(guards[i][3] >= frameOrder.length) {
               guards[i][3] = (short)(byte)(frameOrder.length - 1);
               // When the sequence ends over a chest whose column 11 is not 2, the guard also
               // switches to state 1.
               if(this.findChestAt(guards[i][0] + 8, guards[i][1] - 8) != -1) {
                  int chest = this.findChestAt(guards[i][0] + 8, guards[i][1] - 8);
                  if(objects[chest][11] != 2) {
                     guards[i][3] = 0;
                     guards[i][2] = 1;
                  }
               }
            }
         } else if(guards[i][2] == 1) {
            // State 1 plays six frames and holds the last, frame 8, which is empty, so the guard
            // ends hidden.
            byte[] frameOrder = new byte[]{3, 4, 5, 6, 7, 8};
            byte[][] offsets = new byte[][]{{-1, -1, -2, 0, -2, 0}, {1, 1, 1, 1, 0, 0}};
            guards[i][4] = frameOrder[guards[i][3]];
            Collision.drawRegion(42, guards[i][0] + offsets[0][guards[i][3]], guards[i][1] + offsets[1][guards[i][3]], frames[guards[i][4]], 36, 0, 24);
            ++guards[i][3];
            if(guards[i][3] >= frameOrder.length) {
               guards[i][3] = (short)(byte)(frameOrder.length - 1);
            }
         }
      }

   }

   /**
    * Runs only while Game.frozen. Markers after followIndex are pulled onto its position, stacking
    * them, and each marker pulses through frames 0, 1, 2, 1.
    */
   public void updatePatrolMarkers() {
      if(!Game.frozen) {
         return;
      }

      byte[][] frames = new byte[][]{{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}};
      byte[] frameOrder = new byte[]{0, 1, 2, 1};

      for(int i = 0; i < patrolPoints.length; ++i) {
         if(i > this.followIndex) {
            patrolPoints[i][0] = patrolPoints[this.followIndex][0];
            patrolPoints[i][1] = patrolPoints[this.followIndex][1];
         }

         Collision.drawRegion(43, patrolPoints[i][0], patrolPoints[i][1], frames[frameOrder[patrolPoints[i][2]]], 36, 0, 25);
         ++patrolPoints[i][2];
         if(patrolPoints[i][2] >= frameOrder.length) {
            patrolPoints[i][2] = 0;
         }
      }

   }

   /**
    * Frames are {source x, source y, width, height} and anchor 36 is bottom-left, so each object
    * is drawn up from its y. The last argument is the layer: fixed values for some pieces and
    * values that grow with y, such as y + 30, for others.
    */
   public void drawObjects() {
      if(objects == null) {
         return;
      }

      // Frames 0-1 are 64 pixels tall for type 47, frames 2-3 are 32 tall for type 49.
      byte[][] chestFrames = new byte[][]{{32, 0, 32, 64}, {0, 0, 32, 64}, {32, 64, 32, 32}, {0, 64, 32, 32}};
      byte[][] pillarFrames = new byte[][]{{0, 0, 48, 16}, {0, 16, 48, 16}, {0, 32, 48, 16}, {16, 0, 32, 16}, {16, 32, 32, 16}};

      for(int i = 0; i < objects.length; ++i) {
         switch(objects[i][2]) {
         case 0: {
            byte[][] frames = new byte[][]{{0, 16, 18, 18}, {0, 0, 16, 16}, {17, 1, 14, 14}, {19, 18, 12, 12}};
            // Steps 0-3 show frames 1, 2, 3, 0, shifted along a diagonal by the offsets.
            byte[] frameOrder = new byte[]{1, 2, 3, 0};
            byte[] offsets = new byte[]{0, 1, 1, -1};
            Collision.drawRegion(44, objects[i][0] + offsets[objects[i][4]], objects[i][1] - offsets[objects[i][4]], frames[frameOrder[objects[i][4]]], 36, 0, 25);
            break;
         }
         case 2: {
            byte[][] frames = new byte[][]{{0, 0, 16, 19}, {16, 0, 15, 15}, {31, 0, 15, 15}};
            switch(objects[i][3]) {
            case 0: {
               // The floating piece bobs through these heights using the frame 0-6 set in
               // updateObjects.
               byte[] bob = new byte[]{-14, -15, -16, -17, -18, -17, -16, -15};
               Collision.drawRegion(99, objects[i][0], objects[i][1], frames[0], 36, 0, 25);
               Collision.drawRegion(99, objects[i][0] + 1, objects[i][1] + bob[objects[i][4]], frames[2], 36, 0, objects[i][1] + 30);
               break;
            }
            case 1:
            case 2:
               Collision.drawRegion(99, objects[i][0], objects[i][1], frames[0], 36, 0, 25);
               Collision.drawRegion(99, objects[i][0] + 1, objects[i][1] - 12, frames[1], 36, 0, objects[i][1] + 30);
            }
            break;
         }
         case 3: {
            byte[][] frames = new byte[][]{{0, 0, 16, 32}, {3, 32, 12, 30}, {28, 0, 12, 39}, {16, 0, 12, 56}};
            Collision.drawRegion(6, objects[i][0], objects[i][1], frames[0], 36, 0, 25);
            // A counter of 0 shows only the base; 1-3 add an overlay.
            if(objects[i][4] != 0) {
               Collision.drawRegion(6, objects[i][0] + 2, objects[i][1] - 4, frames[objects[i][4]], 36, 0, objects[i][1] + 30);
            }
            break;
         }
         case 6: {
            byte[][] frames = new byte[][]{{0, 0, 32, 16}, {32, 27, 26, 15}, {32, 0, 26, 27}, {0, 16, 26, 39}};
            Collision.drawRegion(7, objects[i][0], objects[i][1], frames[0], 36, 0, 25);
            if(objects[i][4] != 0) {
               Collision.drawRegion(7, objects[i][0] + 3, objects[i][1] - 4, frames[objects[i][4]], 36, 0, objects[i][1] + 30);
            }
            break;
         }
         case 7: {
            byte[][] frames = new byte[][]{{0, 0, 32, 32}, {0, 32, 32, 32}, {32, 0, 32, 32}, {32, 32, 32, 32}, {64, 0, 32, 32}, {64, 32, 32, 32}};
            // Column 11 picks a frame pair 0-2 and state 0 uses the first of the pair; for example
            // column 11 = 1 in state 1 draws frame 3.
            Collision.drawRegion(13, objects[i][0], objects[i][1], objects[i][3] == 0?frames[objects[i][11] * 2]:frames[objects[i][11] * 2 + 1], 36, 0, 25);
            break;
         }
         case 21: {
            byte[][] frames = new byte[][]{{0, 1, 3, 6}, {3, 0, 12, 4}, {4, 5, 8, 2}, {0, 0, 0, 0}};
            byte[] frameOrder = new byte[]{3, 0, 0, 0, 1, 2};
            byte[][] offsets = new byte[][]{{0, 0, 0, 0, 5, 5}, {-112, -112, -105, -40, 0, 0}};
            // Column 5 is 0-5; step 0 uses the empty frame, so the first tick of each cycle draws
            // nothing.
            Collision.drawRegion(104, objects[i][0] - offsets[0][objects[i][5]], objects[i][1] + offsets[1][objects[i][5]], frames[frameOrder[objects[i][5]]], 20, 0, 25);
            break;
         }
         case 24: {
            byte[][] frames = new byte[][]{{0, 0, 17, 17}, {17, 0, 3, 3}, {20, 0, 5, 5}, {17, 6, 9, 9}, {0, 0, 0, 0}};
            byte[] leftOrder = new byte[]{1, 2, 3, 2, 1, 4, 4, 4};
            byte[] rightOrder = new byte[]{4, 4, 4, 1, 2, 3, 2, 1};
            byte[][] leftOffsets = new byte[][]{{2, 1, -1, 1, 2, 0, 0, 0}, {-12, -11, -9, -11, -12, 0, 0, 0}};
            byte[][] rightOffsets = new byte[][]{{0, 0, 0, 11, 10, 8, 10, 11}, {0, 0, 0, -4, -3, -1, -3, -4}};
            // State 1 hides the object; state 2 adds two sparks around the base.
            if(objects[i][3] != 1) {
               if(objects[i][3] == 2) {
                  Collision.drawRegion(39, objects[i][0] + leftOffsets[0][objects[i][4]], objects[i][1] + leftOffsets[1][objects[i][4]], frames[leftOrder[objects[i][4]]], 36, 0, 26);
                  Collision.drawRegion(39, objects[i][0] + rightOffsets[0][objects[i][4]], objects[i][1] + rightOffsets[1][objects[i][4]], frames[rightOrder[objects[i][4]]], 36, 0, 26);
               }

               Collision.drawRegion(39, objects[i][0], objects[i][1], frames[0], 36, 0, 25);
            }
            break;
         }
         case 30: {
            byte[][] frames = new byte[][]{{0, 13, 16, 16}, {16, 0, 17, 29}, {33, 0, 18, 29}};
            // The base is drawn 16 pixels left of x; the lever frame depends on whether the state
            // is 1.
            Collision.drawRegion(35, objects[i][0] - 16, objects[i][1], frames[0], 36, 0, 25);
            if(objects[i][3] == 1) {
               Collision.drawRegion(35, objects[i][0], objects[i][1], frames[1], 36, 0, objects[i][1] + 15);
            } else {
               Collision.drawRegion(35, objects[i][0] - 2, objects[i][1], frames[2], 36, 0, objects[i][1] + 15);
            }
            break;
         }
         case 32:
            Collision.drawImage(8, objects[i][0] + 2, objects[i][1], 36, 0, objects[i][1] + 15);
            break;
         case 43: {
            byte[][] frames = new byte[][]{{0, 0, 14, 15}, {15, 0, 14, 15}, {30, 0, 14, 15}, {45, 0, 14, 15}, {60, 0, 13, 15}};
            Collision.drawRegion(23, objects[i][0] + 1, objects[i][1] - 1, frames[objects[i][4]], 36, 0, 25);
            break;
         }
         case 44:
            Collision.drawImage(3, objects[i][0] + 4, objects[i][1] - 4, 36, 0, 21);
            break;
         case 46:
            Collision.drawImage(73, objects[i][0], objects[i][1], 36, 0, objects[i][1] + 30);
            break;
         case 47:
            // Column 11 of 1 or 2 picks chest frame 0 or 1 for type 47 and 2 or 3 for type 49; 0
            // draws nothing.
            if(objects[i][11] != 0) {
               Collision.drawRegion(106, objects[i][0], objects[i][1], chestFrames[-1 + objects[i][11]], 36, 0, 23);
            }
            break;
         case 49:
            if(objects[i][11] != 0) {
               Collision.drawRegion(106, objects[i][0], objects[i][1], chestFrames[1 + objects[i][11]], 36, 0, 23);
            }
            break;
         case 50:
            Collision.drawImage(45, objects[i][0] - 4, objects[i][1], 36, 0, objects[i][1] + 30);
            Collision.drawImage(45, objects[i][0] + 8, objects[i][1], 36, 1, objects[i][1] + 30);
            break;
         case 51: {
            byte[][] frames = new byte[][]{{0, 0, 24, 64}, {24, 0, 24, 64}};
            switch(objects[i][3]) {
            case 0:
               Collision.drawRegion(48, objects[i][0], objects[i][1], frames[0], 36, 0, 23);
               Collision.drawRegion(48, objects[i][0] + 24, objects[i][1], frames[0], 36, 1, 23);
               break;
            case 1:
               Collision.drawRegion(48, objects[i][0], objects[i][1], frames[1], 36, 0, 23);
               Collision.drawRegion(48, objects[i][0] + 24, objects[i][1], frames[1], 36, 1, 23);
            }
            break;
         }
         case 52: {
            byte[][] baseFrames = new byte[][]{{0, 0, 12, 14}, {12, 0, 12, 14}, {24, 0, 12, 14}};
            byte[][] glowFrames = new byte[][]{{0, 0, 30, 30}, {30, 0, 34, 34}, {64, 0, 38, 38}};
            // Self-animating 18-step cycle: twelve steps alternate frames 0 and 1 in pairs, the
            // last six hold frame 2. The glow offsets keep the 30, 34 and 38-pixel glows centred
            // on (x + 8, y − 8), the base's centre.
            byte[] frameOrder = new byte[]{0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2};
            byte[][] glowOffsets = new byte[][]{{-7, -7, -9, -9, -7, -7, -9, -9, -7, -7, -9, -9, -11, -11, -11, -11, -11, -11}, {7, 7, 9, 9, 7, 7, 9, 9, 7, 7, 9, 9, 11, 11, 11, 11, 11, 11}};
            Collision.drawRegion(96, objects[i][0] + 2, objects[i][1] - 1, baseFrames[frameOrder[objects[i][4]]], 36, 0, objects[i][1] + 30);
            Collision.drawRegion(85, objects[i][0] + glowOffsets[0][objects[i][4]], objects[i][1] + glowOffsets[1][objects[i][4]], glowFrames[frameOrder[objects[i][4]]], 36, 0, objects[i][1] + 29);
            ++objects[i][4];
            if(objects[i][4] >= frameOrder.length) {
               objects[i][4] = 0;
            }
            break;
         }
         case 53:
            Collision.drawImage(86, objects[i][0] - 42, objects[i][1] - 64, 36, 0, objects[i][1] + 30);
            // End pieces sit at x − 42 and at x + (n + 1) × 16 with n middle pieces from x + 16, n
            // being column 11.
            Collision.drawImage(86, objects[i][0] + (objects[i][11] + 1) * 16, objects[i][1] - 64, 36, 1, objects[i][1] + 30);
            if(objects[i][11] >= 1) {
               for(int j = 0; j < objects[i][11]; ++j) {
                  Collision.drawImage(87, objects[i][0] + 16 + j * 16, objects[i][1] - 64, 36, 0, objects[i][1] + 30);
               }
            }
            break;
         case 54:
            Collision.drawImage(74, objects[i][0] - 2, objects[i][1] - 16, 36, 0, objects[i][1] + 30);
            break;
         case 55: {
            byte[][] frames = new byte[][]{{0, 0, 32, 63}, {33, 0, 32, 53}, {66, 0, 32, 36}, {66, 37, 32, 23}, {33, 54, 32, 18}};
            byte[] frameOrder = new byte[]{0, 1, 2, 3, 4};
            // State 0 plays frames 0 to 4 and holds 4; any other state plays 4 down to 0 and holds
            // 0. Column 4 must be 0 at a state change for the full sequence to play.
            if(objects[i][3] == 0) {
               Collision.drawRegion(98, objects[i][0], objects[i][1], frames[frameOrder[objects[i][4]]], 36, 0, 21);
               ++objects[i][4];
               if(objects[i][4] >= frameOrder.length) {
                  objects[i][4] = (short)(frameOrder.length - 1);
               }
            } else {
               Collision.drawRegion(98, objects[i][0], objects[i][1], frames[frameOrder[4 - objects[i][4]]], 36, 0, objects[i][1] + 30);
               ++objects[i][4];
               if(objects[i][4] >= frameOrder.length) {
                  objects[i][4] = (short)(frameOrder.length - 1);
               }
            }
            break;
         }
         case 56: {
            int layer;
            // Draws in layer 9999 while game.dirty, otherwise 24.
            if(game.dirty) {
               layer = 9999;
            } else {
               layer = 24;
            }

            Collision.drawRegion(12, objects[i][0], objects[i][1], pillarFrames[2], 36, 0, layer);
            Collision.drawRegion(12, objects[i][0] + 48, objects[i][1], pillarFrames[2], 36, 1, layer);
            // Caps sit (n + 1) × 16 above y with n middle segments between, n being column 11; the
            // right half is 48 pixels over with transform 1.
            Collision.drawRegion(12, objects[i][0], objects[i][1] - (objects[i][11] + 1) * 16, pillarFrames[0], 36, 0, layer);
            Collision.drawRegion(12, objects[i][0] + 48, objects[i][1] - (objects[i][11] + 1) * 16, pillarFrames[0], 36, 1, layer);
            if(objects[i][11] > 0) {
               for(int j = 0; j < objects[i][11]; ++j) {
                  Collision.drawRegion(12, objects[i][0], objects[i][1] - (j + 1) * 16, pillarFrames[1], 36, 0, layer);
                  Collision.drawRegion(12, objects[i][0] + 48, objects[i][1] - (j + 1) * 16, pillarFrames[1], 36, 1, layer);
               }
            }
            break;
         }
         case 58:
            if(objects[i][11] > 0) {
               for(int j = 0; j < objects[i][11]; ++j) {
                  Collision.drawImage(30, objects[i][0] + j * 16, objects[i][1], 36, 0, 21);
               }
            }
            break;
         case 59:
            Collision.drawImage(19, objects[i][0] - 3, objects[i][1], 36, 0, objects[i][1] + 30);
            break;
         case 60:
            Collision.drawRegion(12, objects[i][0], objects[i][1], pillarFrames[4], 36, 0, 50);
            Collision.drawRegion(12, objects[i][0], objects[i][1] - 16, pillarFrames[3], 36, 0, 50);
            Collision.drawRegion(12, objects[i][0] + 32, objects[i][1], pillarFrames[4], 36, 1, 50);
            Collision.drawRegion(12, objects[i][0] + 32, objects[i][1] - 16, pillarFrames[3], 36, 1, 50);
            break;
         case 61: {
            byte[][] frames = new byte[][]{{0, 0, 26, 43}, {27, 0, 26, 43}, {54, 0, 26, 43}, {0, 44, 26, 43}, {27, 44, 26, 43}, {54, 44, 26, 43}, {81, 44, 26, 43}};
            Collision.drawRegion(105, objects[i][0] + 3, objects[i][1], frames[objects[i][5]], 36, 0, objects[i][1] + 30);
            break;
         }
         case 62:
            Collision.drawImage(78, objects[i][0], objects[i][1] - 3, 36, 0, 21);
            break;
         case 63:
            Collision.drawImage(80, objects[i][0], objects[i][1] - 4, 36, 0, 21);
            break;
         case 64:
            Collision.drawImage(46, objects[i][0], objects[i][1], 36, 0, 21);
            break;
         case 65: {
            byte[][] frames = new byte[][]{{0, 0, 16, 16}, {16, 0, 16, 16}, {32, 0, 16, 16}, {48, 0, 16, 16}};
            // Eight steps, each of the four frames shown for two ticks.
            byte[] frameOrder = new byte[]{0, 0, 1, 1, 2, 2, 3, 3};
            Collision.drawRegion(107, objects[i][0], objects[i][1], frames[frameOrder[objects[i][4]]], 36, 0, 21);
            ++objects[i][4];
            if(objects[i][4] >= frameOrder.length) {
               objects[i][4] = 0;
            }
            break;
         }
         case 66:
            Collision.drawImage(91, objects[i][0] - 1, objects[i][1], 36, 0, objects[i][1] + 30);
            Collision.drawImage(91, objects[i][0] + 32, objects[i][1], 36, 1, objects[i][1] + 30);
            break;
         default:
            break;
         }
      }

   }

   /**
    * The tile size is forced to 16 here and the buffer sized from it; loadMapFile, run after this
    * in loadLevel, can then change the tile size. Example: a 240x320 view gives 240 − 0 + 32 = 272
    * by 320 − 0 + 32 = 352.
    */
   void createBuffer() {
      this.backBuffer = null;
      this.bufferInvalid = true;
      tileWidth = 16;
      tileHeight = 16;
      this.bufferWidth = viewWidth - viewWidth % tileWidth + tileWidth * 2;
      this.bufferHeight = viewHeight - viewHeight % tileHeight + tileHeight * 2;
      this.backBuffer = Image.createImage(this.bufferWidth, this.bufferHeight);
   }

   /**
    * Copies the buffer rectangle at (srcX, srcY) of the given size to view offset (destX, destY)
    * by clipping to the target and shifting the whole image, then restores the clip to the view.
    */
   void drawBufferRegion(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
      g.setClip(destX + cameraX, destY + cameraY, width, height);
      g.drawImage(this.backBuffer, destX + cameraX - srcX, destY + cameraY - srcY, 20);
      g.setClip(cameraX, cameraY, viewWidth, viewHeight);
   }

   // The back buffer wraps around in both directions; only newly visible tile rows and columns are redrawn.
   void drawBufferedMap(Graphics g, int x, int y) {
      Graphics bufferGraphics = this.backBuffer.getGraphics();
      // Visible cell range with one extra cell for a partly shown edge. Example: camera x 100,
      // view 240, tile 16 gives columns 6 to 22.
      int startCol = x / tileWidth;
      int endCol = startCol + viewWidth / tileWidth + 1;
      int startRow = y / tileHeight;
      int endRow = startRow + viewHeight / tileHeight + 1;
      if(this.bufferInvalid) {
         this.bufferInvalid = false;
         this.drawBufferTiles(bufferGraphics, startCol, startRow, endCol, endRow);
         this.lastCellX = startCol;
         this.lastCellY = startRow;
         this.lastEndX = endCol;
         this.lastEndY = endRow;
      }

      int from;
      int to;
      // Only columns that scrolled in are drawn, over the current rows. Example: columns 6-22
      // moving to 7-23 draws column 23; moving back to 6-22 draws column 6.
      if(this.lastCellX != startCol) {
         if(this.lastCellX < startCol) {
            from = this.lastEndX + 1;
            to = endCol;
         } else {
            from = startCol;
            to = this.lastCellX - 1;
         }

         this.drawBufferTiles(bufferGraphics, from, startRow, to, endRow);
         this.lastCellX = startCol;
         this.lastEndX = endCol;
      }

      // Same for rows, drawn over the current columns.
      if(this.lastCellY != startRow) {
         if(this.lastCellY < startRow) {
            from = this.lastEndY + 1;
            to = endRow;
         } else {
            from = startRow;
            to = this.lastCellY - 1;
         }

         this.drawBufferTiles(bufferGraphics, startCol, from, endCol, to);
         this.lastCellY = startRow;
         this.lastEndY = endRow;
      }

      // Buffer coordinates of the view's edges; when the far edge wraps past the near one the copy
      // is split into two or four pieces. Example: x 250, buffer width 272, view 240: srcX 250 and
      // wrapX 218, so 22 pixels come from buffer x 250 and the remaining 218 from buffer x 0.
      int srcX = x % this.bufferWidth;
      int srcY = y % this.bufferHeight;
      int wrapX = (x + viewWidth) % this.bufferWidth;
      int wrapY = (y + viewHeight) % this.bufferHeight;
      if(wrapX > srcX) {
         if(wrapY > srcY) {
            this.drawBufferRegion(g, srcX, srcY, viewWidth, viewHeight, 0, 0);
         } else {
            this.drawBufferRegion(g, srcX, srcY, viewWidth, viewHeight - wrapY, 0, 0);
            this.drawBufferRegion(g, srcX, 0, viewWidth, wrapY, 0, viewHeight - wrapY);
         }
      } else if(wrapY > srcY) {
         this.drawBufferRegion(g, srcX, srcY, viewWidth - wrapX, viewHeight, 0, 0);
         this.drawBufferRegion(g, 0, srcY, wrapX, viewHeight, viewWidth - wrapX, 0);
      } else {
         this.drawBufferRegion(g, srcX, srcY, viewWidth - wrapX, viewHeight - wrapY, 0, 0);
         this.drawBufferRegion(g, srcX, 0, viewWidth - wrapX, wrapY, 0, viewHeight - wrapY);
         this.drawBufferRegion(g, 0, srcY, wrapX, viewHeight - wrapY, viewWidth - wrapX, 0);
         this.drawBufferRegion(g, 0, 0, wrapX, wrapY, viewWidth - wrapX, viewHeight - wrapY);
      }

   }

   /**
    * Draws the inclusive cell range into the buffer, each cell at its position modulo the buffer
    * size. In-map cells use image 200 + tile id with the tile's rotation; cells outside the map
    * are filled with a solid colour.
    */
   void drawBufferTiles(Graphics g, int fromCol, int fromRow, int toCol, int toRow) {
      int drawY = fromRow * tileHeight % this.bufferHeight;

      for(int row = fromRow; row <= toRow; ++row) {
         int drawX = fromCol * tileWidth % this.bufferWidth;

         for(int col = fromCol; col <= toCol; ++col) {
            byte tile = this.tileAt(col * tileWidth, row * tileHeight);
            int tileId = extractTileId(tile);
            int rotation = extractRotation(tile);
            if(tile != -1) {
               g.setClip(drawX, drawY, tileWidth, tileHeight);
               Collision.drawTile(g, 200 + tileId, drawX, drawY, 0, 0, tileWidth, tileHeight, 20, rotation);
               g.setClip(cameraX, cameraY, 240, 320);
            } else {
               g.setClip(drawX, drawY, tileWidth, tileHeight);
               g.setColor(15183466);
               g.fillRect(drawX, drawY, tileWidth, tileHeight);
               g.setClip(cameraX, cameraY, 240, 320);
            }

            // Wraps to the buffer's left edge when a row crosses its right side.
            drawX += tileWidth;
            if(drawX >= this.bufferWidth) {
               drawX -= this.bufferWidth;
            }
         }

         drawY += tileHeight;
         if(drawY >= this.bufferHeight) {
            drawY -= this.bufferHeight;
         }
      }

   }
}
