/*
 * Checks simulated device screens by reflection. screenClasses finds each concrete ScreenBase
 * subclass in four compiled packages, every public constructor is called with zero arguments, and
 * each screen's reply to {.} goes to the app's parser through a proxy MenuListener. parse names
 * the listener callback the reply produced, and onReset counts as a rejection. Two more tests send
 * command sequences to single screens: an LED drawing built for variant 3, and a door whose state
 * must not fall.
 */
package au.com.ralmefen.pfodAppDemo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.board.LedPwmHandler;
import app.display.DoorScreen;
import app.connection2.CommandSource;
import app.connection2.PfodCommand;
import app.drawing.MenuListener;
import app.screen.ScreenBase;

/** Every simulated device screen answers the app's first command {.} with a message the app accepts. */
@RunWith(RobolectricTestRunner.class)
public class SimulatedScreensTest {

    @Test
    public void eachScreenAnswersTheFirstCommandWithAMessageTheParserAccepts() throws Exception {
        List<String> failed = new ArrayList<>();
        int screens = 0;
        for (Class<?> c : screenClasses()) {
            for (Constructor<?> ctor : c.getConstructors()) {
                // Every argument is a boxed Integer 0, which unboxes into any int parameter; a
                // constructor with other parameter types fails in newInstance and is recorded
                // below instead of stopping the loop.
                Object[] args = new Object[ctor.getParameterCount()];
                java.util.Arrays.fill(args, 0);
                // The parameter count in the name tells overloaded constructors apart.
                String name = c.getName() + args.length;
                String reply;
                try {
                    ScreenBase screen = (ScreenBase) ctor.newInstance(args);
                    reply = (String) screen.processMessage("{.}".getBytes(StandardCharsets.UTF_8)).text;
                } catch (Throwable t) {
                    // Constructor exceptions come wrapped by reflection, so the cause is reported
                    // when there is one.
                    failed.add(name + " threw " + (t.getCause() == null ? t : t.getCause()));
                    continue;
                }
                // Only screens that were built and answered are counted.
                screens++;
                String kind = parse(reply);
                if (kind == null) {
                    failed.add(name + " -> " + reply);
                }
            }
        }
        // Failures are gathered rather than failing at the first, so one run lists them all. At
        // least 64 screens must have answered, which also catches a class scan that found too few.
        assertTrue(screens + " screens; failed: " + String.join("\n", failed), failed.isEmpty() && screens >= 64);
    }

    @Test
    public void aLedDrawingBuiltForAnotherVariantNumberAnswersItsLevelAndDrawCommands() {
        LedPwmHandler screen = new LedPwmHandler(3);
        for (String command : new String[]{"{.}", "{A~a`30}", "{z}"}) {
            String reply = (String) screen.processMessage(command.getBytes(StandardCharsets.UTF_8)).text;
            assertNotNull(command + " -> " + reply, parse(reply));
        }
    }

    @Test
    public void aDoorStoppedWhileOpeningOpensOnOpen() {
        DoorScreen door = new DoorScreen();
        for (String command : new String[]{"{A~O}", "{A~S}", "{A~O}", "{z}"}) {
            // lastTime is moved back a second before each command, so each press looks a second
            // after the previous one.
            door.lastTime -= 1000;   // a second between the user's presses
            float before = door.state;
            door.processMessage(command.getBytes(StandardCharsets.UTF_8));
            // No command may lower the state, and {z} must strictly raise it.
            assertTrue(command + " at " + before, command.equals("{z}") ? door.state > before : door.state >= before);
        }
    }

    static List<Class<?>> screenClasses() throws Exception {
        List<Class<?>> list = new ArrayList<>();
        // ScreenBase's class file sits in app/screen, so three parents up is the class-output
        // root. This needs the classes as loose files, since File can't be built from a URI inside
        // a jar.
        File classes = new File(ScreenBase.class.getResource("ScreenBase.class").toURI()).getParentFile().getParentFile().getParentFile();
        for (String dir : new String[]{"app/bluetooth", "app/board", "app/display", "app/screen"}) {
            File[] files = new File(classes, dir).listFiles();
            for (File f : files) {
                // Names containing $ are nested or anonymous classes, which are skipped.
                if (f.getName().contains("$")) continue;
                Class<?> c = Class.forName(dir.replace('/', '.') + "." + f.getName().replace(".class", ""));
                // Only concrete subclasses are kept, since only those can be constructed.
                if (ScreenBase.class.isAssignableFrom(c) && c != ScreenBase.class && !Modifier.isAbstract(c.getModifiers())) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    /**
     * The listener callbacks that count as a message the parser accepted.
     */
    static final String[] MESSAGES = {"onNewMenu", "onItemChanged", "onNavigationMenu", "onMeasure", "onDisplayLine",
            "onSingleSelect", "onMenuShown", "onFullMenu", "onEvent", "onCloseApp", "onList", "onItemEdit", "onItemSelected"};

    /** The listener method the parser hands the reply to, or null when it takes it for no message. */
    static String parse(String reply) {
        // A one-element array lets the lambda set the result. The first callback in MESSAGES wins,
        // but onReset overrides it whenever it comes.
        String[] kind = new String[1];
        DrawingTest.feed(reply, new PfodCommand(".", CommandSource.NORMAL, false),
                (MenuListener) Proxy.newProxyInstance(MenuListener.class.getClassLoader(), new Class<?>[]{MenuListener.class}, (p, m, a) -> {
                    if (java.util.Arrays.asList(MESSAGES).contains(m.getName()) && kind[0] == null) kind[0] = m.getName();
                    if (m.getName().equals("onReset")) kind[0] = "reset";
                    // Each proxied call returns what DrawingTest.none gives for the method's
                    // return type.
                    return DrawingTest.none(m.getReturnType());
                }));
        return "reset".equals(kind[0]) ? null : kind[0];
    }
}
