/*
 * Checks Signer.sign on a five-field JSON object. The sign is 64 characters long, and changing any
 * single field changes it. Adding a sign field to the input leaves it unchanged, while another
 * secret changes it. Signer.secret is static, so the last value set here stays set after the test.
 */
package pay.sdk.scan.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class SignerTest {
    @Test
    public void signCoversEveryFieldWithTheSecret() throws Exception {
        Signer.secret = "s3cret";
        JSONObject data = new JSONObject("{\"a0\":\"2000\",\"p1\":\"app\",\"p2\":\"P1\",\"p3\":\"x\",\"p4\":1}");
        String sign = Signer.sign(data);
        assertEquals(64, sign.length());
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            JSONObject changed = new JSONObject(data.toString());
            changed.put(it.next(), "other");
            assertNotEquals(sign, Signer.sign(changed));
        }
        assertEquals(sign, Signer.sign(new JSONObject(data.toString()).put("sign", sign)));
        Signer.secret = "other";
        assertNotEquals(sign, Signer.sign(data));
    }
}
