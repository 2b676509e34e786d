/*
 * Swing transfer handler that moves genotype and specimen lists between components through a
 * GenotypeDndSourceSink, and can pass plain text to a StringDrop. On export, the sink's
 * isGenotypeOutput decides whether a GenotypeTransferable or a SpecimenTransferable is built. On
 * import, canImport accepts a drop only when a known flavor is offered and a drop action can be
 * chosen. importData repeats that check before dispatching to the genotype, specimen or string
 * path. Each helper returns null on success or a reason string, and importData reports success
 * only when that reason is null.
 */
package com.evlarix.kdxplore.gtools.dnd;

import com.evlarix.daldb.core.Genotype;
import com.evlarix.daldb.core.Specimen;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import net.privozo.dnd.DropLocationInfo;
import net.privozo.dnd.StringDrop;

public class GenotypeTransferHandler extends TransferHandler {

	/**
	 * Wraps the TransferHandler action constants so that a source's action mask can be matched to
	 * a single action.
	 */
	public enum SourceAction 
	{
		COPY(TransferHandler.COPY),
		MOVE(TransferHandler.MOVE),
		COPY_OR_MOVE(TransferHandler.COPY_OR_MOVE),
		LINK(TransferHandler.LINK);
		
		public final int actionCode;
		
		SourceAction(int c) { this.actionCode = c; }
		
		public static SourceAction lookup(int sourceDropActions) {
		    SourceAction result = null;
			for (SourceAction a : SourceAction.values()) {
				// A constant matches only when all of its bits are in the mask, and values are
				// tried in declared order. So any mask containing COPY yields COPY, MOVE|LINK
				// yields MOVE, and a mask of 0 yields null.
				if ((a.actionCode & sourceDropActions) == a.actionCode) {
					result = a;
					break;
				}
			}
			return result;
		}
	}

	/**
	 * True only when the system property of this name is "true", e.g.
	 * -DGenotypeTransferHandler.DEBUG=true; it only turns on console tracing.
	 */
	private static final boolean DEBUG = Boolean.getBoolean("GenotypeTransferHandler.DEBUG");

	private final GenotypeDndSourceSink genotypeDndSourceSink;
	/**
	 * Optional; when null, text flavors are refused and the string import path is never taken.
	 */
	private final StringDrop stringDrop;

	public GenotypeTransferHandler(GenotypeDndSourceSink ss) {
		this( ss, null);
	}
	
	public GenotypeTransferHandler(GenotypeDndSourceSink ss,
	                               StringDrop stringDrop) 
	{
		this.genotypeDndSourceSink = ss;
		this.stringDrop = stringDrop;
	}
	
	/**
	 * Builds the drag payload from the component's selection as the sink returns it; if the sink
	 * returns null, null is returned and nothing is exported.
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		Transferable result = null;
		if (genotypeDndSourceSink.isGenotypeOutput()) {
			List<Genotype> genotypes = genotypeDndSourceSink.getGenotypes(c);
			if (genotypes != null) {
				result = new GenotypeTransferable(genotypes);
				if (DEBUG) {
					System.out.println("GTH: createTransferable: created " + genotypes.size());
				}
			}
		}
		else {
			List<Specimen> specimens = genotypeDndSourceSink.getSpecimens(c);
			if (specimens != null) {
				result = new SpecimenTransferable(specimens);
				if (DEBUG) {
					System.out.println("GTH: createTransferable: created " + specimens.size());
				}
			}
		}
		return result;
	}
	
	/**
	 * Accepts the two genotype flavors, the two specimen flavors, or plain text when a StringDrop
	 * is configured; any other flavor makes canImport reject a drop.
	 */
	protected boolean supportsDataFlavor(TransferSupport support) {
		if (support.isDataFlavorSupported(GenotypeTransferable.GENOTYPE_FLAVOR)) {
			if (DEBUG) System.err.println("GTH.supports GENOTYPE_FLAVOR");
			return true;
		}
		
		if (support.isDataFlavorSupported(GenotypeTransferable.LOCAL_GENOTYPE_FLAVOR)) {
			if (DEBUG) System.err.println("GTH.supports LOCAL_GENOTYPE_FLAVOR");
			return true;
		}
		
		if (support.isDataFlavorSupported(SpecimenTransferable.SPECIMEN_FLAVOR)) {
			if (DEBUG) System.err.println("GTH.supports SPECIMEN_FLAVOR");
			return true;
		}
		
		if (support.isDataFlavorSupported(SpecimenTransferable.SPECIMEN_LOCAL_FLAVOR)) {
			if (DEBUG) System.err.println("GTH.supports SPECIMEN_LOCAL_FLAVOR");
			return true;
		}
		if (stringDrop != null && support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			if (DEBUG) System.err.println("GTH.supports DataFlavor.stringFlavor");
			return true;
		}

		if (DEBUG) System.err.println("GTH.supporsDataFlavor !! FALSE !!");
		return false;
	}
	
	/**
	 * Drags started from components that use this handler offer copy only.
	 */
	@Override
	public int getSourceActions(JComponent c) {
		return COPY;
	}
	
	/**
	 * For a drop, needs a supported flavor and a source action mask that lookup can map, and it
	 * sets the drop action to that match as a side effect; for a paste it depends only on whether
	 * a StringDrop exists.
	 */
	@Override
	public boolean canImport(TransferSupport support) {
	    boolean result = false;
	    
		if (support.isDrop()) {
			if (DEBUG) System.err.println("GTH: isDrop");
			if (supportsDataFlavor(support)) {
				int sourceDropActions = support.getSourceDropActions();
				if (DEBUG) {
					StringBuilder sb = new StringBuilder();
					sb.append("GTH: dataFlavor supported, sourceDropActions=")
					  .append(Integer.toBinaryString(sourceDropActions));
					if (0 != (COPY & sourceDropActions)) sb.append(" COPY");
					if (0 != (LINK & sourceDropActions)) sb.append(" LINK");
					if (0 != (MOVE & sourceDropActions)) sb.append(" MOVE");
					System.err.println(sb.toString());
				}
				SourceAction sourceDropAction = SourceAction.lookup(sourceDropActions);
				if (sourceDropAction != null) {
					if (DEBUG) {
						System.err.println("GTH: sourceDropAction=" + sourceDropAction);
						System.err.println(" !!! calling support.setDropAction(" + sourceDropAction.actionCode + ")");
					}
					support.setDropAction(sourceDropAction.actionCode);
					result = true;
				}
				else if (DEBUG) {
					System.err.println("GTH: sourceDropActions=" + Integer.toBinaryString(sourceDropActions) + " is NOT supported");
				}
			}
		}
		else {
		    // A non-drop import such as a paste can only be handled as text.
		    result = (stringDrop != null);
		    if (DEBUG) System.err.println("GTH: stringDrop " + (result ? "SUPPORTED" : "NOT SUPPORTED" ));
		}
		
		if (DEBUG) {
			System.err.println("GTH.canImport: returning " + result);
		}
		
		return result;
	}
	
	/**
	 * Reads the text payload and hands it to the StringDrop. The drop location is null for a
	 * paste, and a flavor or I/O failure is returned as a reason instead of being thrown.
	 */
	private String doStringDrop(final TransferSupport support) {
		String whynot = null;
		
		try {
			DropLocationInfo dli = null;
			if (support.isDrop()) {
				dli = new DropLocationInfo(support);
			}
			final String data = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
			
			stringDrop.dropString(support.getComponent(), data, dli);
		}
		catch (UnsupportedFlavorException e) {
			whynot = e.getClass().getSimpleName() + " " + e.getMessage();
		} catch (IOException e) {
			whynot = e.getClass().getSimpleName() + " " + e.getMessage();
		}
		
		return whynot;
	}

	@SuppressWarnings("unchecked")
	private String doGenotypeDrop(TransferSupport support) {
		// Copies the dropped genotypes into a new list before passing them to the sink, so the
		// sink never receives the list held by the transferable. A failed cast or read is returned
		// as a reason.
		DropLocationInfo dli = new DropLocationInfo(support);
		List<Genotype> dropped = new ArrayList<>();
		String whynot;

		try {
			Transferable t = support.getTransferable();
			if (t.isDataFlavorSupported( GenotypeTransferable.GENOTYPE_FLAVOR )) 
			{
				List<Genotype> list = (List<Genotype>) t.getTransferData( GenotypeTransferable.GENOTYPE_FLAVOR );
				dropped.addAll(list);
				
				whynot = "genotypeDrop.handleDrop failed";
				genotypeDndSourceSink.handleGenotypeDrop(support.getComponent(), dropped, dli);
				whynot = null;
			}
			else {
				whynot = "Not GENOTYPE_FLAVOR for doGenotypeDrop";
			}
			
		} 
		catch (ClassCastException e) {
		    whynot = e.getClass().getSimpleName() + " " + e.getMessage();
		}
		catch (UnsupportedFlavorException e) {
		    whynot = e.getClass().getSimpleName() + " " + e.getMessage();
		}
		catch (IOException e) {
		    whynot = e.getClass().getSimpleName() + " " + e.getMessage();
		}

		return whynot;
	}
	
	@SuppressWarnings({ "unchecked" })
	private String doSpecimenDrop(TransferSupport support) {
		DropLocationInfo dli = new DropLocationInfo(support);
		List<Specimen> dropped = new ArrayList<>();
		String whynot;

		try {
			Transferable t = support.getTransferable();
			if (t.isDataFlavorSupported( SpecimenTransferable.SPECIMEN_FLAVOR )) 
			{
				List<Specimen> list = (List<Specimen>) t.getTransferData( SpecimenTransferable.SPECIMEN_FLAVOR );
				dropped.addAll(list);
				
				whynot = "genotypeDrop.handleDrop failed";
				genotypeDndSourceSink.handleSpecimenDrop(support.getComponent(), dropped, dli);
				whynot = null;
			}
			else {
				whynot = "Not GENOTYPE_FLAVOR for doGenotypeDrop";
			}
		} 
		catch (ClassCastException e) {
		    whynot = e.getClass().getSimpleName() + " " + e.getMessage();
		}
		catch (UnsupportedFlavorException e) {
		    whynot = e.getClass().getSimpleName() + " " + e.getMessage();
		}
		catch (IOException e) {
		    whynot = e.getClass().getSimpleName() + " " + e.getMessage();
		}

		return whynot;
	}
	
	@Override
	public boolean importData(TransferSupport support) {
		if (DEBUG) {
			System.err.println("GTH.importData");
		}

		final boolean result;
		// canImport runs again here, which also sets the drop action before any data is read.
		if (!canImport(support)) {
		    result = false;
		}
		else {
		    String whynot = null;
		    if (support.isDrop()) {
		        Transferable t = support.getTransferable();
		        // Genotype data is tried before specimen data; text is tried only when neither is
		        // offered and the StringDrop recognises the target component.
		        if (t.isDataFlavorSupported( GenotypeTransferable.GENOTYPE_FLAVOR )) {
		            whynot = doGenotypeDrop(support);
		        }
		        else if (t.isDataFlavorSupported( SpecimenTransferable.SPECIMEN_FLAVOR)) {
		            whynot = doSpecimenDrop(support);
		        }
		        else {
		            Component c = support.getComponent();
		            whynot = "No importable data for this component";
		            if (stringDrop != null && stringDrop.hasComponent(c)) {
		                // Check for a String type
		                if (t.isDataFlavorSupported( DataFlavor.stringFlavor )) {
		                    whynot = doStringDrop(support);
		                }
		            }
		        }
		    }
		    else {
		        // canImport already returned false when stringDrop is null, so it is non-null on
		        // this branch.
		        whynot = stringDrop.hasComponent(support.getComponent())
		                ? doStringDrop(support) : "No importable data for this component";
		    }
		    
		    // Any reason string, including the default one set above, means the import failed.
		    result = whynot == null;
		}

		if (DEBUG) {
			System.err.println("GTH.importData returning " + result);
		}
		return result;
	}
}
