package at.siemens.nll.exceptions;

import at.siemens.nll.swing.FileChooser;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This class encapsulates the handling of an exception and is responsible for presenting the exception to the user. <br>
 * Furthermore the ExceptionHandler is responsible for writing the exception info to the log file. <br>
 * <br>
 * This class also supports saving the exception info to file and writing exception info to a log file.
 * <br>
 * Detailed specification is found in the JavaDoc of the
 * {@link #showErrorDialog(String, String, Icon, Object[], Throwable)} method. <br>
 * <br>
 * Exceptions are raised via following steps:
 * <li>
 * logging exception to
 * log file
 * <li>
 * presenting exception to user
 */
public abstract class ExceptionHandler {
    /** logger for ExceptionHandler */
    protected Logger m_logger;

    /** default button title definition*/
    protected String OPTION_OK = "OK";

    /**
     * Writes a Throwable to the logfile and presents the exception details in a dialog.
     *
     * @param th
     *            the Throwable to be raised <br>
     *            <b>Note:</b> The default behaviour is that exception is written to log file and exception details are presented in the
     *            dialog.
     */
    public void raiseException(Throwable th) {
        // The stack trace goes to standard error here and is logged again by writeLogFile inside
        // showErrorDialog.
        th.printStackTrace();

        showErrorDialog(null, th.getMessage(), null, new String[] { OPTION_OK }, th);
    }

    /**
     * Opens an Error Dialog displaying an error message.
     *
     * @param title errordialog title - if no title is specified, the default/predefined error dialog title is used.
     * @param message
     *            the error message
     * @param icon
     *            the icon to use
     * @param options
     *            an array of options, at least one option must be provided.
     * @return The returned value is the index of the selected option
     */
    public int showErrorDialog(String title, final String message, Icon icon, Object[] options, Throwable th) {
        // return value on actuation of the crossmark
        int ret = JOptionPane.CLOSED_OPTION;

        if (title == null) {
            title = getDefaultTitle();
        }

        // add the save exception button
        options = appendSaveOption(options);

        // The throwable is logged once before the loop, so showing the dialog again after a save
        // does not log it twice.
        writeLogFile(th);

        while (true) {
            // show dialog
            ret = JOptionPane.showOptionDialog(getMainWindow(), message, title, JOptionPane.YES_NO_OPTION,
                    JOptionPane.ERROR_MESSAGE, icon, options, options[0]);

            // closing the window skips the index lookup and ends the loop with CLOSED_OPTION
            if (ret > JOptionPane.CLOSED_OPTION) {
                // save button was pressed
                if (options[ret].equals(getSaveOption())) {
                    saveExceptionInfo(message, th);
                    continue;
                }
            }

            break;
        }

        return ret;
    }

    /**
     * Opens a warning dialog displaying an error message without a save button.
     *
     * @param title errordialog title - if no title is specified, the default/predefined error dialog title is used.
     * @param message
     *            the error message
     * @param icon
     *            the icon to use
     * @param options
     *            an array of options, at least one option must be provided.
     * @return The returned value is the index of the selected option
     */
    public int showErrorDialogWithoutSaveButton(String title, final String message, Icon icon, Object[] options, Throwable th) {
        // return value on actuation of the crossmark
        int ret = JOptionPane.CLOSED_OPTION;

        if (title == null) {
            title = getDefaultTitle();
        }

        writeLogFile(th);

        // Closing the window shows the dialog again, so this method only returns the index of a
        // pressed button. No save button is offered here.
        while (true) {
            // show dialog
            ret = JOptionPane.showOptionDialog(getMainWindow(), message, title, JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, icon, options, options[0]);

            // show again on cross button click
            if (ret != JOptionPane.CLOSED_OPTION) {
                break;
            }
        }

        return ret;
    }

    /**
     * Display specific message which is related with the certain error using default title and parameters.
     *
     * @param message
     *            the message to display to the end user. This should be a message pattern, where the passed parameters
     *            will be placed
     * @param values
     *            the values to be used as parameters inside the error message.
     * @param messageType
     *            see JOptionPane.showOptionDialog()
     * @param optionType
     *            see JOptionPane.showOptionDialog()
     * @return if optionType != -1 then the index of clicked button otherwise 0
     */
    public int raiseMessage(String message, String[] values, int messageType, int optionType) {
        return raiseMessage(getDefaultTitle(), message, values, messageType, optionType);
    }

    /**
     * Display specific message which is related with the certain error.
     *
     * @param message
     *            the message to display to the end user.
     * @param messageType
     *            see JOptionPane.showOptionDialog()
     * @param ico
     *            the icon to display
     */
    public void showMessage(String title, String message, int messageType, Icon ico) {
        JOptionPane.showMessageDialog(getMainWindow(), message, title, messageType, ico);
    }

    /**
     * Display specific message which is related with certain error using default parameters.
     *
     * @param title
     *            the window title
     * @param message
     *            the message to display to the end user. This should be a message pattern, where the passed parameters
     *            will be placed
     * @param values
     *            the values to be used as parameters inside the error message.
     * @param messageType
     *            see JOptionPane.showOptionDialog()
     * @param optionType
     *            see JOptionPane.showOptionDialog()
     * @return if optionType != -1 then the index of clicked button otherwise 0
     */
    public int raiseMessage(String title, String message, String[] values, int messageType, int optionType) {
        // prepare exception message (replace values in message pattern with values)
        message = ExException.getPreparedMessage(message, values);
        // default option selected
        if (optionType == JOptionPane.DEFAULT_OPTION) {
            // a plain message dialog without a choice, which is always reported as 0
            JOptionPane.showMessageDialog(getMainWindow(), message, title, messageType);
            return 0;
        } else {
            // Returns the option chosen for the given option type, or CLOSED_OPTION when the window
            // is closed.
            return JOptionPane.showConfirmDialog(getMainWindow(), message, title, optionType, messageType);
        }
    }

    /**
     * Display error message and parametrized buttons.
     *
     * @param message
     *            the message to display
     * @param values
     *            not used
     * @param optionType
     *            see JOptionPane.showOptionDialog()
     * @param messageType
     *            see JOptionPane.showOptionDialog()
     * @param options
     *            see JOptionPane.showOptionDialog()
     * @return if options empty, 0 otherwise the selected option
     */
    public int raiseMessage(String message, String[] values, int optionType, int messageType, Object[] options, int defaultOptionIndex) {
        // values are ignored here, so the message is shown without parameter substitution. When
        // options are given, defaultOptionIndex must be a valid index into them.
        if (options == null || options.length == 0) {
            // show message directly, no options given
            JOptionPane.showMessageDialog(getMainWindow(), message, getDefaultTitle(), messageType);
        } else {
            // Returns the index of the pressed button, or -1 when the window is closed.
            return JOptionPane.showOptionDialog(
                    getMainWindow(),
                    message,
                    getDefaultTitle(),
                    optionType,
                    messageType,
                    null, // icon
                    options,
                    options[defaultOptionIndex]);
        }
        return 0;
    }

    /**
     * Builds the exception info from the message, the stack trace of the throwable and a screenshot of the component.
     *
     * @param message
     *            the message to store
     * @param th
     *            the throwable whose stack trace is stored, may be null
     * @param component
     *            the component to take a screenshot of, may be null
     * @return the exception info
     */
    protected ExceptionInfo createExceptionInfo(String message, Throwable th, Component component)
    {
        ExceptionInfo exceptionInfo = new ExceptionInfo();

        try
        {
            exceptionInfo.setMessage(message);

            // A null throwable leaves the stack trace unset.
            if (th != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                th.printStackTrace(pw);
                exceptionInfo.setStackTrace(sw.toString());
                pw.close();
                sw.close();
            }

            if (component != null) {
                // The component is painted into an offscreen image of its current size. A width or
                // height of zero makes the BufferedImage constructor throw
                // IllegalArgumentException, which the catch below does not handle.
                BufferedImage bufferedImage = new BufferedImage(component.getWidth(), component.getHeight(),
                        BufferedImage.TYPE_INT_RGB);
                component.paint(bufferedImage.getGraphics());
                exceptionInfo.setScreenShot(bufferedImage);
            }
        }
        catch (IOException e)
        {
            // Of the calls above, only closing the StringWriter declares IOException, and this
            // catch exists for it.
            e.printStackTrace();
        }

        return exceptionInfo;
    }

    protected File saveExceptionInfo(String message, Throwable th) {
        // getMainWindow() returns null by default, so no screenshot is taken unless a subclass
        // supplies a window.
        return createExceptionInfo(message, th, getMainWindow()).save(getExceptionInfoFile(), getExceptionInfoTitle());
    }

    /**
     * Returns the options list with the save button appended
     *
     * @param options
     *            the options to append the save button to.
     * @return the list of options with the save button appended.
     */
    private Object[] appendSaveOption(Object[] options) {
        Object[] ret = options;
        String saveOption = getSaveOption();
        // A null save option returns the caller's array as is. Otherwise a new array one element
        // longer is built, and the caller's array is not modified.
        if (saveOption != null) {
            ret = new Object[options.length + 1];
            System.arraycopy(options, 0, ret, 0, options.length);
            ret[ret.length - 1] = saveOption;
        }
        return ret;
    }

    /* subclass specific code */

    /** @return the ActiveWindow */
    protected Component getMainWindow() {
        // null makes JOptionPane use its default frame as the dialog parent.
        return null;
    }

    /**
     * returns a Logger to log Exceptions to
     *
     * @return Logger for logging Exception
     */
    protected Logger getLogger() {
        // The logger is created lazily. A subclass may assign m_logger beforehand to use its own
        // logger.
        if (m_logger == null) {
            m_logger = Logger.getLogger("at.siemens.nll.exceptions");
        }
        return m_logger;
    }

    /**
     * Return the Save Title Option
     *
     * @return the title name of the button, where the exception should be saved in a file
     */
    protected String getSaveOption() {
        return "Save...";
    }

    /**
     * default error message title
     *
     * @return the default title for error presentation
     */
    protected String getDefaultTitle() {
        return "Error";
    }

    /**
     * Handles the file selection and returns the user chosen file or null
     * if file selection was canceled.
     *
     * @return the file to save the exception description in.
     */
    protected File getExceptionInfoFile() {

        // open file chooser dialog
        FileChooser fc = getFileChooser();
        if (fc.showSaveDialog(getMainWindow()) == JFileChooser.APPROVE_OPTION) {
            return fc.getSelectedFile();
        } else {
            // Cancel, closing the chooser and a chooser error all yield null.
            return null;
        }
    }

    /** @return the filechooser */
    protected abstract FileChooser getFileChooser();

    /**
     * Returns the title of the file containing the exception info (used as part of the
     * file name).
     *
     * @return the title of the file containing the exception info (used as part of the
     * file name).
     */
    protected String getExceptionInfoTitle() {
        return "Error Report";
    }

    /**
     * Writes the info of the given {@link Throwable} to the log file.
     * By default it logs the throwable to the logger with level INFO.
     *
     * @param th
     *            the {@link Throwable} to write to the log file.
     */
    protected void writeLogFile(Throwable th) {
        // The throwable is logged at INFO. Subclasses override this method to change the level or
        // the target.
        getLogger().log(Level.INFO, "raised exception", th);
    }

}
