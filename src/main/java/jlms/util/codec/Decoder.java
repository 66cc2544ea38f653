package jlms.util.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes the text of a license file: the license XML in UTF-8, Base64-encoded.
 */
public class Decoder {
    private static Decoder instance;

    /**
     * @return the one Decoder
     */
    public static synchronized Decoder getInstance() {
        if (instance == null) {
            instance = new Decoder();
        }
        return instance;
    }

    /**
     * @param text the Base64 text of a license file
     * @return the decoded license XML
     * @throws IllegalArgumentException if text is not Base64
     */
    public String decodeTwoWay(String text) {
        return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
    }
}
