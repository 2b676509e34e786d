package com.evlarix.kdxchange.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlarix.kdsmart.db.entities.AbstractBundle;
import com.evlarix.kdsmart.db.entities.Tag;
import com.evlarix.kdsmart.db.entities.Trait;
import com.evlarix.kdsmart.kdxs.Kds2xServer_v1;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;
import com.evlarix.kdsmart.kdxs.TrialInfo;
import com.evlarix.kdxchange.KDXchangeServer;
import com.evlarix.kdxplore.data.KdxploreDatabase;
import com.evlarix.kdxplore.model.EntityTreeTableModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kdsmartdevice.StandInKdsmartDevice;
import net.privozo.util.MessagePrinter;

/**
 * The device manager as the start sets it up, with its server on a free loopback port, and
 * stand-in devices connecting to it.
 */
public class KdsmartDeviceManagerTest {

	private final InetAddress loopback = InetAddress.getLoopbackAddress();
	private final List<StandInKdsmartDevice> devices = new ArrayList<>();
	private KdsmartDeviceManager manager;
	private KDXchangeServer server;
	private JFrame frame;

	@Before
	public void setUp() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			manager = new KdsmartDeviceManager(null, new MessagePrinter() {
				@Override
				public void println(String message) {
				}

				@Override
				public void printErrorLn(String message) {
					System.err.println(message);
				}
			}, done -> { });
			manager.setKdxchangeServerInetAddress(loopback);
			manager.setKdxploreDatabase(new KdxploreDatabase());
			frame = new JFrame("devices");
			frame.add(manager);
			frame.setSize(1000, 600);
			frame.setVisible(true);
		});
		server = new KDXchangeServer("test", loopback, 0, true, manager.getDataProvider(),
				new Kds2xServer_v1(manager.getDataProvider()), Collections.emptyList());
		server.start();
	}

	@After
	public void tearDown() throws Exception {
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
		int row = waitForRow("SN-A", "PENDING");

		SwingUtilities.invokeAndWait(() -> deviceTable().setRowSelectionInterval(row, row));
		SwingUtilities.invokeLater(() -> button(manager, "Allow").doClick());
		JDialog dialog = waitFor("the Allow dialog", () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().contains("Device A")) {
					return (JDialog) w;
				}
			}
			return null;
		});
		SwingUtilities.invokeAndWait(() -> button(dialog, "OK").doClick());
		waitForRow("SN-A", "ALLOWED");

		KdsmartDevicePanel panel = waitFor("the device's tab", () -> {
			List<KdsmartDevicePanel> panels = findAll(manager, KdsmartDevicePanel.class);
			return panels.isEmpty() ? null : panels.get(0);
		});
		KdsmartServerResponse data = device.getData();
		Map<String, List<Object>> traitIdsByBundle = idsByBundle(data.listOfTraitsByTraitBundleName, Trait::getTraitId);
		Map<String, List<Object>> tagIdsByBundle = idsByBundle(data.listOfTagsByTagBundleName, Tag::getTagId);
		waitFor("the device's data", () -> {
			Map<String, List<Object>> traits = shownIdsByBundle(panel, Trait.class, Trait::getTraitId);
			Map<String, List<Object>> tags = shownIdsByBundle(panel, Tag.class, Tag::getTagId);
			return traits.entrySet().containsAll(traitIdsByBundle.entrySet())
					&& tags.entrySet().containsAll(tagIdsByBundle.entrySet());
		});

		List<Object> trialIds = data.trialInfos.stream().map(ti -> ti.trial.getTrialId()).collect(Collectors.toList());
		Map<String, List<Object>> trials = onEdt(() -> shownIdsByBundle(panel, TrialInfo.class, ti -> ti.trial.getTrialId()));
		assertTrue(trials.toString(), trials.containsValue(trialIds));
		assertEquals(1, onEdt(() -> findAll(manager, KdsmartDevicePanel.class).size()).intValue());
	}

	@Test
	public void blockedDeviceGetsNoTab() throws Exception {
		StandInKdsmartDevice device = startDevice("deviceB", "SN-B", "Device B");
		int row = waitForRow("SN-B", "PENDING");

		SwingUtilities.invokeAndWait(() -> {
			deviceTable().setRowSelectionInterval(row, row);
			button(manager, "Block").doClick();
		});
		waitFor("the device to be refused", () -> "BLOCKED".equals(device.getConnectReply()));
		Thread.sleep(500); // a few more connects, all refused

		assertEquals("BLOCKED", device.getConnectReply());
		assertTrue(onEdt(() -> findAll(manager, KdsmartDevicePanel.class).isEmpty()));
	}

	private StandInKdsmartDevice startDevice(String folder, String serial, String name) throws Exception {
		File dataFolder = new File(getClass().getResource("/kdsmartdevice/" + folder).toURI());
		StandInKdsmartDevice device = new StandInKdsmartDevice(0, dataFolder,
				"http://" + loopback.getHostAddress() + ":" + server.getListeningPort(), serial, name, 3, 100);
		device.start(5000, true);
		devices.add(device);
		return device;
	}

	private JTable deviceTable() {
		for (JTable table : findAll(manager, JTable.class)) {
			if (table.getModel() instanceof KdsmartDeviceTableModel) {
				return table;
			}
		}
		throw new AssertionError("no device table");
	}

	/** @return the device's row, once it shows that status */
	private int waitForRow(String serial, String status) throws Exception {
		return waitFor(serial + " " + status, () -> {
			KdsmartDeviceTableModel model = (KdsmartDeviceTableModel) deviceTable().getModel();
			for (int row = 0; row < model.getRowCount(); row++) {
				if (serial.equals(model.getSerialNumber(row))
						&& status.equals(String.valueOf(model.getDeviceAllowed(serial)))) {
					return row;
				}
			}
			return null;
		});
	}

	/** The ids of the entities of that type shown in the panel's tree tables, by bundle name. */
	private static <T> Map<String, List<Object>> shownIdsByBundle(KdsmartDevicePanel panel, Class<T> type,
			Function<T, Object> idOf) {
		Map<String, List<Object>> result = new LinkedHashMap<>();
		for (JXTreeTable treeTable : findAll(panel, JXTreeTable.class)) {
			if (! (treeTable.getTreeTableModel() instanceof EntityTreeTableModel)) {
				continue;
			}
			Map<?, ? extends List<?>> byBundle = ((EntityTreeTableModel<?, ?>) treeTable.getTreeTableModel()).getListOfEntitiesByBundle();
			byBundle.forEach((bundle, entities) -> {
				if (! entities.isEmpty() && type.isInstance(entities.get(0))) {
					String name = bundle instanceof AbstractBundle ? ((AbstractBundle) bundle).getBundleName() : String.valueOf(bundle);
					result.put(name, entities.stream().map(e -> idOf.apply(type.cast(e))).collect(Collectors.toList()));
				}
			});
		}
		return result;
	}

	private static <T> Map<String, List<Object>> idsByBundle(Map<String, List<T>> bundles, Function<T, Object> idOf) {
		Map<String, List<Object>> result = new LinkedHashMap<>();
		bundles.forEach((name, list) -> result.put(name, list.stream().map(idOf).collect(Collectors.toList())));
		return result;
	}

	private static AbstractButton button(Container container, String text) {
		for (AbstractButton b : findAll(container, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> result = new ArrayList<>();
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
		SwingUtilities.invokeAndWait(() -> result.set(supplier.get()));
		return result.get();
	}

	private static <T> T waitFor(String what, Supplier<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 30_000;
		while (System.currentTimeMillis() < end) {
			T result = onEdt(condition);
			if (result != null && ! Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}
}
