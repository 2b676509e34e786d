/*
 * Shows a message in a pale yellow bordered label, in a popup whose top-left is the owner's
 * bottom-left corner on screen. A one-shot Swing timer hides it after millis milliseconds. Each
 * show call makes its own popup and timer.
 */
package com.evlarix.kdxplore.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

/**
 * A short message shown just below a component, which goes away by itself.
 */
public class Toast {

	private final Component owner;
	private final String message;
	private final long millis;

	public Toast(Component owner, String message, long millis) {
		this.owner = owner;
		this.message = message;
		this.millis = millis;
	}

	/**
	 * Does nothing while the owner is not showing.
	 */
	public void show() {
		if (! owner.isShowing()) {
			return;
		}
		JLabel label = new JLabel(message);
		label.setOpaque(true);
		label.setBackground(new Color(255, 255, 225));
		label.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.DARK_GRAY),
				BorderFactory.createEmptyBorder(4, 8, 4, 8)));

		Point p = owner.getLocationOnScreen();
		Popup popup = PopupFactory.getSharedInstance().getPopup(owner, label, p.x, p.y + owner.getHeight());
		popup.show();

		// millis is narrowed to int for the timer, whose hide runs on the event thread.
		Timer timer = new Timer((int) millis, e -> popup.hide());
		timer.setRepeats(false);
		timer.start();
	}
}
