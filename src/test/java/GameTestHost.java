/*
 * Boots a MicroEmulator device with no window, so MIDP canvases can be built, painted and keyed
 * from unit tests. init runs once per JVM, guarded by the synchronized ready flag, and has to come
 * before any CardGameCanvas is built. canvas() makes sure of that by calling init itself. paint
 * and press then drive a canvas by direct calls.
 */
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets MicroEmulator up without a window, as org.microemu.app.Headless does: a Common with a
 * no-UI context loads the resizable 240x320 device (DeviceFactory) and its launcher MIDlet.
 */
public final class GameTestHost
{
  private static boolean ready;

  public static synchronized void init()
  {
    if (ready) return;
    // Set first, so the J2SE display and font objects created below find headless mode already on.
    System.setProperty("java.awt.headless", "true");
    EmulatorContext context = new EmulatorContext() {
      final DisplayComponent component = new NoUiDisplayComponent();
      final InputMethod input = new J2SEInputMethod();
      final DeviceDisplay display = new J2SEDeviceDisplay(this);
      final FontManager fonts = new J2SEFontManager();
      public DisplayComponent getDisplayComponent() { return component; }
      public InputMethod getDeviceInputMethod() { return input; }
      public DeviceDisplay getDeviceDisplay() { return display; }
      public FontManager getDeviceFontManager() { return fonts; }
      // Relative to this test class, so the device descriptor and other resources come from the
      // test classpath.
      public InputStream getResourceAsStream(String name) { return GameTestHost.class.getResourceAsStream(name); }
      public boolean platformRequest(String url) { return false; }
    };
    // The arguments pick the resizable device at 240x320 and keep record stores in memory.
    new Common(context).initParams(new ArrayList(Arrays.asList(new String[] {
        "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320",
        "--rms", "memory" })), null, J2SEDevice.class);
    ready = true;
  }

  public static CardGameCanvas canvas()
  {
    init();
    return new CardGameCanvas();
  }

  /** Paints one frame into an offscreen 240x320 image and returns it. */
  public static Image paint(CardGameCanvas c)
  {
    // The image matches the device size set in init, so the whole canvas lands on it.
    Image image = Image.createImage(240, 320);
    c.paint(image.getGraphics());
    return image;
  }

  public static void press(CardGameCanvas c, int key)
  {
    c.keyPressed(key);
  }
}
