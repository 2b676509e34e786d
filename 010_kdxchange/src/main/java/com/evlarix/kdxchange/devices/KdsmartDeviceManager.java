/*
 * Manages the devices that connect to the shared data provider, showing one detail panel per
 * device and turning dropped data into upload requests. When a device connects, the data-provider
 * listener creates a panel for a new serial number, or reuses or disconnects the existing one on
 * reconnect. It records each panel in the serial-number map and shows it as a tab in the
 * right-hand card panel. The device table on the left reads the same provider, and its selected
 * serial number drives the Allow and Block actions, while a double-click opens the approval
 * dialog. Items dropped on the left area go to per-device request factories, and the resulting
 * requests are queued on the transfer request panel at the bottom once the user confirms.
 * Connections are ignored until a server address is set, and each new panel captures the drop
 * handler and database version number current at its creation.
 */
package com.evlarix.kdxchange.devices;

import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdsmart.kdxs.Kds2xServer_v1;
import com.evlarix.kdx2s.util.DeviceAndOperatorPanel;
import com.evlarix.kdx2s.util.DevicesAndOperators;
import com.evlarix.kdx2s.util.Msg;
import com.evlarix.kdxchange.TrialBundleTransferable;
import com.evlarix.kdxchange.TrialUploadDialog;
import com.evlarix.kdxchange.easyshare.AllowedToConnect;
import com.evlarix.kdxchange.easyshare.DataProviderListener;
import com.evlarix.kdxchange.easyshare.Kds2xDataProvider;
import com.evlarix.kdxchange.easyshare.Kds2xDataProviderImpl;
import com.evlarix.kdxchange.kdxdata.TransferRequestPanel;
import com.evlarix.kdxchange.util.KdxTagBundleUploadRequest;
import com.evlarix.kdxchange.util.KdxTraitBundleUploadRequest;
import com.evlarix.kdxchange.util.KdxTransferHandler;
import com.evlarix.kdxchange.util.KdxTrialBundleUploadRequest;
import com.evlarix.kdxchange.util.KdxploreTagsUploadRequest;
import com.evlarix.kdxchange.util.KdxploreTraitsUploadRequest;
import com.evlarix.kdxchange.util.TagBundleTransferable;
import com.evlarix.kdxchange.util.TagListTransferable;
import com.evlarix.kdxchange.util.TraitBundleTransferable;
import com.evlarix.kdxchange.util.TraitListTransferable;
import com.evlarix.kdxchange.util.TransferRequest;
import com.evlarix.kdxchange.util.TrialListTransferable;
import com.evlarix.kdxchange.util.TrialUploadRequestData;
import com.evlarix.kdxplore.data.KdxploreDatabase;
import com.evlarix.kdxplore.data.kdx.DeviceAndOperator;
import com.evlarix.kdxplore.data.kdx.DeviceIdentifier;
import com.evlarix.kdxplore.data.kdx.DeviceType;
import com.evlarix.kdxplore.data.kdx.SampleGroup;
import com.evlarix.util.Check;
import com.evlarix.util.ImageId;
import com.evlarix.util.KDClientUtils;
import com.evlarix.util.MsgBox;
import com.evlarix.util.Pair;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.privozo.ui.GuiUtil;
import net.privozo.ui.widget.SeparatorPanel;
import net.privozo.util.MessagePrinter;

public class KdsmartDeviceManager
    extends JPanel
    implements KdsmartDevicePanel.UploadHelper
{
    /**
     * Card names for cardLayout; the CardLayout starts on the first card added, the no-device
     * label, and serverStarted is the only place that switches cards, always to the devices card.
     */
    private static final String CARD_NO_DEVICE_SELECTED = "no-device";
    private static final String CARD_DEVICES = "devices";

    protected static final boolean DEBUG = false;

    /**
     * Fired with the tab counts before and after a new device tab is added, so listeners can track
     * how many devices are shown.
     */
    public static final String PROPERTY_DEVICE_COUNT = "deviceCount";

    private final JTabbedPane deviceTabs = new JTabbedPane();
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    
    /** The panel to which TransferRequests are added. */
    private final TransferRequestPanel transferRequestPanel;

    /**
     * Each callback forwards the dropped transferable to the matching request-building method
     * below; all of them except the trial-list one build one request per known device panel.
     */
    private final DefaultKdxDropTarget.DropHandler deviceUploadHandler = new DefaultKdxDropTarget.DropHandler() {

        /**
         * Dropping a list of Trials causes a dialog to appear, allowing the
         * devices and sample groups to be selected.
         */
        @Override
        public void
        handleTrialListTransfer(Component component, TrialListTransferable transferable) {
            // Trial lists go through a dialog instead of the all-devices factory, because devices
            // and sample groups must be chosen per trial.
            doUploadTrialDataRequest(component, transferable);
        }

        /**
         * A Trait list that is dropped is offered for upload to all connected devices.
         */
        @Override
        public void
        handleTraitListTransfer(Component component, TraitListTransferable transferable) {
            doUploadTraitsRequest(component, transferable);
        }

        /**
         * A Tag list that is dropped is offered for upload to all connected devices.
         */
        @Override
        public void
        handleTagListTransfer(Component component, TagListTransferable transferable) {
            doUploadTagsRequest(component, transferable);
        }

        /**
         * A table's worth of Traits (per TraitBundle) is offered for upload to all connected devices.
         */
        @Override
        public void
        handleTraitBundleTransfer(Component component, TraitBundleTransferable tTransferable) {
            doTraitBundleUploadRequest(component, tTransferable);
        }

        /**
         * A table's worth of Tags (per TagBundle) is offered for upload to all connected devices.
         */
        @Override
        public void
        handleTagBundleTransfer(Component component, TagBundleTransferable tagTransferable) {
            doTagBundleUploadRequest(component, tagTransferable);
        }

        /**
         * A table's worth of Trials (per TrialBundle) is offered for upload to all connected devices.
         */
        @Override
        public void
        handleTrialBundleTransfer(Component component, TrialBundleTransferable tTransferable) {
            doTrialBundleUploadRequest(component, tTransferable);
        }
    };

    /**
     * Installed through kdxTransferHandler on the no-device label, the device table and its scroll
     * pane, so a drop on any of them reaches deviceUploadHandler.
     */
    private final KdxTransferHandler.KdxDropTarget dropTarget = 
            new DefaultKdxDropTarget("all-kdsmart-devices", this, deviceUploadHandler);

    private final KdxTransferHandler kdxTransferHandler = new KdxTransferHandler("kdsmartDevices", null, dropTarget);
    /**
     * Shared by the table model, the listener registered in the constructor and every device
     * panel, so they all see the same connection and approval state.
     */
    private final Kds2xDataProvider dataProvider = new Kds2xDataProviderImpl();

    /**
     * Keyed by the serial from the connect request; a panel stays mapped across reconnects and
     * name changes and is removed only by deleteAction.
     */
    private final Map<String, KdsmartDevicePanel> devicePanelByDeviceSerial = new HashMap<>();

    private DefaultKdxDropTarget.DropHandler kdxploreDropHandler;

    /**
     * Null until setKdxchangeServerInetAddress is called; while null, serverStarted returns
     * without creating or updating any panel.
     */
    private InetAddress kdxchangeServerInetAddress;
    
    /**
     * Stays Integer.MAX_VALUE until a database is set, and is passed by value into each new panel,
     * so panels created before setKdxploreDatabase keep MAX_VALUE.
     */
    private int firstKdsmartDatabaseVersionWithElapsedDaysAsInt = Integer.MAX_VALUE; // not yet known
    
    private final DataProviderListener dataProviderListener = new DataProviderListener() {


        // For an unknown serial it builds, tabs, maps and loads a new panel. For a known serial it
        // reconnects that panel unless its new name already belongs to another panel's tab. For
        // example, if serial S1 was tab "A" and reconnects as "B" while another panel owns tab
        // "B", S1's panel is removed from the table and disconnected.
        @Override
        public void
        serverStarted(
                Object source,
                String remoteAddress,
                int port, 
                Kds2xServer_v1.ConnectRequest request,
                DeviceAndOperator deviceAndOperator) {
            
            // The new panel needs the server address, so connections arriving before it is known
            // are dropped.
            if (kdxchangeServerInetAddress == null) {
                return;
            }

            KdsmartDevicePanel devicePanel = 
                    devicePanelByDeviceSerial.get(request.serial);
            if (devicePanel == null) {

                devicePanel = new KdsmartDevicePanel(
                        remoteAddress,
                        port,
                        kdxchangeServerInetAddress, // can't get here if null
                        deviceAndOperator,
                        request,
                        dataProvider, 
                        transferRequestPanel::addTransferRequests,
                        dataProvider::setKdsmartVersionInfo,
                        kdxploreDropHandler,
                        checkIfSameTrialWithDifferentPlantingDate,
                        KdsmartDeviceManager.this,
                        firstKdsmartDatabaseVersionWithElapsedDaysAsInt,
                        messagePrinter);

                // Captured before addTab so the property change carries both the old and the new
                // count.
                int oldTabCount = deviceTabs.getTabCount();

                deviceTabs.addTab(request.deviceName, devicePanel);
                devicePanelByDeviceSerial.put(request.serial, devicePanel);

                devicePanel.setBackground(new Color(83,157,253));
                deviceTabs.setBackground(new Color(83,157,253));

                // Starts loading all entity types in the background so the connect callback
                // returns without waiting for the device's data.
                devicePanel.populateDataInBackground(TransferRequest.EntityType.ALL_DATA, null);

                firePropertyChange(PROPERTY_DEVICE_COUNT, oldTabCount, deviceTabs.getTabCount());
            }
            else {
                KdsmartDevicePanel otherDevicePanelWithSameName = null;
                // A name lookup is only needed when the device reports a different name from the
                // one its panel holds.
                if (! request.deviceName.equals(devicePanel.getDeviceName())) {
                    // Look for a tab already using the new device name
                    int indexOfTab = deviceTabs.indexOfTab(request.deviceName);
                    if (indexOfTab >= 0) {
                        otherDevicePanelWithSameName = (KdsmartDevicePanel) deviceTabs.getComponentAt(indexOfTab);
                        // The tab found by name is this same panel, so there is no rival; the tab
                        // is removed and re-added to move it to the last position.
                        if (otherDevicePanelWithSameName == devicePanel) {
                            otherDevicePanelWithSameName = null;
                            // move it to the end
                            deviceTabs.removeTabAt(indexOfTab);
                            deviceTabs.addTab(request.deviceName, devicePanel);
                        }
                    }
                }

                // Only the serial matched, so the existing panel is pointed at the new address,
                // port and request, and the table row is marked as reconnected.
                if (otherDevicePanelWithSameName == null) {
                    // There is no other KdsmartDevicePanel with the same deviceName,
                    // only one with the same serial number.
                    devicePanel.reConnectUsing(remoteAddress, port, request, deviceAndOperator);
                    deviceTableModel.deviceReconnected(request);
                }
                else {
                    // we need to disconnect the old one
                    deviceTableModel.removeSerialNumber(devicePanel.getDeviceSerial());
                    devicePanel.disconnect("Another '"+request.deviceName+"' already connected");
                }
            }

            // Runs after both the new-device and reconnect branches, so any accepted connection
            // reveals the device tabs.
            cardLayout.show(cardPanel, CARD_DEVICES);
        }

        // The remaining callbacks are empty; this listener reacts only to serverStarted.
        @Override
        public void
        deviceNameChanged(Object source,  String devname,
                Kds2xServer_v1.ConnectRequest request) {

        }

        @Override
        public void
        deviceApprovalChanged(Object source, String serialNumber,
                AllowedToConnect da) {
        }

        @Override
        public void
        deviceStatusChanged(Object source, String serial,
                boolean connected) {

        }

        @Override
        public void deviceVersionInfoChanged(Object source, String serialNumber, Kds2xDataProvider.KdsmartVersionInfo versionInfo) {

        }
        
    };
    
    /**
     * Built on the same dataProvider, so its rows and approval states reflect the connections the
     * listener sees.
     */
    private KdsmartDeviceTableModel deviceTableModel = 
            new KdsmartDeviceTableModel(dataProvider);
    
    /**
     * Starts from the model's setting. The later setSelected(false) in the constructor does not
     * fire the action listener, so only a user click changes the model.
     */
    private JCheckBox showKdsmartVersionOption =
            new JCheckBox("Show KDS Version", deviceTableModel.isShowingKdsmartVersion());
    
    private JTable deviceTable = new JTable(deviceTableModel);
    private JScrollPane deviceIdScrollPane = new JScrollPane(deviceTable);
    /**
     * Kept in step with the table selection by the constructor's listener; null means no row is
     * selected, which disables all four actions.
     */
    private String selectedSerialNumber;

    /**
     * Replaced by initPreviousUsage on each selection change and double-click; the empty set means
     * no earlier device-and-operator pairing is known.
     */
    private Set<DeviceAndOperator> previousUsage = Collections.emptySet();
    
    private KdxploreDatabase kdxploreDatabase;

    /**
     * Shows the first entry of previousUsage, if any, in an information box;
     * updateAllowDisallowActions enables it only when exactly one previous usage exists.
     */
    private Action allowQuickAction = new AbstractAction("Allow using X") {
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // We know that there is only one possible one.
            DeviceAndOperator first = null;
            Iterator<DeviceAndOperator> iter = previousUsage.iterator();
            if (iter.hasNext()) {
                DeviceAndOperator dop = iter.next();
                first = dop;
            }
            if (first != null) {
                MsgBox.info(null, first, "Test");
            }   
        }
    };
    
    
    /**
     * Looks up the current device and operator names for the serial, asks the user to pick or
     * enter a device and operator, and records the answer as the serial's approval. A null answer,
     * such as a cancelled dialog, leaves the approval unchanged.
     */
    private void doAllow(String serialNumber) {
        String deviceName = dataProvider.getDeviceName(serialNumber);
        String operatorName = dataProvider.getOperatorName(serialNumber);
        
        // Limits the dialog's device choices to identifiers of type KDSMART.
        Predicate<DeviceIdentifier> onlyKdsmart = new Predicate<DeviceIdentifier>() {
            @Override
            public boolean test(DeviceIdentifier devid) {
                return DeviceType.KDSMART.equals(devid.getDeviceType());
            }
        };
        
        DeviceAndOperator devAndOp = DeviceAndOperatorPanel.ask(
                GuiUtil.getOwnerWindow(KdsmartDeviceManager.this),
                "Provide Device And Operator ["+deviceName+"]",
                kdxploreDatabase,
                deviceName,
                operatorName,
                devicesAndOperators,
                true,
                Msg.MSG_SELECT_OR_ENTER_KDSMART_DEVICE_ID(),
                onlyKdsmart);
        if (devAndOp != null) {
            dataProvider.setDeviceAllowed(serialNumber, devAndOp);
        }
        
    }
    
    /**
     * Acts on the table's selected serial; it is enabled only when that serial is not already
     * allowed.
     */
    private Action allowAction = new AbstractAction("Allow") {

        @Override
        public void actionPerformed(ActionEvent e) {
            doAllow(selectedSerialNumber);
        }
    };
    private Action disallowAction = new AbstractAction("Block") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // A null device-and-operator value is what this action passes to withdraw the serial's
            // approval.
            dataProvider.setDeviceAllowed(selectedSerialNumber, null);
        }
    };
    /**
     * Removes the selected serial's panel from the map, its tab (found by the panel's device name)
     * and its table row; updateAllowDisallowActions enables it only for serials that are not
     * allowed.
     */
    private Action deleteAction = new AbstractAction("Del") {
        @Override
        public void actionPerformed(ActionEvent e) {
            KdsmartDevicePanel devicePanel = 
                    devicePanelByDeviceSerial.remove(selectedSerialNumber);
            if (devicePanel != null) {
                int tabIndex = deviceTabs.indexOfTab(devicePanel.getDeviceName());
                if (tabIndex >= 0) {
                    deviceTabs.removeTabAt(tabIndex);
                }
            }
            deviceTableModel.removeSerialNumber(selectedSerialNumber);
        }
    };
    
    Random random = new Random(System.currentTimeMillis());

    private final MessagePrinter messagePrinter;
    
    private JSplitPane mainSplit;
    private JSplitPane leftSplitPane;

    private final JLabel noDevicesLabel = 
            new JLabel("Select Device for details");
    
    /**
     * Given to the transfer request panel to resolve a device name to its device and operator. It
     * matches names ignoring case, returns the first match in HashMap iteration order, and returns
     * null when no panel matches.
     */
    private final Function<String,DeviceAndOperator> devopProvider = new Function<String,DeviceAndOperator>() {
        @Override
        public DeviceAndOperator apply(String deviceName) {
            for (KdsmartDevicePanel dp : devicePanelByDeviceSerial.values()) {
                if (deviceName.equalsIgnoreCase(dp.getDeviceName())) {
                    return dp.getDeviceAndOperator();
                }
            }
            
            return null;
        }
    };
    
    /**
     * Lets the transfer request panel find a device panel by serial through the map, or by exact,
     * case-sensitive name by scanning the panels; either lookup returns null when nothing matches.
     */
    private final DevicePanelProvider devicePanelProvider = new DevicePanelProvider() {
        
        @Override
        public KdsmartDevicePanel getByDeviceSerial(String deviceSerial) {
            return devicePanelByDeviceSerial.get(deviceSerial);
        }
        
        @Override
        public KdsmartDevicePanel getByDeviceName(String deviceName) {
            KdsmartDevicePanel result = null;
            
            for (KdsmartDevicePanel dp : devicePanelByDeviceSerial.values()) {
                if (dp.getDeviceName().equals(deviceName)) {
                    result = dp;
                    break;
                }
            }
            
            return result;
        }
    };

    /**
     * Seeded with the operating-system user name; setKdxploreDatabase reloads it from the database
     * or clears it when the database is set to null.
     */
    private final DevicesAndOperators devicesAndOperators = 
            new DevicesAndOperators(new String[] {
                    System.getProperty("user.name") 
            });
    
    /* Set with setCheckIfSameTrialWithDifferentPlantingDate */
    private Function<Trial,String> checkIfSameTrialWithDifferentPlantingDateActual;
    
    /**
     * Panels receive this wrapper rather than the function itself, so a function set after a panel
     * was created is still used; it returns null while none is set.
     */
    private final Function<Trial,String> checkIfSameTrialWithDifferentPlantingDate = new Function<Trial,String>() {
        @Override
        public String apply(Trial trial) {
            if (checkIfSameTrialWithDifferentPlantingDateActual != null) {
                return checkIfSameTrialWithDifferentPlantingDateActual.apply(trial);
            }
            return null;
        }
    };

    

    /**
     * The stop action is optional; when null, no stop button is added. The message printer and
     * request callback are handed to the transfer request panel.
     */
    public KdsmartDeviceManager(
            Action stopAction,
            MessagePrinter mp, 
            Consumer<Pair<TransferRequest, Throwable>> rch) {
        
        super(new BorderLayout());

        this.messagePrinter = mp;
        // The transfer request panel gets both providers so queued requests can find their device
        // by name or by serial.
        this.transferRequestPanel = new TransferRequestPanel(mp, devopProvider, rch, devicePanelProvider);

        // Registered before any device can connect, so every serverStarted call reaches
        // dataProviderListener.
        dataProvider.addDataProviderListener(dataProviderListener);
        
        noDevicesLabel.setName("noDevicesLabel");
        noDevicesLabel.setTransferHandler(kdxTransferHandler);
        
        deviceIdScrollPane.setTransferHandler(kdxTransferHandler);
        deviceTable.setTransferHandler(kdxTransferHandler);
        deviceTable.setDefaultRenderer(AllowedToConnect.class, 
                new KdsmartDeviceTableModel.AllowedToConnectRenderer());
        deviceTable.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double-click opens the approval dialog; single clicks are left to the
                // selection listener.
                if (2 != e.getClickCount()) return;
                
                int vrow = deviceTable.rowAtPoint(e.getPoint());
                if (vrow >= 0) {
                    int mrow = deviceTable.convertRowIndexToModel(vrow);
                    if (mrow >= 0) {
                        Optional<AllowedToConnect> opt = deviceTableModel.getAllowedToConnect(mrow);

                        // A row whose approval status is known and not pending is ignored; rows
                        // with no status yet, or a pending one, go on to the dialog.
                        if (opt.isPresent()) {
                            if (! opt.get().isPending()) return;
                        }
                        
                        String serialNumber = deviceTableModel.getSerialNumber(mrow);
                        
                        // Refreshes previousUsage for the clicked serial, which may differ from
                        // the currently selected one.
                        initPreviousUsage(serialNumber);
                        
                        doAllow(serialNumber);
                        
                    }
                }
            }
        });
        
        // The label is added first, so the CardLayout shows it until a device connects.
        cardPanel.add(noDevicesLabel, CARD_NO_DEVICE_SELECTED);
        cardPanel.add(deviceTabs, CARD_DEVICES);
        
        Box stopBox = Box.createHorizontalBox();

        if (stopAction != null) {
            stopBox.add(new JButton(stopAction));
            stopBox.add(Box.createHorizontalStrut(10));
        }
        stopBox.add(Box.createHorizontalGlue());
        
        KDClientUtils.initAction(ImageId.ALLOW, allowAction, "Allow Connection");
        KDClientUtils.initAction(ImageId.BLOCK, disallowAction, "Block Connection");

        // Now the allow/disallow line
        Box allowBox = Box.createHorizontalBox();
        allowBox.add(Box.createHorizontalStrut(10));
        allowBox.add(new JButton(allowAction));
        
        allowBox.add(Box.createHorizontalStrut(20));
        allowBox.add(new JButton(disallowAction));

        allowBox.add(Box.createHorizontalGlue());
        allowBox.add(Box.createHorizontalStrut(10));
        
        Box topControls = Box.createVerticalBox();
        if (stopBox.getComponentCount() > 0) {
            topControls.add(stopBox);
        }
        topControls.add(allowBox);
        
        // No row is selected yet, so this starts with all four actions disabled.
        updateAllowDisallowActions();

        showKdsmartVersionOption.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                deviceTableModel.setShowingKdsmartVersion(showKdsmartVersionOption.isSelected());
            }
        });
        // The action listener does not fire here, so the table model keeps the setting it was
        // built with.
        showKdsmartVersionOption.setSelected(false);
        
        JPanel titledDevices = createTitledTablePanel("Device", deviceIdScrollPane);
        
        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.add(topControls, BorderLayout.NORTH);
        leftPanel.add(titledDevices, BorderLayout.CENTER);

        mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, cardPanel);
        // A resize weight of 0.1 gives the left table 10 percent of any extra width and the device
        // cards the rest.
        mainSplit.setResizeWeight(0.1);
        
        add(mainSplit, BorderLayout.CENTER);
        add(transferRequestPanel, BorderLayout.SOUTH);

        // Single selection keeps selectedSerialNumber tied to exactly one row.
        deviceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        deviceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Waits for the final event of a drag or multi-step change so the actions are
                // updated once.
                if (! e.getValueIsAdjusting()) {
                    int mrow = -1;

                    int vrow = deviceTable.getSelectedRow();
                    if (vrow >= 0) {
                        // The selected row index refers to the view, so it is converted to the
                        // model index before the serial is read, in case a sorter reorders rows.
                        mrow = deviceTable.convertRowIndexToModel(vrow);
                    }

                    if (mrow >= 0) {
                        selectedSerialNumber = deviceTableModel.getSerialNumber(mrow);
                    }
                    else {
                        selectedSerialNumber = null;
                    }
                    updateAllowDisallowActions();
                }
            }
        });

        
    }
    
    /**
     * The handler is passed into each panel's constructor, so only panels created after this call
     * receive it.
     */
    public void setKdxploreDropHandler(DefaultKdxDropTarget.DropHandler dh) {
        kdxploreDropHandler = dh;
    }

    public void setCheckIfSameTrialWithDifferentPlantingDate(Function<Trial,String> func) {
        checkIfSameTrialWithDifferentPlantingDateActual = func;
    }
    
    /**
     * Setting null clears the known devices and operators but keeps the last version number; a
     * non-null database refreshes both before being passed on to the transfer request panel.
     */
    public void setKdxploreDatabase(KdxploreDatabase kdxdb) {
        this.kdxploreDatabase = kdxdb;
        if (kdxploreDatabase == null) {
            devicesAndOperators.clear();
        }
        else {
            firstKdsmartDatabaseVersionWithElapsedDaysAsInt = kdxploreDatabase.getFirstKdsmartDatabaseVersionWithElapsedDaysAsInt();
            devicesAndOperators.loadUsing(kdxdb);
        }
        
        this.transferRequestPanel.setKdxploreDatabase(kdxploreDatabase);
    }
    
    /**
     * The proportional divider location depends on the split pane's current size, so this is
     * called once the panel is on screen; before that, the call has no effect.
     */
    public void doPostOpen() {
        mainSplit.setDividerLocation(0.4d);
    }

    @Override
    public KdxploreDatabase getKdxploreDatabase() {
        return kdxploreDatabase;
    }

    @Override
    public List<TransferRequestBuilder> getTransferRequestBuilders() {
        // Each device panel serves as a TransferRequestBuilder; a new list is returned, so callers
        // can change it without touching the map.
        return new ArrayList<TransferRequestBuilder>(devicePanelByDeviceSerial.values());
    }
    
    /**
     * With no selection, all four actions are off. Otherwise Allow is on unless the serial is
     * allowed, Block is on unless it is not allowed, Delete only when it is not allowed, and the
     * quick action only when exactly one previous usage exists. A selected serial is expected to
     * have a non-null status in the table model.
     */
    private void updateAllowDisallowActions() {
        if (selectedSerialNumber == null) {
            allowAction.setEnabled(false);
            allowQuickAction.setEnabled(false);
            disallowAction.setEnabled(false);
            deleteAction.setEnabled(false);
        }
        else {
            AllowedToConnect da = deviceTableModel.getDeviceAllowed(selectedSerialNumber);
            System.out.println("updateAllowDisallowActions: da="+da);
            allowAction.setEnabled(!da.isAllowed());
            initPreviousUsage(selectedSerialNumber);
            allowQuickAction.setEnabled(previousUsage.size() == 1);
            disallowAction.setEnabled(! da.isNotAllowed());
            deleteAction.setEnabled(da.isNotAllowed());
        }
    }

    /**
     * Replaces previousUsage with the pairings recorded for the serial and prints them to standard
     * output.
     */
    private void initPreviousUsage(String serialNumber) {
        previousUsage = devicesAndOperators.getDeviceAndOperatorSetFor(serialNumber);
        System.out.println("=== Usage for selectedSerialNumber: "+serialNumber);
        System.out.println("Count="+previousUsage.size());
        for (DeviceAndOperator devop : previousUsage) {
            System.out.println("\t"+devop);
        }
        System.out.println("------------");
    }
        
    private void doUploadTagsRequest(
            Component component, 
            final TagListTransferable transferable)
    {
        // Each connected device gets its own request aimed at that device panel's tag upload URL
        // and using its Gson date format, so the same tag list can go to several devices.
        Function<KdsmartDevicePanel,TransferRequest> requestFactory = new Function<KdsmartDevicePanel,TransferRequest>() {
            @Override
            public TransferRequest apply(KdsmartDevicePanel devPanel) {
                String deviceName = devPanel.getDeviceName();
                URL url = devPanel.getUploadTagsUrl();
                return new KdxploreTagsUploadRequest(deviceName, url, devPanel.getGsonDateFormat(), transferable.tags);
            }
        };
        
        doForAllKdsmartDevices("Tag", requestFactory);
    }
    
    /**
     * Handling TraitBundle means we have to transfer zero or more lists of Traits to Kds
     * 
     * @param component
     * @param tTransferable
     */
    private void doTraitBundleUploadRequest(
            Component component, 
            final TraitBundleTransferable tTransferable)
    {
        // One request per device carries the whole traitsByTraitBundle map, sent to that panel's
        // trait upload URL.
        Function<KdsmartDevicePanel,TransferRequest> requestFactory = new Function<KdsmartDevicePanel,TransferRequest>() {
            @Override
            public TransferRequest apply(KdsmartDevicePanel devPanel) {
                String deviceName = devPanel.getDeviceName();
                URL url = devPanel.getUploadTraitsUrl();
                return new KdxTraitBundleUploadRequest(deviceName, url, devPanel.getGsonDateFormat(), tTransferable.traitsByTraitBundle);
            }
        };
        
        doForAllKdsmartDevices("Trait", requestFactory);
    }
   
    private void doTrialBundleUploadRequest(
            Component component, 
            final TrialBundleTransferable tTransferable)
    {
        // One request per device carries the whole trialsByTrialBundle map, using that panel's URL
        // and date format.
        Function<KdsmartDevicePanel,TransferRequest> requestFactory = new Function<KdsmartDevicePanel,TransferRequest>() {
            @Override
            public TransferRequest apply(KdsmartDevicePanel devPanel) {
                String deviceName = devPanel.getDeviceName();
                URL url = devPanel.getUploadTagsUrl();
                return new KdxTrialBundleUploadRequest(deviceName, url, devPanel.getGsonDateFormat(), tTransferable.trialsByTrialBundle);
            }
        };
        
        doForAllKdsmartDevices("Trial", requestFactory);
    }
        
    private void doTagBundleUploadRequest(
            Component component, 
            final TagBundleTransferable tTransferable)
    {
        // One request per device carries the whole tagsByTagBundle map, sent to that panel's tag
        // upload URL.
        Function<KdsmartDevicePanel,TransferRequest> requestFactory = new Function<KdsmartDevicePanel,TransferRequest>() {
            @Override
            public TransferRequest apply(KdsmartDevicePanel devPanel) {
                String deviceName = devPanel.getDeviceName();
                URL url = devPanel.getUploadTagsUrl();
                return new KdxTagBundleUploadRequest(deviceName, url, devPanel.getGsonDateFormat(), tTransferable.tagsByTagBundle);
            }
        };
        
        doForAllKdsmartDevices("Tag", requestFactory);
    }
        
    private void doUploadTraitsRequest(
            Component component, 
            final TraitListTransferable transferable)
    {
        // One request per device carries the dropped trait list, sent to that panel's trait upload
        // URL.
        Function<KdsmartDevicePanel,TransferRequest> requestFactory = new Function<KdsmartDevicePanel,TransferRequest>() {
            @Override
            public TransferRequest apply(KdsmartDevicePanel devPanel) {
                String deviceName = devPanel.getDeviceName();
                URL url = devPanel.getUploadTraitsUrl();
                return new KdxploreTraitsUploadRequest(deviceName, url, devPanel.getGsonDateFormat(), transferable.traits);
            }
        };
        
        doForAllKdsmartDevices("Trait", requestFactory);
    }
    
    private void doUploadTrialDataRequest(
            Component component, 
            final TrialListTransferable transferable) 
    {
        // constructRequests opens modal dialogs, so it must run on the Swing event thread; calls
        // from other threads are deferred with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            constructRequests(transferable);
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    constructRequests(transferable);
                }});
        }
    }
    
    /**
     * With no device panels, it reports that no trial requests will be made and stops. Otherwise
     * it gathers sample groups, asks the user which devices and groups to use, and builds and
     * queues requests for each chosen device.
     */
    private void constructRequests(final TrialListTransferable transferable) {
        
        if (devicePanelByDeviceSerial.isEmpty()) {
            
            String message = "No devices - no Trial requests will be created";
            messagePrinter.println(message);
            
            JOptionPane.showMessageDialog( 
                    KdsmartDeviceManager.this, 
                    message, 
                    "Upload Data", 
                    JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            try {
                // The device identifier map is read first, so a database error stops the request
                // before any dialog is shown.
                Map<Integer,DeviceIdentifier> deviceIdMap = 
                        kdxploreDatabase.getDeviceIdentifierMap();

                Map<Trial, List<SampleGroup>> sampleGroupsByTrial = transferable.sampleGroupsByTrial;
                // When the drop carried no sample groups, each trial's groups are loaded from the
                // database without their samples, which is enough for the user to pick from.
                if (Check.isEmpty(sampleGroupsByTrial)) {
                    sampleGroupsByTrial = new HashMap<Trial,List<SampleGroup>>();
                    for (Trial trial : transferable.trials) {
                        List<SampleGroup> list = kdxploreDatabase.getSampleGroups(trial.getTrialId(), KdxploreDatabase.WithSamplesOption.WITHOUT_SAMPLES);
                        sampleGroupsByTrial.put(trial, list);
                    }
                }
                
                // The device on the currently selected tab, if any, is passed to the dialog as the
                // current builder.
                TransferRequestBuilder currentBuilder = null;
                int index = deviceTabs.getSelectedIndex();
                if (index >= 0) {
                    Component comp = deviceTabs.getComponentAt(index);
                    if (comp instanceof KdsmartDevicePanel) {
                        currentBuilder = (KdsmartDevicePanel) comp;
                    }
                }

                Map<TransferRequestBuilder, TrialUploadRequestData> details = TrialUploadDialog.ask(GuiUtil.getOwnerWindow(KdsmartDeviceManager.this), 
                                                                                                    transferable.trials,
                                                                                                    kdxploreDatabase,
                                                                                                    sampleGroupsByTrial, 
                                                                                                    getTransferRequestBuilders(), 
                                                                                                    currentBuilder,
                                                                                                    deviceIdMap);
                // A null or empty answer means nothing was chosen, so no requests are built.
                if (details != null && ! details.isEmpty()) {
                    List<Pair<TransferRequestBuilder,IOException>> errors = new ArrayList<>();
                    
                    List<TransferRequest> requests = new ArrayList<>();
                    
                    // Each chosen device builds its requests separately; an IOException from one
                    // is recorded, and requests from the other devices are still queued.
                    for (TransferRequestBuilder b : details.keySet()) {
                        TrialUploadRequestData data = details.get(b);
                        try {
                            requests.addAll(b.buildTrialUploadRequests(transferable, data.sampleGroupIdByTrial));
                        } catch (IOException e) {
                            errors.add(new Pair<>(b,e));
                        }
                    }
                    // Failures are reported one line per device, using the builder's device name
                    // and the exception message.
                    if (! errors.isEmpty()) {
                        messagePrinter.printErrorLn("Problems building transfer requests:");
                        for (Pair<TransferRequestBuilder,IOException> pair : errors) {
                            messagePrinter.printErrorLn(pair.first.getDeviceName()+": "+pair.second.getMessage());
                        }
                    }
                    if (! requests.isEmpty()) {
                        transferRequestPanel.addTransferRequests(requests);
                    }
                }
            } catch (IOException e1) {
                // A database error during lookup is shown in a dialog, and no requests are queued.
                GuiUtil.errorMessage(KdsmartDeviceManager.this, e1, "Database Error");
            }
        }
    }

    /**
     * Applies the factory to every device panel and skips null results. With none left it shows an
     * information message; otherwise it asks for confirmation. For example, three devices and
     * "Trait" give "Add 3 Trait upload requests?".
     */
    private void doForAllKdsmartDevices(
            String what, 
            Function<KdsmartDevicePanel,TransferRequest> requestFactory) 
    {
        List<TransferRequest> requests = new ArrayList<>();
        for (KdsmartDevicePanel devicePanel : devicePanelByDeviceSerial.values()) {
            TransferRequest request = requestFactory.apply(devicePanel);
            if (request != null) {
                requests.add(request);
            }
        }
        if (requests.isEmpty()) {
            String message = "No "+what+" requests created";
            messagePrinter.println(message);
            
            JOptionPane.showMessageDialog( 
                    KdsmartDeviceManager.this, 
                    message, 
                    "Upload Data", 
                    JOptionPane.INFORMATION_MESSAGE);
        }
        else {
            String message = "Add "+requests.size()+" "+what+" upload requests?";
            int answer = JOptionPane.showConfirmDialog(
                    KdsmartDeviceManager.this, 
                    message, 
                    "Transfer Data to All Devices", 
                    JOptionPane.YES_NO_OPTION);
            // Zero is JOptionPane.YES_OPTION; choosing No or closing the dialog discards the built
            // requests.
            if (0 == answer) {
                transferRequestPanel.addTransferRequests(requests);
                messagePrinter.println("Created "+requests.size()+" "+what+" requests");
            }
        }
    }

    /**
     * Puts a labelled separator above the scroll pane, which fills the centre of the BorderLayout
     * because add without a constraint uses CENTER.
     */
    static JPanel createTitledTablePanel(String title, JScrollPane scrollPane) {
        
        JPanel result = new JPanel(new BorderLayout());
        
        SeparatorPanel labelSeparator = GuiUtil.createLabelSeparator(title);
        
        result.add(labelSeparator, BorderLayout.NORTH);
        result.add(scrollPane);
        
        return result;
    }

    public Kds2xDataProvider getDataProvider() {
        // Returns the provider held by the device table model, which was constructed with this
        // panel's dataProvider.
        return deviceTableModel.getDataProvider();
    }

    /**
     * Lets outside code queue requests on the same panel that the drop handlers and device panels
     * use.
     */
    public void addTransferRequests(List<TransferRequest> reqs) {
        transferRequestPanel.addTransferRequests(reqs);
    }

    /**
     * Once a non-null address is set, serverStarted starts accepting connections; panels that
     * already exist keep the address they were given when created.
     */
    public void setKdxchangeServerInetAddress(InetAddress addr) {
        this.kdxchangeServerInetAddress = addr;
        this.transferRequestPanel.setKdxchangeServerInetAddress(kdxchangeServerInetAddress);
    }
}
