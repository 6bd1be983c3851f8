/**
 * Animates and draws one on-map character whose look and behaviour depend on its kind, 0 to 13.
 * loadSprites reads a short record into position, kind and dialog fields, loads the kind's image
 * and fills a rectangle table shared by all instances. advanceAnimation runs once per tick. It
 * chooses frame, flipped, drawX and drawY from per-kind state sequences and may move the entity
 * through moveBy, which checks passability against game.map. draw then reads those fields and
 * hands them to a per-kind helper that places several rectangles of one image, adding a shadow
 * and, when blinking, a sparkle. Kinds 5, 11, 12 and 13 draw from x and y directly, and kind 5
 * advances its own step inside draw.
 */
public final class Player extends Entity{

    /**
     * Static and shared by every instance. Only the first constructor call sets it, and moveBy,
     * advanceAnimation and draw reach the map, random numbers and shadows through it.
     */
    static Game game;
    /**
     * Frame number that advanceAnimation stores and draw passes to the kind's helper, or for kind
     * 13 uses directly as a rectangle index. It must name a case that helper lists, because every
     * frame advanceAnimation produces for a kind is listed there.
     */
    int frame;
    
    /**
     * Values of kind used as case labels in advanceAnimation and draw; loadSprites matches the
     * same numbers as plain literals.
     */
    public final static byte KIND_0 = 0;
    public final static byte KIND_1 = 1;
    public final static byte KIND_2 = 2;
    public final static byte KIND_3 = 3;
    public final static byte KIND_4 = 4;
    public final static byte KIND_5 = 5;
    public final static byte KIND_6 = 6;
    public final static byte KIND_7 = 7;
    public final static byte KIND_8 = 8;
    public final static byte KIND_9 = 9;
    public final static byte KIND_10 = 10;
    public final static byte KIND_11 = 11;
    public final static byte KIND_12 = 12;
    public final static byte KIND_13 = 13;   
    /**
     * One rectangle table per kind, indexed by kind, built lazily by loadSprites and shared by all
     * instances. Each entry holds four values in the layout drawSparkle also uses, where the third
     * and fourth are halved as width and height. loadSprites never fills the slots for kinds 11
     * and 12.
     */
    static short[][][] spriteFrames = new short[14][][];
    static byte[][] tableA;
    static byte[][] tableB;
    /**
     * The sprite origin, which is x and y shifted by the per-step offsets. advanceAnimation
     * sets it and draw reads it.
     */
    int drawX, drawY;
    // dialogId, blinking and variant (record columns 3 to 5) are the dialog id, the event flag and the
    // event id that Game.loadEvent reads.
    short dialogId;
    // Speaker icon (-1 for none) and name plate that Game.loadEvent shows for this NPC's dialog.
    byte speakerId, portraitIndex;
    boolean blinking;
    byte variant;
    /**
     * When true, draw uses the fixed depths 22 for the sprite and 21 for the shadow instead of y +
     * 30 and 25. Kinds 5, 6, 11, 12 and 13 ignore it.
     */
    boolean submerged;
    // Step index into frames and offsets; setState rewinds it.
    int step;
    /**
     * Set per direction by advanceAnimation. When it is true, the helpers read each part's x
     * offset from the fourth value of its group and invert its flip flag. Kind 6 passes the
     * inverse of this field.
     */
    boolean flipped;
    /**
     * Pixels moved per walking tick through moveBy. loadSprites sets 2, so an unblocked 8-tick
     * walk of kind 4, 6 or 7 covers 16 pixels.
     */
    byte moveStep;

    /**
     * Tables indexed with game.randomInt(3) when an idle cycle ends. Kinds 2, 3, 8 and 9 pick from
     * leftRightDirections, kind 7 from upDownDirections and kind 4 from anyDirections. The
     * repeated pairs keep the first two tables to two distinct values.
     */
    final byte[] leftRightDirections = {2,3,2,3};
    final byte[] upDownDirections = {0,1,0,1};
    final byte[] anyDirections = {0,1,2,3};
    /**
     * Next state picked at the end of an idle cycle, 5 to idle again or 4 to walk. It is read with
     * the same randomInt call as the direction tables.
     */
    final byte[] walkOrIdleStates = {5,4,5,4};

    // Each group of 5 bytes: sprite index, x offset, y offset, x offset when flipped, flip flag
    private void drawBuddy(int atX,int atY, int frame, boolean flipped, int depth) {
        // data stays null when frame matches no case, so frame must be 0 to 21 or the loop throws
        // a NullPointerException. Frames 1, 3, 6, 8, 14 and 17 carry more than two parts.
        byte[] data = null;
        switch(frame){
            case 0: data = new byte[]{0, 3, -23, 3, 0,  4, 0, 0, 0, 0}; break;
            case 1: data = new byte[]{0, 3, -23, 3, 0,  4, 0, 0, 0, 0,  20, 7, -27, 11, 0,  20, 11, -27, 7, 0}; break;
            case 2: data = new byte[]{2, 2, -24, 0, 0,  13, 0, 0, 0, 0}; break;
            case 3: data = new byte[]{2, 2, -24, 0, 0,  13, 0, 0, 0, 0,  20, 6, -27, 9, 0}; break;
            case 4: data = new byte[]{1, 3, -24, 3, 0,  6, 0, 0, 0, 0}; break;
            case 5: data = new byte[]{0, 6, -19, 3, 0,  14, 0, 0, 0, 0}; break;
            case 6: data = new byte[]{0, 5, -16, 5, 0,  7, 12, 0, 0, 0,  7, 0, 0, 12, 1}; break;
            case 7: data = new byte[]{0, 3, -19, 6, 0,  14, 0, 0, 0, 1}; break;
            case 8: data = new byte[]{1, 5, -21, 5, 0,  8, 0, 0, 12, 0,  8, 12, 0, 0, 1}; break;
            case 9: data = new byte[]{1, 3, -22, 5, 0,  5, 0, 0, 0, 0}; break;
            case 10: data = new byte[]{1, 5, -22, 3, 0,  5, 0, 0, 0, 1}; break;
            case 11: data = new byte[]{2, 0, -21, 7, 0,  15, 5, 0, 0, 0}; break;
            case 12: data = new byte[]{2, 0, -23, 9, 0,  16, 1, 0, 0, 0}; break;
            case 13: data = new byte[]{17, 1, 0, 0, 0,  2, 0, -23, 10, 0}; break;
            case 14: data = new byte[]{3, 8, -19, 4, 0,  18, 16, 0, 0, 0,  11, 2, 0, 11, 0,  19, 0, -17, 16, 0}; break;
            case 15: data = new byte[]{3, 4, -14, 8, 0,  10, 0, 0, 0, 0}; break;
            // Rectangle 12 is drawn twice, the second copy at x 16 with flag 1, so the pair
            // mirrors. When flipped, the x values swap to 16 and 0 and the flags become 1 and 0,
            // which gives the same picture.
            case 16: data = new byte[]{12, 0, 0, 16, 0,  12, 16, 0, 0, 1}; break;
            case 17: data = new byte[]{9, 0, 0, 18, 0,  9, 18, 0, 0, 1,  0, 11, -19, 11, 0}; break;
            case 18: data = new byte[]{21, 0, 0, 0, 0,  22, 0, -1, 0, 0}; break;
            case 19: data = new byte[]{22, 1, -1, 0, 0,  21, 0, 0, 1, 0}; break;
            case 20: data = new byte[]{21, 10, 0, 0, 0,  22, 0, -1, 10, 0}; break;
            case 21: data = new byte[]{22, 20, -1, 0, 0,  21, 0, 0, 20, 0}; break;
            default: break;
        }
        // Each pass draws one part of image 9 using spriteFrames[kind][sprite]. Frame 0 at (100,
        // 50), unflipped, draws rectangle 0 at (103, 27) with flag 0 and rectangle 4 at (100, 50).
        // Flipped, rectangle 0 takes its fourth value, also 3, so it stays at x 103 but with flag
        // 1.
        for(int i = 0; i < data.length; i += 5) {
            Collision.drawRegion(9, atX + data[i + (flipped ? 3 : 1)], atY + data[i + 2], spriteFrames[kind][data[i]], 36, (byte)(flipped ? data[i + 4] ^ 1 : data[i + 4]), depth);
        }        
    }
    /**
     * Frames 0 to 13 as kind 0 produces them, drawn from image 57, the image loadSprites loads for
     * kind 0. Frame 9 has a single part, and frame 1 adds two copies of rectangle 3, the second
     * with flag 1.
     */
    private void drawBlob(int atX,int atY, int frame, boolean flipped, int depth) {
        byte[] data = null;
        switch(frame){
            case 0: data = new byte[]{4, 0, 0, 0, 0,  0, 3, -22, 2, 0}; break;
            case 1: data = new byte[]{4, 0, 0, 0, 0,  0, 3, -22, 2, 0,  3, 6, -26, 10, 0,  3, 11, -26, 5, 1}; break;
            case 2: data = new byte[]{5, 0, 0, 0, 0,  0, 2, -23, 4, 0}; break;
            case 3: data = new byte[]{8, 0, 0, 0, 0,  0, 4, -21, 4, 0}; break;
            case 4: data = new byte[]{0, 4, -23, 2, 1,  5, 0, 0, 0, 1}; break;
            case 5: data = new byte[]{10, 0, 0, 0, 0,  1, 3, -24, 3, 0}; break;
            case 6: data = new byte[]{11, 0, 0, 0, 0,  1, 2, -24, 3, 0}; break;
            case 7: data = new byte[]{9, 0, 0, 0, 0,  1, 3, -23, 3, 0}; break;
            case 8: data = new byte[]{11, 0, 0, 0, 1,  1, 3, -24, 2, 0}; break;
            case 9: data = new byte[]{7, 0, 0, 0, 0}; break;
            case 10: data = new byte[]{12, 0, 0, 0, 0,  2, 5, -22, 6, 0}; break;
            case 11: data = new byte[]{13, 0, 0, 0, 0,  2, 5, -22, 6, 0}; break;
            case 12: data = new byte[]{6, 0, 0, 0, 0,  2, 0, -23, 0, 0}; break;
            case 13: data = new byte[]{7, 0, 0, 0, 0,  3, 9, -26, 5, 0}; break;
            default: break;
        }
        // The same part loop as drawBuddy. The x offset is read from index 1, or index 3 when
        // flipped, and XOR with 1 turns flag 0 into 1 and flag 1 into 0.
        for(int i = 0; i < data.length; i += 5) {
            Collision.drawRegion(57, atX + data[i + (flipped ? 3 : 1)], atY + data[i + 2], spriteFrames[kind][data[i]], 36, (byte)(flipped ? data[i + 4] ^ 1 : data[i + 4]), depth);
        }        
    }
    /**
     * Frames 0 to 3 for kind 2, drawn from image 62. Rectangle 3 sits at the origin in every
     * frame, and frame 1 adds rectangle 4 above it.
     */
    private void drawSpark(int atX,int atY, int frame, boolean flipped, int depth) {
        byte[] data = null;
        switch(frame){
            case 0: data = new byte[]{3, 0, 0, 0, 0,  0, 2, -16, 3, 0}; break;
            case 1: data = new byte[]{3, 0, 0, 0, 0,  0, 2, -16, 3, 0,  4, 10, -25, 7, 0}; break;
            case 2: data = new byte[]{3, 0, 0, 0, 0,  1, 2, -16, 3, 0}; break;
            case 3: data = new byte[]{3, 0, 0, 0, 0,  2, 2, -15, 3, 0}; break;
            default: break;
        }
        for(int i = 0; i < data.length; i += 5) {
            Collision.drawRegion(62, atX + data[i + (flipped ? 3 : 1)], atY + data[i + 2], spriteFrames[kind][data[i]], 36, (byte)(flipped ? data[i + 4] ^ 1 : data[i + 4]), depth);
        }        
    }
    /**
     * Frames 0 to 3 for kind 9, drawn from image 65. Frame 0 draws rectangle 0 before rectangle 4,
     * the reverse of the order in frames 1 to 3.
     */
    private void drawCoin(int atX,int atY, int frame, boolean flipped, int depth) {
        byte[] data = null;
        switch(frame){
            case 0: data = new byte[]{0, 2, -21, 2, 0,  4, 0, 0, 0, 0}; break;
            case 1: data = new byte[]{4, 0, 0, 0, 0,  0, 2, -21, 2, 0,  3, 6, -26, 6, 0}; break;
            case 2: data = new byte[]{4, 0, 0, 0, 0,  1, 2, -21, 2, 0}; break;
            case 3: data = new byte[]{4, 0, 0, 0, 0,  2, 2, -21, 2, 0}; break;
            default: break;
        }
        for(int i = 0; i < data.length; i += 5) {
            Collision.drawRegion(65, atX + data[i + (flipped ? 3 : 1)], atY + data[i + 2], spriteFrames[kind][data[i]], 36, (byte)(flipped ? data[i + 4] ^ 1 : data[i + 4]), depth);
        }        
    }
    /**
     * Frames 0 to 3 for kind 10, drawn from image 59. Rectangle 0 sits 2 pixels right of the
     * origin, and rectangles 1 to 3 sit 38 pixels above it, at x 0, or 17 when flipped. Frame 0
     * adds two copies of rectangle 4.
     */
    private void drawFlag(int atX,int atY, int frame, boolean flipped, int depth) {
        byte[] data = null;
        switch(frame){
            case 0: data = new byte[]{0, 2, 0, 0, 0,  1, 0, -38, 17, 0,  4, 17, -26, 7, 0,  4, 13, -26, 11, 0}; break;
            case 1: data = new byte[]{0, 2, 0, 0, 0,  1, 0, -38, 17, 0}; break;
            case 2: data = new byte[]{0, 2, 0, 0, 0,  2, 0, -38, 17, 0}; break;
            case 3: data = new byte[]{0, 2, 0, 0, 0,  3, 0, -38, 17, 0}; break;
            default: break;
        }
        for(int i = 0; i < data.length; i += 5) {
            Collision.drawRegion(59, atX + data[i + (flipped ? 3 : 1)], atY + data[i + 2], spriteFrames[kind][data[i]], 36, (byte)(flipped ? data[i + 4] ^ 1 : data[i + 4]), depth);
        }        
    }
    /**
     * Frames 0 to 3 for kind 3, drawn from image 63. Frames 2 and 3 share rectangle 1 but frame 3
     * sets flag 1, so the same part faces the other way.
     */
    private void drawCrate(int atX,int atY, int frame, boolean flipped, int depth) {
        byte[] data = null;
        switch(frame){
            case 0: data = new byte[]{2, 0, 0, 0, 0,  0, 2, -22, 3, 0}; break;
            case 1: data = new byte[]{2, 0, 0, 0, 0,  0, 2, -22, 3, 0,  3, 6, -25, 11, 0,  3, 10, -25, 7, 0}; break;
            case 2: data = new byte[]{2, 0, 0, 0, 0,  1, 2, -22, 4, 0}; break;
            case 3: data = new byte[]{2, 0, 0, 0, 0,  1, 3, -22, 3, 1}; break;
            default: break;
        }
        for(int i = 0; i < data.length; i += 5) {
            Collision.drawRegion(63, atX + data[i + (flipped ? 3 : 1)], atY + data[i + 2], spriteFrames[kind][data[i]], 36, (byte)(flipped ? data[i + 4] ^ 1 : data[i + 4]), depth);
        }        
    }
    /**
     * Frames 0 to 3 for kind 8, drawn from image 64, with rectangle 4 at the origin in every frame
     * and rectangle 3 added in frame 1.
     */
    private void drawBird(int atX,int atY, int frame, boolean flipped, int depth) {
        byte[] data = null;
        switch(frame){
            case 0: data = new byte[]{4, 0, 0, 0, 0,  0, 3, -23, 2, 0}; break;
            case 1: data = new byte[]{4, 0, 0, 0, 0,  0, 3, -23, 2, 0,  3, 7, -26, 6, 0}; break;
            case 2: data = new byte[]{4, 0, 0, 0, 0,  1, 4, -23, 3, 0}; break;
            case 3: data = new byte[]{4, 0, 0, 0, 0,  2, 4, -23, 3, 0}; break;
            default: break;
        }
        for(int i = 0; i < data.length; i += 5) {
            Collision.drawRegion(64, atX + data[i + (flipped ? 3 : 1)], atY + data[i + 2], spriteFrames[kind][data[i]], 36, (byte)(flipped ? data[i + 4] ^ 1 : data[i + 4]), depth);
        }        
    }
    /**
     * Frames 0 to 9 for kind 7, drawn from image 60, mostly as a single part at the origin. Frames
     * 4 and 8 repeat frames 3 and 7 with flag 1, and frame 1 adds two copies of rectangle 7.
     */
    private void drawSmoke(int atX,int atY, int frame, boolean flipped, int depth) {
        byte[] data = null;
        switch(frame){
            case 0: data = new byte[]{0, 0, 0, 0, 0}; break;
            case 1: data = new byte[]{0, 0, 0, 0, 0,  7, 6, -25, 11, 0,  7, 10, -25, 7, 0}; break;
            case 2: data = new byte[]{1, 0, 0, 0, 0}; break;
            case 3: data = new byte[]{2, 0, 0, 0, 0}; break;
            case 4: data = new byte[]{2, 0, 0, 0, 1}; break;
            case 5: data = new byte[]{3, 0, 0, 0, 0}; break;
            case 6: data = new byte[]{4, 0, 0, 0, 0}; break;
            case 7: data = new byte[]{5, 0, 0, 0, 0}; break;
            case 8: data = new byte[]{5, 0, 0, 0, 1}; break;
            case 9: data = new byte[]{6, 0, 0, 0, 0}; break;
            default: break;
        }
        for(int i = 0; i < data.length; i += 5) {
            Collision.drawRegion(60, atX + data[i + (flipped ? 3 : 1)], atY + data[i + 2], spriteFrames[kind][data[i]], 36, (byte)(flipped ? data[i + 4] ^ 1 : data[i + 4]), depth);
        }        
    }
    /**
     * Frames 0 to 13 for kind 1, drawn from image 61. Frame 1 carries four parts and frame 10
     * carries three.
     */
    private void drawGhost(int atX,int atY, int frame, boolean flipped, int depth) {
        byte[] data = null;
        switch(frame){
            case 0: data = new byte[]{0, 3, -23, 3, 0,  5, 0, 0, 0, 0}; break;
            case 1: data = new byte[]{0, 3, -23, 3, 0,  5, 0, 0, 0, 0,  3, 7, -26, 11, 0,  3, 11, -26, 7, 0}; break;
            case 2: data = new byte[]{0, 4, -24, 2, 0,  9, 0, 0, 0, 0}; break;
            case 3: data = new byte[]{0, 4, -23, 4, 0,  8, 0, 0, 0, 0}; break;
            case 4: data = new byte[]{0, 2, -24, 4, 0,  9, 0, 0, 0, 1}; break;
            case 5: data = new byte[]{1, 3, -24, 3, 0,  6, 0, 0, 0, 0}; break;
            case 6: data = new byte[]{1, 2, -24, 3, 0,  11, 0, 0, 0, 0}; break;
            case 7: data = new byte[]{1, 3, -23, 3, 0,  10, 0, 0, 0, 0}; break;
            case 8: data = new byte[]{1, 3, -24, 2, 0,  11, 0, 0, 0, 1}; break;
            case 9: data = new byte[]{2, 1, -23, 2, 0,  7, 0, 0, 0, 0}; break;
            case 10: data = new byte[]{2, 1, -23, 2, 0,  7, 0, 0, 0, 0,  3, 9, -26, 6, 0}; break;
            case 11: data = new byte[]{2, 5, -22, 4, 0,  12, 0, 0, 0, 0}; break;
            case 12: data = new byte[]{2, 0, -23, 0, 0,  4, 0, 0, 2, 0}; break;
            case 13: data = new byte[]{2, 6, -22, 3, 0,  13, 0, 0, 0, 0}; break;
            default: break;
        }
        for(int i = 0; i < data.length; i += 5) {
            Collision.drawRegion(61, atX + data[i + (flipped ? 3 : 1)], atY + data[i + 2], spriteFrames[kind][data[i]], 36, (byte)(flipped ? data[i + 4] ^ 1 : data[i + 4]), depth);
        }        
    }
    /**
     * Frames 0 to 13 for kind 4, drawn from image 58. Frame 9 is a single part, and frame 4 lists
     * rectangle 7 first with flag 1.
     */
    private void drawRobot(int atX,int atY, int frame, boolean flipped, int depth) {
        byte[] data = null;
        switch(frame){
            case 0: data = new byte[]{0, 2, -22, 3, 0,  4, 0, 0, 0, 0}; break;
            case 1: data = new byte[]{0, 2, -22, 3, 0,  4, 0, 0, 0, 0,  14, 6, -25, 11, 0,  14, 10, -25, 7, 0}; break;
            case 2: data = new byte[]{0, 2, -23, 4, 0,  7, 0, 0, 0, 0}; break;
            case 3: data = new byte[]{0, 4, -23, 4, 0,  6, 0, 0, 0, 0}; break;
            case 4: data = new byte[]{7, 0, 0, 0, 1,  0, 4, -23, 2, 0}; break;
            case 5: data = new byte[]{1, 1, -22, 2, 0,  5, 0, 0, 0, 0}; break;
            case 6: data = new byte[]{1, 1, -23, 3, 0,  9, 0, 0, 0, 0}; break;
            case 7: data = new byte[]{1, 2, -21, 2, 0,  8, 0, 0, 0, 0}; break;
            case 8: data = new byte[]{1, 3, -23, 1, 0,  9, 0, 0, 0, 1}; break;
            case 9: data = new byte[]{10, 0, 0, 0, 0}; break;
            case 10: data = new byte[]{10, 0, 0, 0, 0,  14, 10, -25, 6, 0}; break;
            case 11: data = new byte[]{3, 1, -21, 4, 0,  12, 0, 0, 0, 0}; break;
            case 12: data = new byte[]{11, 2, 0, 0, 0,  2, 0, -19, 2, 0}; break;
            case 13: data = new byte[]{3, 0, -21, 4, 0,  13, 0, 0, 0, 0}; break;
            default: break;
        }
        for(int i = 0; i < data.length; i += 5) {
            Collision.drawRegion(58, atX + data[i + (flipped ? 3 : 1)], atY + data[i + 2], spriteFrames[kind][data[i]], 36, (byte)(flipped ? data[i + 4] ^ 1 : data[i + 4]), depth);
        }        
    }
    


    /**
     * Only the first Game passed is kept. Later calls with a different Game leave the shared
     * static field as it was.
     */
    public Player(Game game){
        if(this.game == null) {
            this.game = game;
        }
    }
    /**
     * The data layout is [0] x, [1] y, [2] kind, [3] dialogId, [4] 1 to blink, [5] variant, [6]
     * direction, so at least 7 values are read. The entity starts idle (state 5) with moveStep 2.
     * Rectangle tables are built only the first time a kind is loaded and are shared by all
     * players, while speakerId and portraitIndex are set on every call.
     */
    public void loadSprites(short[] data)
    {
        // A kind outside 0 to 13 matches no case here, in advanceAnimation or in draw. Such an
        // entity keeps its earlier speakerId and portraitIndex and draws only its sparkle.
        this.x = data[0];
        this.y = data[1];
        this.kind = (byte)data[2];
        this.dialogId = data[3];
        this.blinking = data[4] == 1;
        this.variant = (byte)data[5];
        // Assigned directly, unlike setState, so step keeps whatever value it already held.
        state = 5;
        direction = (byte)data[6];
        moveStep = 2;      
        // Every case calls Collision.getImage on every load, even when the kind's table is already
        // cached. Only the table itself is built once per kind.
        switch (kind){
            case 0: {
                Collision.getImage(57);
                // Kind 0's 14 rectangles cover the indices 0 to 13 that drawBlob uses.
                if(spriteFrames[kind] == null) spriteFrames[kind] = new short[][]{
                    {0, 0, 14, 16}, {14, 0, 14, 14}, {28, 0, 12, 15}, {16, 14, 3, 2}, {0, 16, 19, 25}, {19, 16, 20, 26}, {39, 16, 12, 25}, {51, 0, 17, 38}, {0, 41, 22, 24}, {22, 42, 20, 24}, {42, 41, 20, 25}, {0, 65, 19, 25}, {19, 66, 23, 24}, {42, 66, 23, 24}};
                speakerId = 3;
                portraitIndex = 3;
            }
            break;
            case 1: {
                Collision.getImage(61);
                if(spriteFrames[kind] == null) spriteFrames[kind] = new short[][]{
                    {0, 0, 14, 16}, {14, 0, 14, 14}, {28, 0, 14, 13}, {22, 14, 2, 2}, {42, 0, 12, 25}, {0, 16, 20, 25}, {20, 16, 20, 25}, {42, 25, 17, 25}, {0, 41, 22, 25}, {22, 41, 20, 26}, {42, 50, 20, 24}, {0, 66, 19, 25}, {19, 67, 23, 24}, {42, 74, 23, 25}};
                    // These two assignments run on every call. Only the table assignment before
                    // them is governed by the null check, despite the deeper indent.
                    speakerId = 4;
                    portraitIndex = 4;
            }
            break;
            case 2: {
                Collision.getImage(62);
                if(spriteFrames[kind] == null) spriteFrames[kind] = new short[][]{
                    {2, 0, 14, 20}, {19, 0, 14, 20}, {19, 20, 14, 21}, {0, 20, 19, 18}, {14, 39, 2, 2}};
                    speakerId = -1;
                    portraitIndex = 8;
            }
            break;
            case 3: {
                Collision.getImage(63);
                if(spriteFrames[kind] == null) spriteFrames[kind] = new short[][]{
                    {2, 0, 14, 14}, {18, 0, 13, 14}, {0, 14, 19, 24}, {19, 15, 2, 2}, {22, 15, 2, 1}};
                speakerId = -1;
                portraitIndex = 8;
            }
            break;
            case 4: {
                Collision.getImage(58);
                // Kind 4's 15 rectangles cover the indices 0 to 14 that drawRobot uses.
                if(spriteFrames[kind] == null) spriteFrames[kind] = new short[][]{
                    {0, 0, 14, 12}, {14, 0, 16, 12}, {30, 0, 15, 14}, {45, 0, 16, 12}, {0, 12, 19, 24}, {19, 14, 19, 23}, {38, 14, 22, 25}, {0, 37, 20, 25}, {20, 39, 20, 22}, {40, 39, 20, 24}, {61, 0, 18, 34}, {62, 36, 15, 22}, {79, 0, 21, 22}, {79, 22, 20, 22}, {82, 46, 2, 2}};
                speakerId = -1;
                portraitIndex = 8;
            }
            break;
            case 5: {
                Collision.getImage(90);
                // Kind 5's three rectangles are read by draw: rectangle 0 as the base, and
                // rectangles 1 and 2 as alternating upper parts.
                if(spriteFrames[kind] == null) spriteFrames[kind] = new short[][]{
                    {40, 0, 16, 16}, {0, 0, 19, 15}, {20, 0, 19, 15}};
                speakerId = -1;
                portraitIndex = 10;
            }
            break;
            case 6: {
                Collision.getImage(56); 
                // Kind 6's 23 rectangles cover the indices 0 to 22 that drawBuddy uses. Image 56
                // is also the image kind 12 loads.
                if(spriteFrames[kind] == null) spriteFrames[kind] = new short[][]{
                    {0, 0, 14, 16}, {14, 0, 14, 14}, {28, 0, 15, 13}, {43, 0, 15, 13}, {0, 16, 20, 26}, {20, 14, 22, 28}, {42, 13, 20, 26}, {62, 0, 12, 22}, {74, 0, 12, 24}, 
                    {86, 0, 18, 22}, {62, 24, 27, 18}, {89, 25, 14, 20}, {0, 42, 16, 30}, {16, 42, 17, 27}, {33, 42, 23, 25}, {56, 42, 17, 24}, {73, 42, 23, 26}, {66, 69, 24, 26}, 
                    {91, 70, 11, 22}, {73, 96, 11, 6}, {88, 97, 2, 2}, {0, 72, 32, 35}, {33, 69, 32, 36}
                };
                speakerId = 7;
                portraitIndex = 6;
            }
            break;
            case 7: {
                Collision.getImage(60); 
                if(spriteFrames[kind] == null) spriteFrames[kind] = new short[][]{
                    {0, 0, 19, 38}, {19, 0, 22, 38}, {41, 0, 21, 38}, {0, 38, 18, 36}, {18, 38, 21, 36}, {39, 38, 20, 37}, {59, 38, 16, 36}, {65, 32, 2, 1}};
                speakerId = -1;
                portraitIndex = 8;
            }
            break;
            case 8: {
                Collision.getImage(64);
                if(spriteFrames[kind] == null) spriteFrames[kind] = new short[][]{
                    {2, 0, 14, 15}, {19, 0, 12, 15}, {19, 15, 12, 15}, {21, 33, 6, 2}, {0, 18, 19, 23}};
                speakerId = -1;
                portraitIndex = 11;
            }
            break;
            case 9: {
                Collision.getImage(65);
                if(spriteFrames[kind] == null) spriteFrames[kind] = new short[][]{
                    {2, 0, 14, 18}, {19, 0, 14, 18}, {19, 18, 14, 18}, {22, 37, 6, 2}, {0, 21, 18, 21}};
                speakerId = -1;
                portraitIndex = 8;
            }
            break;
            case 10: {
                Collision.getImage(59);
                if(spriteFrames[kind] == null) spriteFrames[kind] = new short[][]{
                    {0, 0, 24, 38}, {24, 0, 9, 16}, {33, 0, 9, 16}, {24, 16, 9, 15}, {36, 20, 2, 2}};
                speakerId = 6;
                portraitIndex = 8;
            }
            break;
            case 11: {
                // No table is built here; draw shows image 66 whole through drawImage.
                Collision.getImage(66);
                speakerId = 5;
                portraitIndex = 5;
            }
            break;
            case 12: {
                Collision.getImage(56);
                speakerId = -1;
                portraitIndex = 7;
            }
            break;
            case 13: {
                Collision.getImage(27);
                // draw indexes these five rectangles directly by frame, and the kind 13 sequences
                // in advanceAnimation produce only frames 0, 2 and 4.
                if(spriteFrames[kind] == null) spriteFrames[kind] = new short[][]{
                    {0, 0, 26, 35}, {27, 0, 27, 34}, {2, 36, 26, 35}, {29, 35, 26, 33}, {0, 0, 0, 0}};
                speakerId = -1;
                portraitIndex = 12;
            }
            break;
        }
    }    
    public void setState(byte state) {
        // Rewinding step starts the new sequence at its first entry. Sequence lengths differ (8
        // for walks, 13 for most idles, 12 or 14 for others), so a step carried over from a longer
        // sequence could index past the end of a shorter one.
        this.step = 0;
        this.state = state;
    }
    /**
     * The collision box is bodyWidth by bodyHeight, with x at its left edge and y at its
     * bottom. Each axis probes two points on the leading side, and if either is blocked the
     * position snaps flush to the blocking tile instead of moving. x is resolved before y, so the
     * vertical probes use the corrected x.
     */
    public void moveBy(int dx, int dy) {
        MapScreen ms = game.map;
        // The box size is set again on every call, which replaces any other value held in bodyWidth
        // and bodyHeight.
        bodyWidth = 16;
        bodyHeight = 8;
        if (dx > 0) {
            // The sideways probes sit at y - 7 and y - 1, inside the box's 8 rows, so a blocked
            // tile that only touches row y does not stop sideways movement. The column tested is x
            // + dx + 16, just right of the moved box.
            if (ms.isPassable(this.x + dx + bodyWidth, this.y - bodyHeight + 1) 
            && ms.isPassable(this.x + dx + bodyWidth, this.y - 1)) {
                this.x += dx;
            } else {
                // Snaps the box's right side against the left edge of the blocking tile. With a
                // tile width of 16, x 30 and dx 2: the probe at 48 is blocked, 48/16*16 = 48,
                // so x becomes 32.
                this.x = (short)((this.x + dx + bodyWidth) / MapScreen.tileWidth * MapScreen.tileWidth - bodyWidth);
            }
        }
        if (dx < 0) {
            // The leftward probes test the new left edge, x + dx, itself, at the same two rows.
            if (ms.isPassable(this.x + dx, this.y - bodyHeight + 1) 
                    && ms.isPassable(this.x + dx, this.y - 1)) {
                this.x += dx;
            } else {
                // Snaps the left edge to the right side of the blocking tile. Java division
                // truncates toward zero, so the result is tile-aligned only while x + dx is not
                // negative. With a tile width of 16, x 18 and dx -3: 15/16*16+16 gives x 16.
                this.x = (short)((this.x + dx) / MapScreen.tileWidth * MapScreen.tileWidth + MapScreen.tileWidth);
            }
        }
        // Vertical snapping also divides by tileWidth, so rows are taken to be tileWidth tall.
        if (dy > 0) {
            // The downward probes test row y + dy at columns x + 15 and x + 1.
            if (ms.isPassable(this.x + bodyWidth - 1, this.y + dy) 
                    && ms.isPassable(this.x + 1, this.y + dy)) {
                this.y += dy;
            } else {
                // The bottom goes to the top of the blocking tile row. With a tile width of 16,
                // y 30 and dy 4: 34/16*16 gives y 32.
                this.y = (short)((this.y + dy) / MapScreen.tileWidth * MapScreen.tileWidth);
            }
        }
        if (dy < 0) {
            // The upward probes test the new top row, y - 8 + dy, at the same two columns.
            if (ms.isPassable(this.x + bodyWidth - 1, this.y - bodyHeight + dy) 
                    && ms.isPassable(this.x + 1, this.y - bodyHeight + dy)) {
                this.y += dy;
            } else {
                // The top (y - bodyHeight) goes to the bottom of the blocking tile, then
                // bodyHeight is added back because y holds the bottom. With a tile width of 16,
                // y 40 and dy -5: 27/16*16+16+8 gives 40.
                this.y = (short)((this.y - bodyHeight + dy) / MapScreen.tileWidth * MapScreen.tileWidth + MapScreen.tileWidth + bodyHeight);
            }
        }
        // The position is clamped to the map, counted in 16-pixel cells, only while
        // MainCanvas.currentState is 7. x stays within 0..width*16-16 so the 16-wide box fits,
        // and y within 8..height*16 so the 8-high box never rises above row 0. With mapSize[0]
        // of 20, x is capped at 304.
        if(MainCanvas.currentState == 7) {
            x = (short)Math.max(0, x);
            x = (short)Math.min(x, ms.mapSize[0] * 16 - 16);
            y = (short)Math.max(8, y);
            y = (short)Math.min(y, ms.mapSize[1] * 16);
        }
    }
    /**
     * Runs one tick of the current kind's state sequence: frame takes frames[step], drawX and
     * drawY take x and y plus that step's offset, then step moves on. State 4 walks through
     * moveBy each tick and state 5 idles. Kinds 5, 11 and 12, and any state not listed, are left
     * untouched, with step unchanged.
     */
    public void advanceAnimation() {
        // Each kind reads the shared frames and offsets fields, replacing them on every tick in
        // most of its states, so the values only live for one tick of one state.
        switch(kind) {
            case KIND_0:
                switch(state) {
                    case 4:
                        // Direction 0 moves by negative y, 1 by positive y, 2 by negative x and is
                        // drawn flipped, and 3 by positive x. Any other direction keeps the frames
                        // and offsets last assigned.
                        switch(direction) {
                            case 0:
                                flipped = false;
                                frames = new byte[]{6, 6, 7, 7, 8, 8, 7, 7};
                                offsets = new byte[][] {{-1, -1, -2, -2, -2, -2, -2, -2}, {-2, -2, -4, -4, -2, -2, -4, -4}};
                                moveBy(0, -moveStep);
                            break;
                            case 1:
                                flipped = false;
                                frames = new byte[]{2, 2, 3, 3, 4, 4, 3, 3};
                                offsets = new byte[][] {{-1, -1, -3, -3, -3, -3, -3, -3}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                                moveBy(0, moveStep);
                            break;
                            case 2:
                                flipped = true;
                                frames = new byte[]{10, 10, 12, 12, 11, 11, 12, 12};
                                offsets = new byte[][] {{-3, -3, 0, 0, -3, -3, 0, 0}, {-2, -2, -2, -2, -2, -2, -2, -2}};
                                moveBy(-moveStep, 0);
                            break;
                            case 3:
                                flipped = false;
                                frames = new byte[]{10, 10, 12, 12, 11, 11, 12, 12};
                                offsets = new byte[][] {{-4, -4, 0, 0, -4, -4, 0, 0}, {-2, -2, -2, -2, -2, -2, -2, -2}};
                                moveBy(moveStep, 0);
                            break;
                        }
                        // These reads follow moveBy, so drawX and drawY track the moved position.
                        // For direction 0 at step 2, with x 100 and y 50 after the move, frame is
                        // 7, drawX is 98 and drawY is 46.
                        this.frame = frames[step];
                        this.drawX = x + offsets[0][step];
                        this.drawY = y + offsets[1][step];
                        step++;
                        // Kinds 0 and 1 wrap step and keep walking, and nothing in this method
                        // ends their walk. Kinds 4, 6 and 7 instead return to idle after one
                        // 8-tick cycle.
                        if(step >= frames.length) step = 0;
                    break;
                    case 5:
                        switch(direction) {
                            case 0:
                                flipped = false;
                                // Idle sequences run 13 ticks on one frame. Where an alternate
                                // frame exists, it shows at steps 9 and 12, as in direction 1's
                                // sequence of 0 with 1 at those two steps.
                                frames = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
                                // Idle offsets hold one value per axis, read at index 0 whatever
                                // step is.
                                offsets = new byte[][] {{-2}, {-2}};
                            break;
                            case 1:
                                flipped = false;
                                frames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                                offsets = new byte[][] {{-2}, {-2}};
                            break;
                            case 2:
                                flipped = true;
                                frames = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 13, 9, 9, 13};
                                offsets = new byte[][] {{-1}, {-1}};
                            break;
                            case 3:
                                flipped = false;
                                frames = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 13, 9, 9, 13};
                                offsets = new byte[][] {{0}, {-1}};
                            break;
                        }
                        this.frame = frames[step];
                        this.drawX = x + offsets[0][0];
                        this.drawY = y + offsets[1][0];
                        step++;
                        // Kinds 0 and 1 loop their idle and never pick a direction or start
                        // walking in this method.
                        if(step >= frames.length) step = 0;
                    break;
                }
            break;
            case KIND_1:
                switch(state) {
                    case 4:
                        switch(direction) {
                            case 0:
                                flipped = false;
                                frames = new byte[]{6, 6, 7, 7, 8, 8, 7, 7};
                                offsets = new byte[][] {{-1, -1, -2, -2, -2, -2, -2, -2}, {-2, -2, -4, -4, -2, -2, -4, -4}};
                                moveBy(0, -moveStep);
                            break;
                            case 1:
                                flipped = false;
                                frames = new byte[]{2, 2, 3, 3, 4, 4, 3, 3};
                                offsets = new byte[][] {{-3, -3, -3, -3, -1, -1, -3, -3}, {-1, -1, -3, -3, -1, -1, -3, -3}};
                                moveBy(0, moveStep);
                            break;
                            case 2:
                                flipped = true;
                                // Kind 1 walks like kind 0 but uses side frames 11 to 13 and its
                                // own offsets.
                                frames = new byte[]{11, 11, 12, 12, 13, 13, 12, 12};
                                offsets = new byte[][] {{-3, -3, 1, 1, -2, -2, 1, 1}, {-2, -2, -2, -2, -2, -2, -2, -2}};
                                moveBy(-moveStep, 0);
                            break;
                            case 3:
                                flipped = false;
                                frames = new byte[]{11, 11, 12, 12, 13, 13, 12, 12};
                                offsets = new byte[][] {{-4, -4, 1, 1, -5, -5, 1, 1}, {-2, -2, -2, -2, -2, -2, -2, -2}};
                                moveBy(moveStep, 0);
                            break;
                        }
                        this.frame = frames[step];
                        this.drawX = x + offsets[0][step];
                        this.drawY = y + offsets[1][step];
                        step++;
                        if(step >= frames.length) step = 0;
                    break;
                    case 5:
                        switch(direction) {
                            case 0:
                                flipped = false;
                                frames = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
                                offsets = new byte[][] {{-2}, {-2}};
                            break;
                            case 1:
                                flipped = false;
                                frames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                                offsets = new byte[][] {{-2}, {-2}};
                            break;
                            case 2:
                                flipped = true;
                                frames = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 9, 9, 10};
                                offsets = new byte[][] {{-1}, {-1}};
                            break;
                            case 3:
                                flipped = false;
                                frames = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 9, 9, 10};
                                offsets = new byte[][] {{0}, {-1}};
                            break;
                        }
                        this.frame = frames[step];
                        this.drawX = x + offsets[0][0];
                        this.drawY = y + offsets[1][0];
                        step++;
                        if(step >= frames.length) step = 0;
                    break;
                } 
            break;
            case KIND_2:
            case KIND_3:
            case KIND_8:
            case KIND_9:
                switch(state) {
                    case 4:
                        // Directions 0 and 1 leave frame as it was. flipped is not set in this
                        // state, so it keeps its last value.
                        switch(direction){
                            // This walk only changes the pose. There is no moveBy call and no
                            // frames table, and step just counts 6 ticks before setState(5)
                            // returns to idle. Frame 3 shows for direction 2 and frame 2 for
                            // direction 3.
                            case 2: this.frame = 3; break;
                            case 3: this.frame = 2; break;
                        }
                        this.drawX = x - 1;
                        this.drawY = y - 2;
                        step++;
                        if(step >= 6) setState((byte)5);
                    break;
                    case 5:
                        // Idle clears flipped, and the walk never sets it, so after the first idle
                        // tick these kinds always draw unflipped and face left or right through
                        // frames 2 and 3.
                        flipped = false;
                        frames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                        this.frame = frames[step];
                        this.drawX = x - 1;
                        this.drawY = y - 2;
                        step++;
                        if(step >= frames.length) {
                            // Ending idle picks direction 2 or 3 and the next state. setState
                            // rewinds step, so a repeated idle starts from step 0 again.
                            direction = leftRightDirections[game.randomInt(3)];
                            setState(walkOrIdleStates[game.randomInt(3)]);
                        }
                    break;
                }        
            break;
            case KIND_4:
                switch(state) {
                    case 4:
                        switch(direction) {
                            case 0:
                                flipped = false;
                                frames = new byte[]{6, 6, 7, 7, 8, 8, 7, 7};
                                offsets = new byte[][] {{-1, -1, -2, -2, -3, -3, -2, -2}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                                moveBy(0, -moveStep);
                            break;
                            case 1:
                                flipped = false;
                                frames = new byte[]{2, 2, 3, 3, 4, 4, 3, 3};
                                offsets = new byte[][] {{-1, -1, -3, -3, -3, -3, -3, -3}, {-1, -1, -2, -2, -1, -1, -2, -2}};
                                moveBy(0, moveStep);
                            break;
                            case 2:
                                flipped = true;
                                frames = new byte[]{11, 11, 12, 12, 13, 13, 12, 12};
                                offsets = new byte[][] {{-2, -2, 0, 0, -2, -2, 0, 0}, {-2, -2, -3, -3, -2, -2, -3, -3}};
                                moveBy(-moveStep, 0);
                            break;
                            case 3:
                                flipped = false;
                                frames = new byte[]{11, 11, 12, 12, 13, 13, 12, 12};
                                offsets = new byte[][] {{-3, -3, -1, -1, -2, -2, -1, -1}, {-2, -2, -3, -3, -2, -2, -3, -3}};
                                moveBy(moveStep, 0);
                            break;
                        }
                        this.frame = frames[step];
                        this.drawX = x + offsets[0][step];
                        this.drawY = y + offsets[1][step];
                        step++;
                        // Kind 4 walks one 8-tick cycle, 16 pixels with moveStep 2, then idles
                        // again.
                        if(step >= frames.length) setState((byte)5);
                    break;
                    case 5:
                        switch(direction) {
                            case 0:
                                flipped = false;
                                frames = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
                                offsets = new byte[][] {{-1}, {-2}};
                            break;
                            case 1:
                                flipped = false;
                                frames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                                offsets = new byte[][] {{-1}, {-2}};
                            break;
                            case 2:
                                flipped = true;
                                frames = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 9, 9, 10};
                                offsets = new byte[][] {{-1}, {-2}};
                            break;
                            case 3:
                                flipped = false;
                                frames = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 10, 9, 9, 10};
                                offsets = new byte[][] {{-1}, {-2}};
                            break;
                        }
                        // Kind 4's idle offset is (-1, -2) for all four directions.
                        this.frame = frames[step];
                        this.drawX = x + offsets[0][0];
                        this.drawY = y + offsets[1][0];
                        step++;
                        // When idle ends, a new direction and the next state (walk 4 or idle 5,
                        // taken from walkOrIdleStates) are chosen at random. This makes kind 4 wander
                        // without outside input, and anyDirections lets it face any of the four
                        // directions.
                        if(step >= frames.length) {
                            direction = anyDirections[game.randomInt(3)];
                            setState(walkOrIdleStates[game.randomInt(3)]);
                        }
                    break;
                    
                }        
            break;
            case KIND_6:
                switch(state) {
                    case 4:
                        switch(direction) {
                            case 0:
                                flipped = true;
                                frames = new byte[]{9, 9, 8, 8, 10, 10, 8, 8};
                                // frame is read at the current step before step advances. A
                                // direction outside 0..3 leaves frame, frames and offsets as they
                                // were.
                                this.frame = frames[step];
                                offsets = new byte[][] {{-2, -2, -4, -4, -4, -4, -4, -4}, {-1, -1, -3, -3, -1, -1, -3, -3}};
                                moveBy(0, -moveStep);
                            break;
                            case 1:
                                flipped = true;
                                frames = new byte[]{5, 5, 6, 6, 7, 7, 6, 6};
                                this.frame = frames[step];
                                offsets = new byte[][] {{-5, -5, -4, -4, -2, -2, -4, -4}, {-2, -2, -6, -6, -2, -2, -6, -6}};
                                moveBy(0, moveStep);
                            break;
                            case 2:
                                flipped = true;
                                frames = new byte[]{12, 12, 11, 11, 13, 13, 11, 11};
                                this.frame = frames[step];
                                offsets = new byte[][] {{-6, -6, -6, -6, -6, -6, -6, -6}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                                moveBy(-moveStep, 0);
                            break;
                            case 3:
                                flipped = false;
                                frames = new byte[]{12, 12, 11, 11, 13, 13, 11, 11};
                                this.frame = frames[step];
                                offsets = new byte[][] {{-2, -2, 0, 0, -3, -3, 0, 0}, {-1, -1, -4, -4, -1, -1, -4, -4}};
                                moveBy(moveStep, 0);
                            break;                        
                        }
                        // For kind 6 the frame is set inside each direction case. An unknown
                        // direction therefore keeps the previous frame but still reads the offsets
                        // at the current step.
                        this.drawX = x + offsets[0][step];
                        this.drawY = y + offsets[1][step];
                        step++;
                        if(step >= frames.length) setState((byte)5);
                    break;
                    case 5:
                        switch(direction) {
                            case 0:
                                flipped = true;
                                frames = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
                                this.frame = frames[step];
                                offsets = new byte[][] {{-2, -1}};
                            break;
                            case 1:
                                flipped = true;
                                frames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                                this.frame = frames[step];
                                offsets = new byte[][] {{-2, -1}};
                            break;
                            case 2:
                                flipped = true;
                                frames = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
                                this.frame = frames[step];
                                offsets = new byte[][] {{-1, -1}};
                            break;
                            case 3:
                                flipped = false;
                                frames = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
                                this.frame = frames[step];
                                offsets = new byte[][] {{0, -1}};
                            break;
                        }
                        // Kind 6's idle offsets are a single row holding the x and y offsets, so y
                        // is read from offsets[0][1], unlike the two-row layout used elsewhere.
                        // Direction 3 at x 100, y 50 gives drawX 100 and drawY 49.
                        this.drawX = x + offsets[0][0];
                        this.drawY = y + offsets[0][1];
                        step++;
                        if(step >= frames.length) step = 0;
                    break;
                    case 24:
                        // flipped is true here, and draw inverts it for kind 6, so drawBuddy draws
                        // these frames unflipped.
                        flipped = true;
                        // A 12-tick sequence whose x offset drifts from -8 to -17 while x stays
                        // where it is, and then it returns to idle.
                        frames = new byte[]{18, 19, 18, 19, 18, 19, 20, 19, 18, 19, 20, 21};
                        this.frame = frames[step];
                        // At the last step, 11, frame is 21, drawX is x - 17 and drawY is y - 2.
                        offsets = new byte[][] {{-8, -9, -8, -9, -8, -9, -13,  -9, -8, -9, -13, -17}, {-2}};
                        this.drawX = x + offsets[0][step];
                        this.drawY = y + offsets[1][0];
                        step++;
                        if(step >= frames.length) setState((byte)5);
                    break;
                }        
            break;
            case KIND_7:
                switch(state) {
                    case 4:
                        // Kind 7 walks only up or down. Directions 2 and 3 have no case here, so
                        // frames and offsets keep whatever was last assigned.
                        switch(direction) {
                            case 0:
                                flipped = false;
                                frames = new byte[]{7, 7, 6, 6, 8, 8, 6, 6};
                                offsets = new byte[][] {{-2, -2, -2, -2, -2, -2, -2, -2}, {-1, -1, -3, -3, -1, -1, -3, -3}};
                                moveBy(0, -moveStep);
                            break;
                            case 1:
                                flipped = false;
                                frames = new byte[]{3, 3, 2, 2, 4, 4, 2, 2};
                                offsets = new byte[][] {{-3, -3, -3, -3, -2, -2, -3, -3}, {-2, -2, -3, -3, -2, -2, -3, -3}};
                                moveBy(0, moveStep);
                            break;
                        }
                        this.frame = frames[step];
                        this.drawX = x + offsets[0][step];
                        this.drawY = y + offsets[1][step];
                        step++;
                        if(step >= frames.length) setState((byte)5);
                    break;
                    case 5:
                        switch(direction) {
                            case 0:
                                flipped = false;
                                frames = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
                                offsets = new byte[][] {{-1}, {-2}};
                            break;
                            case 1:
                                flipped = false;
                                frames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                                offsets = new byte[][] {{-1}, {-1}};
                            break;
                            case 2:
                                flipped = true;
                                // Kind 7's side idle holds frame 9 for all 13 ticks, with no
                                // alternate frame.
                                frames = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
                                offsets = new byte[][] {{0}, {-2}};
                            break;
                            case 3:
                                flipped = false;
                                frames = new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
                                offsets = new byte[][] {{0}, {-2}};
                            break;
                        }
                        this.frame = frames[step];
                        this.drawX = x + offsets[0][0];
                        this.drawY = y + offsets[1][0];
                        step++;
                        if(step >= frames.length) {
                            // Kind 7 picks only direction 0 or 1, and its walk handles only those
                            // two. Idle directions 2 and 3 are reached only through a direction set
                            // elsewhere, such as loadSprites.
                            direction = upDownDirections[game.randomInt(3)];
                            setState(walkOrIdleStates[game.randomInt(3)]);
                        }                    
                    break;
                }        
            break;
            case KIND_10:
                switch(state) {
                    case 5:
                        // Kind 10 has only an idle: a 12-tick loop through frames 1, 2, 3 three
                        // times and then 0, 2, 3, drawn 8 pixels left of x.
                        flipped = false;
                        frames = new byte[]{1, 2, 3, 1, 2, 3, 1, 2, 3, 0, 2, 3};
                        this.frame = frames[step];
                        this.drawX = this.x - 8;
                        this.drawY = this.y - 2;
                        step++;
                        if(step >= frames.length) step = 0;
                    break;
                }        
            break;
            case KIND_13:
                switch(state) {
                    case 5:
                        // Kind 13 idles on frame 0 and leaves step untouched, so its 24 and 36
                        // sequences start at step 0 only when entered through setState.
                        this.frame = 0;
                    break;
                    case 24:
                        frames = new byte[]{0, 2, 0, 2, 0, 2, 0, 2, 4, 2, 4, 2, 4};
                        this.frame = frames[step];
                        step++;
                        if(step >= frames.length) {
                            // The sequence ends by moving the entity to a negative position,
                            // outside the range moveBy's clamp allows, and then idling.
                            y = -100;
                            x = -100;
                            setState((byte)5);
                        }
                    break;
                    case 36:
                        // Sequence 36 runs 14 ticks, alternating frame 2 with 4 and then with 0.
                        // The following idle tick sets frame 0.
                        frames = new byte[]{2, 4, 2, 4, 2, 4, 2, 0, 2, 0, 2, 0, 2, 0};
                        this.frame = frames[step];
                        step++;
                        if(step >= frames.length) setState((byte)5);
                    break;
                }        
            break;
        }
    }
    /**
     * Index 0 to 3 into drawSparkle's rectangles, advanced once by each draw of a blinking entity,
     * independent of step.
     */
    byte blinkFrame = 0;
    public void drawSparkle(int x, int y) {
        if(this.blinking) {
            // Four rectangles, the last repeating the second, so the sizes run 11 by 13, 14 by 16,
            // 17 by 20 and back to 14 by 16.
            byte[][] sparkles = {{0, 0, 11, 13}, {12, 0, 14, 16}, {27, 0, 17, 20}, {12, 0, 14, 16}};
            // x + 8 - w/2 centres the rectangle on the middle of the 16-wide box. With blinkFrame
            // 2 at x 100, y 60: 100 + 8 - 8 gives 100, 60 - 45 + 10 gives 25, and the depth is
            // 100.
            Collision.drawRegion(101, x + 8 - (sparkles[blinkFrame][2]) / 2, y - 45 + (sparkles[blinkFrame][3]) / 2, sparkles[blinkFrame], 36, 0, y + 40);
            blinkFrame++;
            if(blinkFrame >= 4) blinkFrame = 0;
        }
    }
    public void draw() {
        // The sparkle is drawn first, from x and y rather than drawX and drawY, so it does not
        // follow the per-step offsets.
        drawSparkle(x, y);
        switch(kind) {
            case KIND_0:
                // Unless submerged, the sprite depth y + 30 grows with y: at y 50 it is 80. The
                // shadow uses 25, or 21 when submerged.
                drawBlob(this.drawX, this.drawY, this.frame, this.flipped, submerged ? 22 : (this.y + 30));            
                game.drawShadow(x, y, 16, 8, 0, submerged ? 21 : 25);
            break;
            case KIND_1:
                drawGhost(this.drawX, this.drawY, this.frame, this.flipped, submerged ? 22 : (this.y + 30));            
                game.drawShadow(x, y, 16, 8, 0, submerged ? 21 : 25);
            break;
            case KIND_2:
                drawSpark(this.drawX, this.drawY, this.frame, this.flipped, submerged ? 22 : (this.y + 30));            
                game.drawShadow(x, y, 16, 8, 0, submerged ? 21 : 25);
            break;
            case KIND_3:
                drawCrate(this.drawX, this.drawY, this.frame, this.flipped, submerged ? 22 : (this.y + 30));            
                game.drawShadow(x, y, 16, 8, 0, submerged ? 21 : 25);
            break;
            case KIND_4:
                drawRobot(this.drawX, this.drawY, this.frame, this.flipped, submerged ? 22 : (this.y + 30));            
                game.drawShadow(x, y, 16, 8, 0, submerged ? 21 : 25);
            break;
            // Kind 5 has no case in advanceAnimation and animates here, advancing step once per
            // draw over a four-step cycle, so step must be 0 to 3 on entry. At step 2 the upper
            // part uses rectangle 2 at x-2, y-17.
            case KIND_5: {
                byte[] rects = {1, 1, 2, 2};
                byte[] yOffsets = {-16, -16, -17, -17};
                // The base, rectangle 0, uses the fixed depth 29, while the upper part uses y +
                // 29. At step 2 the upper part is rectangle 2 at y - 17.
                Collision.drawRegion(90, x, y, spriteFrames[kind][0], 36, 0, 29);
                Collision.drawRegion(90, x - 2, y + yOffsets[step], spriteFrames[kind][rects[step]], 36, 0, y + 29);
                step++;
                if(step >= rects.length) step = 0;
            }
            break;
            case KIND_6: 
                // Kind 6 draws its shadow before the sprite, at depth 29, and ignores submerged
                // for both.
                game.drawShadow(x, y, 16, 8, 0, 29);
                // flipped is inverted here, so a kind 6 facing direction 3 (flipped false) draws
                // mirrored in drawBuddy, while directions 0 to 2 keep each part's own flag.
                drawBuddy(this.drawX, this.drawY, this.frame, !this.flipped, this.y + 30);  
            break;
            case KIND_7:
                drawSmoke(this.drawX, this.drawY, this.frame, this.flipped, submerged ? 22 : (this.y + 30));            
                game.drawShadow(x, y, 16, 8, 0, submerged ? 21 : 25);
            break;
            case KIND_8:
                drawBird(this.drawX, this.drawY, this.frame, this.flipped, submerged ? 22 : (this.y + 30));            
                game.drawShadow(x, y, 16, 8, 0, submerged ? 21 : 25);
            break;
            case KIND_9:
                drawCoin(this.drawX, this.drawY, this.frame, this.flipped, submerged ? 22 : (this.y + 30));            
                game.drawShadow(x, y, 16, 8, 0, submerged ? 21 : 25);
            break;
            case KIND_10:
                drawFlag(this.drawX, this.drawY, this.frame, this.flipped, submerged ? 22 : (this.y + 30));            
                game.drawShadow(x, y, 16, 8, 0, submerged ? 21 : 25);
            break;
            case KIND_11:
                game.drawShadow(x, y, 16, 8, 0, 29);
                // Kinds 11 and 12 build no rectangles in loadSprites, so they use drawImage,
                // which takes none.
                Collision.drawImage(66, x - 1, y - 2, 36, 0, y + 29);
            break;
            case KIND_12:
                game.drawShadow(x, y, 16, 8, 0, 29);
                // Variant 0 draws 9 pixels left of x with flip 0. Any other variant draws 5
                // pixels left with flip 1.
                Collision.drawImage(56, x + (variant == 0 ? -9 : -5), y - 2, 36, (this.variant == 0 ? 0 : 1), y + 29);                
            break;
            case KIND_13:
                game.drawShadow(x, y, 16, 8, 0, 29);
                // Kind 13 uses no drawX: the rectangle is taken straight from frame at x - 3 and
                // y, so frame must be 0 to 4.
                Collision.drawRegion(27, x - 3, y, spriteFrames[kind][frame], 36, 0, y + 30);                
            break;
        }
    }

}
