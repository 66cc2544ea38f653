package at.siemens.nll.exceptions;

/**
 * ExException the base exception for all exceptions with prepared messages.
 * Each Exception should be able to build an localized error message
 */
@SuppressWarnings("serial")
public abstract class ExException extends Exception {

    /** contains an optional message which describes the exception additionally */
    private String m_additionalMessage;

    /** contains an optional error code which describes the exception in more detail */
    private int m_errorCode = -1;

    /** contains the parameters that should be used during exception message building */
    private String[] m_parameters;

    /**
     * Default construcotr for subclasses
     */
    public ExException()
    {
    }

    /**
     * Constructor for subclasses
     * @param msg The message
     */
    public ExException(final String msg)
    {
        super(msg);
    }

    /**
     * Constructor for subclasses
     * @param ex the cause
     */
    public ExException(final Throwable ex)
    {
        super(ex);
    }

    /**
     * Contrsuctor for SubClasses
     * @param code Exception code
     */
    public ExException(int code)
    {
        m_errorCode = code;
    }

    /**
     * Constructor for subclasses
     * @param msg the message
     * @param cause the cause
     */
    public ExException(final String msg, final Throwable cause)
    {
        super(msg, cause);
    }

    /**
     * Translate a Errorcode to a message
     * @return the message
     */
    protected abstract String decode();


    /**
     * get the additional message
     * @return the additional message
     */
    public String getAdditionalMessage() {
        return m_additionalMessage;
    }

    /**
     * set the AdditionalMessage
     * @param string the additional message to set
     */
    public void setAdditionalMessage(String string) {
        m_additionalMessage = string;
    }

    /**
     * Returns the raw message used to build the message string
     * @return the decoded or plain message with the parameters filled in
     */
    protected String getRawMessage()
    {
        String message = null;
        // -1 is the "no code" marker. Only when a code is set is the text taken from decode();
        // otherwise it comes from the message given to the constructor. setCode(-1) switches back
        // to the plain message.
        if (m_errorCode != -1)
        {
            message = decode();
        }
        else
        {
            message = super.getMessage();
        }
        if (message != null)
        {
            // Parameters are filled into decoded and plain messages alike. A null text from either
            // source is returned as null, without substitution.
            message = getPreparedMessage(message, getParameters());
        }
        return message;
    }


    @Override
    public String getMessage()
    {
        String message = getRawMessage();
        if (getAdditionalMessage() != null)
        {
            message += '\n' + getAdditionalMessage();
        }
        return message;
    }



    /**
     * return the ExceptionCode
     * @return the exception code
     */
    public int getCode()
    {
        return m_errorCode;
    }


    /**
     * set an Exception Code
     * @param errorCode
     */
    public void setCode(int errorCode)
    {
        m_errorCode = errorCode;
    }


    /**
     * returns the Parameters for building a Message
     * @return an array of string representation which will by used in the message String
     */
    public String[] getParameters()
    {
        return m_parameters;
    }


    /**
     * Set the parameters for building the message
     * @param parameters the parameter to use
     */
    public void setParameters(String... parameters)
    {
        m_parameters = parameters;
    }

    /**
     * takes a message and replaces §1 with the first parameter given in the Array,
     * §2 with the second one and so on.<br>
     * §* is replaced with a comma separated list of all parameters.
     * @param message
     *            the message to prepare
     * @param parameter
     *            the array containing the parameter
     * @return the prepared message
     */
    public static String getPreparedMessage(String message, String[] parameter)
    {
        // A null parameter array leaves the message unchanged.
        if (parameter != null)
        {
            // work on a copy so that repeated calls do not escape the caller's values again
            parameter = parameter.clone();
            for (int i = 0; i < parameter.length; i++) {

                try {
                    // $ is a replacement char for matcher
                    // \\ is a replacement char, too
                    // so they should be also matched in the parameter

                    // \\\\ will be matched with the regex as one literal \ , the others in the group ( for \)
                    // see doc for Matcher.appendReplacement(StringBuffer, String)
                    parameter[i] = parameter[i].replaceAll("\\\\","\\\\\\\\");
                    parameter[i] = parameter[i].replaceAll("\\$","\\\\\\$");
                    message = message.replaceAll("§" + (i + 1) + "(?!\\d)", parameter[i]);
                }
                catch(Exception e)
                {
                    // A parameter that fails, such as a null entry, is reported on standard error
                    // and skipped. Its placeholder stays in the message, and the remaining
                    // parameters are still processed.
                    final StringBuffer sb = new StringBuffer("Exception during preparing message in ExException");
                    sb.append('\n');
                    sb.append("message: ").append(message);
                    sb.append('\n');
                    sb.append("parameter: ").append(parameter[i]);
                    System.err.println(sb);
    
                    e.printStackTrace();
                }

            }

            // supports a non standard wildcard to put all parameter in a list; built after the
            // loop, so that every parameter is escaped by then
            if (message.contains("§*"))
            {
                StringBuilder parameterList = new StringBuilder();

                boolean appendSign = false;
                for (String s : parameter) {

                    if (appendSign) {
                        parameterList.append(", ");
                    }

                    parameterList.append(s);
                    appendSign = true;
                }
                message = message.replaceAll("§\\*", parameterList.toString());
            }
        }
        return message;
    }
}
