import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Queues draws between paints; CardGameCanvas.flushDrawQueue sorts the queue by layer and paints
 * it with drawQueued. Anchors are MIDP Graphics anchors, transforms Sprite transforms.
 */
public class Geometry
{
  static final int CAPACITY = 1024;
  static int[] drawQueue = new int[CAPACITY];
  static int[] drawOrder = new int[CAPACITY];
  static int queueCount;
  /**
   * Per entry: kind (0 round rectangle, 1 rectangle, 2 image, 4 text), x, y, anchor, colour or
   * image id, fill or transform, then w, h, arcW, arcH or sx, sy, sw, sh (sw -1: whole image).
   */
  static int[][] params = new int[CAPACITY][10];
  static Object[] texts = new Object[CAPACITY];
  static Hashtable images = new Hashtable();

  private static int queue(int kind, int x, int y, int anchor, int value, int flag, int a, int b,
      int c, int d, int layer)
  {
    // A full queue drops the draw rather than failing the paint.
    if (queueCount >= CAPACITY) return 0;
    int[] p = params[queueCount];
    p[0] = kind;
    p[1] = x;
    p[2] = y;
    p[3] = anchor;
    p[4] = value;
    p[5] = flag;
    p[6] = a;
    p[7] = b;
    p[8] = c;
    p[9] = d;
    texts[queueCount] = null;
    drawQueue[queueCount] = queueCount;
    drawOrder[queueCount] = layer;
    return queueCount++;
  }

  static void draw(int image, int x, int y, int anchor, byte transform, int layer)
  {
    queue(2, x, y, anchor, image, transform, 0, 0, -1, -1, layer);
  }

  static void draw(int image, int x, int y, int sx, int sy, int sw, int sh, int anchor,
      byte transform, int layer)
  {
    queue(2, x, y, anchor, image, transform, sx, sy, sw, sh, layer);
  }

  static void drawClip(int image, int x, int y, short[] rect, int anchor, byte transform, int layer)
  {
    queue(2, x, y, anchor, image, transform, rect[0], rect[1], rect[2], rect[3], layer);
  }

  static void draw(byte kind, int x, int y, int w, int h, boolean fill, int anchor, int color,
      int layer)
  {
    queue(1, x, y, anchor, color, fill ? 1 : 0, w, h, 0, 0, layer);
  }

  static void draw(byte kind, int x, int y, int w, int h, int arcW, int arcH, boolean fill,
      int anchor, int color, int layer)
  {
    queue(0, x, y, anchor, color, fill ? 1 : 0, w, h, arcW, arcH, layer);
  }

  static void draw(byte kind, String text, int x, int y, int anchor, int color, int layer)
  {
    if (queueCount < CAPACITY) texts[queue(4, x, y, anchor, color, 0, 0, 0, 0, 0, layer)] = text;
  }

  static void drawQueued(Graphics g, int entry)
  {
    int[] p = params[entry];
    switch (p[0]) {
    case 0:
    case 1:
      int x = p[1];
      int y = p[2];
      // fillRect and drawRect take no anchor: the anchor gives the top-left corner here.
      if ((p[3] & Graphics.HCENTER) != 0) x -= p[6] / 2; else if ((p[3] & Graphics.RIGHT) != 0) x -= p[6];
      if ((p[3] & Graphics.VCENTER) != 0) y -= p[7] / 2; else if ((p[3] & Graphics.BOTTOM) != 0) y -= p[7];
      g.setColor(p[4]);
      if (p[0] == 1) {
        if (p[5] != 0) g.fillRect(x, y, p[6], p[7]); else g.drawRect(x, y, p[6], p[7]);
      }
      else if (p[5] != 0) g.fillRoundRect(x, y, p[6], p[7], p[8], p[9]);
      else g.drawRoundRect(x, y, p[6], p[7], p[8], p[9]);
      break;
    case 4:
      drawText(g, (String)texts[entry], p[1], p[2], p[3], p[4]);
      break;
    default:
      Image image = getImage(p[4]);
      if (p[8] < 0) region(g, image, p[1], p[2], 0, 0, image.getWidth(), image.getHeight(), p[3], p[5]);
      else region(g, image, p[1], p[2], p[6], p[7], p[8], p[9], p[3], p[5]);
      break;
    }
  }

  /** Draws a region of an image at once, at its top-left corner; the layer is not used. */
  static void drawImage(Graphics g, int image, int x, int y, int sx, int sy, int w, int h,
      int layer, int transform)
  {
    region(g, getImage(image), x, y, sx, sy, w, h, Graphics.TOP | Graphics.LEFT, transform);
  }

  /** The region is cut to the image so that it never throws. */
  private static void region(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h,
      int anchor, int transform)
  {
    w = Math.min(w, img.getWidth() - sx);
    h = Math.min(h, img.getHeight() - sy);
    if (sx < 0 || sy < 0 || w <= 0 || h <= 0) return;
    g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
  }

  /** Draws text at once in the current font; drawString takes no VCENTER, so it is done here. */
  static void drawText(Graphics g, String text, int x, int y, int anchor, int color)
  {
    g.setColor(color);
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= g.getFont().getHeight() / 2;
      anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
    }
    g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
  }

  /** Loads "/id.png" once and keeps it; a missing image is a blank 1x1 image. */
  static Image getImage(int id)
  {
    Integer key = new Integer(id);
    Image image = (Image)images.get(key);
    if (image == null) {
      try {
        image = Image.createImage("/" + id + ".png");
      }
      catch (Exception e) {
        System.out.println("no image /" + id + ".png");
        image = Image.createImage(1, 1);
      }
      images.put(key, image);
    }
    return image;
  }

  /** Releases a kept image. */
  static void draw(int id)
  {
    images.remove(new Integer(id));
  }

  static boolean contains(int px, int py, int x, int y, int w, int h)
  {
    return px >= x && px < x + w && py >= y && py < y + h;
  }
}
