package com.galtenix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtenix.sdk.util.sdk.SDKUtils;

import org.junit.Test;

public class StartTest extends SdkTestBase {

    @Test
    public void initStoresTheServersConfig() {
        init();
        assertEquals("[init]", events.toString());
        assertTrue(SDKUtils.isOpenPayType(2));
    }
}
