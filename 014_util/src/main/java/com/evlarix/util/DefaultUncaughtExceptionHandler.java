package com.evlarix.util;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Shows uncaught exceptions in an error dialog over the parent; its report button opens an email
 * to support with the version and stack trace.
 */
public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler, MsgBox.ProblemReporter {

	private final Component parent;
	private final String title;
	private final String supportEmail;
	private final String version;

	public DefaultUncaughtExceptionHandler(Component parent, String title, String supportEmail, String version) {
		this.parent = parent;
		this.title = title;
		this.supportEmail = supportEmail;
		this.version = version;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		// Same prefix as the JVM's default report, so the stderr output looks unchanged.
		System.err.print("Exception in thread \"" + thread.getName() + "\" ");
		e.printStackTrace();
		// A headless JVM has no screen, so the failure is only logged.
		if (! GraphicsEnvironment.isHeadless()) {
			// The handler may run on any thread, so the dialog is built on the event thread;
			// passing this adds the Email Support button.
			SwingUtilities.invokeLater(() -> MsgBox.showThrowable(JOptionPane.ERROR_MESSAGE, parent, title, e, this));
		}
	}

	@Override
	public String getActionLabel() {
		return "Email Support";
	}

	/**
	 * Opens the mail client; where there is none, shows the report for the user to send.
	 */
	@Override
	public void reportProblem(String subject, Throwable problem, Thread thread) {
		String body = "Version: " + version
				+ "\nJava: " + System.getProperty("java.version") + " on " + System.getProperty("os.name")
				+ "\nThread: " + thread.getName()
				+ "\n\n" + StringUtil.getStacktraceAsString(problem);
		// Where mail is unsupported, getDesktop or mail throws, so any Exception falls back to
		// showing the text.
		try {
			Desktop.getDesktop().mail(new URI("mailto:" + supportEmail
					+ "?subject=" + encode(subject) + "&body=" + encode(body)));
		}
		catch (Exception e) {
			JTextArea text = new JTextArea(body, 15, 60);
			text.setEditable(false);
			// The text area is read-only but selectable, so the user can copy the report by hand.
			MsgBox.info(parent, new JScrollPane(text), "Please email this to " + supportEmail);
		}
	}

	private static String encode(String s) throws UnsupportedEncodingException {
		// mailto wants %20 for spaces, not the '+' of form encoding
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}
}
