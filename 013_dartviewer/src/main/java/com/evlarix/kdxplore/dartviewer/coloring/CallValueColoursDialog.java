/*
 * A modal dialog that shows each supplied colouring scheme as its own tab and lets the user pick
 * one. OK records the selected tab index, saves that scheme through SnpViewerProperties, and
 * closes the dialog. Cancel only closes it. The caller builds the dialog with the schemes and a
 * starting index, shows it, and after it returns reads getSelectedColorScheme. After Cancel, that
 * getter still returns the starting scheme.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import com.evlarix.kdxplore.dartviewer.SnpViewerProperties;
import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.NucleotideArrayData;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CallValueColoursDialog<MarkerNAD extends NucleotideArrayData<String>,SampleNAD extends NucleotideArrayData<String>> extends JDialog {
    
    private static final long serialVersionUID = 1L;

    private static final String TAB_VALUE = "Value";
    private static final String CANCEL = "Cancel";
    private static final String OK = "OK";

    private final Action cancelAction = new AbstractAction(CANCEL) {
        private static final long serialVersionUID = 1L;
        @Override
        public void actionPerformed(ActionEvent e) {
            dispose();
        }
    };
    
    private int selectedIdx;
    private final List<ColoringScheme<MarkerNAD, SampleNAD>> coloringSchemes;
    
    public CallValueColoursDialog(Window owner, List<ColoringScheme<MarkerNAD, SampleNAD>> coloringSchemes, int selectedIdx) {
        super(owner, "Choose Colours", ModalityType.APPLICATION_MODAL);
    
        // An empty list is rejected up front, because the constructor later selects a tab and the
        // getter indexes into the list.
        if (coloringSchemes.isEmpty()) {
            throw new RuntimeException("No coloring schemes provided");
        }
        
        // A negative starting index is clamped to the first scheme, so -1 opens on tab 0.
        this.selectedIdx = selectedIdx < 0 ? 0 : selectedIdx;
        this.coloringSchemes = coloringSchemes;
        
        JTabbedPane sp = new JTabbedPane();

        Box buttons = Box.createHorizontalBox();
        buttons.add( Box.createHorizontalStrut(10));
        buttons.add( Box.createHorizontalGlue() );
        buttons.add(new JButton( cancelAction ));
        buttons.add(new JButton(new AbstractAction(OK) {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(ActionEvent e) {
                // The tab index can be used as a list index because the tabs are added in list
                // order further down.
                int si = sp.getSelectedIndex();
                CallValueColoursDialog.this.selectedIdx = si;
                    
                ColoringScheme<MarkerNAD, SampleNAD> cs = coloringSchemes.get(si);
                // Any failure during saving is rethrown as an unchecked exception from the button
                // handler, so the dialog stays open.
                SnpViewerProperties.getInstance().saveCallValueColourMap(cs, (ex) -> {
                    throw new RuntimeException(ex);
                });

                CallValueColoursDialog.this.dispose();
            }
        }) );
        buttons.add( Box.createHorizontalStrut(10) );
    
        for (ColoringScheme<MarkerNAD, SampleNAD> coloringScheme : coloringSchemes) {
            // Each scheme is itself a JPanel, so it serves directly as the tab content, with its
            // title as the tab label.
            sp.add(coloringScheme.getTitle(), coloringScheme);
        }
        sp.setSelectedIndex(this.selectedIdx);
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(sp, BorderLayout.CENTER);
        mainPanel.add(buttons, BorderLayout.SOUTH);
        
        mainPanel.setName(TAB_VALUE);
        add(mainPanel);
        
        pack();
    }

    /**
     * This returns the scheme last confirmed with OK, or the starting one if OK was never pressed.
     */
    public ColoringScheme<MarkerNAD, SampleNAD> getSelectedColorScheme() {
        return coloringSchemes.get(selectedIdx);
    }

}
