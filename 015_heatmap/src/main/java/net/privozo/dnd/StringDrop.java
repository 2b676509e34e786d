package net.privozo.dnd;

import java.awt.Component;

/**
 * Receives text dropped or pasted onto the components it owns; dli is null when the text did not
 * come from a drop.
 */
public interface StringDrop {

    /**
     * Lets one StringDrop serve several components; answers whether c is one of them.
     */
    boolean hasComponent(Component c);

    void dropString(Component target, String data, DropLocationInfo dli);
}
