/*
 * Starts the exchange on the Swing event thread. A dialog asks for the address and port. A device
 * manager is then built whose drop handler and completion callback only print what arrives. Next,
 * a server is started on the manager's data provider, and a frame shows the manager. Closing the
 * frame, either directly or through the manager's Stop Server action, stops the server. All
 * messages go to standard output, with errors prefixed by ERROR:.
 */
package com.evlarix.kdxchange;

import com.evlarix.kdsmart.kdxs.Kds2xServer_v1;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;
import com.evlarix.kdxchange.devices.DefaultKdxDropTarget;
import com.evlarix.kdxchange.devices.KdsmartDeviceManager;
import com.evlarix.kdxchange.util.KdsmartTrialDownloadRequest;
import com.evlarix.kdxchange.util.TagBundleTransferable;
import com.evlarix.kdxchange.util.TagListTransferable;
import com.evlarix.kdxchange.util.TraitBundleTransferable;
import com.evlarix.kdxchange.util.TraitListTransferable;
import com.evlarix.kdxchange.util.TrialListTransferable;
import com.evlarix.kdxplore.data.KdxploreDatabase;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.privozo.util.MessagePrinter;

/**
 * Starts the trial exchange: asks for the server's address and port, starts the server and shows
 * the device manager, to which field devices connect.
 */
public class Main {

	/**
	 * Passed to the server as its version string.
	 */
	public static final String VERSION = "1.0";

	public static void main(String[] args) {
		// All of start, including the dialog and the frame, runs on the event dispatch thread.
		SwingUtilities.invokeLater(Main::start);
	}

	private static void start() {
		AskServerParamsDialog dialog = new AskServerParamsDialog(null, "KDXchange Server", "localhost", null);
		dialog.setVisible(true);
		// Closing the dialog counts as Cancel.
		if (dialog.cancelled || dialog.getSelectedPort() == 0) {
			// A port of 0 counts as no choice, so nothing is built or started.
			return;
		}

		JFrame frame = new JFrame("KDXchange");
		MessagePrinter messagePrinter = new MessagePrinter() {
			@Override
			public void println(String message) {
				System.out.println(message);
			}

			@Override
			public void printErrorLn(String message) {
				System.out.println("ERROR: " + message);
			}
		};
		KdsmartDeviceManager manager = new KdsmartDeviceManager(
				new AbstractAction("Stop Server") {
					@Override
					public void actionPerformed(ActionEvent e) {
						frame.dispose();
					}
				},
				messagePrinter,
				done -> {
					// Only a completion whose second element is null and whose request is a trial
					// download is printed, showing the first trial info's trial and the traits.
					if (done.second == null && done.first instanceof KdsmartTrialDownloadRequest) {
						KdsmartServerResponse data = done.first.getResponse();
						System.out.println("Trial data for KDXplore: " + data.trialInfos.get(0).trial + ", traits " + data.traits);
					}
				});
		// The manager and the server are given the same address that was chosen in the dialog.
		manager.setKdxchangeServerInetAddress(dialog.getSelectedInetAddress());
		manager.setKdxploreDatabase(new KdxploreDatabase());
		// Each handler method only prints the content of the transferable; nothing is saved here.
		manager.setKdxploreDropHandler(new DefaultKdxDropTarget.DropHandler() {
			@Override
			public void handleTrialListTransfer(Component component, TrialListTransferable transferable) {
				System.out.println("Trials for KDXplore: " + transferable.trials);
			}

			@Override
			public void handleTraitListTransfer(Component component, TraitListTransferable transferable) {
				System.out.println("Traits for KDXplore: " + transferable.traits);
			}

			@Override
			public void handleTagListTransfer(Component component, TagListTransferable transferable) {
				System.out.println("Tags for KDXplore: " + transferable.tags);
			}

			@Override
			public void handleTraitBundleTransfer(Component component, TraitBundleTransferable transferable) {
				System.out.println("Trait bundles for KDXplore: " + transferable.traitsByTraitBundle);
			}

			@Override
			public void handleTagBundleTransfer(Component component, TagBundleTransferable transferable) {
				System.out.println("Tag bundles for KDXplore: " + transferable.tagsByTagBundle);
			}

			@Override
			public void handleTrialBundleTransfer(Component component, TrialBundleTransferable transferable) {
				System.out.println("Trial bundles for KDXplore: " + transferable.trialsByTrialBundle);
			}
		});

		// The manager's data provider serves both the server and the Kds2xServer_v1 it is given.
		KDXchangeServer server = new KDXchangeServer(VERSION, dialog.getSelectedInetAddress(), dialog.getSelectedPort(),
				false, manager.getDataProvider(), new Kds2xServer_v1(manager.getDataProvider()), Collections.emptyList());
		try {
			server.start();
		}
		catch (IOException e) {
			System.out.println("Can't start the server: " + e.getMessage());
			return;
		}
		// Prints the port reported by the server rather than the one requested.
		System.out.println("KDXchange server at http://" + dialog.getSelectedInetAddress().getHostAddress() + ":"
				+ server.getListeningPort() + "/");

		// DISPOSE_ON_CLOSE makes windowClosed fire both when the user closes the window and when
		// Stop Server calls dispose, so the server stops either way.
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				server.stop();
			}
		});
		frame.add(manager);
		frame.setSize(1100, 700);
		frame.setVisible(true);
		// doPostOpen is called only after the frame is visible.
		manager.doPostOpen();
	}
}
