import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Key 0 passes control to the next party member; the HUD and the switch animation keep their own counters (issue 9). */
public class SwitchTest extends GameTest {
   @Test
   public void keyZeroPassesControlRoundThePartyAgainAndAgain() {
      toPlay();
      canvas.keyPressed(-4);
      frames(5);
      // Walking (state 4) is no time to swap.
      press(48);
      frames(8);
      assertEquals(0, Game.playerIndex);
      canvas.keyReleased(-4);
      frames(2);
      int x = game.sprites[0].x;
      int[] next = {1, 2, 0, 1, 2, 0};
      for (int i = 0; i < next.length; ++i) {
         press(48);
         // A second 0 during the switch animation is dropped.
         press(48);
         frames(8);
         assertEquals(next[i], Game.playerIndex);
         assertFalse(game.animating);
         assertEquals(x, game.sprites[next[i]].x);
         assertFalse(game.sprites[next[i]].hidden);
         assertTrue(game.sprites[(next[i] + 1) % 3].hidden);
         assertTrue(game.sprites[(next[i] + 2) % 3].hidden);
      }
   }
}
