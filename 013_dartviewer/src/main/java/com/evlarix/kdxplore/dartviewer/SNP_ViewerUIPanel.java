/*
 * Swing panel for an SNP marker viewer. It opens a marker file (by drag and drop, the Open action
 * or the recent-files menu) or a BrAPI variant set, and loads it through MarkerFileLoader on a
 * BackgroundRunner. While that runs, a card layout moves from the no-file card through the loading
 * card to the have-file card. One DefaultMarkerFileMediator is shared by the marker and sample
 * MetaDataFilterPanels, the windows manager and the DualMarkerSamplePanel, and setMarkerFile is
 * where loaded data is installed in all of them. Many fields are small lambdas that read other
 * fields only when called, so that objects built in field initializers can be wired to objects
 * built later in the constructor.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.kdxplore.dartviewer.brapi.v1.BrapiClient;
import com.evlarix.kdxplore.dartviewer.brapi.v1.LackingValidCredentialException;
import com.evlarix.kdxplore.dartviewer.brapi.v1.NotABrapiServerException;
import com.evlarix.kdxplore.dartviewer.brapi.v1.entities.VariantSet;
import com.evlarix.kdxplore.dartviewer.comparands.NumericComparand;
import com.evlarix.kdxplore.dartviewer.login.LoginDialog;
import com.evlarix.kdxplore.dartviewer.markerfile.BadMarkerFileException;
import com.evlarix.kdxplore.dartviewer.markerfile.IncludedMarkersAndSamples;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerData;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerFileLoader;
import com.evlarix.kdxplore.dartviewer.markerfile.MarkerType;
import com.evlarix.kdxplore.dartviewer.markerfile.OrderedMarkersAndSamples;
import com.evlarix.kdxplore.dartviewer.metadata.CategoricalDataChartPanel;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.kdxplore.dartviewer.metadata.NumericDataChartPanel;
import com.evlarix.kdxplore.dartviewer.metadata.importer.ImportMetaDataDialogue;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MarkerDataFilterProvider;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilter;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilterPanel;
import com.evlarix.kdxplore.dartviewer.metadatafilter.MetaDataFilterProvider;
import com.evlarix.kdxplore.dartviewer.metadatafilter.SampleDataFilterProvider;
import com.evlarix.kdxplore.dartviewer.metadatamanager.DefaultMarkerFileMediator;
import com.evlarix.kdxplore.dartviewer.metadatamanager.FilterCount;
import com.evlarix.kdxplore.dartviewer.metadataname.MetaDataName;
import com.evlarix.kdxplore.dartviewer.sample.MarkerAndMetaDataView;
import com.evlarix.kdxplore.dartviewer.sample.MyFileChooser;
import com.evlarix.kdxplore.dartviewer.sample.SortData;
import com.evlarix.kdxplore.dartviewer.util.Util;
import com.evlarix.kdxplore.dartviewer.windowmanager.DataChartMarkerAndSampleWindowsManager;
import com.evlarix.kdxplore.dartviewer.windowmanager.DataChartPanel;
import com.evlarix.ui.LoginUrlsProvider;
import com.evlarix.util.MsgBox;
import com.evlarix.util.Pair;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.privozo.dnd.DropLocationInfo;
import net.privozo.dnd.FileDrop;
import net.privozo.dnd.FileListTransferHandler;
import net.privozo.ui.GuiUtil;
import net.privozo.util.BackgroundRunner;
import net.privozo.util.MemoryUsageMonitor;

/**
 * Field initializers run in textual order before the constructor body. The anonymous suppliers and
 * functions below can name markerMetaDataFilterPanel, sampleMetaDataFilterPanel and
 * dualMarkerSamplePanel before those are assigned, because they read the field only when invoked.
 * They must not be invoked before that assignment.
 */
public class SNP_ViewerUIPanel extends JPanel {
	
	private static final String SELECT_VARIANT_SET = "Select Variant set";
	private static final String SELECT_MAP_SET = "Select Map Set";
	private static final String BR_API = "BrAPI";

	private static final long serialVersionUID = 1L;
	
	/**
	 * Boolean.getBoolean is true only when the system property named after MetaDataFilterPanel
	 * plus ".DEBUG" exists and equals "true", ignoring case.
	 */
	private final static boolean DEBUG_EXCLUDE_FILTER = 
			Boolean.getBoolean(MetaDataFilterPanel.class.getSimpleName()+".DEBUG");
	
	/**
	 * Alias for this panel, used as a parent component inside anonymous Action classes, where a
	 * bare "this" would mean the action.
	 */
	JComponent thisCompomnent = this;
	
	/**
	 * Only the first dropped file is opened and any further files in the drop are ignored. Opening
	 * is deferred with invokeLater so that doOpenMarkerFile changes cards and panels on the event
	 * dispatch thread.
	 */
	private final FileDrop fileDrop =  new FileDrop() {
		@Override
		public void dropFiles(Component t, List<File> files, DropLocationInfo dli) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					doOpenMarkerFile(files.get(0));
				}
			});
		}
	};

	/**
	 * One handler is installed on both noFilePanel and dualMarkerSamplePanel in the constructor,
	 * so a file can be dropped whether or not a file is already shown.
	 */
	private final FileListTransferHandler flth = new FileListTransferHandler(fileDrop);
	
	/**
	 * Separate choosers for marker and sample meta data, so each JFileChooser keeps its own
	 * current directory between uses.
	 */
	private JFileChooser markerMetaDataChooser = new JFileChooser();
	private JFileChooser sampleMetaDataChooser = new JFileChooser();

	private final DataChartMarkerAndSampleWindowsManager markerAndSampleWindowsManager;

	private final DefaultMarkerFileMediator markerFileMediator = new DefaultMarkerFileMediator();
	
	/**
	 * Forwards to the marker filter panel at call time. It is handed to DualMarkerSamplePanel,
	 * which is built after both filter panels exist.
	 */
	private final Function<MetaDataName,Float> markerMetaDataNameValueProvider = new Function<MetaDataName, Float>() {
		@Override
		public Float apply(MetaDataName metaDataName) {
			Float valueForMarkerMetaDataName = markerMetaDataFilterPanel.getValueForMarkerMetaDataName(metaDataName);
			return valueForMarkerMetaDataName;
		}
	};

	private final Function<MetaDataName,Float> sampleMetaDataNameValueProvider = new Function<MetaDataName, Float>() {
		@Override
		public Float apply(MetaDataName metaDataName) {
			Float valueForSampleMetaDataName = sampleMetaDataFilterPanel.getValueForMarkerMetaDataName(metaDataName);
			return valueForSampleMetaDataName;
		}
	};

	/**
	 * These four suppliers give DualMarkerSamplePanel the chart and list interaction objects of
	 * the filter panels, fetched afresh on every get().
	 */
	private final Supplier<NumericDataChartPanel.Interaction> markerMetaDataChartInteractionSupplier = new Supplier<NumericDataChartPanel.Interaction>() {
		@Override
		public NumericDataChartPanel.Interaction get() {
			NumericDataChartPanel.Interaction metaDataChartInteraction = markerMetaDataFilterPanel.getMetaDataChartInteraction();
			return metaDataChartInteraction;
		}
	};

	private final Supplier<CategoricalDataChartPanel.Interaction> markerMetaDataListInteractionSupplier = new Supplier<CategoricalDataChartPanel.Interaction>() {
		@Override
		public CategoricalDataChartPanel.Interaction get() {
			CategoricalDataChartPanel.Interaction metaDataChartInteraction = markerMetaDataFilterPanel.getMetaDataListInteraction();
			return metaDataChartInteraction;
		}
	};

	private final Supplier<NumericDataChartPanel.Interaction> sampleMetaDataChartInteractionSupplier = new Supplier<NumericDataChartPanel.Interaction>() {
		@Override
		public NumericDataChartPanel.Interaction get() {
			NumericDataChartPanel.Interaction metaDataChartInteraction = sampleMetaDataFilterPanel.getMetaDataChartInteraction();
			return metaDataChartInteraction;
		}
	};

	private final Supplier<CategoricalDataChartPanel.Interaction> sampleMetaDataListInteractionSupplier = new Supplier<CategoricalDataChartPanel.Interaction>() {
		@Override
		public CategoricalDataChartPanel.Interaction get() {
			CategoricalDataChartPanel.Interaction metaDataChartInteraction = sampleMetaDataFilterPanel.getMetaDataListInteraction();
			return metaDataChartInteraction;
		}
	};

	/**
	 * Combines the chosen filters of both panels and asks the current markerData which markers and
	 * samples pass. It needs markerData to be non-null when called, and it passes null as the
	 * third argument of getIncluded.
	 */
	private final Supplier<IncludedMarkersAndSamples> chosenIncludedMarkersAndSamples = new Supplier<IncludedMarkersAndSamples>() {
		@Override
		public IncludedMarkersAndSamples get() {
			List<MetaDataFilter> chosenMarkerFilters = markerMetaDataFilterPanel.getChosenFilters();
			List<MetaDataFilter> chosenSampleFilters = sampleMetaDataFilterPanel.getChosenFilters();
			return markerData.getIncluded(chosenMarkerFilters, chosenSampleFilters, null);
		}
	};

	private final DualMarkerSamplePanel dualMarkerSamplePanel;
	
	/**
	 * The filter panels are built in field initializers and may call this during their own
	 * construction. At that point the final field dualMarkerSamplePanel still holds its default
	 * null, so an empty immutable map is returned.
	 */
	private final Function<BiPredicate<Float,Float>,Map<MetaDataName, Float[]>> markerLimitsProvider = new Function<BiPredicate<Float,Float>, Map<MetaDataName, Float[]>>() {
		@Override
		public Map<MetaDataName, Float[]> apply(BiPredicate<Float, Float> filter) {
			// called BEFORE dualMarkerSamplePanel is constructed
			return (dualMarkerSamplePanel == null) ? Collections.emptyMap() : dualMarkerSamplePanel.getMarkerLimitsByName(filter);
		}
	};

	private final Function<BiPredicate<Float,Float>,Map<MetaDataName, Float[]>> sampleLimitsProvider = new Function<BiPredicate<Float,Float>, Map<MetaDataName, Float[]>>() {
		@Override
		public Map<MetaDataName, Float[]> apply(BiPredicate<Float, Float> filter) {
			// called BEFORE dualMarkerSamplePanel is constructed
			return (dualMarkerSamplePanel == null) ? Collections.emptyMap() : dualMarkerSamplePanel.getSampleLimitsByName(filter);
		}
	};

	/**
	 * Selection changes are dropped until dualMarkerSamplePanel is assigned, for the same
	 * construction-order reason as the limits providers.
	 */
	private final Consumer<MetaDataFilter> markerSelectionChangedHandler = new Consumer<MetaDataFilter>() {
		@Override
		public void accept(MetaDataFilter mf) {
			if (dualMarkerSamplePanel != null) {
				dualMarkerSamplePanel.handleMarkerFilterSelectionChanged(mf);
			}
		}
	};

	private final Consumer<MetaDataFilter> sampleSelectionChangedHandler = new Consumer<MetaDataFilter>() {
		@Override
		public void accept(MetaDataFilter mf) {
			if (dualMarkerSamplePanel != null) {
				dualMarkerSamplePanel.handleSampleFilterSelectionChanged(mf);
			}
		}
	};

	/**
	 * Owner for the BrAPI login dialog, the variant-set chooser and the export task.
	 */
	protected final Frame parentFrame;

    /**
     * One action is shared by both filter panels. It exports the current file reduced by the
     * active filters and ordered by the view's current sort.
     */
    private final Action extractDataAction = new AbstractAction() {
        
		private static final long serialVersionUID = 1L;

		@Override
        public void actionPerformed(ActionEvent action) {
            if (markerData == null) {
                MsgBox.warn(SNP_ViewerUIPanel.this, "No Current MarkerFile", "Extract Data");
                return;
            }
            
            List<MetaDataFilter> markerFilters = markerMetaDataFilterPanel.getChosenFilters();
            List<MetaDataFilter> sampleFilters = sampleMetaDataFilterPanel.getChosenFilters();

            // With no filter chosen on either panel, the export would copy everything, so the user
            // is asked first. Answering No or closing the dialog stops the export.
            if (markerFilters.isEmpty() && sampleFilters.isEmpty()) {
                if (!ask("No active filters. Continue with extraction?", "Extract Data")) {
                    return;
                }
            }
            
            // Without a view there is no sort order, and empty lists keep the file's own order.
            List<Pair<MetaData, SortOrder>> markersMetaSortOrder = Collections.emptyList();
            List<Pair<MetaData, SortOrder>> samplesMetaSortOrder = Collections.emptyList();
            
            MarkerAndMetaDataView markerAndMetaDataView = dualMarkerSamplePanel.getMarkerAndMetaDataView();
            // When a view exists, its SortData filters replace the panel filters read above. The
            // emptiness check before this point only looked at the panel filters.
            if (markerAndMetaDataView != null) {
            	SortData sortData = markerAndMetaDataView.getSortData(); 
            	markersMetaSortOrder = sortData.getMarkerGraphOrder().getMetaDataSortOrder();
            	samplesMetaSortOrder = sortData.getSampleGraphOrder().getMetaDataSortOrder();
            	
            	markerFilters = sortData.getMarkerFilters();
            	sampleFilters = sortData.getSampleFilters();
            }
            
            doExport(markerData, markerFilters, sampleFilters, markersMetaSortOrder, samplesMetaSortOrder);
        }

        private boolean ask(String string, String title) {
           // showConfirmDialog returns YES_OPTION, which is 0, for Yes. No or closing the dialog
           // gives a non-zero value, so the method returns false.
           return (0 == JOptionPane.showConfirmDialog(SNP_ViewerUIPanel.this, string, title, JOptionPane.YES_NO_OPTION));
        }

		private void doExport(MarkerData markerData, 
							  List<MetaDataFilter> markerMetaDataFilters, 
                			  List<MetaDataFilter> sampleMetaDataFilters,
                			  List<Pair<MetaData, SortOrder>> markersMetaSortOrder,
                			  List<Pair<MetaData, SortOrder>> samplesMetaSortOrder)
		{
			// The suffix uses HH, the 24-hour clock, so a morning and an afternoon extract get
			// different names.
			File outfile = Util.chooseOutfile(markerData, 
					Util.appendFilename(markerData, "_filtered"+new SimpleDateFormat("_yyyy_MM_dd_HH_mm").format(new Date())), 
					new MyFileChooser(markerData.getParentFile()), thisCompomnent);
			 
		    // A null outfile means no output file was chosen, and nothing is exported.
		    if (outfile == null) {
		        return;
		    }
		    
		    // Inclusion is recomputed from the filters passed in, then ordered by both sort lists
		    // and wrapped in a SortData that the export task writes out.
		    IncludedMarkersAndSamples includedMarkersAndSamples = 
		            markerData.getIncluded(markerMetaDataFilters, sampleMetaDataFilters, null);
		    
		    OrderedMarkersAndSamples orderedMarkersAndSamples = markerData.createOrderedMarkerAndSample(includedMarkersAndSamples, 
		    		markersMetaSortOrder, samplesMetaSortOrder);
		    
		    SortData sortData = new SortData(orderedMarkersAndSamples,markerData);

			// The export runs on the shared backgroundRunner. The last argument is a callback that
			// opens a given file through doOpenMarkerFile.
			ExportMarkerFileTask task = new ExportMarkerFileTask(
					markerData, sortData, outfile, parentFrame, backgroundRunner,
					(file) -> doOpenMarkerFile(file));
			backgroundRunner.runBackgroundTask(task);			
		}
    };
	
	/**
	 * The anonymous subclass supplies counts for numeric comparands by looking up the original
	 * marker meta data of the given name. The provider supplier calls
	 * generateMarkerDataFilterProvider, so it reflects whatever markerData is current when it is
	 * called.
	 */
	private MetaDataFilterPanel markerMetaDataFilterPanel =
			new MetaDataFilterPanel(this,
					markerMetaDataChooser,
					()-> generateMarkerDataFilterProvider(), 
					markerLimitsProvider,
					markerSelectionChangedHandler,
					extractDataAction, 
					(str) -> markerFileMediator.getAppropriateMarkerMetaDataName(str),
					new MarkerMetaDataFilterMediator(markerFileMediator))
	{
	    @Override
	    protected IncludedCount getIncludedCount(MetaDataName metaDataName,
	            NumericComparand numericComparand) 
	    {
	        // Needs a loaded markerData. A null MetaData from the lookup is passed on, and the
	        // helper then returns null.
	        MetaData metaData = markerData.getOrigionalMarkerMetaData(metaDataName);
	        return SNP_ViewerUIPanel.this.getIncludedCount(metaData, numericComparand); 
	    }
	};

	/**
	 * Mirror of the marker filter panel for samples. It uses the sample chooser, sample limits,
	 * sample selection handler, sample name mapping and a SampleMetaDataFilterMediator.
	 */
	private MetaDataFilterPanel sampleMetaDataFilterPanel = 
			new MetaDataFilterPanel(this,
					sampleMetaDataChooser,
					()-> generateSampleDataFilterProvider(), 
					sampleLimitsProvider, 
					sampleSelectionChangedHandler,
					extractDataAction, 
					(str) -> markerFileMediator.getAppropriateSampleMetaDataName(str),
					new SampleMetaDataFilterMediator(markerFileMediator))
	{
	    @Override
	    protected IncludedCount getIncludedCount(MetaDataName metaDataName,
	            NumericComparand numericComparand) 
	    {
	        MetaData metaData = markerData.getOrigionalSampleMetaData(metaDataName);
	        return SNP_ViewerUIPanel.this.getIncludedCount(metaData, numericComparand); 
	    }
	};
	
	/**
	 * Counts how many values a numeric comparand would exclude. For values 1.0, 5.0 and 9.0 with a
	 * comparand excluding values above 4, removed is 2 and total is 3, and total always equals the
	 * array length. Null or non-numeric meta data gives null instead of a count.
	 */
	private IncludedCount getIncludedCount(MetaData metaData, NumericComparand numericComparand) {
	    if (metaData != null && metaData.isNumeric()) {
            int removed = 0, total = 0;
            
            float[] array = metaData.getFloatValues();
            for (int i = 0; i < array.length; ++i) {
                removed += numericComparand.excludeThisValue(array[i]) ? 1 : 0;
                ++total;
            }
            return new FilterCount(removed, total);
        }
	    
	    return null;
	}

	/**
	 * The card panel has three cards: noFile for the drop prompt, loading while a file is read,
	 * and haveFile for the DualMarkerSamplePanel.
	 */
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel cardPanel = new JPanel(cardLayout);
	private final JLabel noFilePanel = new JLabel("Drag/Drop SNP file here or use File/Open");
	private static final String CARD_NO_FILE="noFile";
	private static final String CARD_LOADING="loading";
	private static final String CARD_HAVE_FILE="haveFile";
	private static final String MARKER = "Marker";
	private static final String SAMPLE = "Sample";
	
	/**
	 * The chooser starts in the folder of the currently loaded file, or at a null start folder
	 * when no file is loaded. The chosen file goes to doOpenMarkerFile.
	 */
	private final Action openFileAction = new AbstractAction("Open...") {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void actionPerformed(ActionEvent e) {
			String title = "Select SNP file to open";
			SNP_ViewerUIPanel parent = SNP_ViewerUIPanel.this;
			Consumer<File> action = (selectedFile) -> doOpenMarkerFile(selectedFile);
			MarkerData<?, ?> md = getMarkerData();
			Util.chooseCsvFile(title, parent, action, md != null ? md.getParentFile() : null);
		}
	};
	
	/**
	 * brapiClient is set by a successful BrAPI login. userCred keeps the last username and
	 * password so the next login dialog is pre-filled.
	 */
	private BrapiClient brapiClient = null;
	protected Pair<String,String> userCred = null;
	
	/**
	 * Lists the server's variant sets and lets the user pick one. Cancelling returns null, which
	 * fails the instanceof test, so nothing is opened. The result is always empty. IOException and
	 * URISyntaxException from the server call propagate to the login action, which returns them.
	 */
	private Optional<Exception> runBrapiActions() throws IOException, URISyntaxException,
			FileNotFoundException {
		List<VariantSet> variantSets = brapiClient.getVariantSets();
		

		Object selectedObject = JOptionPane.showInputDialog(parentFrame,
				SELECT_VARIANT_SET,
				SELECT_VARIANT_SET, JOptionPane.WARNING_MESSAGE, null,
				variantSets.toArray(), null);
		
		 if(selectedObject != null && selectedObject instanceof VariantSet ){
			 VariantSet variantSet = (VariantSet) selectedObject;
			 doOpenBrapiVariantSet(brapiClient, variantSet);
		 }
		 
		 return Optional.empty();
	}

	private final Action openBrapiAction = new AbstractAction("Open via BrAPI...") {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// URLs are stored in the SnpViewerProperties singleton. save() does nothing here, and
			// each lookup builds a fresh array from the stored list.
			LoginUrlsProvider urlsProvider = new LoginUrlsProvider() {
				
				@Override
				public void save() throws IOException {
				}
				
				@Override
				public void removeUrl(String url) {
					SnpViewerProperties.getInstance().removeBrapiUrl(url);
					
				}
				
				@Override
				public String[] getLoginUrls() {
					String[] array = SnpViewerProperties.getInstance().getBrapiUrls().stream().toArray(String[]::new);
					return array;
				}
				
				@Override
				public boolean containsUrl(String url) {
					// Membership is an exact string match against a freshly built array.
					boolean contains = Arrays.asList(getLoginUrls()).contains(url);
					return contains ;
				}

				@Override
				public void addUrl(String url) {
					SnpViewerProperties.getInstance().addBrapiUrl(url);
				}
			};
			
			
			// A one-element array lets the lambdas below refer to the dialog that is only
			// constructed after them. Neither action may run before loginDialog[0] is assigned.
			final LoginDialog[] loginDialog = new LoginDialog[1];
			
			Runnable cancelAction = () -> {
				loginDialog[0].setVisible(false);
			};
			
			LoginDialog.LoginAction loginAction = new LoginDialog.LoginAction() {
				@Override
				public Optional<Exception> login(String baseURL, String username, String password) {
					// The client is created first, so a bad URL or credentials leave the dialog
					// open with the returned exception. On success the dialog is hidden, the URL
					// is saved as the last one used, and the credentials are read back from the
					// dialog and stored. Variant-set selection runs next, and errors raised during
					// it are still returned even though the dialog is already hidden.
					try {
						brapiClient = BrapiClient.create(baseURL, username, password);
					
						loginDialog[0].setVisible(false);
						SnpViewerProperties.getInstance().setLastBrapiUrl(baseURL);
						userCred = Pair.of(loginDialog[0].getUsername(), loginDialog[0].getPassword());
						return runBrapiActions();
					
					} catch (NotABrapiServerException | LackingValidCredentialException
							| IOException | URISyntaxException
							e)  {
						
						return Optional.of( e );
					}
				}
			};
			
			loginDialog[0] = new LoginDialog(parentFrame, "Login to BrAPI server", 
					urlsProvider, cancelAction, loginAction);
			// Pre-fills the dialog from the previous successful login, if there was one.
			if(userCred != null ) {
				loginDialog[0].setCredentials(userCred.getFirst(), userCred.getSecond());
			}
			loginDialog[0].setVisible(true);
		}
	};

	private Action settingsAction = new AbstractAction("Settings...") {

		private static final long serialVersionUID = 1L;

		// Only shows an information message and changes no settings.
		@Override
		public void actionPerformed(ActionEvent e) {
			MsgBox.info(SNP_ViewerUIPanel.this, "NYI", "Settings");
		}
		
	};
	
	private Image iconImage;
	private final JLabel statusInfoLine = new JLabel();
	private final JMenu recentFiles = new JMenu("Recent Files");
	private final JSplitPane mainSplitPane;
	/**
	 * Called by setMarkerFile only when the loaded MarkerData reference actually changes.
	 */
	private final Consumer<MarkerData> onMarkerFileChanged;
	/**
	 * Shared runner for file loading and export tasks.
	 */
	private final BackgroundRunner backgroundRunner;
	private final String appTitle;

	/**
	 * These two suppliers give DualMarkerSamplePanel the filter currently selected in each filter
	 * panel, read at call time.
	 */
	private Supplier<MetaDataFilter> currentlySelectedMarkerFilterSupplier = new Supplier<MetaDataFilter>() {
		@Override
		public MetaDataFilter get() {
			return markerMetaDataFilterPanel.getCurrentlySelectMetaDataFilter();
		}
	};

	private Supplier<MetaDataFilter> currentlySelectedSampleFilterSupplier = new Supplier<MetaDataFilter>() {
		@Override
		public MetaDataFilter get() {
			return sampleMetaDataFilterPanel.getCurrentlySelectMetaDataFilter();
		}
	};

	/**
	 * The currently loaded data, or null when no file is shown. It is replaced only through
	 * setMarkerFile.
	 */
	private MarkerData<?, ?> markerData;
	private final RecentFilesManager recentFilesManager;
	
    /**
     * Both filter panels already exist when the body runs. The windows manager is built and
     * registered with the mediator before dualMarkerSamplePanel, so until that assignment the
     * limits providers return empty maps and the selection handlers do nothing.
     */
    public SNP_ViewerUIPanel(
            Frame parentFrame,
            String appTitle,
            BackgroundRunner br, 
            Runnable rebuildGridCallable, 
            RecentFilesManager rfm, 
            Consumer<MarkerData> mfc) 
    {
        super(new BorderLayout());
    
        this.parentFrame = parentFrame;
        this.appTitle = appTitle;
    
        backgroundRunner = br;
        recentFilesManager = rfm;
        onMarkerFileChanged = mfc;
        
        this.markerAndSampleWindowsManager = 
                new DataChartMarkerAndSampleWindowsManager(
                        rebuildGridCallable,
                        this, 
                        markerFileMediator.createMarkerMetaDataCourier(),
                        markerFileMediator.createSampleMetaDataCourier()
                        ,markerMetaDataFilterPanel, sampleMetaDataFilterPanel
                    ) 
                    {
                // Unchecks all meta data in the dual panel before the windows close. It reads
                // dualMarkerSamplePanel, so it must not be triggered before that field is assigned
                // below.
                protected void closeMetaDataWindowsAllWindows() {
                    dualMarkerSamplePanel.uncheckAllMetaData();
                    super.closeMetaDataWindowsAllWindows();
                    }
                };
        
        markerFileMediator.addMetaDataChangedListener(markerAndSampleWindowsManager);
        markerFileMediator.addDualMarkerAndSampleFiltersChangedListener(markerAndSampleWindowsManager);
        
        dualMarkerSamplePanel = new DualMarkerSamplePanel(
                markerAndSampleWindowsManager,
                markerFileMediator,
                markerMetaDataNameValueProvider,
                sampleMetaDataNameValueProvider,
                markerMetaDataChartInteractionSupplier,
                markerMetaDataListInteractionSupplier,
                sampleMetaDataChartInteractionSupplier,
                sampleMetaDataListInteractionSupplier,
                chosenIncludedMarkersAndSamples,
                currentlySelectedMarkerFilterSupplier,
                currentlySelectedSampleFilterSupplier
                
                );

        // Two images are loaded, and the first one (SNP_48) becomes the panel's icon and the drop
        // prompt's icon.
        List<Image> iconImages = Arrays.asList(SnpImages.Id.SNP_48, SnpImages.Id.SNP_64).stream()
                .map(id -> SnpImages.getImage(id))
                .collect(Collectors.toList());
        if (! iconImages.isEmpty()) {
            iconImage = iconImages.get(0);
            noFilePanel.setIcon(new ImageIcon(iconImage));
        }
        
        // Builds the recent-files menu from the manager's stored paths before any file is opened.
        initialiaseRecentFilesMenu();
        
        dualMarkerSamplePanel.setTransferHandler(flth);
        noFilePanel.setTransferHandler(flth);

        cardPanel.add(noFilePanel, CARD_NO_FILE);
        cardPanel.add(new JLabel("Loading..."), CARD_LOADING);
        
        cardPanel.add(dualMarkerSamplePanel, CARD_HAVE_FILE);
        cardLayout.show(cardPanel, CARD_NO_FILE);
        
        // The filter area holds both filter panels as cards. The tab listener shows the marker
        // panel for the MARKERS view and the sample panel for any other view.
        JPanel filterPanel = new JPanel(new CardLayout());
        filterPanel.add(markerMetaDataFilterPanel, MARKER);
        filterPanel.add(sampleMetaDataFilterPanel, SAMPLE);
        
     	dualMarkerSamplePanel.addSampleMarkerTabChangeListener(new Consumer<DualMarkerSamplePanel.View>() {
			@Override
			public void accept(com.evlarix.kdxplore.dartviewer.DualMarkerSamplePanel.View t) {
				CardLayout cardLayout = (CardLayout) filterPanel.getLayout();

				if(t.equals(com.evlarix.kdxplore.dartviewer.DualMarkerSamplePanel.View.MARKERS)) {
					cardLayout.show(filterPanel, MARKER);
				} else {
					cardLayout.show(filterPanel, SAMPLE);
				}
			}
		});
        
        // A resize weight of 0 gives all extra height to the bottom component, the filter panel,
        // and leaves the viewer area at its preferred size.
        mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, cardPanel, filterPanel);
        mainSplitPane.setResizeWeight(0.0);
        add(mainSplitPane, BorderLayout.CENTER);
        
        add(statusInfoLine, BorderLayout.SOUTH);
        // The status line shows the monitor's memory usage text each time the monitor reports a
        // change.
        MemoryUsageMonitor mum = new MemoryUsageMonitor();
        mum.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                statusInfoLine.setText(mum.getMemoryUsage());
            }
        });
        
        // The filter panels are registered as meta-data listeners last, once every other part of
        // the panel is wired.
        markerFileMediator.addMarkerMetaDataChangeListener(markerMetaDataFilterPanel);
        markerFileMediator.addSampleMetaDataChangeListener(sampleMetaDataFilterPanel);
    }

    /**
     * Throws if no file is loaded. The existing meta data is captured before the chooser opens. A
     * null result from the import dialogue imports nothing. An IOException is printed and the
     * import is dropped. isMarker picks which calculated-name provider the dialogue uses.
     */
    private void runImportMetaData(
            final Consumer<MetaData[]> importMetaDataConsumer,
            final Supplier<MetaData[]> getExistingMetaDataSupplier,
            final boolean isMarker)
    {
        
        if(markerData == null) {
            throw new RuntimeException("No Marker file not loaded");
        }
        
        final MetaData[] existingMetaData  = getExistingMetaDataSupplier.get(); 
         
        Consumer<File> fileConsumer = (file) -> {
            try {
                MetaData[] newMetaData = ImportMetaDataDialogue.getNewMetaData(
                        getMainFrame(), 
                        existingMetaData, 
                        file,
                        isMarker
                            ? markerData.getCalculatedMarkerMetadataNameProvider()
                            : markerData.getCalculatedSampleMetadataNameProvider());
                if(newMetaData != null) {
                    importMetaDataConsumer.accept(newMetaData);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            
        };
        
        // The chooser starts in the loaded file's folder and hands the chosen file to
        // fileConsumer.
        Util.chooseCsvFile(
                "Choose file to import...", 
                getMainFrame(), 
                fileConsumer, 
                markerData.getParentFile());
    }
    
    public JFrame getMainFrame() {
    	return dualMarkerSamplePanel.getMainFrame();
    }
    
    /**
     * Passing null also clears the loaded file, through setMarkerFile(null).
     */
    public void setMainFrame(JFrame f) {
    	dualMarkerSamplePanel.setMainFrame(f);
        if (f == null) {
            setMarkerFile(null);
        }
    }

	public Action getSettingsAction() {
		return settingsAction;
	}
    
    public Action getOpenFileAction() {
    	return openFileAction;
    }

/********************************
    Brapi
 ********************************/
	public Action getOpenBrapiApiAction() {
		return openBrapiAction;
	}
	
	public JMenu getRecentFilesMenu() {
		return recentFiles;
	}

	private void initialiaseRecentFilesMenu() {
		List<String> paths = recentFilesManager.getOpenedFiles();
		repopulateRecentFilesMenu(paths);
	}

	/**
	 * The menu is rebuilt from scratch on every call. The label is the parent folder name plus the
	 * file name, so "/data/run1/snps.csv" shows as "run1" + File.separator + "snps.csv", and the
	 * tooltip holds the full path.
	 */
	private void repopulateRecentFilesMenu(List<String> paths) {
		recentFiles.removeAll();
		for (String p : paths) {
			File file = new File(p);
		    
			Action action = new AbstractAction(file.getParentFile().getName() + File.separator + file.getName()) {
				private static final long serialVersionUID = 1L;
	
				@Override
				public void actionPerformed(ActionEvent e) {
					// Shift-click opens the containing folder instead of the file
					if (0 != (ActionEvent.SHIFT_MASK & e.getModifiers())) {
						// If the desktop cannot open the folder, the IOException message is shown
						// in a warning with the folder path.
						Desktop desktop = Desktop.getDesktop();
						try {
							desktop.open( file.getParentFile() );
						} catch (IOException e1) {
							MsgBox.warn(SNP_ViewerUIPanel.this, file.getParent() + "\n" + e1.getMessage(),
									"Unable to open folder");
						}
					}
					else {
						doOpenMarkerFile(file);
					}
				}
			};
			action.putValue(AbstractAction.SHORT_DESCRIPTION, p);
			
			recentFiles.add(action);
		}
	}
	
	public Image getIconImage() {
	    return iconImage;
	}
	
	/**
	 * Adds the imported columns to the loaded file, then notifies the mediator so that registered
	 * meta-data listeners refresh. The original marker meta data is passed to the import dialogue
	 * as the existing set.
	 */
	private final Action importAdditionMarkerMetaDataAction = new AbstractAction("Additional Marker Meta Data") {
	    private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {

                Consumer<MetaData[]> importMetaDataConsumer = 
                        (newMetaData) -> {
                            markerData.importMarkerMetaData(newMetaData);
                            markerFileMediator.notifyMetaDataChanged();
                            };
                
                Supplier<MetaData[]> getExistingMetaDataSupplier = 
                        () -> markerData.getOrigionalMarkerMetaData().stream().toArray(MetaData[]::new);
                
                runImportMetaData(importMetaDataConsumer, getExistingMetaDataSupplier, true); 
            }};
    /**
     * Sample counterpart of the marker import: it imports into the sample meta data and uses the
     * sample calculated-name provider.
     */
    private final Action importAdditionSampleMetaDataAction = new AbstractAction("Additional Sample Meta Data") {
        private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {

                Consumer<MetaData[]> importMetaDataConsumer = 
                        (metaData) -> {
                            markerData.importSampleMetaData(metaData);
                            markerFileMediator.notifyMetaDataChanged();
                            };
                
                Supplier<MetaData[]> getExistingMetaDataSupplier = 
                        () -> markerData.getOrigionalSampleMetaData().stream().toArray(MetaData[]::new);
                
                
                runImportMetaData(importMetaDataConsumer, getExistingMetaDataSupplier, false); 
    }};
    
    /**
     * One Megabyte 1048576 bytes
     */
    private static final double ONE_MEGABYTE = 1048576d;

    /**
     * Returns null when no file is loaded.
     */
    public MarkerData getMarkerData() {
        return markerData;
    }

	/**
	 * The changed flag works as follows: null to null is false, null to a file is true, the same
	 * reference again is false, and a different file or null after a file is true.
	 */
	private void setMarkerFile(MarkerData mf) {
	    boolean changed = false;
	    if (markerData == null) {
	        changed = (mf != null); 
	    }
	    else {
	        changed = (markerData != mf);
	    }
	    // Shut down before markerData is replaced, on every call, including when mf is null. The
	    // mediator then lets go of the old file, so the workers that the filter panels below
	    // restart do not scan it while the viewers are losing it.
	    markerFileMediator.shutdown();
	    // The mediator is detached here and only reattached at the end of the method, after the
	    // menus, filter panels and views have received the new file.
	    markerFileMediator.setMarkerFile(null);
	    markerData = mf;
	    if (changed) {
	        onMarkerFileChanged.accept(markerData);
	    }
		getDartviewMenu().setMarkerFile(mf);
		// Providers are regenerated from the new markerData, so they are null when the file is
		// cleared. The MarkerType consumers do nothing.
		markerMetaDataFilterPanel.setMetaDataFilterProvider(generateMarkerDataFilterProvider(), 
                new Consumer<MarkerType>() { public void accept(MarkerType t) { } }
		                );
		
		sampleMetaDataFilterPanel.setMetaDataFilterProvider(generateSampleDataFilterProvider(),
		        new Consumer<MarkerType>() { public void accept(MarkerType t) { } });
		
		// A null file clears the view and shows the drop prompt. Otherwise a report is printed to
		// standard output and the view is shown.
		if (markerData == null) {
		    dualMarkerSamplePanel.setMarkerFile(null);
		    cardLayout.show(cardPanel, CARD_NO_FILE);
		}
		else {
		    markerData.report(System.out, false);
			dualMarkerSamplePanel.setMarkerFile(markerData);
			cardLayout.show(cardPanel, CARD_HAVE_FILE);
		}

        // Reattaches the mediator only for a real file, and last, so its listeners see fully
        // updated panels.
        if (mf != null) {
            markerFileMediator.setMarkerFile(mf);
        }
	}
	
	/**
	 * toString returns only the name, so a Swing list or combo box holding Cells shows names,
	 * while getValue returns the paired value.
	 */
	static class Cell {
		private String name;
		private String value;
		Cell(String n, String v) {
			this.name = n;
			this.value = v;
		}
		public String toString() {
			return name;
		}
		public String getValue() {
			return value;
		}

	}

	/**
	 * Clears the current file first, which also shuts down the mediator, then shows the loading
	 * card. Loading continues on the background runner with three callbacks: cancellation,
	 * failure, and success, which records a recent file. A BadMarkerFileException raised at once
	 * restores the drop prompt and is rethrown unchecked.
	 */
	public void doOpenMarkerFile(final File file) 
	{
		setMarkerFile(null);
		
		cardLayout.show(cardPanel, CARD_LOADING);
		
		try {
			MarkerFileLoader.readMarkerFile(
					appTitle,
					file, 
					GuiUtil.getOwnerWindow(this),
					backgroundRunner,
					(ce) -> handleCancellation(ce),
					(t) -> { handleException(t); },
					
					(mf) -> handleMarkerFileLoaded(file, mf));
		} catch (BadMarkerFileException e) {
			cardLayout.show(cardPanel, CARD_NO_FILE);
			throw new RuntimeException(e);
		}
	}


	/**
	 * Same flow as opening a file, but reading from a BrAPI variant set. No recent-file entry is
	 * made, and any exception raised at once is rethrown unchecked after restoring the drop
	 * prompt.
	 */
	public void doOpenBrapiVariantSet(BrapiClient brapiClient, VariantSet variantSet )  {
		setMarkerFile(null);
		cardLayout.show(cardPanel, CARD_LOADING);
		
		try {
			MarkerFileLoader.readBrapiVariantSet(appTitle, brapiClient, variantSet, 
					GuiUtil.getOwnerWindow(this), backgroundRunner, 
					(ce) -> handleCancellation(ce),
					(t) -> { handleException(t); },
					
					(mf) -> handleMarkerFileLoaded(mf));
		} catch (Exception e) {
			cardLayout.show(cardPanel, CARD_NO_FILE);
			throw new RuntimeException(e);
		}
	}
	/**
	 * Times an explicit garbage-collection request and prints the used heap in megabytes. For
	 * example, 52428800 used bytes prints as 50.000 MB.
	 */
	private static void do_gc() {
	    Runtime rt = Runtime.getRuntime();
	    long millis = System.currentTimeMillis();
	    rt.gc();
	    millis = System.currentTimeMillis() - millis;
	    long memory = rt.totalMemory() - rt.freeMemory();
        System.out.println(String.format("Memory usage after GC: %.3f MB in %d millis", 
                ((double) memory) / ONE_MEGABYTE, millis));
	}

    /**
     * These two methods return null when no file is loaded, and setMarkerFile passes that null to
     * the filter panels when it clears them.
     */
    public MetaDataFilterProvider generateMarkerDataFilterProvider() {
        return (markerData== null) ? null : new MarkerDataFilterProvider(markerData);
    }
    
    public MetaDataFilterProvider generateSampleDataFilterProvider() {
        return (markerData== null) ? null : new SampleDataFilterProvider(markerData);
    }

	
	/**
	 * The exception may be null, and its message is printed only when present. The drop prompt is
	 * always shown afterwards.
	 */
	public void handleCancellation(CancellationException ce) {
		if (ce != null) {
			System.out.println("Cancelled: " + ce.getMessage());
		}
		cardLayout.show(cardPanel, CARD_NO_FILE);
	}
	
	/**
	 * Cancellations are routed to handleCancellation. Any other failure shows the drop prompt and
	 * is rethrown wrapped, on whatever thread invokes this callback.
	 */
	public void handleException(Throwable t) {
		if (t instanceof CancellationException) {
			handleCancellation((CancellationException) t);
			return;
		}
		cardLayout.show(cardPanel, CARD_NO_FILE);
		throw new RuntimeException(t);
	}
	
	/**
	 * The file is added to the recent list only when loading produced data, and the updated list
	 * returned by the manager rebuilds the menu. A null result still goes to setMarkerFile, which
	 * shows the drop prompt.
	 */
	public void handleMarkerFileLoaded(final File file, MarkerData markerFile) {
		if (markerFile != null) {
			List<String> paths = recentFilesManager.addOpenedFile(file);
			repopulateRecentFilesMenu(paths);
		}
		setMarkerFile(markerFile);
	}
	
	/**
	 * This is called when loading from a BrAPI server
	 * @param markerFile
	 */
	public void handleMarkerFileLoaded(MarkerData markerFile) {
		// There is no local path to record, so only setMarkerFile is called.
		setMarkerFile(markerFile);
	}

	/**
	 * The menus belong to the windows manager, and setMarkerFile pushes each new file into them.
	 */
	public DartviewMenu getDartviewMenu() {
		return markerAndSampleWindowsManager.getMenus();
	}

	public Collection<DataChartPanel> getPanels() {
		return markerAndSampleWindowsManager.getPanels();
	}

    public Action getImportAdditionMarkerMetaDataAction() {
        return importAdditionMarkerMetaDataAction;
    }
    
    public Action getImportAdditionSampleMetaDataAction() {
        return importAdditionSampleMetaDataAction;
    }
    
    /**
     * Stops the mediator only. markerData and the views are left as they are.
     */
    public void shutdown() {
        markerFileMediator.shutdown();
    }
}
