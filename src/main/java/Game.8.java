import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Runs the sprite chaining rules, map object triggers and effect updates, and loads binary tables
 * from resources. The chaining code uses "% 3" and fixed indexes 0 to 2, so it expects three
 * sprites.
 */
public final class Game {
    MainCanvas game;
    MapScreen map;
    Actor[] sprites;
    int hitWidth;
    int hitHeight;
    /**
     * order, playerIndex and defaultMode are static, so every Game instance shares them. Entries
     * in order index sprites, and -1 marks an empty slot.
     */
    public static byte[] order = {0, 1, 2};
    public static byte playerIndex = 0;
    Vector items;
    public static byte defaultMode = 3;
    byte armed = 0;
    boolean active = false;
    byte eventArg;
    byte[] buffer;
    byte chainCount = 1;
    boolean disabled = false;
    boolean ended = false;
    byte hold = 0;
    public static final byte MODE_GAME = 1;
    public static final byte STATE_IDLE2 = 0;
    public static final byte ACTION_WALK = 1;
    boolean isFlipped = false;
    boolean hasTarget2 = false;
    public boolean isActive = false;
    boolean actionRequested = false;
    boolean canAct = false;
    byte lastAction;

    public void updateEffects2() {
        // Walks backwards so that removeElementAt never shifts an element that has not been
        // visited yet.
        for(int index = this.items.size() - 1; index >= 0; --index) {
            int[] effect = (int[])this.items.elementAt(index);
            // Each effect is an int array with x and y in slots 0 and 1 and its kind in slot 2.
            // The other slots differ per kind.
            switch(effect[2]) {
                case 32:
                    // Starting from 0, the effect stays still on the first update, moves by slots
                    // 5 and 6 on the next nine, and is replaced on the tenth.
                    if(effect[7] != 0) {
                        effect[0] += effect[5];
                        effect[1] += effect[6];
                    }

                    // Slot 8 alternates between 0 and 1 each tick.
                    effect[8] = effect[7] % 2;
                    ++effect[7];
                    if(effect[7] >= 10) {
                        // The follow-up effect appears 8 left of and 8 below the last position.
                        this.addEffect(effect[0] - 8, effect[1] + 8, 10, 0);
                        this.items.removeElementAt(index);
                    }
                    break;
                case 95:
                    // Circles the centre held in slots 6 and 7, using the angle in slot 4 and the
                    // radius in slot 5. The trig value times the radius is divided by 1000.
                    effect[0] = effect[6] + this.game.sinDegrees(effect[4]) * effect[5] / 1000;
                    effect[1] = effect[7] + this.game.cosDegrees(effect[4]) * effect[5] / 1000;
                    effect[4] += 20;
                    effect[5] += 2;
                    ++effect[8];
                    // Over 54 ticks the angle turns 1080 degrees, which is three full turns, and
                    // the radius grows by 108.
                    if(effect[8] >= 54) {
                        this.items.removeElementAt(index);
                    }
            }
        }

    }

    public void updateTileFlags() {
        if(this.map.objects != null) {
            for(int objIndex = 0; objIndex < this.map.objects.length; ++objIndex) {
                if(this.map.objects[objIndex][2] == 7) {
                    boolean triggered = false;
                    int objX = this.map.objects[objIndex][0];
                    int objY = this.map.objects[objIndex][1];
                    // These fields are shared with findTileOfType, so they hold whichever size was
                    // set last.
                    this.hitWidth = 32;
                    this.hitHeight = 32;
                    // (32 - 24) / 2 = 4, which centres the 24 by 24 trigger area inside the 32 by
                    // 32 object.
                    int inset = (this.hitWidth - 24) / 2;

                    for(int spriteIndex = 0; spriteIndex < this.sprites.length; ++spriteIndex) {
                        int spriteX = this.sprites[spriteIndex].x;
                        int spriteY = this.sprites[spriteIndex].y;
                        // An unlinked sprite counts only when defaultMode exceeds the object's
                        // slot 11 value by at least 1.
                        if(Collision.intersects(spriteX, spriteY, 16, 8, objX + inset, objY - inset, 24, 24) && defaultMode - this.map.objects[objIndex][11] >= 1 && !this.sprites[spriteIndex].linked) {
                            triggered = true;
                            break;
                        }
                    }

                    // check the four inner corners of the plate for a heavy enough actor
                    int actor;
                    // The else-if chain tests only the first corner that has an actor, even if
                    // that actor is too light. The corners are at offsets (4, -4), (28, -4), (4,
                    // -28) and (28, -28).
                    if(this.map.findActorAt(objX + inset, objY - inset) != -1) {
                        // The cast to byte wraps any actor index above 127 to a negative value.
                        actor = (byte)this.map.findActorAt(objX + inset, objY - inset);
                        // The weight in slot 6 must be strictly greater than the object's slot 11
                        // value.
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
                    // The object and its idle sibling are kept in opposite states. When released,
                    // the sibling is not switched back to 1 while isGuardNear is true.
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
     * Returns the first object of the given type whose area overlaps the player's 16 by 8 box and
     * whose extra conditions hold, or -1. Types without a case never match. The call also
     * overwrites hitWidth and hitHeight.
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
                            // Only sprite 0 can use this type.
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
                            // Matches only while sprite 1 is the player, has rank 3 and is in
                            // state 5.
                            if(playerIndex == 1 && this.sprites[1].rank == 3 && this.sprites[1].state == 5 && Collision.intersects(this.sprites[1].x, this.sprites[1].y, 16, 8, objX + 6, objY - 6, this.hitWidth, this.hitHeight) && Actor.busy == 0) {
                                return index;
                            }
                            break;
                        case 38:
                            this.hitWidth = 52;
                            this.hitHeight = 44;
                            // The offset (-15, +10) runs opposite to the other types. The object
                            // must also be in state 2 with slot 4 equal to 35.
                            if(Collision.intersects(this.sprites[playerIndex].x, this.sprites[playerIndex].y, 16, 8, objX - 15, objY + 10, this.hitWidth, this.hitHeight) && this.sprites[playerIndex].state != 7 && Actor.busy == 0 && this.map.objects[index][3] == 2 && this.map.objects[index][4] == 35) {
                                return index;
                            }
                            break;
                        case 44:
                            this.hitWidth = 20;
                            this.hitHeight = 20;
                            if(this.armed == 1 && Collision.intersects(this.sprites[playerIndex].x, this.sprites[playerIndex].y, 16, 8, objX + 6, objY - 6, this.hitWidth, this.hitHeight) && playerIndex == 0 && this.sprites[playerIndex].state != 7) {
                                return index;
                            }
                            break;
                        case 47:
                            this.hitWidth = 28;
                            this.hitHeight = 60;
                            // Types 47 and 49 match on overlap alone, ignoring player state and
                            // Actor.busy.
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

    public void handleSwapTile() {
        // The destination is the object right after the type 31 object, so that object must not be
        // last in the array.
        if(this.findTileOfType((byte)31) != -1) {
            int target = this.findTileOfType((byte)31) + 1;
            // hasTarget2 follows the overlap on every call. The move runs only once isFlipped is
            // set, and clearing isFlipped below limits it to once per request.
            this.hasTarget2 = true;
            if(!this.isFlipped) {
                return;
            }

            // Sprite 1 moves first. Because type 31 only matches while playerIndex is 1, the
            // branch below then places sprites 0 and 2 relative to sprite 1's new spot.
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
                this.sprites[2].linked = false;
                this.chainCount = 2;
            }

            // The branch above has already set defaultMode to 2, so it never falls into this one.
            if(defaultMode == 1) {
                this.sprites[1].setState((byte)14);
                defaultMode = 2;
                playerIndex = order[0];
            }

            this.map.objects[target][3] = 0;
            // findIdleSibling is not checked for -1 here, so the target must have a sibling.
            int sibling = this.map.findIdleSibling((byte)target);
            if(this.map.objects[sibling][3] != 0) {
                this.map.setObjectState((byte)sibling, (byte)0);
            }

            if(this.map.objects[sibling][12] != 0) {
                // Toggles the object after the sibling: 0 becomes 1 and any other state becomes 0.
                this.map.setObjectState((byte)(sibling + 1), (byte)(this.map.objects[sibling + 1][3] == 0?1:0));
            }

            this.isFlipped = false;
            this.hold = 0;
        } else {
            this.hasTarget2 = false;
        }

    }

    public void startTurn() {
        // isActive is a one-shot request and is cleared below.
        if(this.isActive) {
            this.sprites[playerIndex].x = this.map.objects[0][0] + 8;
            this.sprites[playerIndex].y = this.map.objects[0][1] + 8;
            this.eventArg = (byte)6;
            this.active = true;
            if(defaultMode == 3) {
                this.sprites[0].x = this.sprites[playerIndex].x + 16;
                this.sprites[0].y = this.sprites[playerIndex].y;
                this.sprites[1].x = this.sprites[playerIndex].x + 16;
                this.sprites[1].y = this.sprites[playerIndex].y;
                this.sprites[0].setState((byte)24);
                this.sprites[0].linked = false;
                // order is rewritten only when coming from mode 3. From any other mode it keeps
                // its old contents.
                order = new byte[]{0, 1, -1};
            }

            defaultMode = 1;
            this.chainCount = 2;
            this.isActive = false;
            this.hold = 0;
        }

    }

    public void tryAction() {
        // Type 0 only matches for sprite 0, so playerIndex is 0 in every branch below.
        if(this.findTileOfType((byte)0) != -1) {
            int tile = this.findTileOfType((byte)0);
            this.canAct = true;
            if(this.actionRequested) {
                this.sprites[playerIndex].x = this.map.objects[tile][0];
                this.sprites[playerIndex].y = this.map.objects[tile][1] - 4;
                // If defaultMode is none of 1 to 3, actionRequested stays set.
                if(defaultMode == 1) {
                    this.sprites[playerIndex].setState((byte)12);
                    this.actionRequested = false;
                } else if(defaultMode == 2) {
                    // The follower order[1] is dropped 16 to the right and unlinked, and order is
                    // cleared.
                    this.sprites[order[1]].x = this.sprites[playerIndex].x + 16;
                    this.sprites[order[1]].y = this.sprites[playerIndex].y;
                    this.sprites[order[1]].setState((byte)24);
                    this.sprites[playerIndex].setState((byte)12);
                    this.sprites[order[1]].linked = false;
                    order = new byte[]{-1, -1, -1};
                    defaultMode = 1;
                    // chainCount rises by one per drop and stops at 3.
                    if(this.chainCount < 3) {
                        this.chainCount = (byte)(this.chainCount + 1);
                    }

                    this.actionRequested = false;
                } else if(defaultMode == 3) {
                    // Sprites 1 and 2 are placed together, but only sprite 1 is unlinked.
                    this.sprites[1].x = this.sprites[2].x = this.sprites[playerIndex].x + 16;
                    this.sprites[1].y = this.sprites[2].y = this.sprites[playerIndex].y;
                    this.sprites[1].setState((byte)24);
                    this.sprites[playerIndex].setState((byte)12);
                    this.sprites[1].linked = false;
                    order = new byte[]{1, 2, -1};
                    defaultMode = 1;
                    this.chainCount = 2;
                    this.actionRequested = false;
                }

                this.hold = 0;
            }
        } else {
            this.canAct = false;
        }

    }

    public void updateChain() {
        if(defaultMode != 3) {
            if(defaultMode == 2) {
                // Indexes 0 + 1 + 2 sum to 3, so this yields the sprite missing from order. For
                // example, order {2, 0} gives 1.
                this.lastAction = (byte)(3 - order[0] - order[1]);
                // A sprite joins when the 4 by 4 boxes at offset (6, -2) on both sprites overlap
                // and it is unlinked, ready and in state 5.
                if(Collision.intersects(this.sprites[playerIndex].x + 6, this.sprites[playerIndex].y - 2, 4, 4, this.sprites[this.lastAction].x + 6, this.sprites[this.lastAction].y - 2, 4, 4) && !this.sprites[this.lastAction].linked && this.sprites[this.lastAction].ready && this.sprites[this.lastAction].state == 5) {
                    this.sprites[this.lastAction].linked = true;
                    this.sprites[this.lastAction].setState((byte)24);
                    defaultMode = 3;
                    this.chainCount = 1;
                    // order starts at the player and continues in index order, so player 1 gives
                    // {1, 2, 0}.
                    order = new byte[]{playerIndex, (byte)((playerIndex + 1) % 3), (byte)((playerIndex + 2) % 3)};
                }
            } else if(defaultMode == 1) {
                byte partner;
                // With chainCount 3, either neighbour may join and the result is mode 2. Otherwise
                // only order[0] is tried, and linking it goes straight to mode 3.
                if(this.chainCount == 3) {
                    partner = (byte)((playerIndex + 1) % this.sprites.length);
                    byte otherPartner = (byte)((playerIndex + 2) % this.sprites.length);
                    if(Collision.intersects(this.sprites[playerIndex].x + 6, this.sprites[playerIndex].y - 2, 4, 4, this.sprites[partner].x + 6, this.sprites[partner].y - 2, 4, 4) && !this.sprites[partner].linked && this.sprites[partner].ready && this.sprites[partner].state == 5) {
                        this.sprites[partner].linked = true;
                        this.sprites[partner].setState((byte)24);
                        defaultMode = 2;
                        this.chainCount = 2;
                        order = new byte[]{playerIndex, partner, -1};
                    }

                    // Both tests run in the same call. If both neighbours qualify, both are linked
                    // and order names otherPartner.
                    if(Collision.intersects(this.sprites[playerIndex].x + 6, this.sprites[playerIndex].y - 2, 4, 4, this.sprites[otherPartner].x + 6, this.sprites[otherPartner].y - 2, 4, 4) && !this.sprites[otherPartner].linked && this.sprites[otherPartner].ready && this.sprites[otherPartner].state == 5) {
                        this.sprites[otherPartner].linked = true;
                        this.sprites[otherPartner].setState((byte)24);
                        defaultMode = 2;
                        this.chainCount = 2;
                        order = new byte[]{playerIndex, otherPartner, -1};
                    }
                } else {
                    partner = order[0];
                    if(Collision.intersects(this.sprites[playerIndex].x + 6, this.sprites[playerIndex].y - 2, 4, 4, this.sprites[partner].x + 6, this.sprites[partner].y - 2, 4, 4) && !this.sprites[partner].linked && this.sprites[partner].ready && this.sprites[partner].state == 5) {
                        this.sprites[partner].linked = true;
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
     * Reads a big-endian short count followed by four shorts per row. A count of 2 takes 2 + 2 × 8
     * = 18 bytes.
     */
    public short[][] loadRectTable(String path) {
        // A missing resource makes the first read throw, and the method returns null.
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
        short[][] rects = (short[][])null;

        try {
            short count = stream.readShort();
            rects = new short[count][4];

            for(int row = 0; row < count; ++row) {
                rects[row][0] = stream.readShort();
                rects[row][1] = stream.readShort();
                rects[row][2] = stream.readShort();
                rects[row][3] = stream.readShort();
            }

            // close is skipped when a read fails.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            ;
        }

        // After a failed read this is null or a partly filled table.
        return rects;
    }

    /**
     * Reads a signed byte row count, then for each row a signed byte record count followed by five
     * bytes per record. That allows at most 127 rows of 635 bytes, and a row with 3 records reads
     * 1 + 15 bytes.
     */
    public byte[][] loadByteRows(String path) {
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
        byte[][] rows = (byte[][])null;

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

        // On failure the array is returned as far as it was filled, and unread rows stay null.
        return rows;
    }

    /**
     * Reads a short row count, then for each row a short length and that many shorts. A row of 3
     * values takes 2 + 6 = 8 bytes, and a negative length throws and leaves later rows null.
     */
    public short[][] loadShortRows(String path) {
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(path));
        short[][] rows = (short[][])null;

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
