package com.evlarix.kdxplore.dartviewer;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The saved BrAPI server URLs that File > Open via BrAPI… offers (its LoginUrlsProvider hands each
 * call to these methods): a URL logged in to is saved at the front, a removed one is gone.
 */
public class BrapiUrlsTest {

    @BeforeClass
    public static void useTemporaryHome() throws Exception {
        // The settings exist once per JVM; when another test class has already made them, its home
        // and settings are used instead.
        if (SnpViewerProperties.getInstance() == null) {
            // user.home is set before initialise so the settings are written under a temporary
            // home, not the real one.
            System.setProperty("user.home", Files.createTempDirectory("dartview").toString());
            SnpViewerProperties.initialise(null);
        }
    }

    @Test
    public void savedAndRemovedUrls() {
        SnpViewerProperties props = SnpViewerProperties.getInstance();
        for (String url : new String[] { "http://a:1/brapi/v1", "http://b:2/brapi/v1" }) {
            // as a successful login does
            props.setLastBrapiUrl(url);
            props.addBrapiUrl(url);
        }
        // Newest first: b was logged in to last, so it leads.
        assertEquals(Arrays.asList("http://b:2/brapi/v1", "http://a:1/brapi/v1"), props.getBrapiUrls());
        props.removeBrapiUrl("http://b:2/brapi/v1");
        assertEquals(Arrays.asList("http://a:1/brapi/v1"), props.getBrapiUrls());
        props.removeBrapiUrl("http://a:1/brapi/v1");
        assertEquals(Collections.emptyList(), props.getBrapiUrls());
    }
}
