package net.privozo.ui.desktop;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Lists open windows in a menu: choosing one brings it to the front, and a window leaves the
 * menu when it is closed.
 */
public class WindowsMenuManager {

    private final JMenu menu;
    /**
     * Linked, so the menu and getWindows follow the order in which windows were added.
     */
    private final Map<Window, JMenuItem> itemByWindow = new LinkedHashMap<>();

    public WindowsMenuManager(JMenu menu) {
        this.menu = menu;
    }

    public void addWindow(Window window, String title) {
        // A window that is already listed keeps its first item and title.
        if (itemByWindow.containsKey(window)) {
            return;
        }
        JMenuItem item = new JMenuItem(title);
        item.addActionListener(e -> {
            if (window instanceof Frame) {
                Frame f = (Frame) window;
                // Only the iconified bit is cleared, so a maximised frame stays maximised.
                f.setExtendedState(f.getExtendedState() & ~Frame.ICONIFIED);
            }
            window.setVisible(true);
            window.toFront();
        });
        itemByWindow.put(window, item);
        menu.add(item);

        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // windowClosed comes on dispose, not on hide, so a hidden window stays listed.
                // Once it is removed, the window can be added again.
                window.removeWindowListener(this);
                JMenuItem removed = itemByWindow.remove(window);
                if (removed != null) {
                    menu.remove(removed);
                }
            }
        });
    }

    /**
     * A copy, so callers may close windows while going through it.
     */
    public List<Window> getWindows() {
        return new ArrayList<>(itemByWindow.keySet());
    }
}
