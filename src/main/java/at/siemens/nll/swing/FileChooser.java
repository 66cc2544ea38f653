package at.siemens.nll.swing;

import javax.swing.JFileChooser;

/**
 * The file chooser of the nll library, as {@link at.siemens.nll.exceptions.ExceptionHandler} asks for it.
 */
@SuppressWarnings("serial")
public class FileChooser extends JFileChooser {
}
