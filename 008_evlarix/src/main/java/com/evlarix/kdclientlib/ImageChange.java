/*
 * A Swing tool for replacing the client's built-in images by hand. Every ImageId resource that
 * loads gets a panel keyed by its resource name, and its pixel size is recorded. The left pane
 * shows one resource at a time. The right pane lists every readable image file found under the
 * input directory as a filterable 20x20 thumbnail. Clicking a thumbnail writes that file as a PNG
 * into the output directory, resized to the current resource's size and named after the resource,
 * then advances to the next resource; Skip advances without writing. All state is static, and
 * next() must not run before initImagesByFileName has filled imagesToChange.
 */
package com.evlarix.kdclientlib;

import com.evlarix.util.ImageId;
import com.evlarix.util.KDClientUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.privozo.ui.widget.PromptTextField;

public class ImageChange {

	private static JFrame mainFrame = new JFrame();
	private static JPanel leftPanel = new JPanel(new BorderLayout());
	private static JPanel rightPanel = new JPanel(new BorderLayout());
	
	/**
	 * Fixed absolute locations: main creates outputDir when it is absent and refuses to start
	 * unless inputDir is an existing directory.
	 */
	private static final File outputDir = new File("/Users/devuser/Desktop/outputs/");
	private static final File inputDir =  new File("/Users/devuser/git/Font-Awesome-SVG-PNG/black/png");
	
	/**
	 * Read by the filter runnable on every document change; its text is lowercased before
	 * matching.
	 */
	static PromptTextField filterField = new PromptTextField("Enter Filter");
	
	public static void main(String[] args) {
		
		// Creates the output directory when it is missing; if something that is not a directory
		// already exists at that path, startup stops.
		if(!outputDir.exists()) {
			outputDir.mkdir();
		} else if(!outputDir.isDirectory()) {
			throw new RuntimeException("You done goof'd!");
		}
		
		// The empty branch is the accepted case: inputDir must both exist and be a directory,
		// otherwise startup stops.
		if(inputDir.exists() && inputDir.isDirectory()) {
			
		} else {
			throw new RuntimeException("Provide an actual file dir with images!");
		}
		
		nextButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed( ActionEvent e ) {
				next();
			}
		});
		
		Box filterBox = Box.createHorizontalBox();
				filterBox.add(new JLabel("Fitler Images: "));
				filterBox.add(filterField);
				
				// All three document callbacks do the same thing: they ignore the event while lock
				// is set, otherwise set lock and run the filter pass synchronously, which clears
				// lock when it finishes.
				filterField.getDocument().addDocumentListener(new DocumentListener() {
					
					@Override
					public void removeUpdate( DocumentEvent e ) {
						if(lock) {
							return;
						}
						
						lock = true;
						runnable.run();
					}
					
					@Override
					public void insertUpdate( DocumentEvent e ) {
						if(lock) {
							return;
						}
						
						lock = true;
						runnable.run();
					}
					
					@Override
					public void changedUpdate( DocumentEvent e ) {
						if(lock) {
							return;
						}
						
						lock = true;
						runnable.run();
					}
				});
		
		// Order matters: next() at the call below indexes into imagesToChange, so resources must
		// be loaded first, and the thumbnails fill mainBox before it is placed in the scroll pane.
		initImagesByFileName();
		initExternalImages(inputDir);
		
		rightPanel.add(filterBox, BorderLayout.NORTH);
		rightPanel.add(new JScrollPane(mainBox), BorderLayout.CENTER);
		
		
		JSplitPane mainSplit = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
		
		// Shows the first resource before pack(), so the left pane's size is taken into account in
		// the frame layout.
		next();
		
		final JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(mainSplit, BorderLayout.CENTER);
		mainPanel.add(nextButton, BorderLayout.SOUTH);
		
		mainFrame.getContentPane().add(mainPanel);
		mainFrame.pack();
		mainFrame.setVisible(true);
	}

	/**
	 * Filter pass: shows each label whose file-name key contains the lowercased filter text and
	 * hides the rest. For example, filter "arrow" keeps "arrow-up.png" and hides "home.png"; an
	 * empty filter matches every key. It then re-lays out mainBox and releases lock.
	 */
	private static Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			String filterText = filterField.getText().toLowerCase();
		
			for(String key : labelByName.keySet()) {
				JLabel label = labelByName.get(key);
				
				if(!key.contains(filterText)) {
					label.setVisible(false);
				} else {
					label.setVisible(true);
				}
			}
			
			mainBox.revalidate();
			mainBox.updateUI();
			mainBox.repaint();
			
			lock = false;
		}
	};
	
	/**
	 * Set by the document listener before a filter pass and cleared at the end of that pass, so
	 * document events raised during a pass are dropped.
	 */
	private static boolean lock = false;
	
	private static Box mainBox = Box.createVerticalBox();
	
	/**
	 * Resource name to a panel showing the name and the current icon; dimensions holds the same
	 * resource's original width and height.
	 */
	private static Map<String,Box> imagesToChange = new HashMap<String, Box>();
	private static Map<String,Dimension> dimensions = new HashMap<String, Dimension>();
	
	private static int currentIndex = 0;
	/**
	 * Null until the first next(), so the first call shows index 0 without incrementing and each
	 * later call moves one step forward.
	 */
	private static String currentResourceName = null;
	private static JButton nextButton = new JButton("Skip");
	
	public static void next() {
		// Rebuilt on each call from the HashMap key set, so the display order is the map's
		// iteration order, not the ImageId declaration order.
		final List<String> names = new ArrayList<String>(imagesToChange.keySet());

		if( currentResourceName != null) {
			currentIndex++;
		} 

		currentResourceName = names.get(currentIndex);
		
		// Replaces whatever resource panel was shown before with the new current one.
		leftPanel.removeAll();
		leftPanel.add(imagesToChange.get(currentResourceName));
		
		// The refresh is queued on the event thread, so it also works when next() is called from
		// main before the frame is shown.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				leftPanel.updateUI();
				leftPanel.repaint();
			}
		});
	}
	
	/**
	 * The extension check is case-insensitive, so "Icon.PNG" passes; files ImageIO cannot decode
	 * are still skipped later, when the read returns null.
	 */
	private static boolean useFile(String path) {
		return path.toLowerCase().endsWith(".png") ||
			   path.toLowerCase().endsWith(".jpg") ||
			   path.toLowerCase().endsWith(".jpeg") ||
			   path.toLowerCase().endsWith(".gif") ||
			   path.toLowerCase().endsWith(".tif") ||
			   path.toLowerCase().endsWith(".bmp") ||
			   path.toLowerCase().endsWith(".ico");
	}

	/**
	 * Maps file name to thumbnail label. If two subdirectories hold the same file name, the later
	 * label replaces the earlier one in this map, but both stay in mainBox.
	 */
	private static Map<String,JLabel> labelByName = new HashMap<String, JLabel>();
	
	/**
	 * Walks mainDir recursively. Each decodable image file becomes a clickable thumbnail row in
	 * mainBox, and each subdirectory is descended into; a mainDir that is not a directory adds
	 * nothing.
	 */
	public static void initExternalImages(final File mainDir) {
		if(mainDir.isDirectory()) {
			for(File file : mainDir.listFiles()) {
				if(useFile(file.getAbsolutePath())) {
					BufferedImage img;
					try {
						img = ImageIO.read(file);
						// ImageIO returns null for formats it has no reader for
						if(img == null) {
							continue;
						}
						
						final JLabel label = new JLabel();
						// Thumbnails use fast scaling to 20x20 whatever the source's aspect ratio;
						// the full-size img is kept for the click handler.
						label.setIcon(new ImageIcon(resize(img, 20, 20, false)));
						label.setText(file.getName());
						
						// Only mouseClicked does any work; the other four callbacks exist because
						// MouseListener requires them.
						label.addMouseListener(new MouseListener() {
							
							@Override
							public void mouseReleased( MouseEvent e ) {
							}
							
							@Override
							public void mousePressed( MouseEvent e ) {
							}
							
							@Override
							public void mouseExited( MouseEvent e ) {
							}
							
							@Override
							public void mouseEntered( MouseEvent e ) {
							}
							
							@Override
							public void mouseClicked( MouseEvent e ) {
								// Reads currentResourceName and its size at click time, so the
								// chosen file replaces whichever resource is on the left. next()
								// then advances the left pane.
								writeNewImageToFile(img, dimensions.get(currentResourceName), currentResourceName);
								next();
							}
						});
						
						mainBox.add(label);
						labelByName.put(label.getText(), label);
					} catch( IOException e ) {
						// A file that fails to read is reported and skipped; the walk continues
						// with the next entry.
						e.printStackTrace();
					}
				} else if(file.isDirectory()) {
					initExternalImages(file);
				}
			}
		}
	}
	
	/**
	 * Always encodes as PNG into outputDir under the resource name exactly as given, whatever
	 * extension that name carries.
	 */
	public static void writeNewImageToFile(BufferedImage bi, Dimension dim, String resourceName) {
		final File outputFile = new File(outputDir.getPath() + "/" + resourceName);
		try {
			ImageIO.write(resize(bi, dim.width, dim.height, true), "png", outputFile);
		} catch( IOException e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scales img to exactly newW x newH, ignoring aspect ratio, and draws the result into a new
	 * ARGB image so transparency is kept. For example, a 64x32 source resized to 16x16 is squashed
	 * horizontally. smooth selects SCALE_SMOOTH over SCALE_FAST.
	 */
	public static BufferedImage resize(BufferedImage img, int newW, int newH, boolean smooth) { 
	    Image tmp = img.getScaledInstance(newW, newH, smooth ? Image.SCALE_SMOOTH : Image.SCALE_FAST);
	    BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = dimg.createGraphics();
	    g2d.drawImage(tmp, 0, 0, null);
	    g2d.dispose();
	
	    return dimg;
	}  
	
	/**
	 * Builds one display panel per ImageId and records that image's size, so a replacement can
	 * later be written at the same width and height.
	 */
	public static void initImagesByFileName() {
		for(ImageId imageId : ImageId.values()) {
			BufferedImage image = KDClientUtils.getImage(imageId);
			
			// A resource that cannot be loaded is logged and left out of both maps, so next()
			// never shows it.
			if(image == null) {
				System.out.println("Missing ImageId resource ----> " + imageId.resourceName);
				continue;
			}
			
			Box component = Box.createVerticalBox();
			
			component.add(new JLabel(imageId.resourceName));
			
			JLabel imageLabel = new JLabel();
			imageLabel.setIcon(KDClientUtils.getIcon(imageId));
			imageLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			component.add(imageLabel);
			
			// For example, a 16x24 resource stores Dimension(16, 24), and a thumbnail clicked
			// while it is shown is written at 16x24.
			dimensions.put(imageId.resourceName, new Dimension(image.getWidth(), image.getHeight()));
			imagesToChange.put(imageId.resourceName, component);
		}
	}

	
}
