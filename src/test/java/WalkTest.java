import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walking: the arrows move the controlled character, the camera and the party follow, and walls, NPCs, objects and boxes stop it. */
public class WalkTest extends GameTest {
   @Test
   public void arrowsMoveTheCharacterUntilSomethingBlocks() {
      toPlay();
      assertEquals(11, game.stage);
      int camera = MapScreen.cameraX;
      hold(-4, 10);
      assertEquals(232, player().x);
      assertTrue(MapScreen.cameraX > camera);
      // The wall column at x 320 stops it.
      hold(-4, 40);
      assertEquals(304, player().x);
      // The next member takes over where the leader stands.
      press(48);
      frames(8);
      assertEquals(1, Game.playerIndex);
      assertEquals(304, player().x);
      assertTrue(game.sprites[0].hidden);
      enter(10, 14);
      // In stage 10 the NPC at (144, 144) stops it, then the object at (176, 96).
      hold(-4, 7);
      hold(-1, 100);
      assertEquals(152, player().y);
      hold(-4, 13);
      hold(-1, 20);
      assertEquals(184, player().x);
      assertEquals(104, player().y);
      enter(12, 11);
      // Past the tutorial's dialog, the box at (128, 224) stops it.
      hold(-3, 4);
      walk(-2, () -> player().y >= 208);
      hold(-4, 30);
      assertEquals(112, player().x);
   }
}
