/*
 * Modal login dialog. Its editable URL list is filled from a LoginUrlsProvider. The Login button
 * and the Enter key call LoginAction with the typed URL, user name and password. A failure is
 * shown in the dialog, or in a message box once the dialog is hidden. On success the URL is added
 * to the provider if it is new, and the list is saved. Cancel and the window's close box both run
 * cancelAction. Hiding the dialog is left to the two actions, since the dialog never hides itself.
 */
package com.evlarix.kdxplore.dartviewer.login;

import com.evlarix.ui.LoginUrlsProvider;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog asking for a server URL, a user name and a password. Login hands them to the
 * LoginAction; a URL logged in to is remembered through the LoginUrlsProvider.
 */
public class LoginDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The callback that performs the login. It returns the failure rather than throwing it, and an
	 * empty Optional means success.
	 */
	public interface LoginAction {
		/**
		 * @return the reason the login failed, or empty on success
		 */
		Optional<Exception> login(String baseURL, String username, String password);
	}

	private final LoginUrlsProvider urlsProvider;
	/**
	 * Editable, so a URL not yet stored can be typed in.
	 */
	private final JComboBox<String> urlComboBox = new JComboBox<>();
	private final JTextField usernameField = new JTextField(20);
	private final JPasswordField passwordField = new JPasswordField(20);
	/**
	 * A single space keeps the label's line height when there is no message.
	 */
	private final JLabel messageLabel = new JLabel(" ");

	public LoginDialog(Frame owner, String title, LoginUrlsProvider urlsProvider,
			Runnable cancelAction, LoginAction loginAction)
	{
		// Modal, so setVisible(true) blocks its caller until one of the actions hides the dialog.
		super(owner, title, true);
		this.urlsProvider = urlsProvider;

		urlComboBox.setEditable(true);
		loadUrls();

		JButton loginButton = new JButton("Login");
		loginButton.addActionListener(e -> doLogin(loginAction));
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(e -> cancelAction.run());
		JButton forgetButton = new JButton("Forget URL");
		forgetButton.addActionListener(e -> doForgetUrl());

		JPanel fields = new JPanel(new GridBagLayout());
		addRow(fields, 0, "Server URL:", urlComboBox);
		addRow(fields, 1, "Username:", usernameField);
		addRow(fields, 2, "Password:", passwordField);
		messageLabel.setForeground(java.awt.Color.RED);

		Box buttons = Box.createHorizontalBox();
		buttons.add(forgetButton);
		buttons.add(Box.createHorizontalGlue());
		buttons.add(cancelButton);
		buttons.add(loginButton);

		JPanel content = new JPanel(new BorderLayout(4, 4));
		content.setBorder(new EmptyBorder(8, 8, 8, 8));
		content.add(fields, BorderLayout.CENTER);
		Box south = Box.createVerticalBox();
		south.add(messageLabel);
		south.add(buttons);
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);

		getRootPane().setDefaultButton(loginButton);
		// Closing the window is routed to cancelAction instead of hiding, so it behaves exactly
		// like Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				cancelAction.run();
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

	private static void addRow(JPanel panel, int y, String label, JComponent field) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridy = y;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new JLabel(label), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(field, gbc);
	}

	/**
	 * Refills the list from the provider. It is used at construction and after a URL is forgotten.
	 */
	private void loadUrls() {
		urlComboBox.removeAllItems();
		for (String url : urlsProvider.getLoginUrls()) {
			urlComboBox.addItem(url);
		}
	}

	private String getUrl() {
		// The editor's item is read so that typed text counts even when it is not one of the list
		// entries.
		Object item = urlComboBox.getEditor().getItem();
		return item == null ? "" : item.toString().trim();
	}

	private void doLogin(LoginAction loginAction) {
		String url = getUrl();
		// An empty or all-blank URL stops here without calling the action.
		if (url.isEmpty()) {
			messageLabel.setText("Please enter the server URL");
			return;
		}
		// Clears any earlier failure text before the new attempt.
		messageLabel.setText(" ");
		Optional<Exception> failure = loginAction.login(url, getUsername(), getPassword());
		if (failure.isPresent()) {
			Exception e = failure.get();
			// An exception without a message is shown by its simple class name.
			String msg = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
			// The action may already have hidden this dialog when the failure came after the login.
			if (isVisible()) {
				messageLabel.setText(msg);
				pack();
			}
			else {
				JOptionPane.showMessageDialog(getOwner(), msg, getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		}
		else {
			// The URL is added only when new, but the provider is saved on every successful login.
			if (! urlsProvider.containsUrl(url)) {
				urlsProvider.addUrl(url);
			}
			saveUrls();
		}
	}

	/**
	 * A URL the provider does not hold is ignored; nothing is saved or reloaded.
	 */
	private void doForgetUrl() {
		String url = getUrl();
		if (urlsProvider.containsUrl(url)) {
			urlsProvider.removeUrl(url);
			saveUrls();
			loadUrls();
		}
	}

	/**
	 * A save failure is shown in the message label instead of being thrown to the button handler.
	 */
	private void saveUrls() {
		try {
			urlsProvider.save();
		}
		catch (IOException e) {
			messageLabel.setText("Unable to save URLs: " + e.getMessage());
		}
	}

	public void setCredentials(String username, String password) {
		usernameField.setText(username);
		passwordField.setText(password);
	}

	public String getUsername() {
		return usernameField.getText();
	}

	public String getPassword() {
		// The password is copied out of the field's char array into a String.
		return new String(passwordField.getPassword());
	}
}
