package com.ralreno.stub.server;

/** Registers every area's routes and starts the server stand-in. */
public final class AllRoutes {
    private AllRoutes() {
    }

    /** Starts the stand-in on 127.0.0.1 at port (0: a free one) and returns its base URL. */
    public static String start(int port) throws java.io.IOException {
        AccountRoutes.register();
        PushRoutes.register();
        WeChatRoutes.register();
        ReportRoutes.register();
        RtcRoutes.register();
        StatsRoutes.register();
        LiveRoutes.register();
        ImRoutes.register();
        ConfRoutes.register();
        LiveRoutes.rtmpBase = RtmpEndpoint.start();
        return StubServer.start(port);
    }
}
