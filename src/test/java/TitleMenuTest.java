import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest extends GameTest {
   @Test
   public void menuCycles() {
      toTitleMenu();
      assertEquals(2, MainCanvas.currentState);
   }
}
