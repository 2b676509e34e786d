/*
 * Modal dialog for choosing a sort order and a metadata column to sort by. The caller builds and
 * shows it, then reads result once it closes: a pair of the choices after OK, or null after Cancel
 * or after closing the window. The radio buttons and the list each update the current choice and
 * then call updateOkAction.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.SortOrder;
import com.evlarix.kdxplore.dartviewer.metadata.MetaData;
import com.evlarix.util.Pair;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ChooseMetaDataDialog extends JDialog
{
	/**
	 * Choices as they were at construction, used only to decide whether OK is enabled.
	 */
	private SortOrder initialSortOrderChoice;
	private MetaData initialSortUsingChoice;
	
	/**
	 * Current choices. The metadata choice is null while nothing in the list is selected, and OK
	 * passes it on as it is.
	 */
	private SortOrder sortOrderChoice;
	private MetaData sortUsingChoice;
	private final JList<MetaData> mmdList;

	public Pair<SortOrder,MetaData> result;
	
	private final Action okAction = new AbstractAction("Ok") {
		public void actionPerformed(ActionEvent e) {
			result = new Pair<SortOrder,MetaData>(sortOrderChoice, sortUsingChoice);
			dispose();
		}
	};
	
	private final Action cancelAction = new AbstractAction("Cancel") {
		public void actionPerformed(ActionEvent e) {
			result = null;
			dispose();
		}
	};

	ChooseMetaDataDialog(Window owner, SortOrder soInput, MetaData mmdInput, List<MetaData> metaData) {
		super(owner,"Select Sort Order & MetaData", Dialog.ModalityType.APPLICATION_MODAL);

		sortOrderChoice = soInput;

		initialSortOrderChoice = sortOrderChoice;
		initialSortUsingChoice = mmdInput;
		

		// Lets the single shared listener map a clicked button back to its SortOrder.
		Map<JRadioButton,SortOrder> soByRb = new HashMap<>();

		ActionListener rbListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sortOrderChoice = soByRb.get(e.getSource());
				updateOkAction();
			}
		};

		Box rButtons = Box.createHorizontalBox();
		ButtonGroup bg = new ButtonGroup();
		for (SortOrder so : SortOrder.values()) {
			JRadioButton rb = new JRadioButton(so.toString(), (so == sortOrderChoice));
			bg.add(rb);
			rButtons.add(rb);
			rb.addActionListener(rbListener);
			soByRb.put(rb, so);
		}
		
		Box buttons = Box.createHorizontalBox();
		buttons.add(Box.createHorizontalGlue());
		buttons.add(new JButton(cancelAction));
		buttons.add(new JButton(okAction));
		
		mmdList = new JList<MetaData>(
				metaData.toArray(new MetaData[metaData.size()]));
		mmdList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mmdList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events of a drag and acts only on the settled selection.
				if (! e.getValueIsAdjusting()) {
					sortUsingChoice = mmdList.getSelectedValue();
					updateOkAction();
				}
			}
		});
		// This fires the listener only if it changes the selection, so sortUsingChoice is set only
		// when mmdInput is in the list.
		mmdList.setSelectedValue(initialSortUsingChoice, true);
		// Forced off so the dialog opens with OK disabled whether or not the listener ran.
		okAction.setEnabled(false);
		
		Container cp = getContentPane();
		cp.add(rButtons, BorderLayout.NORTH);
		cp.add(new JScrollPane(mmdList), BorderLayout.CENTER);
		cp.add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * Example: changing only the sort order enables OK, and changing it back disables it again.
	 * Objects.equals lets either metadata choice be null.
	 */
	protected void updateOkAction() {
		boolean enable = true;
		if (sortOrderChoice.equals(initialSortOrderChoice)
				&& Objects.equals(sortUsingChoice, initialSortUsingChoice)) {
			enable = false;
		}
		okAction.setEnabled(enable);
	}

	

}
