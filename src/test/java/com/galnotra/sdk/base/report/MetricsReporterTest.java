/*
 * Checks that traces built through MetricsReporter reach the LogReporter registered with
 * ServiceManager as a single upload whose custom content is a JSON string. registerReporter puts
 * an anonymous LogReporter into the service registry. Only its uploadLogWithCustomContent records
 * anything: the event name, the content and the error flag go into the sent list. Each test builds
 * a trace, sets its outcome with a TraceKt helper and reports it. It then parses the recorded JSON
 * for attributes, metrics, status, error code or funnel action.
 */
package com.galnotra.sdk.base.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnotra.sdk.base.log.LogReporter;
import com.galnotra.sdk.base.spi.ServiceManager;
import com.galnotra.sdk.base.spi.ServiceProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MetricsReporterTest {

    /**
     * Each entry is {eventName, customJsonString, isError}. JUnit creates a new test instance per
     * method, so the list starts empty in every test.
     */
    private final List<Object[]> sent = new ArrayList<>();

    private void registerReporter() {
        LogReporter reporter = new LogReporter() {
            @Override
            public void uploadLogWithCustomContent(String eventName, String eventModuleTag, String customJsonString,
                    int logLevel, boolean isError) {
                sent.add(new Object[] {eventName, customJsonString, isError});
            }

            @Override
            public void uploadLogWithRootParams(String eventName, String eventModuleTag, HashMap<String, String> map,
                    boolean isError) {
            }

            @Override
            public void uploadLogSDKInternal(String eventName, HashMap<String, String> paramsMap) {
            }
        };
        // Registered anew in each test, so the reporter in the registry writes into the current
        // test instance's list.
        ServiceManager.getInstance().put(new ServiceProvider<>(LogReporter.class, null, true, null, null, reporter));
    }

    @Test
    public void aTraceReachesTheRegisteredLogReporterAsOneJsonContent() throws Exception {
        registerReporter();
        // TraceKt's setters are Kotlin top-level functions, so Java passes the trace as their
        // first argument. toErrorLogStore(false) is what makes the recorded error flag false
        // below.
        TraceKt.setSuccess(MetricsReporter.INSTANCE.newTrace("login_success")
                .toErrorLogStore(false)
                .putAttribute("line", "1")
                .putAttribute("viber", null)
                .putMetric("cost", 42L))
                .report();

        assertEquals(1, sent.size());
        assertEquals("login_success", sent.get(0)[0]);
        JSONObject content = new JSONObject((String) sent.get(0)[1]);
        assertEquals("1", content.getString("line"));
        // An attribute put as null is written as an empty string rather than left out.
        assertEquals("", content.getString("viber"));
        // A metric keeps its numeric type in the JSON, unlike attributes, which are strings.
        assertEquals(42L, content.getLong("cost"));
        assertEquals("success", content.getString("status"));
        assertFalse((Boolean) sent.get(0)[2]);
    }

    @Test
    public void aFailedTraceGoesToTheErrorStoreByDefault() throws Exception {
        registerReporter();
        // No toErrorLogStore call here, so the error flag comes from the failed status alone. The
        // error code 1001 is passed as an int and read back as the string "1001".
        TraceKt.setFailed(MetricsReporter.INSTANCE.newTrace("realname_funnel"), 1001).report();

        JSONObject content = new JSONObject((String) sent.get(0)[1]);
        assertEquals("failed", content.getString("status"));
        assertEquals("1001", content.getString("err_code"));
        assertTrue((Boolean) sent.get(0)[2]);
    }

    @Test
    public void aFunnelStepIsReportedUnderTheFunnelNameWithItsActionAndStatus() throws Exception {
        registerReporter();
        // The funnel name becomes the event name, and the step name is carried under "action" in
        // the content.
        TraceKt.setCancelled(FunnelTrace.newCrossMarketAction("login_funnel", "login_callback")).report();

        assertEquals("login_funnel", sent.get(0)[0]);
        JSONObject content = new JSONObject((String) sent.get(0)[1]);
        assertEquals("login_callback", content.getString("action"));
        assertEquals("cancelled", content.getString("status"));
    }
}
