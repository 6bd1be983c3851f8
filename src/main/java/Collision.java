import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static drawing helper. Draw calls queue a command with a depth (their last argument);
 * MainCanvas.flushSprites sorts the queue by depth and renders it once per paint. Images are
 * cached by number and loaded on first use; tile images 200 + i come from the map's labels. Also
 * holds the box test and the tile flag test.
 */
public final class Collision {
   public static int commandCount;
   public static int[] commandOrder = new int[1024];
   public static int[] commandDepth = new int[1024];
   private static int[][] commandArgs = new int[1024][10];
   private static Image[] commandImage = new Image[1024];
   private static String[] commandText = new String[1024];
   private static final byte KIND_IMAGE = 0;
   private static final byte KIND_RECT = 1;
   private static final byte KIND_ARC = 2;
   private static final byte KIND_OUTLINED = 3;
   private static final byte KIND_TEXT = 4;
   /**
    * The game's transform is a bit field: bit 0 mirrors horizontally, bit 1 vertically.
    */
   private static final int[] TRANSFORMS = new int[]{Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180,
           Sprite.TRANS_ROT180, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_ROT90, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR_ROT90};
   private static Image[] images = new Image[264];
   private static String[] tileLabels = new String[64];

   /**
    * Loads "/<id>.png" on first use, or "/<label>.png" for tile images 200 and up. Returns null
    * if there is no such resource.
    */
   public static Image getImage(int id) {
      if (images[id] == null) {
         try {
            images[id] = Image.createImage("/" + (id < 200 ? String.valueOf(id) : tileLabels[id - 200]) + ".png");
         } catch (IOException e) {
         }
      }

      return images[id];
   }

   public static void releaseImage(int id) {
      images[id] = null;
   }

   // releases every image except the ids in keep
   public static void resetImages(int[] keep) {
      Image[] kept = new Image[images.length];

      for (int i = 0; i < keep.length; ++i) {
         kept[keep[i]] = images[keep[i]];
      }

      images = kept;
   }

   // binds map tile label i to image 200 + i and loads it; group is always 1 and not needed
   public static void loadImages(String[] labels, int group) {
      for (int i = 0; i < labels.length; ++i) {
         tileLabels[i] = labels[i];
         images[200 + i] = null;
         getImage(200 + i);
      }

   }

   private static int queue(byte kind, int x, int y, int w, int h, int a, int b, int anchor, int c, int d, int depth) {
      int slot = commandCount++;
      commandOrder[slot] = slot;
      commandDepth[slot] = depth;
      int[] args = commandArgs[slot];
      args[0] = kind;
      args[1] = x;
      args[2] = y;
      args[3] = w;
      args[4] = h;
      args[5] = a;
      args[6] = b;
      args[7] = anchor;
      args[8] = c;
      args[9] = d;
      return slot;
   }

   public static void drawImage(int id, int x, int y, int anchor, int transform, int depth) {
      Image image = getImage(id);
      if (image != null) {
         drawRegion(id, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, transform, depth);
      }

   }

   // rect is {srcX, srcY, w, h}
   public static void drawRegion(int id, int x, int y, byte[] rect, int anchor, int transform, int depth) {
      drawRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, depth);
   }

   public static void drawRegion(int id, int x, int y, short[] rect, int anchor, int transform, int depth) {
      drawRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, depth);
   }

   // an empty source rectangle or a missing image draws nothing
   public static void drawRegion(int id, int x, int y, int srcX, int srcY, int w, int h, int anchor, int transform, int depth) {
      Image image = getImage(id);
      if (image != null && w > 0 && h > 0) {
         commandImage[queue(KIND_IMAGE, x, y, w, h, srcX, srcY, anchor, TRANSFORMS[transform], 0, depth)] = image;
      }

   }

   // draws at once on g, for MapScreen's tile buffer
   public static void drawTile(Graphics g, int id, int x, int y, int srcX, int srcY, int w, int h, int anchor, int transform) {
      Image image = getImage(id);
      if (image != null) {
         g.drawRegion(image, srcX, srcY, w, h, TRANSFORMS[transform], x, y, anchor);
      }

   }

   // kind is the callers' constant tag (1 rect, 2 arc, 4 text); each method knows its own kind
   public static void drawText(int kind, String text, int x, int y, int anchor, int color, int depth) {
      commandText[queue(KIND_TEXT, x, y, 0, 0, 0, 0, anchor, color, 0, depth)] = text;
   }

   public static void drawOutlinedText(int kind, String text, int x, int y, int anchor, int color, int outlineColor, int depth) {
      commandText[queue(KIND_OUTLINED, x, y, 0, 0, 0, 0, anchor, color, outlineColor, depth)] = text;
   }

   public static void drawRect(int kind, int x, int y, int w, int h, boolean filled, int anchor, int color, int depth) {
      queue(KIND_RECT, x, y, w, h, filled ? 1 : 0, 0, anchor, color, 0, depth);
   }

   public static void drawArc(int kind, int x, int y, int w, int h, int startAngle, int arcAngle, boolean filled, int anchor, int color, int depth) {
      queue(KIND_ARC, x, y, w, h, startAngle, arcAngle, anchor, color, filled ? 1 : 0, depth);
   }

   // draws queued command slot onto g as queued; args are {kind, x, y, w, h, a, b, anchor, c, d}
   public static void render(Graphics g, int slot) {
      int[] args = commandArgs[slot];
      int x = args[1];
      int y = args[2];
      int w = args[3];
      int h = args[4];
      int anchor = args[7];
      switch (args[0]) {
         case KIND_IMAGE:
            g.drawRegion(commandImage[slot], args[5], args[6], w, h, args[8], x, y, anchor);
            return;
         case KIND_OUTLINED:
            g.setColor(args[9]);
            g.drawString(commandText[slot], x - 1, y, anchor);
            g.drawString(commandText[slot], x + 1, y, anchor);
            g.drawString(commandText[slot], x, y - 1, anchor);
            g.drawString(commandText[slot], x, y + 1, anchor);
            // falls through to draw the text itself on top
         case KIND_TEXT:
            g.setColor(args[8]);
            g.drawString(commandText[slot], x, y, anchor);
            return;
         default:
            break;
      }

      // Graphics.fillRect and fillArc take no anchor, so it is applied here.
      if ((anchor & Graphics.RIGHT) != 0) {
         x -= w;
      } else if ((anchor & Graphics.HCENTER) != 0) {
         x -= w / 2;
      }

      if ((anchor & Graphics.BOTTOM) != 0) {
         y -= h;
      } else if ((anchor & Graphics.VCENTER) != 0) {
         y -= h / 2;
      }

      g.setColor(args[8]);
      if (args[0] == KIND_RECT && args[5] != 0) {
         g.fillRect(x, y, w, h);
      } else if (args[0] == KIND_RECT) {
         g.drawRect(x, y, w, h);
      } else if (args[9] != 0) {
         g.fillArc(x, y, w, h, args[5], args[6]);
      } else {
         g.drawArc(x, y, w, h, args[5], args[6]);
      }

   }

   // boxes are given as left x and bottom y, so a box covers x to x + w and y - h to y; touching
   // edges count, which is why callers inset a box by 1 px where edge contact must not count
   public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 - h1 <= y2 && y2 - h2 <= y1;
   }

   // tests bit n of a tile's flag word
   public static boolean hasFlag(int flags, int n) {
      return (flags >> n & 1) != 0;
   }
}
