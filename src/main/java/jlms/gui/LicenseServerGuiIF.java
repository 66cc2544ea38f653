package jlms.gui;

import java.rmi.Remote;

/**
 * A GUI of the license server. The GUI exports its own object and hands it in.
 */
public interface LicenseServerGuiIF extends Remote {
}
