package net.privozo.ui.desktop;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.Taskbar;
import java.awt.desktop.OpenFilesHandler;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenuBar;

/**
 * Hooks an application into the macOS application menu, screen menu bar and dock, through
 * java.awt.Desktop and java.awt.Taskbar. Each step throws MacApplicationException when the
 * platform does not support it.
 */
public class MacApplication {

    private final Desktop desktop;

    /**
     * @param openFilesHandler if non-null, receives the files the user opens with the
     *          application, e.g. from the Finder
     */
    public MacApplication(OpenFilesHandler openFilesHandler) throws MacApplicationException {
        // Checked first because Desktop.getDesktop throws UnsupportedOperationException on a
        // platform without it.
        if (! Desktop.isDesktopSupported()) {
            throw new MacApplicationException("java.awt.Desktop is not supported");
        }
        desktop = Desktop.getDesktop();
        // Callers rely on the screen menu bar once this succeeds.
        require(Desktop.Action.APP_MENU_BAR);
        if (openFilesHandler != null) {
            // The feature is checked before the handler is set, so an unsupported platform gives
            // MacApplicationException rather than an unchecked exception.
            require(Desktop.Action.APP_OPEN_FILE);
            desktop.setOpenFileHandler(openFilesHandler);
        }
    }

    public void setAboutHandler(Action action) throws MacApplicationException {
        require(Desktop.Action.APP_ABOUT);
        desktop.setAboutHandler(e -> perform(action));
    }

    public void setPreferencesHandler(Action action) throws MacApplicationException {
        require(Desktop.Action.APP_PREFERENCES);
        desktop.setPreferencesHandler(e -> perform(action));
    }

    /**
     * The action does the quitting (e.g. System.exit); if it returns, the quit is cancelled.
     */
    public void setQuitHandler(Action action) throws MacApplicationException {
        require(Desktop.Action.APP_QUIT_HANDLER);
        desktop.setQuitHandler((e, response) -> {
            perform(action);
            // The quit is cancelled only after the action returns, so an action that ends the JVM
            // never reaches this line.
            response.cancelQuit();
        });
    }

    public void setDockIconImage(Image image) throws MacApplicationException {
        // Support is checked before getTaskbar, which throws when the taskbar is unsupported.
        if (! Taskbar.isTaskbarSupported() || ! Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
            throw new MacApplicationException("Dock icon image is not supported");
        }
        Taskbar.getTaskbar().setIconImage(image);
    }

    /**
     * The menu bar shown when no frame has its own; supported since the constructor checked.
     */
    public void setDefaultMenuBar(JMenuBar menuBar) {
        desktop.setDefaultMenuBar(menuBar);
    }

    private void require(Desktop.Action action) throws MacApplicationException {
        if (! desktop.isSupported(action)) {
            throw new MacApplicationException(action + " is not supported");
        }
    }

    private void perform(Action action) {
        // The source is this object, and the command is the action's ACTION_COMMAND_KEY value,
        // which may be null.
        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                (String) action.getValue(Action.ACTION_COMMAND_KEY)));
    }
}
