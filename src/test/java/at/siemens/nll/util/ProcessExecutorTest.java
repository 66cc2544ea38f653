/*
 * Runs shell commands through ProcessExecutor and checks how it splits a command line, collects
 * and logs output, and returns early at a marker. The logger's handler gathers each record's
 * message under a lock so the list can be read safely afterwards.
 */
package at.siemens.nll.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessExecutorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @SuppressWarnings("deprecation")
    @Test
    public void quotedArgumentRunsAndStreamsAreReadAndLogged() throws Exception {
        final List<String> lines = new ArrayList<String>();
        Logger out = Logger.getAnonymousLogger();
        out.setUseParentHandlers(false);
        out.addHandler(new Handler() {
            public void publish(LogRecord record) {
                synchronized (lines) {
                    lines.add(record.getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
        ProcessExecutor executor = new ProcessExecutor();
        executor.setOutLogger(out);
        // The double space and the quoted script must still give sh, -c and one script argument.
        // The script writes two lines to stdout and one to stderr.
        Process proc = executor.execAndWait("sh  -c \"echo hello world; echo second; echo oops >&2\"");
        proc.waitFor();

        // Stdout is checked right after waitFor, with one logged record per line and no newline in
        // the record. Stderr is instead polled for up to ten seconds.
        assertEquals("hello world\nsecond\n", executor.getOut());
        synchronized (lines) {
            assertEquals(List.of("hello world", "second"), lines);
        }
        long deadline = System.currentTimeMillis() + 10000;
        while (!executor.getErr().equals("oops\n") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("oops\n", executor.getErr());
    }

    @Test
    public void execAndWaitUntilReturnsAtMarker() throws Exception {
        Files.writeString(folder.newFile("my marker.sh").toPath(), "echo READY; sleep 30\n");
        ProcessExecutor executor = new ProcessExecutor();
        long start = System.currentTimeMillis();
        // The quotes keep the spaced file name as one argument. The READY marker should make
        // execAndWait return while the script still sleeps 30 seconds, hence the 20-second bound
        // and the alive check.
        Process proc = executor.execAndWait("sh \"my marker.sh\"", folder.getRoot(), "READY");
        try {
            assertTrue(System.currentTimeMillis() - start < 20000);
            assertTrue(executor.getOut().contains("READY"));
            assertTrue(proc.isAlive());
        } finally {
            proc.destroy();
        }
    }

    @Test
    public void outputAfterMarkerIsStillRead() throws Exception {
        Files.writeString(folder.newFile("chatty.sh").toPath(), "echo READY; head -c 1000000 /dev/zero\n");
        ProcessExecutor executor = new ProcessExecutor();
        // About a megabyte follows the marker. The process can only exit in time if its output is
        // still drained after execAndWait returns, or else the pipe fills and blocks it.
        Process proc = executor.execAndWait("sh chatty.sh", folder.getRoot(), "READY");
        assertTrue(proc.waitFor(20, TimeUnit.SECONDS));
    }
}
