package com.evterel;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;
import stubserver.TestRoutes;

/**
 * Starts the backend replacement once for the whole test run, before any app class is loaded, and points the app at
 * it (with the tests' own calls, TestRoutes): URLTOServer reads the server address from tyj.server and tyj.admin when it is first loaded.
 */
public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("tyj.server") != null) {
            return;
        }
        StubServer server = StubServer.start(0);
        TestRoutes.register(server);
        String address = "http://127.0.0.1:" + server.port();
        System.setProperty("tyj.server", address);
        System.setProperty("tyj.admin", address);
    }
}
