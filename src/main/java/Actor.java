/*
 * Moves, animates and draws the party's actors, each in one of three roles, and runs their shared
 * shot and orb effects. init reads a 13-value record and loads the role's clip and frame tables.
 * update then runs each tick: for the role and state it picks a frame table and anchor offsets,
 * calls move for walking, pushing and pulling, and writes the drawX, drawY, clipIndex and shadow
 * values that draw reads, so update must run before draw. handleKey turns keys into state changes
 * on the actor Game.playerIndex selects, into path points while Game.frozen is set, or into cursor
 * moves. Effects are ten-int arrays in a static vector: addEffect appends them, and drawEffects
 * runs updateEffects before drawing.
 */
import java.util.Vector;

/**
 * Fields such as x, y, state, direction, speed, hp, frames, bodyWidth and bodyHeight are used here
 * without being declared, so they come from Entity.
 */
public final class Actor extends Entity {
    /**
     * States 10 and 11 pass this step to move instead of speed. Because it is static, changing it
     * changes the push and pull step of every actor at once.
     */
    public static byte pushSpeed = 2;
    /**
     * These equal the role values 0, 1 and 2 that index clipData and frameData and choose the
     * branches of update and draw, which test the literal numbers directly.
     */
    public static final byte ROLE_FIRST = 0;
    public static final byte ROLE_SECOND = 1;
    public static final byte ROLE_THIRD = 2;
    /**
     * Static: each constructor call overwrites it, so every actor shares the Game passed most
     * recently. The static effect methods reach the map and the trigger search through it.
     */
    public static Game game;
    /**
     * Static flags shared by all actors. move clears one when a probe hits and snaps the position,
     * but the walking, pushing and pulling branches of update set both again as soon as move
     * returns, so a cleared value lasts only until then. Several update branches, the orb effect
     * and key 48 set them to true.
     */
    public static boolean canMoveX = true;
    public static boolean canMoveY = true;
    public static boolean reserveFlag = false;
    public static int reserveIndex = -1;
    byte level;
    byte skill;
    /**
     * Chooses the branch in update and draw and indexes clipData and frameData, so only 0, 1 and 2
     * are animated and drawn; init loads tables for those three values only.
     */
    byte role;
    boolean solid;
    /**
     * When true, draw skips both the shadow and the body, while update still advances the
     * animation and any movement.
     */
    boolean hidden;
    short power;
    /**
     * Role 2's state 22 restores every sprite's hp to this value, and update uses it to pick the
     * hp level at which the border flash is raised.
     */
    short maxHp;
    // Step index into frames and anchors; setState rewinds it.
    int frame;
    /**
     * Each branch of update builds its own table here in one of two layouts: one {x, y} row per
     * step, read as anchors[frame][axis], or one row of x offsets and one of y offsets, read as
     * anchors[axis][frame]. Single-pose tables hold one row read at [0]. A table moved between
     * branches has to keep the indexing that branch uses.
     */
    byte[][] anchors;
    /**
     * draw hands !unflipped to drawFrame as its flip flag, and setHitBox uses it to place the
     * sideways attack box on the left or the right of the actor.
     */
    boolean unflipped;
    // The state the save event puts every actor back into: 5, idle.
    byte defaultState = 5;
    // Game's scripted scenes write 0 to 3 here when they place the companions; nothing reads it.
    byte group;
    // Game's object interactions need it 0 (free); nothing sets it.
    static byte busy;
    // Live projectiles and spell effects, each {x, y, type, dir, a, b, originX, originY, age, clip}
    static Vector effects = new Vector<>();
    /**
     * Per-instance tables indexed by role: source rectangles in clipData and, per clip, a list of
     * 5-byte part groups in frameData. init fills only its own role's slot and only while that
     * slot is null, so a second init on the same instance keeps the tables already read.
     */
    short[][][] clipData = new short[3][][];
    byte[][][] frameData = new byte[3][][];
    /**
     * Every probe offset in move derives from this value: 16 for the actor's width, half of it for
     * the body height, twice it for a block's size.
     */
    int tileSize = 16;
    /**
     * Top-left point passed to drawFrame. update computes it as x and y minus the current anchor,
     * except role 0's state 22, which adds the anchor instead.
     */
    int drawX;
    int drawY;
    /**
     * Attack rectangle relative to the actor, written only by setHitBox for the strike clips it
     * recognises; any other clip leaves the previous values in place.
     */
    int attackX;
    int attackY;
    int attackWidth;
    int attackHeight;
    /**
     * Static, so these record the latest transition made by any actor through setState, not
     * necessarily by this one.
     */
    public static byte previousState;
    public static byte nextState;
    /**
     * update zeroes these at the start of each tick and adds x and y after any move call in the
     * handled state, so the shadow marks where the actor ended that tick.
     */
    int shadowX;
    int shadowY;
    /**
     * Static countdown: the state 17 branches set it to 30, and every actor's update lowers the
     * same counter by one while it is positive.
     */
    static byte recoverTimer;
    boolean locked;
    /**
     * While set, handleKey returns at once, before keyDelay is counted down.
     */
    static boolean inputBlocked = false;
    /**
     * Index into frameData[role] that drawFrame draws; update copies it from frames[frame] or, for
     * single-pose states, sets it directly.
     */
    byte clipIndex;
    /**
     * Step into drawCastEffect's 12-entry sequence. Only role 2's states 9 and 21 advance it, and
     * drawCastEffect rewinds it there once it reaches 12.
     */
    byte castFrame = 0;
    /**
     * Counted down at the top of each handleKey call on this instance. Cursor mode acts only when
     * it is 0, and entering cursor mode sets it to 1, so the press that opened the cursor is not
     * handled by the cursor block as well.
     */
    byte keyDelay = 1;
    /**
     * Set by onHit while pushing or pulling. update checks it only when the current 8-step or
     * 4-step cycle ends, then switches to state 87 and clears it.
     */
    boolean stopPending = false;
    /**
     * setHeading keeps the two most recent headings here; the direction keys in handleKey call it
     * with the same value they give the current sprite's direction.
     */
    byte previousHeading = 1;
    byte heading = 1;
    /**
     * Static flag set by role 1's state 22 when it adds an orb and cleared when the orb is
     * removed. That state holds its pose until the flag is false again.
     */
    static boolean spellActive = false;

    /**
     * Stores the owner in the static game field; no table is loaded and every other field keeps
     * its default until init runs.
     */
    public Actor(Game owner) {
        game = owner;
    }

    /**
     * Reads a 13-entry record: x, y, role, state, direction, solid, hidden, speed, level, power,
     * maxHp, skill, hp. power and hp pass through a byte cast, so they are taken as signed 8-bit
     * values: 200 becomes -56. bodyWidth and bodyHeight are always set to 10, whatever the
     * record holds.
     */
    public void init(short[] data) {
        x = data[0];
        y = data[1];
        // The byte cast wraps large record values, so 256 becomes role 0 and 259 becomes role 3,
        // which loads no tables.
        role = (byte) data[2];
        state = (byte) data[3];
        direction = (byte) data[4];
        // Any nonzero record value counts as true for solid and for hidden.
        solid = data[5] != 0;
        hidden = data[6] != 0;
        speed = (byte) data[7];
        level = (byte) data[8];
        power = (short) (byte) data[9];
        maxHp = data[10];
        skill = (byte) data[11];
        hp = (short) (byte) data[12];
        bodyWidth = 10;
        bodyHeight = 10;
        // recoverTimer is static, so initialising any actor clears the countdown for all of them.
        recoverTimer = 0;
        // Each role asks Collision for its own sheet id, 81, 82 or 83, which are the ids drawFrame
        // draws from, and then reads its clip table and frame table from the named data files.
        switch (role) {
            case 0:
                {
                    Collision.getImage(81);
                    // The null test makes a repeated init on this instance reuse the tables it
                    // already has; a different instance reads the files again, since the arrays
                    // belong to each instance.
                    if (clipData[role] == null) {
                        clipData[role] = game.loadRectTable("role0ClipData.dat");
                        frameData[role] = game.loadByteRows("eFrame0.dat");
                    }
                    break;
                }
            case 1:
                {
                    Collision.getImage(82);
                    if (clipData[role] == null) {
                        clipData[role] = game.loadRectTable("role1ClipData.dat");
                        frameData[role] = game.loadByteRows("eFrame1.dat");
                    }
                    break;
                }
            case 2:
                {
                    Collision.getImage(83);
                    if (clipData[role] == null) {
                        clipData[role] = game.loadRectTable("role2ClipData.dat");
                        frameData[role] = game.loadByteRows("eFrame2.dat");
                    }
                    break;
                }
            // Any other role loads nothing, and update and draw have no branch for it either, so
            // such an actor is neither animated nor drawn.
            default:
                break;
        }
        // These requests run whatever the role. Among them are ids 4, 20, 33 and 89, which
        // drawEffects, drawFlash and draw pass to Collision.drawRegion.
        Collision.getImage(0);
        Collision.getImage(1);
        Collision.getImage(3);
        Collision.getImage(4);
        Collision.getImage(10);
        Collision.getImage(13);
        Collision.getImage(4);
        Collision.getImage(14);
        Collision.getImage(15);
        Collision.getImage(16);
        Collision.getImage(20);
        Collision.getImage(21);
        Collision.getImage(22);
        Collision.getImage(33);
        Collision.getImage(36);
        Collision.getImage(37);
        Collision.getImage(38);
        Collision.getImage(40);
        Collision.getImage(42);
        Collision.getImage(43);
        Collision.getImage(53);
        Collision.getImage(54);
        Collision.getImage(55);
        Collision.getImage(67);
        Collision.getImage(68);
        Collision.getImage(88);
        Collision.getImage(89);
        Collision.getImage(92);
        Collision.getImage(93);
        Collision.getImage(94);
        Collision.getImage(103);
    }

    // True when the point lies outside the movement range of the grabbed block
    public boolean isOutsideArea(int px, int py) {
        // Walking is never limited by the range. move calls this method only from its state 10 and
        // 11 branches, passing the point the grabbed block's leading edge would reach.
        if (state == 4) {
            return false;
        }
        // The range is inclusive: actors[grabbedBlock][2] to [3] for x, [4] to [5] for y. With x
        // from 32 to 96 and y from 48 to 80, the point (96, 60) is inside and (97, 60) is outside.
        // game.grabbedBlock has to index a valid row.
        if (px <= MapScreen.actors[game.grabbedBlock][3]) {
            if (px >= MapScreen.actors[game.grabbedBlock][2]) {
                if (py <= MapScreen.actors[game.grabbedBlock][5]) {
                    if (py >= MapScreen.actors[game.grabbedBlock][4]) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Moves by (dx, dy), handling each axis and sign in its own branch, and only in states 4, 10
     * and 11. In any other state all four branches are skipped and only the pit, ledge and clamp
     * checks at the end run. The actor's own box is 16 wide (x to x+15) and spans y-8 to y, so
     * horizontal steps probe rows y-1 and y-7 and vertical steps probe columns x+1 and x+15.
     * Blocks are treated as 32 by 32, with actors[b][0] as the left x and actors[b][1] as the
     * bottom y. In each branch, every obstacle test that hits snaps the coordinate flush against
     * the obstacle and clears canMoveX or canMoveY. Later tests probe from the already snapped
     * value. The closing guard adds the step only if every probe at the final position is clear,
     * so reordering the tests changes where the actor ends up.
     */
    public void move(int dx, int dy) {
        // The map is read once; each probe below goes through isWalkable, findActorAt,
        // findObjectAt or findHotspot, and the find methods return -1 when nothing is there.
        MapScreen map = game.map;
        if (dx > 0) {
            switch (state) {
                case 4:
                    // Walking right probes column x + 16 + dx at the body's bottom and top rows.
                    // Example: x = 30 and dx = 2 probe column 48; if that cell is blocked, x = 48
                    // / 16 * 16 - 16 = 32, so the right side meets the cell, the state drops to 5
                    // and frame is rewound.
                    if (!map.isWalkable(x + tileSize + dx, y - 1) || !map.isWalkable(x + tileSize + dx, y - tileSize / 2 + 1)) {
                        x = (x + tileSize + dx) / tileSize * tileSize - tileSize;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    // Each find method is called twice, once to test and once for the index, both
                    // with the same x. A block's left x is actors[block][0], so the actor stops
                    // with x + 16 on it.
                    if (map.findActorAt(x + tileSize + dx, y - tileSize / 2 + 1) != -1) {
                        int block = map.findActorAt(x + tileSize + dx, y - tileSize / 2 + 1);
                        x = MapScreen.actors[block][0] - tileSize;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    if (map.findActorAt(x + tileSize + dx, y - 1) != -1) {
                        int block = map.findActorAt(x + tileSize + dx, y - 1);
                        x = MapScreen.actors[block][0] - tileSize;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    if (map.findObjectAt(x + tileSize + dx, y - tileSize / 2 + 1) != -1) {
                        int object = map.findObjectAt(x + tileSize + dx, y - tileSize / 2 + 1);
                        x = MapScreen.objects[object][0] - tileSize;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    if (map.findObjectAt(x + tileSize + dx, y - 1) != -1) {
                        int object = map.findObjectAt(x + tileSize + dx, y - 1);
                        x = MapScreen.objects[object][0] - tileSize;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    // findHotspot returns an index into game.npcs, and the actor stops one tile to
                    // the left of that npc's x.
                    if (map.findHotspot(x + tileSize + dx, y - tileSize / 2 + 1) != -1) {
                        int prop = map.findHotspot(x + tileSize + dx, y - tileSize / 2 + 1);
                        x = game.npcs[prop].x - tileSize;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    if (map.findHotspot(x + tileSize + dx, y - 1) != -1) {
                        int prop = map.findHotspot(x + tileSize + dx, y - 1);
                        x = game.npcs[prop].x - tileSize;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    // All probes are repeated from the snapped x. Continuing the example above, x
                    // = 32 now probes column 50, still inside the blocked cell, so the step is not
                    // added and x stays at 32.
                    if (map.isWalkable(x + tileSize + dx, y - 1) && map.isWalkable(x + tileSize + dx, y - tileSize / 2 + 1)
                            && map.findActorAt(x + tileSize + dx, y - 1) == -1 && map.findActorAt(x + tileSize + dx, y - tileSize / 2 + 1) == -1
                            && map.findObjectAt(x + tileSize + dx, y - tileSize / 2 + 1) == -1 && map.findObjectAt(x + tileSize + dx, y - 1) == -1
                            && map.findHotspot(x + tileSize + dx, y - tileSize / 2 + 1) == -1 && map.findHotspot(x + tileSize + dx, y - 1) == -1) {
                        x += dx;
                    }
                    break;
                case 10:
                    // State 10 moving right pushes the block held at x + 16. Its right edge, x + 3
                    // * tileSize, is probed at three rows spread over its 32-pixel height and
                    // offset by game.offsetY. Unlike state 4, a hit here keeps the state and
                    // only clears canMoveX.
                    if (!map.isWalkable(x + tileSize * 3 + dx, y + game.offsetY - 1) || !map.isWalkable(x + tileSize * 3 + dx, y + game.offsetY - tileSize * 2 + 1)
                            || !map.isWalkable(x + tileSize * 3 + dx, y + game.offsetY - tileSize + 1)) {
                        // Example: x = 40 and dx = 2 probe column 90; if blocked, x = 80 - 48 =
                        // 32, leaving the block's right edge, x + 48, on column 80. update places
                        // this block at x + 16 before calling move, so its 32 pixels run from x +
                        // 16 to x + 47.
                        x = (x + tileSize * 3 + dx) / tileSize * tileSize - 3 * tileSize;
                        canMoveX = false;
                    }
                    // An object stops the push with the block's right edge, x + 48, on the
                    // object's left x. Hotspots are not probed while pushing.
                    if (map.findObjectAt(x + tileSize * 3 + dx, y + game.offsetY - 1) != -1) {
                        int object = map.findObjectAt(x + tileSize * 3 + dx, y + game.offsetY - 1);
                        x = MapScreen.objects[object][0] - tileSize * 3;
                        canMoveX = false;
                    }
                    if (map.findObjectAt(x + tileSize * 3 + dx, y + game.offsetY - tileSize * 2 + 1) != -1) {
                        int object = map.findObjectAt(x + tileSize * 3 + dx, y + game.offsetY - tileSize * 2 + 1);
                        x = MapScreen.objects[object][0] - tileSize * 3;
                        canMoveX = false;
                    }
                    if (map.findObjectAt(x + tileSize * 3 + dx, y + game.offsetY - tileSize + 1) != -1) {
                        int object = map.findObjectAt(x + tileSize * 3 + dx, y + game.offsetY - tileSize + 1);
                        x = MapScreen.objects[object][0] - tileSize * 3;
                        canMoveX = false;
                    }
                    // Another block stops the held one edge to edge, which puts x 48 to the left
                    // of that block's left x.
                    if (map.findActorAt(x + tileSize * 3 + dx, y + game.offsetY - 1) != -1) {
                        int block = map.findActorAt(x + tileSize * 3 + dx, y + game.offsetY - 1);
                        x = MapScreen.actors[block][0] - 3 * tileSize;
                        canMoveX = false;
                    }
                    if (map.findActorAt(x + tileSize * 3 + dx, y + game.offsetY - tileSize * 2 + 1) != -1) {
                        int block = map.findActorAt(x + tileSize * 3 + dx, y + game.offsetY - tileSize * 2 + 1);
                        x = MapScreen.actors[block][0] - 3 * tileSize;
                        canMoveX = false;
                    }
                    // The grabbed block's allowed range is checked on the block's leading edge.
                    // When the step would carry that edge past the range's maximum x
                    // (actors[grabbedBlock][3]), x is set so the edge sits exactly on that
                    // maximum.
                    if (isOutsideArea(x + tileSize * 3 + dx, y - 1)) {
                        x = MapScreen.actors[game.grabbedBlock][3] - 3 * tileSize;
                        canMoveX = false;
                    }
                    if (map.isWalkable(x + tileSize * 3 + dx, y + game.offsetY - 1) && map.isWalkable(x + tileSize * 3 + dx, y + game.offsetY - tileSize * 2 + 1)
                            && map.isWalkable(x + tileSize * 3 + dx, y + game.offsetY - tileSize + 1)
                            && map.findObjectAt(x + tileSize * 3 + dx, y + game.offsetY - 1) == -1
                            && map.findObjectAt(x + tileSize * 3 + dx, y + game.offsetY - tileSize * 2 + 1) == -1
                            && map.findObjectAt(x + tileSize * 3 + dx, y + game.offsetY - tileSize + 1) == -1
                            && map.findActorAt(x + tileSize * 3 + dx, y + game.offsetY - 1) == -1
                            && map.findActorAt(x + tileSize * 3 + dx, y + game.offsetY - tileSize * 2 + 1) == -1 && !isOutsideArea(x + tileSize * 3 + dx, y - 1)) {
                        x += dx;
                    }
                    break;
                case 11:
                    // State 11 moving right pulls with direction 2: update keeps the block at x -
                    // 32, trailing on the left. Column x + dx on the block's rows is where the
                    // block's right side moves to, and x + 16 + dx, probed next, is the actor's
                    // own leading edge.
                    if (!map.isWalkable(x + dx, y + game.offsetY - 1) || !map.isWalkable(x + dx, y + game.offsetY - tileSize * 2 + 1)
                            || !map.isWalkable(x + dx, y + game.offsetY - tileSize + 1)) {
                        // Example: x = 37 and dx = 2 probe column 39 on the block's rows; if that
                        // cell is blocked, x becomes 39 / 16 * 16 = 32.
                        x = (x + dx) / tileSize * tileSize;
                        canMoveX = false;
                    }
                    // The actor's own leading edge is checked as in walking, but a hit keeps state
                    // 11 instead of switching to idle.
                    if (!map.isWalkable(x + tileSize + dx, y - 1) || !map.isWalkable(x + tileSize + dx, y - tileSize / 2 + 1)) {
                        x = (x + tileSize + dx) / tileSize * tileSize - tileSize;
                        canMoveX = false;
                    }
                    // A block found in column x + dx on the trailing block's rows sets x to that
                    // block's left x.
                    if (map.findActorAt(x + dx, y + game.offsetY - 1) != -1) {
                        int block = map.findActorAt(x + dx, y + game.offsetY - 1);
                        x = MapScreen.actors[block][0];
                        canMoveX = false;
                    }
                    if (map.findActorAt(x + dx, y + game.offsetY - tileSize * 2 + 1) != -1) {
                        int block = map.findActorAt(x + dx, y + game.offsetY - tileSize * 2 + 1);
                        x = MapScreen.actors[block][0];
                        canMoveX = false;
                    }
                    if (map.findActorAt(x + tileSize + dx, y - 1) != -1) {
                        int block = map.findActorAt(x + tileSize + dx, y - 1);
                        x = MapScreen.actors[block][0] - tileSize;
                        canMoveX = false;
                    }
                    if (map.findActorAt(x + tileSize + dx, y - tileSize / 2 + 1) != -1) {
                        int block = map.findActorAt(x + tileSize + dx, y - tileSize / 2 + 1);
                        x = MapScreen.actors[block][0] - tileSize;
                        canMoveX = false;
                    }
                    // The test point is x + dx itself, so on overflow x is set to the range
                    // maximum.
                    if (isOutsideArea(x + dx, y - 1)) {
                        x = MapScreen.actors[game.grabbedBlock][3];
                        canMoveX = false;
                    }
                    if (map.isWalkable(x + dx, y + game.offsetY - 1) && map.isWalkable(x + dx, y + game.offsetY - tileSize * 2 + 1)
                            && map.isWalkable(x + dx, y + game.offsetY - tileSize + 1) && map.isWalkable(x + tileSize + dx, y - 1)
                            && map.isWalkable(x + tileSize + dx, y - tileSize / 2 + 1) && map.findActorAt(x + dx, y + game.offsetY - 1) == -1
                            && map.findActorAt(x + dx, y + game.offsetY - tileSize * 2 + 1) == -1 && map.findActorAt(x + tileSize + dx, y - 1) == -1
                            && map.findActorAt(x + tileSize + dx, y - tileSize / 2 + 1) == -1 && !isOutsideArea(x + dx, y - 1)) {
                        x += dx;
                    }
                    break;
                default:
                    break;
            }
        }
        if (dx < 0) {
            switch (state) {
                case 4:
                    // Walking left probes column x + dx. Example: x = 33 and dx = -2 probe column
                    // 31; if blocked, x = 16 + 16 = 32. Java division truncates toward zero, so a
                    // blocked probe at column -1 gives 0 * 16 + 16 = 16.
                    if (!map.isWalkable(x + dx, y - 1) || !map.isWalkable(x + dx, y - tileSize / 2 + 1)) {
                        x = (x + dx) / tileSize * tileSize + tileSize;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    if (map.findActorAt(x + dx, y - tileSize / 2 + 1) != -1) {
                        int block = map.findActorAt(x + dx, y - tileSize / 2 + 1);
                        // Blocks are 32 wide, so stopping at a block's right side means x =
                        // actors[block][0] + 32.
                        x = MapScreen.actors[block][0] + 2 * tileSize;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    if (map.findActorAt(x + dx, y - 1) != -1) {
                        int block = map.findActorAt(x + dx, y - 1);
                        x = MapScreen.actors[block][0] + 2 * tileSize;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    if (map.findObjectAt(x + dx, y - tileSize / 2 + 1) != -1) {
                        int object = map.findObjectAt(x + dx, y - tileSize / 2 + 1);
                        // Objects are as wide as map.hitWidth, so the actor stops at the
                        // object's right side.
                        x = MapScreen.objects[object][0] + map.hitWidth;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    if (map.findObjectAt(x + dx, y - 1) != -1) {
                        int object = map.findObjectAt(x + dx, y - 1);
                        x = MapScreen.objects[object][0] + map.hitWidth;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    if (map.findHotspot(x + dx, y - tileSize / 2 + 1) != -1) {
                        int prop = map.findHotspot(x + dx, y - tileSize / 2 + 1);
                        // npcs are treated as one tile wide here: x stops at the npc's x plus 16.
                        x = game.npcs[prop].x + tileSize;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    if (map.findHotspot(x + dx, y - 1) != -1) {
                        int prop = map.findHotspot(x + dx, y - 1);
                        x = game.npcs[prop].x + tileSize;
                        canMoveX = false;
                        setState((byte) 5);
                    }
                    if (map.isWalkable(x + dx, y - 1) && map.isWalkable(x + dx, y - tileSize / 2 + 1) && map.findActorAt(x + dx, y - 1) == -1
                            && map.findActorAt(x + dx, y - tileSize / 2 + 1) == -1 && map.findObjectAt(x + dx, y - tileSize / 2 + 1) == -1
                            && map.findObjectAt(x + dx, y - 1) == -1 && map.findHotspot(x + dx, y - tileSize / 2 + 1) == -1
                            && map.findHotspot(x + dx, y - 1) == -1) {
                        x += dx;
                    }
                    break;
                case 10:
                    // State 10 moving left pushes the block at x - 32, probing its new left edge x
                    // - 32 + dx at three rows. Walls and objects share one snap, x = (x - 32 + dx)
                    // / 16 * 16 + 48. Example: x = 70 and dx = -2 probe column 36, giving x = 32 +
                    // 48 = 80, so the block's left edge sits at 48, just right of the blocked
                    // cell.
                    if (!map.isWalkable(x - tileSize * 2 + dx, y + game.offsetY - 1) || !map.isWalkable(x - tileSize * 2 + dx, y + game.offsetY - tileSize * 2 + 1)
                            || !map.isWalkable(x - tileSize * 2 + dx, y + game.offsetY - tileSize + 1)
                            || map.findObjectAt(x - tileSize * 2 + dx, y + game.offsetY - 1) != -1
                            || map.findObjectAt(x - tileSize * 2 + dx, y + game.offsetY - tileSize * 2 + 1) != -1
                            || map.findObjectAt(x - tileSize * 2 + dx, y + game.offsetY - tileSize + 1) != -1) {
                        x = (x - tileSize * 2 + dx) / tileSize * tileSize + 3 * tileSize;
                        canMoveX = false;
                    }
                    if (map.findActorAt(x - tileSize * 2 + dx, y + game.offsetY - 1) != -1) {
                        int block = map.findActorAt(x - tileSize * 2 + dx, y + game.offsetY - 1);
                        // Another block's right side is actors[block][0] + 32, and the held block
                        // adds 32 more, giving x = actors[block][0] + 64.
                        x = MapScreen.actors[block][0] + 4 * tileSize;
                        canMoveX = false;
                    }
                    if (map.findActorAt(x - tileSize * 2 + dx, y + game.offsetY - tileSize * 2 + 1) != -1) {
                        int block = map.findActorAt(x - tileSize * 2 + dx, y + game.offsetY - tileSize * 2 + 1);
                        x = MapScreen.actors[block][0] + 4 * tileSize;
                        canMoveX = false;
                    }
                    // The block's left edge is x - 32, so clamping it to the range minimum
                    // actors[grabbedBlock][2] sets x 32 to the right of that minimum.
                    if (isOutsideArea(x - tileSize * 2 + dx, y - 1)) {
                        x = MapScreen.actors[game.grabbedBlock][2] + 2 * tileSize;
                        canMoveX = false;
                    }
                    if (map.isWalkable(x - tileSize * 2 + dx, y + game.offsetY - 1) && map.isWalkable(x - tileSize * 2 + dx, y + game.offsetY - tileSize * 2 + 1)
                            && map.isWalkable(x - tileSize * 2 + dx, y + game.offsetY - tileSize + 1)
                            && map.findObjectAt(x - tileSize * 2 + dx, y + game.offsetY - 1) == -1
                            && map.findObjectAt(x - tileSize * 2 + dx, y + game.offsetY - tileSize * 2 + 1) == -1
                            && map.findObjectAt(x - tileSize * 2 + dx, y + game.offsetY - tileSize + 1) == -1
                            && map.findActorAt(x - tileSize * 2 + dx, y + game.offsetY - 1) == -1
                            && map.findActorAt(x - tileSize * 2 + dx, y + game.offsetY - tileSize * 2 + 1) == -1 && !isOutsideArea(x - tileSize * 2 + dx, y - 1)) {
                        x += dx;
                    }
                    break;
                case 11:
                    // State 11 moving left pulls with direction 3: update keeps the block at x +
                    // 16, trailing on the right. Column x + 16 + dx on the block's rows is where
                    // the block's left side moves to, and x + dx, probed next, is the actor's own
                    // leading edge.
                    if (!map.isWalkable(x + tileSize + dx, y + game.offsetY - 1) || !map.isWalkable(x + tileSize + dx, y + game.offsetY - tileSize * 2 + 1)
                            || !map.isWalkable(x + tileSize + dx, y + game.offsetY - tileSize + 1)) {
                        x = (x + tileSize + dx) / tileSize * tileSize;
                        canMoveX = false;
                    }
                    if (!map.isWalkable(x + dx, y - 1) || !map.isWalkable(x + dx, y - tileSize / 2 + 1)) {
                        x = (x + dx) / tileSize * tileSize + tileSize;
                        canMoveX = false;
                    }
                    if (map.findActorAt(x + tileSize + dx, y + game.offsetY - 1) != -1) {
                        int block = map.findActorAt(x + tileSize + dx, y + game.offsetY - 1);
                        // A block in that column sets x to that block's left x plus 16.
                        x = MapScreen.actors[block][0] + tileSize;
                        canMoveX = false;
                    }
                    if (map.findActorAt(x + tileSize + dx, y + game.offsetY - tileSize * 2 + 1) != -1) {
                        int block = map.findActorAt(x + tileSize + dx, y + game.offsetY - tileSize * 2 + 1);
                        x = MapScreen.actors[block][0] + tileSize;
                        canMoveX = false;
                    }
                    if (map.findActorAt(x + dx, y - 1) != -1) {
                        int block = map.findActorAt(x + dx, y - 1);
                        // A block at the actor's own leading edge stops x at that block's left x
                        // plus 32, its right side.
                        x = MapScreen.actors[block][0] + tileSize * 2;
                        canMoveX = false;
                    }
                    if (map.findActorAt(x + dx, y - tileSize / 2 + 1) != -1) {
                        int block = map.findActorAt(x + dx, y - tileSize / 2 + 1);
                        x = MapScreen.actors[block][0] + tileSize * 2;
                        canMoveX = false;
                    }
                    if (isOutsideArea(x + tileSize + dx, y - 1)) {
                        // The test point is x + 16 + dx, so on overflow x is set 16 to the left of
                        // the range minimum.
                        x = MapScreen.actors[game.grabbedBlock][2] - tileSize;
                        canMoveX = false;
                    }
                    if (map.isWalkable(x + tileSize + dx, y + game.offsetY - 1) && map.isWalkable(x + tileSize + dx, y + game.offsetY - tileSize * 2 + 1)
                            && map.isWalkable(x + tileSize + dx, y + game.offsetY - tileSize + 1) && map.isWalkable(x + dx, y - 1)
                            && map.isWalkable(x + dx, y - tileSize / 2 + 1) && map.findActorAt(x + tileSize + dx, y + game.offsetY - 1) == -1
                            && map.findActorAt(x + tileSize + dx, y + game.offsetY - tileSize * 2 + 1) == -1 && map.findActorAt(x + dx, y - 1) == -1
                            && map.findActorAt(x + dx, y - tileSize / 2 + 1) == -1 && !isOutsideArea(x + tileSize + dx, y - 1)) {
                        x += dx;
                    }
                    break;
                default:
                    break;
            }
        }
        if (dy > 0) {
            switch (state) {
                case 4:
                    // Walking down probes the new bottom row y + dy at columns x + 1 and x + 15.
                    // Example: y = 46 and dy = 3 probe row 49; if blocked, y = 49 / 16 * 16 = 48.
                    if (!map.isWalkable(x + 1, y + dy) || !map.isWalkable(x + tileSize - 1, y + dy)) {
                        y = (y + dy) / tileSize * tileSize;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.findActorAt(x + 1, y + dy) != -1) {
                        int block = map.findActorAt(x + 1, y + dy);
                        // A block below stops the actor 2 * tileSize above the block's bottom y,
                        // which is the block's top. Objects use map.hitHeight instead, and
                        // props use half a tile.
                        y = MapScreen.actors[block][1] - 2 * tileSize;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.findActorAt(x + tileSize - 1, y + dy) != -1) {
                        int block = map.findActorAt(x + tileSize - 1, y + dy);
                        y = MapScreen.actors[block][1] - 2 * tileSize;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.findObjectAt(x + 1, y + dy) != -1) {
                        int object = map.findObjectAt(x + 1, y + dy);
                        // An object stops the actor map.hitHeight above its y.
                        y = MapScreen.objects[object][1] - map.hitHeight;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.findObjectAt(x + tileSize - 1, y + dy) != -1) {
                        int object = map.findObjectAt(x + tileSize - 1, y + dy);
                        y = MapScreen.objects[object][1] - map.hitHeight;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.findHotspot(x + 1, y + dy) != -1) {
                        int prop = map.findHotspot(x + 1, y + dy);
                        // An npc below stops the actor half a tile above the npc's y.
                        y = game.npcs[prop].y - tileSize / 2;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.findHotspot(x + tileSize - 1, y + dy) != -1) {
                        int prop = map.findHotspot(x + tileSize - 1, y + dy);
                        y = game.npcs[prop].y - tileSize / 2;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.isWalkable(x + 1, y + dy) && map.isWalkable(x + tileSize - 1, y + dy) && map.findActorAt(x + 1, y + dy) == -1
                            && map.findActorAt(x + tileSize - 1, y + dy) == -1 && map.findObjectAt(x + 1, y + dy) == -1
                            && map.findObjectAt(x + tileSize - 1, y + dy) == -1 && map.findHotspot(x + 1, y + dy) == -1
                            && map.findHotspot(x + tileSize - 1, y + dy) == -1) {
                        y += dy;
                    }
                    break;
                // State 10 moving down pushes the block held below. Its bottom is probed at y + 2
                // * tileSize + dy, across columns x - offsetX + 1, + 15 and + 31 of its width.
                case 10:
                    if (!map.isWalkable(x - game.offsetX + 1, y + tileSize * 2 + dy) || !map.isWalkable(x - game.offsetX + tileSize * 2 - 1, y + tileSize * 2 + dy)
                            || !map.isWalkable(x - game.offsetX + tileSize - 1, y + tileSize * 2 + dy)
                            || map.findObjectAt(x - game.offsetX + 1, y + tileSize * 2 + dy) != -1
                            || map.findObjectAt(x - game.offsetX + tileSize * 2 - 1, y + tileSize * 2 + dy) != -1
                            || map.findObjectAt(x - game.offsetX + tileSize - 1, y + tileSize * 2 + dy) != -1) {
                        // Example: y = 14 and dy = 2 probe row 48 under the block; if blocked, y =
                        // 48 - 32 = 16, leaving the block's bottom, y + 32, on row 48.
                        y = (y + tileSize * 2 + dy) / tileSize * tileSize - tileSize * 2;
                        canMoveY = false;
                    }
                    if (map.findActorAt(x - game.offsetX + 1, y + tileSize * 2 + dy) != -1) {
                        int block = map.findActorAt(x - game.offsetX + 1, y + tileSize * 2 + dy);
                        // The held block's bottom is y + 32 and another block's top is
                        // actors[block][1] - 32, so the two touch when y = actors[block][1] - 64.
                        y = MapScreen.actors[block][1] - 4 * tileSize;
                        canMoveY = false;
                    }
                    if (map.findActorAt(x - game.offsetX + tileSize * 2 - 1, y + tileSize * 2 + dy) != -1) {
                        int block = map.findActorAt(x - game.offsetX + tileSize * 2 - 1, y + tileSize * 2 + dy);
                        y = MapScreen.actors[block][1] - 4 * tileSize;
                        canMoveY = false;
                    }
                    if (isOutsideArea(x + 1, y + tileSize * 2 + dy)) {
                        // The range test uses column x + 1 at the block's bottom; on overflow y is
                        // set so that bottom, y + 32, equals the range maximum
                        // actors[grabbedBlock][5].
                        y = MapScreen.actors[game.grabbedBlock][5] - 2 * tileSize;
                        canMoveY = false;
                    }
                    if (map.isWalkable(x - game.offsetX + 1, y + tileSize * 2 + dy) && map.isWalkable(x - game.offsetX + tileSize * 2 - 1, y + tileSize * 2 + dy)
                            && map.isWalkable(x - game.offsetX + tileSize - 1, y + tileSize * 2 + dy)
                            && map.findObjectAt(x - game.offsetX + 1, y + tileSize * 2 + dy) == -1
                            && map.findObjectAt(x - game.offsetX + tileSize * 2 - 1, y + tileSize * 2 + dy) == -1
                            && map.findObjectAt(x - game.offsetX + tileSize - 1, y + tileSize * 2 + dy) == -1
                            && map.findActorAt(x - game.offsetX + 1, y + tileSize * 2 + dy) == -1
                            && map.findActorAt(x - game.offsetX + tileSize * 2 - 1, y + tileSize * 2 + dy) == -1 && !isOutsideArea(x + 1, y + tileSize * 2 + dy)) {
                        y += dy;
                    }
                    break;
                case 11:
                    // State 11 moving down pulls with direction 0: update keeps the block's bottom
                    // at y - 8, above the actor. The block's bottom row y - 8 + dy is probed
                    // across its columns, and the actor's own bottom y + dy at x + 1 and x + 15.
                    if (!map.isWalkable(x - game.offsetX + 1, y - 8 + dy) || !map.isWalkable(x - game.offsetX + tileSize * 2 - 1, y - 8 + dy)) {
                        // Example: y = 60 and dy = 2 probe row 54; if blocked, y = 54 / 16 * 16 +
                        // 8 = 56.
                        y = (y - 8 + dy) / tileSize * tileSize + 8;
                        canMoveY = false;
                    }
                    if (!map.isWalkable(x + 1, y + dy) || !map.isWalkable(x + tileSize - 1, y + dy)) {
                        y = (y + dy) / tileSize * tileSize;
                        canMoveY = false;
                    }
                    if (map.findActorAt(x - game.offsetX + 1, y - 8 + dy) != -1) {
                        int block = map.findActorAt(x - game.offsetX + 1, y - 8 + dy);
                        // The held block's bottom y - 8 meets another block's top,
                        // actors[block][1] - 32, when y = actors[block][1] - 24.
                        y = MapScreen.actors[block][1] - tileSize * 2 + 8;
                        canMoveY = false;
                    }
                    if (map.findActorAt(x - game.offsetX + tileSize * 2 - 1, y - 8 + dy) != -1) {
                        int block = map.findActorAt(x - game.offsetX + tileSize * 2 - 1, y - tileSize / 2 + dy);
                        y = MapScreen.actors[block][1] - tileSize * 2 + 8;
                        canMoveY = false;
                    }
                    if (map.findActorAt(x + 1, y + dy) != -1) {
                        int block = map.findActorAt(x + 1, y + dy);
                        y = MapScreen.actors[block][1] - 2 * tileSize;
                        canMoveY = false;
                    }
                    if (map.findActorAt(x + tileSize - 1, y + dy) != -1) {
                        int block = map.findActorAt(x + tileSize - 1, y + dy);
                        y = MapScreen.actors[block][1] - 2 * tileSize;
                        canMoveY = false;
                    }
                    if (isOutsideArea(x + 1, y - 8 + dy)) {
                        // y - 8 is the test row, so on overflow y is set 8 below the range
                        // maximum, putting that row on it.
                        y = MapScreen.actors[game.grabbedBlock][5] + 8;
                        canMoveY = false;
                    }
                    if (map.isWalkable(x - game.offsetX + 1, y - 8 + dy) && map.isWalkable(x - game.offsetX + tileSize * 2 - 1, y - 8 + dy)
                            && map.isWalkable(x + 1, y + dy) && map.isWalkable(x + tileSize - 1, y + dy)
                            && map.findActorAt(x - game.offsetX + 1, y - 8 + dy) == -1
                            && map.findActorAt(x - game.offsetX + tileSize * 2 - 1, y - 8 + dy) == -1 && map.findActorAt(x + 1, y + dy) == -1
                            && map.findActorAt(x + tileSize - 1, y + dy) == -1 && !isOutsideArea(x + 1, y - 8 + dy)) {
                        y += dy;
                    }
                    break;
                default:
                    break;
            }
        }
        if (dy < 0) {
            switch (state) {
                case 4:
                    if (!map.isWalkable(x + 1, y - 8 + dy) || !map.isWalkable(x + tileSize - 1, y - 8 + dy)) {
                        // Walking up probes the top row y - 8 + dy. Example: y = 57 and dy = -2
                        // probe row 47; if blocked, y = 32 + 16 + 8 = 56, leaving the top, y - 8,
                        // at 48, just under the blocked cell.
                        y = (y - 8 + dy) / tileSize * tileSize + tileSize + 8;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.findActorAt(x + 1, y - 8 + dy) != -1) {
                        int block = map.findActorAt(x + 1, y - 8 + dy);
                        // A block's bottom y is actors[block][1], so the actor's top, y - 8, stops
                        // on it.
                        y = MapScreen.actors[block][1] + 8;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.findActorAt(x + tileSize - 1, y - 8 + dy) != -1) {
                        int block = map.findActorAt(x + tileSize - 1, y - 8 + dy);
                        y = MapScreen.actors[block][1] + 8;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.findObjectAt(x + 1, y - 8 + dy) != -1) {
                        int object = map.findObjectAt(x + 1, y - 8 + dy);
                        y = MapScreen.objects[object][1] + 8;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.findHotspot(x + 1, y - 8 + dy) != -1) {
                        int prop = map.findHotspot(x + 1, y - 8 + dy);
                        // An npc above stops the actor half a tile below the npc's y.
                        y = game.npcs[prop].y + tileSize / 2;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.findObjectAt(x + tileSize - 1, y - 8 + dy) != -1) {
                        int object = map.findObjectAt(x + tileSize - 1, y - 8 + dy);
                        y = MapScreen.objects[object][1] + 8;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.findHotspot(x + tileSize - 1, y - 8 + dy) != -1) {
                        int prop = map.findHotspot(x + tileSize - 1, y - 8 + dy);
                        y = game.npcs[prop].y + tileSize / 2;
                        canMoveY = false;
                        setState((byte) 5);
                    }
                    if (map.isWalkable(x + 1, y - 8 + dy) && map.isWalkable(x + tileSize - 1, y - 8 + dy)
                            && map.findActorAt(x + 1, y - 8 + dy) == -1 && map.findActorAt(x + tileSize - 1, y - 8 + dy) == -1
                            && map.findObjectAt(x + 1, y - 8 + dy) == -1 && map.findObjectAt(x + tileSize - 1, y - 8 + dy) == -1
                            && map.findHotspot(x + 1, y - 8 + dy) == -1 && map.findHotspot(x + tileSize - 1, y - 8 + dy) == -1) {
                        y += dy;
                    }
                    break;
                case 10:
                    // State 10 moving up pushes the block above: update keeps its bottom at y - 8,
                    // so its top is y - 40, and that top row plus dy is probed at three columns.
                    if (!map.isWalkable(x - game.offsetX + 1, y - 8 - tileSize * 2 + dy)
                            || !map.isWalkable(x - game.offsetX + tileSize * 2 - 1, y - 8 - tileSize * 2 + dy)
                            || !map.isWalkable(x - game.offsetX + tileSize - 1, y - 8 - tileSize * 2 + dy)
                            || map.findObjectAt(x - game.offsetX + 1, y - 8 - tileSize * 2 + dy) != -1
                            || map.findObjectAt(x - game.offsetX + tileSize * 2 - 1, y - 8 - tileSize * 2 + dy) != -1
                            || map.findObjectAt(x - game.offsetX + tileSize - 1, y - 8 - tileSize * 2 + dy) != -1) {
                        // Example: y = 105 and dy = -2 probe row 63; if blocked, y = 48 + 48 + 8 =
                        // 104, putting the block's top, y - 40, at 64, just under the blocked
                        // cell.
                        y = (y - 8 - tileSize * 2 + dy) / tileSize * tileSize + tileSize * 3 + 8;
                        canMoveY = false;
                    }
                    if (map.findActorAt(x - game.offsetX + 1, y - 8 - tileSize * 2 + dy) != -1) {
                        int block = map.findActorAt(x - game.offsetX + 1, y - 8 - tileSize * 2 + dy);
                        // y = actors[block][1] + 40 puts the held block's top on the other block's
                        // bottom.
                        y = MapScreen.actors[block][1] + 2 * tileSize + 8;
                        canMoveY = false;
                    }
                    if (map.findActorAt(x - game.offsetX + tileSize * 2 - 1, y - 8 - tileSize * 2 + dy) != -1) {
                        int block = map.findActorAt(x - game.offsetX + tileSize * 2 - 1, y - 8 - tileSize * 2 + dy);
                        y = MapScreen.actors[block][1] + 2 * tileSize + 8;
                        canMoveY = false;
                    }
                    if (isOutsideArea(x + 1, y - 8 - tileSize * 2 + dy)) {
                        // y is set 40 below the range minimum, so the block's top, y - 40, lands
                        // on it.
                        y = MapScreen.actors[game.grabbedBlock][4] + 2 * tileSize + 8;
                        canMoveY = false;
                    }
                    if (map.isWalkable(x - game.offsetX + 1, y - 8 - tileSize * 2 + dy)
                            && map.isWalkable(x - game.offsetX + tileSize * 2 - 1, y - 8 - tileSize * 2 + dy)
                            && map.isWalkable(x - game.offsetX + tileSize - 1, y - 8 - tileSize * 2 + dy)
                            && map.findObjectAt(x - game.offsetX + 1, y - 8 - tileSize * 2 + dy) == -1
                            && map.findObjectAt(x - game.offsetX + tileSize * 2 - 1, y - 8 - tileSize * 2 + dy) == -1
                            && map.findObjectAt(x - game.offsetX + tileSize - 1, y - 8 - tileSize * 2 + dy) == -1
                            && map.findActorAt(x - game.offsetX + 1, y - 8 - tileSize * 2 + dy) == -1
                            && map.findActorAt(x - game.offsetX + tileSize * 2 - 1, y - 8 - tileSize * 2 + dy) == -1
                            && !isOutsideArea(x + 1, y - 8 - tileSize * 2 + dy)) {
                        y += dy;
                    }
                    break;
                case 11:
                    // State 11 moving up pulls with direction 1: update keeps the block's bottom
                    // at y + 32, so its top is y itself. Row y + dy is probed across its columns,
                    // and the actor's top row y - 8 + dy at x + 1 and x + 15.
                    if (!map.isWalkable(x - game.offsetX + 1, y + dy) || !map.isWalkable(x - game.offsetX + tileSize * 2 - 1, y + dy)
                            || !map.isWalkable(x - game.offsetX + tileSize - 1, y + dy)) {
                        y = (y + dy) / tileSize * tileSize + tileSize;
                        canMoveY = false;
                    }
                    if (!map.isWalkable(x + 1, y - 8 + dy) || !map.isWalkable(x + tileSize - 1, y - 8 + dy)) {
                        y = (y - 8 + dy) / tileSize * tileSize + tileSize + 8;
                        canMoveY = false;
                    }
                    if (map.findActorAt(x - game.offsetX + 1, y + dy) != -1) {
                        int block = map.findActorAt(x - game.offsetX + 1, y + dy);
                        // Another block's bottom, actors[block][1], stops the held block's top,
                        // which is y itself.
                        y = MapScreen.actors[block][1];
                        canMoveY = false;
                    }
                    if (map.findActorAt(x - game.offsetX + tileSize * 2 - 1, y + dy) != -1) {
                        int block = map.findActorAt(x - game.offsetX + tileSize * 2 - 1, y + dy);
                        y = MapScreen.actors[block][1];
                        canMoveY = false;
                    }
                    if (map.findActorAt(x + 1, y - 8 + dy) != -1) {
                        int block = map.findActorAt(x + 1, y - 8 + dy);
                        y = MapScreen.actors[block][1] + 8;
                        canMoveY = false;
                    }
                    if (map.findActorAt(x + tileSize - 1, y - 8 + dy) != -1) {
                        int block = map.findActorAt(x + tileSize - 1, y - 8 + dy);
                        y = MapScreen.actors[block][1] + 8;
                        canMoveY = false;
                    }
                    if (isOutsideArea(x + 1, y + dy)) {
                        // y + dy is the test row, so on overflow y is set to the range minimum.
                        y = MapScreen.actors[game.grabbedBlock][4];
                        canMoveY = false;
                    }
                    if (map.isWalkable(x - game.offsetX + 1, y + dy) && map.isWalkable(x - game.offsetX + tileSize * 2 - 1, y + dy)
                            && map.isWalkable(x + 1, y - 8 + dy) && map.isWalkable(x + tileSize - 1, y - 8 + dy)
                            && map.findActorAt(x - game.offsetX + 1, y + dy) == -1 && map.findActorAt(x - game.offsetX + tileSize * 2 - 1, y + dy) == -1
                            && map.findActorAt(x + 1, y - 8 + dy) == -1 && map.findActorAt(x + tileSize - 1, y - 8 + dy) == -1
                            && !isOutsideArea(x + 1, y + dy)) {
                        y += dy;
                    }
                    break;
                default:
                    break;
            }
        }
        // The pit test runs after the vertical branch, so y may already include the step. It
        // probes the centre column x + 8, half a step lower. Example: y = 50 and dy = 3 probe row
        // 51, and y snaps to 48; state 13 then adds 64 to y on its sixth step.
        if (dy > 0 && map.isPit(x + tileSize / 2, y + dy / 2)) {
            y = (y + dy / 2) / tileSize * tileSize;
            setState((byte) 13);
        }
        // Ledges are one-sided. MapScreen.facing 0 only catches leftward moves and 1 only
        // rightward ones, probed a quarter tile below y. x is snapped flush to the tile, and state
        // 20 then jumps x by 34 or 35 pixels and y by 32.
        if (dx < 0 && map.isLadderAt(x + dx, y + tileSize / 4) && MapScreen.facing == 0) {
            // Example: x = 33 and dx = -2 probe column 31, and x becomes 16 + 16 = 32, the left
            // side of the actor's current cell.
            x = (x + dx) / tileSize * tileSize + tileSize;
            // Only directions 2 and 3 have the eleven-step tables in state 20, so the direction is
            // set here before entering it.
            direction = 2;
            setState((byte) 20);
        }
        if (dx > 0 && map.isLadderAt(x + tileSize + dx, y + tileSize / 4) && MapScreen.facing == 1) {
            // Mirror of the leftward case: column x + 16 + dx is probed and x snaps so the right
            // side meets that cell.
            x = (x + tileSize + dx) / tileSize * tileSize - tileSize;
            direction = 3;
            setState((byte) 20);
        }
        // The position is clamped to the map only while MainCanvas.currentState is 7. x runs from 0 to
        // width * 16 - 16. y runs from 8, so the top edge y - 8 stays on the map, to height * 16.
        // The short casts wrap any value outside -32768 to 32767. The literal 16 has to agree with
        // tileSize.
        if (MainCanvas.currentState == 7) {
            x = (short) Math.max(0, x);
            x = (short) Math.min(x, map.mapSize[0] * 16 - 16);
            y = (short) Math.max(8, y);
            y = (short) Math.min(y, map.mapSize[1] * 16);
        }
    }

    public void draw() {
        byte[][] parts = {{0, 0, 22, 7}, {0, 7, 25, 11}, {26, 0, 32, 24}, {58, 0, 32, 29}, {0, 24, 30, 11},
                {30, 24, 28, 8}};
        byte[][] deathClips = {{25, 0, 28, 25}, {0, 0, 25, 31}, {25, 25, 20, 29}};
        int defaultLayer = 40;
        int layer;
        // While game.active is false the layer grows with y; otherwise every role draws at layer
        // 40. drawShadow gets shadowX and shadowY, and drawFrame gets drawX, drawY and clipIndex,
        // all left by update.
        if (!game.active) {
            layer = 30 + y;
        } else {
            layer = 40;
        }
        switch (role) {
            case 0:
                // The body and shadow are skipped while hidden, in state 24 (update calls
                // drawFlash), in state 17 (update calls drawStunStars) and on the last death step.
                // update has already advanced frame when draw runs, so frame 8 is shown from the
                // tick that computed step 7 onward.
                if (!hidden && state != 24 && (state != 7 || frame != 8) && state != 17) {
                    game.drawShadow(shadowX, shadowY, 16, 8, 0, 25);
                    // drawFrame flips when its flip argument is true, so unflipped == true draws
                    // the pose as stored. Most states set unflipped to false only for direction 3,
                    // which is the pose that gets flipped.
                    drawFrame(drawX, drawY, clipIndex, !unflipped, layer);
                }
                if (state == 7 && frame == 8) {
                    // On that last death step a region of sheet 33 is drawn instead of the body,
                    // with its own clip and offset per role.
                    Collision.drawRegion(33, x - 21, y + 3, deathClips[0], 36, 0, layer);
                }
                break;
            case 1:
                if (!hidden && state != 24 && (state != 7 || frame != 8) && state != 17) {
                    game.drawShadow(shadowX, shadowY, 16, 8, 0, 25);
                    drawFrame(drawX, drawY, clipIndex, !unflipped, layer);
                }
                if (state == 7 && frame == 8) {
                    Collision.drawRegion(33, x - 10, y + 7, deathClips[1], 36, 0, layer);
                }
                break;
            case 2:
                if (!hidden && state != 24 && (state != 7 || frame != 8) && state != 17) {
                    game.drawShadow(shadowX, shadowY, 16, 8, 0, 25);
                    drawFrame(drawX, drawY, clipIndex, !unflipped, layer);
                }
                if (state == 7 && frame == 8) {
                    Collision.drawRegion(33, x - 8, y, deathClips[2], 36, 0, layer);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays the 12-step cast sequence from sheet 84, one step per call, drawn at layer py + 31. At
     * the end, state 9 loops it, and state 21 rewinds it and moves on to state 22. It is called
     * only from role 2's states 9 and 21, and these two branches are the only places castFrame is
     * rewound.
     */
    public void drawCastEffect(int px, int py) {
        byte[][] clips = {{0, 0, 25, 35}, {25, 0, 25, 35}, {50, 0, 25, 35}};
        // castFrame indexes this sequence, so it has to stay below 12; the rewinds below keep it
        // there in states 9 and 21.
        byte[] sequence = {0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0};
        Collision.drawRegion(84, px - 3, py - 1, clips[sequence[castFrame]], 36, 0, py + 31);
        // Example: once step 11 is drawn, castFrame becomes 12. In state 9 it goes back to 0 and
        // the loop restarts; in state 21 it goes back to 0 and setState(22) starts the closing
        // pose, in which role 2 heals the party.
        if (++castFrame >= sequence.length) {
            if (state == 9) {
                castFrame = 0;
            }
            if (state == 21) {
                castFrame = 0;
                setState((byte) 22);
            }
        }
    }

    /**
     * kind is 0, 1 or 2, the role number each state 17 branch passes; it chooses both the clip and
     * an x nudge of -2 or -3. The layer is fixed at 24, and update calls this on each of the 30
     * stun ticks.
     */
    public void drawStunStars(int px, int py, byte kind) {
        byte[][] clips = {{0, 0, 20, 18}, {20, 0, 21, 18}, {41, 0, 20, 18}};
        Collision.drawRegion(77, px + (new byte[]{-2, -3, -2})[kind], py, clips[kind], 36, 0, 24);
    }

    /**
     * step is the state 24 frame, 0 to 4, and indexes all five tables. The same clip is drawn
     * twice at layer 9000, at upperX/upperY with transform 0 and at lowerX/lowerY with transform
     * 3. Steps 0 and 1 share clip 0; steps 2, 3 and 4 use clips 1, 2 and 3.
     */
    public void drawFlash(int px, int py, int step) {
        byte[][] clips = {{0, 0, 56, 32}, {56, 0, 48, 30}, {60, 31, 42, 16}, {0, 32, 59, 32}};
        byte[] clipOrder = {0, 0, 1, 2, 3};
        byte[] upperX = {-20, -20, -16, -13, -19};
        byte[] upperY = {-18, -18, -18, -18, -18};
        byte[] lowerX = {-20, -20, -16, -13, -24};
        byte[] lowerY = {14, 14, 12, -2, 14};
        Collision.drawRegion(20, px + upperX[step], py + upperY[step], clips[clipOrder[step]], 36, 0, 9000);
        Collision.drawRegion(20, px + lowerX[step], py + lowerY[step], clips[clipOrder[step]], 36, 3, 9000);
        if (step >= clipOrder.length) {
            return;
        }
    }

    public void update() {
        MapScreen map = game.map;
        // Reset each tick; each handled state adds x and y back after any movement.
        shadowX = 0;
        shadowY = 0;
        // The countdown is static, so every actor's update lowers the same counter.
        if (recoverTimer > 0) {
            recoverTimer--;
        }
        // The state != 7 test keeps setState, which rewinds frame, from restarting the death
        // animation on every tick. A negative hp is also raised to 0 here.
        if (hp <= 0 && state != 7) {
            hp = 0;
            setState((byte) 7);
        }
        // Pools of 4 or less raise the red border flash at 1 hp, and larger pools raise it at 2.
        // It is set again on every such tick, so the border keeps pulsing; map.drawFlash clears it.
        if (maxHp <= 4) {
            if (hp <= 1) {
                map.showFlash = true;
            }
        } else if (hp <= 2) {
            map.showFlash = true;
        }
        // Animation and movement per role and state
        roleSwitch: switch (role) {
            // Every inner case ends in break roleSwitch, and so does the inner default, so role 0
            // never runs on into role 1's cases below.
            case 0:
                switch (state) {
                    // Walking: eight steps, each clip held for two ticks, with direction 3 drawing
                    // direction 2's clips flipped. Each tick moves one speed-sized step along the
                    // facing.
                    case 4:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{9, 9, 10, 10, 11, 11, 10, 10};
                                anchors = new byte[][]{{3, 4}, {3, 4}, {3, 3}, {3, 3}, {4, 3}, {4, 3}, {3, 3}, {3, 3}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{3, 3, 4, 4, 5, 5, 4, 4};
                                anchors = new byte[][]{{3, 2}, {3, 2}, {3, 2}, {3, 2}, {5, 3}, {5, 3}, {3, 2}, {3, 2}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{6, 6, 7, 7, 8, 8, 7, 7};
                                anchors = new byte[][]{{4, 3}, {4, 3}, {1, 2}, {1, 2}, {3, 3}, {3, 3}, {1, 2}, {1, 2}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{6, 6, 7, 7, 8, 8, 7, 7};
                                anchors = new byte[][]{{8, 3}, {8, 3}, {7, 2}, {7, 2}, {7, 3}, {7, 3}, {7, 2}, {7, 2}};
                                break;
                            default:
                                break;
                        }
                        // clipIndex is taken before move. If move hits something it calls
                        // setState(5), which sets frame to 0, so the anchors below come from the
                        // walk table's step 0 and the idle animation then starts at its step 1.
                        clipIndex = frames[frame];
                        // Each direction calls move on one axis and then sets canMoveX and
                        // canMoveY for that axis, replacing whatever move left in them.
                        if (direction == 1) {
                            move(0, speed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 0) {
                            move(0, -speed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 2) {
                            move(-speed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        } else if (direction == 3) {
                            move(speed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                        }
                        break roleSwitch;
                    // Idle: a 13-step loop with one anchor pair for every step. Directions 1 to 3
                    // switch to another clip on steps 9 and 12; direction 0 keeps clip 2
                    // throughout.
                    case 5:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
                                anchors = new byte[][]{{1, 2}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0, 12};
                                anchors = new byte[][]{{9, 2}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 13, 1, 1, 13};
                                anchors = new byte[][]{{1, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 13, 1, 1, 13};
                                anchors = new byte[][]{{6, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][0];
                        drawY = y - anchors[0][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                        }
                        break roleSwitch;
                    // Death: nine steps cycling clips 0, 1, 2, 1. The anchors here are one row of
                    // x offsets and one of y offsets, so they are read as [axis][frame].
                    case 7:
                        frames = new byte[]{0, 1, 2, 1, 0, 1, 2, 1, 0};
                        clipIndex = frames[frame];
                        anchors = new byte[][]{{9, 1, 1, 6, 9, 1, 1, 6, 9}, {2, 1, 2, 1, 2, 1, 2, 1, 2}};
                        // The effect is spawned once per death, on frame 1. Frames 3 and 7 draw
                        // flipped, so the body turns on those two ticks.
                        if (frame == 1) {
                            Game.spawnEffect(x - 9, y - 27, 4, 0);
                        }
                        if (frame != 3 && frame != 7) {
                            unflipped = true;
                        } else {
                            unflipped = false;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][frame];
                        drawY = y - anchors[1][frame];
                        // frame sticks on the last step, 8, which draw replaces with the sheet 33
                        // clip. While hp stays at or below 0, MainCanvas.setState(15) is called on
                        // this tick and every later one; if hp has been raised meanwhile, the
                        // actor simply stays on that step.
                        if (++frame >= frames.length) {
                            frame = frames.length - 1;
                            if (hp <= 0) {
                                MainCanvas.setState((byte) 15);
                            }
                        }
                        break roleSwitch;
                    // Strike: six steps, then idle. Direction 0 uses clips 22 to 25, direction 1
                    // clips 14 to 17, and directions 2 and 3 clips 18 to 21.
                    case 8:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{2, 22, 24, 25, 23, 2};
                                anchors = new byte[][]{{1, 2}, {1, 0}, {17, 1}, {17, 1}, {15, 1}, {1, 2}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{0, 14, 16, 17, 15, 0};
                                anchors = new byte[][]{{9, 2}, {5, 1}, {10, -13}, {2, -5}, {2, 1}, {9, 2}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{1, 18, 20, 21, 19, 1};
                                anchors = new byte[][]{{1, 1}, {4, 1}, {13, 1}, {12, 1}, {4, 1}, {1, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{1, 18, 20, 21, 19, 1};
                                anchors = new byte[][]{{6, 1}, {24, 1}, {7, 1}, {7, 1}, {7, 1}, {6, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        // move(0, 0) takes none of the four direction branches and passes neither
                        // the pit test nor the ledge test. It only applies the map clamp used when
                        // MainCanvas.currentState is 7.
                        move(0, 0);
                        canMoveY = false;
                        canMoveX = false;
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                            setState((byte) 5);
                        }
                        break roleSwitch;
                    // Pushing: each tick writes the grabbed block's position from x or y before
                    // move runs, so the block lags the actor by one step. The block's bottom is
                    // kept at y + 32 below or at y - 8 above, and its left x at x - 32 or x + 16
                    // beside the actor. Each direction moves toward the block's side.
                    case 10:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{41, 41, 42, 42, 41, 41, 42, 42};
                                anchors = new byte[][]{{1, 1, 0, 0, 1, 1, 0, 0}, {2, 2, 3, 3, 2, 2, 3, 3}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{39, 39, 40, 40, 39, 39, 40, 40};
                                anchors = new byte[][]{{0, 0, 1, 1, 0, 0, 1, 1}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{33, 33, 34, 34, 33, 33, 34, 34};
                                anchors = new byte[][]{{2, 2, 2, 2, 2, 2, 2, 2}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{33, 33, 34, 34, 33, 33, 34, 34};
                                anchors = new byte[][]{{7, 7, 5, 5, 7, 7, 5, 5}, {2, 2, 2, 2, 2, 2, 2, 2}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        if (direction == 1) {
                            MapScreen.actors[game.grabbedBlock][1] = y + 32;
                            move(0, pushSpeed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 0) {
                            MapScreen.actors[game.grabbedBlock][1] = y - 8;
                            move(0, -pushSpeed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 2) {
                            MapScreen.actors[game.grabbedBlock][0] = x - 32;
                            move(-pushSpeed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        } else if (direction == 3) {
                            MapScreen.actors[game.grabbedBlock][0] = x + 16;
                            move(pushSpeed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][frame];
                        drawY = y - anchors[1][frame];
                        if (++frame >= frames.length) {
                            frame = 0;
                            // A hit during a push only sets stopPending through onHit; the change
                            // to state 87 waits until the eight-step cycle ends.
                            if (stopPending) {
                                setState((byte) 87);
                                stopPending = false;
                            }
                        }
                        break roleSwitch;
                    // Pulling: the block is placed on the same side as in state 10, but the sign
                    // of the move is reversed, so with direction 1 the actor moves up and the
                    // block below trails it.
                    case 11:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{41, 41, 42, 42, 41, 41, 42, 42};
                                anchors = new byte[][]{{1, 1, 0, 0, 1, 1, 0, 0}, {2, 2, 3, 3, 2, 2, 3, 3}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{38, 38, 37, 37, 38, 38, 37, 37};
                                anchors = new byte[][]{{0, 0, 1, 1, 0, 0, 1, 1}, {3, 3, 1, 1, 3, 3, 1, 1}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{36, 36, 35, 35, 36, 36, 35, 35};
                                anchors = new byte[][]{{2, 2, 2, 2, 2, 2, 2, 2}, {1, 1, 1, 1, 1, 1, 1, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{36, 36, 35, 35, 36, 36, 35, 35};
                                anchors = new byte[][]{{2, 2, 1, 1, 2, 2, 1, 1}, {1, 1, 1, 1, 1, 1, 1, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        if (direction == 1) {
                            MapScreen.actors[game.grabbedBlock][1] = y + 32;
                            move(0, -pushSpeed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 0) {
                            MapScreen.actors[game.grabbedBlock][1] = y - 8;
                            move(0, pushSpeed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 2) {
                            MapScreen.actors[game.grabbedBlock][0] = x - 32;
                            move(pushSpeed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        } else if (direction == 3) {
                            MapScreen.actors[game.grabbedBlock][0] = x + 16;
                            move(-pushSpeed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][frame];
                        drawY = y - anchors[1][frame];
                        if (++frame >= frames.length) {
                            frame = 0;
                            if (stopPending) {
                                setState((byte) 87);
                                stopPending = false;
                            }
                        }
                        break roleSwitch;
                    // State 12 lasts fourteen steps and ends idle facing up. From step 5 to 10 the
                    // anchors raise the drawn pose about 11 pixels per step; step 11 moves y up by
                    // 65 while the anchor falls back, so the picture barely jumps: step 10 draws
                    // at y - 66, step 11 at (y - 65) - 2 = y - 67.
                    case 12:
                        {
                            unflipped = true;
                            frames = new byte[]{2, 26, 26, 26, 26, 27, 28, 27, 28, 27, 28, 26, 26, 2};
                            byte[] climb = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -65, 0, 0};
                            anchors = new byte[][]{{1, 2}, {5, 2}, {5, 2}, {5, 2}, {5, 2}, {12, 11}, {11, 22}, {12, 33},
                                    {11, 44}, {12, 55}, {11, 66}, {5, 2}, {5, 2}, {1, 2}};
                            clipIndex = frames[frame];
                            y += climb[frame];
                            canMoveY = true;
                            shadowX += x;
                            shadowY += y;
                            drawX = x - anchors[frame][0];
                            drawY = y - anchors[frame][1];
                            if (++frame >= frames.length) {
                                frame = 0;
                                direction = 0;
                                setState((byte) 5);
                            }
                            break roleSwitch;
                        }
                    // State 13, entered from move's pit test: step 5 adds 64 to y while its anchor
                    // is 65, so the pose stays at y - 1 as before. The anchors then shrink through
                    // 52, 37, 24 and 11, sliding the picture down to the new position. It ends
                    // idle facing down.
                    case 13:
                        {
                            unflipped = true;
                            frames = new byte[]{0, 30, 30, 30, 30, 29, 29, 29, 29, 29, 30, 30, 0};
                            byte[] drop = {0, 0, 0, 0, 0, 64, 0, 0, 0, 0, 0, 0, 0};
                            anchors = new byte[][]{{9, 2}, {11, 1}, {11, 1}, {11, 1}, {11, 1}, {14, 65}, {14, 52},
                                    {14, 37}, {14, 24}, {14, 11}, {11, -2}, {11, -2}, {9, 2}};
                            clipIndex = frames[frame];
                            y += drop[frame];
                            canMoveY = true;
                            shadowX += x;
                            shadowY += y;
                            drawX = x - anchors[frame][0];
                            drawY = y - anchors[frame][1];
                            if (++frame >= frames.length) {
                                frame = 0;
                                direction = 1;
                                setState((byte) 5);
                            }
                            break roleSwitch;
                        }
                    // State 17: drawStunStars draws from update rather than draw, and frame only
                    // counts ticks; drawX and drawY keep their last values and draw skips the
                    // body. On the thirtieth tick an effect is spawned, the actor goes idle and
                    // the shared recoverTimer starts at 30.
                    case 17:
                        drawStunStars(x, y, (byte) 0);
                        shadowX += x;
                        shadowY += y;
                        if (++frame >= 30) {
                            Game.spawnEffect(x - 6, y + 4, 14, 0);
                            setState((byte) 5);
                            recoverTimer = 30;
                        }
                        break roleSwitch;
                    // State 20 is the ledge hop. Step 5 shifts x by 35 and y by 32 at once while
                    // the anchors change with it: for direction 2 the picture goes from x - 12 to
                    // (x - 35) + 14 = x - 21, and the following steps ease the anchors back toward
                    // the new position.
                    case 20:
                        {
                            frames = new byte[]{1, 32, 32, 32, 32, 31, 31, 31, 32, 32, 1};
                            // Single-entry defaults; directions 2 and 3, the only ones move enters
                            // this state with, replace them with eleven-step tables.
                            byte[] shiftY = {0};
                            byte[] shiftX = {0};
                            switch (direction) {
                                case 2:
                                    unflipped = true;
                                    shiftX = new byte[]{0, 0, 0, 0, 0, -35, 0, 0, 0, 0, 0};
                                    shiftY = new byte[]{0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0};
                                    anchors = new byte[][]{{1, 1}, {12, 1}, {12, 1}, {12, 1}, {12, 1}, {-14, 38},
                                            {-6, 20}, {-3, 8}, {12, 1}, {12, 1}, {1, 1}};
                                    break;
                                case 3:
                                    unflipped = false;
                                    shiftX = new byte[]{0, 0, 0, 0, 0, 35, 0, 0, 0, 0, 0};
                                    shiftY = new byte[]{0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0};
                                    anchors = new byte[][]{{6, 1}, {10, 1}, {10, 1}, {10, 1}, {10, 1}, {30, 38}, {22, 20},
                                            {19, 8}, {10, 1}, {10, 1}, {6, 1}};
                                    break;
                                default:
                                    break;
                            }
                            clipIndex = frames[frame];
                            x += shiftX[frame];
                            y += shiftY[frame];
                            canMoveY = true;
                            canMoveX = true;
                            shadowX += x;
                            shadowY += y;
                            drawX = x - anchors[frame][0];
                            drawY = y - anchors[frame][1];
                            if (++frame >= frames.length) {
                                frame = 0;
                                switch (direction) {
                                    case 2:
                                        direction = 2;
                                        break;
                                    case 3:
                                        direction = 3;
                                        break;
                                    default:
                                        break;
                                }
                                setState((byte) 5);
                            }
                            break roleSwitch;
                        }
                    // State 21: eight steps. On step 5 a type 4 shot is added one tile ahead in
                    // the facing direction with 8 pixels per tick of velocity; updateEffects moves
                    // it 15 times before removing it, so an unobstructed shot covers 120 pixels.
                    case 21:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{2, 22, 22, 22, 22, 25, 23, 2};
                                anchors = new byte[][]{{1, 2}, {1, 0}, {1, 0}, {1, 0}, {1, 0}, {17, 1}, {15, 1}, {1, 2}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{0, 14, 14, 14, 14, 17, 15, 0};
                                anchors = new byte[][]{{9, 2}, {5, 1}, {5, 1}, {5, 1}, {5, 1}, {2, -5}, {2, 1}, {9, 2}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{1, 18, 18, 18, 18, 21, 19, 1};
                                anchors = new byte[][]{{1, 1}, {4, 1}, {4, 1}, {4, 1}, {4, 1}, {12, 1}, {4, 1}, {1, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{1, 18, 18, 18, 18, 21, 19, 1};
                                anchors = new byte[][]{{6, 1}, {24, 1}, {24, 1}, {24, 1}, {24, 1}, {7, 1}, {7, 1}, {6, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        canMoveY = false;
                        canMoveX = false;
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (frame == 5) {
                            switch (direction) {
                                case 0:
                                    addEffect(x, y - 8, 4, 0, 0, -8, 16, 16, 0, 0);
                                    break;
                                case 1:
                                    addEffect(x, y + 8, 4, 1, 0, 8, 16, 16, 0, 0);
                                    break;
                                case 2:
                                    addEffect(x - 16, y, 4, 2, -8, 0, 16, 16, 0, 0);
                                    break;
                                case 3:
                                    addEffect(x + 16, y, 4, 3, 8, 0, 16, 16, 0, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (++frame >= frames.length) {
                            frame = 0;
                            setState((byte) 5);
                        }
                        break roleSwitch;
                    // Role 0's state 22: a four-step pose whose anchors are added to x and y
                    // rather than subtracted, so a negative anchor here moves the picture left or
                    // up.
                    case 22:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{47, 48, 47, 48};
                                anchors = new byte[][]{{-3, -2, -3, -2}, {-1, -1, -1, -1}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{43, 44, 43, 44};
                                anchors = new byte[][]{{-3, -3, -3, -3}, {3, 3, 3, 3}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{45, 46, 45, 46};
                                anchors = new byte[][]{{-5, -5, -5, -5}, {1, 1, 1, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{45, 46, 45, 46};
                                anchors = new byte[][]{{-2, -2, -2, -2}, {1, 1, 1, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        shadowX += x;
                        shadowY += y;
                        drawX = x + anchors[0][frame];
                        drawY = y + anchors[1][frame];
                        if (++frame >= frames.length) {
                            setState((byte) 5);
                        }
                        break roleSwitch;
                    // State 24: five steps facing down. Each tick calls drawFlash with frame 0 to
                    // 4 as its step, and draw skips the body meanwhile.
                    case 24:
                        unflipped = true;
                        frames = new byte[]{0, 0, 0, 0, 0};
                        anchors = new byte[][]{{9, 2}};
                        clipIndex = frames[frame];
                        direction = 1;
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][0];
                        drawY = y - anchors[0][1];
                        drawFlash(x, y, frame);
                        if (++frame >= frames.length) {
                            frame = 0;
                            setState((byte) 5);
                        }
                        break roleSwitch;
                    // Holding (state 87): no frame advance; the block is pinned each tick at the
                    // same offsets as pushing and pulling. handleKey leaves it: a key along the
                    // held axis starts state 10 or 11, and fire can release to idle.
                    case 87:
                        switch (direction) {
                            case 0:
                                {
                                    unflipped = true;
                                    clipIndex = 42;
                                    anchors = new byte[][]{{1, 0}};
                                    MapScreen.actors[game.grabbedBlock][1] = y - 8;
                                    break;
                                }
                            case 1:
                                {
                                    unflipped = true;
                                    clipIndex = 37;
                                    anchors = new byte[][]{{1, 1}};
                                    MapScreen.actors[game.grabbedBlock][1] = y + 32;
                                    break;
                                }
                            case 2:
                                {
                                    unflipped = true;
                                    clipIndex = 35;
                                    anchors = new byte[][]{{3, 1}};
                                    MapScreen.actors[game.grabbedBlock][0] = x - 32;
                                    break;
                                }
                            case 3:
                                {
                                    unflipped = false;
                                    clipIndex = 35;
                                    anchors = new byte[][]{{1, 1}};
                                    MapScreen.actors[game.grabbedBlock][0] = x + 16;
                                    break;
                                }
                            default:
                                break;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][0];
                        drawY = y - anchors[0][1];
                        break roleSwitch;
                    default:
                        break roleSwitch;
                }
            // Role 1 follows role 0's layout with its own clips and anchors, has no state 12 and
            // adds state 14.
            case 1:
                switch (state) {
                    // Role 1 walks exactly as role 0 does; only the clips and anchors differ.
                    case 4:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{14, 14, 15, 15, 16, 16, 15, 15};
                                anchors = new byte[][]{{1, 2}, {1, 2}, {2, 2}, {2, 2}, {1, 2}, {1, 2}, {2, 2}, {2, 2}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{8, 8, 9, 9, 10, 10, 9, 9};
                                anchors = new byte[][]{{4, 1}, {4, 1}, {5, 2}, {5, 2}, {4, 2}, {4, 2}, {5, 2}, {5, 2}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{11, 11, 12, 12, 13, 13, 12, 12};
                                anchors = new byte[][]{{3, 4}, {3, 4}, {3, 1}, {3, 1}, {15, 3}, {15, 3}, {3, 1}, {3, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{11, 11, 12, 12, 13, 13, 12, 12};
                                anchors = new byte[][]{{3, 4}, {3, 4}, {-1, 1}, {-1, 1}, {3, 3}, {3, 3}, {-1, 1}, {-1, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        if (direction == 1) {
                            move(0, speed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 0) {
                            move(0, -speed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 2) {
                            move(-speed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        } else if (direction == 3) {
                            move(speed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                        }
                        break roleSwitch;
                    case 5:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
                                anchors = new byte[][]{{2, 2}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                                anchors = new byte[][]{{2, 1}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
                                anchors = new byte[][]{{9, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
                                anchors = new byte[][]{{-1, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][0];
                        drawY = y - anchors[0][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                        }
                        break roleSwitch;
                    // Role 1's death anchors are stored one {x, y} pair per step, unlike role 0's
                    // per-axis rows.
                    case 7:
                        frames = new byte[]{0, 2, 4, 2, 0, 2, 4, 2, 0};
                        clipIndex = frames[frame];
                        anchors = new byte[][]{{2, 1}, {9, 1}, {2, 2}, {-1, 1}, {2, 1}, {9, 1}, {2, 2}, {-1, 1}, {2, 1}};
                        if (frame != 3 && frame != 7) {
                            unflipped = true;
                        } else {
                            unflipped = false;
                        }
                        if (frame == 1) {
                            Game.spawnEffect(x - 9, y - 28, 4, 0);
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            frame = frames.length - 1;
                            if (hp <= 0) {
                                MainCanvas.setState((byte) 15);
                            }
                        }
                        break roleSwitch;
                    // Role 1's strike lasts nine steps and holds its second clip for four ticks;
                    // setHitBox knows its clips 19, 23 and 27.
                    case 8:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{4, 25, 25, 25, 25, 27, 28, 26, 4};
                                anchors = new byte[][]{{2, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {17, 2}, {15, 2}, {12, 2},
                                        {2, 2}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{0, 17, 17, 17, 17, 19, 20, 18, 0};
                                anchors = new byte[][]{{2, 1}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, {9, -5}, {0, 2}, {0, 2},
                                        {2, 1}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{2, 21, 21, 21, 21, 23, 24, 22, 2};
                                anchors = new byte[][]{{9, 1}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, {23, 1}, {19, 1}, {14, 1},
                                        {9, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{2, 21, 21, 21, 21, 23, 24, 22, 2};
                                anchors = new byte[][]{{-1, 1}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {4, 1}, {4, 1}, {4, 1},
                                        {-1, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        move(0, 0);
                        canMoveY = false;
                        canMoveX = false;
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                            setState((byte) 5);
                        }
                        break roleSwitch;
                    // Role 1 pushes with a four-step cycle and per-step anchors, so a pending stop
                    // takes effect sooner than in role 0's eight-step cycle.
                    case 10:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{38, 38, 37, 37};
                                anchors = new byte[][]{{1, 2}, {1, 2}, {1, 2}, {1, 2}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{29, 29, 30, 30};
                                anchors = new byte[][]{{1, 2}, {1, 2}, {1, 2}, {1, 2}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{34, 34, 33, 33};
                                anchors = new byte[][]{{9, 1}, {9, 1}, {9, 1}, {9, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{34, 34, 33, 33};
                                anchors = new byte[][]{{5, 1}, {5, 1}, {5, 1}, {5, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        if (direction == 1) {
                            MapScreen.actors[game.grabbedBlock][1] = y + 32;
                            move(0, pushSpeed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 0) {
                            MapScreen.actors[game.grabbedBlock][1] = y - 8;
                            move(0, -pushSpeed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 2) {
                            MapScreen.actors[game.grabbedBlock][0] = x - 32;
                            move(-pushSpeed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        } else if (direction == 3) {
                            MapScreen.actors[game.grabbedBlock][0] = x + 16;
                            move(pushSpeed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                            if (stopPending) {
                                setState((byte) 87);
                                stopPending = false;
                            }
                        }
                        break roleSwitch;
                    case 11:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{38, 38, 37, 37};
                                anchors = new byte[][]{{1, 2}, {1, 2}, {1, 2}, {1, 2}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{32, 32, 31, 31};
                                anchors = new byte[][]{{1, 2}, {1, 2}, {1, 2}, {1, 2}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{36, 36, 35, 35};
                                anchors = new byte[][]{{7, 1}, {7, 1}, {7, 1}, {7, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{36, 36, 35, 35};
                                anchors = new byte[][]{{5, 1}, {5, 1}, {5, 1}, {5, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        if (direction == 1) {
                            MapScreen.actors[game.grabbedBlock][1] = y + 32;
                            move(0, -pushSpeed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 0) {
                            MapScreen.actors[game.grabbedBlock][1] = y - 8;
                            move(0, pushSpeed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 2) {
                            MapScreen.actors[game.grabbedBlock][0] = x - 32;
                            move(pushSpeed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        } else if (direction == 3) {
                            MapScreen.actors[game.grabbedBlock][0] = x + 16;
                            move(-pushSpeed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                            if (stopPending) {
                                setState((byte) 87);
                                stopPending = false;
                            }
                        }
                        break roleSwitch;
                    // The same pit fall as role 0 with role 1's clips; the step 5 anchor of 61
                    // against the 64-pixel jump draws the pose 3 pixels lower on that tick.
                    case 13:
                        {
                            unflipped = true;
                            frames = new byte[]{0, 40, 40, 40, 40, 39, 39, 39, 39, 39, 40, 40, 0};
                            byte[] drop = {0, 0, 0, 0, 0, 64, 0, 0, 0, 0, 0, 0, 0};
                            anchors = new byte[][]{{6, 2}, {11, 1}, {11, 1}, {11, 1}, {11, 1}, {4, 61}, {4, 46}, {4, 35},
                                    {4, 21}, {4, 8}, {11, 1}, {11, 1}, {6, 2}};
                            clipIndex = frames[frame];
                            y += drop[frame];
                            canMoveY = true;
                            shadowX += x;
                            shadowY += y;
                            drawX = x - anchors[frame][0];
                            drawY = y - anchors[frame][1];
                            if (++frame >= frames.length) {
                                frame = 0;
                                direction = 1;
                                setState((byte) 5);
                            }
                            break roleSwitch;
                        }
                    // State 14 holds one flipped clip at a fixed offset with no frame count.
                    // handleKey ends it through fire only when map.isGuardNear() is false.
                    case 14:
                        unflipped = false;
                        clipIndex = 6;
                        shadowX += x;
                        shadowY += y;
                        drawX = x - 6;
                        drawY = y - 2;
                        break roleSwitch;
                    case 17:
                        drawStunStars(x, y, (byte) 1);
                        shadowX += x;
                        shadowY += y;
                        if (++frame >= 30) {
                            Game.spawnEffect(x - 6, y + 4, 14, 0);
                            setState((byte) 5);
                            recoverTimer = 30;
                        }
                        break roleSwitch;
                    // Roles 1 and 2 hop 34 pixels sideways, one less than role 0's 35; the
                    // vertical shift is 32 for all three.
                    case 20:
                        {
                            frames = new byte[]{2, 41, 41, 41, 41, 42, 42, 42, 41, 41, 2};
                            byte[] shiftY = {0};
                            byte[] shiftX = {0};
                            switch (direction) {
                                case 2:
                                    unflipped = true;
                                    shiftX = new byte[]{0, 0, 0, 0, 0, -34, 0, 0, 0, 0, 0};
                                    shiftY = new byte[]{0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0};
                                    anchors = new byte[][]{{9, 2}, {6, 2}, {6, 2}, {6, 2}, {6, 2}, {-19, 37}, {-6, 24},
                                            {0, 10}, {6, 2}, {6, 2}, {9, 2}};
                                    break;
                                case 3:
                                    unflipped = false;
                                    shiftX = new byte[]{0, 0, 0, 0, 0, 34, 0, 0, 0, 0, 0};
                                    shiftY = new byte[]{0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0};
                                    anchors = new byte[][]{{3, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {29, 37}, {16, 24},
                                            {10, 10}, {0, 2}, {0, 2}, {3, 2}};
                                    break;
                                default:
                                    break;
                            }
                            clipIndex = frames[frame];
                            x += shiftX[frame];
                            y += shiftY[frame];
                            canMoveY = true;
                            canMoveX = true;
                            shadowX += x;
                            shadowY += y;
                            drawX = x - anchors[frame][0];
                            drawY = y - anchors[frame][1];
                            if (++frame >= frames.length) {
                                frame = 0;
                                switch (direction) {
                                    case 2:
                                        direction = 2;
                                        break;
                                    case 3:
                                        direction = 3;
                                        break;
                                    default:
                                        break;
                                }
                                setState((byte) 5);
                            }
                            break roleSwitch;
                        }
                    // Role 1's state 21: sixteen steps, adding a type 89 shot on step 2 one tile
                    // ahead (16 below y for direction 1). updateEffects carries it 32 pixels out,
                    // holds it for four ticks and brings it back.
                    case 21:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{4, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 4};
                                anchors = new byte[][]{{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2},
                                        {2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{0, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 0};
                                anchors = new byte[][]{{2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2},
                                        {1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{2, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2};
                                anchors = new byte[][]{{9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 9},
                                        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{2, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 2};
                                anchors = new byte[][]{{-1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, -1},
                                        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        canMoveY = false;
                        canMoveX = false;
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][frame];
                        drawY = y - anchors[1][frame];
                        if (frame == 2) {
                            switch (direction) {
                                case 0:
                                    addEffect(x, y - 8, 89, 0, 0, -8, 16, 16, 0, 0);
                                    break;
                                case 1:
                                    addEffect(x, y + 16, 89, 1, 0, 8, 16, 16, 0, 0);
                                    break;
                                case 2:
                                    addEffect(x - 16, y, 89, 2, -8, 0, 16, 16, 0, 0);
                                    break;
                                case 3:
                                    addEffect(x + 16, y, 89, 3, 8, 0, 16, 16, 0, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (++frame >= frames.length) {
                            frame = 0;
                            setState((byte) 5);
                        }
                        break roleSwitch;
                    // Role 1's state 22: on step 1 spellActive is set and an orb, effect type 49,
                    // is added with its start angle in slot 4 (0, 180, 90 or 270 degrees by
                    // facing) and its orbit centre, 56 pixels ahead of the spawn point, in slots 6
                    // and 7.
                    case 22:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                clipIndex = 7;
                                anchors = new byte[][]{{2, 1}};
                                break;
                            case 1:
                                unflipped = true;
                                clipIndex = 5;
                                anchors = new byte[][]{{3, 2}};
                                break;
                            case 2:
                                unflipped = true;
                                clipIndex = 6;
                                anchors = new byte[][]{{8, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                clipIndex = 6;
                                anchors = new byte[][]{{3, 1}};
                                break;
                            default:
                                break;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][0];
                        drawY = y - anchors[0][1];
                        if (frame == 1) {
                            spellActive = true;
                            switch (direction) {
                                case 0:
                                    addEffect(x + 8, y - 8 - 8, 49, 0, 0, 0, x + 8, y - 8 - 8 - 56, 0, 0);
                                    break;
                                case 1:
                                    addEffect(x + 8, y + 16 - 8, 49, 0, 180, 0, x + 8, y + 16 - 8 + 56, 0, 0);
                                    break;
                                case 2:
                                    addEffect(x - 16 + 8, y - 8, 49, 0, 90, 0, x - 16 + 8 - 56, y - 8, 0, 0);
                                    break;
                                case 3:
                                    addEffect(x + 16 + 8, y - 8, 49, 0, 270, 0, x + 16 + 8 + 56, y - 8, 0, 0);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Holds the cast pose until the orbiting spell has finished
                        if (++frame >= 5) {
                            // frame is pinned at 5, so the step 1 spawn happens once. The orb
                            // lasts at most 36 ticks, a full turn at 10 degrees per tick, before
                            // it clears spellActive.
                            frame = 5;
                            if (!spellActive) {
                                setState((byte) 5);
                            }
                        }
                        break roleSwitch;
                    case 24:
                        unflipped = true;
                        frames = new byte[]{0, 0, 0, 0, 0};
                        anchors = new byte[][]{{6, 2}};
                        clipIndex = frames[frame];
                        direction = 1;
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][0];
                        drawY = y - anchors[0][1];
                        drawFlash(x, y, frame);
                        if (++frame >= frames.length) {
                            frame = 0;
                            setState((byte) 5);
                        }
                        break roleSwitch;
                    case 87:
                        switch (direction) {
                            case 0:
                                {
                                    unflipped = true;
                                    clipIndex = 37;
                                    anchors = new byte[][]{{1, 2}};
                                    MapScreen.actors[game.grabbedBlock][1] = y - 8;
                                    break;
                                }
                            case 1:
                                {
                                    unflipped = true;
                                    clipIndex = 31;
                                    anchors = new byte[][]{{1, 2}};
                                    MapScreen.actors[game.grabbedBlock][1] = y + 32;
                                    break;
                                }
                            case 2:
                                {
                                    unflipped = true;
                                    clipIndex = 35;
                                    anchors = new byte[][]{{7, 1}};
                                    MapScreen.actors[game.grabbedBlock][0] = x - 32;
                                    break;
                                }
                            case 3:
                                {
                                    unflipped = false;
                                    clipIndex = 35;
                                    anchors = new byte[][]{{5, 1}};
                                    MapScreen.actors[game.grabbedBlock][0] = x + 16;
                                    break;
                                }
                            default:
                                break;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][0];
                        drawY = y - anchors[0][1];
                        break roleSwitch;
                    default:
                        break roleSwitch;
                }
            // Role 2 has states 9 and 21 for the cast effect, 22 for healing and 34 and 35 for
            // path planning, and no states 12 or 14.
            case 2:
                switch (state) {
                    case 4:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{13, 13, 11, 11, 12, 12, 11, 11};
                                anchors = new byte[][]{{0, 0}, {0, 0}, {2, 5}, {2, 5}, {2, 0}, {2, 0}, {2, 5}, {2, 5}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{6, 6, 5, 5, 7, 7, 5, 5};
                                anchors = new byte[][]{{-1, 1}, {-1, 1}, {1, 3}, {1, 3}, {3, 1}, {3, 1}, {1, 3}, {1, 3}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{8, 8, 9, 9, 10, 10, 9, 9};
                                anchors = new byte[][]{{2, 2}, {2, 2}, {0, 1}, {0, 1}, {2, 3}, {2, 3}, {0, 1}, {0, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{8, 8, 9, 9, 10, 10, 9, 9};
                                anchors = new byte[][]{{2, 2}, {2, 2}, {-1, 1}, {-1, 1}, {1, 3}, {1, 3}, {-1, 1}, {-1, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        if (direction == 1) {
                            move(0, speed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 0) {
                            move(0, -speed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 2) {
                            move(-speed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        } else if (direction == 3) {
                            move(speed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                        }
                        break roleSwitch;
                    case 5:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
                                anchors = new byte[][]{{1, 2}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};
                                anchors = new byte[][]{{1, 2}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
                                anchors = new byte[][]{{-1, 2}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 3};
                                anchors = new byte[][]{{0, 2}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][0];
                        drawY = y - anchors[0][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                        }
                        break roleSwitch;
                    // Role 2's death uses a single anchor pair for all nine steps.
                    case 7:
                        frames = new byte[]{0, 2, 4, 2, 0, 2, 4, 2, 0};
                        clipIndex = frames[frame];
                        anchors = new byte[][]{{1, 2}};
                        if (frame != 3 && frame != 7) {
                            unflipped = true;
                        } else {
                            unflipped = false;
                        }
                        if (frame == 1) {
                            Game.spawnEffect(x - 9, y - 27, 4, 0);
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][0];
                        drawY = y - anchors[0][1];
                        if (++frame >= frames.length) {
                            frame = frames.length - 1;
                            if (hp <= 0) {
                                MainCanvas.setState((byte) 15);
                            }
                        }
                        break roleSwitch;
                    // Role 2's strike lasts ten steps; its clips 24 (down), 30 (up) and 35
                    // (sideways) are the ones setHitBox knows for role 2.
                    case 8:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{4, 27, 28, 27, 28, 30, 31, 32, 29, 4};
                                anchors = new byte[][]{{1, 2}, {0, -1}, {0, -1}, {0, -1}, {0, -1}, {2, -2}, {2, -2},
                                        {2, -2}, {2, -2}, {1, 2}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{0, 21, 22, 21, 22, 24, 25, 26, 23, 0};
                                anchors = new byte[][]{{1, 2}, {3, 0}, {4, 0}, {3, 0}, {4, 0}, {0, -35}, {0, -30},
                                        {0, -38}, {0, 0}, {1, 2}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{2, 46, 33, 46, 33, 35, 36, 37, 34, 2};
                                anchors = new byte[][]{{-1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {43, 2}, {40, 2}, {41, 2},
                                        {4, 2}, {-1, 2}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{2, 46, 33, 46, 33, 35, 36, 37, 34, 2};
                                anchors = new byte[][]{{0, 2}, {8, 2}, {8, 2}, {8, 2}, {8, 2}, {7, 2}, {7, 2}, {7, 2},
                                        {7, 2}, {0, 2}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        move(0, 0);
                        canMoveY = false;
                        canMoveX = false;
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                            setState((byte) 5);
                        }
                        break roleSwitch;
                    // Role 2's states 9 and 21 share one pose facing down. drawCastEffect both draws
                    // the effect and moves state 21 on to state 22 when its sequence ends.
                    case 9:
                    case 21:
                        unflipped = true;
                        direction = 1;
                        shadowX += x;
                        shadowY += y;
                        clipIndex = 14;
                        drawX = x - 3;
                        drawY = y - 2;
                        // This draws from update, so the cast effect appears whenever update runs,
                        // separately from draw.
                        drawCastEffect(x, y);
                        break roleSwitch;
                    // Role 2's push and pull use four-step cycles with per-step anchors, like role
                    // 1's.
                    case 10:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{45, 45, 44, 44};
                                anchors = new byte[][]{{2, 2}, {2, 2}, {2, 1}, {2, 1}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{43, 43, 42, 42};
                                anchors = new byte[][]{{0, 2}, {0, 2}, {0, 1}, {0, 1}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{38, 38, 39, 39};
                                anchors = new byte[][]{{4, 2}, {4, 2}, {5, 1}, {5, 1}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{38, 38, 39, 39};
                                anchors = new byte[][]{{8, 2}, {8, 2}, {5, 1}, {5, 1}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        if (direction == 1) {
                            MapScreen.actors[game.grabbedBlock][1] = y + 32;
                            move(0, pushSpeed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 0) {
                            MapScreen.actors[game.grabbedBlock][1] = y - 8;
                            move(0, -pushSpeed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 2) {
                            MapScreen.actors[game.grabbedBlock][0] = x - 32;
                            move(-pushSpeed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        } else if (direction == 3) {
                            MapScreen.actors[game.grabbedBlock][0] = x + 16;
                            move(pushSpeed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                            if (stopPending) {
                                setState((byte) 87);
                                stopPending = false;
                            }
                        }
                        break roleSwitch;
                    case 11:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{45, 45, 44, 44};
                                anchors = new byte[][]{{2, 2}, {2, 2}, {2, 1}, {2, 1}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{43, 43, 42, 42};
                                anchors = new byte[][]{{0, 2}, {0, 2}, {0, 1}, {0, 1}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{40, 40, 41, 41};
                                anchors = new byte[][]{{1, 2}, {1, 2}, {1, 2}, {1, 2}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{40, 40, 41, 41};
                                anchors = new byte[][]{{3, 2}, {3, 2}, {3, 2}, {3, 2}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        if (direction == 1) {
                            MapScreen.actors[game.grabbedBlock][1] = y + 32;
                            move(0, -pushSpeed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 0) {
                            MapScreen.actors[game.grabbedBlock][1] = y - 8;
                            move(0, pushSpeed);
                            canMoveX = false;
                            canMoveY = true;
                        } else if (direction == 2) {
                            MapScreen.actors[game.grabbedBlock][0] = x - 32;
                            move(pushSpeed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        } else if (direction == 3) {
                            MapScreen.actors[game.grabbedBlock][0] = x + 16;
                            move(-pushSpeed, 0);
                            canMoveX = true;
                            canMoveY = false;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                            if (stopPending) {
                                setState((byte) 87);
                                stopPending = false;
                            }
                        }
                        break roleSwitch;
                    case 13:
                        {
                            unflipped = true;
                            frames = new byte[]{0, 18, 18, 18, 18, 17, 17, 17, 17, 17, 18, 18, 0};
                            byte[] drop = {0, 0, 0, 0, 0, 64, 0, 0, 0, 0, 0, 0, 0};
                            anchors = new byte[][]{{0, 1}, {5, 3}, {5, 3}, {5, 3}, {5, 3}, {4, 57}, {4, 44}, {4, 35},
                                    {4, 28}, {4, 10}, {5, 3}, {5, 3}, {0, 1}};
                            clipIndex = frames[frame];
                            y += drop[frame];
                            canMoveY = true;
                            shadowX += x;
                            shadowY += y;
                            drawX = x - anchors[frame][0];
                            drawY = y - anchors[frame][1];
                            if (++frame >= frames.length) {
                                frame = 0;
                                direction = 1;
                                setState((byte) 5);
                            }
                            break roleSwitch;
                        }
                    case 17:
                        drawStunStars(x, y, (byte) 2);
                        shadowX += x;
                        shadowY += y;
                        if (++frame >= 30) {
                            Game.spawnEffect(x - 6, y + 4, 14, 0);
                            setState((byte) 5);
                            recoverTimer = 30;
                        }
                        break roleSwitch;
                    case 20:
                        {
                            frames = new byte[]{2, 20, 20, 20, 20, 19, 19, 19, 20, 20, 2};
                            byte[] shiftY = {0};
                            byte[] shiftX = {0};
                            switch (direction) {
                                case 2:
                                    unflipped = true;
                                    shiftX = new byte[]{0, 0, 0, 0, 0, -34, 0, 0, 0, 0, 0};
                                    shiftY = new byte[]{0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0};
                                    anchors = new byte[][]{{0, 1}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, {-16, 34}, {-7, 24},
                                            {-1, 8}, {2, 2}, {2, 2}, {0, 1}};
                                    break;
                                case 3:
                                    unflipped = false;
                                    shiftX = new byte[]{0, 0, 0, 0, 0, 34, 0, 0, 0, 0, 0};
                                    shiftY = new byte[]{0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0};
                                    anchors = new byte[][]{{0, 1}, {4, 2}, {4, 2}, {4, 2}, {4, 2}, {20, 34}, {11, 24},
                                            {5, 8}, {4, 2}, {4, 2}, {0, 1}};
                                    break;
                                default:
                                    break;
                            }
                            clipIndex = frames[frame];
                            x += shiftX[frame];
                            y += shiftY[frame];
                            canMoveY = true;
                            canMoveX = true;
                            shadowX += x;
                            shadowY += y;
                            drawX = x - anchors[frame][0];
                            drawY = y - anchors[frame][1];
                            if (++frame >= frames.length) {
                                frame = 0;
                                switch (direction) {
                                    case 2:
                                        direction = 2;
                                        break;
                                    case 3:
                                        direction = 3;
                                        break;
                                    default:
                                        break;
                                }
                                setState((byte) 5);
                            }
                            break roleSwitch;
                        }
                    // Closing pose after the cast: five steps facing down, after which the effect
                    // is spawned and the heal below runs.
                    case 22:
                        unflipped = true;
                        direction = 1;
                        frames = new byte[]{15, 15, 16, 16, 0};
                        clipIndex = frames[frame];
                        anchors = new byte[][]{{1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}};
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            // This runs once, on the tick frame passes the fifth step; setState
                            // then rewinds frame.
                            Game.spawnEffect(x - 6, y - 9, 3, 0);
                            // Restores every party member to full health
                            for (int i = 0; i < game.sprites.length; i++) {
                                game.sprites[i].hp = game.sprites[i].maxHp;
                            }
                            frame = 0;
                            setState((byte) 5);
                        }
                        break roleSwitch;
                    case 24:
                        unflipped = true;
                        frames = new byte[]{0, 0, 0, 0, 0};
                        anchors = new byte[][]{{1, 2}};
                        clipIndex = frames[frame];
                        direction = 1;
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][0];
                        drawY = y - anchors[0][1];
                        drawFlash(x, y, frame);
                        if (++frame >= frames.length) {
                            frame = 0;
                            setState((byte) 5);
                        }
                        break roleSwitch;
                    // State 34, entered from handleKey when snapToTile succeeds: a two-step loop
                    // with both movement flags cleared, held until fire confirms the path.
                    case 34:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{27, 28};
                                anchors = new byte[][]{{0, -1}, {0, -1}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{21, 22};
                                anchors = new byte[][]{{3, 0}, {4, 0}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{46, 33};
                                anchors = new byte[][]{{1, 2}, {1, 2}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{46, 33};
                                anchors = new byte[][]{{8, 2}, {8, 2}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        canMoveY = false;
                        canMoveX = false;
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[frame][0];
                        drawY = y - anchors[frame][1];
                        if (++frame >= frames.length) {
                            frame = 0;
                        }
                        break roleSwitch;
                    // State 35, entered when fire confirms the path: five ticks on one clip, then
                    // idle.
                    case 35:
                        switch (direction) {
                            case 0:
                                unflipped = true;
                                frames = new byte[]{29, 29, 29, 29, 29};
                                anchors = new byte[][]{{2, -2}};
                                break;
                            case 1:
                                unflipped = true;
                                frames = new byte[]{23, 23, 23, 23, 23};
                                anchors = new byte[][]{{0, 0}};
                                break;
                            case 2:
                                unflipped = true;
                                frames = new byte[]{34, 34, 34, 34, 34};
                                anchors = new byte[][]{{7, 2}};
                                break;
                            case 3:
                                unflipped = false;
                                frames = new byte[]{34, 34, 34, 34, 34};
                                anchors = new byte[][]{{7, 2}};
                                break;
                            default:
                                break;
                        }
                        clipIndex = frames[frame];
                        canMoveY = false;
                        canMoveX = false;
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][0];
                        drawY = y - anchors[0][1];
                        if (++frame >= frames.length) {
                            setState((byte) 5);
                        }
                        break roleSwitch;
                    case 87:
                        switch (direction) {
                            case 0:
                                {
                                    unflipped = true;
                                    clipIndex = 44;
                                    anchors = new byte[][]{{2, 1}};
                                    MapScreen.actors[game.grabbedBlock][1] = y - 8;
                                    break;
                                }
                            case 1:
                                {
                                    unflipped = true;
                                    clipIndex = 42;
                                    anchors = new byte[][]{{0, 1}};
                                    MapScreen.actors[game.grabbedBlock][1] = y + 32;
                                    break;
                                }
                            case 2:
                                {
                                    unflipped = true;
                                    clipIndex = 41;
                                    anchors = new byte[][]{{1, 2}};
                                    MapScreen.actors[game.grabbedBlock][0] = x - 32;
                                    break;
                                }
                            case 3:
                                {
                                    unflipped = false;
                                    clipIndex = 41;
                                    anchors = new byte[][]{{3, 2}};
                                    MapScreen.actors[game.grabbedBlock][0] = x + 16;
                                    break;
                                }
                            default:
                                break;
                        }
                        shadowX += x;
                        shadowY += y;
                        drawX = x - anchors[0][0];
                        drawY = y - anchors[0][1];
                        break roleSwitch;
                    default:
                        break roleSwitch;
                }
            // A role outside 0 to 2 gets nothing here beyond the shared hp checks above.
            default:
                break;
        }
    }

    /**
     * Handles one key code for the actor Game.playerIndex selects, which may not be this
     * instance. Normal play, path planning and cursor mode are tested in that order as separate
     * ifs. A key that switches mode either returns at once or is held back by keyDelay, so the new
     * mode does not also handle it in the same call.
     */
    public void handleKey(int keyCode) {
        // While inputBlocked is set every key is ignored, and keyDelay is not counted down either.
        if (inputBlocked) {
            return;
        }
        // keyDelay counts down before any mode check, so a value of 1 set during one call reaches
        // 0 at the start of the next call.
        if (keyDelay > 0) {
            keyDelay--;
        }
        // current chooses the sprite whose state changes; the direction keys also call setHeading
        // on this instance.
        byte current = Game.playerIndex;
        // Normal play runs only when neither path planning (Game.frozen) nor cursor mode
        // (MapScreen.spotlightOn) is on.
        if (!Game.frozen && !MapScreen.spotlightOn) {
            switch (keyCode) {
                // Fire is -5 or character code 53, the digit 5. The direction keys pair -1 and 50
                // for up (direction 0), -2 and 56 for down (1), -3 and 52 for left (2), and -4 and
                // 54 for right (3).
                case -5:
                case 53:
                    {
                        // In idle with game.active false, fire tries these actions in order and
                        // the first that applies ends the search: grabbing a block, path planning,
                        // stepping, a door, tile 44, a swap tile, a doorway and, last, the charged
                        // action.
                        if (game.sprites[current].state == 5 && !game.active) {
                            // A successful grabBlock loads the event and ends this press.
                            if (game.grabBlock()) {
                                game.loadEvent();
                                break;
                            }
                            if (game.snapToTile()) {
                                // Path planning starts: the sprite takes state 34, Game.frozen is
                                // set and followIndex starts at point 0. The return keeps the
                                // planning block below from handling this same press.
                                game.sprites[current].setState((byte) 34);
                                Game.frozen = true;
                                game.map.followIndex = 0;
                                game.map.setGuardState((byte) 1);
                                return;
                            }
                            // When canStep is true the sprite is aligned and the press ends there.
                            if (game.canStep()) {
                                game.alignSprite();
                                break;
                            }
                            if (game.atDoor) {
                                game.pressed = true;
                                break;
                            }
                            if (MapScreen.spotlightOn) {
                                MapScreen.spotlightOn = false;
                                break;
                            }
                            // A tile of type 44 arms the teleport and plays state 22 on the
                            // current sprite.
                            if (game.findTileOfType((byte) 44) != -1) {
                                game.teleportArmed = true;
                                game.sprites[current].setState((byte) 22);
                                break;
                            }
                            // A swap tile or a doorway only raises swapRequested or doorRequested
                            // here.
                            if (game.onSwapTile) {
                                game.swapRequested = true;
                                break;
                            }
                            if (game.inDoorway()) {
                                game.doorRequested = true;
                                break;
                            }
                            // The charged action needs charge to equal exactly 40. Cursor 0 starts
                            // state 8, cursor 1 state 21, and cursor 2 acts only for actor 2 or
                            // actor 1. charge returns to 0 for every cursor value, even when
                            // nothing starts, as with actor 0 on cursor 2.
                            if (game.charge == 40) {
                                switch (game.cursor) {
                                    case 0:
                                        game.sprites[current].setState((byte) 8);
                                        break;
                                    case 1:
                                        game.sprites[current].setState((byte) 21);
                                        break;
                                    case 2:
                                        // Actor 2 enters cursor mode only when neither tile type
                                        // 49 nor tile type 47 is found.
                                        if (current == 2 && game.findTileOfType((byte) 49) == -1 && game.findTileOfType((byte) 47) == -1) {
                                            MapScreen.spotlightOn = true;
                                            // The cursor starts on actor 2's cell, snapped down to
                                            // a multiple of tileWidth and moved one cell lower.
                                            // With a tileWidth of 16, x = 37 gives 32 and y = 50
                                            // gives 48 + 16 = 64.
                                            MapScreen.followerPos[0] = (short) (game.sprites[current].x / MapScreen.tileWidth * MapScreen.tileWidth);
                                            MapScreen.followerPos[1] = (short) (game.sprites[current].y / MapScreen.tileWidth * MapScreen.tileWidth + MapScreen.tileWidth);
                                            // keyDelay 1 keeps the cursor block below, which needs
                                            // keyDelay 0, from handling this same press.
                                            keyDelay = 1;
                                        }
                                        if (current == 1) {
                                            game.sprites[current].setState((byte) 22);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                game.charge = 0;
                            }
                            break;
                        }
                        // Reached only when the current actor is not in state 5 or a cutscene is
                        // on, because the state-5 branch always breaks. In state 87, fire lets go
                        // of the block if the map allows release in the facing direction, and
                        // actors[grabbedBlock][7] is cleared.
                        if (game.sprites[current].state == 87) {
                            if (game.map.isPlayerPastEdge(game.sprites[current].direction)) {
                                game.sprites[current].setState((byte) 5);
                                MapScreen.actors[game.grabbedBlock][7] = 0;
                                game.map.resetActors();
                            }
                            break;
                        }
                        // Actor 1 in state 14 stands up only if map.isGuardNear() is false.
                        // Otherwise message 144 is shown and the actor stays in state 14.
                        if (Game.playerIndex == 1 && game.sprites[1].state == 14) {
                            if (!game.map.isGuardNear()) {
                                game.sprites[1].setState((byte) 5);
                                game.map.activateSwitches();
                                break;
                            }
                            game.openDialog(144, -1, 8);
                        }
                        break;
                    }
                case -4:
                case 54:
                    // In idle a direction key starts walking that way. While holding (87), the key
                    // along the held axis chooses: toward the block's side pushes (state 10), away
                    // from it pulls (state 11); keys across the axis do nothing. Once the sprite
                    // leaves idle it is in state 4, so only one of these ifs applies.
                    if (game.sprites[current].state == 5) {
                        game.sprites[current].direction = 3;
                        // setHeading runs on this instance, while direction and state change on
                        // game.sprites[current]. The two differ whenever this Actor is not the
                        // current one.
                        setHeading((byte) 3);
                        game.sprites[current].setState((byte) 4);
                    }
                    if (game.sprites[current].state == 87 && game.sprites[current].direction == 2) {
                        game.sprites[current].setState((byte) 11);
                    }
                    if (game.sprites[current].state == 87 && game.sprites[current].direction == 3) {
                        game.sprites[current].setState((byte) 10);
                    }
                    break;
                case -3:
                case 52:
                    if (game.sprites[current].state == 5) {
                        game.sprites[current].direction = 2;
                        setHeading((byte) 2);
                        game.sprites[current].setState((byte) 4);
                    }
                    if (game.sprites[current].state == 87 && game.sprites[current].direction == 2) {
                        game.sprites[current].setState((byte) 10);
                    }
                    if (game.sprites[current].state == 87 && game.sprites[current].direction == 3) {
                        game.sprites[current].setState((byte) 11);
                    }
                    break;
                case -2:
                case 56:
                    if (game.sprites[current].state == 5) {
                        game.sprites[current].direction = 1;
                        setHeading((byte) 1);
                        game.sprites[current].setState((byte) 4);
                    }
                    if (game.sprites[current].state == 87 && game.sprites[current].direction == 0) {
                        game.sprites[current].setState((byte) 11);
                    }
                    if (game.sprites[current].state == 87 && game.sprites[current].direction == 1) {
                        game.sprites[current].setState((byte) 10);
                    }
                    break;
                case -1:
                case 50:
                    if (game.sprites[current].state == 5) {
                        // With canAct set, the up key does not walk. It only raises
                        // game.actionRequested.
                        if (!game.canAct) {
                            game.sprites[current].direction = 0;
                            setHeading((byte) 0);
                            game.sprites[current].setState((byte) 4);
                        } else {
                            game.actionRequested = true;
                        }
                    }
                    if (game.sprites[current].state == 87 && game.sprites[current].direction == 0) {
                        game.sprites[current].setState((byte) 10);
                    }
                    if (game.sprites[current].state == 87 && game.sprites[current].direction == 1) {
                        game.sprites[current].setState((byte) 11);
                    }
                    break;
                case 48:
                    // Key 48, the digit 0, asks for a switch only when swaps are enabled and the
                    // sprite is idle or in state 14; it also sets both shared movement flags to
                    // true.
                    if (game.swapEnabled && (game.sprites[current].state == 5 || game.sprites[current].state == 14)) {
                        game.switchRequested = true;
                        canMoveX = true;
                        canMoveY = true;
                    }
                    break;
                case 49:
                    // Keys 49 and 51, the digits 1 and 3, raise game.backward or game.forward, and
                    // only in idle.
                    if (game.sprites[current].state == 5) {
                        game.backward = true;
                    }
                    break;
                case 51:
                    if (game.sprites[current].state == 5) {
                        game.forward = true;
                    }
                    break;
                default:
                    break;
            }
        }
        // Path planning: each key extends the path by one cell or steps back over the previous one
        if (Game.frozen) {
            // MapScreen.patrolPoints holds game.mode points and followIndex indexes the current end.
            // Extending only offsets slot step + 1 by 16 from whatever it already holds, so the
            // code relies on that slot equalling the current end point. Stepping back moves the
            // current slot onto the previous point before decrementing, which leaves that slot
            // equal to the new end again.
            short[][] points = MapScreen.patrolPoints;
            // step is read once, so the retrace test and the extension both use the end index from
            // before this key.
            byte step = game.map.followIndex;
            // Keys act only while followIndex is below game.mode, the number of points; the
            // extension tests below also refuse to go past the last slot.
            if (step < game.mode) {
                switch (keyCode) {
                    case -5:
                    case 53:
                        // Fire confirms the plan only while the actor is in state 34. It switches
                        // the actor to state 35, leaves path mode and sets followIndex to -1.
                        if (game.sprites[current].state == 34) {
                            game.sprites[current].setState((byte) 35);
                            game.map.setGuardState((byte) 0);
                            Game.frozen = false;
                            game.map.followIndex = -1;
                        }
                        break;
                    case -4:
                    case 54:
                        {
                            // A key pointing back at the previous point retraces instead of
                            // extending. Example: with the end at (48, 64) and the previous point
                            // at (64, 64), the right key moves the end slot to (64, 64) and lowers
                            // followIndex by one.
                            if (step > 0 && points[step][0] + 16 == points[step - 1][0]) {
                                MapScreen.patrolPoints[step][0] += 16;
                                game.map.followIndex--;
                                return;
                            }
                            // isInteractable is asked about the centre of the neighbouring cell.
                            // Each point is a cell's left-bottom corner, so the cell's centre is
                            // at (x + 8, y - 8), and the cell to the right has its centre at (x +
                            // 24, y - 8). Passing in either of the two modes is enough. By
                            // operator precedence the test reads (blocked in both modes) ||
                            // (already at the last slot), and either stops the extension.
                            if (!game.map.isInteractable(points[step][0] + 24, points[step][1] - 8, true)
                                    && !game.map.isInteractable(points[step][0] + 24, points[step][1] - 8, false) || step == game.mode - 1) {
                                break;
                            }
                            MapScreen.patrolPoints[step + 1][0] += 16;
                            game.map.followIndex++;
                            break;
                        }
                    case -3:
                    case 52:
                        {
                            // Left mirrors right: it retraces when the previous point lies 16 to
                            // the left, and otherwise tests the left neighbour's centre at (x - 8,
                            // y - 8).
                            if (step > 0 && points[step][0] - 16 == points[step - 1][0]) {
                                MapScreen.patrolPoints[step][0] -= 16;
                                game.map.followIndex--;
                                return;
                            }
                            if (!game.map.isInteractable(points[step][0] - 8, points[step][1] - 8, true)
                                    && !game.map.isInteractable(points[step][0] - 8, points[step][1] - 8, false) || step == game.mode - 1) {
                                break;
                            }
                            MapScreen.patrolPoints[step + 1][0] -= 16;
                            game.map.followIndex++;
                            break;
                        }
                    case -2:
                    case 56:
                        {
                            // Down: retraces when the previous point lies 16 below; the neighbour
                            // below has its centre at (x + 8, y + 8).
                            if (step > 0 && points[step][1] + 16 == points[step - 1][1]) {
                                MapScreen.patrolPoints[step][1] += 16;
                                game.map.followIndex--;
                                return;
                            }
                            if (!game.map.isInteractable(points[step][0] + 8, points[step][1] + 8, true)
                                    && !game.map.isInteractable(points[step][0] + 8, points[step][1] + 8, false) || step == game.mode - 1) {
                                break;
                            }
                            MapScreen.patrolPoints[step + 1][1] += 16;
                            game.map.followIndex++;
                            break;
                        }
                    case -1:
                    case 50:
                        {
                            // Up: retraces when the previous point lies 16 above; the neighbour
                            // above has its centre at (x + 8, y - 24).
                            if (step > 0 && points[step][1] - 16 == points[step - 1][1]) {
                                MapScreen.patrolPoints[step][1] -= 16;
                                game.map.followIndex--;
                                return;
                            }
                            if (!game.map.isInteractable(points[step][0] + 8, points[step][1] - 24, true)
                                    && !game.map.isInteractable(points[step][0] + 8, points[step][1] - 24, false) || step == game.mode - 1) {
                                break;
                            }
                            MapScreen.patrolPoints[step + 1][1] -= 16;
                            game.map.followIndex++;
                            break;
                        }
                    default:
                        break;
                }
            }
        }
        // Cursor mode: move the cursor and lift or drop the marker
        if (MapScreen.spotlightOn && (game.map.chaser[2] == 2 || game.map.chaser[2] == 7) && keyDelay == 0) {
            short[] cursor = MapScreen.followerPos;
            switch (keyCode) {
                case -5:
                case 53:
                    // The first fire lifts the marker onto the cursor, and a later fire drops it.
                    // followMode tells the two presses apart, and dropping on the marker's own
                    // spot just sets marker[2] to 1.
                    if (game.map.findChaseTarget() && !game.map.followMode) {
                        // Lifting: the marker takes the cursor's position, chaser[2] becomes 0 and
                        // followMode records that it is held.
                        game.map.chaser[0] = cursor[0];
                        game.map.chaser[1] = cursor[1];
                        game.map.chaser[2] = 0;
                        game.map.followMode = true;
                        break;
                    }
                    // The drop needs the strict search to succeed; when neither branch applies,
                    // fire does nothing.
                    if (game.map.findChaseTargetStrict() && game.map.followMode) {
                        short[] marker = game.map.chaser;
                        short[] target = MapScreen.followerPos;
                        // Dropping on the marker's own spot sets chaser[2] to 1 with no movement.
                        if (marker[0] == target[0] && marker[1] == target[1]) {
                            game.map.chaser[2] = 1;
                            game.map.followMode = false;
                            break;
                        }
                        // The move takes one step per 8 pixels of the larger axis distance, and
                        // each velocity is that axis's distance divided by the step count,
                        // truncated. Example: marker (32, 48) and cursor (80, 64) give 48 / 8 = 6
                        // steps, velX 8 and velY 16 / 6 = 2, so y covers 12 of its 16 pixels.
                        // chaser[2] = 9 starts the move.
                        game.map.chaserSteps = (byte) (Math.max(Math.abs(marker[0] - target[0]), Math.abs(marker[1] - target[1])) / 8);
                        game.map.velX = (byte) ((target[0] - marker[0]) / game.map.chaserSteps);
                        game.map.velY = (byte) ((target[1] - marker[1]) / game.map.chaserSteps);
                        game.map.chaser[2] = 9;
                        game.map.followMode = false;
                    }
                    break;
                case -4:
                case 54:
                    // While the cursor is attached to the actor or to chest 49 or 47, a direction
                    // key detaches it with a larger jump set by what it was attached to, and only
                    // if the landing point is inside the light; otherwise the cursor steps 16
                    // pixels, again only inside the light.
                    if (game.map.attachedToActor) {
                        if (game.map.isInsideLight(cursor[0] + 24, cursor[1] + 5)) {
                            MapScreen.followerPos[0] += 24;
                            MapScreen.followerPos[1] += 5;
                            game.map.attachedToActor = false;
                        }
                        break;
                    }
                    if (game.map.attachedToChest49) {
                        if (game.map.isInsideLight(cursor[0] + 24, cursor[1] + 8)) {
                            MapScreen.followerPos[0] += 24;
                            MapScreen.followerPos[1] += 8;
                            game.map.attachedToChest49 = false;
                        }
                        break;
                    }
                    if (game.map.attachedToChest47) {
                        if (game.map.isInsideLight(cursor[0] + 24, cursor[1] - 8)) {
                            MapScreen.followerPos[0] += 24;
                            MapScreen.followerPos[1] -= 8;
                            game.map.attachedToChest47 = false;
                        }
                        break;
                    }
                    if (game.map.isInsideLight(cursor[0] + 16, cursor[1])) {
                        MapScreen.followerPos[0] += 16;
                    }
                    break;
                case -3:
                case 52:
                    if (game.map.attachedToActor) {
                        if (game.map.isInsideLight(cursor[0] - 24, cursor[1] + 5)) {
                            MapScreen.followerPos[0] -= 24;
                            MapScreen.followerPos[1] += 5;
                            game.map.attachedToActor = false;
                        }
                        break;
                    }
                    if (game.map.attachedToChest49) {
                        if (game.map.isInsideLight(cursor[0] - 24, cursor[1] + 8)) {
                            MapScreen.followerPos[0] -= 24;
                            MapScreen.followerPos[1] += 8;
                            game.map.attachedToChest49 = false;
                        }
                        break;
                    }
                    if (game.map.attachedToChest47) {
                        if (game.map.isInsideLight(cursor[0] - 24, cursor[1] + 8)) {
                            MapScreen.followerPos[0] -= 24;
                            MapScreen.followerPos[1] += 8;
                            game.map.attachedToChest47 = false;
                        }
                        break;
                    }
                    if (game.map.isInsideLight(cursor[0] - 16, cursor[1])) {
                        MapScreen.followerPos[0] -= 16;
                    }
                    break;
                case -2:
                case 56:
                    // Down jumps 8 left and 37, 24 or 40 down, depending on the attachment.
                    if (game.map.attachedToActor) {
                        if (game.map.isInsideLight(cursor[0] - 8, cursor[1] + 37)) {
                            MapScreen.followerPos[0] -= 8;
                            MapScreen.followerPos[1] += 37;
                            game.map.attachedToActor = false;
                        }
                        break;
                    }
                    if (game.map.attachedToChest49) {
                        if (game.map.isInsideLight(cursor[0] - 8, cursor[1] + 24)) {
                            MapScreen.followerPos[0] -= 8;
                            MapScreen.followerPos[1] += 24;
                            game.map.attachedToChest49 = false;
                        }
                        break;
                    }
                    if (game.map.attachedToChest47) {
                        if (game.map.isInsideLight(cursor[0] - 8, cursor[1] + 40)) {
                            MapScreen.followerPos[0] -= 8;
                            MapScreen.followerPos[1] += 40;
                            game.map.attachedToChest47 = false;
                        }
                        break;
                    }
                    if (game.map.isInsideLight(cursor[0], cursor[1] + 16)) {
                        MapScreen.followerPos[1] += 16;
                    }
                    break;
                case -1:
                case 50:
                    // Up jumps 8 right and 11, 24 or 40 up, depending on the attachment.
                    if (game.map.attachedToActor) {
                        if (game.map.isInsideLight(cursor[0] + 8, cursor[1] - 11)) {
                            MapScreen.followerPos[0] += 8;
                            MapScreen.followerPos[1] -= 11;
                            game.map.attachedToActor = false;
                        }
                        break;
                    }
                    if (game.map.attachedToChest49) {
                        if (game.map.isInsideLight(cursor[0] + 8, cursor[1] - 24)) {
                            MapScreen.followerPos[0] += 8;
                            MapScreen.followerPos[1] -= 24;
                            game.map.attachedToChest49 = false;
                        }
                        break;
                    }
                    if (game.map.attachedToChest47) {
                        if (game.map.isInsideLight(cursor[0] + 8, cursor[1] - 40)) {
                            MapScreen.followerPos[0] += 8;
                            MapScreen.followerPos[1] -= 40;
                            game.map.attachedToChest47 = false;
                        }
                        break;
                    }
                    if (game.map.isInsideLight(cursor[0], cursor[1] - 16)) {
                        MapScreen.followerPos[1] -= 16;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Walking stops at once, but pushing or pulling only schedules the stop, which update turns
     * into state 87 when the current cycle ends. A hit in any other state changes nothing here.
     */
    public void onHit() {
        if (state == 4) {
            setState((byte) 5);
        }
        if (state == 10 || state == 11) {
            stopPending = true;
        }
    }

    /**
     * Sets the attack box, relative to the actor, for the strike clips that state 8 shows. Role 0
     * uses 16 facing down, 20 sideways and 24 up. Role 1 uses 19, 23 and 27 in the same order.
     * Role 2 uses 24 down, 30 up and 35 sideways. Only the sideways box depends on unflipped. When
     * unflipped is true (direction 2, moving toward negative x), the box is placed to the left by
     * its own width; otherwise it starts 16 to the right. Any other clip leaves the previous box
     * unchanged.
     */
    public void setHitBox(int roleId, int clip) {
        switch (roleId) {
            case 0:
                switch (clip) {
                    case 16:
                        attackX = -15;
                        attackY = 17;
                        attackWidth = 48;
                        attackHeight = 26;
                        break;
                    case 20:
                        // Example: facing left (unflipped true), an x offset of -24 and width 24
                        // cover x - 24 to x - 1; facing right the box starts at x + 16, just past
                        // the actor's 16-pixel width.
                        attackX = unflipped ? -24 : 16;
                        attackY = 0;
                        attackWidth = 24;
                        attackHeight = 39;
                        break;
                    case 24:
                        attackX = -13;
                        attackY = -8;
                        attackWidth = 44;
                        attackHeight = 45;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (clip) {
                    case 19:
                        attackX = -10;
                        attackY = 14;
                        attackWidth = 48;
                        attackHeight = 22;
                        break;
                    case 23:
                        attackX = unflipped ? -25 : 16;
                        attackY = 0;
                        attackWidth = 25;
                        attackHeight = 40;
                        break;
                    case 27:
                        attackX = -16;
                        attackY = -8;
                        attackWidth = 44;
                        attackHeight = 42;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (clip) {
                    case 24:
                        attackX = -6;
                        attackY = 27;
                        attackWidth = 32;
                        attackHeight = 35;
                        break;
                    case 30:
                        attackX = -6;
                        attackY = 0;
                        attackWidth = 31;
                        attackHeight = 62;
                        break;
                    case 35:
                        attackX = unflipped ? -39 : 16;
                        attackY = 0;
                        attackWidth = 39;
                        attackHeight = 26;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    // Each frame entry is 5 bytes: clip index, x, y, mirrored x, transform
    private void drawFrame(int px, int py, int clip, boolean flip, int layer) {
        // parts is the clip's list of 5-byte groups; each group draws one rectangle from
        // clipData[role] on the role's sheet, whose id matches the ones init requests.
        byte[] parts = frameData[role][clip];
        int image = role == 0 ? 81 : role == 1 ? 82 : 83;
        for (int i = 0; i < parts.length; i += 5) {
            // Flipping reads the mirrored x from byte 3 instead of byte 1 and toggles bit 0 of the
            // transform, so 0 becomes 1 and 3 becomes 2.
            Collision.drawRegion(image, px + parts[i + (flip ? 3 : 1)], py + parts[i + 2], clipData[role][parts[i]], 36,
                    (byte) (flip ? parts[i + 4] ^ 1 : parts[i + 4]), layer);
        }
    }

    /**
     * frame is rewound even when newState equals the current state, so re-entering a state
     * restarts its animation; update's death check tests the state first for that reason.
     * previousState and nextState are static.
     */
    public void setState(byte newState) {
        frame = 0;
        previousState = state;
        nextState = newState;
        state = nextState;
    }

    /**
     * The parameter shadows the field, so this.heading is needed for both the read and the write.
     */
    public void setHeading(byte heading) {
        previousHeading = this.heading;
        this.heading = heading;
    }

    /**
     * Walking the vector from the end means removeElementAt(i) only shifts entries already
     * handled, so no effect is skipped. Each branch either removes its effect or leaves it for the
     * next tick.
     */
    public static void updateEffects() {
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] effect = (int[]) effects.elementAt(i);
            switch (effect[2]) {
                // Type 4 shot: moves by the velocity in slots 4 and 5 and ages by one each tick;
                // slot 9 alternates 0 and 1, which drawEffects uses to pick one of two clips.
                case 4:
                    {
                        effect[0] += effect[4];
                        effect[1] += effect[5];
                        effect[8]++;
                        effect[9] = effect[8] % 2;
                        // These offsets match the ones drawEffects draws the shot with, so bursts
                        // appear where the shot is seen.
                        byte[] offset = {0, 0};
                        switch (effect[3]) {
                            case 0:
                                offset = new byte[]{-6, 7};
                                break;
                            case 1:
                                offset = new byte[]{-5, 6};
                                break;
                            case 2:
                                offset = new byte[]{-5, 0};
                                break;
                            case 3:
                                offset = new byte[]{-8, 0};
                                break;
                            default:
                                break;
                        }
                        // At age 15 the shot bursts (effect 9) and is removed before any hit test
                        // runs.
                        if (effect[8] >= 15) {
                            Game.spawnEffect(effect[0] + offset[0] + 4, effect[1] + offset[1] - 4, 9, 0);
                            effects.removeElementAt(i);
                            break;
                        }
                        // Whenever findTrigger(38) finds a trigger, that object takes the shot's
                        // direction in slot 5, 0 in slot 4 and 7 in slot 3, and the shot is
                        // removed; the search is given no position from the shot.
                        if (game.findTrigger(38) != -1) {
                            int object = game.findTrigger(38);
                            MapScreen.objects[object][5] = (short) effect[3];
                            MapScreen.objects[object][4] = 0;
                            MapScreen.objects[object][3] = 7;
                            effects.removeElementAt(i);
                            break;
                        }
                        // Blocks are tested with a 14 by 14 box inset one pixel inside the
                        // 16-pixel shot, so edge contact does not count. Only a block with [6] ==
                        // 1 and [8] == 7 reacts, and the shot's direction 0, 1, 2 or 3 reaches
                        // setActorState as 5, 6, 3 or 4.
                        if (game.map.findActorInRect(effect[0] + 1, effect[1] - 1, 14, 14) != -1) {
                            int block = game.map.findActorInRect(effect[0] + 1, effect[1] - 1, 14, 14);
                            switch (effect[3]) {
                                case 0:
                                    {
                                        int hitX = effect[0] + offset[0] + 4;
                                        // Vertical shots burst at the shot's x and at the block's
                                        // y (upward) or 36 above it (downward); sideways shots
                                        // burst 20 right of or 10 left of the block's left x.
                                        Game.spawnEffect(hitX, MapScreen.actors[block][1], 9, 0);
                                        if (MapScreen.actors[block][6] == 1) {
                                            if (MapScreen.actors[block][8] == 7) {
                                                game.map.setActorState(block, (byte) 5);
                                            }
                                        }
                                        break;
                                    }
                                case 1:
                                    {
                                        int hitX = effect[0] + offset[0] + 4;
                                        Game.spawnEffect(hitX, MapScreen.actors[block][1] - 36, 9, 0);
                                        if (MapScreen.actors[block][6] == 1) {
                                            if (MapScreen.actors[block][8] == 7) {
                                                game.map.setActorState(block, (byte) 6);
                                            }
                                        }
                                        break;
                                    }
                                case 2:
                                    {
                                        Game.spawnEffect(MapScreen.actors[block][0] + 20, effect[1] + offset[1] - 4, 9, 0);
                                        if (MapScreen.actors[block][6] == 1) {
                                            if (MapScreen.actors[block][8] == 7) {
                                                game.map.setActorState(block, (byte) 3);
                                            }
                                        }
                                        break;
                                    }
                                case 3:
                                    {
                                        Game.spawnEffect(MapScreen.actors[block][0] - 10, effect[1] + offset[1] - 4, 9, 0);
                                        if (MapScreen.actors[block][6] == 1) {
                                            if (MapScreen.actors[block][8] == 7) {
                                                game.map.setActorState(block, (byte) 4);
                                            }
                                        }
                                        break;
                                    }
                                default:
                                    break;
                            }
                            // The shot is removed on any block hit, whether or not the block
                            // reacted.
                            effects.removeElementAt(i);
                        }
                        break;
                    }
                case 49:
                    {
                        if (!game.paused) {
                            // Lighting is skipped while paused, but the orb's position, lifetime
                            // and collision checks still run.
                            game.map.light(effect[0], effect[1]);
                        }
                        // The camera speed goes back to 10 and both camera-follow flags are
                        // forced to true on every tick the orb exists.
                        MapScreen.cameraSpeed = 10;
                        canMoveX = true;
                        canMoveY = true;
                        // The sine and cosine are divided by 1000, so they are used as values scaled
                        // by 1000. A cosine of 1000 puts the orb the full 48 pixels from the
                        // centre.
                        int radius = 48;
                        byte[] clipCycle = {0, 1, 2, 3};
                        // Orbits the origin; effect[4] is the angle in degrees
                        effect[0] = effect[6] + game.canvas.cosDegrees(effect[4]) * radius / 1000;
                        effect[1] = effect[7] + game.canvas.sinDegrees(effect[4]) * radius / 1000;
                        // Slot 9 cycles the four orb clips by age.
                        effect[9] = clipCycle[effect[8] % 4];
                        // While paused the angle and the age stay put, so the position recomputed
                        // above does not change.
                        if (!game.paused) {
                            effect[8]++;
                            effect[4] += 10;
                            Game.spawnEffect(effect[0] - 11, effect[1] + 11, 15, 0);
                        }
                        // 36 ticks at 10 degrees each is one full turn, after which the orb ends
                        // and role 1's state 22 can return to idle.
                        if (effect[8] >= 36) {
                            effects.removeElementAt(i);
                            spellActive = false;
                            break;
                        }
                        // A map cell without flag 14 (isClear false, as on a wall) under any
                        // corner of the orb ends it early, clearing spellActive. For objects,
                        // only those whose [2] is 3 or 6 stop it. For any other object the break
                        // leaves the switch and the orb carries on.
                        if (!game.map.isClear(effect[0] + 2, effect[1] - 2) || !game.map.isClear(effect[0] + 12, effect[1] - 2)
                                || !game.map.isClear(effect[0] + 2, effect[1] - 12) || !game.map.isClear(effect[0] + 12, effect[1] - 12)) {
                            Game.spawnEffect(effect[0] + 6, effect[1] - 5, 1, 0);
                            effects.removeElementAt(i);
                            spellActive = false;
                            break;
                        }
                        if (game.map.findObjectAt(effect[0] + 8, effect[1] - 8) != -1) {
                            int object = game.map.findObjectAt(effect[0] + 8, effect[1] - 8);
                            if (MapScreen.objects[object][2] != 3) {
                                if (MapScreen.objects[object][2] != 6) {
                                    break;
                                }
                            }
                            Game.spawnEffect(effect[0] + 6, effect[1] - 5, 1, 0);
                            effects.removeElementAt(i);
                            spellActive = false;
                        }
                        break;
                    }
                // Type 89 shot: a 13-tick out-and-back path. Each tick applies the table entry at
                // the current age: age 0 moves nothing, ages 1 to 4 move 8 outward, 5 to 8 hold, 9
                // to 12 move 8 back. Example, direction 3 from x0: x0 + 32 after age 4, back at x0
                // after age 12, and removed when the age reaches 13.
                case 89:
                    {
                        byte[] clipCycle = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0};
                        byte[] stepX = {0};
                        byte[] stepY = {0};
                        int reach = 16;
                        byte[] burstOffset = {0, 0};
                        switch (effect[3]) {
                            case 0:
                                stepX = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                stepY = new byte[]{0, -8, -8, -8, -8, 0, 0, 0, 0, 8, 8, 8, 8};
                                reach = 16;
                                burstOffset = new byte[]{-3, -3};
                                break;
                            case 1:
                                stepX = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                stepY = new byte[]{0, 8, 8, 8, 8, 0, 0, 0, 0, -8, -8, -8, -8};
                                reach = 16;
                                burstOffset = new byte[]{-3, 16};
                                break;
                            case 2:
                                stepX = new byte[]{0, -8, -8, -8, -8, 0, 0, 0, 0, 8, 8, 8, 8};
                                stepY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                // reach is the height of the wall probe box: 16 for vertical shots
                                // and 8 for sideways ones, so the top probes sit at y - 15 or y -
                                // 7.
                                reach = 8;
                                burstOffset = new byte[]{-16, -7};
                                break;
                            case 3:
                                stepX = new byte[]{0, 8, 8, 8, 8, 0, 0, 0, 0, -8, -8, -8, -8};
                                stepY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                                reach = 8;
                                burstOffset = new byte[]{-16, -7};
                                break;
                            default:
                                break;
                        }
                        // The clip is chosen from the age before it is advanced.
                        effect[9] = clipCycle[effect[8]];
                        if (!game.paused) {
                            effect[0] += stepX[effect[8]];
                            effect[1] += stepY[effect[8]];
                            effect[8]++;
                        }
                        // On the last tick removal happens before the wall and object tests, so
                        // the final position is never probed.
                        if (effect[8] > clipCycle.length - 1) {
                            effects.removeElementAt(i);
                            break;
                        }
                        if (!game.map.isClear(effect[0] + 1, effect[1] - 1) || !game.map.isClear(effect[0] + 15, effect[1] - 1)
                                || !game.map.isClear(effect[0] + 1, effect[1] - reach + 1) || !game.map.isClear(effect[0] + 15, effect[1] - reach + 1)) {
                            Game.spawnEffect(effect[0] + burstOffset[0] + 6, effect[1] + burstOffset[1] - 5, 1, 0);
                            effects.removeElementAt(i);
                            break;
                        }
                        // Objects whose [2] is 3 or 6 stop the shot with a burst; for any other
                        // object the break leaves the switch and the shot carries on.
                        if (game.map.findObjectAt(effect[0] + 8, effect[1] - 8) != -1) {
                            int object = game.map.findObjectAt(effect[0] + 8, effect[1] - 8);
                            if (MapScreen.objects[object][2] != 3) {
                                if (MapScreen.objects[object][2] != 6) {
                                    break;
                                }
                            }
                            Game.spawnEffect(effect[0] + burstOffset[0] + 6, effect[1] + burstOffset[1] - 5, 1, 0);
                            effects.removeElementAt(i);
                        }
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * updateEffects runs first, so every call advances all effects by one tick, and calling this
     * twice per tick doubles their speed. size is read after that, so removed effects are not
     * drawn.
     */
    public static void drawEffects() {
        updateEffects();
        byte[][] arrowClips = {{0, 0, 29, 28}, {29, 0, 30, 28}, {1, 29, 28, 30}, {30, 29, 30, 30}};
        byte[][] orbClips = {{0, 0, 21, 21}, {22, 0, 21, 21}, {44, 0, 21, 21}, {66, 0, 21, 21}};
        int size = effects.size();
        for (int i = 0; i < size; i++) {
            int[] effect = (int[]) effects.elementAt(i);
            switch (effect[2]) {
                // Type 4 shot: slot 9 (0 or 1) picks the clip and jitter. Directions 0 and 1 use
                // clips 2 and 3 with transform 2 or 0, directions 2 and 3 use clips 0 and 1 with
                // transform 0 or 1, and the layer is 200 plus the drawn y.
                case 4:
                    {
                        byte[] clipOrder = {0};
                        byte[] jitterX = {0};
                        byte[] jitterY = {0};
                        byte[] offset = {0, 0};
                        int transform = 0;
                        switch (effect[3]) {
                            case 0:
                                clipOrder = new byte[]{2, 3};
                                jitterX = new byte[]{0, -1};
                                jitterY = new byte[]{0, 0};
                                offset = new byte[]{-6, 7};
                                transform = 2;
                                break;
                            case 1:
                                clipOrder = new byte[]{2, 3};
                                jitterX = new byte[]{0, -1};
                                jitterY = new byte[]{0, 0};
                                offset = new byte[]{-5, 6};
                                transform = 0;
                                break;
                            case 2:
                                clipOrder = new byte[]{0, 1};
                                jitterX = new byte[]{0, 0};
                                jitterY = new byte[]{0, 0};
                                offset = new byte[]{-5, 0};
                                transform = 0;
                                break;
                            case 3:
                                clipOrder = new byte[]{0, 1};
                                jitterX = new byte[]{0, 0};
                                jitterY = new byte[]{0, 0};
                                offset = new byte[]{-8, 0};
                                transform = 1;
                                break;
                            default:
                                break;
                        }
                        Collision.drawRegion(4, effect[0] + offset[0] + jitterX[effect[9]], effect[1] + offset[1] + jitterY[effect[9]], arrowClips[clipOrder[effect[9]]], 36, (byte) transform,
                                200 + effect[1] + jitterY[effect[9]]);
                        break;
                    }
                case 49:
                    // The orb is drawn 10 left of and 11 below its position, with clip 0 to 3 from
                    // slot 9.
                    Collision.drawRegion(89, effect[0] - 2 - 8, effect[1] + 3 + 8, orbClips[effect[9]], 36, 0, 200 + effect[1]);
                    break;
                case 89:
                    {
                        byte[] offset = {0, 0};
                        switch (effect[3]) {
                            case 0:
                                offset = new byte[]{-2, 3};
                                break;
                            case 1:
                                offset = new byte[]{-3, 3};
                                break;
                            // Direction 2 has no break, so it continues into case 3 and draws with
                            // the offset (-2, -6).
                            case 2:
                                {
                                    byte[] unusedOffset = {-3, -6};
                                }
                            case 3:
                                offset = new byte[]{-2, -6};
                                break;
                            default:
                                break;
                        }
                        Collision.drawRegion(89, effect[0] + offset[0], effect[1] + offset[1], orbClips[effect[9]], 36, 0, 200 + effect[1]);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Packs the ten slots in parameter order and appends the array, so updateEffects, which walks
     * from the end, handles it first on its next pass. The slot names are generic: type 4 shots
     * use slots 4 and 5 as per-tick velocity, while the orb keeps its angle in slot 4 and its
     * orbit centre in slots 6 and 7.
     */
    public void addEffect(int px, int py, int type, int dir, int velX, int velY, int originX, int originY, int age, int clip) {
        int[] effect = new int[10];
        effect[0] = px;
        effect[1] = py;
        effect[2] = type;
        effect[3] = dir;
        effect[4] = velX;
        effect[5] = velY;
        effect[6] = originX;
        effect[7] = originY;
        effect[8] = age;
        effect[9] = clip;
        effects.addElement(effect);
    }
}
