/*
 * JButton with an empty border that changes the shared tooltip timing as the pointer enters and
 * leaves it.
 */
package com.evlarix.kdxplore.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.ToolTipManager;

public class FilledJButton extends JButton {

	private static final long serialVersionUID = 1L;

	public FilledJButton() {

	}

	public FilledJButton(Action a) {
		super(a);
	}

	public FilledJButton(Icon icon) {
		super(icon);
	}

	public FilledJButton(String text, Icon icon) {
		super(text, icon);
	}

	public FilledJButton(String text) {
		super(text);
	}

	/**
	 * Read from the shared ToolTipManager when each button is built, and restored when the pointer
	 * leaves.
	 */
	private final int defaultDismissTimeout = ToolTipManager.sharedInstance().getDismissDelay();

	/**
	 * JButton calls init from every constructor, including the no-argument one, so each instance
	 * gets the empty border and listener. This runs before defaultDismissTimeout is set, but the
	 * field is only read later, when the mouse exits.
	 */
	@Override
	protected void init(String text, Icon icon) {
		super.init(text, icon);

		setBorder(BorderFactory.createEmptyBorder());
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent me) {
				// The shared ToolTipManager is global, so this two-second delay applies to every
				// component, not just this button.
				ToolTipManager.sharedInstance().setInitialDelay(2000);
			}

			@Override
			public void mouseExited(MouseEvent me) {
				ToolTipManager.sharedInstance().setDismissDelay(defaultDismissTimeout);
			}
		});
	}
}
