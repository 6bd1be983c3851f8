import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** New game: reset bar, level start bar, light ring, banner, the opening event of stage 11, then play. */
public class NewGameTest extends GameTest {
   @Test
   public void newGamePlaysTheOpeningOfStageElevenThenPlay() {
      toTitleMenu();
      // With no save the first item starts a new game.
      press(53);
      List<Integer> screens = new ArrayList<Integer>();
      List<Integer> dialogs = new ArrayList<Integer>();
      String[] banner = new String[1];
      assertTrue(until(() -> {
         int s = MainCanvas.currentState;
         if (screens.isEmpty() || screens.get(screens.size() - 1) != s) {
            screens.add(s);
         }
         if (s == 16) {
            banner[0] = game.map.levelName;
         }
         if (s == 10) {
            if (!dialogs.contains((int) MainCanvas.dialogId)) {
               dialogs.add((int) MainCanvas.dialogId);
            }
            press(53);
         }
         return s == 7 && !game.active && Game.cells[1][1] == 1;
      }, 3000));
      assertEquals("[28, 1, 14, 16, 7]", screens.subList(0, 5).toString());
      assertEquals("皇宫西廷", banner[0]);
      // Dialogs 0 to 8, then 9, the controls tutorial, at the end of the walk.
      assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9]", dialogs.toString());
      assertEquals(11, game.stage);
      assertEquals(192, game.sprites[0].x);
      assertEquals(128, game.sprites[0].y);
      // The two who walked off are gone; only the leader stays on the map.
      assertTrue(game.sprites[1].hidden && game.sprites[2].hidden);
      assertFalse(game.sprites[0].hidden);
   }
}
