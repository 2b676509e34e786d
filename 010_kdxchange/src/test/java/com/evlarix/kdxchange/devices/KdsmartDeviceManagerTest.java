/*
 * Drives a KdsmartDeviceManager end to end. setUp builds it on the event thread inside a visible
 * frame, with a recording completion handler and drop handler, then starts a KDXchangeServer on a
 * free loopback port backed by the manager's data provider. Each test starts StandInKdsmartDevice
 * instances from test resource folders and allows them through the UI. It then clicks buttons and
 * answers option panes, and polls with waitFor until the device's data, the panels and the request
 * queue agree. Every Swing access goes through invokeAndWait or onEdt, and device data is read
 * under its lock through read.
 */
package com.evlarix.kdxchange.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evlarix.kdsmart.db.entities.AbstractBundle;
import com.evlarix.kdsmart.db.entities.Tag;
import com.evlarix.kdsmart.db.entities.Trait;
import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdsmart.kdxs.Kds2xServer_v1;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;
import com.evlarix.kdsmart.kdxs.TrialInfo;
import com.evlarix.kdxchange.KDXchangeServer;
import com.evlarix.kdxchange.util.KdxploreTrialUploadRequest;
import com.evlarix.kdxchange.util.TagBundleTransferable;
import com.evlarix.kdxchange.util.TraitListTransferable;
import com.evlarix.kdxchange.util.TransferRequest;
import com.evlarix.kdxchange.util.TrialListTransferable;
import com.evlarix.kdxplore.data.KdxploreDatabase;
import com.evlarix.kdxplore.data.kdx.SampleGroup;
import com.evlarix.kdxplore.model.EntityTreeTableModel;
import com.evlarix.kdxplore.model.EntityTreeTableNode;
import com.evlarix.util.Pair;
import com.google.gson.Gson;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.TransferHandler.TransferSupport;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kdsmartdevice.StandInKdsmartDevice;
import net.privozo.util.MessagePrinter;

/**
 * The device manager as the start sets it up, with its server on a free loopback port, and
 * stand-in devices connecting to it; the jobs of a device's panel and of the request queue run
 * against them.
 */
public class KdsmartDeviceManagerTest {

	/**
	 * Server and devices both use the loopback address, so nothing leaves this host.
	 */
	private final InetAddress loopback = InetAddress.getLoopbackAddress();
	/**
	 * Every device that startDevice creates, so tearDown can stop each one.
	 */
	private final List<StandInKdsmartDevice> devices = new ArrayList<>();
	/**
	 * Given to the manager; the trial upload test saves a sample group here for the upload dialog
	 * to offer.
	 */
	private final KdxploreDatabase database = new KdxploreDatabase();
	/** Each request handed to the completion handler, with its error. */
	private final List<Pair<TransferRequest, Throwable>> finished = new CopyOnWriteArrayList<>();
	/** What Copy to KDXplore handed to the desktop's drop handler. */
	private final List<Object> handedToKdxplore = new CopyOnWriteArrayList<>();
	private KdsmartDeviceManager manager;
	private KDXchangeServer server;

	@Before
	public void setUp() throws Exception {
		// The manager is a Swing component, so it is built, wired and shown on the event thread.
		// The server below needs the manager's data provider, so it must start after this.
		SwingUtilities.invokeAndWait(() -> {
			// Ordinary messages are dropped; error lines go to standard error so they show beside
			// a failing test.
			manager = new KdsmartDeviceManager(null, new MessagePrinter() {
				@Override
				public void println(String message) {
				}

				@Override
				public void printErrorLn(String message) {
					System.err.println(message);
				}
			}, finished::add);
			manager.setKdxchangeServerInetAddress(loopback);
			manager.setKdxploreDatabase(database);
			// A dynamic proxy implements DropHandler. Whatever method is called, its second
			// argument, the dropped data, is recorded and null is returned, which works only while
			// the interface's methods return void or an object type.
			manager.setKdxploreDropHandler((DefaultKdxDropTarget.DropHandler) Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class<?>[] { DefaultKdxDropTarget.DropHandler.class },
					(proxy, method, args) -> {
						handedToKdxplore.add(args[1]);
						return null;
					}));
			JFrame frame = new JFrame("devices");
			frame.add(manager);
			frame.setSize(1000, 600);
			frame.setVisible(true);
		});
		// Port 0 takes a free port; startDevice reads it back with getListeningPort to give each
		// device the server's URL.
		server = new KDXchangeServer("test", loopback, 0, true, manager.getDataProvider(),
				new Kds2xServer_v1(manager.getDataProvider()), Collections.emptyList());
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		// Devices stop before the server they connect to. Every window, including dialogs left
		// open by a failing test, is then disposed so the next test finds none of them.
		devices.forEach(StandInKdsmartDevice::stop);
		server.stop();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	@Test
	public void allowedDeviceShowsItsTrialsTraitsAndTags() throws Exception {
		StandInKdsmartDevice device = startDevice("deviceA", "SN-A", "Device A");
		KdsmartDevicePanel panel = allow("SN-A", "Device A");

		// The device's own data, compared below with what the panel's tree tables show.
		KdsmartServerResponse data = device.getData();
		Map<String, List<Object>> traits = onEdt(() -> shownIdsByBundle(panel, Trait.class));
		Map<String, List<Object>> tags = onEdt(() -> shownIdsByBundle(panel, Tag.class));
		// Every bundle on the device must be shown under its name with the same ids in the same
		// order; the panel may show further bundles.
		assertTrue(traits.toString(), traits.entrySet().containsAll(idsByBundle(data.listOfTraitsByTraitBundleName).entrySet()));
		assertTrue(tags.toString(), tags.entrySet().containsAll(idsByBundle(data.listOfTagsByTagBundleName).entrySet()));
		Map<String, List<Object>> trials = onEdt(() -> shownIdsByBundle(panel, TrialInfo.class));
		// The device's trial ids, in order, must equal the list of some one trial bundle shown.
		assertTrue(trials.toString(), trials.containsValue(new ArrayList<>(ids(data.trialInfos))));
		// One panel per allowed device, and so far only A is allowed.
		assertEquals(1, onEdt(() -> findAll(manager, KdsmartDevicePanel.class).size()).intValue());

		startDevice("deviceB", "SN-B", "Device B"); // a demo database
		KdsmartDevicePanel panelB = allow("SN-B", "Device B");
		// demoMark reads the label beside Refresh: filled for B's database, empty for A's.
		assertEquals("DEMO DATABASE", onEdt(() -> demoMark(panelB)));
		assertEquals("", onEdt(() -> demoMark(panel)));
	}

	@Test
	public void blockedDeviceGetsNoTab() throws Exception {
		StandInKdsmartDevice device = startDevice("deviceB", "SN-B", "Device B");
		// Blocking needs the device's row, which exists once the device has connected and is
		// pending.
		int row = waitForRow("SN-B", "PENDING");

		SwingUtilities.invokeAndWait(() -> {
			deviceTable().setRowSelectionInterval(row, row);
			button(manager, "Block").doClick();
		});
		// Polls until the device's latest connect reply is the refusal.
		waitFor("the device to be refused", () -> "BLOCKED".equals(device.getConnectReply()));
		Thread.sleep(500); // a few more connects, all refused

		assertEquals("BLOCKED", device.getConnectReply());
		// A blocked device never gets a panel.
		assertTrue(onEdt(() -> findAll(manager, KdsmartDevicePanel.class).isEmpty()));
	}

	@Test
	public void lockdownTakesOnlyAFourDigitCodeAndUnlocks() throws Exception {
		StandInKdsmartDevice device = startDevice("deviceA", "SN-A", "Device A");
		KdsmartDevicePanel panel = allow("SN-A", "Device A");
		// The lockdown button is the first JButton in the panel, in findAll's depth-first order;
		// allow relies on the same position.
		JButton lockdown = onEdt(() -> findAll(panel, JButton.class).get(0));
		// Kept so a locked icon can be told from the unlocked one later.
		Icon unlocked = onEdt(lockdown::getIcon);

		// invokeLater is used because the click opens a modal dialog: invokeAndWait would block
		// this thread until the dialog closed, and answer could never run.
		SwingUtilities.invokeLater(lockdown::doClick);
		answer("Lockdown", "123", JOptionPane.OK_OPTION); // refused: the code is asked again
		answer("Lockdown", "0123", JOptionPane.OK_OPTION);
		// Both the device's flag and the button's icon must change; the icon is read inside the
		// condition, so on the event thread.
		waitFor("the device locked", () -> read(device, d -> d.lockdownMode) && lockdown.getIcon() != unlocked);

		// Using invokeAndWait here means unlocking must not open a modal dialog, or the test would
		// hang.
		SwingUtilities.invokeAndWait(lockdown::doClick);
		waitFor("the device unlocked", () -> ! read(device, d -> d.lockdownMode) && lockdown.getIcon() == unlocked);
	}

	@Test
	public void deleteRemovesWhatIsSelectedOnTheTabShowing() throws Exception {
		StandInKdsmartDevice device = startDevice("deviceA", "SN-A", "Device A");
		KdsmartDevicePanel panel = allow("SN-A", "Device A");

		// Selects trial 102 on the Trials tab, since Delete acts on the selection of the tab
		// showing.
		select(panel, "Trials", 102);
		SwingUtilities.invokeLater(() -> button(panel, "Delete").doClick());
		// The confirmation counts the selected items and names the tab.
		assertEquals("Delete 1 item(s) from Trials?", answer("Delete", null, JOptionPane.YES_OPTION));
		// Both the device and the panel must be down to trial 101.
		waitFor("the trial gone", () -> read(device, d -> ids(d.trialInfos)).equals(Set.of(101))
				&& shown(panel, TrialInfo.class).equals(Set.of(101)));

		select(panel, "Tags", 3);
		SwingUtilities.invokeLater(() -> button(panel, "Delete").doClick());
		assertEquals("Delete 1 item(s) from Tags?", answer("Delete", null, JOptionPane.YES_OPTION));
		// shown gathers ids only from the bundles of the panel's tree tables, so the panel's set
		// can be smaller than the device's.
		waitFor("the tag gone", () -> read(device, d -> ids(d.tags)).equals(Set.of(1, 2))
				&& shown(panel, Tag.class).equals(Set.of(1)));
	}

	@Test
	public void copyToKdxploreDownloadsTrialsAndHandsTagsToTheDesktop() throws Exception {
		startDevice("deviceA", "SN-A", "Device A");
		KdsmartDevicePanel panel = allow("SN-A", "Device A");

		select(panel, "Trials", 101);
		// No dialog opens here, so the click can run through invokeAndWait.
		SwingUtilities.invokeAndWait(() -> button(panel, "Copy to KDXplore").doClick());
		// The trial copy runs as a queued request, and its completion is the first one recorded.
		Pair<TransferRequest, Throwable> done = finished(1);
		assertNull(done.second);
		assertEquals(Set.of(101), ids(done.first.getResponse().trialInfos));
		assertEquals(Set.of(1, 2, 3), ids(done.first.getResponse().traits));
		// State DONE with an empty message; queued joins the two with a space, hence the trailing
		// blank.
		assertEquals("DONE ", queued(0));

		// A bundle row is found by its name rather than by an id.
		select(panel, "Tags", "Field Notes");
		SwingUtilities.invokeAndWait(() -> button(panel, "Copy to KDXplore").doClick());
		// The tag bundle is handed to the drop handler, holding tags 1 and 3 under Field Notes.
		assertEquals(Set.of(1, 3), ids(((TagBundleTransferable) handedToKdxplore.get(0)).tagsByTagBundle.get("Field Notes")));
	}

	@Test
	public void trialListDroppedOnTheDeviceListIsUploadedWithTheSampleGroupChosen() throws Exception {
		StandInKdsmartDevice device = startDevice("deviceA", "SN-A", "Device A");
		KdsmartDevicePanel panel = allow("SN-A", "Device A");
		// Built here, so its id and name come from the test and not from any device.
		Trial trial = new Trial();
		trial.setTrialId(301);
		trial.setTrialName("Maize Yield 2025");
		SampleGroup sampleGroup = new SampleGroup(301, "Harvest");
		// Saved so the upload dialog has a sample group to offer and preselect for this trial.
		database.saveSampleGroup(sampleGroup);

		// With no device name or serial, the data counts as coming from the desktop, which devices
		// accept.
		drop(deviceTable(), new TrialListTransferable(null, null, null, null, List.of(trial)));
		JDialog dialog = waitFor("the upload dialog", () -> dialog("Upload Trials to Devices"));
		SwingUtilities.invokeAndWait(() -> {
			// Dialog components are found by their names: device:<device name> and
			// sampleGroup:<trial name>.
			assertTrue(named(dialog, JCheckBox.class, "device:Device A").isSelected());
			assertSame(sampleGroup, named(dialog, JComboBox.class, "sampleGroup:Maize Yield 2025").getSelectedItem());
			named(dialog, JButton.class, "upload").doClick();
		});

		Pair<TransferRequest, Throwable> done = finished(1);
		assertNull(done.second);
		// The queued request carries the id of the sample group chosen in the dialog.
		assertEquals(sampleGroup.getSampleGroupId(), ((KdxploreTrialUploadRequest) done.first).sampleGroupId);
		waitFor("the trial on the device and in its panel", () -> read(device, d -> ids(d.trialInfos)).contains(301)
				&& shown(panel, TrialInfo.class).contains(301));
	}

	@Test
	public void traitsDroppedOnAPanelGoToItsDeviceAndOnTheDeviceListToAll() throws Exception {
		StandInKdsmartDevice deviceA = startDevice("deviceA", "SN-A", "Device A");
		KdsmartDevicePanel panelA = allow("SN-A", "Device A");
		StandInKdsmartDevice deviceB = startDevice("deviceB", "SN-B", "Device B");
		allow("SN-B", "Device B");

		// drop waits on the event thread for importData, so the confirmation must open after it
		// returns, or answer could never reach it.
		drop(onEdt(() -> findAll(panelA, JXTreeTable.class).get(0)), traitFromTheDesktop(7));
		answer("Confirm Trait Upload to Device A", null, JOptionPane.YES_OPTION);
		waitFor("the trait on device A", () -> read(deviceA, d -> ids(d.traits)).contains(7));

		drop(deviceTable(), traitFromTheDesktop(8));
		// Dropped on the device list, the trait becomes one upload request per allowed device, two
		// here.
		assertEquals("Add 2 Trait upload requests?", answer("Transfer Data to All Devices", null, JOptionPane.YES_OPTION));
		waitFor("the trait on both devices", () -> read(deviceA, d -> ids(d.traits)).contains(8)
				&& read(deviceB, d -> ids(d.traits)).contains(8));
		// The first drop went to A's panel only.
		assertFalse(read(deviceB, d -> ids(d.traits)).contains(7));
	}

	@Test
	public void aDevicesOwnDataDroppedOnTheDeviceIsRefused() throws Exception {
		startDevice("deviceA", "SN-A", "Device A");
		KdsmartDevicePanel panel = allow("SN-A", "Device A");

		JXTreeTable traits = select(panel, "Traits", 1);
		// A private clipboard holds what the tree table exports, as a drag would carry it.
		Clipboard dragged = new Clipboard("drag");
		// Exporting goes through the table's own transfer handler, so the data names device A as
		// its source.
		SwingUtilities.invokeAndWait(() -> traits.getTransferHandler().exportToClipboard(traits, dragged, TransferHandler.COPY));
		drop(traits, dragged.getContents(null));

		// Data exported from the device's own panel is refused with a message, and no request is
		// queued.
		assertEquals("Please terminate the drop in the KDXplore panel", answer("Transfer Trait", null, JOptionPane.OK_OPTION));
		assertEquals(0, onEdt(() -> named(manager, JTable.class, "transferRequests").getRowCount()).intValue());
	}

	@Test
	public void aFailedRequestShowsAsFailedWithTheDevicesMessage() throws Exception {
		StandInKdsmartDevice device = startDevice("deviceA", "SN-A", "Device A");
		KdsmartDevicePanel panel = allow("SN-A", "Device A");
		// read runs the removal under the device's lock; removeIf's boolean result is discarded.
		read(device, d -> d.trialInfos.removeIf(ti -> ti.trial.getTrialId() == 102)); // gone since the panel loaded

		select(panel, "Trials", 102);
		SwingUtilities.invokeAndWait(() -> button(panel, "Copy to KDXplore").doClick());

		// The device's error message becomes the message of the error handed to the completion
		// handler.
		assertEquals("Unknown trial id: [102]", finished(1).second.getMessage());
		// The queue row shows FAILED followed by that message.
		assertEquals("FAILED Unknown trial id: [102]", queued(0));
	}

	@Test
	public void aFailedRefreshClearsTheTabsOldData() throws Exception {
		StandInKdsmartDevice device = startDevice("deviceA", "SN-A", "Device A");
		KdsmartDevicePanel panel = allow("SN-A", "Device A");
		assertFalse(onEdt(() -> shown(panel, TrialInfo.class)).isEmpty());
		device.stop(); // the device goes away

		SwingUtilities.invokeAndWait(() -> button(panel, "Refresh").doClick());
		// With the device gone, a refresh empties the tabs instead of keeping what was loaded
		// before.
		waitFor("the old trials to go", () -> shown(panel, TrialInfo.class).isEmpty());
		assertEquals(Set.of(), onEdt(() -> shown(panel, Tag.class)));
	}

	private StandInKdsmartDevice startDevice(String folder, String serial, String name) throws Exception {
		// The resource must be a directory on the file system; new File(URI) rejects a URI that is
		// not a file URI, such as one inside a jar.
		File dataFolder = new File(getClass().getResource("/kdsmartdevice/" + folder).toURI());
		// Each device gets its data folder, serial, name and the server's base URL, built from the
		// listening port.
		StandInKdsmartDevice device = new StandInKdsmartDevice(0, dataFolder,
				"http://" + loopback.getHostAddress() + ":" + server.getListeningPort(), serial, name, 3, 100);
		device.start(5000, true);
		devices.add(device);
		return device;
	}

	/** Allows the pending device through the Allow dialog; returns its panel once its data has loaded. */
	private KdsmartDevicePanel allow(String serial, String name) throws Exception {
		int row = waitForRow(serial, "PENDING");
		SwingUtilities.invokeAndWait(() -> deviceTable().setRowSelectionInterval(row, row));
		// invokeLater is used because Allow opens a modal dialog, which waitFor then finds and
		// answers from this thread.
		SwingUtilities.invokeLater(() -> button(manager, "Allow").doClick());
		JDialog dialog = waitFor("the Allow dialog", () -> dialog("Provide Device And Operator [" + name + "]"));
		SwingUtilities.invokeAndWait(() -> button(dialog, "OK").doClick());
		// Waits until the table shows the device as allowed before looking for its panel.
		waitForRow(serial, "ALLOWED");

		// the lockdown button is enabled by the load's last reply, Refresh once the load is done
		return waitFor(name + "'s data", () -> findAll(manager, KdsmartDevicePanel.class).stream()
				.filter(p -> name.equals(p.getDeviceName()) && findAll(p, JButton.class).get(0).isEnabled()
						&& button(p, "Refresh").isEnabled())
				.findFirst().orElse(null));
	}

	private JTable deviceTable() {
		// The device table is told apart from the other tables by its model type.
		for (JTable table : findAll(manager, JTable.class)) {
			if (table.getModel() instanceof KdsmartDeviceTableModel) {
				return table;
			}
		}
		throw new AssertionError("no device table");
	}

	/** @return the device's row, once it shows that status */
	private int waitForRow(String serial, String status) throws Exception {
		// Returns the row as an Integer, or null to keep waitFor polling; row 0 is not null, so it
		// also ends the wait.
		return waitFor(serial + " " + status, () -> {
			KdsmartDeviceTableModel model = (KdsmartDeviceTableModel) deviceTable().getModel();
			for (int row = 0; row < model.getRowCount(); row++) {
				// A row matches when the serial is the same and the allowed state, printed with
				// String.valueOf, reads as the wanted status, e.g. PENDING.
				if (serial.equals(model.getSerialNumber(row))
						&& status.equals(String.valueOf(model.getDeviceAllowed(serial)))) {
					return row;
				}
			}
			return null;
		});
	}

	/** Shows the tab and selects in its tree table the row of the entity with that id, or of the bundle so named. */
	private static JXTreeTable select(KdsmartDevicePanel panel, String tab, Object key) throws Exception {
		return onEdt(() -> {
			JTabbedPane tabs = findAll(panel, JTabbedPane.class).get(0);
			// Shows the tab, so the tree table found below is the one on it.
			tabs.setSelectedIndex(tabs.indexOfTab(tab));
			JXTreeTable table = findAll((Container) tabs.getSelectedComponent(), JXTreeTable.class).get(0);
			// Collapsed nodes have no rows, so the tree is expanded before the rows are scanned
			// for bundle children.
			table.expandAll();
			for (int row = 0; row < table.getRowCount(); row++) {
				TreeTableNode node = (TreeTableNode) table.getPathForRow(row).getLastPathComponent();
				Object userObject = node.getUserObject();
				// Entity nodes are matched by id and any other node by bundle name, so the key 3
				// finds tag 3 and a String key finds a bundle.
				if (key.equals(node instanceof EntityTreeTableNode ? idOf(userObject) : nameOf(userObject))) {
					table.setRowSelectionInterval(row, row);
					return table;
				}
			}
			// Thrown on the event thread, this reaches the test wrapped in the
			// InvocationTargetException that invokeAndWait throws.
			throw new AssertionError("no " + key + " on " + tab);
		});
	}

	/** Hands the data to the component's transfer handler, as a drop (or paste) on it does. */
	private static void drop(JComponent target, Transferable data) throws Exception {
		// This TransferSupport constructor makes a paste, not a drop: isDrop() is false, so no
		// drop action is checked or set.
		assertTrue(onEdt(() -> target.getTransferHandler().importData(new TransferSupport(target, data))));
	}

	private static TraitListTransferable traitFromTheDesktop(int traitId) {
		// Gson fills only the id and name, e.g. id 7 gives traitId 7 and traitName Trait 7; the
		// null device fields make it desktop data.
		Trait trait = new Gson().fromJson("{\"traitId\": " + traitId + ", \"traitName\": \"Trait " + traitId + "\"}", Trait.class);
		return new TraitListTransferable(null, null, null, null, List.of(trait));
	}

	/** Answers the option pane titled so, with that input (null: none); returns its message. */
	private static Object answer(String title, String input, int option) throws Exception {
		// The option pane is the first one inside the dialog with that title, once that dialog
		// shows.
		JOptionPane pane = waitFor("the dialog " + title, () -> {
			JDialog dialog = dialog(title);
			return dialog == null ? null : findAll(dialog, JOptionPane.class).get(0);
		});
		SwingUtilities.invokeAndWait(() -> {
			if (input != null) {
				// The input is set before the value, since setting the value closes the dialog and
				// the code that opened it then reads the input.
				pane.setInputValue(input);
			}
			pane.setValue(option);
		});
		return pane.getMessage();
	}

	private static JDialog dialog(String title) {
		for (Window w : Window.getWindows()) {
			// Only showing dialogs count, so ones already disposed or hidden are skipped; the
			// first match in Window.getWindows order wins.
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
				return (JDialog) w;
			}
		}
		return null;
	}

	/** The n-th request (from 1) that the completion handler got. */
	private Pair<TransferRequest, Throwable> finished(int n) throws Exception {
		// n counts from 1, so finished(1) waits for any request and returns the first.
		waitFor(n + " finished request(s)", () -> finished.size() >= n);
		return finished.get(n - 1);
	}

	/** A row of the request queue: its state and message. */
	private String queued(int row) throws Exception {
		return onEdt(() -> {
			JTable queue = named(manager, JTable.class, "transferRequests");
			return queue.getValueAt(row, 3) + " " + queue.getValueAt(row, 4);
		});
	}

	/** Reads the stand-in device's data under its lock. */
	private static <T> T read(StandInKdsmartDevice device, Function<KdsmartServerResponse, T> what) {
		// Locks the object that getData returns and calls getData again inside, so both calls must
		// give the same object.
		synchronized (device.getData()) {
			return what.apply(device.getData());
		}
	}

	private static Object idOf(Object entity) {
		if (entity instanceof TrialInfo) {
			return ((TrialInfo) entity).trial.getTrialId();
		}
		// Any entity that is neither a TrialInfo nor a Trait is cast to Tag, so another type
		// throws ClassCastException.
		return entity instanceof Trait ? ((Trait) entity).getTraitId() : ((Tag) entity).getTagId();
	}

	private static String nameOf(Object bundle) {
		// Bundle keys that are not an AbstractBundle, such as plain strings, are printed with
		// String.valueOf.
		return bundle instanceof AbstractBundle ? ((AbstractBundle) bundle).getBundleName() : String.valueOf(bundle);
	}

	private static Set<Object> ids(Collection<?> entities) {
		// Keeps first-seen order and drops duplicates; callers copy it into a List where order
		// must be compared.
		return entities.stream().map(KdsmartDeviceManagerTest::idOf).collect(Collectors.toCollection(LinkedHashSet::new));
	}

	/** The ids of the entities of that type shown in the panel's tree tables, by bundle name. */
	private static Map<String, List<Object>> shownIdsByBundle(KdsmartDevicePanel panel, Class<?> type) {
		Map<String, List<Object>> result = new LinkedHashMap<>();
		for (JXTreeTable treeTable : findAll(panel, JXTreeTable.class)) {
			if (treeTable.getTreeTableModel() instanceof EntityTreeTableModel) {
				((EntityTreeTableModel<?, ?>) treeTable.getTreeTableModel()).getListOfEntitiesByBundle().forEach((bundle, entities) -> {
					// A bundle's entity type is judged by its first entity, so empty bundles never
					// appear, and a later bundle with the same name replaces an earlier one.
					if (! entities.isEmpty() && type.isInstance(entities.get(0))) {
						result.put(nameOf(bundle), new ArrayList<>(ids(entities)));
					}
				});
			}
		}
		return result;
	}

	private static Set<Object> shown(KdsmartDevicePanel panel, Class<?> type) {
		Set<Object> ids = new HashSet<>();
		// The union of the ids over all bundles, with order ignored.
		shownIdsByBundle(panel, type).values().forEach(ids::addAll);
		return ids;
	}

	private static Map<String, List<Object>> idsByBundle(Map<String, ? extends List<?>> bundles) {
		Map<String, List<Object>> result = new LinkedHashMap<>();
		// Gives the device's bundles the same shape as shownIdsByBundle, so the two compare entry
		// by entry.
		bundles.forEach((name, list) -> result.put(name, new ArrayList<>(ids(list))));
		return result;
	}

	/** The text of the red mark beside the tab's Refresh button. */
	private static String demoMark(KdsmartDevicePanel panel) {
		AbstractButton refresh = button(panel, "Refresh");
		Container box = refresh.getParent();
		// The mark is the component just before Refresh in the parent's z-order; with Refresh at
		// index 0, the lookup at -1 throws.
		return ((JLabel) box.getComponent(box.getComponentZOrder(refresh) - 1)).getText();
	}

	private static AbstractButton button(Container container, String text) {
		for (AbstractButton b : findAll(container, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static <T extends Component> T named(Container container, Class<T> type, String name) {
		// Matches Component.getName, not the text shown.
		return findAll(container, type).stream().filter(c -> name.equals(c.getName())).findFirst()
				.orElseThrow(() -> new AssertionError("no " + name));
	}

	private static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> result = new ArrayList<>();
		// The search is depth-first, parent before children, and the children of a match are
		// searched too; get(0) elsewhere relies on this order.
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				result.add(type.cast(c));
			}
			if (c instanceof Container) {
				result.addAll(findAll((Container) c, type));
			}
		}
		return result;
	}

	private static <T> T onEdt(Supplier<T> supplier) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		// invokeAndWait blocks until the supplier has run, and the AtomicReference carries its
		// result back to this thread.
		SwingUtilities.invokeAndWait(() -> result.set(supplier.get()));
		return result.get();
	}

	private static <T> T waitFor(String what, Supplier<T> condition) throws Exception {
		// Polls every 100 ms for up to 30 seconds.
		long end = System.currentTimeMillis() + 30_000;
		while (System.currentTimeMillis() < end) {
			T result = onEdt(condition);
			// Null and Boolean.FALSE mean not yet; any other value, including row 0 or
			// Boolean.TRUE, is returned.
			if (result != null && ! Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
