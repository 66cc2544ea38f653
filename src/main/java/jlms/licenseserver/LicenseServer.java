package jlms.licenseserver;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jlms.gui.LicenseServerGuiIF;
import jlms.license.License;
import jlms.license.ProductLicense;
import jlms.licenseclient.LicenseClientIF;
import jlms.messageobjects.LicenseRequest;
import jlms.util.io.LicenseReader;

/**
 * The license server: grants and frees the licenses that its license file allows. Exported, it is
 * reached through LicenseServer_Stub.
 */
@SuppressWarnings("serial")
public class LicenseServer extends UnicastRemoteObject implements LicenseServerIF {
    /** The name the server is bound under in the registry. */
    public static final String NAME = "LicenseServer";

    private final LicenseReader reader;

    /** per client, the number of licenses it holds per product id */
    private final Map<LicenseClientIF, Map<String, Integer>> held = new HashMap<LicenseClientIF, Map<String, Integer>>();

    private final List<LicenseServerGuiIF> guis = new ArrayList<LicenseServerGuiIF>();

    /**
     * @param reader the reader that has read the license file
     * @throws RemoteException if the server can't be exported
     */
    public LicenseServer(LicenseReader reader) throws RemoteException {
        this.reader = reader;
    }

    /**
     * Starts the server: LicenseServer &lt;license file&gt; [port].
     *
     * @param args the license file and the registry port (default 1099)
     * @throws Exception if the license file can't be read or the registry can't be created
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: LicenseServer <license file> [port]");
            return;
        }
        LicenseReader reader = new LicenseReader();
        reader.readLicense(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Registry.REGISTRY_PORT;
        Registry registry = LocateRegistry.createRegistry(port);
        registry.rebind(NAME, new LicenseServer(reader));
        System.out.println("LicenseServer ready on port " + port);
    }

    public synchronized void addGUI(LicenseServerGuiIF gui) {
        guis.add(gui);
    }

    public synchronized void removeGUI(LicenseServerGuiIF gui) {
        guis.remove(gui);
    }

    public synchronized Properties getLicenseProperties() {
        return reader.getLicenseProperties();
    }

    public synchronized int requestLicense(LicenseClientIF client, LicenseRequest request) {
        ProductLicense product = findProduct(request.getProductID());
        if (product == null || product.getFree() < request.getNumber()) {
            return 0;
        }
        product.setFree(product.getFree() - request.getNumber());
        Map<String, Integer> products = held.computeIfAbsent(client, c -> new HashMap<String, Integer>());
        products.merge(request.getProductID(), request.getNumber(), Integer::sum);
        notifyGUIs(product);
        return request.getNumber();
    }

    public synchronized boolean freeLicense(LicenseClientIF client, LicenseRequest request) {
        Map<String, Integer> products = held.get(client);
        Integer holding = products == null ? null : products.get(request.getProductID());
        if (holding == null || holding < request.getNumber()) {
            return false;
        }
        if (holding == request.getNumber()) {
            products.remove(request.getProductID());
            if (products.isEmpty()) {
                held.remove(client);
            }
        } else {
            products.put(request.getProductID(), holding - request.getNumber());
        }
        ProductLicense product = findProduct(request.getProductID());
        product.setFree(product.getFree() + request.getNumber());
        notifyGUIs(product);
        return true;
    }

    public synchronized boolean isStillAlive(LicenseClientIF client) {
        return held.containsKey(client);
    }

    /** @return the product license of the id, or null if the license has none */
    private ProductLicense findProduct(String productID) {
        License license = reader.getLicense();
        for (int i = 0; i < license.getNumberOfProductLicenses(); i++) {
            if (license.getProductLicense(i).getProductID().equals(productID)) {
                return license.getProductLicense(i);
            }
        }
        return null;
    }

    /** Tells each GUI the product's free count, dropping those that can't be reached. */
    private void notifyGUIs(ProductLicense product) {
        for (LicenseServerGuiIF gui : new ArrayList<LicenseServerGuiIF>(guis)) {
            try {
                gui.licenseChanged(product.getProductID(), product.getFree());
            } catch (RemoteException e) {
                guis.remove(gui);
            }
        }
    }
}
