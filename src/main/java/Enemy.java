/**
 * Runs the per-tick behaviour and drawing of the map's enemies, chosen by kind (0, 1, 2, 4, 5, 6
 * and 7). init reads a spawn record, requests the images the kind draws from, builds the kind's
 * shared clip table on first use, and sets hp and speed. Each tick, update counts down timers,
 * sends an enemy whose hp has reached 0 into state 7, and runs the kind's state table, which sets
 * frame, drawX, drawY and movement through moveBy. Kinds other than 4 then run one AI method that
 * chooses the next state from positions and animStep. draw renders what update prepared through
 * Collision.drawRegion at depths derived from y. Kind 5 also drives updateCinematic, whose static
 * cinematicState is shared by every instance.
 */
public final class Enemy extends Entity {
   /**
    * Set only by the first constructor call, so every later Enemy shares that Game whatever owner
    * it was given.
    */
   static Game game;
   int frame;
   byte pose;
   boolean visible;
   /**
    * Static, so one timer serves all enemies: init clears it for everyone, and each enemy's update
    * takes one off while it is positive, so it can drop by more than one per tick.
    */
   public static int hitTimer;
   public static final byte STATE_ATTACK = 2;
   public static final byte STATE_WALK = 1;
   public static final byte STATE_IDLE = 0;
   public static final byte STATE_HURT = 3;
   public static final byte STATE_JUMP = 4;
   public static final byte STATE_DIE = 5;
   public static final byte STATE_FALL = 6;
   public static final byte STATE_STUN = 7;
   public static final byte STATE_SPECIAL = 10;
   /**
    * Box written only by setBox; group and id pairs it does not list leave these values as they
    * were.
    */
   int offsetX;
   int offsetY;
   int width;
   int height;
   /**
    * Clip rectangles per kind, indexed by kind, each inline row being x, y, width, height inside
    * that kind's image (kind 2's second row starts at x 18, right after the 18-wide first row).
    * init fills a slot the first time an enemy of that kind is set up, and later enemies reuse it,
    * so all enemies of one kind share these rows.
    */
   static short[][][] clipData = new short[12][][];
   /**
    * Frame parts for kinds 0 and 1, one row per frame, read five bytes at a time by
    * drawFrameFromData; both kinds load the same file into this one static field.
    */
   static byte[][] frameData;
   static byte[][] frameDataAlt;
   /**
    * Top-left drawing position. update sets it to x, y plus the current step's offset, and draw
    * hands it to the frame drawers; x and y stay the body position used for movement, shadows and
    * depth.
    */
   int drawX;
   int drawY;
   int maxHealth;
   int attackPower;
   /**
    * Spawn-record anchor: kinds 0 and 1 leash to it and walk back to it, and kind 2 scatters its
    * hops and jumps around it.
    */
   int homeX;
   int homeY;
   /**
    * AI mode whose meaning depends on kind. Kinds 0 and 1 use wander, chase and return home. Kind
    * 5 uses 0, 1 and 2 to choose which attack cycle and movement rules apply. Kind 7 sets it to 1
    * when the player comes near, and patrolTarget never clears it.
    */
   byte aiMode;
   /**
    * Object handed to game.pendingObject on the first tick of the death state; -1 means none.
    */
   byte itemId;
   /**
    * Row 1 lists each of the four directions twice, so a random index into it picks a heading for
    * a wandering step.
    */
   byte[][] dirTable = new byte[][]{{5, 5, 5, 5, 87, 87, 87, 87}, {0, 0, 2, 2, 1, 1, 3, 3}};
   public static final byte STATE_OPEN = 0;
   public static final byte STATE_HALF = 1;
   public static final byte STATE_CLOSED = 2;
   /**
    * Rebuilt with two candidate directions, one per axis toward the target, each written twice. A
    * random index picks one, so repeated choices alternate axes and the enemy closes in on a
    * zigzag path.
    */
   byte[] randomDirs = new byte[4];
   /**
    * Counted down by update while positive.
    */
   byte cooldown = 0;
   /**
    * Kind 1 sets it to 10 when a walk finishes; wandering in state 5 starts a new walk only after
    * it has counted back to 0.
    */
   byte idleTimer = 0;
   /**
    * Static and shared: aimAtTarget sets it true when a kind 6 enemy is in state 8 at animStep 0
    * and false otherwise, so it reflects whichever kind 6 enemy ran last.
    */
   static boolean chargeFlag = false;
   /**
    * Kind 5's target point on the edge of its box, worked out by pursuePlayer and clamped to the
    * same box as the enemy.
    */
   int chaseX;
   int chaseY;
   /**
    * Ticks kind 5 has stood in state 5 while in aiMode 2; walking resets it, and reaching 50
    * starts state 33.
    */
   short stillCounter = 0;
   public static byte moveSpeed = 2;
   public static byte maxDistance = 16;
   byte aiState = 0;
   /**
    * Three negative and three positive entries, so a random index gives a sign that scatters kind
    * 2's target to either side of home.
    */
   final byte[] signTable = new byte[]{-1, -1, -1, 1, 1, 1};
   final byte[] idleNextStates = new byte[]{12, 8, 12, 12, 3, 3};
   /**
    * Per-tick step for kind 2's six-step jumps and hops; in state 24 it instead holds the absolute
    * point the enemy moves to.
    */
   int stepX;
   int stepY;
   /**
    * Completed cycles of kind 5's states 8 and 32 while in aiMode 0: eight cycles of state 8 lead
    * to state 32, and three of state 32 lead back to standing with aiMode 1.
    */
   byte loopCount = 0;
   /**
    * Kind 7's heading before patrolTarget chose a new one; state 87 reads the pair to pick a
    * turning animation.
    */
   byte prevDir;
   // Step index into frames and offsets; setAnimState rewinds it.
   int animStep;
   /**
    * draw passes the opposite of this as the flip flag, so false draws the frames mirrored.
    */
   boolean facingLeft;
   /**
    * Spawn hp: init copies it into hp, and kind 5's state 13 restores the other enemies from it.
    */
   short initialHealth;
   byte liveFlag;
   boolean hitFlag;
   /**
    * Kind 5's state 33 sets it on step 0 and reads it on step 1 to choose one of two attacks.
    */
   byte randomPick = 0;
   byte phase = 0;
   public static final byte ACTION_0 = 0;
   public static final byte ACTION_1 = 1;
   public static final byte ACTION_2 = 2;
   public static final byte ACTION_3 = 3;
   public static final byte ACTION_4 = 4;
   public static final byte ACTION_5 = 5;
   public static final byte ACTION_6 = 6;
   public static final byte ACTION_7 = 7;
   public static final byte ACTION_8 = 8;
   public static final byte ACTION_9 = 9;
   // x, y, phase, step, frame, step x, step y
   public static short[] cinematicState = new short[]{96, 336, 7, 0, 0, 0, 0};
   /**
    * Frame counters for drawBoss, drawRing and drawSparks; each advances once per call of its
    * drawer, not once per update.
    */
   byte bobIndex = 0;
   byte ringIndex = 0;
   byte flourishIndex = 0;
   /**
    * Depth draw gives kind 5's body, and its shadow outside aiMode 2. pursuePlayer and several
    * kind 5 states write it. It follows the enemy's own y while it is on foot, and the cinematic
    * prop's y plus 50 otherwise.
    */
   int kind5Depth;
   /**
    * draw recomputes both at the start of each call: y + 56 for both in state 14, otherwise y + 30
    * for the body and a fixed 25 for the shadow.
    */
   int bodyDepth;
   int shadowDepth;

   /**
    * Keeps the first owner only, so the static game field never changes once set.
    */
   public Enemy(Game owner) {
      if (game == null) {
         game = owner;
      }

   }

   /**
    * Only group 1 with ids 19, 23 and 26 writes a box; any other pair returns without touching
    * offsetX, offsetY, width or height. For id 23 the box starts 25 pixels left of the position
    * when facingLeft is set, and at the position otherwise.
    */
   public void setBox(int group, int id) {
      switch(group) {
      case 1:
         switch(id) {
         case 19:
            this.offsetX = -20;
            this.offsetY = 20;
            this.width = 54;
            this.height = 28;
            return;
         case 23:
            this.offsetX = this.facingLeft ? -25 : 0;
            this.offsetY = 0;
            this.width = 41;
            this.height = 34;
            return;
         case 26:
            this.offsetX = -10;
            this.offsetY = 0;
            this.width = 46;
            this.height = 47;
            return;
         default:
            return;
         }
      default:
      }
   }

   /**
    * moveBy, update and draw call this first because collision probes and center calculations read
    * bodyWidth and bodyHeight. The size comes from kind alone, and kind 4 or any unlisted kind
    * keeps whatever size it had.
    */
   public void updateSize(int frameIndex) {
      switch(this.kind) {
      case 0:
      case 1:
      case 5:
         this.bodyWidth = 16;
         this.bodyHeight = 8;
         break;
      case 2:
      case 6:
         this.bodyWidth = 16;
         this.bodyHeight = 16;
         break;
      case 7:
         this.bodyWidth = 32;
         this.bodyHeight = 32;
         break;
      default:
         break;
      }

   }

   /**
    * Each frame row is a run of five-byte parts: clip index into this kind's clipData, x offset, y
    * offset, x offset used when flipped, and a transform byte. When flipped, the drawer takes the
    * alternate x column and toggles bit 0 of the transform, so one table serves both facings. It
    * draws from image 24, which init requests for kinds 0 and 1.
    */
   private void drawFrameFromData(int baseX, int baseY, int frameIndex, boolean flip, int depth) {
      byte[] parts = frameData[frameIndex];

      for(int i = 0; i < parts.length; i += 5) {
         Collision.drawRegion(24, baseX + parts[i + (flip?3:1)], baseY + parts[i + 2], clipData[this.kind][parts[i]], 36, (byte)(flip?parts[i + 4] ^ 1:parts[i + 4]), depth);
      }

   }

   /**
    * Uses the same five-byte part format with an inline table, drawn from image 25. frameIndex
    * must be 0 to 9, because any other value leaves parts null. Frames 0 to 3 are one clip at the
    * origin. Frames 4 to 9 combine two clips, with the second raised by 1 to 10 pixels.
    */
   private void drawFrameKind6(int baseX, int baseY, int frameIndex, boolean flip, int depth) {
      byte[] parts = null;
      switch(frameIndex) {
      case 0:
         parts = new byte[]{0, 0, 0, 0, 0};
         break;
      case 1:
         parts = new byte[]{1, 0, 0, 0, 0};
         break;
      case 2:
         parts = new byte[]{2, 0, 0, 0, 0};
         break;
      case 3:
         parts = new byte[]{3, 0, 0, 0, 0};
         break;
      case 4:
         parts = new byte[]{2, 5, 0, 3, 1, 4, 0, -10, 0, 0};
         break;
      case 5:
         parts = new byte[]{1, 7, 0, 5, 0, 5, 0, -7, 0, 0};
         break;
      case 6:
         parts = new byte[]{2, 7, 0, 7, 0, 6, 0, -8, 0, 0};
         break;
      case 7:
         parts = new byte[]{3, 5, 0, 7, 0, 7, 0, -5, 0, 0};
         break;
      case 8:
         parts = new byte[]{1, 6, 0, 6, 0, 8, 0, -4, 0, 0};
         break;
      case 9:
         parts = new byte[]{3, 7, 0, 8, 0, 9, 0, -1, 0, 0};
      }

      for(int i = 0; i < parts.length; i += 5) {
         Collision.drawRegion(25, baseX + parts[i + (flip?3:1)], baseY + parts[i + 2], clipData[this.kind][parts[i]], 36, (byte)(flip?parts[i + 4] ^ 1:parts[i + 4]), depth);
      }

   }

   /**
    * Five-byte parts from image 100; frameIndex must be 0 to 8. Frames 0 to 5 place clip 7 above
    * the body at an x that is the same flipped or not. Frames 4 and 5 add clip 8 at that same
    * spot, and frames 1 and 4 add clip 6 at the origin.
    */
   private void drawFrameKind7(int baseX, int baseY, int frameIndex, boolean flip, int depth) {
      byte[] parts = null;
      switch(frameIndex) {
      case 0:
         parts = new byte[]{0, 0, 0, 0, 0, 7, 15, -24, 15, 0};
         break;
      case 1:
         parts = new byte[]{0, 0, 0, 0, 0, 7, 15, -24, 15, 0, 6, 0, 0, 0, 0};
         break;
      case 2:
         parts = new byte[]{1, 0, 0, 0, 0, 7, 11, -26, 11, 0};
         break;
      case 3:
         parts = new byte[]{3, 0, 0, 0, 0, 7, 16, -28, 16, 0};
         break;
      case 4:
         parts = new byte[]{0, 0, 0, 0, 0, 7, 15, -24, 15, 0, 6, 0, 0, 0, 0, 8, 15, -24, 15, 0};
         break;
      case 5:
         parts = new byte[]{1, 0, 0, 0, 0, 7, 11, -26, 11, 0, 8, 11, -26, 11, 0};
         break;
      case 6:
         parts = new byte[]{2, 0, 0, 0, 0};
         break;
      case 7:
         parts = new byte[]{4, 0, 0, 0, 0};
         break;
      case 8:
         parts = new byte[]{5, 0, 0, 0, 0};
      }

      for(int i = 0; i < parts.length; i += 5) {
         Collision.drawRegion(100, baseX + parts[i + (flip?3:1)], baseY + parts[i + 2], clipData[this.kind][parts[i]], 36, (byte)(flip?parts[i + 4] ^ 1:parts[i + 4]), depth);
      }

   }

   /**
    * Five-byte parts from image 26; frameIndex must be 0 to 11. Frames 0 to 5 draw most clips
    * twice, once with transform 0 and once with 1, with the plain and flipped x columns swapped
    * between the two copies. Flipping therefore only swaps the copies and leaves the drawn result
    * unchanged. Example: part 5,5,-20,29,0 puts clip 5 at baseX + 5 unflipped, and at baseX + 29
    * with transform 1 flipped, exactly where its partner part sits unflipped.
    */
   private void drawFrameKind2(int baseX, int baseY, int frameIndex, boolean flip, int depth) {
      byte[] parts = null;
      switch(frameIndex) {
      case 0:
         parts = new byte[]{0, 11, -10, 11, 0, 5, 5, -20, 29, 0, 5, 29, -20, 5, 1, 2, 0, 0, 28, 0, 2, 28, 0, 0, 1};
         break;
      case 1:
         parts = new byte[]{0, 10, -15, 10, 0, 3, 4, -20, 28, 0, 3, 28, -20, 4, 1, 2, 0, 0, 26, 0, 2, 26, 0, 0, 1};
         break;
      case 2:
         parts = new byte[]{0, 5, -19, 5, 0, 4, 4, -20, 20, 0, 4, 20, -20, 4, 1, 2, 0, 0, 16, 0, 2, 16, 0, 0, 1};
         break;
      case 3:
         parts = new byte[]{0, 12, 0, 12, 0, 1, 0, 0, 30, 0, 1, 30, 0, 0, 1};
         break;
      case 4:
         parts = new byte[]{0, 12, 0, 12, 0, 1, 0, 0, 30, 0, 1, 30, 0, 0, 1, 7, 2, -24, 30, 0, 7, 30, -24, 2, 1};
         break;
      case 5:
         parts = new byte[]{0, 12, 0, 12, 0, 1, 0, 0, 30, 0, 1, 30, 0, 0, 1, 6, 0, -29, 35, 0, 6, 35, -29, 0, 1};
         break;
      case 6:
         parts = new byte[]{8, 0, 0, 0, 0};
         break;
      case 7:
         parts = new byte[]{9, 0, 0, 0, 0};
         break;
      case 8:
         parts = new byte[]{10, 0, 0, 0, 0};
         break;
      case 9:
         parts = new byte[]{11, 0, 0, 0, 0};
         break;
      case 10:
         parts = new byte[]{12, 0, 0, 0, 0};
         break;
      case 11:
         parts = new byte[]{13, 0, 0, 0, 0};
      }

      for(int i = 0; i < parts.length; i += 5) {
         Collision.drawRegion(26, baseX + parts[i + (flip?3:1)], baseY + parts[i + 2], clipData[this.kind][parts[i]], 36, (byte)(flip?parts[i + 4] ^ 1:parts[i + 4]), depth);
      }

   }

   /**
    * Five-byte parts from image 9; frameIndex must be 0 to 21, because any other value leaves
    * parts null. Some frames, such as 6, 8, 16 and 17, draw one clip twice with swapped x columns
    * and opposite transforms, as kind 2 does, so those pairs look the same when flipped.
    */
   private void drawFrameKind5(int baseX, int baseY, int frameIndex, boolean flip, int depth) {
      byte[] parts = null;
      switch(frameIndex) {
      case 0:
         parts = new byte[]{0, 3, -23, 3, 0, 4, 0, 0, 0, 0};
         break;
      case 1:
         parts = new byte[]{0, 3, -23, 3, 0, 4, 0, 0, 0, 0, 20, 7, -27, 11, 0, 20, 11, -27, 7, 0};
         break;
      case 2:
         parts = new byte[]{2, 2, -24, 0, 0, 13, 0, 0, 0, 0};
         break;
      case 3:
         parts = new byte[]{2, 2, -24, 0, 0, 13, 0, 0, 0, 0, 20, 6, -27, 9, 0};
         break;
      case 4:
         parts = new byte[]{1, 3, -24, 3, 0, 6, 0, 0, 0, 0};
         break;
      case 5:
         parts = new byte[]{0, 6, -19, 3, 0, 14, 0, 0, 0, 0};
         break;
      case 6:
         parts = new byte[]{0, 5, -16, 5, 0, 7, 12, 0, 0, 0, 7, 0, 0, 12, 1};
         break;
      case 7:
         parts = new byte[]{0, 3, -19, 6, 0, 14, 0, 0, 0, 1};
         break;
      case 8:
         parts = new byte[]{1, 5, -21, 5, 0, 8, 0, 0, 12, 0, 8, 12, 0, 0, 1};
         break;
      case 9:
         parts = new byte[]{1, 3, -22, 5, 0, 5, 0, 0, 0, 0};
         break;
      case 10:
         parts = new byte[]{1, 5, -22, 3, 0, 5, 0, 0, 0, 1};
         break;
      case 11:
         parts = new byte[]{2, 0, -21, 7, 0, 15, 5, 0, 0, 0};
         break;
      case 12:
         parts = new byte[]{2, 0, -23, 9, 0, 16, 1, 0, 0, 0};
         break;
      case 13:
         parts = new byte[]{17, 1, 0, 0, 0, 2, 0, -23, 10, 0};
         break;
      case 14:
         parts = new byte[]{3, 8, -19, 4, 0, 18, 16, 0, 0, 0, 11, 2, 0, 11, 0, 19, 0, -17, 16, 0};
         break;
      case 15:
         parts = new byte[]{3, 4, -14, 8, 0, 10, 0, 0, 0, 0};
         break;
      case 16:
         parts = new byte[]{12, 0, 0, 16, 0, 12, 16, 0, 0, 1};
         break;
      case 17:
         parts = new byte[]{9, 0, 0, 18, 0, 9, 18, 0, 0, 1, 0, 11, -19, 11, 0};
         break;
      case 18:
         parts = new byte[]{21, 0, 0, 0, 0, 22, 0, -1, 0, 0};
         break;
      case 19:
         parts = new byte[]{22, 1, -1, 0, 0, 21, 0, 0, 1, 0};
         break;
      case 20:
         parts = new byte[]{21, 10, 0, 0, 0, 22, 0, -1, 10, 0};
         break;
      case 21:
         parts = new byte[]{22, 20, -1, 0, 0, 21, 0, 0, 20, 0};
      }

      for(int i = 0; i < parts.length; i += 5) {
         Collision.drawRegion(9, baseX + parts[i + (flip?3:1)], baseY + parts[i + 2], clipData[this.kind][parts[i]], 36, (byte)(flip?parts[i + 4] ^ 1:parts[i + 4]), depth);
      }

   }

   /**
    * data holds at least nine entries: x, y, kind, state, direction, home x, home y, initial health,
    * itemId. Kinds not listed keep their hp and speed.
    */
   public void init(short[] data) {
      this.x = data[0];
      this.y = data[1];
      this.kind = (byte)data[2];
      this.state = (byte)data[3];
      this.direction = (byte)data[4];
      this.homeX = data[5];
      this.homeY = data[6];
      this.initialHealth = data[7];
      this.itemId = (byte)data[8];
      this.liveFlag = 1;
      // hitTimer is static, so setting up any enemy clears it for all of them.
      hitTimer = 0;
      this.hitFlag = false;
      this.aiMode = 0;
      // Each case requests the images the kind's drawing uses through Collision.getImage. It
      // builds the kind's clip table only while that slot is still empty, then sets hp from
      // initialHealth and a starting speed.
      switch(this.kind) {
      case 0:
         Collision.getImage(24);
         Collision.getImage(29);
         Collision.getImage(75);
         Collision.getImage(31);
         Collision.getImage(32);
         Collision.getImage(18);
         if (clipData[this.kind] == null) {
            // Kinds 0 and 1 each test their own slot but read the same two files, so setting up
            // the second of them reloads frameData from the same file.
            clipData[this.kind] = game.loadRectTable("enemy0ClipData.dat");
            frameData = game.loadByteRows("eFrameEmy0.dat");
         }

         this.hp = this.initialHealth;
         this.speed = 2;
         break;
      case 1:
         Collision.getImage(24);
         Collision.getImage(18);
         if (clipData[this.kind] == null) {
            clipData[this.kind] = game.loadRectTable("enemy0ClipData.dat");
            frameData = game.loadByteRows("eFrameEmy0.dat");
         }

         this.hp = this.initialHealth;
         this.speed = 2;
         break;
      case 2:
         Collision.getImage(26);
         Collision.getImage(76);
         Collision.getImage(77);
         if (clipData[this.kind] == null) {
            clipData[this.kind] = new short[][]{{0, 0, 18, 31}, {18, 0, 12, 19}, {30, 0, 12, 20}, {18, 19, 6, 10}, {25, 19, 4, 5}, {24, 24, 6, 5}, {31, 20, 7, 7}, {91, 24, 10, 9}, {42, 0, 26, 33}, {68, 0, 28, 18}, {69, 19, 22, 7}, {69, 28, 13, 5}, {0, 33, 49, 43}, {49, 33, 44, 43}};
         }

         this.hp = this.initialHealth;
         this.speed = 4;
         break;
      // Kind 4's two clips are the frames update alternates every tick.
      case 4:
         Collision.getImage(52);
         if (clipData[this.kind] == null) {
            clipData[this.kind] = new short[][]{{0, 0, 10, 5}, {11, 0, 10, 5}};
         }

         this.speed = 4;
         this.hp = this.initialHealth;
         break;
      case 5:
         Collision.getImage(9);
         Collision.getImage(95);
         Collision.getImage(97);
         Collision.getImage(102);
         Collision.getImage(76);
         Collision.getImage(77);
         if (clipData[this.kind] == null) {
            clipData[this.kind] = new short[][]{{0, 0, 14, 16}, {14, 0, 14, 14}, {28, 0, 15, 13}, {43, 0, 15, 13}, {0, 16, 20, 26}, {20, 14, 22, 28}, {42, 13, 20, 26}, {62, 0, 12, 22}, {74, 0, 12, 24}, {86, 0, 18, 22}, {62, 24, 27, 18}, {89, 25, 14, 20}, {0, 42, 16, 30}, {16, 42, 17, 27}, {33, 42, 23, 25}, {56, 42, 17, 24}, {73, 42, 23, 26}, {66, 69, 24, 26}, {91, 70, 11, 22}, {73, 96, 11, 6}, {88, 97, 2, 2}, {0, 72, 32, 35}, {33, 69, 32, 36}};
         }

         this.hp = this.initialHealth;
         this.speed = 4;
         break;
      case 6:
         Collision.getImage(25);
         if (clipData[this.kind] == null) {
            clipData[this.kind] = new short[][]{{0, 0, 26, 34}, {26, 0, 26, 34}, {52, 0, 26, 34}, {78, 0, 26, 34}, {0, 34, 34, 23}, {35, 34, 38, 31}, {74, 34, 40, 31}, {0, 63, 38, 31}, {38, 65, 38, 37}, {76, 66, 41, 40}};
         }

         this.hp = this.initialHealth;
         this.speed = 4;
         break;
      case 7:
         Collision.getImage(100);
         Collision.getImage(2);
         Collision.getImage(76);
         Collision.getImage(77);
         if (clipData[this.kind] == null) {
            clipData[this.kind] = new short[][]{{0, 0, 38, 34}, {0, 34, 30, 36}, {38, 0, 38, 35}, {63, 41, 40, 40}, {39, 35, 24, 45}, {76, 0, 31, 41}, {0, 70, 38, 8}, {3, 78, 8, 6}, {12, 78, 8, 6}};
         }

         this.hp = this.initialHealth;
         this.speed = 2;
         break;
      default:
      }
   }

   /**
    * Callers that assign state directly keep the current animStep. chaseTarget and attackTarget do
    * this when sending a returning enemy back to walking, so that walk resumes partway through its
    * cycle.
    */
   public void setAnimState(byte newState) {
      this.animStep = 0;
      this.state = newState;
   }

   /**
    * Steps toward (toX, toY) by at most speed on each axis through moveBy. Game's scripted scenes
    * call it once per tick.
    */
   public void moveTo(int toX, int toY) {
      // Example: with speed 2, a target 10 to the right and 3 above gives moveBy(2, -2). Once the
      // enemy is within speed on an axis, the step lands exactly on the target coordinate.
      this.moveBy(Math.max(-this.speed, Math.min(this.speed, toX - this.x)), Math.max(-this.speed, Math.min(this.speed, toY - this.y)));
   }

   /**
    * y is the body's bottom edge and x its left edge, so the body spans x to x + bodyWidth and y -
    * bodyHeight to y. Each axis probes the two corners of the leading edge with map.isPassable. If
    * either probe is blocked, the enemy snaps flush to the tile boundary instead of moving the
    * full step. x is handled before y, so the vertical probes use the updated x.
    */
   public void moveBy(int dx, int dy) {
      MapScreen map = game.map;
      this.updateSize(this.frame);
      if (dx > 0) {
         if (map.isPassable(this.x + dx + this.bodyWidth, this.y - this.bodyHeight + 1) && map.isPassable(this.x + dx + this.bodyWidth, this.y - 1)) {
            this.x += dx;
         } else {
            // Blocked on the right: the right edge is set to the start of the tile holding the
            // probe. With tileWidth 16, x 12, bodyWidth 16 and dx 6, the probe at 34 is blocked,
            // so x becomes 32 - 16 = 16, a move of 4 instead of 6.
            this.x = (this.x + dx + this.bodyWidth) / MapScreen.tileWidth * MapScreen.tileWidth - this.bodyWidth;
         }
      }

      if (dx < 0) {
         if (map.isPassable(this.x + dx, this.y - this.bodyHeight + 1) && map.isPassable(this.x + dx, this.y - 1)) {
            this.x += dx;
         } else {
            // Blocked on the left: x goes to the start of the tile after the blocked one. With
            // tileWidth 16, x 20 and dx -6, the probe at 14 lies in the first tile, so x becomes
            // 16.
            this.x = (this.x + dx) / MapScreen.tileWidth * MapScreen.tileWidth + MapScreen.tileWidth;
         }
      }

      if (dy > 0) {
         if (map.isPassable(this.x + this.bodyWidth - 1, this.y + dy) && map.isPassable(this.x + 1, this.y + dy)) {
            this.y += dy;
         } else {
            // Blocked below: the bottom edge is set to the top of the blocked tile, with tileWidth
            // also serving as tile height. With tileWidth 16, y 30 and dy 4, the probe at 34 gives
            // y 32.
            this.y = (this.y + dy) / MapScreen.tileWidth * MapScreen.tileWidth;
         }
      }

      if (dy < 0) {
         if (map.isPassable(this.x + this.bodyWidth - 1, this.y - this.bodyHeight + dy) && map.isPassable(this.x + 1, this.y - this.bodyHeight + dy)) {
            this.y += dy;
         } else {
            // Blocked above: the top edge goes to the start of the tile below the blocked one, and
            // bodyHeight is added back to get the bottom. With tileWidth 16, y 40, bodyHeight 8
            // and dy -4, the probe at 28 gives 16 + 16 + 8 = 40, so the enemy stays put.
            this.y = (this.y - this.bodyHeight + dy) / MapScreen.tileWidth * MapScreen.tileWidth + MapScreen.tileWidth + this.bodyHeight;
         }
      }

      // In canvas state 7 the position is also held inside the map, using 16 pixels per map cell
      // rather than tileWidth and keeping y at 8 or more.
      if (MainCanvas.currentState == 7) {
         this.x = (short)Math.max(0, this.x);
         this.x = (short)Math.min(this.x, map.mapSize[0] * 16 - 16);
         this.y = (short)Math.max(8, this.y);
         this.y = (short)Math.min(this.y, map.mapSize[1] * 16);
      }

   }

   /**
    * Kind 1 AI. aiMode 2 walks home to (homeX, homeY). The leash is checked only between
    * animations (animStep 0) and only while wandering or chasing. Straying 70 or more on an axis
    * starts the return at speed 3.
    */
   public void chaseTarget(Entity actor, Entity[] sprites) {
      // Enemies in state 7 or 14 make no decisions here.
      if (actor.state != 7 && actor.state != 14) {
         // The enemy's center comes from its body size, and the player's reference point from
         // fixed offsets of 8 and 4 from its position.
         int centerX = actor.x + actor.bodyWidth / 2;
         int playerX = sprites[Game.playerIndex].x + 8;
         int centerY = actor.y + actor.bodyHeight / 2;
         int playerY = sprites[Game.playerIndex].y + 4;
         // aiMode: 0 wander, 1 chase the player, 2 return to the home point
         if (Math.abs(centerX - this.homeX) < 70 && Math.abs(centerY - this.homeY) < 70 || this.aiMode != 0 && this.aiMode != 1 || this.animStep != 0) {
            // Within 50 of the player on both axes, a wandering enemy starts chasing at speed 3.
            if (Math.abs(centerX - playerX) <= 50 && Math.abs(centerY - playerY) <= 50 && this.aiMode == 0) {
               this.aiMode = 1;
               this.speed = 3;
            } else if (Math.abs(centerX - playerX) < 50 && Math.abs(centerY - playerY) < 50 || this.aiMode != 1) {
               if (this.aiMode == 2 && Math.abs(centerX - this.homeX) <= 17 && Math.abs(centerY - this.homeY) <= 17) {
                  this.aiMode = 0;
                  this.speed = 1;
               }
            } else {
               this.aiMode = 0;
               this.speed = 1;
            }
         } else {
            this.aiMode = 2;
            this.speed = 3;
         }

         // Kind 1's update has already advanced this tick's animation, so these checks see the
         // step after it.
         switch(actor.state) {
         case 4:
            if (this.aiMode == 0 && this.animStep == 0) {
               this.setAnimState((byte)5);
            }

            if (this.aiMode == 1) {
               // Lined up within 4 pixels on one axis and close on the other, the enemy faces the
               // player and starts state 8. When both tests hold, the second one sets direction.
               if (Math.abs(centerX - playerX) < 4 && Math.abs(centerY - playerY) <= 16) {
                  if (centerY >= playerY) {
                     this.direction = 0;
                  } else {
                     this.direction = 1;
                  }

                  this.setAnimState((byte)8);
               }

               if (Math.abs(centerY - playerY) < 4 && Math.abs(centerX - playerX) <= 20) {
                  if (centerX >= playerX) {
                     this.direction = 2;
                  } else {
                     this.direction = 3;
                  }

                  this.setAnimState((byte)8);
               }
            }

            if (this.aiMode == 2) {
               // Reaching within 17 of home on both axes ends the return. Otherwise the walk is
               // cut to standing at animStep 0 so that state 5 can choose a new heading.
               if (Math.abs(centerX - this.homeX) <= 17 && Math.abs(centerY - this.homeY) <= 17) {
                  this.aiMode = 0;
                  this.setAnimState((byte)5);
                  this.speed = 1;
                  break;
               }

               if (this.animStep == 0) {
                  this.setAnimState((byte)5);
               }
            }
            break;
         case 5:
            // State 5 wraps animStep every five ticks, so a wanderer picks a random heading at
            // most once every five ticks, and only after idleTimer has expired.
            if (this.aiMode == 0 && this.animStep == 0 && this.idleTimer == 0) {
               this.direction = this.dirTable[1][game.randomInt(7)];
               this.setAnimState((byte)4);
            }

            if (this.aiMode == 2) {
               // The test at the top has already switched the enemy to wandering when both axes
               // are within 17, so at least one axis exceeds 17 here. Far on both axes, the enemy
               // picks either axis toward home at random. Far on just one, it heads straight along
               // that axis.
               if (Math.abs(centerX - this.homeX) > 17 && Math.abs(centerY - this.homeY) > 17) {
                  if (centerX >= this.homeX && centerY >= this.homeY) {
                     this.randomDirs = new byte[]{0, 2, 0, 2};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX >= this.homeX && centerY <= this.homeY) {
                     this.randomDirs = new byte[]{1, 2, 1, 2};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX <= this.homeX && centerY >= this.homeY) {
                     this.randomDirs = new byte[]{0, 3, 0, 3};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX <= this.homeX && centerY <= this.homeY) {
                     this.randomDirs = new byte[]{1, 3, 1, 3};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  // state is set directly, so animStep carries over from state 5's 0 to 4 and the
                  // eight-step walk starts partway in.
                  this.state = 4;
               } else {
                  if (Math.abs(centerX - this.homeX) > 17 && Math.abs(centerY - this.homeY) <= 17) {
                     if (centerX > this.homeX) {
                        this.direction = 2;
                     } else {
                        this.direction = 3;
                     }
                  }

                  if (Math.abs(centerX - this.homeX) <= 17 && Math.abs(centerY - this.homeY) > 17) {
                     if (centerY > this.homeY) {
                        this.direction = 0;
                     } else {
                        this.direction = 1;
                     }
                  }

                  this.state = 4;
               }
            }

            // A chaser lined up within 4 pixels attacks with state 8 when close enough along the
            // line, or walks straight along it when too far. Off line on both axes, it walks along
            // a random one of the two axes toward the player.
            if (this.aiMode == 1) {
               if (Math.abs(centerX - playerX) < 4 && Math.abs(centerY - playerY) <= 16) {
                  if (centerY >= playerY) {
                     this.direction = 0;
                  } else {
                     this.direction = 1;
                  }

                  this.setAnimState((byte)8);
               }

               if (Math.abs(centerY - playerY) < 4 && Math.abs(centerX - playerX) <= 20) {
                  if (centerX >= playerX) {
                     this.direction = 2;
                  } else {
                     this.direction = 3;
                  }

                  this.setAnimState((byte)8);
               }

               if (Math.abs(centerX - playerX) < 4 && Math.abs(centerY - playerY) > 16) {
                  if (centerY > playerY) {
                     this.direction = 0;
                  } else {
                     this.direction = 1;
                  }

                  this.setAnimState((byte)4);
               }

               if (Math.abs(centerY - playerY) < 4 && Math.abs(centerX - playerX) > 20) {
                  if (centerX > playerX) {
                     this.direction = 2;
                  } else {
                     this.direction = 3;
                  }

                  this.setAnimState((byte)4);
               }

               if (Math.abs(centerX - playerX) >= 4 && Math.abs(centerY - playerY) >= 4) {
                  if (centerX >= playerX && centerY >= playerY) {
                     this.randomDirs = new byte[]{0, 2, 0, 2};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX >= playerX && centerY <= playerY) {
                     this.randomDirs = new byte[]{1, 2, 1, 2};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX <= playerX && centerY >= playerY) {
                     this.randomDirs = new byte[]{0, 3, 0, 3};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX <= playerX && centerY <= playerY) {
                     this.randomDirs = new byte[]{1, 3, 1, 3};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  this.setAnimState((byte)4);
               }
            }
            break;
         default:
            break;
         }
      }
   }

   /**
    * Kind 6 AI, run after its animation step. State 8 loops every four ticks, and each time it
    * returns to animStep 0 the enemy re-aims. Within 16 on both axes it stops at speed 0 and stays
    * in the state. Lined up within 16 on one axis, it slides straight toward the player at speed
    * 4. Otherwise it slides at speed 4 along a randomly chosen axis toward the player.
    */
   public void aimAtTarget(Entity actor, Entity[] sprites) {
      if (actor.state != 7) {
         int centerX = actor.x + actor.bodyWidth / 2;
         int playerX = sprites[Game.playerIndex].x + 8;
         int centerY = actor.y + actor.bodyHeight / 2;
         int playerY = sprites[Game.playerIndex].y + 4;
         // chargeFlag is true only on the tick the state 8 loop restarts, which is the same moment
         // the re-aim below happens.
         if (this.state == 8 && this.animStep == 0) {
            chargeFlag = true;
         } else {
            chargeFlag = false;
         }

         switch(actor.state) {
         case 8:
            if (this.animStep == 0) {
               if (Math.abs(centerX - playerX) <= 16 && Math.abs(centerY - playerY) <= 16) {
                  this.speed = 0;
                  this.setAnimState((byte)8);
               }

               if (Math.abs(centerX - playerX) <= 16 && Math.abs(centerY - playerY) > 16) {
                  if (centerY > playerY) {
                     this.direction = 0;
                  } else {
                     this.direction = 1;
                  }

                  this.speed = 4;
                  this.setAnimState((byte)8);
               }

               if (Math.abs(centerY - playerY) <= 16 && Math.abs(centerX - playerX) > 16) {
                  if (centerX > playerX) {
                     this.direction = 2;
                  } else {
                     this.direction = 3;
                  }

                  this.speed = 4;
                  this.setAnimState((byte)8);
               }

               if (Math.abs(centerX - playerX) > 16 && Math.abs(centerY - playerY) > 16) {
                  if (centerX >= playerX && centerY >= playerY) {
                     this.randomDirs = new byte[]{0, 2, 0, 2};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX >= playerX && centerY <= playerY) {
                     this.randomDirs = new byte[]{1, 2, 1, 2};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX <= playerX && centerY >= playerY) {
                     this.randomDirs = new byte[]{0, 3, 0, 3};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX <= playerX && centerY <= playerY) {
                     this.randomDirs = new byte[]{1, 3, 1, 3};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  this.speed = 4;
                  this.setAnimState((byte)8);
               }
            }
            break;
         default:
         }

      }
   }

   /**
    * Kind 5 movement in aiMode 2. The enemy stays on the edge of a box around the anchor (112,
    * 320): x in 72 to 136 and y in 296 to 360. It stands on the side opposite the player, on the
    * line from the player through the anchor. This method also sets kind5Depth, which draw uses as kind
    * 5's depth.
    */
   public void pursuePlayer(Entity actor, Entity[] sprites) {
      if (actor.state != 7 && actor.state != 87) {
         int centerX = actor.x + actor.bodyWidth / 2;
         int playerX = sprites[Game.playerIndex].x + 8;
         // y is the bottom edge, so the center lies above it, and the player's reference point is
         // likewise taken 4 above its y.
         int centerY = actor.y - actor.bodyHeight / 2;
         int playerY = sprites[Game.playerIndex].y - 4;
         int anchorX = 112;
         int anchorY = 320;
         // Depth follows the enemy's own y in state 6 and while it walks or stands in aiMode 2. In
         // every other case it follows the cinematic prop's y plus 50.
         if (this.state == 6) {
            this.kind5Depth = actor.y + 30;
         } else if (this.aiMode == 1) {
            this.kind5Depth = cinematicState[1] + 50;
         } else if (this.aiMode == 2 && (this.state == 5 || this.state == 4)) {
            this.kind5Depth = actor.y + 30;
            if (this.state == 5) {
               ++this.stillCounter;
            } else {
               this.stillCounter = 0;
            }

            // Fifty ticks of standing in aiMode 2 trigger the single attack of state 33, and the
            // count starts over.
            if (this.stillCounter >= 50) {
               this.setAnimState((byte)33);
               this.stillCounter = 0;
            } else if (playerY < anchorY && Math.abs(playerX - anchorX) / (anchorY - playerY) < 1) {
               this.chaseY = actor.y = anchorY + 40;
               this.chaseX = (anchorX - playerX) * (centerY - anchorY) / (anchorY - playerY) + anchorX - 8;
               // The enemy walks only when the target is 4 or more pixels away. It re-enters state
               // 4 only if not already walking, so the walk cycle is not restarted every tick.
               if (this.chaseX > actor.x && (this.chaseX - actor.x) / 4 > 0) {
                  this.direction = 3;
                  if (actor.state != 4) {
                     this.setAnimState((byte)4);
                  }
               } else if (this.chaseX < actor.x && (actor.x - this.chaseX) / 4 > 0) {
                  this.direction = 2;
                  if (actor.state != 4) {
                     this.setAnimState((byte)4);
                  }
               } else if (actor.state != 5) {
                  this.setAnimState((byte)5);
               }
            } else if (playerY > anchorY && Math.abs(playerX - anchorX) / (playerY - anchorY) < 1) {
               this.chaseY = actor.y = anchorY - 24;
               this.chaseX = (anchorX - playerX) * (centerY - anchorY) / (anchorY - playerY) + anchorX - 8;
               if (this.chaseX > actor.x && (this.chaseX - actor.x) / 4 > 0) {
                  this.direction = 3;
                  if (actor.state != 4) {
                     this.setAnimState((byte)4);
                  }
               } else if (this.chaseX < actor.x && (actor.x - this.chaseX) / 4 > 0) {
                  this.direction = 2;
                  if (actor.state != 4) {
                     this.setAnimState((byte)4);
                  }
               } else if (actor.state != 5) {
                  this.setAnimState((byte)5);
                  // Returning here, as the other standing branches do, skips the clamping below
                  // for this tick.
                  return;
               }
            } else if (playerX > anchorX && Math.abs(playerY - anchorY) / (playerX - anchorX) < 1) {
               this.chaseX = actor.x = anchorX - 40;
               this.chaseY = (playerY - anchorY) * (centerX - anchorX) / (playerX - anchorX) + anchorY + 4;
               if (this.chaseY > actor.y && (this.chaseY - actor.y) / 4 > 0) {
                  this.direction = 1;
                  if (actor.state != 4) {
                     this.setAnimState((byte)4);
                  }
               } else if (this.chaseY < actor.y && (actor.y - this.chaseY) / 4 > 0) {
                  this.direction = 0;
                  if (actor.state != 4) {
                     this.setAnimState((byte)4);
                  }
               } else if (actor.state != 5) {
                  this.setAnimState((byte)5);
                  return;
               }
            } else if (playerX < anchorX && Math.abs(playerY - anchorY) / (anchorX - playerX) < 1) {
               this.chaseY = (playerY - anchorY) * (centerX - anchorX) / (playerX - anchorX) + anchorY + 4;
               this.chaseX = actor.x = anchorX + 24;
               if (this.chaseY > actor.y && (this.chaseY - actor.y) / 4 > 0) {
                  this.direction = 1;
                  if (actor.state != 4) {
                     this.setAnimState((byte)4);
                  }
               } else if (this.chaseY < actor.y && (actor.y - this.chaseY) / 4 > 0) {
                  this.direction = 0;
                  if (actor.state != 4) {
                     this.setAnimState((byte)4);
                  }
               } else if (actor.state != 5) {
                  this.setAnimState((byte)5);
                  return;
               }
            }

            // Both the target point and the enemy are clamped, so neither a chosen point nor a
            // walk in progress leaves the box.
            this.chaseX = Math.max(this.chaseX, anchorX - 40);
            this.chaseX = Math.min(this.chaseX, anchorX + 24);
            this.chaseY = Math.max(this.chaseY, anchorY - 24);
            this.chaseY = Math.min(this.chaseY, anchorY + 40);
            actor.x = Math.max(actor.x, anchorX - 40);
            actor.x = Math.min(actor.x, anchorX + 24);
            actor.y = Math.max(actor.y, anchorY - 24);
            actor.y = Math.min(actor.y, anchorY + 40);
         } else {
            this.kind5Depth = cinematicState[1] + 50;
         }

      }
   }

   /**
    * Kind 2 reaction. When the player is in state 8 while this enemy is chasing and either
    * standing in state 5 or hopping in state 12, it starts state 3. update plays that into state
    * 24, which moves the enemy to a random point near home, and then into state 2, which returns
    * it to standing.
    */
   public void checkPlayerAttack(Entity actor, Entity[] sprites) {
      if (actor.state != 7) {
         int centerX = actor.x + actor.bodyWidth / 2;
         int playerX = sprites[Game.playerIndex].x + 8;
         int centerY = actor.y + actor.bodyHeight / 2;
         int playerY = sprites[Game.playerIndex].y + 4;
         if (game.sprites[Game.playerIndex].state == 8 && this.aiMode == 1 && (this.state == 5 || this.state == 12)) {
            this.setAnimState((byte)3);
         }

      }
   }

   /**
    * Kind 7 AI. Its body is 32 square with y at the bottom, so the center is a fixed 16 right of
    * and 16 above the position. Coming within 30 on both axes sets aiMode 1 unless the enemy is in
    * state 14. While alerted and standing, it runs the same lined-up tests as the other chasers,
    * with thresholds 16 and 32. Any change of heading first plays turn state 87; state 8 charges
    * and state 4 walks only when it already faces the right way.
    */
   public void patrolTarget(Entity actor, Entity[] sprites) {
      if (actor.state != 7) {
         int centerX = actor.x + 16;
         int playerX = sprites[Game.playerIndex].x + 8;
         int centerY = actor.y - 16;
         int playerY = sprites[Game.playerIndex].y - 4;
         if (Math.abs(centerX - playerX) <= 30 && Math.abs(centerY - playerY) <= 30 && actor.state != 14) {
            this.aiMode = 1;
         }

         switch(actor.state) {
         case 5:
            // An enemy that is not alerted keeps facing direction 2 and restarts standing every
            // tick.
            if (this.aiMode != 1) {
               this.direction = 2;
               this.setAnimState((byte)5);
            } else {
               if (Math.abs(centerX - playerX) < 16 && Math.abs(centerY - playerY) <= 32) {
                  // prevDir keeps the old heading; state 87 turns from it to the new one and
                  // writes direction again when the turn ends.
                  this.prevDir = this.direction;
                  if (centerY >= playerY) {
                     this.direction = 0;
                  } else {
                     this.direction = 1;
                  }

                  if (this.prevDir == this.direction) {
                     this.setAnimState((byte)8);
                  } else {
                     this.setAnimState((byte)87);
                  }
               }

               if (Math.abs(centerY - playerY) < 16 && Math.abs(centerX - playerX) <= 32) {
                  this.prevDir = this.direction;
                  if (centerX >= playerX) {
                     this.direction = 2;
                  } else {
                     this.direction = 3;
                  }

                  if (this.prevDir == this.direction) {
                     this.setAnimState((byte)8);
                  } else {
                     this.setAnimState((byte)87);
                  }
               }

               if (Math.abs(centerX - playerX) < 16 && Math.abs(centerY - playerY) > 32) {
                  this.prevDir = this.direction;
                  if (centerY > playerY) {
                     this.direction = 0;
                  } else {
                     this.direction = 1;
                  }

                  if (this.prevDir == this.direction) {
                     this.setAnimState((byte)4);
                  } else {
                     this.setAnimState((byte)87);
                  }
               }

               if (Math.abs(centerY - playerY) < 16 && Math.abs(centerX - playerX) > 32) {
                  this.prevDir = this.direction;
                  if (centerX > playerX) {
                     this.direction = 2;
                  } else {
                     this.direction = 3;
                  }

                  if (this.prevDir == this.direction) {
                     this.setAnimState((byte)4);
                  } else {
                     this.setAnimState((byte)87);
                  }
               }

               if (Math.abs(centerX - playerX) >= 16 && Math.abs(centerY - playerY) >= 16) {
                  this.prevDir = this.direction;
                  if (centerX >= playerX && centerY >= playerY) {
                     this.randomDirs = new byte[]{0, 2, 0, 2};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX >= playerX && centerY <= playerY) {
                     this.randomDirs = new byte[]{1, 2, 1, 2};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX <= playerX && centerY >= playerY) {
                     this.randomDirs = new byte[]{0, 3, 0, 3};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX <= playerX && centerY <= playerY) {
                     this.randomDirs = new byte[]{1, 3, 1, 3};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (this.prevDir == this.direction) {
                     this.setAnimState((byte)4);
                  } else {
                     this.setAnimState((byte)87);
                  }
               }
            }
         default:
         }
      }
   }

   /**
    * Kind 0 AI, shaped like chaseTarget but with a leash and sight range of 70, speed 4 when
    * chasing or returning and 2 when wandering. A chaser within 20 of the player on both axes
    * attacks with state 8. Beyond 45 on either axis it switches to state 21, and state 21 ends
    * early once the player is back within 45.
    */
   public void attackTarget(Entity actor, Entity[] sprites) {
      if (actor.state != 7 && actor.state != 14) {
         int centerX = actor.x + actor.bodyWidth / 2;
         int playerX = sprites[Game.playerIndex].x + 8;
         int centerY = actor.y + actor.bodyHeight / 2;
         int playerY = sprites[Game.playerIndex].y + 4;
         // Unlike chaseTarget's leash, this one still allows a distance of exactly 70.
         if (Math.abs(centerX - this.homeX) <= 70 && Math.abs(centerY - this.homeY) <= 70 || this.aiMode != 0 && this.aiMode != 1 || this.animStep != 0) {
            if (Math.abs(centerX - playerX) <= 70 && Math.abs(centerY - playerY) <= 70 && this.aiMode == 0) {
               this.aiMode = 1;
               this.speed = 4;
            } else if (Math.abs(centerX - playerX) < 70 && Math.abs(centerY - playerY) < 70 || this.aiMode != 1) {
               if (this.aiMode == 2 && Math.abs(centerX - this.homeX) <= 17 && Math.abs(centerY - this.homeY) <= 17) {
                  this.aiMode = 0;
                  this.speed = 2;
               }
            } else {
               this.aiMode = 0;
               this.speed = 2;
            }
         } else {
            this.aiMode = 2;
            this.speed = 4;
         }

         switch(actor.state) {
         case 4:
            if (this.aiMode == 0 && this.animStep == 0) {
               this.setAnimState((byte)5);
            }

            if (this.aiMode == 1) {
               // Between 20 and 45 the walk simply continues; beyond 45 the ranged state 21
               // starts.
               if (Math.abs(centerX - playerX) <= 45 && Math.abs(centerY - playerY) <= 45) {
                  if (Math.abs(centerX - playerX) < 20 && Math.abs(centerY - playerY) < 20) {
                     this.setAnimState((byte)8);
                  }
               } else {
                  this.setAnimState((byte)21);
               }
            }

            if (this.aiMode == 2) {
               if (Math.abs(centerX - this.homeX) <= 17 && Math.abs(centerY - this.homeY) <= 17) {
                  this.aiMode = 0;
                  this.setAnimState((byte)5);
                  this.speed = 2;
                  break;
               }

               if (this.animStep == 0) {
                  this.setAnimState((byte)5);
               }
            }
            break;
         case 5:
            if (this.aiMode == 0 && this.animStep == 0 && this.idleTimer == 0) {
               this.direction = this.dirTable[1][game.randomInt(7)];
               this.setAnimState((byte)4);
            }

            if (this.aiMode == 2) {
               if (Math.abs(centerX - this.homeX) > 17 && Math.abs(centerY - this.homeY) > 17) {
                  if (centerX >= this.homeX && centerY >= this.homeY) {
                     this.randomDirs = new byte[]{0, 2, 0, 2};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX >= this.homeX && centerY <= this.homeY) {
                     this.randomDirs = new byte[]{1, 2, 1, 2};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX <= this.homeX && centerY >= this.homeY) {
                     this.randomDirs = new byte[]{0, 3, 0, 3};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  if (centerX <= this.homeX && centerY <= this.homeY) {
                     this.randomDirs = new byte[]{1, 3, 1, 3};
                     this.direction = this.randomDirs[game.randomInt(3)];
                  }

                  this.state = 4;
               } else {
                  if (Math.abs(centerX - this.homeX) > 17 && Math.abs(centerY - this.homeY) <= 17) {
                     if (centerX > this.homeX) {
                        this.direction = 2;
                     } else {
                        this.direction = 3;
                     }
                  }

                  if (Math.abs(centerX - this.homeX) <= 17 && Math.abs(centerY - this.homeY) > 17) {
                     if (centerY > this.homeY) {
                        this.direction = 0;
                     } else {
                        this.direction = 1;
                     }
                  }

                  this.state = 4;
               }
            }

            if (this.aiMode == 1) {
               // Inside the 45 box the enemy attacks when within 20 on both axes, walks straight
               // when lined up within 20 on one axis, or zigzags toward the player. Outside the
               // box it starts state 21.
               if (Math.abs(centerX - playerX) <= 45 && Math.abs(centerY - playerY) <= 45) {
                  if (Math.abs(centerX - playerX) < 20 && Math.abs(centerY - playerY) < 20) {
                     this.setAnimState((byte)8);
                  }

                  if (Math.abs(centerX - playerX) < 20 && Math.abs(centerY - playerY) >= 20) {
                     if (centerY > playerY) {
                        this.direction = 0;
                     } else {
                        this.direction = 1;
                     }

                     this.setAnimState((byte)4);
                  }

                  if (Math.abs(centerY - playerY) < 20 && Math.abs(centerX - playerX) >= 20) {
                     if (centerX > playerX) {
                        this.direction = 2;
                     } else {
                        this.direction = 3;
                     }

                     this.setAnimState((byte)4);
                  }

                  if (Math.abs(centerX - playerX) >= 20 && Math.abs(centerY - playerY) >= 20) {
                     if (centerX >= playerX && centerY >= playerY) {
                        this.randomDirs = new byte[]{0, 2, 0, 2};
                        this.direction = this.randomDirs[game.randomInt(3)];
                     }

                     if (centerX >= playerX && centerY <= playerY) {
                        this.randomDirs = new byte[]{1, 2, 1, 2};
                        this.direction = this.randomDirs[game.randomInt(3)];
                     }

                     if (centerX <= playerX && centerY >= playerY) {
                        this.randomDirs = new byte[]{0, 3, 0, 3};
                        this.direction = this.randomDirs[game.randomInt(3)];
                     }

                     if (centerX <= playerX && centerY <= playerY) {
                        this.randomDirs = new byte[]{1, 3, 1, 3};
                        this.direction = this.randomDirs[game.randomInt(3)];
                     }

                     this.setAnimState((byte)4);
                  }
               } else {
                  this.setAnimState((byte)21);
               }
            }
            break;
         case 21:
            if (Math.abs(centerX - playerX) <= 45 && Math.abs(centerY - playerY) <= 45) {
               this.setAnimState((byte)5);
            }
            break;
         default:
            break;
         }

      }
   }

   /**
    * Index 0 is skipped. The result is true when each later entry is in state 7, and also when
    * game.enemies has no more than one entry. Kind 5's state 24 uses it to decide when to come
    * back.
    */
   public boolean allDefeated() {
      for(int i = 1; i < game.enemies.length; ++i) {
         if (game.enemies[i].state != 7) {
            return false;
         }
      }

      return true;
   }

   /**
    * Per-tick step. The timers count down first. Then an enemy whose hp has reached 0 enters the
    * death state. Next, the kind's state table sets frame, draw position and movement. Last, the
    * kind's AI chooses the next state, seeing the animation already advanced.
    */
   public void update() {
      this.updateSize(this.frame);
      if (this.cooldown > 0) {
         --this.cooldown;
      }

      if (this.idleTimer > 0) {
         --this.idleTimer;
      }

      if (hitTimer > 0) {
         --hitTimer;
      }

      // hp is clamped to 0 and state 7 entered once; the state check keeps the death animation
      // from being rewound each tick.
      if (this.hp <= 0 && this.state != 7) {
         this.hp = 0;
         this.setAnimState((byte)7);
      }

      // Most states rebuild their frames and offsets tables on every tick. Unless noted, offsets
      // row 0 holds x and row 1 holds y, both indexed by animStep.
      switch(this.kind) {
      case 0:
         switch(this.state) {
         case 4:
            // direction 0 moves toward smaller y, 1 toward larger y, 2 toward smaller x and 3 toward
            // larger x.
            switch(this.direction) {
            case 0:
               this.facingLeft = true;
               this.frames = new byte[]{11, 11, 9, 9, 10, 10, 9, 9};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-3, -3, -4, -4, -4, -4, -4, -4}, {-1, -1, -7, -7, -1, -1, -7, -7}};
               this.moveBy(0, -this.speed);
               break;
            case 1:
               this.facingLeft = true;
               this.frames = new byte[]{4, 4, 3, 3, 5, 5, 3, 3};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-9, -9, -9, -9, -9, -9, -9, -9}, {-1, -1, -6, -6, -1, -1, -6, -6}};
               this.moveBy(0, this.speed);
               break;
            case 2:
               this.facingLeft = true;
               this.frames = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-4, -4, -1, -1, -5, -5, -1, -1}, {-1, -1, -4, -4, -1, -1, -4, -4}};
               this.moveBy(-this.speed, 0);
               break;
            case 3:
               this.facingLeft = false;
               this.frames = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-5, -5, 0, 0, -5, -5, 0, 0}, {-1, -1, -4, -4, -1, -1, -4, -4}};
               this.moveBy(this.speed, 0);
               break;
            default:
               break;
            }

            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            // A full walk is eight ticks of speed pixels each, so at speed 2 it covers 16 pixels
            // unless moveBy stops it.
            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)5);
            }
            break;
         // Standing never ends by itself: animStep cycles 0 to 4 and acts as the AI's five-tick
         // timer.
         case 5:
            switch(this.direction) {
            case 0:
               this.facingLeft = true;
               this.frame = 2;
               this.offsets = new byte[][]{{-2}, {-1}};
               break;
            case 1:
               this.facingLeft = true;
               this.frame = 0;
               this.offsets = new byte[][]{{-9}, {-2}};
               break;
            case 2:
               this.facingLeft = true;
               this.frame = 1;
               this.offsets = new byte[][]{{-5}, {-1}};
               break;
            case 3:
               this.facingLeft = false;
               this.frame = 1;
               this.offsets = new byte[][]{{-1}, {-1}};
               break;
            default:
               break;
            }

            this.drawX = this.x + this.offsets[0][0];
            this.drawY = this.y + this.offsets[1][0];
            if (++this.animStep >= 5) {
               this.animStep = 0;
            }
            break;
         case 7:
            this.frames = new byte[]{0, 1, 2, 1, 0, 1, 2, 1, 0};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{-9, -5, -2, -1, -9, -5, -2, -1, -9}, {-2, -1, -1, -1, -2, -1, -1, -1, -2}};
            // animStep is 0 only on the first tick of state 7, because it is held at the last
            // index below. itemId is therefore written to game.pendingObject once, and -1 skips it.
            if (this.animStep == 0 && this.itemId != -1) {
               game.pendingObject = this.itemId;
               game.activationPending = true;
            }

            // The frame is mirrored on steps 3 and 7 only.
            if (this.animStep != 3 && this.animStep != 7) {
               this.facingLeft = true;
            } else {
               this.facingLeft = false;
            }

            // The effect appears on step 7, one step before the body stops being drawn.
            if (this.animStep == 7) {
               Game.spawnEffect(this.x - 4, this.y - 6, 8, 0);
            }

            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            // animStep is held at 8. draw skips kinds 0 and 1 in state 7 at step 8, so the body
            // disappears and stays hidden.
            if (++this.animStep >= this.frames.length) {
               this.animStep = this.frames.length - 1;
            }
            break;
         case 8:
            this.facingLeft = true;
            this.frames = new byte[]{0, 0, 0, 0, 15, 15, 15, 15, 15, 15, 15, 15, 15, 16, 16, 16, 16, 16, 16, 16, 0};
            this.frame = this.frames[this.animStep];
            // This state keeps one {x, y} pair per step, subtracted from the position, unlike the
            // two-row layout of the other states.
            this.offsets = new byte[][]{{9, 2}, {9, 2}, {9, 2}, {9, 2}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {2, 1}, {9, 2}};
            // draw keys its effects to these steps: ring on 5 to 13, region on 14, sparks on 15 to
            // 20. Changing frames shifts them.
            if (this.animStep == 13) {
               // Step 13 is the last step on which draw shows the ring.
               Game.shakeTimer = 5;
            }

            this.drawX = this.x - this.offsets[this.animStep][0];
            this.drawY = this.y - this.offsets[this.animStep][1];
            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)5);
            }
            break;
         // A still pose with no animation; the AI methods for kinds 0 and 1 both skip state 14.
         case 14:
            this.facingLeft = true;
            this.frame = 0;
            this.drawX = this.x - 9;
            this.drawY = this.y - 2;
            break;
         case 21: {
            this.facingLeft = true;
            this.frame = 15;
            this.drawX = this.x - 3;
            this.drawY = this.y - 3;
            // Eight outward vectors of length about 8 around a circle, going (0, 8), (6, 6), (8,
            // 0) and so on; at step 8 one overlay starts along each.
            byte[][] spread = new byte[][]{{0, 6, 8, 6, 0, -6, -8, -6}, {8, 6, 0, -6, -8, -6, 0, 6}};
            if (this.animStep == 8) {
               for(int i = 0; i < 8; ++i) {
                  game.addOverlay(this.x + 4, this.y - 14, 32, false, 8, spread[0][i], spread[1][i], 0, 0);
               }
            }

            // The burst lasts 20 ticks, though attackTarget ends it as soon as the player is back
            // within 45.
            if (++this.animStep >= 20) {
               this.setAnimState((byte)5);
            }
            break;
         }
         default:
            break;
         }

         // Kind 0's AI runs whether or not game.active is set; its own check skips states 7 and
         // 14.
         this.attackTarget(this, game.sprites);
         break;
      case 1:
         switch(this.state) {
         case 4:
            switch(this.direction) {
            case 0:
               this.facingLeft = true;
               this.frames = new byte[]{11, 11, 9, 9, 10, 10, 9, 9};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-3, -3, -4, -4, -4, -4, -4, -4}, {-1, -1, -7, -7, -1, -1, -7, -7}};
               this.moveBy(0, -this.speed);
               break;
            case 1:
               this.facingLeft = true;
               this.frames = new byte[]{4, 4, 3, 3, 5, 5, 3, 3};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-9, -9, -9, -9, -9, -9, -9, -9}, {-1, -1, -6, -6, -1, -1, -6, -6}};
               this.moveBy(0, this.speed);
               break;
            case 2:
               this.facingLeft = true;
               this.frames = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-4, -4, -1, -1, -5, -5, -1, -1}, {-1, -1, -4, -4, -1, -1, -4, -4}};
               this.moveBy(-this.speed, 0);
               break;
            case 3:
               this.facingLeft = false;
               this.frames = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-5, -5, 0, 0, -5, -5, 0, 0}, {-1, -1, -4, -4, -1, -1, -4, -4}};
               this.moveBy(this.speed, 0);
               break;
            default:
               break;
            }

            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               // With this pause, a finished walk skips the decision point it ends on and the one
               // five ticks later, so the next walk starts ten ticks after.
               this.idleTimer = 10;
               this.setAnimState((byte)5);
            }
            break;
         case 5:
            switch(this.direction) {
            case 0:
               this.facingLeft = true;
               this.frame = 2;
               this.offsets = new byte[][]{{-2}, {-1}};
               break;
            case 1:
               this.facingLeft = true;
               this.frame = 0;
               this.offsets = new byte[][]{{-9}, {-2}};
               break;
            case 2:
               this.facingLeft = true;
               this.frame = 1;
               this.offsets = new byte[][]{{-5}, {-1}};
               break;
            case 3:
               this.facingLeft = false;
               this.frame = 1;
               this.offsets = new byte[][]{{-1}, {-1}};
               break;
            default:
               break;
            }

            this.drawX = this.x + this.offsets[0][0];
            this.drawY = this.y + this.offsets[1][0];
            if (++this.animStep >= 5) {
               this.animStep = 0;
            }
            break;
         // Moves one pixel per tick along direction for five ticks, then idles.
         case 6:
            switch(this.direction) {
            case 0:
               this.facingLeft = true;
               this.frame = 12;
               this.offsets = new byte[][]{{-15}, {-2}};
               this.moveBy(0, -1);
               break;
            case 1:
               this.facingLeft = true;
               this.frame = 13;
               this.offsets = new byte[][]{{-6}, {-1}};
               this.moveBy(0, 1);
               break;
            case 2:
               this.facingLeft = false;
               this.frame = 14;
               this.offsets = new byte[][]{{-9}, {-1}};
               this.moveBy(-1, 0);
               break;
            case 3:
               this.facingLeft = true;
               this.frame = 14;
               this.offsets = new byte[][]{{-1}, {-1}};
               this.moveBy(1, 0);
               break;
            default:
               break;
            }

            this.drawX = this.x + this.offsets[0][0];
            this.drawY = this.y + this.offsets[1][0];
            if (++this.animStep >= 5) {
               this.setAnimState((byte)5);
            }
            break;
         case 7:
            this.frames = new byte[]{0, 1, 2, 1, 0, 1, 2, 1, 0};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{-9, -5, -2, -1, -9, -5, -2, -1, -9}, {-2, -1, -1, -1, -2, -1, -1, -1, -2}};
            if (this.animStep == 0 && this.itemId != -1) {
               game.pendingObject = this.itemId;
               game.activationPending = true;
            }

            if (this.animStep != 3 && this.animStep != 7) {
               this.facingLeft = true;
            } else {
               this.facingLeft = false;
            }

            if (this.animStep == 7) {
               Game.spawnEffect(this.x - 4, this.y - 6, 8, 0);
            }

            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               this.animStep = this.frames.length - 1;
            }
            break;
         case 8:
            switch(this.direction) {
            case 0:
               this.facingLeft = true;
               this.frames = new byte[]{2, 2, 25, 25, 25, 25, 25, 26, 27, 28, 28, 28};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-2, -2, -7, -7, -7, -7, -7, -7, -7, -7, -7, -7}, {-1, -1, -2, -2, -2, -2, -2, -1, -1, -1, -1, -1}};
               break;
            case 1:
               this.facingLeft = true;
               this.frames = new byte[]{0, 0, 17, 17, 17, 17, 17, 19, 20, 18, 18, 18};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-9, -9, -3, -3, -3, -3, -3, -20, -19, -19, -19, -19}, {-2, -2, -2, -2, -2, -2, -2, 3, -1, -1, -1, -1}};
               break;
            case 2:
               this.facingLeft = true;
               this.frames = new byte[]{1, 1, 21, 21, 21, 21, 21, 23, 24, 22, 22, 22};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-5, -5, -5, -5, -5, -5, -5, -19, -6, -6, -6, -6}, {-1, -1, -1, -1, -1, -1, -1, 4, 4, 3, 3, 3}};
               break;
            case 3:
               this.facingLeft = false;
               this.frames = new byte[]{1, 1, 21, 21, 21, 21, 21, 23, 24, 22, 22, 22};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-1, -1, -1, -1, -1, -1, -1, -2, -2, -2, -2, -2}, {-1, -1, -1, -1, -1, -1, -1, 4, 4, 3, 3, 3}};
               break;
            default:
               break;
            }

            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)5);
            }
            break;
         case 14:
            this.facingLeft = true;
            this.frame = 0;
            this.drawX = this.x - 9;
            this.drawY = this.y - 2;
            break;
         default:
            break;
         }

         // Kind 1's AI runs only while the enemy is alive and game.active is clear.
         if (this.state != 7 && !game.active) {
            this.chaseTarget(this, game.sprites);
         }
         break;
      case 2:
         switch(this.state) {
         // Plays state 3's frames roughly backward, 9 down to 0, then stands.
         case 2:
            this.frames = new byte[]{9, 8, 7, 6, 0};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{4, -1, -6, -5, -12}, {-5, -4, -4, -4, -4}};
            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)5);
            }
            break;
         case 3:
            this.frames = new byte[]{0, 6, 7, 8, 9, 9};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{-12, -5, -6, -1, 4, 4}, {-4, -4, -4, -4, -5, -5}};
            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               // State 24 follows, moving the enemy while draw does not show it.
               this.setAnimState((byte)24);
            }
            break;
         // Standing lasts four ticks per cycle; what happens at the end of the cycle depends on
         // aiMode.
         case 5:
            this.frames = new byte[]{0, 0, 1, 1};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{-12, -12, -11, -11}, {-4, -4, -4, -4}};
            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               if (this.aiMode == 0) {
                  this.animStep = 0;
               } else {
                  // idleNextStates entries are used here as state numbers: 12 appears three times, 3
                  // twice and 8 once.
                  this.setAnimState(this.idleNextStates[game.randomInt(5)]);
               }
            }
            break;
         case 6:
            this.frames = new byte[]{10, 10, 11, 11};
            // The four-frame cycle repeats through the 60 ticks via animStep % 4. Offsets are set
            // only for directions 2 and 3.
            this.frame = this.frames[this.animStep % 4];
            switch(this.direction) {
            case 2:
               this.facingLeft = true;
               this.offsets = new byte[][]{{-23, -23, -21, -21}, {-4, -4, -4, -4}};
               break;
            case 3:
               this.facingLeft = false;
               this.offsets = new byte[][]{{-10, -10, -7, -7}, {-4, -4, -4, -4}};
               break;
            default:
               break;
            }

            // An effect spawns on steps 1, 11, 21 and so on, on the side given by facingLeft.
            if (this.animStep % 10 == 1) {
               Game.spawnEffect(this.x + (this.facingLeft ? -29 : 10), this.y - 38, 4, 0);
            }

            this.drawX = this.x + this.offsets[0][this.animStep % 4];
            this.drawY = this.y + this.offsets[1][this.animStep % 4];
            // After 60 ticks the enemy goes into state 3, and from there into 24.
            if (++this.animStep >= 60) {
               this.setAnimState((byte)3);
            }
            break;
         case 7:
            this.frame = 0;
            this.drawX = this.x - 12;
            this.drawY = this.y - 4;
            // The item is handed over once on the first tick, and the step stops at 6, so these
            // tests never fire again. draw does not show kind 2 in state 7.
            if (this.animStep == 0 && this.itemId != -1) {
               game.pendingObject = this.itemId;
               game.activationPending = true;
            }

            if (this.animStep == 1) {
               Game.spawnEffect(this.x + 4, this.y - 17, 7, 0);
            }

            if (++this.animStep >= 6) {
               this.animStep = 6;
            }
            break;
         case 8:
            this.frames = new byte[]{0, 1, 0, 4, 5, 3, 0, 1, 0, 4, 5, 3, 0, 1, 2, 2, 2, 2, 2, 2, 1, 0, 3, 3, 4, 5, 3, 3};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{-12, -11, -12, -13, -13, -13, -12, -11, -12, -13, -13, -13, -12, -11, -6, -6, -6, -6, -6, -6, -11, -12, -13, -13, -13, -13, -13, -13}, {-4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -4, -40, -65, -80, -80, -80, -80, -84, -89, -99, -50, -4, -4, -4, -4}};
            // By step 24 the raised y offsets are back to -4, and Game.shakeTimer is set.
            if (this.animStep == 24) {
               Game.shakeTimer = 5;
            }

            // jump toward the player in six steps
            if (this.animStep == 13) {
               // Example: a player 50 pixels to the right gives stepX 8, so six moves carry the
               // enemy 48; the remainder of the integer division is not covered.
               this.stepX = (game.sprites[Game.playerIndex].x - this.x) / 6;
               this.stepY = (game.sprites[Game.playerIndex].y - this.y) / 6;
            }

            if (this.animStep >= 14 && this.animStep <= 19) {
               this.x += this.stepX;
               this.y += this.stepY;
            }

            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)5);
            }
            break;
         case 12:
            this.frames = new byte[]{0, 3, 0, 1, 2, 2, 2, 2, 2, 2, 1, 0, 3, 0};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{-12, -13, -12, -11, -6, -6, -6, -6, -6, -6, -11, -12, -13, -12}, {-4, -4, -4, -4, -13, -20, -24, -24, -20, -13, -4, -4, -4, -4}};
            if (this.animStep == 3) {
               // Hop target: a random point within the random ranges around home. signTable supplies
               // the sign. The six moves happen on steps 4 to 9.
               this.stepX = (this.homeX + game.randomInt(80) * this.signTable[game.randomInt(5)] - this.x) / 6;
               // Example: homeX 100, x 70, random distance 30 and sign +1 give stepX (100 + 30 -
               // 70) / 6 = 10, so the six moves end at x 130.
               this.stepY = (this.homeY + game.randomInt(40) * this.signTable[game.randomInt(5)] - this.y) / 6;
            }

            if (this.animStep >= 4 && this.animStep <= 9) {
               this.x += this.stepX;
               this.y += this.stepY;
            }

            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)5);
            }
            break;
         case 14:
            this.frame = 0;
            this.drawX = this.x - 12;
            this.drawY = this.y - 4;
            break;
         // draw skips kind 2 in state 24. On step 1 an absolute point near home is chosen the same
         // way as a hop target, and on step 2 the enemy moves straight there. After eight ticks,
         // state 2 plays it back into view.
         case 24:
            this.frame = 9;
            if (this.animStep == 1) {
               this.stepX = this.homeX + game.randomInt(80) * this.signTable[game.randomInt(5)];
               this.stepY = this.homeY + game.randomInt(40) * this.signTable[game.randomInt(5)];
            }

            if (this.animStep == 2) {
               this.x = this.stepX;
               this.y = this.stepY;
               this.drawX = this.x + 4;
               this.drawY = this.y - 5;
            }

            if (++this.animStep >= 8) {
               this.setAnimState((byte)2);
            }
            break;
         default:
            break;
         }

         if (!game.active) {
            this.checkPlayerAttack(this, game.sprites);
         }
         break;
      case 4:
         // Kind 4 has no AI. It walks left for 32 ticks in state 0, then right for 32 in state 1,
         // switching between its two frames each tick. At speed 4 each leg covers 128 pixels
         // unless moveBy stops it.
         this.frames = new byte[]{0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};
         this.frame = this.frames[this.animStep];
         switch(this.state) {
         case 0:
            this.facingLeft = true;
            this.moveBy(-this.speed, 0);
            if (++this.animStep >= this.frames.length) {
               this.animStep = 0;
               this.setAnimState((byte)1);
            }
            break;
         case 1:
            this.facingLeft = false;
            this.moveBy(this.speed, 0);
            if (++this.animStep >= this.frames.length) {
               this.animStep = 0;
               this.setAnimState((byte)0);
            }
            break;
         default:
            break;
         }
         break;
      case 5:
         // pursuePlayer positions kind 5 before its animation step. updateCinematic advances and
         // draws the shared scene every tick, even while game.active is set.
         if (!game.active) {
            this.pursuePlayer(this, game.sprites);
         }

         this.updateCinematic(this);
         switch(this.state) {
         case 4:
            // Walking uses kind 5's own frames. pursuePlayer sets direction and starts this state,
            // and its eight ticks end in standing.
            switch(this.direction) {
            case 0:
               this.facingLeft = true;
               this.frames = new byte[]{9, 9, 8, 8, 10, 10, 8, 8};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-2, -2, -4, -4, -4, -4, -4, -4}, {-1, -1, -3, -3, -1, -1, -3, -3}};
               this.moveBy(0, -this.speed);
               break;
            case 1:
               this.facingLeft = true;
               this.frames = new byte[]{5, 5, 6, 6, 7, 7, 6, 6};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-5, -5, -4, -4, -2, -2, -4, -4}, {-2, -2, -6, -6, -2, -2, -6, -6}};
               this.moveBy(0, this.speed);
               break;
            case 2:
               this.facingLeft = true;
               this.frames = new byte[]{12, 12, 11, 11, 13, 13, 11, 11};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-6, -6, -6, -6, -6, -6, -6, -6}, {-1, -1, -4, -4, -1, -1, -4, -4}};
               this.moveBy(-this.speed, 0);
               break;
            case 3:
               this.facingLeft = false;
               this.frames = new byte[]{12, 12, 11, 11, 13, 13, 11, 11};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-2, -2, 0, 0, -3, -3, 0, 0}, {-1, -1, -4, -4, -1, -1, -4, -4}};
               this.moveBy(this.speed, 0);
               break;
            default:
               break;
            }

            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)5);
            }
            break;
         case 5:
            switch(this.direction) {
            case 0:
               this.facingLeft = true;
               this.frames = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-2, -1}};
               break;
            case 1:
               this.facingLeft = true;
               this.frames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-2, -1}};
               break;
            case 2:
               this.facingLeft = true;
               this.frames = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{-1, -1}};
               break;
            case 3:
               this.facingLeft = false;
               this.frames = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
               this.frame = this.frames[this.animStep];
               this.offsets = new byte[][]{{0, -1}};
               break;
            default:
               break;
            }

            // This state keeps a single {x, y} pair in offsets row 0.
            this.drawX = this.x + this.offsets[0][0];
            this.drawY = this.y + this.offsets[0][1];
            if (++this.animStep >= this.frames.length) {
               // After its 13 ticks, standing in aiMode 0 or 1 moves into attack state 8. aiMode 2
               // keeps standing and leaves movement to pursuePlayer.
               if (this.aiMode != 0 && this.aiMode != 1) {
                  this.animStep = 0;
               } else {
                  this.setAnimState((byte)8);
               }
            }
            break;
         case 6:
            this.frame = 15;
            this.drawX = this.x + (this.direction == 2?-6:-5);
            this.drawY = this.y - 1;
            if (this.animStep % 10 == 0) {
               Game.spawnEffect(this.x - 12, this.y - 17, 4, 0);
            }

            // State 6 lasts 39 ticks in aiMode 2 and 89 otherwise. When it ends, entry 3 of both
            // MapScreen.objects rows is set to 1; state 13 sets them back to 0.
            if (++this.animStep >= (this.aiMode == 2?39:89)) {
               this.setAnimState((byte)24);
               MapScreen.objects[0][3] = 1;
               MapScreen.objects[1][3] = 1;
            }
            break;
         case 7:
            this.frame = 15;
            this.drawX = this.x + (this.direction == 2?-6:-5);
            this.drawY = this.y - 1;
            // Only when game.active is clear does this set game.eventArg to 19 and game.active to
            // true. While active is set, update no longer calls pursuePlayer for kind 5.
            if (!game.active) {
               game.eventArg = 19;
               game.active = true;
            }
            break;
         case 8:
            this.frames = new byte[]{16, 16, 16, 16, 16, 17, 17, 18, 18, 18};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{-8, -8, -8, -8, -8, -10, -10, -8, -8, -8}, {-2, -2, -2, -2, -2, -2, -2, -2, -2, -2}};
            // In aiMode 0, step 5 places an overlay at the player's position.
            if (this.animStep == 5 && this.aiMode == 0) {
               game.addOverlay(game.sprites[Game.playerIndex].x - 5, game.sprites[Game.playerIndex].y + 3, 102, false, 28, 16, 0, 0, 0);
            }

            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               if (this.aiMode == 0) {
                  ++this.loopCount;
               }

               // aiMode 0 repeats the attack until eight cycles are done, then moves to state 32.
               // aiMode 1 finishes in state 14 and restarts the cinematic at phase 5, step 0.
               // aiMode 2 repeats it.
               if (this.loopCount < 8 || this.aiMode != 0) {
                  if (this.aiMode == 1) {
                     this.setAnimState((byte)14);
                     cinematicState[3] = 0;
                     cinematicState[2] = 5;
                  } else {
                     this.animStep = 0;
                  }
               } else {
                  this.setAnimState((byte)32);
                  this.loopCount = 0;
               }
            }
            break;
         case 13: {
            this.frames = new byte[]{14, 14, 14, 14, 14, 14, 14, 15};
            this.frame = this.frames[this.animStep];
            byte[][] moves = new byte[0][];
            // direction must be 2 or 3 here, because otherwise moves stays empty and the indexing
            // below fails.
            switch(this.direction) {
            case 2:
               this.facingLeft = true;
               // Over the eight steps, direction 2 moves x by -32 and direction 3 by +32. Both move y by +12.
               moves = new byte[][]{{0, -8, -16, -8, 0, 0, 0, 0}, {0, 0, 8, 4, 0, 0, 0, 0}};
               this.offsets = new byte[][]{{-5, -5, 0, 4, 0, -4, -4, -6}, {-5, -15, -32, -36, -28, -11, -5, -1}};
               break;
            case 3:
               this.facingLeft = false;
               moves = new byte[][]{{0, 8, 16, 8, 0, 0, 0, 0}, {0, 0, 8, 4, 0, 0, 0, 0}};
               this.offsets = new byte[][]{{-6, -6, -11, -15, -11, -7, -7, -5}, {-5, -15, -32, -36, -28, -11, -5, -1}};
               break;
            default:
               break;
            }

            // reposition the other enemies and send them back out
            if (this.animStep == 2) {
               // From this point kind 5 runs in aiMode 2. Enemies 1 to 4 are placed at x 56 or 152
               // and y 80 or 128, so game.enemies needs at least five entries. They come back as
               // kind 1 while this enemy's hp is 25 or more, and as kind 0 below that. Each starts
               // with full hp, standing, in aiMode 2, so they first walk home.
               this.aiMode = 2;
               MapScreen.objects[0][3] = 0;
               MapScreen.objects[1][3] = 0;
               game.enemies[2].x = game.enemies[1].x = 56;
               game.enemies[4].x = game.enemies[3].x = 152;
               game.enemies[3].y = game.enemies[1].y = 80;
               game.enemies[4].y = game.enemies[2].y = 128;

               for(int i = 1; i < game.enemies.length; ++i) {
                  game.enemies[i].kind = this.hp >= 25?(byte)1:(byte)0;
                  game.enemies[i].hp = game.enemies[i].initialHealth;
                  game.enemies[i].setAnimState((byte)5);
                  game.enemies[i].aiMode = 2;
               }
            }

            this.x += moves[0][this.animStep];
            this.y += moves[1][this.animStep];
            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)6);
            }
            break;
         }
         // Kind 5 holds this pose while the cinematic phases started by its state 8 run;
         // updateCinematic moves it back into state 8 at step 9 of phase 1.
         case 14:
            this.frame = 18;
            this.drawX = this.x - 8;
            this.drawY = this.y - 2;
            break;
         case 24:
            this.facingLeft = true;
            this.frames = new byte[]{18, 19, 18, 19, 18, 19, 20, 19, 18, 19, 20, 21};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{-8, -9, -8, -9, -8, -9, -13, -9, -8, -9, -13, -17}, {-2}};
            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][0];
            // After the 12 steps, aiMode 1 or 2 goes to state 36. In aiMode 0 the enemy waits off
            // the map at (-100, -100) and replays this state until allDefeated reports every other
            // enemy in state 7.
            if (++this.animStep >= this.frames.length) {
               if (this.aiMode != 0) {
                  this.setAnimState((byte)36);
               } else if (this.allDefeated()) {
                  this.setAnimState((byte)36);
               } else {
                  this.x = -100;
                  this.y = -100;
                  this.animStep = 0;
               }
            }
            break;
         case 32:
            this.frame = 18;
            this.drawX = this.x - 8;
            this.drawY = this.y - 2;
            // Step 5 releases six overlays whose fifth argument runs 0, 60, 120 and on to 300.
            if (this.animStep == 5) {
               game.addOverlay(this.x + 3, this.y - 15, 95, false, 0, 0, this.x + 3, this.y - 15, 0);
               game.addOverlay(this.x + 3, this.y - 15, 95, false, 60, 0, this.x + 3, this.y - 15, 5);
               game.addOverlay(this.x + 3, this.y - 15, 95, false, 120, 0, this.x + 3, this.y - 15, 2);
               game.addOverlay(this.x + 3, this.y - 15, 95, false, 180, 0, this.x + 3, this.y - 15, 1);
               game.addOverlay(this.x + 3, this.y - 15, 95, false, 240, 0, this.x + 3, this.y - 15, 4);
               game.addOverlay(this.x + 3, this.y - 15, 95, false, 300, 0, this.x + 3, this.y - 15, 3);
            }

            // Each loop lasts 65 ticks; after three loops in aiMode 0 the enemy stands again in
            // aiMode 1.
            if (++this.animStep >= 65) {
               if (this.aiMode == 0) {
                  ++this.loopCount;
               }

               if (this.loopCount >= 3 && this.aiMode == 0) {
                  this.setAnimState((byte)5);
                  this.aiMode = 1;
                  this.loopCount = 0;
               } else {
                  this.animStep = 0;
               }
            }
            break;
         case 33:
            this.kind5Depth = this.y + 30;
            this.frames = new byte[]{16, 17, 18};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{-8, -10, -8}, {-2, -2, -2}};
            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (this.animStep == 0) {
               // randomInt(1) picks the attack used on step 1: either the overlay at the player or
               // the six-overlay burst.
               this.randomPick = (byte)game.randomInt(1);
            }

            if (this.animStep == 1) {
               if (this.randomPick == 0) {
                  game.addOverlay(game.sprites[Game.playerIndex].x - 5, game.sprites[Game.playerIndex].y + 3, 102, false, 28, 16, 0, 0, 0);
               } else {
                  game.addOverlay(this.x + 3, this.y - 15, 95, false, 0, 0, this.x + 3, this.y - 15, 0);
                  game.addOverlay(this.x + 3, this.y - 15, 95, false, 60, 0, this.x + 3, this.y - 15, 5);
                  game.addOverlay(this.x + 3, this.y - 15, 95, false, 120, 0, this.x + 3, this.y - 15, 2);
                  game.addOverlay(this.x + 3, this.y - 15, 95, false, 180, 0, this.x + 3, this.y - 15, 1);
                  game.addOverlay(this.x + 3, this.y - 15, 95, false, 240, 0, this.x + 3, this.y - 15, 4);
                  game.addOverlay(this.x + 3, this.y - 15, 95, false, 300, 0, this.x + 3, this.y - 15, 3);
               }
            }

            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)5);
            }
            break;
         case 36:
            this.frames = new byte[]{21, 20, 19, 18, 0};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{-17, -13, -9, -8, -2}, {-2, -2, -2, -2, -1}};
            this.kind5Depth = this.aiMode == 2 ? this.y + 30 : cinematicState[1] + 50;
            if (this.animStep == 0) {
               // Placement happens only on step 0. aiMode 0 always returns to (104, 309). aiMode 2
               // takes the box edge away from the player as pursuePlayer does, using the previous
               // tick's drawX or drawY as the reference. It rounds the result to a multiple of 4
               // by dividing and multiplying, so 93 becomes 92.
               switch(this.aiMode) {
               case 0:
                  this.x = 104;
                  this.y = 309;
                  break;
               case 2: {
                  int playerX = game.sprites[Game.playerIndex].x + 8;
                  int playerY = game.sprites[Game.playerIndex].y - 4;
                  int anchorX = 112;
                  int anchorY = 320;
                  if (playerY < anchorY && Math.abs(playerX - anchorX) / (anchorY - playerY) < 1) {
                     this.y = anchorY + 40;
                     this.x = ((anchorX - playerX) * (this.drawY - anchorY) / (anchorY - playerY) + anchorX - 8) / 4 * 4;
                  }

                  if (playerY > anchorY && Math.abs(playerX - anchorX) / (playerY - anchorY) < 1) {
                     this.y = anchorY - 24;
                     this.x = ((anchorX - playerX) * (this.drawY - anchorY) / (anchorY - playerY) + anchorX - 8) / 4 * 4;
                  }

                  if (playerX > anchorX && Math.abs(playerY - anchorY) / (playerX - anchorX) < 1) {
                     this.x = anchorX - 40;
                     this.y = ((playerY - anchorY) * (this.drawX - anchorX) / (playerX - anchorX) + anchorY + 4) / 4 * 4;
                  }

                  if (playerX < anchorX && Math.abs(playerY - anchorY) / (anchorX - playerX) < 1) {
                     this.y = ((playerY - anchorY) * (this.drawX - anchorX) / (playerX - anchorX) + anchorY + 4) / 4 * 4;
                     this.x = anchorX + 24;
                  }
                  break;
               }
               default:
                  break;
               }
            }

            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               // When the steps are done the enemy faces direction 1 and stands.
               this.direction = 1;
               this.setAnimState((byte)5);
            }
            break;
         case 87:
            this.kind5Depth = cinematicState[1] + 50;
            this.facingLeft = true;
            this.frame = 0;
            this.drawX = this.x - 2;
            this.drawY = this.y - 1;
            break;
         default:
            break;
         }
         break;
      case 6:
         // Kind 6 is never mirrored: facingLeft is forced true, so draw's flip flag is false.
         this.facingLeft = true;
         switch(this.state) {
         // Plays 25 steps, the last six using frames 4 to 9 with wider offsets, then starts
         // sliding in state 8.
         case 2:
            this.frames = new byte[]{0, 1, 1, 2, 2, 3, 3, 1, 1, 2, 2, 3, 3, 1, 2, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{-5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -10, -12, -12, -10, -11, -12}, {-2, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3}};
            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)8);
            }
            break;
         case 3:
            this.frames = new byte[]{0, 1, 1, 2, 2, 3, 3, 1, 1, 2, 2, 3, 3, 1, 2, 3, 1, 2, 3};
            // The index counts down from the last entry, so state 3 replays the first 19 steps of
            // state 2 backward before standing.
            this.frame = this.frames[this.frames.length - 1 - this.animStep];
            this.offsets = new byte[][]{{-5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5}, {-2, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3, -3}};
            this.drawX = this.x + this.offsets[0][this.frames.length - 1 - this.animStep];
            this.drawY = this.y + this.offsets[1][this.frames.length - 1 - this.animStep];
            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)5);
            }
            break;
         // Standing and state 14 share one still frame. aimAtTarget acts only in state 8, so
         // nothing here starts the slide.
         case 5:
         case 14:
            this.frame = 0;
            this.drawX = this.x - 5;
            this.drawY = this.y - 2;
            break;
         case 8:
            this.frames = new byte[]{8, 9, 8, 9};
            this.frame = this.frames[this.animStep];
            this.offsets = new byte[][]{{-11, -12, -11, -12}, {-3, -3, -3, -3}};
            // Slides by speed every tick while the four-frame cycle repeats; aimAtTarget re-aims
            // and resets speed each time animStep wraps to 0. A direction outside 0 to 3 leaves
            // the enemy in place.
            switch(this.direction) {
            case 0:
               this.moveBy(0, -this.speed);
               break;
            case 1:
               this.moveBy(0, this.speed);
               break;
            case 2:
               this.moveBy(-this.speed, 0);
               break;
            case 3:
               this.moveBy(this.speed, 0);
            }

            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            if (++this.animStep >= this.frames.length) {
               this.animStep = 0;
            }
            break;
         default:
            break;
         }

         if (!game.active) {
            this.aimAtTarget(this, game.sprites);
         }
         break;
      case 7:
         switch(this.state) {
         // Walking: directions 0 and 1 hold frame 2, directions 2 and 3 alternate frames 0 and 1,
         // and a single offset pair serves every step.
         case 4:
            this.facingLeft = false;
            switch(this.direction) {
            case 0:
               this.frames = new byte[]{2, 2, 2, 2, 2, 2, 2, 2};
               this.offsets = new byte[][]{{1}, {2}};
               this.moveBy(0, -this.speed);
               break;
            case 1:
               this.frames = new byte[]{2, 2, 2, 2, 2, 2, 2, 2};
               this.offsets = new byte[][]{{1}, {2}};
               this.moveBy(0, this.speed);
               break;
            case 2:
               this.frames = new byte[]{0, 1, 0, 1, 0, 1, 0, 1};
               this.offsets = new byte[][]{{-3}, {0}};
               this.moveBy(-this.speed, 0);
               break;
            case 3:
               this.frames = new byte[]{0, 1, 0, 1, 0, 1, 0, 1};
               this.offsets = new byte[][]{{-3}, {0}};
               this.moveBy(this.speed, 0);
            }

            this.drawX = this.x + this.offsets[0][0];
            this.drawY = this.y + this.offsets[1][0];
            this.frame = this.frames[this.animStep];
            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)5);
            }
            break;
         case 5:
         case 14:
            this.facingLeft = false;
            switch(this.direction) {
            case 0:
            case 1:
               this.frame = 2;
               this.offsets = new byte[][]{{1}, {2}};
               break;
            case 2:
            case 3:
               this.frame = 0;
               this.offsets = new byte[][]{{0}, {-3}};
            }

            this.drawX = this.x + this.offsets[0][0];
            this.drawY = this.y + this.offsets[1][0];
            break;
         case 6:
            this.frames = new byte[]{0, 7, 8, 8, 6, 6, 6, 6};
            this.offsets = new byte[][]{{-3, 4, 0, 1, -3, -3, -3, -3}, {0, -7, -15, -11, -7, 0, -1, 0}};
            if (this.animStep == 3) {
               this.facingLeft = true;
            } else {
               this.facingLeft = false;
            }

            this.frame = this.frames[this.animStep];
            this.drawX = this.x + this.offsets[0][this.animStep];
            this.drawY = this.y + this.offsets[1][this.animStep];
            // At the end the position is copied into MapScreen.actors[0] and the enemy enters
            // state 7, which draw does not show.
            if (++this.animStep >= this.frames.length) {
               MapScreen.actors[0][0] = this.x;
               MapScreen.actors[0][1] = this.y;
               this.setAnimState((byte)7);
            }
            break;
         // Charge: steps 0 to 7 wind up, with two effects on steps 1 and 7 at the edge opposite
         // the heading. Steps 8 to 15 then move four times speed per tick: at speed 2 that is 8
         // pixels a tick and 64 over the charge, less if moveBy blocks it.
         case 8:
            this.facingLeft = false;
            switch(this.direction) {
            case 0:
               this.frames = new byte[]{2, 5, 2, 2, 2, 2, 2, 5, 2, 2, 2, 2, 2, 2, 2, 2};
               this.offsets = new byte[][]{{1}, {2}};
               if (this.animStep == 1 || this.animStep == 7) {
                  Game.spawnEffect(this.x + 1, this.y + 16, 16, 0);
                  Game.spawnEffect(this.x + 19, this.y + 16, 16, 0);
               }

               if (this.animStep >= 8) {
                  this.moveBy(0, -this.speed * 4);
               }
               break;
            case 1:
               this.frames = new byte[]{2, 5, 2, 2, 2, 2, 2, 5, 2, 2, 2, 2, 2, 2, 2, 2};
               this.offsets = new byte[][]{{1}, {2}};
               if (this.animStep == 1 || this.animStep == 7) {
                  Game.spawnEffect(this.x + 1, this.y - 38, 16, 0);
                  Game.spawnEffect(this.x + 19, this.y - 38, 16, 0);
               }

               if (this.animStep >= 8) {
                  this.moveBy(0, this.speed * 4);
               }
               break;
            case 2:
               this.frames = new byte[]{0, 4, 0, 0, 0, 0, 0, 4, 0, 1, 0, 1, 0, 1, 0, 1};
               this.offsets = new byte[][]{{-3}, {0}};
               if (this.animStep == 1 || this.animStep == 7) {
                  Game.spawnEffect(this.x + 38, this.y - 18, 16, 0);
                  Game.spawnEffect(this.x + 38, this.y - 3, 16, 0);
               }

               if (this.animStep >= 8) {
                  this.moveBy(-this.speed * 4, 0);
               }
               break;
            case 3:
               this.frames = new byte[]{0, 4, 0, 0, 0, 0, 0, 4, 0, 1, 0, 1, 0, 1, 0, 1};
               this.offsets = new byte[][]{{-3}, {0}};
               if (this.animStep == 1 || this.animStep == 7) {
                  Game.spawnEffect(this.x - 18, this.y - 17, 16, 0);
                  Game.spawnEffect(this.x - 18, this.y - 2, 16, 0);
               }

               if (this.animStep >= 8) {
                  this.moveBy(this.speed * 4, 0);
               }
            }

            this.drawX = this.x + this.offsets[0][0];
            this.drawY = this.y + this.offsets[1][0];
            this.frame = this.frames[this.animStep];
            if (++this.animStep >= this.frames.length) {
               this.setAnimState((byte)5);
            }
            break;
         case 87:
            // turn from the previous direction to the new one
            switch(this.direction) {
            // patrolTarget enters state 87 only when direction differs from prevDir, so equal pairs have
            // no case. direction is written again at the end.
            case 0:
               switch(this.prevDir) {
               case 1:
                  this.facingLeft = false;
                  this.frames = new byte[]{2, 2, 2, 2, 2, 2};
                  this.offsets = new byte[][]{{1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 2}};
                  break;
               case 2:
                  this.frames = new byte[]{0, 1, 3, 3, 2, 2};
                  this.offsets = new byte[][]{{-3, -3, -4, -4, 1, 1}, {0, 0, 4, 4, 2, 2}};
                  // In this pair facingLeft is true on steps 2 and 3 only, so frame 3 is shown
                  // mirrored midway through the turn.
                  if (this.animStep != 2 && this.animStep != 3) {
                     this.facingLeft = false;
                  } else {
                     this.facingLeft = true;
                  }
                  break;
               case 3:
                  this.facingLeft = false;
                  this.frames = new byte[]{0, 1, 3, 3, 2, 2};
                  this.offsets = new byte[][]{{-3, -3, -4, -4, 1, 1}, {0, 0, 4, 4, 2, 2}};
                  break;
               default:
                  break;
               }

               this.frame = this.frames[this.animStep];
               this.drawX = this.x + this.offsets[0][this.animStep];
               this.drawY = this.y + this.offsets[1][this.animStep];
               if (++this.animStep >= this.frames.length) {
                  this.direction = 0;
                  this.setAnimState((byte)5);
               }
               break;
            case 1:
               switch(this.prevDir) {
               case 0:
                  this.facingLeft = false;
                  this.frames = new byte[]{2, 2, 2, 2, 2, 2};
                  this.offsets = new byte[][]{{1, 1, 1, 1, 1, 1}, {2, 2, 2, 2, 2, 2}};
                  break;
               case 2:
                  this.frames = new byte[]{0, 1, 3, 3, 2, 2};
                  this.offsets = new byte[][]{{-3, -3, -4, -4, 1, 1}, {0, 0, 4, 4, 2, 2}};
                  break;
               case 3:
                  this.facingLeft = false;
                  this.frames = new byte[]{0, 1, 3, 3, 2, 2};
                  this.offsets = new byte[][]{{-3, -3, -4, -4, 1, 1}, {0, 0, 4, 4, 2, 2}};
                  if (this.animStep != 2 && this.animStep != 3) {
                     this.facingLeft = false;
                  } else {
                     this.facingLeft = true;
                  }
                  break;
               default:
                  break;
               }

               this.frame = this.frames[this.animStep];
               this.drawX = this.x + this.offsets[0][this.animStep];
               this.drawY = this.y + this.offsets[1][this.animStep];
               if (++this.animStep >= this.frames.length) {
                  this.direction = 1;
                  this.setAnimState((byte)5);
               }
               break;
            case 2:
               switch(this.prevDir) {
               case 0:
                  this.frames = new byte[]{2, 2, 3, 3, 0, 0};
                  this.offsets = new byte[][]{{1, 1, -4, -4, -3, -3}, {2, 2, 4, 4, 0, 0}};
                  break;
               case 1:
                  this.frames = new byte[]{2, 2, 3, 3, 0, 1};
                  this.offsets = new byte[][]{{1, 1, -4, -4, -3, -3}, {2, 2, 4, 4, 0, 0}};
                  if (this.animStep != 2 && this.animStep != 3) {
                     this.facingLeft = false;
                  } else {
                     this.facingLeft = true;
                  }
                  break;
               case 3:
                  this.facingLeft = false;
                  this.frames = new byte[]{0, 0, 0, 0, 0, 0};
                  this.offsets = new byte[][]{{-3, -3, -3, -3, -3, -3}, {0, 0, 0, 0, 0, 0}};
                  break;
               default:
                  break;
               }

               this.frame = this.frames[this.animStep];
               this.drawX = this.x + this.offsets[0][this.animStep];
               this.drawY = this.y + this.offsets[1][this.animStep];
               if (++this.animStep >= this.frames.length) {
                  this.direction = 2;
                  this.setAnimState((byte)5);
               }
               break;
            case 3:
               switch(this.prevDir) {
               case 0:
                  this.frames = new byte[]{2, 2, 3, 3, 0, 0};
                  this.offsets = new byte[][]{{1, 1, -4, -4, -3, -3}, {2, 2, 4, 4, 0, 0}};
                  if (this.animStep != 2 && this.animStep != 3) {
                     this.facingLeft = false;
                  } else {
                     this.facingLeft = true;
                  }
                  break;
               case 1:
                  this.frames = new byte[]{2, 2, 3, 3, 0, 1};
                  this.offsets = new byte[][]{{1, 1, -4, -4, -3, -3}, {2, 2, 4, 4, 0, 0}};
                  break;
               case 2:
                  this.facingLeft = false;
                  this.frames = new byte[]{0, 0, 0, 0, 0, 0};
                  this.offsets = new byte[][]{{-3, -3, -3, -3, -3, -3}, {0, 0, 0, 0, 0, 0}};
                  break;
               default:
                  break;
               }

               this.frame = this.frames[this.animStep];
               this.drawX = this.x + this.offsets[0][this.animStep];
               this.drawY = this.y + this.offsets[1][this.animStep];
               if (++this.animStep >= this.frames.length) {
                  this.direction = 3;
                  this.setAnimState((byte)5);
               }
               break;
            default:
               break;
            }
            break;
         default:
            break;
         }

         // Kind 7's AI runs only while game.active is clear.
         if (!game.active) {
            this.patrolTarget(this, game.sprites);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Advances and draws the shared scene held in cinematicState. Each phase supplies per-step
    * frame indices and y offsets, and some phases also pin the calling enemy to the prop. Every
    * kind 5 enemy calls this from update, so each of them advances the step once per tick. When a
    * phase ends, the step returns to 0 and the switch at the bottom chooses the next phase. Phase
    * 0 waits, 9 travels toward the player, 6 drops, 1 lands and 5 rises back into 0; phase 2 leads
    * to 8, which returns the prop to (96, 336) and then idles in 7.
    */
   public void updateCinematic(Entity actor) {
      byte[][] rects = new byte[][]{{0, 0, 32, 46}, {33, 0, 32, 40}, {66, 0, 32, 32}, {99, 0, 32, 22}, {0, 47, 32, 32}, {33, 41, 32, 41}, {66, 33, 32, 39}, {99, 23, 32, 33}, {99, 57, 32, 39}};
      byte[] yOffsets = new byte[0];
      byte[] frameIndices = new byte[0];
      switch(cinematicState[2]) {
      case 0:
         frameIndices = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
         yOffsets = new byte[]{-35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35};
         actor.x = cinematicState[0] + 8;
         actor.y = cinematicState[1] - 62;
         break;
      case 1:
         frameIndices = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
         yOffsets = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
         actor.x = cinematicState[0] + 8;
         actor.y = cinematicState[1] - 27;
         break;
      case 2:
         yOffsets = new byte[]{0, -14, -19, -29, -26, -21, -24, -25, -15, -6, 0};
         frameIndices = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0};
         break;
      case 5:
         frameIndices = new byte[]{0, 0, 0, 0, 0};
         yOffsets = new byte[]{0, -8, -16, -24, -35};
         actor.x = cinematicState[0] + 8;
         // Phases 5 and 6 move the enemy by the same y offsets the prop is drawn with, so the two
         // stay together, the enemy 27 above.
         actor.y = cinematicState[1] + yOffsets[cinematicState[3]] - 27;
         break;
      case 6:
         frameIndices = new byte[]{0, 0, 0};
         yOffsets = new byte[]{-35, -28, 0};
         actor.x = cinematicState[0] + 8;
         actor.y = cinematicState[1] + yOffsets[cinematicState[3]] - 27;
         break;
      case 7:
         frameIndices = new byte[]{0, 0, 0};
         yOffsets = new byte[]{0, 0, 0};
         // In phase 7 the enemy is pinned only while in aiMode 0 and not in state 6, 24 or 87.
         if (this.aiMode == 0 && this.state != 6 && this.state != 24 && this.state != 87) {
            actor.x = cinematicState[0] + 8;
            actor.y = cinematicState[1] - 27;
         }
         break;
      case 8:
         frameIndices = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
         yOffsets = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -8, -16, -24, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -28, 0};
         break;
      case 9:
         frameIndices = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
         yOffsets = new byte[]{-35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35, -35};
         // Phase 9 has 16 steps but moves only on steps 0 to 7. The rate comes from the end of
         // phase 0.
         if (cinematicState[3] < 8) {
            cinematicState[0] += cinematicState[5];
            cinematicState[1] += cinematicState[6];
         }

         actor.x = cinematicState[0] + 8;
         actor.y = cinematicState[1] - 62;
         break;
      default:
         break;
      }

      // This step's frame index is stored in entry 4 and chooses the prop rectangle from rects
      // below.
      cinematicState[4] = frameIndices[cinematicState[3]];
      if (cinematicState[2] == 1 && cinematicState[3] == 9) {
         // Step 9 of the landing phase puts the calling enemy into attack state 8.
         this.setAnimState((byte)8);
      }

      if (cinematicState[2] == 8) {
         if (cinematicState[3] == 1) {
            // The return rate is an eighth of the distance back to (96, 336), applied on steps 24
            // to 30, which is seven moves. Step 31 snaps to the end point to cover the last eighth
            // and any truncation. Example: from x 160 the rate is -8, seven moves reach 104, and
            // the snap sets 96.
            cinematicState[5] = (short)((96 - cinematicState[0]) / 8);
            cinematicState[6] = (short)((336 - cinematicState[1]) / 8);
         }

         if (cinematicState[3] >= 24 && cinematicState[3] <= 30) {
            cinematicState[0] += cinematicState[5];
            cinematicState[1] += cinematicState[6];
         }

         if (cinematicState[3] == 31) {
            cinematicState[0] = 96;
            cinematicState[1] = 336;
         }
      }

      for(int row = 0; row < 2; ++row) {
         for(int col = 0; col < 2; ++col) {
            // A two-by-two block of 16-pixel tiles from image 14 is drawn at the prop's origin,
            // reaching 16 above its y, at a fixed depth of 25.
            Collision.drawImage(14, cinematicState[0] + col * 16, cinematicState[1] - 16 + row * 16, 36, 0, 25);
         }
      }

      // The prop itself is drawn from image 97, shifted by this step's y offset, at depth y + 30
      // in every phase.
      Collision.drawRegion(97, cinematicState[0], cinematicState[1] + yOffsets[cinematicState[3]], rects[cinematicState[4]], 36, 0, cinematicState[1] + (cinematicState[2] == 7?30:30));
      // Every phase's tables must be long enough for its step count; the step resets to 0 on each
      // phase change, so a new phase always starts at its first entry.
      if (++cinematicState[3] >= frameIndices.length) {
         cinematicState[3] = 0;
         switch(cinematicState[2]) {
         case 0:
            // Phase 0 repeats while the player's reference point is inside the box 80 to 144 by
            // 288 to 352. Otherwise one eighth of the distance to the player, shifted by 16 on
            // each axis, becomes phase 9's per-step rate. Example: player reference x 200 with
            // prop x 96 gives (200 - 96 - 16) / 8 = 11.
            if (game.sprites[Game.playerIndex].x + 8 >= 80 && game.sprites[Game.playerIndex].x + 8 <= 144 && game.sprites[Game.playerIndex].y - 4 >= 288 && game.sprites[Game.playerIndex].y - 4 <= 352) {
               cinematicState[2] = 0;
            } else {
               cinematicState[5] = (short)((game.sprites[Game.playerIndex].x + 8 - cinematicState[0] - 16) / 8);
               cinematicState[6] = (short)((game.sprites[Game.playerIndex].y - 4 - cinematicState[1] + 16) / 8);
               cinematicState[2] = 9;
            }
            break;
         case 1:
            cinematicState[2] = 5;
            break;
         case 2:
            cinematicState[2] = 8;
            break;
         case 5:
            cinematicState[2] = 0;
            break;
         case 6:
            cinematicState[2] = 1;
            // Entering the landing phase sets Game.shakeTimer to 8.
            Game.shakeTimer = 8;
            break;
         case 7:
            cinematicState[2] = 7;
            break;
         case 8:
            cinematicState[2] = 7;
            break;
         case 9:
            cinematicState[2] = 6;
            break;
         default:
            break;
         }

      }
   }

   /**
    * Draws three copies of a small clip from image 31 around the base point, two at the sides and
    * one 15 higher between them, all bobbing by 0, -1, -2, -1. The fourth rectangle repeats the
    * second, so the frames run 0, 1, 2, 1. bobIndex advances on each call and wraps after 3; draw
    * calls this for kind 0 whenever its body is shown.
    */
   public void drawBoss(int baseX, int baseY) {
      byte[][] rects = new byte[][]{{0, 0, 5, 9}, {5, 0, 5, 9}, {10, 0, 5, 9}, {5, 0, 5, 9}};
      byte[] frames = new byte[]{0, 1, 2, 3};
      byte[] bob = new byte[]{0, -1, -2, -1};
      Collision.drawRegion(31, baseX - 7, baseY - 25 + bob[this.bobIndex], rects[frames[this.bobIndex]], 36, 0, baseY + 31);
      Collision.drawRegion(31, baseX + 6, baseY - 40 + bob[this.bobIndex], rects[frames[this.bobIndex]], 36, 0, baseY + 31);
      Collision.drawRegion(31, baseX + 18, baseY - 25 + bob[this.bobIndex], rects[frames[this.bobIndex]], 36, 0, baseY + 31);
      this.bobIndex = (byte)(this.bobIndex >= 3?0:this.bobIndex + 1);
   }

   /**
    * A nine-entry cycle over three clips of image 34. Its length matches steps 5 to 13 of kind 0's
    * state 8, during which draw calls it, so one update and one draw per tick play exactly one
    * cycle.
    */
   public void drawRing(int baseX, int baseY) {
      byte[][] rects = new byte[][]{{0, 0, 27, 17}, {31, 3, 34, 23}, {0, 18, 31, 21}};
      byte[] frames = new byte[]{0, 1, 2, 0, 1, 2, 0, 1, 2};
      byte[][] positions = new byte[][]{{-6, -38}, {-9, -35}, {-8, -36}, {-6, -38}, {-9, -35}, {-8, -36}, {-6, -38}, {-9, -35}, {-8, -36}};
      Collision.drawRegion(34, baseX + positions[this.ringIndex][0], baseY + positions[this.ringIndex][1], rects[frames[this.ringIndex]], 36, 0, baseY + 31);
      if (++this.ringIndex >= frames.length) {
         this.ringIndex = 0;
      }

   }

   /**
    * Draws from image 75 in three layers that share flourishIndex. First come eight beam segments
    * stacked 16 pixels apart at decreasing y from the base. Then eight copies of a burst clip sit
    * at fixed offsets around the base. Last are two base pieces, the second mirrored and 21 pixels
    * to the right. The cycle has six frames, matching steps 15 to 20 of kind 0's state 8. From
    * frame 2 on, the base pieces use the last rectangle, which has zero size.
    */
   public void drawSparks(int baseX, int baseY) {
      byte[][] rects = new byte[][]{{0, 0, 55, 35}, {55, 0, 26, 16}, {76, 17, 22, 16}, {85, 0, 12, 16}, {55, 17, 10, 16}, {66, 17, 6, 16}, {73, 17, 2, 16}, {0, 35, 21, 27}, {23, 35, 7, 14}, {31, 35, 23, 20}, {55, 34, 23, 18}, {22, 55, 23, 19}, {45, 57, 23, 18}, {79, 36, 23, 14}, {76, 60, 19, 6}, {0, 0, 0, 0}};
      byte[] beamFrames = new byte[]{1, 2, 3, 4, 5, 6};
      byte[] beamX = new byte[]{-5, -3, 2, 3, 5, 7};
      byte[] burstFrames = new byte[]{9, 10, 11, 12, 13, 14};
      byte[] baseFrames = new byte[]{7, 8, 15, 15, 15, 15};
      byte[][] burstPositions = new byte[][]{{-18, 6}, {-18, 6}, {-18, 7}, {-18, 6}, {-18, 6}, {-20, 2}};
      byte[][] basePositions = new byte[][]{{-26, 1}, {-22, -6}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};

      for(int i = 0; i < 8; ++i) {
         Collision.drawRegion(75, baseX + beamX[this.flourishIndex], baseY - i * 16, rects[beamFrames[this.flourishIndex]], 36, 0, baseY + 31);
      }

      Collision.drawRegion(75, baseX + burstPositions[this.flourishIndex][0] - 8, baseY + burstPositions[this.flourishIndex][1] + 5, rects[burstFrames[this.flourishIndex]], 36, 0, baseY + 32);
      Collision.drawRegion(75, baseX + burstPositions[this.flourishIndex][0] + 15, baseY + burstPositions[this.flourishIndex][1] + 10, rects[burstFrames[this.flourishIndex]], 36, 0, baseY + 32);
      Collision.drawRegion(75, baseX + burstPositions[this.flourishIndex][0] - 15, baseY + burstPositions[this.flourishIndex][1] - 12, rects[burstFrames[this.flourishIndex]], 36, 0, baseY + 32);
      Collision.drawRegion(75, baseX + burstPositions[this.flourishIndex][0] + 8 + 29, baseY + burstPositions[this.flourishIndex][1] + 5, rects[burstFrames[this.flourishIndex]], 36, 0, baseY + 32);
      Collision.drawRegion(75, baseX + burstPositions[this.flourishIndex][0] + 15 + 29, baseY + burstPositions[this.flourishIndex][1] - 12, rects[burstFrames[this.flourishIndex]], 36, 0, baseY + 32);
      // The three upper burst copies use depth baseY + 28 rather than the + 32 of the lower ones.
      Collision.drawRegion(75, baseX + burstPositions[this.flourishIndex][0] - 8, baseY + burstPositions[this.flourishIndex][1] - 23 - 5, rects[burstFrames[this.flourishIndex]], 36, 0, baseY + 28);
      Collision.drawRegion(75, baseX + burstPositions[this.flourishIndex][0] + 15, baseY + burstPositions[this.flourishIndex][1] - 23 - 10, rects[burstFrames[this.flourishIndex]], 36, 0, baseY + 28);
      Collision.drawRegion(75, baseX + burstPositions[this.flourishIndex][0] + 8 + 29, baseY + burstPositions[this.flourishIndex][1] - 23 - 5, rects[burstFrames[this.flourishIndex]], 36, 0, baseY + 28);
      Collision.drawRegion(75, baseX + basePositions[this.flourishIndex][0], baseY + basePositions[this.flourishIndex][1], rects[baseFrames[this.flourishIndex]], 36, 0, baseY + 29);
      Collision.drawRegion(75, baseX + basePositions[this.flourishIndex][0] + 21, baseY + basePositions[this.flourishIndex][1], rects[baseFrames[this.flourishIndex]], 36, 1, baseY + 29);
      if (++this.flourishIndex >= beamFrames.length) {
         this.flourishIndex = 0;
      }

   }

   /**
    * Draws whatever update prepared: the frame at drawX, drawY, flipped when facingLeft is false,
    * with a shadow placed at x, y. Each kind picks its own drawer and depth.
    */
   public void draw() {
      this.updateSize(this.frame);
      if (this.state == 14) {
         this.bodyDepth = this.y + 56;
         this.shadowDepth = this.y + 56;
      } else {
         this.bodyDepth = this.y + 30;
         this.shadowDepth = 25;
      }

      switch(this.kind) {
      case 0:
         // The body, the drawBoss pieces and the shadow are hidden once the death state reaches
         // its final step 8.
         if (this.state != 7 || this.animStep != 8) {
            this.drawFrameFromData(this.drawX, this.drawY, this.frame, !this.facingLeft, this.y + 30);
            this.drawBoss(this.x, this.y);
            game.drawShadow(this.x, this.y, 16, 8, 0, 30);
         }

         if (this.state == 8 && this.animStep >= 5 && this.animStep <= 13) {
            this.drawRing(this.x, this.y);
         }

         if (this.state == 8 && this.animStep == 14) {
            // Step 14 draws the 55 by 35 region at the top-left of image 75, the same rectangle as
            // drawSparks' first row, between the ring steps and the spark steps.
            Collision.drawRegion(75, this.x - 19, this.y + 3, 0, 0, 55, 35, 36, 0, this.y + 31);
         }

         if (this.state == 8 && this.animStep >= 15) {
            this.drawSparks(this.x, this.y);
         }
         break;
      case 1:
         if (this.state != 7 || this.animStep != 8) {
            game.drawShadow(this.x, this.y, 16, 8, 0, 30);
            this.drawFrameFromData(this.drawX, this.drawY, this.frame, !this.facingLeft, this.y + 30);
         }
         break;
      case 2:
         if (this.state != 24 && this.state != 7) {
            // The shadow is hidden in state 3 after its first step and in state 2 until step 4,
            // around the state 24 move when the body is not drawn.
            if ((this.state != 3 || this.animStep <= 0) && (this.state != 2 || this.animStep >= 4)) {
               game.drawShadow(this.x - 8, this.y, 32, 12, 0, this.shadowDepth);
            }

            this.drawFrameKind2(this.drawX, this.drawY, this.frame, !this.facingLeft, this.bodyDepth);
         }
         break;
      case 4:
         // Kind 4 is drawn at its position itself, not drawX and drawY, with transform 1 when not
         // facing left.
         Collision.drawRegion(52, this.x, this.y, clipData[4][this.frame], 36, this.facingLeft?0:1, this.y + 29);
         break;
      case 5:
         // In aiMode 2 the shadow uses a fixed depth of 25. Otherwise it uses kind5Depth, the same
         // depth as the body.
         game.drawShadow(this.x, this.y, 16, 8, 0, this.aiMode == 2?25:this.kind5Depth);
         this.drawFrameKind5(this.drawX, this.drawY, this.frame, !this.facingLeft, this.kind5Depth);
         break;
      case 6:
         game.drawShadow(this.x - 3, this.y, 22, 10, 0, this.bodyDepth);
         this.drawFrameKind6(this.drawX, this.drawY, this.frame, !this.facingLeft, this.bodyDepth);
         break;
      case 7:
         if (this.state != 7) {
            // Kind 7 draws no shadow here, and nothing at all once in state 7.
            this.drawFrameKind7(this.drawX, this.drawY, this.frame, !this.facingLeft, this.bodyDepth);
         }
         break;
      default:
         break;
      }

   }
}
