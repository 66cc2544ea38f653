/*
 * Writes license files the way LicenseReader reads them and checks the properties, the license
 * object and the error codes it yields. writeLicense and LICENSE are public and static so
 * LicenseServerTest can start a server from the same file.
 */
package jlms.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;

import jlms.util.exceptions.JlmsException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseReaderTest {
    /** a license with a customer, a product with a date and one without */
    public static final String LICENSE = "<License mac=\"AS-OS-UQ-YM-XN-ZU\" checksum=\"c\">"
            + "<Customer firstname=\"Ada\" lastname=\"Lovelace\" mail=\"ada@example.org\" department=\"R&amp;D\" project=\"Engine\"/>"
            + "<ProductLicense id=\"A\" number=\"5\" date=\"2030-01-31\" type=\"floating\" checksum=\"a\"/>"
            + "<ProductLicense id=\"B\" number=\"2\" type=\"node\" checksum=\"b\"/></License>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes text as a license file: Base64 of the UTF-8 text, stored as UTF-16. */
    public static File writeLicense(File file, String xml) throws IOException {
        // The XML is Base64-encoded from UTF-8. Java's UTF_16 encoding then writes that text
        // big-endian with a byte order mark, so the reader has to undo both layers.
        String encoded = Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
        Files.write(file.toPath(), encoded.getBytes(StandardCharsets.UTF_16));
        return file;
    }

    @Test
    public void readsLicenseIntoProperties() throws Exception {
        LicenseReader reader = new LicenseReader();
        reader.readLicense(writeLicense(folder.newFile(), LICENSE).getPath());
        Properties p = reader.getLicenseProperties();

        assertEquals("Ada", p.getProperty("jlms.license.customer.firstname"));
        assertEquals("Lovelace", p.getProperty("jlms.license.customer.lastname"));
        assertEquals("ada@example.org", p.getProperty("jlms.license.customer.mail"));
        // The XML entity in the department attribute is expected to arrive unescaped.
        assertEquals("R&D", p.getProperty("jlms.license.customer.department"));
        assertEquals("Engine", p.getProperty("jlms.license.customer.project"));
        // The MAC address of LICENSE is expected as unlimited, while the next test shows any other
        // MAC address published unchanged.
        assertEquals("unlimited", p.getProperty("jlms.license.macaddress"));
        assertEquals("5", p.getProperty("jlms.license.products.A.count"));
        assertEquals("2030-01-31", p.getProperty("jlms.license.products.A.expirationdate"));
        assertEquals("2", p.getProperty("jlms.license.products.B.count"));
        // Product B has no date attribute, so its expiration date is expected as unlimited.
        assertEquals("unlimited", p.getProperty("jlms.license.products.B.expirationdate"));
        // Both products have a type, and the single type key is expected to hold B's, the later of
        // the two.
        assertEquals("node", p.getProperty("jlms.license.type"));
        // A's free count starts at its number, 5, before any grant.
        assertEquals(5, reader.getLicense().getProductLicense(0).getFree());
    }

    @Test
    public void otherMacIsPublishedAsIs() throws Exception {
        LicenseReader reader = new LicenseReader();
        reader.readLicense(writeLicense(folder.newFile(), LICENSE.replace("AS-OS-UQ-YM-XN-ZU", "00-11-22-33-44-55")).getPath());
        assertEquals("00-11-22-33-44-55", reader.getLicenseProperties().getProperty("jlms.license.macaddress"));
    }

    @Test
    public void missingFileGivesCode4WithPath() {
        File missing = new File(folder.getRoot(), "missing.lic");
        try {
            new LicenseReader().readLicense(missing.getPath());
            fail();
        } catch (JlmsException e) {
            assertEquals(4, e.getCode());
            // The missing file's absolute path must appear in the message built from the code 4
            // resource.
            assertTrue(e.getMessage(), e.getMessage().contains(missing.getAbsolutePath()));
            assertTrue(e.getMessage(), e.getMessage().contains("not found"));
        }
    }

    @Test
    public void unreadableContentGivesReadLicenseError() throws Exception {
        File notBase64 = folder.newFile();
        // Plain text that is not Base64, and valid Base64 of text that is not XML, must both fail
        // the same way.
        Files.write(notBase64.toPath(), "<License/> not base64!".getBytes(StandardCharsets.UTF_16));
        File notXml = writeLicense(folder.newFile(), "just text");
        for (File file : new File[] { notBase64, notXml }) {
            try {
                new LicenseReader().readLicense(file.getPath());
                fail();
            } catch (JlmsException e) {
                assertEquals(-1, e.getCode());
                assertTrue(e.getMessage(), e.getMessage().startsWith("The license file could not be read: "));
                // Code -1, a fixed prefix and the cause's message at the end show the reader
                // wrapping the underlying error with the message constructor.
                assertTrue(e.getMessage(), e.getMessage().endsWith(e.getCause().getMessage()));
            }
        }
    }
}
