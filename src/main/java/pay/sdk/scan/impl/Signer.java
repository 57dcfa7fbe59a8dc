package pay.sdk.scan.impl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * The pay server's address and the secret that signs every request, both set by Manager.init.
 */
public final class Signer {
    /**
     * Null until Manager.init. sign() with a null secret throws, and both callers catch that.
     */
    public static String url;
    public static String secret;

    /**
     * HMAC-SHA256 with the secret, in hex, over "key=value" of every field but sign, sorted by key
     * and joined by "&".
     */
    public static String sign(JSONObject data) throws Exception {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"sign".equals(key)) {
                keys.add(key);
            }
        }
        // Sorting makes the text independent of insertion order, e.g. p4=3 put before a0=2000
        // still gives "a0=2000&p4=3".
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            // Values go in through their string form, so the number 3 becomes "3".
            text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(data.get(key));
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
            // Two lowercase hex digits per byte, with a negative byte shown unsigned (-1 gives
            // "ff"). The 32-byte HMAC becomes 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
