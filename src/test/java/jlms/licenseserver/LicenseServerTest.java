/*
 * Starts the license server through main on a free port and exercises it over RMI with two
 * exported clients and two GUIs, one of them unexported before any change. The asserts trace
 * product A's five licenses through grants, refused requests and frees, and record the changes
 * reported to the GUI that stays registered.
 */
package jlms.licenseserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

import jlms.gui.LicenseServerGuiIF;
import jlms.licenseclient.LicenseClientIF;
import jlms.messageobjects.LicenseRequest;
import jlms.util.exceptions.JlmsException;
import jlms.util.io.LicenseReaderTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static class Gui implements LicenseServerGuiIF {
        final List<String> changes = new ArrayList<String>();

        public synchronized void licenseChanged(String productID, int free) {
            changes.add(productID + "=" + free);
        }
    }

    @Test
    public void grantsAndFreesOverRmi() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. The socket is closed at once so the registry
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String file = LicenseReaderTest.writeLicense(folder.newFile(), LicenseReaderTest.LICENSE).getPath();
        LicenseServer.main(new String[] { file, Integer.toString(port) });

        LicenseServerIF server = (LicenseServerIF) LocateRegistry.getRegistry("localhost", port).lookup("LicenseServer");
        assertTrue(server instanceof LicenseServer_Stub);
        LicenseClientIF client = new LicenseClientIF() {
        };
        LicenseClientIF other = new LicenseClientIF() {
        };
        Gui gui = new Gui();
        UnicastRemoteObject.exportObject(client, 0);
        UnicastRemoteObject.exportObject(other, 0);
        UnicastRemoteObject.exportObject(gui, 0);
        server.addGUI(gui);
        Gui gone = new Gui();
        UnicastRemoteObject.exportObject(gone, 0);
        server.addGUI(gone);
        // Once unexported, this GUI fails its first callback with a RemoteException, so the server
        // drops it and it records nothing.
        UnicastRemoteObject.unexportObject(gone, true);

        assertEquals("5", server.getLicenseProperties().getProperty("jlms.license.products.A.count"));
        assertEquals("Lovelace", server.getLicenseProperties().getProperty("jlms.license.customer.lastname"));
        assertFalse(server.isStillAlive(client));
        assertEquals(3, server.requestLicense(client, new LicenseRequest("A", 3)));
        assertTrue(server.isStillAlive(client));
        // After client's grant of 3, only 2 of 5 are free, so a request for 3 gets 0 and leaves
        // other holding nothing.
        assertEquals(0, server.requestLicense(other, new LicenseRequest("A", 3)));
        assertEquals(0, server.requestLicense(other, new LicenseRequest("unknown", 1)));
        assertFalse(server.isStillAlive(other));
        assertFalse(server.freeLicense(other, new LicenseRequest("A", 1)));
        // client holds 3, so freeing 4 fails. Freeing 1 leaves it 2 and frees A back to 3, which
        // lets other take 3 and brings A to 0.
        assertFalse(server.freeLicense(client, new LicenseRequest("A", 4)));
        assertTrue(server.freeLicense(client, new LicenseRequest("A", 1)));
        assertEquals(3, server.requestLicense(other, new LicenseRequest("A", 3)));
        assertTrue(server.freeLicense(client, new LicenseRequest("A", 2)));
        // Freeing its last 2 removes client from the held map, so it no longer counts as alive.
        assertFalse(server.isStillAlive(client));
        server.removeGUI(gui);
        assertTrue(server.freeLicense(other, new LicenseRequest("A", 3)));

        // One change per grant or free while gui was registered: 2, 3, 0, 2. The last free, after
        // removeGUI, is not reported.
        assertEquals(List.of("A=2", "A=3", "A=0", "A=2"), gui.changes);
        assertEquals(List.of(), gone.changes);
    }

    @Test(expected = JlmsException.class)
    public void mainEndsWithReadersException() throws Exception {
        LicenseServer.main(new String[] { folder.getRoot().getPath() + "/missing.lic" });
    }
}
