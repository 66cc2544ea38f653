package at.siemens.nll.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * class that encapsulates process creation. Used to execute and attach {@link InputStreamProcessor} to output and error streams.
 * <br>
 * Note: attached {@link InputStreamProcessor} are replaced only when one of the {@link #exec} methods are called
 */
public class ProcessExecutor {

    /** stream processor for error stream attached to last process created with one of the exec methods */
    private InputStreamProcessor m_errProcessor;

    /** stream processor for output stream attached to last process created with one of the exec methods */
    private InputStreamProcessor m_outProcessor;

    /** a logger where to log output stream to */
    private Logger m_outLogger;

    /** a logger where to log error stream to */
    private Logger m_errLogger;

    /** @return process object based on given command or throws IOException If process cannot be created */
    @Deprecated
    public Process exec(String command) throws IOException
    {
        Logger.getLogger("at.siemens.nll.util").fine("Executing '" + command + "'");
        // splitCommand keeps quoted parts together. Runtime.exec(String) would split at every
        // whitespace and keep the quote characters.
        Process proc = Runtime.getRuntime().exec(splitCommand(command));

        // attach new processors, replacing those of the last process
        attach(proc, null);
        return proc;
    }

    /** @return process object based on given commandArray or throws IOException If process cannot be created */
    public Process exec(String[] commandArray) throws IOException
    {
        Logger.getLogger("at.siemens.nll.util").fine("Execution '" + Arrays.toString(commandArray) + "'");
        Process proc = Runtime.getRuntime().exec(commandArray);

        // remove all processor for the last process, if there is any and attach new one
        attach(proc, null);
        return proc;
    }

    /**
     * Runs a command in specified folder without waiting for its completion.
     *
     * @param commandArray
     *            - command to execute.
     * @param executionFolder
     *            - folder to run command from.
     * @return - process executing the command.
     * @throws IOException
     *             - if command execution fail.
     */
    public Process execInFolder(String[] commandArray, File executionFolder) throws IOException {

        Process proc = Runtime.getRuntime().exec(commandArray, null, executionFolder);

        // remove all processor for the last process, if there is any and attach new one
        attach(proc, null);
        return proc;
    }

    /** Similar to {@link #exec(String)} but waits until the process has finished. No time out defined! */
    @Deprecated
    public Process execAndWait(String command) throws IOException
    {
        Logger.getLogger("at.siemens.nll.util").fine("Executing '" + command + "'");

        Process proc = Runtime.getRuntime().exec(splitCommand(command));

        // remove all processor for the last process, if there is any and attach new one
        attach(proc, null);
        try
        {
            // Only the stdout reader is awaited, until it reaches the end of its stream. Neither
            // the process exit nor the stderr reader is waited for. An interrupt ends the wait
            // early and is kept set for the caller.
            m_outProcessor.join(); // wait for out stream processor
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return proc;
    }

    /** Similar to {@link #exec(String[])} but waits until the process has finished. */
    public Process execAndWait(String[] scriptCommandArray) throws IOException
    {
        Logger.getLogger("at.siemens.nll.util").fine("Executing '" + Arrays.toString(scriptCommandArray) + "'");
        Process proc = Runtime.getRuntime().exec(scriptCommandArray);

        // remove all processor for the last process, if there is any and attach new one
        attach(proc, null);
        try
        {
            // Same wait as in the String variant: only the stdout reader is awaited, and an
            // interrupt is kept set.
            m_outProcessor.join(); // wait for out stream processor
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return proc;
    }

    /**
     * Executes the command in the specified working dir.
     *
     * @param command
     *            The command to be executed.
     * @param workingDir
     *            The folder to execute the command in.
     * @return Process The process object created.
     * @throws IOException
     *             If process cannot be created.
     */
    @Deprecated
    public Process exec(String command, File workingDir) throws IOException
    {
        Logger.getLogger("at.siemens.nll.util").fine(
                "Executing '" + command + "' in directory + '" + workingDir + "'");

        return exec(splitCommand(command), workingDir);
    }

    /**
     * This method parses the given command string into a String[]. It is used by the deprecated exec methods
     * taking a single command string. The parsing algorithm uses spaces as indicator to split tokens. Parts enclosed
     * in quotes will be transferred into one token. E.g. "foo bar" would be transferred to string[] with 1 element
     * <br>
     * [foo bar]
     *
     * @param s
     *            the command string
     * @return the command tokens with quotes removed
     */
    private String[] splitCommand(String s)
    {
        boolean insideString = false;

        // first remove succeeding and trailing whitespace
        String split = s.trim();

        // find positions to split at
        List<Integer> splitPositions = new ArrayList<Integer>();
        // Only the space character splits; tabs and other whitespace stay inside tokens. A quote
        // toggles quoted mode, so an unmatched quote keeps the rest of the line in one token.
        for (int i = 0; i < split.length(); i++) {
            char c = split.charAt(i);

            switch (c)
            {
            // space means splitting position as long as it is not inside a string (delimited by ")
            // and does not follow another space
                case ' ':
                    if (!insideString && split.charAt(i - 1) != ' ') {
                        splitPositions.add(i);
                    }
                    break;

                // toggles the in string mode
                case '"':
                    insideString = !insideString;
                    break;
                default:
                    break;
            }
        }
        // last character is always the last split position
        splitPositions.add(split.length());

        // split and strip away all quotes
        List<String> splitted = new ArrayList<String>();
        // Tokens are collected from the last split position backwards and reversed afterwards.
        // Example: run "a b" c gives the split positions 3, 9 and 11 and the tokens run, a b and
        // c.
        for (int i = splitPositions.size() - 1; i >= 0; i--) {
            int startPos = 0;
            int stopPos = splitPositions.get(i);

            // not 1st split position ?
            if (i != 0) {
                // token starts at the preceeding split pos
                startPos = splitPositions.get(i - 1);
            }

            // A run of spaces outside quotes is one boundary. An empty command yields one empty
            // token.
            String str = split.substring(startPos, stopPos).trim();
            // All quote characters are removed, including those in mid-token: a"b"c becomes abc. A
            // literal quote cannot be passed.
            splitted.add(str.replaceAll("\"", ""));
        }

        Collections.reverse(splitted);
        return splitted.toArray(new String[0]);
    }

    /**
     * Executes the command in the specified working dir.
     *
     * @param command
     *            The command to be executed.
     * @param workingDir
     *            The folder to execute the command in.
     * @return Process The process object created.
     * @throws IOException
     *             If process cannot be created.
     */
    public Process exec(String[] command, File workingDir) throws IOException
    {
        Logger.getLogger("at.siemens.nll.util").fine(
                "Executing '" + Arrays.toString(command) + "' in directory + '" + workingDir + "'");

        Process proc = Runtime.getRuntime().exec(command, null, workingDir);

        // remove all processor for the last process, if there is any and attach new one
        attach(proc, null);
        return proc;
    }

    /**
     * Same as exec(String command, File workingDir) but waits until the output stream processor has finished, which
     * happens when the output ends or the given string has been read.
     *
     * @param command
     *            The command to be executed.
     * @param workingDir
     *            The folder to execute the command in.
     * @param until
     *            definition of string which finished an execution.
     * @return Process The process object created.
     * @throws IOException
     *             If process cannot be created.
     */
    public Process execAndWait(String command, File workingDir, String until) throws IOException
    {
        Logger.getLogger("at.siemens.nll.util").fine(
                "Executing '" + command + "' in directory + '" + workingDir + "'");

        Process proc = Runtime.getRuntime().exec(splitCommand(command), null, workingDir);

        // remove all processor for the last process, if there is any and attach new one
        attach(proc, until);
        try
        {
            // With until set, both readers stop at the marker and nothing is logged. The wait ends
            // when stdout contains the marker or ends; a marker that appears only on stderr does
            // not end it.
            m_outProcessor.join(); // wait for out stream processor
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        return proc;
    }

    /**
     * Similar to exec(String command, File workingDir) but in addition you may specify environment variables for the
     * process defined as strings like "name=value".
     *
     * @param command
     *            The command to be executed.
     * @param envp
     *            Set of environment variables to be set like "name=value"
     * @param dir
     *            working directory to execute the command in.
     * @return The process executed.
     * @throws IOException
     *             If an I/O error occurs
     * @throws NullPointerException
     *             If command is null, or one of the elements of command is null, or one of the elements of envp is
     *             null.
     * @throws IndexOutOfBoundsException
     *             If the command is an empty array (has length 0) or if an element of the envp array is a zero length
     *             String.
     */
    public Process exec(String command, String[] envp, File dir) throws IOException
    {
        Logger.getLogger("at.siemens.nll.util").fine(
                "Executing '" + command + "' with ENVP: '" + Arrays.toString(envp) + "'" + "in directory + '" + dir
                        + "'");

        Process proc = Runtime.getRuntime().exec(splitCommand(command), envp, dir);

        // remove all processor for the last process, if there is any and attach new one
        attach(proc, null);
        return proc;
    }

    /** logger to log all content from the output stream. May be null. */
    public void setOutLogger(Logger out)
    {
        m_outLogger = out;
    }

    /** logger to log the content from th error stream. May be null */
    public void setErrLogger(Logger err)
    {
        m_errLogger = err;
    }

    /**
     * creates new stream processors and assigns them to the streams of the given process
     *
     * @param process
     *            the process whose streams are read
     * @param until
     *            string at which the processors stop reading, or null to log to the loggers instead
     * @throws IOException
     */
    private void attach(Process process, String until) throws IOException
    {
        // create and start new ones
        if (until == null) {
            // Both streams are read on their own threads, so the child process cannot block on a
            // full output pipe. Readers of a previous process are not stopped; they keep reading
            // that process's streams until those end.
            m_errProcessor = new InputStreamProcessor(process.getErrorStream(), m_errLogger);
            m_outProcessor = new InputStreamProcessor(process.getInputStream(), m_outLogger);
        }
        else {
            // This constructor takes no logger, so nothing is logged while waiting for the marker.
            m_errProcessor = new InputStreamProcessor(process.getErrorStream(), until);
            m_outProcessor = new InputStreamProcessor(process.getInputStream(), until);
        }

        // Both readers run at the same time, and neither is joined here.
        m_errProcessor.start();
        m_outProcessor.start();
    }

    /**
     * returns the output of the last executed process
     *
     * @return the content read from the output stream
     */
    public String getOut()
    {
        // Returns only what has been read so far; after a non-waiting exec, the process may still
        // be writing. Before the first exec there is no processor, and this throws
        // NullPointerException.
        return m_outProcessor.getContent();
    }

    /**
     * Returns the error message of the last executed process
     *
     * @return the content read from the error stream
     */
    public String getErr()
    {
        return m_errProcessor.getContent();
    }

    /** Private inner asynchronous streamreader class. */
    private class InputStreamProcessor extends Thread {
        private InputStream m_stream;
        /**
         * Holds every character read up to the marker, whether or not it is logged. getContent returns this buffer.
         */
        private StringBuffer m_buffer = new StringBuffer();
        private String m_waitFor;
        private Logger m_logger;
        private StringBuffer m_logBuffer;

        /**
         * Constructs an asynchronous input stream processor (reader) with the given stream, without a logger.
         *
         * @param stream
         *            the stream to read from
         */
        public InputStreamProcessor(InputStream stream)
        {
            super("InputStream Processor");
            this.m_stream = stream;
        }

        /**
         * Constructs an asynchronous input stream processor (reader) writing each line to the given logger.
         *
         * @param stream
         *            the stream to read
         * @param logger
         *            the logger to write the stream data to (may be null).
         */
        public InputStreamProcessor(InputStream stream, Logger logger)
        {
            super("InputStream Processor");
            this.m_stream = stream;
            this.m_logger = logger;
        }

        /**
         * same as {@link #InputStreamProcessor(InputStream)} but stops reading once the string in until has been
         * found
         */
        public InputStreamProcessor(InputStream stream, String until)
        {
            this(stream);
            this.m_waitFor = until;
        }

        @Override
        public void run()
        {
            try
            {
                int i;
                // The output is decoded as UTF-8, one character at a time.
                Reader reader = new InputStreamReader(m_stream, StandardCharsets.UTF_8);
                while ((i = reader.read()) != -1) {

                    // all accesses to buffer must be synchronized
                    synchronized (m_buffer) {
                        m_buffer.append((char) i);

                        // if there was an until String specified and buffer now
                        // contains it then realease
                        if (m_waitFor != null) {
                            // The marker is searched in everything read so far, so it is found
                            // even when it arrives across several reads. Once it is found, this
                            // reader stops and the rest of the stream is read and dropped, so
                            // that the process never blocks on a full pipe.
                            if (m_buffer.indexOf(m_waitFor) != -1) {
                                Thread drain = new Thread(() -> {
                                    try
                                    {
                                        reader.transferTo(Writer.nullWriter());
                                    }
                                    catch (IOException e)
                                    {
                                        // the stream is closed
                                    }
                                });
                                drain.setDaemon(true);
                                drain.start();
                                break;
                            }
                        }
                        log(i);
                    }
                }
            }
            catch (Exception ex)
            {
                // ignore
            }
            // A read error ends the thread quietly, and the content read up to then is kept.
        }

        /**
         * Writes the character to the log if there is a logger specified and the character(s) build a new line
         *
         * @param i
         */
        private void log(int i) {
            if (m_logger != null) {
                if (m_logBuffer == null) {
                    m_logBuffer = new StringBuffer();
                }
                // \r\n ends only one line, because an empty buffer is not logged; for the same
                // reason, blank lines are dropped. A last line without a line break is never
                // logged.
                if (i == '\n' || i == '\r') {
                    // terminate existiting line
                    if (m_logBuffer.length() > 0) {
                        m_logger.log(Level.INFO, m_logBuffer.toString());
                        m_logBuffer.setLength(0);
                    }
                }
                else {
                    // accumulate in ínternal buffer
                    m_logBuffer.append((char) i);
                }
            }
        }

        /**
         * @return the content read from the stream so far
         */
        public synchronized String getContent()
        {
            return m_buffer.toString();
        }
    }
}
