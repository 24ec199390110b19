/*
 * Deserialises a ParkWayInfo from one JSON string with Gson and checks that each section bean is
 * filled from its snake_case key, including nested strings, a list and a number.
 */
package com.galnotra.sdk.core.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;

public class ParkWayInfoTest {

    @Test
    public void sectionsAreReadFromTheirSnakeCaseKeys() {
        String json = "{\"pack_info\":{\"pack_name\":\"pk\",\"main_url\":\"https://m\"},"
                + "\"user_agreement\":{\"term_url\":\"t\",\"privacy_url\":\"p\"},"
                + "\"payment_config\":{\"pay_order_list\":[\"google\",\"web\"]},"
                + "\"report\":{\"report_trac\":3},\"kuaishou\":{\"name\":\"ks\"}}";
        ParkWayInfo info = new Gson().fromJson(json, ParkWayInfo.class);
        assertEquals("pk", info.getPackInfo().getPackName());
        assertEquals("https://m", info.getPackInfo().getMainUrl());
        assertEquals("t", info.getUserAgreement().getTermUrl());
        // pay_order_list keeps the order of the JSON array.
        assertEquals(Arrays.asList("google", "web"), info.getPayConfig().getPayOrderList());
        // report_trac arrives as the JSON number 3 and is read back as an int.
        assertEquals(3, info.getReport().getReportTrac());
        assertEquals("ks", info.getKuaishou().getName());
        // A section missing from the JSON keeps its default, empty bean.
        assertNull(info.getWechat().getAppId());
    }
}
