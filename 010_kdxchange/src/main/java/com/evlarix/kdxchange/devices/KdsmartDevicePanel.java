/*
 * Swing panel for one connected device: it fetches the device's trials, traits, tags and lockdown
 * state with HTTP GET requests, shows them in three tree tables under tabs, and turns drags, drops
 * and toolbar actions into TransferRequest lists handed to transferRequestConsumer. The
 * constructor builds a UrlBuilder from the connect request and gives all three tables one
 * KdxTransferHandler, whose drag source and drop handler route by component or transferable type.
 * populateDataInternal runs a SwingWorker that requests every GetWhat path in declaration order,
 * and updateUsingResponse replaces the table models as each reply arrives. Later actions read the
 * current selection from those models, and urlBuilder, deviceName and databaseVersion are shared
 * state that a reconnect or reload replaces. As a TransferRequestBuilder, the panel also builds
 * upload requests aimed at this device when the trial upload dialog asks for them.
 */
package com.evlarix.kdxchange.devices;

import com.evlarix.kdsmart.LogProviderImpl;
import com.evlarix.kdsmart.db.entities.AbstractBundle;
import com.evlarix.kdsmart.db.entities.PlotAttribute;
import com.evlarix.kdsmart.db.entities.Tag;
import com.evlarix.kdsmart.db.entities.TagBundle;
import com.evlarix.kdsmart.db.entities.Trait;
import com.evlarix.kdsmart.db.entities.TraitBundle;
import com.evlarix.kdsmart.db.entities.TraitValue;
import com.evlarix.kdsmart.db.entities.Trial;
import com.evlarix.kdsmart.db.entities.TrialAttribute;
import com.evlarix.kdsmart.db.util.JsonUtil;
import com.evlarix.kdsmart.kdxs.Kds2xServer_v1;
import com.evlarix.kdsmart.kdxs.KdsmartServerResponse;
import com.evlarix.kdsmart.kdxs.TrialInfo;
import com.evlarix.kdxchange.Msg;
import com.evlarix.kdxchange.TrialBundleTransferable;
import com.evlarix.kdxchange.TrialUploadDialog;
import com.evlarix.kdxchange.easyshare.Kds2xDataProvider;
import com.evlarix.kdxchange.kdxdata.Util;
import com.evlarix.kdxchange.util.DeleteRequest;
import com.evlarix.kdxchange.util.KdsmartTrialDownloadRequest;
import com.evlarix.kdxchange.util.KdxTagBundleUploadRequest;
import com.evlarix.kdxchange.util.KdxTraitBundleUploadRequest;
import com.evlarix.kdxchange.util.KdxTransferHandler;
import com.evlarix.kdxchange.util.KdxTrialBundleUploadRequest;
import com.evlarix.kdxchange.util.KdxploreTagsUploadRequest;
import com.evlarix.kdxchange.util.KdxploreTraitsUploadRequest;
import com.evlarix.kdxchange.util.KdxploreTrialUploadRequest;
import com.evlarix.kdxchange.util.TagBundleTransferable;
import com.evlarix.kdxchange.util.TagListTransferable;
import com.evlarix.kdxchange.util.TraitBundleTransferable;
import com.evlarix.kdxchange.util.TraitListTransferable;
import com.evlarix.kdxchange.util.TransferRequest;
import com.evlarix.kdxchange.util.TrialListTransferable;
import com.evlarix.kdxchange.util.TrialTransferable;
import com.evlarix.kdxchange.util.TrialUploadRequestData;
import com.evlarix.kdxplore.Shared;
import com.evlarix.kdxplore.data.KdxploreDatabase;
import com.evlarix.kdxplore.data.kdx.DeviceAndOperator;
import com.evlarix.kdxplore.data.kdx.DeviceIdentifier;
import com.evlarix.kdxplore.data.kdx.SampleGroup;
import com.evlarix.kdxplore.model.EntityTreeTableModel;
import com.evlarix.kdxplore.model.KDXploreTreeTableUtil;
import com.evlarix.kdxplore.model.NodeSelectionUtil;
import com.evlarix.kdxplore.model.NodeUtil;
import com.evlarix.kdxplore.model.TagTreeTableModel;
import com.evlarix.kdxplore.model.TagTreeTableNode;
import com.evlarix.kdxplore.model.TraitTreeTableModel;
import com.evlarix.kdxplore.model.TraitTreeTableNode;
import com.evlarix.kdxplore.model.TreeTableCellRenderer;
import com.evlarix.kdxplore.model.TrialInfoTreeTableNode;
import com.evlarix.kdxplore.ui.HelpUtils;
import com.evlarix.util.Check;
import com.evlarix.util.ImageId;
import com.evlarix.util.KDClientUtils;
import com.evlarix.util.LogProvider;
import com.evlarix.util.MsgBox;
import com.evlarix.util.Pair;
import com.google.gson.Gson;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.TreePath;

import net.privozo.ui.GuiUtil;
import net.privozo.ui.widget.PromptScrollPane;
import net.privozo.util.MessagePrinter;
import com.evlarix.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * Panel showing the trials, traits and tags held on a KDSmart device.
 * Also builds the requests that upload data to the device.
 */
public class KdsmartDevicePanel extends JPanel implements TransferRequestBuilder {

	/**
	 * The constant names serve as bundle names for the single synthetic bundle built when the
	 * device sends a flat list instead of named bundles (see makeAllTrialInfoMap,
	 * makeAllTagsBundleMap and makeAllTraitBundleMap).
	 */
	static enum BundleType {
		TRIALS,
		TAGS,
		TRAITS
	}

	/**
	 * When true, a failure to build the upload URL for traits or tags prints its stack trace
	 * before the dialog is shown.
	 */
	private static boolean DEBUG = true;
	
	/**
	 * Passed to Util.createResponse each time an HTTP reply from the device is parsed.
	 */
	private static final LogProvider LOG_PROVIDER = new LogProviderImpl();
	
	/**
	 * Each constant holds a path on the device's server. populateDataInternal requests them in
	 * declaration order: TRIALS, TRAITS, TAGS, TAGBUNDLES, TRAITBUNDLES, LOCKDOWN. TRAITS and
	 * TRAITBUNDLES both feed the trait table, and TAGS and TAGBUNDLES both feed the tag table, so
	 * a bundle reply that carries data replaces the model built from the earlier flat reply.
	 */
	static enum GetWhat {
		TRIALS("/get/trials/"),
		TRAITS("/get/traits/"),
		TAGS("/get/tags/"),
		TAGBUNDLES("/get/tagBundles/"), 
		TRAITBUNDLES("/get/traitBundles/"),
		LOCKDOWN("/get/lockdown/"),
		;

		public final String serverCommand;
		
		GetWhat(String cmd) {
			this.serverCommand = cmd;
		}

		/**
		 * Looks up the message key "GETWHAT_" plus the constant name, for example "GETWHAT_TAGS".
		 * LOCKDOWN returns an empty string without a lookup because it has no table whose prompt
		 * it could fill.
		 */
		public String getNoDataPrompt() {
			if (this == LOCKDOWN) {
				return "";
			}

			return Msg.i.getString("GETWHAT_"+name(), new Object[0]);
		}
	}

	
	/**
	 * The tab titles double as keys in tableByTabName, and updateCurrentTabTable finds the active
	 * table by the selected tab's title, so the three titles must stay distinct.
	 */
	private static final String TAB_TRAITS = Msg.TABNAME_TRAITS();
	private static final String TAB_TRIALS = Msg.TABNAME_TRIALS();
	private static final String TAB_TAGS = Msg.TABNAME_TAGS();

	/**
	 * Filled by the static block at the end of the class; each stays null if its image resource is
	 * missing or cannot be read.
	 */
	private static Icon LOCKDOWN_ACTIVE_ICON;
	private static Icon LOCKDOWN_INACTIVE_ICON;
	
	/**
	 * A tree table that can package its own current selection as a Transferable; each of the three
	 * tables below overrides createTransferable for its entity type.
	 */
	abstract class KdxTreeTable<T,B> extends JXTreeTable {
		public abstract Transferable createTransferable();
	}

	/**
	 * Shared by all three tables through kdxTransferHandler; it matches the dragged component by
	 * identity and returns null for any other component, such as the scroll panes that use the
	 * same handler.
	 */
	private KdxTransferHandler.KdxDragSource dragSource = new KdxTransferHandler.KdxDragSource() {
		
		@Override
		public Transferable createTransferable(JComponent dataSource)
		{
			// The trial table is the only one whose transferable carries a download URL, because
			// trial data must be fetched from the device while traits and tags travel as objects.
			if (trialTreeTable == dataSource) {
				return trialTreeTable.createTransferable();
			}
			
			if (deviceTraitTreeTable == dataSource) {
				return deviceTraitTreeTable.createTransferable();
			}

			if (deviceTreeTagTable == dataSource) {
				return deviceTreeTagTable.createTransferable();
			}
			
			return null;
		}
	};
	
	private JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * Filled in the constructor with one table per tab title; it drives currentTabTable.
	 */
	private final Map<String,JXTreeTable> tableByTabName = new HashMap<>();

	/**
	 * Stays null until the first successful TRIALS response is processed; several methods read it,
	 * including toggleLockdownState and containsTrial.
	 */
	private TrialInfoTreeTableModel trialInfoTreeTableModel = null;
	private final KdxTreeTable<TrialInfo,String> trialTreeTable = new KdxTreeTable<TrialInfo,String> () {
		@Override
		public Transferable createTransferable() {
			
			// Gathers the Trial of each selected TrialInfo, skipping null infos and infos without
			// a trial. Then it wraps them with a /get/trialData/ URL and the connection's date
			// format. Encoding and URL errors are rethrown unchecked, because createTransferable
			// cannot declare checked exceptions.
			TrialListTransferable result = null;
			
			List<Trial> trials = new ArrayList<>();
			
			for (TrialInfo tinfo : getSelectedTrialInfos()) {
				if (tinfo != null) {
					Trial t = tinfo.trial;
					if (t != null) {
						trials.add(t);
					}
				}
			}
			
			try {
				URL url = urlBuilder.prepareUrl("/get/trialData/");
				result = new TrialListTransferable(
						deviceName,deviceSerial,
						url,urlBuilder.gsonDateFormat,
						trials);
				
				return result;
			} catch (UnsupportedEncodingException | MalformedURLException e) {
				throw new RuntimeException(e);
 			}
			 
		}
	};

	private TraitTreeTableModel traitTreeTableModel = null;
	private final KdxTreeTable<Trait,TraitBundle> deviceTraitTreeTable = new KdxTreeTable<Trait,TraitBundle>() {
		
		@Override
		public Transferable createTransferable() {
			// Carries no URL and no date format, only the device name, serial and the selected
			// traits.
			List<Trait> list = getDeviceSelectedTraits();
			return new TraitListTransferable(
					deviceName, deviceSerial,
					null,null,
					list);
		}
	}; 


	private TagTreeTableModel tagTreeTableModel = null;
	private final KdxTreeTable<Tag,TagBundle> deviceTreeTagTable = new KdxTreeTable<Tag,TagBundle>() {
		
		@Override
		public Transferable createTransferable() {
			List<Tag> list = getDeviceSelectedTags();
			return new TagListTransferable(
					deviceName, deviceSerial,
					null,null,
					list);
		}
	};

	/**
	 * Collecting into a set removes a trait that is reached through several selected paths, for
	 * example once under a bundle and once under the all-traits bundle. The order of the returned
	 * list follows the HashSet and is not the display order.
	 */
	private List<Trait> getDeviceSelectedTraits() {
		Set<Trait> set = new HashSet<>();
		{
			TreePath[] paths = deviceTraitTreeTable.getTreeSelectionModel().getSelectionPaths();
			NodeSelectionUtil.getListOfEntities(paths,Trait.class,set);
		}
		return new ArrayList<>(set);
	}
	
	/**
	 * Same set-based collection as for traits, over the trial table's selection paths.
	 */
	private List<TrialInfo> getSelectedTrialInfos() {
		Set<TrialInfo> set = new HashSet<>();
		{
			TreePath[] paths = trialTreeTable.getTreeSelectionModel().getSelectionPaths();
			NodeSelectionUtil.getListOfEntities(paths,TrialInfo.class,set);
		}
		return new ArrayList<>(set);
	}

	/**
	 * Same set-based collection as for traits, over the tag table's selection paths.
	 */
	private List<Tag> getDeviceSelectedTags() {
		Set<Tag> set = new HashSet<>();
		{
			TreePath[] paths = deviceTreeTagTable.getTreeSelectionModel().getSelectionPaths();
			NodeSelectionUtil.getListOfEntities(paths,Tag.class,set);
		}
		return new ArrayList<>(set);
	}
	
	/**
	 * Handles drops onto this device panel, meaning uploads to the device. Trial lists and trial
	 * bundles both go to addTrialUploadRequest, since both are TrialTransferable instances.
	 */
	private final DefaultKdxDropTarget.DropHandler deviceUploadHandler = new DefaultKdxDropTarget.DropHandler() {
		
		@Override
		public void handleTrialListTransfer(Component component, TrialListTransferable transferable)
		{
			addTrialUploadRequest(component,transferable);
		}
		
		@Override
		public void handleTraitListTransfer(Component component, TraitListTransferable transferable)
		{
			addTraitListUploadRequest(component,transferable);
			
		}
		
		@Override
		public void handleTagListTransfer(Component component, TagListTransferable transferable)
		{
			addTagListUploadRequest(component,transferable);
		}

		@Override
		public void handleTraitBundleTransfer(Component component, TraitBundleTransferable tTransferable)
		{
			addTraitBundleUploadRequest(component,tTransferable);
			
		}

		@Override
		public void handleTagBundleTransfer(Component component, TagBundleTransferable tTransferable)
		{
			addTagBundleUploadRequest(component,tTransferable);
			
		}

		@Override
		public void handleTrialBundleTransfer(Component component, TrialBundleTransferable tTransferable)
		{
			addTrialUploadRequest(component,tTransferable);
			
		}

		

	};

    /**
     * Routes each drop on this panel's tables and scroll panes to deviceUploadHandler by
     * transferable type.
     */
    private final KdxTransferHandler.KdxDropTarget dropTarget = new DefaultKdxDropTarget("kdsmart generic drop target",this,deviceUploadHandler);

	/**
	 * One handler is shared by the three tables and their scroll panes and is built in the
	 * constructor from dragSource and dropTarget.
	 */
	private final KdxTransferHandler kdxTransferHandler;

    /**
     * The serial never changes after construction, while deviceName is replaced by reConnectUsing.
     */
    private final String deviceSerial;
	private String deviceName;

	private final MessagePrinter messagePrinter;

	/**
	 * HTML view to the right of the trial table, rewritten by handleTrialSelectionChanged.
	 */
	private final JTextPane trialInfoDetailsPane = new JTextPane();

	/**
	 * Wraps a tree table in a PromptScrollPane so text such as "loading" or an error can be shown
	 * when there are no rows; it also turns on row sorting for the table.
	 */
	class EntityScrollPane<T,B> extends PromptScrollPane {
		public final JXTreeTable table;
		public final EntityTreeTableModel<T, B> tableModel;

		public EntityScrollPane(KdxTreeTable<T, B> table, EntityTreeTableModel<T,B> tm, String prompt)
		{
			super(table,prompt);
			this.table = table;
			table.setAutoCreateRowSorter(true);
			this.tableModel = tm;
		}
	}
	private final EntityScrollPane<TrialInfo, String> trialPanel = new EntityScrollPane<TrialInfo, String>(trialTreeTable,trialInfoTreeTableModel,Msg.PROMPT_NO_DATA_LOADED());
	private final EntityScrollPane<Trait,TraitBundle> traitPanel = new EntityScrollPane<Trait,TraitBundle>(deviceTraitTreeTable,traitTreeTableModel,Msg.PROMPT_NO_DATA_LOADED());
	private final EntityScrollPane<Tag,TagBundle> tagPanel = new EntityScrollPane<Tag,TagBundle>(deviceTreeTagTable,tagTreeTableModel,Msg.PROMPT_NO_DATA_LOADED());

	/**
	 * Only TRIALS, TRAITS and TAGS are mapped. Replies to the bundle and lockdown commands find
	 * null here and skip the prompt and clearing steps in updateUsingResponse.
	 */
	private final Map<GetWhat,EntityScrollPane<?,?>> scrollPaneByGetWhat = new HashMap<>();

	private final Kds2xDataProvider dataProvider;

	private JProgressBar progressBar = new JProgressBar();

	/**
	 * Null while the state is unknown, and updateLockdownButton then shows "??"; it is otherwise
	 * set from each LOCKDOWN reply.
	 */
	private Boolean lockedDown;
	private final JButton lockdownButton = new JButton(LOCKDOWN_ACTIVE_ICON);

	private final JLabel statusLine = new JLabel();
	private final JLabel demoDatabaseIndicator = new JLabel();

	/**
	 * Replaced by reConnectUsing; every URL is built from whichever instance is current when it is
	 * called.
	 */
	private UrlBuilder urlBuilder;

	/**
	 * Fixed snapshot of one connection: base URL, device serial, and the Gson date format chosen
	 * from the protocol version.
	 */
	static class UrlBuilder {
		private final String baseUrl;
		private final String deviceSerial;

		private final String gsonDateFormat;

		public UrlBuilder(String ipAddress, int port, int protocolVersion, String deviceSerial) {
			this.baseUrl = ("http://"+ipAddress + ":" + port);
			this.deviceSerial = deviceSerial;
			String gsonDateFormat = null;
			
			switch (protocolVersion) {
			case 0:
			case 1:
				gsonDateFormat = null;
				break;

			case 2:
				gsonDateFormat = "yyyyMMdd_HHmmssZZZ";
				break;

			default:
				gsonDateFormat = "yyyy-MM-dd'T'HH:mm:ssZZ";
				break;
			}
			this.gsonDateFormat = gsonDateFormat;
		}
		
		/**
		 * Makes one name/value pair per list element, all with the same name. For example, name
		 * "id" with [3, 7] yields "...?id=3&id=7&serial=...", and the filling loop writes by
		 * index, so order is kept. An empty list yields only the serial parameter.
		 */
		public URL prepareUrl(String serverCommand,String paramName,List<Integer> list) throws UnsupportedEncodingException, MalformedURLException {
			@SuppressWarnings("unchecked")
			Pair<String,String>[] pairs = (Pair<String,String>[]) Array.newInstance(Pair.class, list.size());
			
			for (int i = list.size(); --i >= 0; ) {
				pairs[i] = new Pair<String, String>(paramName, list.get(i).toString());
			}
			return prepareUrl(serverCommand, pairs);
		}
		
		public URL prepareUrl(String serverCommand) throws UnsupportedEncodingException, MalformedURLException {
			// The cast to the array type selects the varargs overload with a null parameter array,
			// which adds no parameters.
			return prepareUrl(serverCommand,(Pair<String,String>[]) null);
		}

		@SafeVarargs
		public final URL prepareUrl(String serverCommand,Pair<String,String> ...parameters) throws UnsupportedEncodingException, MalformedURLException {
			StringBuilder url = new StringBuilder(baseUrl);
			url.append(serverCommand);
			char sep = '?';
			
			if (serverCommand.indexOf('?') >= 0) {
				sep = '&';
			}
			
			if (parameters != null) {
				for (Pair<String,String> pair : parameters) {
					url.append(sep);
					url.append(URLEncoder.encode(pair.first, "UTF-8"))
						.append('=')
						.append(URLEncoder.encode(pair.second, "UTF-8"));
					sep = '&';
				}
			}
			
			url.append(sep)
				.append("serial").append('=')
				.append(URLEncoder.encode(deviceSerial,"UTF-8"));
			
			if (! Check.isEmpty(gsonDateFormat)) {
				url.append('&').append("gsonDateFormat").append('=').append(URLEncoder.encode(gsonDateFormat,"UTF-8"));
			}
			return new URL(url.toString());
		}
		
		/**
		 * The response handler uses this so replies are parsed with the same date format that was
		 * sent in the request.
		 */
		public Gson createGson() {
			return JsonUtil.newGsonBuilder(gsonDateFormat)
					.create();
		}
	}
	/**
	 * Receives every request list this panel builds: deletes, trial downloads and uploads. Only
	 * the GET requests for data and lockdown are sent from this class itself.
	 */
	private final Consumer<List<TransferRequest>> transferRequestConsumer;

	/**
	 * The copy-to-KDXplore action calls this handler directly with a null component, as if the
	 * device selection had been dropped onto the KDXplore side.
	 */
	private final DefaultKdxDropTarget.DropHandler kdxploreDropHandler;

	private DeviceAndOperator deviceAndOperator;

	private final UploadHelper uploadHelper;

	/**
	 * Supplies the KDXplore database and the builders of all connected targets to the trial upload
	 * dialog.
	 */
	public interface UploadHelper {
		KdxploreDatabase getKdxploreDatabase();

		List<TransferRequestBuilder> getTransferRequestBuilders();
	}

	/**
	 * Collects selections from every table, shows a confirmation with the count, then deletes
	 * according to which model the current tab shows. Only the plain selected entity lists are
	 * sent for deletion; the bundle maps feed only the count.
	 */
	private final  Action deleteAction = new AbstractAction(Msg.ACTION_DELETE()) {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (currentTabTable == null) {
				MsgBox.error(KdsmartDevicePanel.this, Msg.MSG_NO_TABLE_SELECTED(),Msg.ACTION_DELETE());
			}
			else {	
				List<TrialInfo> selectedTrials = getSelectedTrialInfos();
				List<Trait> selectedTraits = getDeviceSelectedTraits();
				List<Tag> selectedTags = getDeviceSelectedTags();
				Map<String,List<Tag>> selectedTagBundles = getTagSelectedMap();
				Map<String,List<Trait>> selectedTraitBundles = getTraitSelectedMap();
				
				int count = countTableRowsSelected(
						selectedTrials,
						selectedTraits,
						selectedTags,
						selectedTraitBundles,
						selectedTagBundles);
						
				if (count > 0) {
					String msg = Msg.MSGFMT_DELETE_N_FROM_WHAT(count, currentTabTitle);
					
					if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(KdsmartDevicePanel.this, msg, Msg.ACTION_DELETE(), JOptionPane.YES_NO_OPTION)) {
						TreeTableModel model = currentTabTable.getTreeTableModel();
					
						if (trialInfoTreeTableModel == model) {
							deleteTrialsOnDevice(selectedTrials);
						}
						else if (traitTreeTableModel == model) {
							deleteTraitsOnDevice(selectedTraits);
						}
						else if (tagTreeTableModel == model) {
							deleteTagsOnDevice(selectedTags);
						}
					}
				}
			}
		}
	};

	/**
	 * Returns the size of the first non-empty argument in the fixed order: trials, tag bundles,
	 * trait bundles, traits, tags. For example, with no trials selected, one tag bundle and three
	 * tags, it returns 1, not 3.
	 */
	private int countTableRowsSelected(
			List<TrialInfo> selectedTrials,
			List<Trait> selectedTraits,
			List<Tag> selectedTags,
			Map<String, List<Trait>> traitBundles,
			Map<String, List<Tag>> tagBundles) {
		if (! selectedTrials.isEmpty()) return selectedTrials.size(); 
		if (! tagBundles.isEmpty()) return tagBundles.size();
		if (! traitBundles.isEmpty()) return traitBundles.size();
		if (! selectedTraits.isEmpty()) return selectedTraits.size();
		if (! selectedTags.isEmpty()) return selectedTags.size();
		return 0;
	}

	/**
	 * On each tab, a selection that includes bundle nodes takes precedence over the plain entity
	 * list. Trial bundles are flattened back into individual trials before download.
	 */
	private final  Action sendToKdxploreAction = new AbstractAction(Msg.ACTION_COPY_TO_KDXPLORE()) {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			if (currentTabTable == null) {
				GuiUtil.errorMessage(KdsmartDevicePanel.this, Msg.MSG_NO_TABLE_SELECTED(),Msg.ACTION_COPY_TO_KDXPLORE());
			}
			else {
				
				List<TrialInfo> selectedTrials = getSelectedTrialInfos();
				List<Trait> selectedTraits = getDeviceSelectedTraits();
				List<Tag> selectedTags = getDeviceSelectedTags();
				Map<String,List<Tag>> tagBundles = getTagSelectedMap();
				Map<String,List<Trait>> traitBundles = getTraitSelectedMap();
				Map<String,List<TrialInfo>> trialBundles = getTrialSelectedMap();
				
				int count = countTableRowsSelected(
						selectedTrials,
						selectedTraits,
						selectedTags,traitBundles,tagBundles);
				
				if (count > 0) {
					TreeTableModel model = currentTabTable.getTreeTableModel();
					if (trialInfoTreeTableModel == model) {
						if(trialBundles.isEmpty()) {
							sendTrialsToKdxplore(selectedTrials);
						} else {
							sendTrialBundlesToKdxplore(trialBundles);
						}						
					}
					else if (traitTreeTableModel == model) {
						if(traitBundles.isEmpty()) {
							sendTraitsToKdxplore(selectedTraits);
					    } else {
					    	sendTraitBundlesToKdxplore(traitBundles);
					    }
					}
					else if (tagTreeTableModel == model) {
						if(tagBundles.isEmpty()) {
						    sendTagsToKdxplore(selectedTags);
						} else {
							sendTagBundlesToKdxplore(tagBundles);
						}
					}
				}
			}
		}
	};

	/**
	 * Groups the current tab's selected tag nodes by tag bundle name, using getSelectedMap.
	 */
	private Map<String,List<Tag>> getTagSelectedMap() {
		Map<String,List<Tag>> result = getSelectedMap(TagBundle.class, TagTreeTableNode.class, new Function<TagTreeTableNode,Tag>() {
			@Override
			public Tag apply(TagTreeTableNode t) {
				return t.getTag();
			}
		},tagTreeTableModel);
		return result;
	}
	
	/**
	 * Same grouping for trait nodes and trait bundles.
	 */
	private Map<String,List<Trait>> getTraitSelectedMap() {
		Map<String,List<Trait>> result = getSelectedMap(TraitBundle.class, TraitTreeTableNode.class, new Function<TraitTreeTableNode,Trait>() {
			@Override
			public Trait apply(TraitTreeTableNode t) {
				return t.getTrait();
			}
		},traitTreeTableModel);
		return result;
	}
	
	/**
	 * Trial bundles are keyed by String, so their names come from toString.
	 */
	private Map<String,List<TrialInfo>> getTrialSelectedMap() {
		Map<String,List<TrialInfo>> result = getSelectedMap(String.class, TrialInfoTreeTableNode.class, new Function<TrialInfoTreeTableNode,TrialInfo>() {
			@Override
			public TrialInfo apply(TrialInfoTreeTableNode t) {
				return t.getTrialInfo();
			}
		},trialInfoTreeTableModel);
		return result;
	}
	
	/**
	 * Reads the current tab's selection, so only nodes of the given classes in that tab
	 * contribute. For a bundle with no selected entity nodes, the bundle's full list is taken from
	 * the model, while a bundle with selected children keeps only those. For example, selecting
	 * bundle "B" alone yields all of B's entities, but selecting two traits in B yields those two.
	 * Keys are bundle names for AbstractBundle and toString otherwise, so two bundles with the
	 * same name collapse into one entry.
	 */
	private <TTN,T,TB,TM extends EntityTreeTableModel<?,?>> Map<String,List<T>> getSelectedMap(
			Class<TB> treeBundleClass,
			Class<TTN> treeTableNodeClass,
			final Function<TTN, T> fromNodeTo,
			TM tableModel) {
		
		TreePath[] paths = currentTabTable.getTreeSelectionModel().getSelectionPaths();
		Map<TB,List<T>> traitMap = NodeUtil.getSelectedMap(paths,treeBundleClass,treeTableNodeClass,fromNodeTo );

		Map<String, List<T>> traitNameMap = new HashMap<>();
		
		for (TB tb : traitMap.keySet()) {
			
			if (traitMap.get((tb)).isEmpty()) {
				List<T> traits = (List) tableModel.getListOfEntitiesByBundle().get((tb));
				if (tb instanceof AbstractBundle) {
					traitNameMap.put(((AbstractBundle) (tb)).getBundleName(), traits);
				} else {
					traitNameMap.put(tb.toString(), traits);
				}
			}
			else {
	
				if (tb instanceof AbstractBundle) {
			        traitNameMap.put(((AbstractBundle) (tb)).getBundleName(), traitMap.get(tb));
				} else {
					traitNameMap.put(tb.toString(), traitMap.get(tb));
				}
			}
		}
		return traitNameMap;
    }

	/**
	 * Sends every tag id as a repeated "id" parameter in a single DeleteRequest. A URL-building
	 * failure is reported asynchronously by reportError instead of being thrown.
	 */
	private void deleteTagsOnDevice(List<Tag> selectedTags) {
		List<Integer> tagIds = new ArrayList<>();
		for (Tag tag : selectedTags) tagIds.add(tag.getTagId());
		try {
			URL url = urlBuilder.prepareUrl("/delete/tags/", "id", tagIds);
			DeleteRequest request = new DeleteRequest(deviceName,url,TransferRequest.EntityType.TAG,tagIds);
			transferRequestConsumer.accept(Arrays.asList(request));
		} catch (IOException e) {
			reportError(Msg.TABNAME_TAGS(), e);
		}
	}

	/**
	 * Same pattern as the tag delete, with trait ids and EntityType.TRAIT.
	 */
	private void deleteTraitsOnDevice(List<Trait> traits) {
		List<Integer> traitIds = new ArrayList<>();
		for (Trait t : traits) traitIds.add(t.getTraitId());
		try {
			URL url = urlBuilder.prepareUrl("/delete/traits/", "id", traitIds);
			DeleteRequest request = new DeleteRequest(deviceName,url,TransferRequest.EntityType.TRAIT,traitIds);
			transferRequestConsumer.accept(Arrays.asList(request));
		} catch (IOException e) {
			reportError(Msg.TABNAME_TRAITS(), e);
		}
	}

	/**
	 * Same pattern, with the id of each TrialInfo's trial; a TrialInfo without a trial would fail
	 * here.
	 */
	private void deleteTrialsOnDevice(List<TrialInfo> deleteTrials) {
		List<Integer> trialIds = new ArrayList<>();
		for (TrialInfo trial : deleteTrials) trialIds.add(trial.trial.getTrialId());
		try {
			URL url = urlBuilder.prepareUrl("/delete/trials/", "id", trialIds);
			DeleteRequest request = new DeleteRequest(deviceName,url,TransferRequest.EntityType.TRIAL,trialIds);
			transferRequestConsumer.accept(Arrays.asList(request));
		} catch (IOException e) {
			reportError(Msg.TABNAME_TRIALS(), e);
		}
	}

	/**
	 * Posts the error dialog through invokeLater so the delete methods can be called from any
	 * thread.
	 */
	private void reportError(final String what, final IOException e) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MsgBox.error(KdsmartDevicePanel.this, e, Msg.ERRTITLE_ERR_BUILDING_DELETE_FOR(what));
			}
		});
	}

	/**
	 * Hands the traits to the KDXplore drop handler without a URL, just as a drag of the trait
	 * table would.
	 */
	private void sendTraitsToKdxplore(List<Trait> traits) {
		TraitListTransferable t = new TraitListTransferable(deviceName, deviceSerial, null, null, traits);
		kdxploreDropHandler.handleTraitListTransfer(null, t);
	}

	private void sendTraitBundlesToKdxplore(Map<String,List<Trait>> listOfTraitsByTraitBundle) {
		TraitBundleTransferable t = new TraitBundleTransferable(deviceName, deviceSerial, null, null,listOfTraitsByTraitBundle);
		kdxploreDropHandler.handleTraitBundleTransfer(null, t);
	}

	/**
	 * Flattens the bundles into a set so a trial listed in several bundles is requested only once.
	 */
	private void sendTrialBundlesToKdxplore(Map<String, List<TrialInfo>> trialBundles) {
		Set<TrialInfo> trialInfo = new HashSet<>();
		trialBundles.values().stream().forEach(tl -> tl.stream().forEach(t -> trialInfo.add(t)));
		List<TrialInfo> trialInfos = new ArrayList<>(trialInfo);
		sendTrialsToKdxplore(trialInfos);
	}

	private void sendTagBundlesToKdxplore(Map<String,List<Tag>> listOfTagsByTagBundle) {
		TagBundleTransferable t = new TagBundleTransferable(deviceName, deviceSerial, null, null, listOfTagsByTagBundle);
		kdxploreDropHandler.handleTagBundleTransfer(null, t);
	}

	/**
	 * Runs checkIfSameTrialWithDifferentPlanting on each trial; a non-empty reason blocks that
	 * trial. One download request per allowed trial is built with its single id and sent, even
	 * when other trials were blocked. The blocked trial names are then listed in a warning.
	 */
	private void sendTrialsToKdxplore(List<TrialInfo> selectedTrialInfos)  {
		try {
			// First make sure there isn't somethings that can't be transferred 
			// due to different planting date
			List<Trial> cannotTransfer = new ArrayList<>();
			List<TransferRequest> list = new ArrayList<>();
			for (TrialInfo selectedTrialInfo : selectedTrialInfos) {
				Trial trial = selectedTrialInfo.trial;
				String why = checkIfSameTrialWithDifferentPlanting.apply(trial); 
				if (Check.isEmpty(why)) {
					URL url = urlBuilder.prepareUrl("/get/trialData/", "id", Arrays.asList(trial.getTrialId()));
					TransferRequest tr = new KdsmartTrialDownloadRequest(deviceName, url, urlBuilder.gsonDateFormat, trial);
					list.add(tr);
				}
				else {
					cannotTransfer.add(trial);
				}
			}
			
			if (! list.isEmpty()) {
				transferRequestConsumer.accept(list);
			}
			
			if (! cannotTransfer.isEmpty()) {
				String msg = cannotTransfer.stream()
						.map(Trial::getTrialName)
						.collect(Collectors.joining("\n", "Trial exist with same name but different Planting Date\n", ""));
				MsgBox.warn(this, msg, "Cannot Download");
			}
		} catch (UnsupportedEncodingException | MalformedURLException e) {
			MsgBox.error(this, e, Msg.ERRTITLE_UNEXPECTED_ERROR());
		}
	}

	private void sendTagsToKdxplore(List<Tag> tags) {
		TagListTransferable t = new TagListTransferable(deviceName, deviceSerial, null, null, tags);
		kdxploreDropHandler.handleTagListTransfer(null, t);
	}
	
	/**
	 * Builds the command URL with the serial and date format parameters, then fetches it.
	 */
	private KdsmartServerResponse getResponse(String serverCommand) throws IOException {
		URL url = urlBuilder.prepareUrl(serverCommand);
		return readResponse(url);
	}

	/**
	 * Binds the request's local address to kdxchangeServerInetAddress, so it leaves through that
	 * interface. Each call creates and closes its own HTTP client. An IOException during the
	 * exchange becomes a response whose errorMessage holds the exception message, so callers check
	 * errorMessage rather than catching. A failure while closing is only logged.
	 */
	private KdsmartServerResponse readResponse(URL url) {
		HttpGet httpGet = new HttpGet(url.toString());
		RequestConfig requestConfig = RequestConfig.custom()
		        .setLocalAddress(kdxchangeServerInetAddress)
		        .build();
		
		httpGet.setConfig(requestConfig);

		CloseableHttpClient httpclient = null;
		KdsmartServerResponse response;
		try {
			httpclient = HttpClients.createDefault();

			response = httpclient.execute(httpGet, handler);
		} catch (IOException e) {
			response = new KdsmartServerResponse(e.getMessage());
		} finally {
			if (httpclient != null) {
				try {
					httpclient.close();
				} catch (IOException e) {
					Shared.Log.w("KdsmartDevicePanel", "readResponse", e);
					e.printStackTrace();
				}
			}
		}
		
		return response;
	}

	/**
	 * On the trial tab the actions need at least one selected trial, but on the trait and tag tabs
	 * they stay enabled even with nothing selected. The actions themselves do nothing when the
	 * count is zero.
	 */
	private void updateSelectedEntityActions(JXTreeTable table) {
		boolean enable = (
				(
						(currentTabTable == trialTreeTable)
					&&
						(! getSelectedTrialInfos().isEmpty())
				)
				||
					(currentTabTable == deviceTraitTreeTable) 
				||
					(currentTabTable == deviceTreeTagTable) 
				);
		
		deleteAction.setEnabled(enable);
		sendToKdxploreAction.setEnabled(enable);
	}

	/**
	 * Installing the handler on the scroll pane as well as the table lets a drop on the empty area
	 * below the rows reach the same drop target.
	 */
	private void initTableTransfer(JXTreeTable table, String name, EntityScrollPane<?, ?> scrollPane) {
		table.setName(name);
		table.setTransferHandler(kdxTransferHandler);
		table.setDragEnabled(true);
		table.setDropMode(DropMode.ON_OR_INSERT);
		scrollPane.setTransferHandler(kdxTransferHandler);
	}
	
	/**
	 * Accepts only transferables meant for KDXplore and otherwise tells the user where to drop.
	 * When the transferable has no sample groups, they are loaded per trial from the database
	 * without samples. The dialog returns per-builder data, which may include other devices as
	 * well as this one. Each builder then builds its own requests, and builders that fail are
	 * printed while the successful requests are still sent.
	 */
	private void addTrialRequestsAfterConfirmation(String what,TrialTransferable trialTransferable) {
		
		if (! trialTransferable.isForKdxplore()) {
			sayInvalid(Msg.MSG_WORD_TRIAL());
			return; 
		}
		
		try {
			KdxploreDatabase kdxdb = uploadHelper.getKdxploreDatabase();
			
			Map<Integer, DeviceIdentifier> deviceIdMap = kdxdb.getDeviceIdentifierMap();
			
			Map<Trial, List<SampleGroup>> sampleGroupsByTrial = trialTransferable.getSampleGroupByTrial();
			if (Check.isEmpty(sampleGroupsByTrial)) {
				sampleGroupsByTrial = new HashMap<>();
				for (Trial trial : trialTransferable.getTrials()) {
					List<SampleGroup> list = kdxdb.getSampleGroups(trial.getTrialId(), KdxploreDatabase.WithSamplesOption.WITHOUT_SAMPLES);
					sampleGroupsByTrial.put(trial, list);
				}
			}
				
			Map<TransferRequestBuilder, TrialUploadRequestData> details = TrialUploadDialog.ask(
					GuiUtil.getOwnerWindow(this),
					new ArrayList<>(sampleGroupsByTrial.keySet()), kdxdb, sampleGroupsByTrial, 
					uploadHelper.getTransferRequestBuilders(),
					this,
					deviceIdMap);
			
			if ((details != null) && (! details.isEmpty())) {
				List<Pair<TransferRequestBuilder,IOException>> errors = new ArrayList<>();
				
				List<TransferRequest> requests = new ArrayList<>();
				
				for (TransferRequestBuilder b : details.keySet()) {
					TrialUploadRequestData data = details.get(b);
					
					try {
						requests.addAll(
								b.buildTrialUploadRequests(
										trialTransferable, 
										data.sampleGroupIdByTrial));
					} catch (IOException e) {
						errors.add(new Pair<TransferRequestBuilder, IOException>(b, e));
					}
				}
				
				if (! errors.isEmpty()) {
					messagePrinter.printErrorLn("Problems building transfer requests:");
					for (Pair<TransferRequestBuilder,IOException> pair : errors) {
						TransferRequestBuilder b = pair.first;
						IOException err = pair.second;
						messagePrinter.printErrorLn(b.getDeviceName()+": "+err.getMessage());
					}
				}
				
				if (! requests.isEmpty()) {
					transferRequestConsumer.accept(requests);
				}
			}
		} catch (IOException e) {
			MsgBox.error(this, e, Msg.ERRTITLE_DATABASE_ERROR());
		}

	}
	
	/**
	 * Shared rejection message for drops whose transferable is not meant for KDXplore.
	 */
	private void sayInvalid(String what) {
		MsgBox.error(this, "Please terminate the drop in the KDXplore panel", "Transfer "+what);
	}


	/**
	 * An empty request list only reports "No requests created"; otherwise nothing is queued unless
	 * the user answers Yes.
	 */
	private void addRequestsAfterConfirmation(
			String what,
			List<TransferRequest> requests,
			String promptMessage) {
		
		if (requests.isEmpty()) {
			String message = deviceName+": No requests created";
			
			messagePrinter.println(message);
			MsgBox.info(this, message, "Upload "+what);
		}
		else {
			int answer = JOptionPane.showConfirmDialog(
					this,
					promptMessage+"\nProceed?",
					"Confirm "+what+" Upload to "+deviceName,
					JOptionPane.YES_NO_OPTION);
			if (JOptionPane.YES_OPTION == answer) {
				transferRequestConsumer.accept(requests);
			}
		}

	}

	/**
	 * The trial upload path opens dialogs, so it always runs on the event dispatch thread, either
	 * directly or through invokeLater.
	 */
	private void addTrialUploadRequest(final Component component, final TrialTransferable trialTransferable) {
		if (SwingUtilities.isEventDispatchThread()) {
			addTrialRequestsAfterConfirmation("Trial", trialTransferable);

		}else {

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					addTrialRequestsAfterConfirmation("Trial", trialTransferable);
				}
			});
		}
	}
	
	/**
	 * A plain trait list goes straight to addTraitUploadRequest once it passes the KDXplore check.
	 */
	private void addTraitListUploadRequest(Component component, TraitListTransferable transferable) {
		
		if (! transferable.isForKdxplore()) {
			sayInvalid(Msg.MSG_WORD_TRAIT());
			return; 
		}
		
		addTraitUploadRequest(component, transferable.traits);
	}

	/**
	 * All traits travel in one upload request posted to /post/work/. A URL-building failure shows
	 * a warning and queues nothing.
	 */
	private void addTraitUploadRequest(Component component, List<Trait> traits) {
		try {
			KdxploreTraitsUploadRequest uploadRequest = new KdxploreTraitsUploadRequest(
					deviceName, 
					urlBuilder.prepareUrl("/post/work/"),
					urlBuilder.gsonDateFormat,
					traits);
			
			addRequestsAfterConfirmation(Msg.MSG_WORD_TRAIT(), Arrays.asList(uploadRequest), "Upload Trait(s)");
			
		} catch (UnsupportedEncodingException | MalformedURLException e) {
			if (DEBUG) e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Unable to create Transfer Request", JOptionPane.WARNING_MESSAGE);
				
		}
	}

	/**
	 * Traits from all bundles are merged into a set, so a trait in two bundles is uploaded once
	 * and the bundle grouping is dropped.
	 */
	private void addTraitBundleUploadRequest(Component component, TraitBundleTransferable transferable) {
		if (!transferable.isForKdxplore()) {
			sayInvalid(Msg.MSG_WORD_TRAIT());
			return; 
		}
		
		Set<Trait> traits = new HashSet<>();
		
		transferable.traitsByTraitBundle.values().stream()
			.forEach(t -> t.stream()
				.forEach(tr -> traits.add(tr)));
		addTraitUploadRequest(component, new ArrayList<>(traits));
	}
	
	/**
	 * A plain tag list goes straight to addTagUploadResult once it passes the KDXplore check.
	 */
	private void addTagListUploadRequest(Component component, TagListTransferable transferable) {
		
		if (! transferable.isForKdxplore()) {
			sayInvalid(Msg.MSG_WORD_TAG());
			return; 
		}
		
		addTagUploadResult(component, transferable.tags);
	}
	
	/**
	 * Tags are merged across bundles into a set, as for traits, and uploaded as one flat list.
	 */
	private void addTagBundleUploadRequest(Component component, TagBundleTransferable transferable) {
		if (!transferable.isForKdxplore()) {
			sayInvalid(Msg.MSG_WORD_TAG());
			return; 
		}
		
		Set<Tag> tags = new HashSet<>();
		
		transferable.tagsByTagBundle.values().stream()
			.forEach(t -> t.stream()
				.forEach(tr -> tags.add(tr)));
		addTagUploadResult(component, new ArrayList<>(tags));
	}
	
	/**
	 * Same single-request pattern as addTraitUploadRequest, for tags.
	 */
	private void addTagUploadResult(Component component, List<Tag> tags) {
		try {
			KdxploreTagsUploadRequest uploadRequest = new KdxploreTagsUploadRequest(
					deviceName, 
					urlBuilder.prepareUrl("/post/work/"),
					urlBuilder.gsonDateFormat,
					tags);
			
			addRequestsAfterConfirmation(Msg.MSG_WORD_TAG(), Arrays.asList(uploadRequest), "Upload Tag(s)");
			
		} catch (UnsupportedEncodingException | MalformedURLException e) {
			if (DEBUG) e.printStackTrace();
			MsgBox.warn(this, e.getMessage(), "Unable to create Transfer Request");
		}
	}

	/**
	 * readResponse converts transport failures into an errorMessage, so the catch here covers only
	 * URL building; the printed line shows the response's errorMessage either way.
	 */
	public void disconnect(String errorMessage) {
		try {
			KdsmartServerResponse response = getResponse("/disconnect");
			messagePrinter.printErrorLn(deviceSerial+": Disconnected: "+response.errorMessage);
		} catch (IOException e) {
			messagePrinter.printErrorLn(deviceSerial+": Error on disconnect="+e.getMessage());
		}
	}

	/**
	 * Replaces the name, operator and URL builder, then reloads all data. The new URLs use the
	 * serial from connectRequest, while the deviceSerial field keeps its original value.
	 */
	public void reConnectUsing(
			String ipAddress,
			int port,
			Kds2xServer_v1.ConnectRequest connectRequest,
			DeviceAndOperator devAndOp)
	{
		deviceName = connectRequest.deviceName;
		deviceAndOperator = devAndOp;
		urlBuilder = new UrlBuilder(ipAddress,port,connectRequest.protocolVersion,connectRequest.serial);
		populateDataInBackground(TransferRequest.EntityType.ALL_DATA, null);
	}
	
	/**
	 * Reset to null at the start of each load and set from the first successful response of that
	 * load.
	 */
	private Integer databaseVersion;
	private Integer kdsmartVersionCode;
	private String kdsmartVersionName;

	private final Consumer<Kds2xDataProvider.KdsmartVersionInfo> kdsmartVersionDetected;

	/**
	 * Returns an empty or null string when the trial may be transferred, and otherwise the reason
	 * it may not.
	 */
	private final Function<Trial, String> checkIfSameTrialWithDifferentPlanting;

	private final int protocolVersion;
	
	private TreeTableCellRenderer trialTableRenderer;
	private TreeTableCellRenderer traitTableRenderer;
	private TreeTableCellRenderer tagTableRenderer;

	/**
	 * Escapes both name and value so attribute text cannot break the HTML in the details pane.
	 */
	private void appendNameValue(StringBuilder sb, String name, String value) {
		sb.append("<b>").append(StringUtil.htmlEscape(name)).append("</b>");
		sb.append(": ").append(StringUtil.htmlEscape(value));
		sb.append("<br>");
	}
	
	public KdsmartDevicePanel(
			String deviceIpAddress,
			int deviceListeningPort,
			InetAddress serverAddress,
			DeviceAndOperator devAndOp,
			Kds2xServer_v1.ConnectRequest connectRequest,
			Kds2xDataProvider dp,
			Consumer<List<TransferRequest>> trc,
			Consumer<Kds2xDataProvider.KdsmartVersionInfo> kdsmartVersionDetected,
			DefaultKdxDropTarget.DropHandler kdxploreDropHandler,
			Function<Trial,String> checkIfSameTrialWithDifferentPlanting,
			UploadHelper uploadHelper,
			int firstKdsmartDatabaseVersionWithElapsedDaysAsInt,
			MessagePrinter mp) 
	{

		// Fields are set before the transfer handler is built from deviceName and before any URL
		// is needed. tableByTabName must be filled before updateCurrentTabTable runs. The
		// constructor itself sends no request to the device.
		super(new BorderLayout());
		
		this.deviceName = connectRequest.deviceName;
		this.deviceSerial = connectRequest.serial;
		this.protocolVersion = connectRequest.protocolVersion;
		
		this.kdxchangeServerInetAddress = serverAddress;
		this.deviceAndOperator = devAndOp;
		this.dataProvider = dp;
		this.transferRequestConsumer = trc;
		this.kdsmartVersionDetected = kdsmartVersionDetected;
		this.kdxploreDropHandler = kdxploreDropHandler;
		this.checkIfSameTrialWithDifferentPlanting = checkIfSameTrialWithDifferentPlanting;
		this.uploadHelper = uploadHelper;
		this.firstKdsmartDatabaseVersionWithElapsedDaysAsInt = firstKdsmartDatabaseVersionWithElapsedDaysAsInt;
		
		this.messagePrinter = mp;
		
		// Maps each entity type to the models that populateDataInternal clears before a reload;
		// ALL_DATA lists all three.
		modelsByEntityType = new HashMap<>();
		modelsByEntityType.put(TransferRequest.EntityType.ALL_DATA, new EntityTreeTableModel[]{
				trialInfoTreeTableModel,
				traitTreeTableModel,
				tagTreeTableModel
		});

		modelsByEntityType.put(TransferRequest.EntityType.TRIAL, new EntityTreeTableModel[]{
				trialInfoTreeTableModel
		});

		modelsByEntityType.put(TransferRequest.EntityType.TRAIT, new EntityTreeTableModel[]{
				traitTreeTableModel
		});

		modelsByEntityType.put(TransferRequest.EntityType.TAG, new EntityTreeTableModel[]{
				tagTreeTableModel
		});

		kdxTransferHandler = new KdxTransferHandler("KDS:"+deviceName, dragSource, dropTarget);
		
		trialInfoDetailsPane.setEditorKit(new HTMLEditorKit());
		trialInfoDetailsPane.setEditable(false);

		this.urlBuilder = new UrlBuilder(deviceIpAddress,deviceListeningPort,connectRequest.protocolVersion,deviceSerial);
		
		// Each table name is the device name plus a suffix, for example "tablet.traits".
		initTableTransfer(trialTreeTable,deviceName+".triaInfo",trialPanel);
		initTableTransfer(deviceTraitTreeTable,deviceName+".traits",traitPanel);
		initTableTransfer(deviceTreeTagTable,deviceName+".tags",tagPanel);
		
		trialTreeTable.setAutoCreateRowSorter(true);
		
		scrollPaneByGetWhat.put(GetWhat.TRIALS, trialPanel);
		scrollPaneByGetWhat.put(GetWhat.TRAITS, traitPanel);
		scrollPaneByGetWhat.put(GetWhat.TAGS, tagPanel);
		
		// Puts the trial table and the HTML details pane side by side, splitting the extra space
		// evenly.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				trialPanel,
				new JScrollPane(trialInfoDetailsPane));
		splitPane.setResizeWeight(0.5);
		
		tabbedPane.addTab(TAB_TRIALS, KDClientUtils.getIcon(ImageId.KDS_TRIALS), splitPane);
		tabbedPane.addTab(TAB_TRAITS, KDClientUtils.getIcon(ImageId.KDS_TRAITS), traitPanel);
		tabbedPane.addTab(TAB_TAGS,  KDClientUtils.getIcon(ImageId.BLACK_TAG), tagPanel);
		
		tableByTabName.put(TAB_TRIALS, trialTreeTable);
		tableByTabName.put(TAB_TRAITS, deviceTraitTreeTable);
		tableByTabName.put(TAB_TAGS, deviceTreeTagTable);
		
		// All three tables share one listener, so any selection change re-evaluates the toolbar
		// actions for the current tab.
		trialTreeTable.addTreeSelectionListener(tttTreeSelectionListener);
		deviceTraitTreeTable.addTreeSelectionListener(tttTreeSelectionListener);
		deviceTreeTagTable.addTreeSelectionListener(tttTreeSelectionListener);

		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e)
			{
				updateCurrentTabTable();
			}
		});
		
		// Sets currentTabTitle and currentTabTable for the first tab before any user interaction.
		updateCurrentTabTable();
		
		statusLine.setForeground(Color.RED);
		
		lockdownButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				toggleLockdownState();
			}
		});
		// Stays disabled until a LOCKDOWN reply with a known state reaches updateLockdownButton.
		lockdownButton.setEnabled(false);
		
		sendToKdxploreAction.setEnabled(false);
		deleteAction.setEnabled(false);
		
		KDClientUtils.initAction(ImageId.TRASH_24, deleteAction, Msg.TOOLTIP_DELETE_SELECTED_ITEMS());
		KDClientUtils.initAction(ImageId.REFRESH_24, refreshData, Msg.TOOLTIP_REFRESH_DATA_FROM_DEVICE());
		KDClientUtils.initAction(ImageId.KDS_TO_KDXPLORE,sendToKdxploreAction,Msg.TOOLTIP_COPY_FROM_DEVICE_TO_KDXPLORE());
		
		Box box = Box.createHorizontalBox();
		box.add(lockdownButton);
		
		box.add(new JSeparator(SwingConstants.VERTICAL));
		
		box.add(new JButton(sendToKdxploreAction));
		box.add(Box.createHorizontalStrut(12));
		box.add(new JButton(deleteAction));
		
		box.add(new JSeparator(SwingConstants.VERTICAL));
		box.add(statusLine);
		
		box.add(Box.createHorizontalGlue());

		box.add(demoDatabaseIndicator);
		
		box.add(new JButton(refreshData));
		
		demoDatabaseIndicator.setForeground(Color.RED);
		
		Box bottom = Box.createHorizontalBox();
		bottom.add(new JLabel(Msg.LABEL_PROTOCOL_VERSION(protocolVersion)));
		bottom.add(progressBar);
		
		add(box,BorderLayout.NORTH);
		add(tabbedPane,BorderLayout.CENTER);
		add(bottom,BorderLayout.SOUTH);
		
		progressBar.setVisible(false);
			
		// This second listener on the trial table refreshes the details pane, in addition to the
		// shared action listener.
		trialTreeTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		trialTreeTable.addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent e) {
				handleTrialSelectionChanged();
			}
		});
	}

	/**
	 * Reloads everything; populateDataInternal disables this action while a load is running.
	 */
	private final Action refreshData = new AbstractAction(Msg.ACTION_REFRESH()) {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			populateDataInBackground(TransferRequest.EntityType.ALL_DATA, null);
		}
	};
	/**
	 * Guards against overlapping loads; set in populateDataInternal and cleared at the start of
	 * the worker's done.
	 */
	private boolean busyPopulating;

	private final String allTagsBundleName = com.evlarix.kdxplore.ttools.shared.Msg.BUNDLE_NAME_ALL_TAGS();
	private final String allTraitsBundleName = com.evlarix.kdxplore.ttools.shared.Msg.BUNDLE_NAME_ALL_TRAITS();
	private final String allTrialsBundleName = com.evlarix.kdxplore.ttools.shared.Msg.BUNDLE_NAME_ALL_TRIALS();
	


	/**
	 * Database versions below this value need elapsed days sent as dates, as
	 * getNeedsElapsedDaysAsDate reports.
	 */
	private final int firstKdsmartDatabaseVersionWithElapsedDaysAsInt;

	/**
	 * Local address bound to every outgoing request in readResponse.
	 */
	private final InetAddress kdxchangeServerInetAddress;
	
	/**
	 * Takes the first Content-Type header, or null if there is none, and parses the body with a
	 * Gson from the current urlBuilder, so the date format matches the one the request asked for.
	 */
	private ResponseHandler<KdsmartServerResponse> handler = new ResponseHandler<KdsmartServerResponse>() {

		@Override
		public KdsmartServerResponse handleResponse(HttpResponse httpResponse) throws ClientProtocolException, IOException {
			Header headers[] = httpResponse.getHeaders("Content-Type");
			String contentType = headers.length > 0 ? headers[0].getValue() : null;
			HttpEntity entity = httpResponse.getEntity();
			InputStream inputStream = entity.getContent();
			KdsmartServerResponse result = Util.createResponse(LOG_PROVIDER,contentType,inputStream,urlBuilder::createGson);

			return result;
		}
	};
	
	/**
	 * Public entry point; the load runs on a SwingWorker and this call returns at once. onComplete
	 * receives null on success or the failure's cause.
	 */
	public void populateDataInBackground(TransferRequest.EntityType entityType, final Consumer<Throwable> onComplete) {
		populateDataInternal(entityType,onComplete);
	}
	
	private final Map<TransferRequest.EntityType,EntityTreeTableModel<?,?>[]> modelsByEntityType;
	
	/**
	 * A second call while busyPopulating is set returns immediately, and its callback is never
	 * invoked. Version information is cleared so the first successful reply of this load sets it
	 * again. UI and busy state are prepared before the worker starts.
	 */
	private synchronized void populateDataInternal(
			TransferRequest.EntityType entityType, 
			final Consumer<Throwable> onError) {
		
		if (busyPopulating) return;
				
		busyPopulating = true;
		
		databaseVersion = null;
		kdsmartVersionCode = null;
		kdsmartVersionName = null;
		
	
		SwingWorker<Integer,Pair<GetWhat,KdsmartServerResponse>> worker = new SwingWorker<Integer,Pair<GetWhat,KdsmartServerResponse>>() {

			// The worker records every reply in list and every reply handled by process in
			// published, so done can apply any reply whose chunk has not yet reached process.
			private Set<GetWhat> published = new HashSet<>();
			private List<Pair<GetWhat,KdsmartServerResponse>> list = new ArrayList<>();
					
			@Override
			protected Integer doInBackground() throws Exception {
						
				// Requests run one after another. A failed exchange comes back as a response with
				// errorMessage set, but a URL-building exception ends the loop and reaches done as
				// an ExecutionException.
				for (GetWhat getWhat : GetWhat.values()) {
					long startMillis = System.currentTimeMillis();
					KdsmartServerResponse response = getResponse(getWhat.serverCommand);
					long elapsed = System.currentTimeMillis() - startMillis;
					System.out.println("Time for "+getWhat+": "+elapsed+" ms");
					Pair<GetWhat,KdsmartServerResponse> pair = new Pair<>(getWhat,response);
					synchronized (list) {
						list.add(pair);
					}
					publish(pair);
				}
				
				return null;				
			}
			
			// Runs on the event dispatch thread with one or more coalesced replies, applying each
			// in arrival order.
			protected void process(List<Pair<GetWhat,KdsmartServerResponse>> chunks) {
				for (Pair<GetWhat,KdsmartServerResponse> pair : chunks) {
					GetWhat gw = pair.first;
					System.out.println("process: handling "+gw);
					synchronized (published) {
						published.add(gw);
					}
					progressBar.setString("finished "+gw);
					updateUsingResponse(pair);
				}
			}

			// Saves each table's expansion state before replacing models and restores it
			// afterwards, so reloading does not collapse the trees. On an error reply, the
			// matching table is cleared and its prompt shows the error. On success, the version
			// data comes from the first good reply, and the demo label follows the most recent
			// one.
			private void updateUsingResponse(Pair<GetWhat, KdsmartServerResponse> pair) {
				Map<String,Boolean> trialexpansion = null;
				if (trialTreeTable != null && trialInfoTreeTableModel != null) {
					trialexpansion = KDXploreTreeTableUtil.getTreeExpansionState(trialInfoTreeTableModel, trialTreeTable);
				}
				
				Map<String,Boolean> traitexpansion = null;
				if (deviceTraitTreeTable != null && traitTreeTableModel != null) {
					traitexpansion = KDXploreTreeTableUtil.getTreeExpansionState(traitTreeTableModel, deviceTraitTreeTable);
				}
				
				Map<String,Boolean> tagexpansion = null;
				if (deviceTreeTagTable != null && tagTreeTableModel != null) {
					tagexpansion = KDXploreTreeTableUtil.getTreeExpansionState(tagTreeTableModel, deviceTreeTagTable);
				}

				
				KdsmartServerResponse response = pair.second;
				GetWhat getWhat = pair.first;

				EntityScrollPane<?, ?> scrollPane = scrollPaneByGetWhat.get(getWhat);
					
				String url = (urlBuilder.baseUrl+getWhat.serverCommand);
				if (response.errorMessage != null) {
					String errmsg = response.errorMessage;
					messagePrinter.printErrorLn(String.format("%s: %s (%s)", deviceName,errmsg,url));
					if (scrollPane != null) {
						if (scrollPane.table.getTreeTableModel() instanceof EntityTreeTableModel) {
							((EntityTreeTableModel<?, ?>) scrollPane.table.getTreeTableModel()).clearAllChildren();
						}
						scrollPane.setPrompt(errmsg);
					}
				}
				else {
					messagePrinter.println(String.format("%s: OK (%s)",deviceName,url));

					if (scrollPane != null) {
						scrollPane.setPrompt(getWhat.getNoDataPrompt());
					}
							
					if (kdsmartVersionCode == null) {
						kdsmartVersionCode = response.kdsmartVersionCode;
						kdsmartVersionName = response.kdsmartVersionName;
						kdsmartVersionDetected.accept(
								new Kds2xDataProvider.KdsmartVersionInfo(deviceSerial, kdsmartVersionCode, kdsmartVersionName));
					}
					if (databaseVersion == null) {
						databaseVersion = response.databaseVersion;
					}
					
					if (response.demoDatabase) {
						demoDatabaseIndicator.setText("DEMO DATABASE");
					}
					else {
						demoDatabaseIndicator.setText("");
					}
					
					switch (getWhat) {
					case TRIALS:
						trialPanel.setPrompt(Msg.PROMPT_LOADED_N(response.trialInfos == null ? 0 : response.trialInfos.size()));
						
						// The flat trial list becomes one bundle keyed "TRIALS".
						Map<String,List<TrialInfo>> listOfTrialsBySelection = makeAllTrialInfoMap(response.trialInfos);
						trialInfoTreeTableModel = TrialInfoTreeTableModel.create(listOfTrialsBySelection,allTrialsBundleName);
						
						trialTreeTable.setTreeTableModel(trialInfoTreeTableModel);
							
						break;
						
					case TRAITBUNDLES:
					case TRAITS:
						// The prompt counts bundles, not traits, and shows 0 when the reply has
						// only a flat list. Named bundles win over the flat list. When the reply
						// has neither, the previous model is set on the table again.
						traitPanel.setPrompt(Msg.PROMPT_LOADED_N(response.listOfTraitsByTraitBundleName == null ? 0 : response.listOfTraitsByTraitBundleName.size()));
						
						if(response.listOfTraitsByTraitBundleName != null && ! response.listOfTraitsByTraitBundleName.isEmpty()) {
							Map<TraitBundle,List<Trait>> makeMapFromNames = makeTraitBundleMap(response.listOfTraitsByTraitBundleName);
							traitTreeTableModel = TraitTreeTableModel.create(makeMapFromNames,allTraitsBundleName);
						} else if (response.traits != null) {
							Map<TraitBundle,List<Trait>> listOfTraitsByTraitBundle = makeAllTraitBundleMap(response.traits);
							traitTreeTableModel = TraitTreeTableModel.create(listOfTraitsByTraitBundle,allTraitsBundleName);
							traitTreeTableModel.setTraitsToAllTraitsBundle(response.traits);
						}
						
						deviceTraitTreeTable.setTreeTableModel(traitTreeTableModel);
							
						break;
						
					case TAGS:
					case TAGBUNDLES:
						// Tags follow the same rules as traits: bundles counted in the prompt,
						// named bundles preferred, flat list as fallback.
						tagPanel.setPrompt(Msg.PROMPT_LOADED_N(response.listOfTagsByTagBundleName == null ? 0 : response.listOfTagsByTagBundleName.size()));
						
						if( response.listOfTagsByTagBundleName != null && ! response.listOfTagsByTagBundleName.isEmpty()) {
							Map<TagBundle,List<Tag>> makeMapFromNames = makeTagBundleMap(response.listOfTagsByTagBundleName);
							tagTreeTableModel = TagTreeTableModel.create(makeMapFromNames,allTagsBundleName,null);
						}else if(response.tags != null) {
							Map<TagBundle,List<Tag>> listOfTagsByTagBundle = makeAllTagsBundleMap(response.tags);
							tagTreeTableModel = TagTreeTableModel.create(listOfTagsByTagBundle,allTagsBundleName,null);
							tagTreeTableModel.setDataToAllTagBundle(response.tags);
						}
						
						deviceTreeTagTable.setTreeTableModel(tagTreeTableModel);
							
						break;
						
					case LOCKDOWN:
						// Updates the button state; a null lockdownMode leaves the button showing
						// "??".
						setLockdownState(response.lockdownMode);
						
						break;
					}
				}
				// Renderers are rebuilt after every reply and queued, so each reads the model
				// fields as they stand when the runnable runs.
				SwingUtilities.invokeLater(new Runnable() { public void run() {
					trialTableRenderer = new TreeTableCellRenderer(trialInfoTreeTableModel, Color.BLACK, TreeTableCellRenderer.TreeType.TRIAL);
					traitTableRenderer = new TreeTableCellRenderer(traitTreeTableModel, Color.BLACK, TreeTableCellRenderer.TreeType.TRAIT);
				    tagTableRenderer = new TreeTableCellRenderer(tagTreeTableModel, Color.BLACK, TreeTableCellRenderer.TreeType.TAG);
				    
				    deviceTraitTreeTable.setTreeCellRenderer(traitTableRenderer);
				    deviceTraitTreeTable.setDefaultRenderer(String.class,traitTableRenderer);
				    trialTreeTable.setTreeCellRenderer(trialTableRenderer);
				    trialTreeTable.setDefaultRenderer(String.class,trialTableRenderer);
				    deviceTreeTagTable.setTreeCellRenderer(tagTableRenderer);
				    deviceTreeTagTable.setDefaultRenderer(String.class,tagTableRenderer); 
				}});
				
				if (trialexpansion != null) {
					KDXploreTreeTableUtil.restoreTreeExpansionState(
							trialexpansion,
							trialInfoTreeTableModel,
							trialTreeTable);
				}
				
				if (traitexpansion != null) {
					KDXploreTreeTableUtil.restoreTreeExpansionState(
							traitexpansion, 
							traitTreeTableModel,
							deviceTraitTreeTable);
				}
				
				if (tagexpansion != null) {
					KDXploreTreeTableUtil.restoreTreeExpansionState(
							tagexpansion, 
							tagTreeTableModel,
							deviceTreeTagTable);
				}

				}

			
			// Builds in-memory bundles with ids 0, 1, 2 and so on, in the key iteration order of
			// the reply map. For example, names {"A", "B"} get ids 0 and 1 in whatever order that
			// map yields them.
			private Map<TraitBundle, List<Trait>> makeTraitBundleMap(Map<String, List<Trait>> listOfTraitsByTraitBundleName) {
				Map<TraitBundle, List<Trait>> map = new HashMap<>();
				int i = 0;
				for (String bName: listOfTraitsByTraitBundleName.keySet()) {
					TraitBundle memoryBundle = new TraitBundle();
					memoryBundle.setBundleId(i);
					memoryBundle.setBundleName(bName);
					map.put(memoryBundle,listOfTraitsByTraitBundleName.get(bName));
					i++;
				}
				return map;
			}
			
			private Map<TagBundle, List<Tag>> makeTagBundleMap(Map<String, List<Tag>> listOfTagsByTagBundleName) {
				Map<TagBundle, List<Tag>> map = new HashMap<>();
				int i = 0;
				for (String bName: listOfTagsByTagBundleName.keySet()) {
					TagBundle memoryBundle = new TagBundle();
					memoryBundle.setBundleId(i);
					memoryBundle.setBundleName(bName);
					map.put(memoryBundle,listOfTagsByTagBundleName.get(bName));
					i++;
				}
				return map;
			}

			// Puts all trials under the single key "TRIALS".
			private Map<String, List<TrialInfo>> makeAllTrialInfoMap(List<TrialInfo> values) {
				Map<String, List<TrialInfo>> listInfo = new HashMap<>();
				listInfo.put(BundleType.TRIALS.name(), values);
				return listInfo;
			}
						
			// Wraps the flat tag list in one unsaved bundle named "TAGS", with no id set.
			private Map<TagBundle, List<Tag>> makeAllTagsBundleMap(List<Tag> values) {
				Map<TagBundle, List<Tag>> listInfo = new HashMap<>();
				TagBundle bundle = new TagBundle();
				bundle.setBundleName(BundleType.TAGS.name());
				listInfo.put(bundle, values);
				return listInfo;
			}
			
			// Wraps the flat trait list in one unsaved bundle named "TRAITS".
			private Map<TraitBundle, List<Trait>> makeAllTraitBundleMap(List<Trait> values) {
				Map<TraitBundle, List<Trait>> listInfo = new HashMap<>();
				TraitBundle bundle = new TraitBundle();
				bundle.setBundleName(BundleType.TRAITS.name());
				listInfo.put(bundle, values);
				return listInfo;
			}
			
			// Busy state and UI are reset before get, so a failed load still allows another
			// refresh. get rethrows any background failure, and the leftover replies are applied
			// only when it succeeds. onError is called in every case, with null on success.
			@Override
			protected void done() {
				Throwable cause = null;
				try {
					busyPopulating = false;
					refreshData.setEnabled(true);
					progressBar.setIndeterminate(false);
					progressBar.setVisible(false);
					dataProvider.setDeviceBusy(deviceSerial,false);
					get();
					
					for (Pair<GetWhat,KdsmartServerResponse> pair : list) {
						if (! published.contains(pair.first)) {
							updateUsingResponse(pair);
						}
					}
					
					
				} catch (InterruptedException e) {
					cause = e;
					reportError(e);
				} catch (ExecutionException e) {
					cause = e.getCause();
					reportError(cause);
				} finally {
					if (onError != null) {
						onError.accept(cause);
					}
				}
			}

			// Shows the failure message in the red status line and prints it against the device
			// name.
			private void reportError(Throwable cause) {
				String msg = cause.getMessage();
				statusLine.setText(msg);
				messagePrinter.printErrorLn(deviceName+": "+msg);
			}
		};
			
		// Lockdown stays disabled during the load so it cannot be toggled against stale trial
		// data.
		progressBar.setIndeterminate(true);
		progressBar.setString(Msg.PROGRESS_LOADING_DATA());
		progressBar.setVisible(true);
		
		lockdownButton.setEnabled(false);

		final String loading = Msg.PROMPT_LOADING();
		trialPanel.setPrompt(loading);
		traitPanel.setPrompt(loading);
		tagPanel.setPrompt(loading);
		
		// Empties the models listed for this entity type, skipping null entries; a null entityType
		// clears nothing.
		if (entityType != null) {
			EntityTreeTableModel<?, ?> models[] = modelsByEntityType.get(entityType);
			for (EntityTreeTableModel<?, ?> tm : models) {
				if (tm != null) {
					tm.clearAllChildren();
				}
			}
		}
		
		// Marks the device busy with the data provider; done clears the mark.
		dataProvider.setDeviceBusy(deviceSerial,true);
		refreshData.setEnabled(false);
	
		
		worker.execute();

	}

	/**
	 * Refreshes the button after every state change, hopping to the event dispatch thread if
	 * needed.
	 */
	private void setLockdownState(Boolean lockdownMode) {
		this.lockedDown = lockdownMode;
		updateLockdownButton();
	}
	
	
	/**
	 * When locked, the device receives the code "UNLOCK". Locking is refused while any loaded
	 * trial lacks a planting date. Otherwise the user is asked again until exactly four digits are
	 * entered after trimming, or until they cancel. For example, "12a4" asks again, while " 0420 "
	 * is accepted as "0420". The button is enabled only after a LOCKDOWN reply, which is requested
	 * after TRIALS.
	 */
	private void toggleLockdownState()
	{
		if (lockedDown != null && lockedDown.booleanValue()) {
			lockdownKdsmartDevice("UNLOCK");
		}
		else {
			List<String> names = new ArrayList<>();
			for (TrialInfo trialInfo : trialInfoTreeTableModel.getAllTrials()) {
				if (trialInfo.trial != null && trialInfo.trial.getTrialPlantingDate() == null) {
					names.add(trialInfo.trial.getTrialName());
				}
			}
			if (! names.isEmpty()) {
				Box box = Box.createVerticalBox();
				box.add(GuiUtil.createLabelSeparator("Trials without Planting Date"));
				box.add(HelpUtils.makeListInScrollPane(names, Function.identity()));
				MsgBox.warn(this, box, "Can't Lockdown");
				return;
			}
			String lockdownCode = "";
			while (lockdownCode != null) {
				lockdownCode = JOptionPane.showInputDialog(
						this, 
						Msg.MSG_ENTER_LOCKDOWN_CODE_4_DIGITS(), 
						Msg.TITLE_LOCKDOWN(),
						JOptionPane.QUESTION_MESSAGE);
				if (lockdownCode != null) {
					lockdownCode = lockdownCode.trim();
					if (lockdownCode.matches("^[0-9]{4}$")) {
						break;
					}
				}
			}
			
			if (lockdownCode != null) {
				lockdownKdsmartDevice(lockdownCode);
			}
		}
	}

	private void lockdownKdsmartDevice(final String lockdownCode)
	{
		// Sets the lock, then reads the state back, so the button reflects the device and not the
		// request.
		SwingWorker<KdsmartServerResponse,Void> worker = new SwingWorker<KdsmartServerResponse,Void>() {
			
			@Override
			protected KdsmartServerResponse doInBackground() throws Exception {
				URL url = urlBuilder.prepareUrl("/set/lockdown/",new Pair<>("code",lockdownCode));
				
				KdsmartServerResponse ksr = readResponse(url);
				if (ksr.errorMessage != null) {
					String check = ksr.errorMessage.trim();
					// A reply whose errorMessage is "locked" or "unlocked", in any case, counts as
					// success; any other message fails the change.
					if (! "locked".equalsIgnoreCase(check) && ! "unlocked".equalsIgnoreCase(check)) {
						throw new IOException(ksr.errorMessage);
					}
				}
					
				ksr = getResponse(GetWhat.LOCKDOWN.serverCommand);
				
				return ksr;
			}
			
			@Override
			protected void done() {
				Throwable error = null;
				try {
					KdsmartServerResponse ksr = get();
					setLockdownState(ksr.lockdownMode);
					boolean locked = (ksr.lockdownMode != null) && ksr.lockdownMode.booleanValue();
					messagePrinter.println("Lockdown change complete: currently "+(locked ? "LOCKED" : "UNLOCKED"));
				} catch (InterruptedException e) {
					error = e;
				} catch (ExecutionException e) {
					error = e.getCause();
				}
				if (error != null) {
					messagePrinter.printErrorLn("Lockdown change failed: "+error.getMessage());
				}
			}
		};
		
		worker.execute();
	}

	/**
	 * A null state replaces the icon with "??" but does not enable the button.
	 */
	private void updateLockdownButton() {
		if (SwingUtilities.isEventDispatchThread()) {
			if (lockedDown == null) {
				lockdownButton.setIcon(null);
				lockdownButton.setText("??");
			}
			else {
				lockdownButton.setEnabled(true);
				if (lockedDown.booleanValue()) {
					lockdownButton.setIcon(LOCKDOWN_ACTIVE_ICON);

				}
				else {
					lockdownButton.setIcon(LOCKDOWN_INACTIVE_ICON);
				}
			}
		}
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					updateLockdownButton();
				}
			});
		}
	}

	/**
	 * One selected trial shows full details. Several show short summaries separated by rules, and
	 * none leaves an empty HTML body.
	 */
	private void handleTrialSelectionChanged()
	{
		List<TrialInfo> trialInfos = getSelectedTrialInfos();
		if (trialInfos.size() == 1) {
			handleSingleRowSelection(trialInfos.get(0));
		}
		else {
			StringBuilder sb = new StringBuilder("<HTML>");
			String sep = "";
			for (TrialInfo trialInfo : trialInfos) {
				if (trialInfo != null) {
					sb.append(sep);
					sep = "<HR>";
					appendTrialInformation(trialInfo,false,sb);
				}
			}
			
			trialInfoDetailsPane.setText(sb.toString());
			
		}
	}

	public void handleSingleRowSelection(TrialInfo trialInfo) {
		if (trialInfo != null) {
			StringBuilder sb = new StringBuilder("<HTML>");
			appendTrialInformation(trialInfo,true,sb);
			trialInfoDetailsPane.setText(sb.toString());
		}
		else {
			trialInfoDetailsPane.setText("");
		}
	}

	/**
	 * The full form, used for a single selection, adds plot attributes and traits used, while the
	 * short form starts with the trial name and uses a lighter separator. Trait ids are resolved
	 * through the trait model; ids not found there are listed sorted. For example, ids [5, 2, 9]
	 * with only 2 known list trait 2 under "Traits Used" and "Missing Trait IDs: 5 9".
	 */
	public void appendTrialInformation(TrialInfo info, boolean addDetails, StringBuilder sb) {
		
		String breaker = "<hr>";
		if (! addDetails) {
			breaker = "<br>- - -<br>";
			sb.append("<b>").append(StringUtil.htmlEscape(info.trial.getTrialName())).append("</b>").append("<br>");
		}
		Date dateDownloaded = info.trial.getDateDownloaded();
		if (dateDownloaded !=  null) {
			sb.append("<b>Last Loaded from KDXplore:</b>").append(
				(new SimpleDateFormat("yyyy-MM-dd")).format(dateDownloaded)
				).append("<br>");
		}
		if (info.latestSampleDate == null) {
			sb.append("<b>No Sample Measurements</b>");
		}
		else {
			sb.append("<b>Most Recent Sample Measurement:</b> ")
			.append(TraitValue.getSampleMeasureDateTimeFormat().format(info.latestSampleDate));
		}

		{
			String msg = checkIfSameTrialWithDifferentPlanting.apply(info.trial);
			if (! Check.isEmpty(msg)) {
				sb.append(breaker).append("<font color='red'>")
					.append(StringUtil.htmlEscape(msg)).append("</font>");
			}
		}
		
		{
			String why = getWhyDataShouldBeDownloaded(info);
			if (! Check.isEmpty(why)) {
				sb.append(breaker).append("<font color='red'>")
					.append(StringUtil.htmlEscape(why)).append("</font>");
			}
		}

		if (info.trialAttributes != null && ! info.trialAttributes.isEmpty()) {
			sb.append("<hr><h3>Trial Attributes</h3>");
			for (TrialAttribute ta : info.trialAttributes) {
				appendNameValue(sb, ta.getTrialAttributeName(), ta.getTrialAttributeValue());
			}
		}
		if (addDetails) {
			if (info.plotAttributes != null && ! info.plotAttributes.isEmpty()) {
				sb.append("<hr><h3>Plot Attributes</h3><ul>");
				for (PlotAttribute pa : info.plotAttributes) {
					sb.append("<li>").append(StringUtil.htmlEscape(pa.getPlotAttributeName())).append("</li>");
				}
			}

			if (info.trialTraitIds != null && ! info.trialTraitIds.isEmpty()) {
				Map<Integer,Trait> traitMap = traitTreeTableModel == null ? Collections.emptyMap() : traitTreeTableModel.getTraitMap();
				List<Integer> traitIdsNotFound = new ArrayList<>();
				List<Trait> traitsUsed = new ArrayList<>();
				
				for (int traitId : info.trialTraitIds) {
					Trait trait = traitMap.get(traitId);
					if (trait != null) {
						traitsUsed.add(trait);
					}
					else {
						traitIdsNotFound.add(traitId);
					}
				}
				
				Collections.sort(traitsUsed); // trait implements Comparable (use natural order)

				sb.append(breaker).append("<h3>Traits Used</h3>");
				if (! traitsUsed.isEmpty()) {
					sb.append("<ul>");
					for (Trait trait : traitsUsed) {
						sb.append("<li>").append(StringUtil.htmlEscape(trait.getTraitName())).append("</li>");
					}
					sb.append("</ul>");
				}

				if (! traitIdsNotFound.isEmpty()) {
					Collections.sort(traitIdsNotFound);
					sb.append("<b>Missing Trait IDs</b>:");
					for (Integer id : traitIdsNotFound) {
						sb.append(' ').append(id);
					}
				}
			}
		}	
	}
	
	/**
	 * Returns null when the trial has no samples. If samples exist but no download was recorded,
	 * the data has never been downloaded. If a sample is newer than the last download, for example
	 * a sample on the 10th and a download on the 8th, new data is waiting.
	 */
	private String getWhyDataShouldBeDownloaded(TrialInfo info) {
		if (info.latestSampleDate == null) return null;
		
		Date downloaded = info.trial.getDateDownloaded();
		if (downloaded == null) return "Data not yet downloaded from this Device";
		
		if (info.latestSampleDate.after(downloaded)) {
			return "Device has recorded Sample Measurements since data was last downloaded";
		}
		
		return null;
	}

	public String getGsonDateFormat() {
		return urlBuilder.gsonDateFormat;
	}

	/**
	 * Tags, traits and trials are all posted to the same /post/work/ URL.
	 */
	public URL getUploadTagsUrl() {
		return getUploadTraitsUrl();
	}

	/**
	 * Wraps the checked exception so callers of the trait and tag URL getters need not handle it.
	 */
	public URL getUploadTraitsUrl() {
		try {
			return getUploadTrialUrl();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public URL getUploadTrialUrl() throws UnsupportedEncodingException, MalformedURLException
	{
		return urlBuilder.prepareUrl("/post/work/");
	}

	@Override
	public String getDeviceName()
	{
		return deviceName;
	}

	@Override
	public String getDeviceSerial()
	{
		return deviceSerial;
	}

	@Override
	public DeviceAndOperator getDeviceAndOperator()
	{
		return deviceAndOperator;
	}

	/**
	 * Reads the trial model, which is set only once a TRIALS reply has been processed.
	 */
	@Override
	public boolean containsTrial(Trial trial)
	{
		return trialInfoTreeTableModel.containsTrial(trial);
	}

	/**
	 * True while the database version is unknown or below the threshold. For example, with a
	 * threshold of 20, a version of 19 or null gives true and 20 gives false.
	 */
	@Override
	public boolean getNeedsElapsedDaysAsDate() {
		return databaseVersion == null || (databaseVersion.intValue() < firstKdsmartDatabaseVersionWithElapsedDaysAsInt);
	}
	
	/**
	 * Builds one upload request per trial, each carrying its sample group id and the device's
	 * database version. Every trial must have an entry in groupIdByTrial, since a missing one
	 * unboxes null and throws.
	 */
	@Override
	public List<TransferRequest> buildTrialUploadRequests(
			TrialTransferable trialListTransferable,
			Map<Trial, Integer> groupIdByTrial) throws IOException
	{
		List<TransferRequest>result = new ArrayList<>();
		
		for (Trial trial : trialListTransferable.getTrials()) {
			
			int sampleGroupId = groupIdByTrial.get(trial);
			
			KdxploreTrialUploadRequest request = new KdxploreTrialUploadRequest(
					deviceName, 
					urlBuilder.prepareUrl("/post/work/"),
					databaseVersion,
					urlBuilder.gsonDateFormat,
					trial,
					sampleGroupId);
				
			result.add(request);
		}
		return result;
	}

	/**
	 * All traits from the transferable go in one request.
	 */
	@Override
	public List<TransferRequest> buildTraitUploadRequests(TraitListTransferable traitListTransferable) throws IOException 
	{
		List<TransferRequest>result = new ArrayList<>();
		
		KdxploreTraitsUploadRequest request = new KdxploreTraitsUploadRequest(
				deviceName, 
				urlBuilder.prepareUrl("/post/work/"),
				urlBuilder.gsonDateFormat,
				traitListTransferable.traits);
			
		result.add(request);
		return result;
	}

	/**
	 * All tags from the transferable go in one request.
	 */
	@Override
	public List<TransferRequest> buildTagUploadRequests(TagListTransferable tagListTransferable) throws IOException 
	{
		List<TransferRequest>result = new ArrayList<>();
		
		KdxploreTagsUploadRequest request = new KdxploreTagsUploadRequest(
				deviceName, 
				urlBuilder.prepareUrl("/post/work/"),
				urlBuilder.gsonDateFormat,
				tagListTransferable.tags);
			
		result.add(request);
		return result;
	}

	/**
	 * Shared by all three tables, and it ignores events until a current table is known.
	 */
	private TreeSelectionListener tttTreeSelectionListener = new TreeSelectionListener() {
		
		@Override
		public void valueChanged(TreeSelectionEvent e)
		{
			if (currentTabTable != null) {
				updateSelectedEntityActions(currentTabTable);
			}
		}
	};
	private String currentTabTitle;
	
	private JXTreeTable currentTabTable;
	
	/**
	 * Resolves the current table through the selected tab's title, then re-evaluates the toolbar
	 * actions.
	 */
	private void updateCurrentTabTable() {
		int index = tabbedPane.getSelectedIndex();
		currentTabTitle = tabbedPane.getTitleAt(index);
		currentTabTable = tableByTabName.get(currentTabTitle);
		updateSelectedEntityActions(currentTabTable);
	}
	
	
	/**
	 * Changes rendering only when the table model is a TrialInfoTableModel and the cell holds a
	 * Date. View indexes are converted to model indexes so sorting or column moves do not misalign
	 * rows. Any other cell gets a null tooltip, which clears one left over from an earlier cell.
	 */
	class TrialInfoDateRenderer extends DefaultTableCellRenderer {
		
		DateFormat plantingDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat sampleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column)
		{
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			String ttt = null;
			
			TableModel model = table.getModel();
			if ((model instanceof TrialInfoTableModel) && (value instanceof Date)) {
				TrialInfoTableModel titm = (TrialInfoTableModel) model;
				
				int modelColumn = table.convertColumnIndexToModel(column);
				int modelRow = table.convertRowIndexToModel(row);
				

				switch (modelColumn) {
				// A planting date that differs from KDXplore's is shown in red text, or with a red
				// background when selected.
				case 2: // planting date column
					boolean ok = titm.isPlantingDateOkForDownload(modelRow);
					if (! ok) {
						ttt = "Trial in KDXplore has different Planting Date";
					}
					setText(plantingDateFormat.format((Date) value));
					if (isSelected) {
						setForeground(table.getSelectionForeground());
						setBackground(ok ? table.getSelectionBackground() : Color.RED);
					}
					else {
						setForeground(ok ? table.getForeground() : Color.RED);
						setBackground(table.getBackground());
					}
					break;

				// The sample date turns red when getWhyDataShouldBeDownloaded gives a reason,
				// which also becomes the tooltip.
				case 3: // most recent sample column
					setText(sampleDateFormat.format((Date) value));
					TrialInfo ti = titm.getTrialInfoAt(modelRow);
					if (ti != null) {
						ttt = getWhyDataShouldBeDownloaded(ti);
						if (! Check.isEmpty(ttt)) {
							if (isSelected) {
								setForeground(table.getSelectionForeground());
								setBackground(Color.RED);
							}
							else {
								setForeground(Color.RED);
								setBackground(table.getBackground());
							}
						}
					}
					break;
				}
			}
			setToolTipText(ttt);
			return this;
		}
	}

	/**
	 * The bundle grouping is kept, with the whole map in one request.
	 */
	@Override
	public List<TransferRequest> buildTraitBundleUploadRequest(
			TraitBundleTransferable kdxTransferable) throws IOException {
		
		List<TransferRequest>result = new ArrayList<>();
		
		KdxTraitBundleUploadRequest request = new KdxTraitBundleUploadRequest(
				deviceName, 
				urlBuilder.prepareUrl("/post/work/"),
				urlBuilder.gsonDateFormat,
				kdxTransferable.traitsByTraitBundle);
		result.add(request);
			
		return result;
	}

	/**
	 * All trial bundles are sent together in one request, with no sample group selection.
	 */
	@Override
	public List<TransferRequest> buildTrialBundleUploadRequest(
			TrialBundleTransferable kdxTransferable) throws IOException {
		List<TransferRequest>result = new ArrayList<>();
		
		KdxTrialBundleUploadRequest request = new KdxTrialBundleUploadRequest(
				deviceName, 
				urlBuilder.prepareUrl("/post/work/"),
				urlBuilder.gsonDateFormat,
				kdxTransferable.trialsByTrialBundle);
		result.add(request);
			
		return result;
	}

	/**
	 * All tag bundles are sent together in one request.
	 */
	@Override
	public List<TransferRequest> buildTagBundleUploadRequest(
			TagBundleTransferable kdxTransferable) throws IOException {
		List<TransferRequest>result = new ArrayList<>();
		
		KdxTagBundleUploadRequest request = new KdxTagBundleUploadRequest(
				deviceName, 
				urlBuilder.prepareUrl("/post/work/"),
				urlBuilder.gsonDateFormat,
				kdxTransferable.tagsByTagBundle);
		result.add(request);
			
		return result;
	}

	static {
		// The icons are read from resources beside this class. A missing resource or a read error
		// leaves the icon null, and each stream is closed whether or not the read succeeds.
		InputStream is = KdsmartDevicePanel.class.getResourceAsStream("lockdown_active.png");
		if (is != null) {
			try {
				BufferedImage img = ImageIO.read(is);
				LOCKDOWN_ACTIVE_ICON = new ImageIcon(img);
			} catch (IOException e) {
				
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		is = KdsmartDevicePanel.class.getResourceAsStream("lockdown_inactive.png");
		if (is != null) {
			try {
				BufferedImage img = ImageIO.read(is);
				LOCKDOWN_INACTIVE_ICON = new ImageIcon(img);
			} catch (IOException e) {
				
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
}
