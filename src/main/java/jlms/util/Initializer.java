package jlms.util;

import java.util.ResourceBundle;

/**
 * Gives access to the texts of the license service, read from the resource bundle jlms.util.jlms.
 */
public class Initializer {
    private static Initializer instance;

    private final ResourceBundle resources = ResourceBundle.getBundle("jlms.util.jlms");

    /**
     * @return the one Initializer
     */
    public static synchronized Initializer getInstance() {
        if (instance == null) {
            instance = new Initializer();
        }
        return instance;
    }

    /**
     * @param key the key of the text
     * @return the text stored under key
     */
    public String getResource(String key) {
        return resources.getString(key);
    }
}
