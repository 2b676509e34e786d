/*
 * Checks that genotypes exported by one GenotypeTransferHandler arrive in another handler's sink
 * through a simulated Swing drop. The source handler puts a Transferable on a private Clipboard.
 * That Transferable is then fed to the target panel's DropTarget through a dragEnter and a drop
 * event. Both events have their flavor queries, and the drop its transferable, overridden to
 * answer from the clipboard contents. The test skips itself when no display is present.
 */
package com.evlarix.kdxplore.gtools.dnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.evlarix.daldb.core.Genotype;
import com.evlarix.daldb.core.Specimen;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

import net.privozo.dnd.DropLocationInfo;

import org.junit.Assume;
import org.junit.Test;

public class GenotypeTransferHandlerTest {

	/**
	 * Minimal sink. getGenotypes hands back whatever list the test assigns to genotypes. A
	 * genotype drop records the component it was given and appends the list to dropped, so both
	 * can be compared after the drop.
	 */
	static class Sink implements GenotypeDndSourceSink {
		List<Genotype> genotypes;
		List<Genotype> dropped = new ArrayList<>();
		Component dropSource;

		public List<Genotype> getGenotypes(JComponent c) { return genotypes; }
		public List<Specimen> getSpecimens(JComponent c) { return null; }
		public void handleGenotypeDrop(Component source, List<Genotype> list, DropLocationInfo dli) {
			dropSource = source;
			dropped.addAll(list);
		}
		public void handleSpecimenDrop(Component source, List<Specimen> list, DropLocationInfo dli) { }
		public boolean isGenotypeOutput() { return true; }
	}

	@Test
	public void genotypesExportedFromOneComponentAreDroppedOnAnother() {
		// A drop needs Swing's drop target, which exists only with a display (CI runs xvfb).
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Genotype genotype = new Genotype();
		genotype.setGenotypeId(7);
		Sink from = new Sink();
		from.genotypes = Collections.singletonList(genotype);
		JPanel source = new JPanel();
		Clipboard clipboard = new Clipboard("test");
		// exportToClipboard has the handler create a Transferable for source and puts it on the
		// clipboard. getContents then returns that same object for the drop events to answer from.
		new GenotypeTransferHandler(from).exportToClipboard(source, clipboard, TransferHandler.COPY);
		Transferable t = clipboard.getContents(null);

		Sink to = new Sink();
		JPanel target = new JPanel();
		// Installing a TransferHandler gives a non-headless Swing panel a DropTarget.
		// getDropTarget therefore returns the target that routes events to this handler.
		target.setTransferHandler(new GenotypeTransferHandler(to));
		DropTarget dt = target.getDropTarget();
		int copy = DnDConstants.ACTION_COPY;
		// dragEnter is sent before drop, as in a real drag. Copy is both the source's allowed
		// action and the chosen one.
		dt.dragEnter(new DropTargetDragEvent(dt.getDropTargetContext(), new Point(1, 1), copy, copy) {
			public boolean isDataFlavorSupported(DataFlavor f) { return t.isDataFlavorSupported(f); }
			public DataFlavor[] getCurrentDataFlavors() { return t.getTransferDataFlavors(); }
		});
		dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), new Point(1, 1), copy, copy) {
			public boolean isDataFlavorSupported(DataFlavor f) { return t.isDataFlavorSupported(f); }
			public DataFlavor[] getCurrentDataFlavors() { return t.getTransferDataFlavors(); }
			public Transferable getTransferable() { return t; }
		});

		// Equal lists show that the single genotype with id 7 came through. assertSame shows the
		// sink receives the component dropped on, not the exporting panel, as its source.
		assertEquals(from.genotypes, to.dropped);
		assertSame(target, to.dropSource);
	}
}
