package jlms.gui;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A GUI that the license server tells of each change of a product's free licenses.
 */
public interface LicenseServerGuiIF extends Remote {

    /**
     * @param productID the product whose licenses changed
     * @param free the number of its free licenses now
     * @throws RemoteException if the GUI can't be reached
     */
    void licenseChanged(String productID, int free) throws RemoteException;
}
