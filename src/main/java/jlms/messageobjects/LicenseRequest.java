package jlms.messageobjects;

import java.io.Serializable;

/**
 * Asks the license server for, or gives back, a number of licenses of one product.
 */
@SuppressWarnings("serial")
public class LicenseRequest implements Serializable {
}
