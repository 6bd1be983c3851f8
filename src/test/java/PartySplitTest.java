import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 10 with a split party: Tang Xiaoyi's climb in stage 111 leaves the others below. The one left in charge of them
 * stays in sight, key 0 hands control to that one, and whoever joins the leader again is tucked away.
 */
public class PartySplitTest extends GameTest {
   static Actor member(int index) {
      return game.sprites[index];
   }

   @Test
   public void companionsLeftBehindStayInSightUntilTheyRejoin() {
      enter(111, 110);
      walk(-2, () -> member(0).y >= 440);
      walk(-3, () -> member(0).x <= 252);   // at the foot of the climb
      press(-1);
      frames(20);
      assertEquals("Tang Xiaoyi climbed alone", 371, member(0).y);
      assertEquals(1, Game.defaultMode);
      assertFalse("Mingxuan stays below, in sight", member(1).hidden);
      assertTrue("Linglong follows him", member(2).hidden);
      press(48);
      frames(8);
      assertEquals(1, Game.playerIndex);
      walk(-1, () -> member(1).y <= 371);
      walk(-3, () -> Game.defaultMode == 3);
      assertTrue("Tang Xiaoyi joins and is tucked away", member(0).hidden);
      assertFalse(member(1).hidden);
   }

   @Test
   public void twoWaitingWithTheLeaderJoinOneAfterTheOther() {
      enter(12, 11);
      lead(0);
      // All three apart, as after two drops, and both others waiting where the leader stands.
      Game.defaultMode = 1;
      game.chainCount = 3;
      for (int i = 1; i < 3; ++i) {
         member(i).x = member(0).x;
         member(i).y = member(0).y;
         member(i).hidden = false;
         member(i).setState((byte) 5);
      }
      assertTrue(until(() -> Game.defaultMode == 3, 10));
      assertTrue(member(1).hidden && member(2).hidden);
   }
}
