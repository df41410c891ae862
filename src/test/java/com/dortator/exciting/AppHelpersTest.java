package com.dortator.exciting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** L15: ptyApplication helpers (the badge broadcasts run through the push commands in PushTest; getMarketVersion reads the fixed store page and is not called here). */
public class AppHelpersTest extends AppTestBase {

    @Test
    public void appVersionAndStringsByName() {
        assertEquals("1.0", app.getAppVersion());
        assertEquals("Exciting", app.getStringResourceByName("app_name"));
    }
}
