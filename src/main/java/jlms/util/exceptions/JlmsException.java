package jlms.util.exceptions;

import at.siemens.nll.exceptions.ExException;
import jlms.util.Initializer;

/**
 * Exception of the license service. A coded exception takes its text from the resource error.&lt;code&gt;.
 */
@SuppressWarnings("serial")
public class JlmsException extends ExException {

    /**
     * @param code the error code
     * @param parameters the values for §1, §2, ... in the text
     */
    public JlmsException(int code, String[] parameters) {
        super(code);
        setParameters(parameters);
    }

    /**
     * @param message the message text
     * @param cause the cause
     */
    public JlmsException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    protected String decode() {
        return Initializer.getInstance().getResource("error." + getCode());
    }
}
