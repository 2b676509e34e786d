/*
 * Asks the user to pick one item from a list in a modal OK/Cancel dialog that holds a combo box.
 * Off the Swing event thread, ask wraps itself in a Response, runs it on that thread with
 * invokeAndWait and then reads back the answer. The dialog is therefore always built on the event
 * thread.
 */
package com.evlarix.kdxplore.util;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OptionPaneDropDown {

	static public <E> E ask(List<E> values, String title, String label) {
		E result = null;
		if( EventQueue.isDispatchThread() ) {
			JPanel panel = new JPanel();
			panel.add( new JLabel(label) );
			DefaultComboBoxModel<E> model = new DefaultComboBoxModel<E>();
			for( E value : values ) {
				model.addElement( value );
			}
			JComboBox<E> comboBox = new JComboBox<E>( model );
			panel.add( comboBox );
			int iResult = JOptionPane.showConfirmDialog(null, panel, title, 
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Cancel or closing the dialog leaves the result null.
			switch( iResult ) {
			case JOptionPane.OK_OPTION:
				// Unchecked cast; the item comes from the model filled with values and is null if
				// the list was empty.
				result = (E) comboBox.getSelectedItem();
				break;
			}

		} else {
			Response<E> response = new Response<E>(values, title, label);
			try {
				SwingUtilities.invokeAndWait(response);
				result = response.getResponse();
			} catch (InterruptedException | InvocationTargetException ex) {
				// If interrupted or the dialog fails, the stack trace is printed and null is
				// returned.
				ex.printStackTrace();
			}
		}

		return result;
	}

	static public class Response<E> implements Runnable {
		private List<E> values;
		private E response;
		private final String title;
		private final String label;

		Response(List<E> values, String title, String label) {
			this.values = values;
			this.title = title;
			this.label = label;
		}

		@Override
		public void run() {
			// Runs on the event thread, so this call takes the direct dialog branch.
			response = ask(values, title, label);
		}

		public E getResponse() {
			return response;
		}
	}
}
