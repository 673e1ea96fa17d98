package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;

import javax.microedition.midlet.MIDlet;

// MicroEmulator's device without a window, so Font and Image (and Image.getGraphics) work in a
// plain JUnit test. Call TestHost.init() before the first class that touches Font or Image
// (ArrayUtil reads its font when it is loaded).
final class TestHost {
    private static boolean ready;
    /**
     * Tests that set this must clear it again, as MenuTest does in a finally.
     */
    static boolean storageFull;

    @SuppressWarnings("deprecation")
    static synchronized void init() {
        // Runs once per JVM. It is synchronized so that two test classes starting together do not
        // both build the device.
        if (ready) {
            return;
        }
        // Set before any AWT class loads, so no window system is needed.
        System.setProperty("java.awt.headless", "true");
        final InputMethod input = null;     // 不要 J2SEInputMethod：它的计时线程会让 JVM 不退出
        final FontManager fonts = new J2SEFontManager();
        // The display is built with the context, and the context hands the display out. The array
        // lets the context return a display made after it.
        final DeviceDisplay[] display = new DeviceDisplay[1];
        EmulatorContext context = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() {
                // There is no window to draw into.
                return null;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display[0];
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // Resources come from the classpath that loaded this class.
                return TestHost.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Platform requests, such as opening a link, always report false here and below.
                return false;
            }
        };
        display[0] = new J2SEDeviceDisplay(context);
        J2SEDevice device = new J2SEDevice();
        device.init(context);
        // The device must be in place before Font or Image is first used.
        DeviceFactory.setDevice(device);
        // Image.createImage(name) reads through the current MIDlet's class; without one it looks in
        // the JDK's own classes and finds nothing. A MIDlet registers itself when it is built.
        MIDletBridge.setCurrentMIDlet(new Host());
        // RecordStore (the save slots) keeps its stores in memory here; storageFull leaves no room
        final MemoryRecordStoreManager records = new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                // Zero available space makes every record store write fail.
                return storageFull ? 0 : super.getSizeAvailable(store);
            }
        };
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() {
                return records;
            }

            public Launcher getLauncher() {
                return null;
            }

            public String getAppProperty(String key) {
                // There are no application properties.
                return null;
            }

            public InputStream getResourceAsStream(String name) {
                return TestHost.class.getResourceAsStream(name);
            }

            public void notifyDestroyed(MIDletContext context) {
            }

            public void destroyMIDletContext(MIDletContext context) {
            }

            public int checkPermission(String permission) {
                // Returning 1 grants every permission that is checked.
                return 1;
            }

            public boolean platformRequest(String url) {
                return false;
            }
        });
        ready = true;
    }

    // the MIDlet that stands for the game's in tests; nothing starts it
    static final class Host extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }
}
