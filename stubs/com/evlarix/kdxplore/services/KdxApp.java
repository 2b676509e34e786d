/*
 * Stand-in for the host desktop program's plug-in API, which is not in this tree and can't be had:
 * an app as the host shows it in its own frame and ends it.
 */
package com.evlarix.kdxplore.services;

import java.awt.Component;
import java.util.List;

import javax.swing.JMenu;

public interface KdxApp {

    /** The component the host shows. */
    Component getUIComponent();

    /** The menus the host adds to its menu bar. */
    List<JMenu> getJMenus();

    /** Called by the host when it closes the app. */
    void shutdown();
}
