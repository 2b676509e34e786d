package net.privozo.util;

/**
 * Returned by visitors to say whether iteration goes on.
 */
public enum Continue {
    /**
     * STOP ends the iteration early.
     */
    CONTINUE,
    STOP;
}
