package com.evlarix.util;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Modal message dialogs.
 */
public class MsgBox {

	/**
	 * Sends a problem shown by showThrowable somewhere (e.g. to support).
	 */
	public interface ProblemReporter {
		/**
		 * Called after the dialog closes, on the thread that showed it.
		 */
		void reportProblem(String subject, Throwable problem, Thread thread);

		/**
		 * @return the label of the dialog button that reports the problem; null means no button
		 */
		String getActionLabel();
	}

	/**
	 * Used by error(Component, Throwable, String); null offers no report.
	 */
	public static ProblemReporter DEFAULT_PROBLEM_REPORTER = null;

	public static void info(Component parent, Object message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void warn(Component parent, Object message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public static void error(Component parent, Object message, String title) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void error(Component parent, Throwable t, String title) {
		// The reporter is read at call time, so setting DEFAULT_PROBLEM_REPORTER later affects
		// later dialogs.
		showThrowable(JOptionPane.ERROR_MESSAGE, parent, title, t, DEFAULT_PROBLEM_REPORTER);
	}

	/**
	 * Shows the throwable and its stack trace under the title desc. When the reporter has an action
	 * label, a button with that label passes the problem to the reporter.
	 * @param messageType one of the JOptionPane message types
	 */
	public static void showThrowable(int messageType, Component parent, String desc, Throwable t, ProblemReporter reporter) {
		JTextArea trace = new JTextArea(StringUtil.getStacktraceAsString(t), 12, 60);
		trace.setEditable(false);
		// Puts the caret at the start so the scroll pane opens on the top of the trace.
		trace.setCaretPosition(0);

		JPanel panel = new JPanel(new BorderLayout(0, 4));
		// t.toString() gives the class name and, when present, the message.
		panel.add(new JLabel(t.toString()), BorderLayout.NORTH);
		panel.add(new JScrollPane(trace), BorderLayout.CENTER);

		String actionLabel = reporter == null ? null : reporter.getActionLabel();
		if (actionLabel == null) {
			JOptionPane.showMessageDialog(parent, panel, desc, messageType);
		}
		else {
			// The look and feel supplies the OK text, so it matches the other dialog buttons.
			Object[] options = { actionLabel, UIManager.getString("OptionPane.okButtonText") };
			// OK is the initial choice, so pressing Enter closes the dialog without reporting.
			int choice = JOptionPane.showOptionDialog(parent, panel, desc,
					JOptionPane.DEFAULT_OPTION, messageType, null, options, options[1]);
			// Index 0 is the report button; closing the window gives CLOSED_OPTION and is treated
			// like OK.
			if (choice == 0) {
				reporter.reportProblem(desc, t, Thread.currentThread());
			}
		}
	}
}
