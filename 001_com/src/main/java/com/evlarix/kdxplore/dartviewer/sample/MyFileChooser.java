/*
 * File chooser that asks before overwriting an existing file in a save dialog. Its static
 * saveAsPNG runs such a dialog with a forced .png name, passes the chosen file to a
 * caller-supplied writer, then offers to open the file.
 */
package com.evlarix.kdxplore.dartviewer.sample;

import com.evlarix.kdxplore.dartviewer.SnpImages;
import com.evlarix.kdxplore.dartviewer.util.FilenameUtils;

import java.awt.Component;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class MyFileChooser extends JFileChooser {

	public MyFileChooser(File f) {
		super(f);
	}
	
	public MyFileChooser() { }
    
	@Override
    public void approveSelection(){
        File f = getSelectedFile();
        // Open dialogs and new files skip the question. Choosing No, or closing the prompt, keeps
        // the chooser open for another name; Cancel closes the chooser as cancelled.
        if (f.exists() && getDialogType() == SAVE_DIALOG){
            int result = JOptionPane.showConfirmDialog(this,"The file exists, overwrite?","Existing file", JOptionPane.YES_NO_CANCEL_OPTION);
            switch(result){
                case JOptionPane.CLOSED_OPTION:
                	return; 
                case JOptionPane.YES_OPTION:
                    super.approveSelection();
                    return;
                case JOptionPane.NO_OPTION:
                    return;
                case JOptionPane.CANCEL_OPTION:
                    cancelSelection();
                    return;
            }
        }
        super.approveSelection();
    }
    
    
    static public void saveAsPNG(Component parent, File defaultFilename, Consumer<File> consumer) throws IOException {
		
		JFileChooser fileChooser = new MyFileChooser(defaultFilename.getParentFile()) {
			private static final long serialVersionUID = 1L;
			// The extension is added first so that the overwrite check in super.approveSelection
			// tests the name that will actually be written.
			public void approveSelection() {
				File selectedFile = getSelectedFile();
				String name = selectedFile.getName();
				if (! FilenameUtils.getExtension(name).equalsIgnoreCase("png")) {
					// Appends to the whole name, so any other extension stays in front of .png.
					setSelectedFile(new File(selectedFile.getParentFile(), name+".png"));
				}
				super.approveSelection();
			}
		};
		
		fileChooser.setDialogTitle("Save image as...");
		
		String savedGenotypicMapFilename = defaultFilename.getName();
		
		// A bare name fills the name field and keeps the directory given to the constructor.
		fileChooser.setSelectedFile(new File(savedGenotypicMapFilename));
		
		int userSelection = fileChooser.showSaveDialog(parent);

		if (userSelection == JFileChooser.APPROVE_OPTION) {
		    File file = fileChooser.getSelectedFile();
		    // The consumer does the writing; this method only picks the file.
		    consumer.accept(file);
		    
		    String[] buttons = { "OK", "Open" };
		    Icon icon = new ImageIcon(
		    		SnpImages.getImage(SnpImages.Id.SAMPLE_VIEW_24)
		    		);
			
			int returnValue = JOptionPane.showOptionDialog(parent, 
			        "File saved as:\n" + file.getPath(), 
			        "Saved", 
			        JOptionPane.YES_NO_CANCEL_OPTION, 
			        JOptionPane.ERROR_MESSAGE,
			        icon,
			        buttons,
			        buttons[0]);

			// Index 1 is the Open button. OK or closing the message returns without opening, and
			// an IOException from opening reaches the caller.
			if (returnValue==1) {
				Desktop.getDesktop().open(file);
			}
		}
	}
    

}
