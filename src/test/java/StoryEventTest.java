import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Story events: a trigger zone starts a scripted scene of Game.runScene, and it runs once (Game.cells). */
public class StoryEventTest extends GameTest {
   /** Runs frames, closing dialogs, until play runs with no event; returns the dialogs shown. */
   static List<Integer> dialogsUntilPlay() {
      List<Integer> dialogs = new ArrayList<Integer>();
      until(() -> {
         if (MainCanvas.currentState == 10) {
            if (!dialogs.contains((int) MainCanvas.dialogId)) {
               dialogs.add((int) MainCanvas.dialogId);
            }
            press(53);
         }
         return MainCanvas.currentState == 7 && !game.active;
      }, 3000);
      return dialogs;
   }

   @Test
   public void triggerZoneStartsItsSceneOnce() {
      // Through the door of stage 11, as checkExits takes it.
      enter(12, 11);
      assertEquals(12, game.stage);
      walkUntil(-4, () -> player().x >= 280, 100);
      walkUntil(-2, () -> player().y >= 328, 100);
      // Left into the zone at (192, 336): event 1 pans the camera to the gate at (176, 480).
      walkUntil(-3, () -> game.active, 100);
      assertTrue(game.active);
      int cameraY = MapScreen.cameraY;
      frames(19);
      assertTrue(MapScreen.cameraY > cameraY);
      assertEquals("[12]", dialogsUntilPlay().toString());
      assertEquals(1, Game.cells[4][1]);
      // Out of the zone and back in: the scene does not start again.
      walkUntil(-4, () -> false, 6);
      walkUntil(-3, () -> game.active || MainCanvas.currentState != 7, 12);
      assertFalse(game.active);
      assertEquals(7, MainCanvas.currentState);
      assertTrue(player().x < 272);
   }
}
