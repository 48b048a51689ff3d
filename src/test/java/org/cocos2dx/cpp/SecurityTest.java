/*
 * Signs a small JSON string with a fresh RSA key pair and checks that verifyPurchase accepts
 * exactly that signature over that data under that key, and rejects each altered input.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void onlyDataSignedWithTheKeyVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        KeyPair pair = generator.generateKeyPair();
        String data = "{\"productId\":\"gem\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        // java.util.Base64 encodes without line breaks, which the DEFAULT decoding in Security
        // reads back.
        String key = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Changed data, another key, an empty signature and a key string that fails to parse each
        // give false; the empty one stops at the input check, the bad key in the caught exception.
        assertFalse(Security.verifyPurchase(key, data.replace("gem", "key"), signature));
        assertFalse(Security.verifyPurchase(otherKey, data, signature));
        assertFalse(Security.verifyPurchase(key, data, ""));
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", data, signature));
    }
}
