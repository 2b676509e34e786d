/*
 * Shows a modal list of check boxes, one per option, and collects the ticked options into a set
 * that the caller reads with getChosen after the dialog closes. Ticks update the set through a
 * shared item listener, which also disables OK while nothing is ticked. Cancel empties the set, so
 * an empty result stands for cancel as well as for no choice.
 */
package com.evlarix.kdxchange;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

public class ChooseMultipleDialog<T> extends JDialog {

	@SuppressWarnings("serial")
	private final Action okAction = new AbstractAction("\u2713") {
		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	};

	@SuppressWarnings("serial")
	private final Action cancelAction = new AbstractAction("\u2718") {
		@Override
		public void actionPerformed(ActionEvent e) {
			chosen.clear();
			dispose();
		}
	};

	private final Map<JCheckBox,T> optionByCheckBox = new HashMap<>();

	private final Set<T> chosen = new HashSet<>();
	
	private ItemListener itemListener = new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent e) {
			T option = optionByCheckBox.get(e.getSource());
			if (option != null) {
				JCheckBox cb = (JCheckBox) e.getSource();
				if (cb.isSelected()) {
					chosen.add(option);
				}
				else {
					chosen.remove(option);
				}
				okAction.setEnabled(! chosen.isEmpty());
			}
		}
	};

	public ChooseMultipleDialog(Window owner, String title, List<T> options) {
		this(owner, title, t -> t.toString(), options);
	}
	public ChooseMultipleDialog(Window owner, String title,
			Function<T,String> namer, 
			List<T> options)
	{
		super(owner, title, ModalityType.APPLICATION_MODAL);

		Box optionsBox = Box.createVerticalBox();
		
		for (T option :  options) {
			// A null namer falls back to toString, and an option whose name comes out null gets no
			// check box and can never be chosen.
			String cbTitle = namer == null ? option.toString() : namer.apply(option);
			if (cbTitle != null) {
				JCheckBox checkbox = new JCheckBox(cbTitle);
				checkbox.addItemListener(itemListener);
				optionByCheckBox.put(checkbox, option);
				optionsBox.add(checkbox);
			}
		}

		Box buttons = Box.createHorizontalBox();
		buttons.add(new JButton(cancelAction));
		buttons.add(Box.createHorizontalStrut(8));
		buttons.add(new JButton(okAction));
		buttons.add(Box.createHorizontalGlue());

		Container cp = getContentPane();
		cp.add(new JScrollPane(optionsBox), BorderLayout.CENTER);
		cp.add(buttons, BorderLayout.SOUTH);

		pack();
	}
	
	@Override
	public void setVisible(boolean b) {
		if (b) {
			chosen.clear();
			for (Map.Entry<JCheckBox,T> entry : optionByCheckBox.entrySet()) {
				if (entry.getKey().isSelected()) {
					chosen.add(entry.getValue());
				}
			}
		}
		super.setVisible(b);
	}

	/**
	 * Unticks every box, then ticks the boxes for the given options, skipping options that have no
	 * box. Each setSelected also fires the item listener, so the set is cleared and refilled
	 * explicitly to end up matching the ticks.
	 */
	public void setChosenOptions(Iterable<T> options) {
		Map<T, JCheckBox> cbByOption = new HashMap<>();
		for (JCheckBox cb : optionByCheckBox.keySet()) {
			T option = optionByCheckBox.get(cb);
			cbByOption.put(option, cb);
			cb.setSelected(false);
		}

		chosen.clear();
		for (T option : options) {
			JCheckBox cb = cbByOption.get(option);
			if (cb != null) {
				cb.setSelected(true);
				chosen.add(option);
			}
		}
	}

	/**
	 * Returns the live set, not a copy, so later changes to the boxes show through.
	 */
	public Set<T> getChosen() {
		return chosen;
	}
}
