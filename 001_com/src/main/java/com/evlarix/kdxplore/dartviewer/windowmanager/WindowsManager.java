/*
 * Contract for tracking windows by title and panels whose frame comes from a caller-supplied
 * function, with lookup, listing and closing of all windows.
 */
package com.evlarix.kdxplore.dartviewer.windowmanager;

import java.awt.Window;
import java.util.List;
import java.util.function.Function;

import javax.swing.JFrame;
import javax.swing.JPanel;

public interface WindowsManager {

    public void addWindow(Window window, String windowTitle);

    public < T extends JPanel> void addPanel(T panel, String title, Function<T, JFrame> frameCreator);

    public void closeAllWindows();

    public List<JPanel> getPanels();
    
    public Window getWindow(String windowTitle);
}
