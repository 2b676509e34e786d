/*
 * Declares an interface with no members, usable only as a type tag.
 */
package com.evlarix.kdxplore.dartviewer;

public interface TwoRowType  {
}
