package jlms.license;

import java.util.ArrayList;
import java.util.List;

import jlms.util.Customer;

/**
 * A license as the license file gives it: the machine, the customer and the licensed products.
 */
public class License {
    private String macAddress;

    private String checksum;

    private Customer customer;

    private final List<ProductLicense> productLicenses = new ArrayList<ProductLicense>();

    /** @return the MAC address the license is bound to */
    public String getMacAddress() {
        return macAddress;
    }

    /** @param macAddress the MAC address the license is bound to */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /** @param checksum the checksum of the license */
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /** @return the customer */
    public Customer getCustomer() {
        return customer;
    }

    /** @param customer the customer */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /** @param productLicense the product license to add */
    public void addProductLicense(ProductLicense productLicense) {
        productLicenses.add(productLicense);
    }

    /** @return the number of product licenses */
    public int getNumberOfProductLicenses() {
        return productLicenses.size();
    }

    /**
     * @param index the index, in the order of the license file
     * @return the product license at index
     */
    public ProductLicense getProductLicense(int index) {
        return productLicenses.get(index);
    }
}
