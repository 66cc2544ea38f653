package jlms.license;

/**
 * The type of a product license, named as in the license file.
 */
public class LicenseType {
    private final String name;

    /**
     * @param name the type name from the license file
     */
    LicenseType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
