import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Stage exits of Game.processState: edges change stage on contact, doors only with 5 while the hint shows. */
public class StageExitTest extends GameTest {
   static Actor player() {
      return game.sprites[Game.playerIndex];
   }

   /** Play in stage 11 at its entry for a later visit (120, 184): a new game first if not in play. */
   static void inStageEleven() {
      if (MainCanvas.currentState != 7) {
         toTitleMenu();
         press(53);
         screensUntilPlay();
      }
      game.enterMode((byte) 11, (byte) 12);
      screensUntilPlay();
   }

   /** Runs frames, closing dialogs, until play runs with no event; returns the screens passed. */
   static String screensUntilPlay() {
      List<Integer> screens = new ArrayList<Integer>();
      until(() -> {
         int s = MainCanvas.currentState;
         if (screens.isEmpty() || screens.get(screens.size() - 1) != s) {
            screens.add(s);
         }
         if (s == 10) {
            press(53);
         }
         return s == 7 && !game.active && screens.size() > 1;
      }, 3000);
      return screens.toString();
   }

   static void walk(int key, Condition c) {
      canvas.keyPressed(key);
      until(c, 200);
      canvas.keyReleased(key);
   }

   @Test
   public void doorChangesStageOnlyWithFire() {
      inStageEleven();
      walk(-2, () -> game.alarm);
      // The hint shows, but walking in is not enough.
      frames(20);
      assertEquals(7, MainCanvas.currentState);
      assertEquals(11, game.stage);
      assertTrue(game.alarm);
      press(53);
      assertEquals("[15, 1, 14, 16, 7]", screensUntilPlay());
      assertEquals(12, game.stage);
      assertEquals(112, player().x);
      assertEquals(144, player().y);
   }

   @Test
   public void edgeTakesThePartyToTheLinkedStage() {
      inStageEleven();
      walk(-4, () -> player().x >= 272);
      walk(-2, () -> MainCanvas.currentState != 7);
      assertEquals("[15, 1, 14, 16, 7]", screensUntilPlay());
      // Stage 13 as entered from stage 11.
      assertEquals(13, game.stage);
      assertEquals(600, player().x);
      assertEquals(64, player().y);
      // Stage 13's zone at (576, 48) leads back to stage 11.
      walk(-1, () -> MainCanvas.currentState != 7);
      screensUntilPlay();
      assertEquals(11, game.stage);
      assertEquals(120, player().x);
      assertEquals(184, player().y);
   }
}
