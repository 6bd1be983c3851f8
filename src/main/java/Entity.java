/**
 * Base of Actor, Enemy and Player: the position, body, state and animation fields that more than one
 * of them, or the Entity-typed targets of Enemy's AI, use.
 */
public abstract class Entity {
   // Left edge and bottom edge of the body.
   int x, y;
   // Collision body size.
   int bodyWidth, bodyHeight;
   byte state;
   // 0 up, 1 down, 2 left, 3 right.
   byte direction;
   // Record column 2: selects sheet, clips and behaviour.
   byte kind;
   short hp;
   // Pixels per movement step.
   byte speed;
   // Clip ids of the current animation.
   byte[] frames;
   // Per-step draw offsets, mostly [0][step] dx and [1][step] dy.
   byte[][] offsets;
}
