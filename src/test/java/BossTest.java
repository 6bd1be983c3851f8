import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The boss of stage 36 and the ending; the ending zone of stage 13 ends the same way. */
public class BossTest extends GameTest {
   static List<Integer> dialogs = new ArrayList<Integer>();

   /** Runs frames, closing dialogs and noting them, until the condition holds. */
   static boolean closingDialogsUntil(Condition c) {
      dialogs.clear();
      return until(() -> {
         if (MainCanvas.currentState == 10) {
            if (!dialogs.contains((int) MainCanvas.dialogId)) {
               dialogs.add((int) MainCanvas.dialogId);
            }
            press(53);
         }
         return c.holds();
      }, 6000);
   }

   static void goTo(int x, int y) {
      walkUntil(player().x < x ? -4 : -3, () -> Math.abs(player().x - x) <= 3, 200);
      walkUntil(player().y < y ? -2 : -1, () -> Math.abs(player().y - y) <= 3, 200);
   }

   /** Steps to skill slot n with key 3, waits for the charge bar, fires. */
   static void fire(int n) {
      until(() -> { if (game.cursor != n) press(51); return game.cursor == n; }, 10);
      until(() -> game.charge == 40 && player().state == 5, 100);
      press(53);
   }

   /** Strikes from below facing up (from above near the bottom wall) while the target keeps the state (-1: one blow). */
   static void strike(Enemy e, int state) {
      until(() -> player().state == 5, 60);
      boolean below = e.y < 400;
      goTo(e.x, below ? e.y + 22 : e.y - 16);
      press(below ? -1 : -2);
      until(() -> { if (game.charge == 40 && player().state == 5) fire(0); return e.state != state; }, 60);
   }

   @Test
   public void bossFightEndsInTheEndingAndTheTitle() {
      // Stage 24 first: its zone teaches Mingxuan the light wheel, which the fight needs.
      enter(24, 23);
      walkUntil(-3, () -> player().x <= 680, 200);
      walkUntil(-1, () -> game.active, 200);
      play();
      assertEquals(3, game.sprites[1].level);
      // Dodging for minutes is not what this test is about.
      Game.invulnerable = true;
      game.enterStage((byte) 36, (byte) 35);
      closingDialogsUntil(() -> MainCanvas.currentState == 7 && !game.active);
      assertEquals("[116, 117, 118, 119, 120, 121, 122, 123]", dialogs.toString());
      Enemy boss = game.enemies[0];
      assertEquals(51, boss.hp);
      for (int n = 0; n < 20000 && boss.state != 7; n++) {
         if (boss.state == 6) {
            strike(boss, 6);
         } else if (boss.aiMode == 1 && boss.state == 14) {
            // The block falls where the leader stands: on the lower pad; step to the upper pad
            // and fire, and the pads throw the block off and stun the boss.
            lead(0);
            goTo(104, 384);
            until(() -> Enemy.cinematicState[2] == 0, 300);
            until(() -> Enemy.cinematicState[2] == 9, 300);
            goTo(104, 324);
            until(() -> Enemy.cinematicState[2] == 1, 100);
            press(53);
            until(() -> boss.state == 6, 20);
         } else if (boss.aiMode == 2 && boss.state != 13) {
            // The second form falls to Mingxuan's light wheel.
            lead(1);
            goTo(104, 400);
            press(-1);
            fire(2);
            until(() -> boss.state == 6, 60);
         } else {
            // Its guards must fall before it comes back.
            for (int i = 1; i < game.enemies.length; i++) {
               if (game.enemies[i].state != 7 && game.enemies[i].x > 0) {
                  strike(game.enemies[i], -1);
                  break;
               }
            }
            frames(1);
         }
      }
      assertEquals(7, boss.state);
      assertTrue(closingDialogsUntil(() -> MainCanvas.currentState == 2));
      assertEquals(Integer.valueOf(124), dialogs.get(0));
      assertEquals(Integer.valueOf(155), dialogs.get(dialogs.size() - 1));
   }

   @Test
   public void endingZoneOfStageThirteenEndsTheGame() {
      enter(13, 14);
      goTo(1216, 352);
      walkUntil(-3, () -> MainCanvas.currentState != 7, 200);
      assertEquals(15, MainCanvas.currentState);
      assertTrue(until(() -> MainCanvas.currentState == 18, 100));
      assertTrue(closingDialogsUntil(() -> MainCanvas.currentState == 2));
      assertEquals("[155]", dialogs.toString());
   }
}
