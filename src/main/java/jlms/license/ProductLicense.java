package jlms.license;

import jlms.util.JLMSDate;

/**
 * The licenses of one product: how many there are, how many are free, until when and of which type.
 */
public class ProductLicense {
    private String checksum;

    private String productID;

    private int number;

    private int free;

    private JLMSDate expirationDate;

    private LicenseType type;

    /** @param checksum the checksum of the product license */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /** @return the product id */
    public String getProductID() {
        return productID;
    }

    /** @param productID the product id */
    public void setProductID(String productID) {
        this.productID = productID;
    }

    /** @return the number of licenses */
    public int getNumber() {
        return number;
    }

    /** @param number the number of licenses */
    public void setNumber(int number) {
        this.number = number;
    }

    /** @return the number of licenses not granted */
    public int getFree() {
        return free;
    }

    /** @param free the number of licenses not granted */
    public void setFree(int free) {
        this.free = free;
    }

    /** @return the expiration date */
    public JLMSDate getExpirationDate() {
        return expirationDate;
    }

    /** @param expirationDate the expiration date */
    public void setExpirationDate(JLMSDate expirationDate) {
        this.expirationDate = expirationDate;
    }

    /** @return the license type */
    public LicenseType getType() {
        return type;
    }

    /** @param type the license type */
    public void setType(LicenseType type) {
        this.type = type;
    }
}
