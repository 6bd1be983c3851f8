import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Talking: 5 next to an NPC opens its dialog, which pages two lines at a time and closes back to play. */
public class TalkTest extends GameTest {
   @Test
   public void fireBeforeAnNpcOpensItsDialogPageByPage() {
      enter(13, 14);
      hold(-3, 4);
      hold(-2, 72);
      hold(-4, 8);
      // The NPC of kind 1 at (1016, 352) stops the walk right beside it.
      assertEquals(1000, player().x);
      assertEquals(352, player().y);
      press(53);
      assertEquals(10, MainCanvas.currentState);
      assertEquals(30, MainCanvas.dialogId);
      assertEquals(4, MainCanvas.speakerId);
      assertEquals(4, MainCanvas.portraitIndex);
      int perLine = MainCanvas.charsPerLine;
      int lines = (MainCanvas.dialogLines[30].length() + perLine - 1) / perLine;
      assertTrue(lines > 2);
      frames(8);
      for (int page = 0; page < lines; page += 2) {
         assertEquals(page, MainCanvas.pageIndex);
         assertTrue(MainCanvas.revealedChars < 2 * perLine);
         press(53);
         assertEquals(2 * perLine, MainCanvas.revealedChars);
         press(53);
      }
      assertTrue(until(() -> MainCanvas.currentState == 7, 20));
      assertEquals(1000, player().x);
      assertEquals(5, player().state);
   }
}
