/*
 * Checks how JlmsException builds its message from a coded resource or a plain text and fills its
 * § placeholders.
 */
package jlms.util.exceptions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JlmsExceptionTest {

    @Test
    public void codedMessageTakesResourceAndParameters() {
        // The backslashes and the dollar sign must come through literally, although regex
        // replacement strings treat them specially.
        JlmsException e = new JlmsException(4, new String[] { "C:\\lic\\$file" });
        assertEquals("The license file C:\\lic\\$file was not found.", e.getMessage());
        e.setAdditionalMessage("check the path");
        assertEquals("The license file C:\\lic\\$file was not found.\ncheck the path", e.getMessage());
    }

    @Test
    public void plainMessageFillsNumberedAndListPlaceholders() {
        JlmsException e = new JlmsException("§2 of §1 (all: §*)", null);
        // §* lists every parameter joined by a comma and a space. The message constructor leaves
        // the code at -1.
        e.setParameters("one", "C:\\two", "3$");
        assertEquals("C:\\two of one (all: one, C:\\two, 3$)", e.getMessage());
        assertEquals(-1, e.getCode());
    }

    @Test
    public void plainMessageWithoutParametersStays() {
        assertEquals("plain §1", new JlmsException("plain §1", null).getMessage());
    }
}
