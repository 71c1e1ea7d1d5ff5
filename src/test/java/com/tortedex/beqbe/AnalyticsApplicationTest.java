package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tortedex.beqbe.controller.WSController;

import org.junit.Test;

/** X1: the manifest's application starts, gives the old screens their context and points them at the server. */
public class AnalyticsApplicationTest extends AppTestBase {

    @Test
    public void startUpMakesTheAppContextAndTheServerSettingAvailable() {
        assertTrue(app() instanceof AnalyticsApplication);
        assertSame(app(), MyApplication.getAppContext());
        assertEquals(server.url(), WSController.API_URL);
    }
}
