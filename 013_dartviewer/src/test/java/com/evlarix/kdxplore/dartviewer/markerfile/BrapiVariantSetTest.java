/*
 * Starts a BrAPI server from the /brapi test resources on a free port before each test and stops
 * it after, then checks login, paging and loading. The load test passes a SyncRunner and three
 * callbacks that all write one shared slot. The slot ends up holding whichever callback fired
 * last, and a Throwable there is rethrown as an assertion failure.
 */
package com.evlarix.kdxplore.dartviewer.markerfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evlarix.kdxplore.dartviewer.brapi.v1.BrapiClient;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.VariantSet;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import brapi.BrapiStandInServer;
import fi.iki.elonen.NanoHTTPD;

/**
 * Logs in to the BrAPI stand-in on a free local port, pages through its variant sets and loads one
 * through {@link MarkerFileLoader#readBrapiVariantSet}, as File > Open via BrAPI… does.
 */
public class BrapiVariantSetTest {

    private BrapiStandInServer server;

    @Before
    public void startServer() throws Exception {
        // two items a page, so the three variants and the two variant sets come in two pages
        server = new BrapiStandInServer(0, new File(getClass().getResource("/brapi").toURI()), 2);
        // The second argument of NanoHTTPD's start is the daemon flag; here the server thread is
        // not a daemon.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginListAndLoadVariantSet() throws Exception {
        // Port 0 was requested, so the base URL must come from the server, which carries the port
        // it actually bound. create logs in with the given user and password.
        BrapiClient client = BrapiClient.create(server.getBaseUrl(), "demo", "demo");
        // Two sets at two items a page come back only if the client follows every page.
        List<VariantSet> sets = client.getVariantSets();
        assertEquals(2, sets.size());
        VariantSet wheat = sets.get(0);
        assertEquals("Wheat trial", wheat.getStudyName());

        Object[] result = new Object[1];
        // With SyncRunner the load runs on this thread, so result[0] is set by the time the call
        // returns.
        MarkerFileLoader.readBrapiVariantSet("DartView", client, wheat, null, new MarkerFileLoaderTest.SyncRunner(),
                ce -> result[0] = ce, t -> result[0] = t, md -> result[0] = md);
        if (result[0] instanceof Throwable) {
            throw new AssertionError((Throwable) result[0]);
        }
        MarkerData<?, ?> md = (MarkerData<?, ?>) result[0];
        assertEquals(3, md.getMarkerCount());
        assertEquals(4, md.getSampleCount());
        // Index 2 is the third variant, which sits on the second page, so these checks show the
        // pages were joined in order.
        assertEquals("GG", md.getCallValue(0, 2));
        assertEquals("2B", md.getOrigionalMarkerMetaData(md.getMarkerMetaDataName("Consensus Chromosome")).getStringValue(2));
        assertEquals("5.25", md.getOrigionalMarkerMetaData(md.getMarkerMetaDataName("Consensus Position")).getStringValue(2));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            // A refused login surfaces as an IOException whose message carries the HTTP status
            // 401.
            BrapiClient.create(server.getBaseUrl(), "demo", "wrong");
            fail("the server accepted a wrong password");
        }
        catch (IOException e) {
            assertEquals(true, e.getMessage().contains("401"));
        }
    }
}
