package com.evlarix.kdxplore.dartviewer;

import java.util.function.Function;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Pairs a panel with a function which produces
 * a frame for that panel.
 * @param <T> Only objects that inherit from <b>JPanel</b>
 * are supported.
 */
public class PanelBuilder<T extends JPanel> {
    public final T panel;

    public final Function<T, JFrame> function;
    
    /**
     * The constructor is package-private, so only classes in this package create instances. The
     * function is stored here, not called.
     */
    PanelBuilder(T panel, Function<T, JFrame> function) {
        this.panel = panel;
        this.function = function;
    }
}
