/*
 * Shows a modal dialog in which the user picks a server address and port: one radio button per
 * distinct local IPv4 address, plus an "Other" choice that enables a host-name field. Every radio
 * button feeds one listener, which looks the button up in addressByRb and passes the result to
 * setInetAddress. "Other" has no map entry, so it yields null, meaning "use the typed host name".
 * updateOkButton keeps the OK button and the red message label in step with that choice and with
 * the field text. On OK the port and address are stored and cancelled is cleared, and callers read
 * them after the modal show returns.
 */
package com.evlarix.kdxchange;

import com.evlarix.util.Msg;
import com.evlarix.util.MsgBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.privozo.ui.widget.PromptTextField;
import net.privozo.util.GBH;

public class AskServerParamsDialog extends JDialog {

	/** Returns all the InetAddress for IPV4 interfaces */
	public static InetAddress[] getIpv4Addresses(boolean includeLocalHost) {
		List<InetAddress> result = new ArrayList<>();
		if (includeLocalHost) {
			try {
				result.add(Inet4Address.getLocalHost());
			} catch (UnknownHostException e) {
				throw new RuntimeException(e);
			}
		}

		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				for (InterfaceAddress iaddr : intf.getInterfaceAddresses()) {
					if (null != iaddr.getBroadcast()) {
						result.add(iaddr.getAddress());
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}

		return result.toArray(new InetAddress[result.size()]);
	}

	private PromptTextField hostNameField = new PromptTextField(Msg.PROMPT_ENTER_OTHER_HOSTNAME(), 18);

	private JLabel portNumberPrompt = new JLabel(Msg.LABEL_PORT());

	private static final int DEFAULT_PORT_NUMBER = 8080;
	private static final int MIN_NONADMIN_PORT_NUMBER = 1024;
	private static final int MAX_VALID_PORT_NUMBER = 65535;

	private SpinnerNumberModel portModel = new SpinnerNumberModel(DEFAULT_PORT_NUMBER, MIN_NONADMIN_PORT_NUMBER, MAX_VALID_PORT_NUMBER, 10);
	private JSpinner portSpinner = new JSpinner(portModel) {
		/*
		 The normal Number Editor does grouping; so 8080 gets shown as "8,080".
		 We use "0" to avoid this.
		 */
		@Override
		protected JComponent createEditor(SpinnerModel model) {
			return new JSpinner.NumberEditor(this, "0");
		}
	};

	private JButton okButton = new JButton(new AbstractAction(Msg.ACTION_OK()) {
		@Override
		public void actionPerformed(ActionEvent e) {
			port = portModel.getNumber().intValue();
			// With no radio address chosen, the typed name is resolved here; if that fails, the
			// error shows in the message label and the dialog stays open with cancelled still
			// true.
			if (selectedInetAddress == null) {
				// "Other": the address is the host name typed.
				try {
					selectedInetAddress = InetAddress.getByName(hostNameField.getText().trim());
				} catch (UnknownHostException ex) {
					messageLabel.setText(ex.getMessage());
					return;
				}
			}
			cancelled = false;
			dispose();
		}
	});

	private JButton cancelButton = new JButton(new AbstractAction(Msg.ACTION_CANCEL()) {
		@Override
		public void actionPerformed(ActionEvent e) {
			cancelled = true;
			dispose();
		}
	});

	private InetAddress selectedInetAddress;

	public int port;

	/**
	 * Starts true so that closing the window or pressing Cancel both report a cancel; only a
	 * successful OK sets it false.
	 */
	public boolean cancelled = true;
	private PrintStream messages;

	public AskServerParamsDialog(Window owner, String title,
			String previousHost, Integer previousPort) {
		this(owner, title, previousHost, previousPort, false, null);
	}

	/**
	 * A null address selects "Other": only then is the host-name field enabled, and updateOkButton
	 * then demands non-blank text.
	 */
	private void setInetAddress(InetAddress addr) {
		selectedInetAddress = addr;
		if (selectedInetAddress != null) {
			messages.println(Msg.MSG_ADDRESS_SET_TO(addr.toString()));
		}
		hostNameField.setEnabled(null == selectedInetAddress);
		updateOkButton();
	}

	private final Map<JRadioButton,InetAddress> addressByRb = new HashMap<>();
	private final JLabel messageLabel = new JLabel();

	public AskServerParamsDialog(Window owner, String title,
				String previousHost, Integer previousPort,
				boolean startWithIpAddress,
				PrintStream ps)
	{
		super(owner, title, ModalityType.APPLICATION_MODAL);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// Must be assigned before the default radio button is clicked below, because that click
		// reaches setInetAddress, which prints to this stream.
		messages = ps != null ? ps : System.out;
		
		messageLabel.setForeground(Color.RED);

		InetAddress previousAddr = null;
		if (previousHost != null) {
			try {
				// A previous host that cannot be resolved is only reported; previousAddr stays
				// null and the first address is selected instead.
				previousAddr = Inet4Address.getByName(previousHost);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		if (previousPort != null) {
			portModel.setValue(previousPort);
		}

		InetAddress[] ipv4Addresses = getIpv4Addresses(true);

		hostNameField.setEditable(true);
		hostNameField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateOkButton();
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateOkButton();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateOkButton();
			}
		});

		addressByRb.clear();

		Box rbButtons = Box.createVerticalBox();

		ButtonGroup bg = new ButtonGroup();

		ActionListener rbListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				InetAddress addr = addressByRb.get(e.getSource());
				setInetAddress(addr);
			}
		};

		Set<String> seenHostAddress = new HashSet<>();

		JRadioButton first = null;
		JRadioButton matchedPrevious = null;
		for (InetAddress addr : ipv4Addresses) {
			if (seenHostAddress.add(addr.getHostAddress())) {
				JRadioButton rb = new JRadioButton(addr.toString());
				rbButtons.add(rb);
				bg.add(rb);
				rb.addActionListener(rbListener);
				addressByRb.put(rb, addr);
				if (first == null) {
					first = rb;
				}
				if (addr.equals(previousAddr)) {
					matchedPrevious = rb;
				}
			}
		}

		JRadioButton rbOther = new JRadioButton(Msg.OPTION_OTHER());
		bg.add(rbOther);
		rbOther.addActionListener(rbListener);

		// doClick fires the action listener as a real click would, so the address, the field's
		// enabled state and the message all get set. If no address was found, nothing is selected
		// and the dialog starts as for "Other".
		if (matchedPrevious != null) {
			matchedPrevious.doClick();
		}
		else if (first != null) {
			first.doClick();
		}

		updateOkButton();

		JPanel inputs = new JPanel();
		GBH gbh = new GBH(inputs, 2,2,2,2);

		int y = 0;
		// The radio column spans the three rows used on the right: Other, the host field and the
		// port row.
		gbh.add(0,y, 1,3, GBH.VERT, 1,2, GBH.CENTER, rbButtons);

		gbh.add(1,y, 2,1, GBH.NONE, 1,1, GBH.NW, rbOther);
		y++;

		gbh.add(1,y, 2,1, GBH.NONE, 1,1, GBH.NW, hostNameField);
		y++;

		gbh.add(1,y, 1,1, GBH.NONE, 1,1, GBH.EAST, portNumberPrompt);
		gbh.add(2,y, 1,1, GBH.NONE, 1,1, GBH.WEST, portSpinner);
		y++;

		Box bottom = Box.createHorizontalBox();
		bottom.add(messageLabel);
		bottom.add(Box.createHorizontalGlue());
		bottom.add(cancelButton);
		bottom.add(Box.createHorizontalStrut(6));
		bottom.add(okButton);
		bottom.add(Box.createHorizontalStrut(6));

		JPanel cp = (JPanel) this.getContentPane();
		cp.add(inputs, BorderLayout.NORTH);
		cp.add(bottom, BorderLayout.SOUTH);

		pack();
		setResizable(false);

		setLocationRelativeTo(owner);

		if (startWithIpAddress) {
			// Runs once, on first display: the listener removes itself, then prints the IPv4
			// addresses without the local host entry, or shows an error box when there are none.
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					removeWindowListener(this);
					InetAddress[] addresses = getIpv4Addresses(false);
					if (addresses.length > 0) {
						messages.println(Msg.HDG_IP_ADDRESSES_AVAILABLE());
						for (InetAddress a : addresses) {
							String s = a.getHostAddress();
							messages.println(s);
						}
					}
					else {
						sayNoNetworkAddressesAvailable();
					}
				};
			});
		}
	}

	/**
	 * A chosen radio address allows OK and clears the message. With none, OK is allowed only when
	 * the trimmed host name is non-blank; otherwise a prompt appears in the message label.
	 */
	private void updateOkButton() {
		String msg = null;
		if (selectedInetAddress == null) {
			String hostName = hostNameField.getText().trim();
			okButton.setEnabled(! hostName.isEmpty());
			if (hostName.isEmpty()) {
				msg = Msg.MSG_PLEASE_SUPPLY_A_HOST_NAME();
			}
		}
		messageLabel.setText(msg);
		okButton.setEnabled(msg==null);
	}

	private void sayNoNetworkAddressesAvailable() {
		MsgBox.error(this, Msg.MSG_NO_NETWORK_INTERFACES(), getTitle());
	}

	public InetAddress getSelectedInetAddress() {
		return selectedInetAddress;
	}

	public int getSelectedPort() {
		return port;
	}

}
