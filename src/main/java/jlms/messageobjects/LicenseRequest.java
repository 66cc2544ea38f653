package jlms.messageobjects;

import java.io.Serializable;

/**
 * Asks the license server for, or gives back, a number of licenses of one product.
 */
@SuppressWarnings("serial")
public class LicenseRequest implements Serializable {
    private final String productID;

    private final int number;

    /**
     * @param productID the product id
     * @param number the number of licenses
     */
    public LicenseRequest(String productID, int number) {
        this.productID = productID;
        this.number = number;
    }

    /** @return the product id */
    public String getProductID() {
        return productID;
    }

    /** @return the number of licenses */
    public int getNumber() {
        return number;
    }
}
