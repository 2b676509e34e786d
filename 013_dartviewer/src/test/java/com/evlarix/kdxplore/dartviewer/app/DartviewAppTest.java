/*
 * Acts as a host application from start to finish. It finds the one KdxAppService through
 * ServiceLoader, builds the app on the Swing thread with the temp folder as its folder supplier,
 * and mounts the app's menus and component in a shown frame. It then opens a bundled marker file
 * through the viewer panel and polls until the data arrives. The app and frame pass out of the
 * event thread through AtomicReferences, and shutdown and dispose run back on that thread at the
 * end.
 */
package com.evlarix.kdxplore.dartviewer.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlarix.kdxplore.dartviewer.SNP_ViewerUIPanel;
import com.evlarix.kdxplore.dartviewer.SnpViewerProperties;
import com.evlarix.kdxplore.services.KdxApp;
import com.evlarix.kdxplore.services.KdxAppService;
import com.evlarix.snpviewer.kdx.SnpViewerAppService;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Does a host's part: finds the viewer's service, creates its app, shows it in a frame and opens a
 * marker file there.
 */
public class DartviewAppTest {

    @Test
    public void hostShowsTheAppAndOpensAFile() throws Exception {
        // The test is skipped, not failed, where there is no display, because a JFrame is shown.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File folder = Files.createTempDirectory("dartview-app").toFile();
        if (SnpViewerProperties.getInstance() == null) {
            // When getInstance returns null, user.home is moved to the temp folder before the app
            // is created.
            System.setProperty("user.home", folder.getPath());
        }
        List<KdxAppService> services = new ArrayList<>();
        ServiceLoader.load(KdxAppService.class).forEach(services::add);
        // Exactly one service may be registered on the test classpath.
        assertEquals(1, services.size());
        assertTrue(services.get(0) instanceof SnpViewerAppService);

        AtomicReference<KdxApp> app = new AtomicReference<>();
        AtomicReference<JFrame> frame = new AtomicReference<>();
        // invokeAndWait blocks until the frame is built, so app.get() below is already set. A
        // checked failure from createKdxApp is rethrown unchecked, and invokeAndWait then reports
        // it as an InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                app.set(services.get(0).createKdxApp(() -> folder));
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
            JMenuBar menuBar = new JMenuBar();
            app.get().getJMenus().forEach(menuBar::add);
            frame.set(new JFrame("Host"));
            frame.get().setJMenuBar(menuBar);
            frame.get().add(app.get().getUIComponent());
            frame.get().pack();
            frame.get().setVisible(true);
        });
        assertEquals("[File, Views, Import]",
                app.get().getJMenus().stream().map(JMenu::getText).collect(Collectors.toList()).toString());

        // The casts rely on getUIComponent being a JSplitPane whose left side is the viewer panel.
        SNP_ViewerUIPanel uiPanel = (SNP_ViewerUIPanel) ((JSplitPane) app.get().getUIComponent()).getLeftComponent();
        // The path resolves relative to this class's package, so it reaches the sibling markerfile
        // test package.
        File file = new File(getClass().getResource("../markerfile/hapmap_codom.txt").toURI());
        SwingUtilities.invokeAndWait(() -> uiPanel.doOpenMarkerFile(file));
        // Loading finishes off the calling thread, so this polls every 100 ms for up to 30
        // seconds, after which the assertions run regardless.
        long end = System.currentTimeMillis() + 30_000;
        while (uiPanel.getMarkerData() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(2, uiPanel.getMarkerData().getMarkerCount());
        // The panel must report the host's frame as its main frame.
        assertEquals(frame.get(), uiPanel.getMainFrame());

        SwingUtilities.invokeAndWait(() -> {
            app.get().shutdown();
            frame.get().dispose();
        });
    }
}
