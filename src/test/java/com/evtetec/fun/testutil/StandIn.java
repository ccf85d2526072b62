package com.evtetec.fun.testutil;

import java.util.List;

import standin.StandInServer;

/**
 * Starts the stand-in content server once per test JVM, on a free port, and points the app at it
 * through the fun.server setting.
 */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    /**
     * Starts the server on first use, sets fun.server to its base URL and returns that URL.
     */
    public static synchronized String url() {
        if (server == null) {
            server = StandInServer.start(0);
        }
        System.setProperty("fun.server", server.baseUrl());
        return server.baseUrl();
    }

    /**
     * Likes posted so far for microcontent://{videos|images|swipelists}/{id}.
     */
    public static int likeCount(String objectId) {
        return server().likeCount(objectId);
    }

    /**
     * Submissions stored so far, oldest first.
     */
    public static List<StandInServer.Upload> uploads() {
        return server().uploads();
    }

    private static synchronized StandInServer server() {
        url();
        return server;
    }
}
