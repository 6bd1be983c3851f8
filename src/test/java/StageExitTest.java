import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Stage exits of Game.checkExits: edges change stage on contact, doors only with 5 while the hint shows. */
public class StageExitTest extends GameTest {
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

   @Test
   public void doorChangesStageOnlyWithFire() {
      enter(11, 12);   // at stage 11's entry for a later visit (120, 184)
      walkUntil(-2, () -> game.atDoor, 200);
      // The hint shows, but walking in is not enough.
      frames(20);
      assertEquals(7, MainCanvas.currentState);
      assertEquals(11, game.stage);
      assertTrue(game.atDoor);
      press(53);
      assertEquals("[15, 1, 14, 16, 7]", screensUntilPlay());
      assertEquals(12, game.stage);
      assertEquals(112, player().x);
      assertEquals(144, player().y);
   }

   @Test
   public void edgeTakesThePartyToTheLinkedStage() {
      enter(11, 12);
      walkUntil(-4, () -> player().x >= 272, 200);
      walkUntil(-2, () -> MainCanvas.currentState != 7, 200);
      assertEquals("[15, 1, 14, 16, 7]", screensUntilPlay());
      // Stage 13 as entered from stage 11.
      assertEquals(13, game.stage);
      assertEquals(600, player().x);
      assertEquals(64, player().y);
      // Stage 13's zone at (576, 48) leads back to stage 11.
      walkUntil(-1, () -> MainCanvas.currentState != 7, 200);
      screensUntilPlay();
      assertEquals(11, game.stage);
      assertEquals(120, player().x);
      assertEquals(184, player().y);
   }
}
