package jlms.license;

/**
 * Creates license types.
 */
public class TypeFactory {

    /**
     * @param name the type name from the license file
     * @return the license type of that name
     */
    public static LicenseType createLicenseType(String name) {
        return new LicenseType(name);
    }
}
