package net.privozo.util;

/**
 * Destination for progress and error messages shown to the user.
 */
public interface MessagePrinter {

    void println(String message);

    /**
     * Errors are kept apart from progress so a printer can show them differently.
     */
    void printErrorLn(String message);
}
