package com.galnotra.sdk.gamekit.mobilescore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.handler.RealRequestParamsWrapper;
import com.galnotra.sdk.base.model.MobileScoreInfo;
import com.galnotra.sdk.base.network.EmptyRequestParamsWrapper;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.constant.HttpsConstants;
import com.galnotra.stubs.backend.BackendStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileScoreManagerTest {

    private BackendStubServer backend;
    private SSLSocketFactory savedFactory;

    @Before
    public void setUp() throws Exception {
        backend = BackendStubServer.start();
        savedFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSslContext().getSocketFactory());
        // Unlike the save and load test, this one initialises SDKConfig with the test application
        // before using its params.
        SDKConfig.INSTANCE.init(RuntimeEnvironment.getApplication(), false);
        SDKConfig.INSTANCE.getConfigParams().setAppId("1001");
        List<String> hosts = SDKConfig.INSTANCE.getConfigParams().getSdkHostList();
        hosts.clear();
        hosts.add(backend.baseUrl());
        HttpsEngine.getInstance().setRequestParamsWrapper(new RealRequestParamsWrapper(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        HttpsURLConnection.setDefaultSSLSocketFactory(savedFactory);
        HttpsEngine.getInstance().setRequestParamsWrapper(new EmptyRequestParamsWrapper());
        SDKConfig.INSTANCE.getConfigParams().getSdkHostList().clear();
        backend.stop();
    }

    @Test
    public void scoreOfThisPhoneIsAskedFromTheServerAndBroadcast() throws Exception {
        // The device strings are read once per process; GL is not there under Robolectric.
        MobileScoreManager manager = MobileScoreManager.getInstance();
        // Each pair is a private field name and the value set on the singleton before the request
        // is built.
        for (String[] field : new String[][]{{"localGPUInfo", "Adreno 650"}, {"localSocModel", "SM8250"}}) {
            Field f = MobileScoreManager.class.getDeclaredField(field[0]);
            // The fields are private, so access has to be opened before set works.
            f.setAccessible(true);
            f.set(manager, field[1]);
        }
        manager.getMobileScore();

        Intent score = null;
        // Polls for at most WAIT_MILLIS, idling the main looper each round so queued work and
        // broadcasts run.
        for (long end = System.currentTimeMillis() + sh.lilith.StandInsKt.WAIT_MILLIS; score == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // Every broadcast sent so far is scanned again each round, and the last one of type 47
            // is kept.
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                // 47 is also the CMD_FILE_MAP key used for the hit count below.
                if (intent.getIntExtra("type", 0) == 47) {
                    score = intent;
                }
            }
            Thread.sleep(50);
        }
        assertTrue("no score broadcast", score != null);
        // Exactly one request on the score path: one getMobileScore call makes one request.
        assertEquals(1, backend.hits(HttpsConstants.CMD_FILE_MAP.get(47)));
        MobileScoreInfo info = (MobileScoreInfo) score.getSerializableExtra("mobile_score");
        // The stand-in answers with the soc the request named.
        assertEquals("SM8250", info.getSocModel());
        assertEquals("matched", info.getMatchResult());
    }
}
