package jlms.licenseserver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

import jlms.gui.LicenseServerGuiIF;
import jlms.licenseclient.LicenseClientIF;
import jlms.messageobjects.LicenseRequest;

/**
 * The remote interface of the license server. LicenseServer_Stub's hashes depend on these signatures.
 */
public interface LicenseServerIF extends Remote {

    /** Registers a GUI to be told of each change. */
    void addGUI(LicenseServerGuiIF gui) throws RemoteException;

    /** @return true if the client held the licenses and gave them back */
    boolean freeLicense(LicenseClientIF client, LicenseRequest request) throws RemoteException;

    /** @return the license file's values */
    Properties getLicenseProperties() throws RemoteException;

    /** @return true while the client holds a license */
    boolean isStillAlive(LicenseClientIF client) throws RemoteException;

    /** Unregisters a GUI. */
    void removeGUI(LicenseServerGuiIF gui) throws RemoteException;

    /** @return the number of licenses granted, 0 if none */
    int requestLicense(LicenseClientIF client, LicenseRequest request) throws RemoteException;
}
