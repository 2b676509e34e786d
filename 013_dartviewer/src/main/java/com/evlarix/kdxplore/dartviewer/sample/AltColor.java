/*
 * Declares an empty interface with no methods for types to implement.
 */
package com.evlarix.kdxplore.dartviewer.sample;

public interface AltColor { }
