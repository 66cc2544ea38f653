/*
 * Drives an ExceptionHandler subclass through its Swing error dialog and checks the saved report.
 * A raiser thread blocks in showErrorDialog. Meanwhile the test thread polls the event thread for
 * the dialog's buttons and file chooser, clicks them, joins the raiser and opens the ZIP the
 * chooser pointed to. The helpers click, onEdt and find do every component lookup on the event
 * thread and retry until the component shows.
 */
package at.siemens.nll.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import at.siemens.nll.swing.FileChooser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExceptionHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** a handler as a library's caller writes it */
    static class AppExceptionHandler extends ExceptionHandler {
        /**
         * The main window is shown at 200 by 100 before raising, and the saved screenshot is
         * expected to be 200 pixels wide to match it.
         */
        final JFrame frame = new JFrame("app");

        @Override
        protected Component getMainWindow() {
            return frame;
        }

        @Override
        protected FileChooser getFileChooser() {
            return new FileChooser();
        }
    }

    @Test(timeout = 60000)
    public void saveWritesZipThenOkReturnsZero() throws Exception {
        final AppExceptionHandler handler = new AppExceptionHandler();
        SwingUtilities.invokeAndWait(() -> {
            handler.frame.setSize(200, 100);
            handler.frame.setVisible(true);
        });
        final File zip = new File(folder.getRoot(), "report.zip");
        final Exception ex = new IllegalStateException("disk full");
        // -2 marks that the raiser has not returned yet, and clicking OK is expected to give 0.
        final int[] ret = { -2 };
        // showErrorDialog gets its own thread because it is expected not to return until OK is
        // clicked, which this thread does.
        Thread raiser = new Thread(() -> ret[0] = handler.showErrorDialog(null, ex.getMessage(), null,
                new String[] { "OK" }, ex));
        raiser.start();

        click("Save...");
        // A null text skips the button-text check. Setting the file and approving it on the event
        // thread acts as the user's choice of report.zip.
        final FileChooser chooser = onEdt(() -> find(FileChooser.class, null));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(zip);
            chooser.approveSelection();
        });
        click("OK");
        raiser.join();
        handler.frame.dispose();

        assertEquals(0, ret[0]);
        try (ZipFile z = new ZipFile(zip)) {
            String text = new String(z.getInputStream(z.getEntry("Error Report.txt")).readAllBytes(),
                    StandardCharsets.UTF_8);
            assertTrue(text, text.startsWith("disk full\n"));
            // The stack trace follows the message, so it names both the exception class and this
            // test method, where the exception was created.
            assertTrue(text, text.contains("IllegalStateException") && text.contains("saveWritesZipThenOkReturnsZero"));
            assertEquals(200, ImageIO.read(z.getInputStream(z.getEntry("Error Report.png"))).getWidth());
        }
    }

    /** presses the button of a showing dialog once it shows */
    private static void click(String text) throws Exception {
        final AbstractButton button = onEdt(() -> find(AbstractButton.class, text));
        SwingUtilities.invokeAndWait(() -> button.doClick());
    }

    /** waits until find gives a showing component and returns it */
    private static <T> T onEdt(Callable<T> find) throws Exception {
        // There is no limit here of its own, and the test's 60-second timeout ends a wait for a
        // component that never shows.
        while (true) {
            // The list carries the result out of the lambda, which can't assign a local. A failure
            // in find is rethrown unchecked and reaches this thread through invokeAndWait.
            final List<T> found = new ArrayList<T>();
            SwingUtilities.invokeAndWait(() -> {
                try {
                    found.add(find.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            if (found.get(0) != null) {
                return found.get(0);
            }
            Thread.sleep(50);
        }
    }

    /** @return the showing component of the type, with the text if it is a button, in a dialog */
    private static <T> T find(Class<T> type, String text) {
        for (Window w : Window.getWindows()) {
            // Only showing dialogs are searched, so the main frame is skipped.
            if (w.isShowing() && w instanceof javax.swing.JDialog) {
                T c = find(w, type, text);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    private static <T> T find(Container parent, Class<T> type, String text) {
        // The search is depth-first and checks a container before its children. When text is
        // given, the match is cast to AbstractButton, so text may only come with a button type.
        if (type.isInstance(parent) && (text == null || text.equals(((AbstractButton) parent).getText()))) {
            return type.cast(parent);
        }
        for (Component c : parent.getComponents()) {
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
