/*
 * Checks LLHCrypto.generateCryptoSignature, which reads the app id from SDKConfig. A success has
 * code 0 and a 64-character signature that changes with either the input or the app id. An empty
 * app id or an empty input gives a nonzero code.
 */
package com.galnotra.sdk.base.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.galnotra.sdk.base.config.SDKConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LLHCryptoTest {

    @After
    public void tearDown() {
        // The app id is global config, so each test ends with it cleared.
        SDKConfig.INSTANCE.getConfigParams().setAppId("");
    }

    @Test
    public void signatureDependsOnTheInputAndTheAppId() {
        SDKConfig.INSTANCE.getConfigParams().setAppId("1001");
        LLHCryptoResult a = LLHCrypto.generateCryptoSignature("{\"app_id\":\"1001\",\"sdk_timestamp\":1}");
        LLHCryptoResult b = LLHCrypto.generateCryptoSignature("{\"app_id\":\"1001\",\"sdk_timestamp\":2}");
        assertNotNull(a);
        assertEquals(Integer.valueOf(0), a.getCode());
        assertEquals(64, a.getSignature().length());
        // The inputs for a and b differ only in sdk_timestamp, yet their signatures differ.
        assertNotEquals(a.getSignature(), b.getSignature());

        SDKConfig.INSTANCE.getConfigParams().setAppId("1002");
        // This uses the same input as a but a different app id in config, and the signature
        // differs. The app_id inside the JSON text is unchanged.
        assertNotEquals(a.getSignature(),
            LLHCrypto.generateCryptoSignature("{\"app_id\":\"1001\",\"sdk_timestamp\":1}").getSignature());
    }

    @Test
    public void withoutAnAppIdOrAnInputNothingIsSigned() {
        SDKConfig.INSTANCE.getConfigParams().setAppId("");
        assertNotEquals(Integer.valueOf(0), LLHCrypto.generateCryptoSignature("{}").getCode());
        SDKConfig.INSTANCE.getConfigParams().setAppId("1001");
        assertNotEquals(Integer.valueOf(0), LLHCrypto.generateCryptoSignature("").getCode());
    }
}
