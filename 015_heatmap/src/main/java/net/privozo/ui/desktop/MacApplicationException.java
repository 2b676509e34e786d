package net.privozo.ui.desktop;

/**
 * Thrown when the platform lacks a desktop feature MacApplication needs.
 */
@SuppressWarnings("serial")
public class MacApplicationException extends Exception {

    /**
     * The message names the unsupported feature.
     */
    public MacApplicationException(String message) {
        super(message);
    }
}
