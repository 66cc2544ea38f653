/*
 * Loads an encoded license file into a License object and a flat Properties view of it.
 * readLicense reads the whole file as UTF-16 text, decodes it with the shared Decoder and feeds
 * the resulting XML to the inner SAX handler, which fills the license field element by element.
 * Only after the parse succeeds does initProperties build the properties from that license. Before
 * any readLicense call, getLicense and getLicenseProperties both return null.
 */
package jlms.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jlms.license.License;
import jlms.license.ProductLicense;
import jlms.license.TypeFactory;
import jlms.util.Customer;
import jlms.util.Initializer;
import jlms.util.JLMSDate;
import jlms.util.codec.Decoder;
import jlms.util.exceptions.JlmsException;
import jlms.util.interfaces.ConstantsIF;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class LicenseReader implements ConstantsIF {
    protected Decoder coder = null;

    /**
     * Written by the inner handler each time it sees a License element, and read by initProperties
     * and getLicense.
     */
    protected License license = null;

    protected Properties properties;

    public LicenseReader() {
        coder = Decoder.getInstance();
    }

    @SuppressWarnings("unused")
    public void readLicense(String licenseFile) throws JlmsException {
        File f = new File(licenseFile);

        // A missing file is reported before any read, with code 4 and the absolute path; this is
        // thrown outside the try, so it is not rewrapped below.
        if (!f.exists()) {
            throw new JlmsException(4, new String[] {
                f.getAbsolutePath() });
        }

        try {
            InputStream stream = new FileInputStream(licenseFile);
            Reader reader = new InputStreamReader(stream, "UTF-16");

            // Reads in chunks of up to 1000 chars and appends only the i chars actually read,
            // since the last chunk is usually partial.
            char[] ch = new char[1000];
            StringBuffer buffer = new StringBuffer();

            int i;

            while ((i = reader.read(ch)) != -1) {
                buffer.append(new String(ch, 0, i));

                // this is text encoded by the Coder.
            }

            reader.close();
            String fileContent = buffer.toString();

            // The file holds encoded text, so the XML only exists after this decoding step.
            String decodedFileContent = coder.decodeTwoWay(fileContent);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            // the license content never needs external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            SAXParser saxParser = spf.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();

            XmlLicenseHandler handler = new XmlLicenseHandler();
            xmlReader.setContentHandler(handler);

            // Parsing calls the handler synchronously, so the license is fully built when parse
            // returns.
            xmlReader.parse(new InputSource(new StringReader(decodedFileContent)));

        } catch (Exception e) {
            // Every failure in the try is wrapped in one JlmsException whose parameter is the
            // original message: I/O, decoding, parser setup, SAX errors, and a
            // NumberFormatException from the handler.
            JlmsException ex = new JlmsException(Initializer.getInstance().getResource("error.readLicense"), e);
            ex.setParameters(e.getMessage());
            throw ex;
        }

        // Reached only after a successful parse, because every failure above throws first.
        this.initProperties();
    }

    public Properties getLicenseProperties() {
        return properties;
    }

    protected void initProperties() {
        // A fresh Properties object on each call keeps keys from a previously read license from
        // surviving.
        this.properties = new Properties();

        // Customer code and server are always stored as empty strings.
        setProperty("jlms.license.customer.code", "");
        setProperty("jlms.license.customer.lastname", this.getLicense().getCustomer().getLastName());
        setProperty("jlms.license.customer.firstname", this.getLicense().getCustomer().getFirstName());
        setProperty("jlms.license.customer.mail", this.getLicense().getCustomer().getMailAddress());
        setProperty("jlms.license.customer.department", this.getLicense().getCustomer().getDepartment());
        setProperty("jlms.license.customer.project", this.getLicense().getCustomer().getProjectName());
        setProperty("jlms.license.server", "");
        // When the MAC address equals this fixed marker value, the property reads "unlimited"
        // instead of the marker.
        if (this.getLicense().getMacAddress().equals("AS-OS-UQ-YM-XN-ZU")) {
            setProperty("jlms.license.macaddress", "unlimited");
        } else {
            setProperty("jlms.license.macaddress", this.getLicense().getMacAddress());
        }

        int products = this.getLicense().getNumberOfProductLicenses();

        for (int i = 0; i < products; i++) {
            // Example: a product with id "P1" and number 5 yields "jlms.license.products.P1.count"
            // = "5".
            String key = "jlms.license.products." + getLicense().getProductLicense(i).getProductID();

            setProperty(key + ".count", Integer.toString(getLicense().getProductLicense(i).getNumber()));

            if (getLicense().getProductLicense(i).getExpirationDate().isUnlimited()) {
                setProperty(key + ".expirationdate", "unlimited");
            } else {
                setProperty(key + ".expirationdate", getLicense().getProductLicense(i).getExpirationDate().getDate());
            }
            // This single key is overwritten on each iteration, so the last product's type
            // remains; with no products it is never set.
            setProperty("jlms.license.type", getLicense().getProductLicense(i).getType().toString());
        }
    }

    /**
     * A null key is skipped, and a null value is stored as "" because Properties, being a
     * Hashtable, rejects null values.
     */
    private void setProperty(String key, String value) {
        if (key != null) {
            if (value == null) {
                properties.setProperty(key, "");
            } else {
                properties.setProperty(key, value);
            }
        }
    }

    public License getLicense() {
        return license;
    }

    class XmlLicenseHandler extends DefaultHandler {
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Elements are matched by qName and all others are ignored; Customer and
            // ProductLicense write into the license field, so they need a preceding License
            // element.
            if ("License".equals(qName)) {
                license = new License();
                license.setMacAddress(attributes.getValue("mac"));
                license.setChecksum(attributes.getValue("checksum"));
            } else if ("Customer".equals(qName)) {
                // Only firstname, lastname, department, project and mail come from the file; the
                // other constructor arguments are fixed.
                Customer c = new Customer("", attributes.getValue("firstname"), attributes.getValue("lastname"), true,
                        "", "", attributes.getValue("department"), "", attributes.getValue("project"), attributes
                                .getValue("mail"), "", true, null);
                license.setCustomer(c);
            } else if ("ProductLicense".equals(qName)) {
                ProductLicense pl = new ProductLicense();
                pl.setChecksum(attributes.getValue("checksum"));

                pl.setProductID(attributes.getValue("id"));

                // The number attribute must be numeric; a parseInt failure propagates out of parse
                // into readLicense's catch.
                pl.setNumber(Integer.parseInt(attributes.getValue("number")));
                // The free count starts equal to the licensed total.
                pl.setFree(pl.getNumber());

                String date = attributes.getValue("date");
                // A missing or empty date attribute gives an unlimited expiration instead of a
                // parsed date.
                if (date == null || date.equals("")) {
                    pl.setExpirationDate(new JLMSDate());
                    pl.getExpirationDate().setUnlimited(true);
                } else {
                    pl.setExpirationDate(new JLMSDate(date));
                }

                // An unrecognised type is only printed; the product is still added, with no type
                // set.
                try {
                    pl.setType(TypeFactory.createLicenseType(attributes.getValue("type")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                license.addProductLicense(pl);
            }
        }
    }
}
