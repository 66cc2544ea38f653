package at.siemens.nll.exceptions;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The information about an exception that the user may save: message, stack trace and screenshot.
 */
public class ExceptionInfo {

    /** the message shown to the user */
    private String m_message;

    /** the stack trace of the exception, may be null */
    private String m_stackTrace;

    /** the screenshot taken when the exception was shown, may be null */
    private BufferedImage m_screenShot;

    /** @param message the message shown to the user */
    public void setMessage(String message) {
        m_message = message;
    }

    /** @param stackTrace the stack trace of the exception */
    public void setStackTrace(String stackTrace) {
        m_stackTrace = stackTrace;
    }

    /** @param screenShot the screenshot taken when the exception was shown */
    public void setScreenShot(BufferedImage screenShot) {
        m_screenShot = screenShot;
    }

    /**
     * Writes a ZIP holding title.txt (message, then stack trace) and, with a screenshot, title.png.
     *
     * @param file the file to write, or null when the user cancelled
     * @param title the name of the entries
     * @return the file written, or null when file is null or writing failed
     */
    public File save(File file, String title) {
        if (file == null) {
            return null;
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(title + ".txt"));
            StringBuilder text = new StringBuilder().append(m_message).append('\n');
            if (m_stackTrace != null) {
                text.append(m_stackTrace);
            }
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            if (m_screenShot != null) {
                zip.putNextEntry(new ZipEntry(title + ".png"));
                ImageIO.write(m_screenShot, "png", zip);
                zip.closeEntry();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
