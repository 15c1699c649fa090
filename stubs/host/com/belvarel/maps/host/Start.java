/*
 * The README's start command (not a test): starts the catalog stand-in (unless -Dcatalog.server=off)
 * and runs the app on Device, its Robolectric host.
 */
package com.belvarel.maps.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) throws Exception {
        if (!"off".equals(System.getProperty("catalog.server"))) {
            CatalogServer.start();
        }
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        CatalogServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
