package jlms.licenseclient;

import java.rmi.Remote;

/**
 * A client of the license server. The client exports its own object and hands it in with each call.
 */
public interface LicenseClientIF extends Remote {
}
