package net.privozo.heatmap;

import java.awt.Color;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Manages information on how gradients are displayed.
 */
public class Gradient {
	public static final Color BROWN = new Color(0x99, 0x33, 0);
	public static final Color TAN = new Color(0xff, 0xcc, 0x99);

	static public enum Builtin {
		BLUE_HUES("Blue", new Color(158, 202, 225), new Color(9, 24, 164)),
		ORANGE_HUES("Orange", new Color(255, 247, 188), new Color(218, 97, 15)),
		MAGENTA_HUES("Magenta", new Color(242, 184, 204), new Color(197, 27, 138)),
		BLUE_RED("Blue to Red", Color.BLUE, Color.RED),
		BLACK_WHITE("Black to White", Color.BLACK, Color.WHITE),
		RED_GREEN("Red to Green", Color.RED, Color.GREEN),
		GREEN_YELLOW_ORANGE_RED("Green,Yellow,Orange,Red", Color.green, Color.yellow, Color.orange, Color.red),
		RAINBOW("Rainbow", new Color(181, 32, 255), Color.blue, Color.green, Color.yellow, Color.orange, Color.red),				
		HEAT_BBROY("Black, Brown, Red, Orange, Yellow", Color.DARK_GRAY, BROWN, Color.RED, Color.orange, Color.yellow),
		HEAT_BBRT("Black, Brown, Red, Tan", Color.DARK_GRAY, BROWN, Color.RED, TAN),
		RED_ORANGE_YELLOW("Red, Orange, Yellow", Color.red, Color.orange, Color.yellow),
		;
		public final String displayName;
		public final Color[] baseColours;
		
		private Builtin(String name, Color...colours) {
			this.displayName = name;
			// Every builtin needs at least a start and an end colour, since getGradientColors
			// reads both the first and the last.
			if (colours.length < 2) {
				throw new IllegalArgumentException("Builtin." + name + " must have at least two colors");
			}
			this.baseColours = colours;
		}
		
		/**
		 * Creates an array of {@code Color}s this gradient based on the number of steps.
		 * @param steps number of entries in the returned array
		 * @return the created array
		 */
		public Color[] getGradientColors(int steps) {
			// A negative step count is not caught here and fails when the array is created in
			// createGradient or createMultiGradient.
			if (steps == 0) {
				return new Color[0];
			}
			if (steps == 1) {
				// One step yields the first base colour, whereas createMultiGradient with one step
				// yields the midpoint.
				Color c = baseColours[0];
				return new Color[] { c };
			}

			if (steps == 2 && baseColours.length >= 2) {
				Color c0 = baseColours[0];
				Color cN = baseColours[baseColours.length - 1];
				return new Color[] { c0, cN };
			}
			
			// Two base colours use plain linear interpolation; three or more are spread across
			// their segments.
			if (baseColours.length == 2) {
				return createGradient(baseColours[0], baseColours[1], steps);
			}
			
			return createMultiGradient(baseColours, steps);
		}
		
	}

	/**
	 * Creates an array of {@code nSteps} colours evenly spaced between
	 * {@code startColour} and {@code endColour} ends inclusive. Note that the number
	 * of intervals between {@code startColour} and {@code endColour} will be
	 * {@code nSteps - 1}.
	 * <p>If {@code nSteps} equals 1, the returned array will contain only {@code startColour}.
	 * <p>If {@code nSteps} equals 2, the returned array will contain only the provided colours.
	 * @param startColour first colour in the sequence
	 * @param endColour last colour in the sequence
	 * @param nSteps the number of steps to make between the two colours
	 * @return the array of created colours
	 */
	static public Color[] createGradient(Color startColour, Color endColour, int nSteps) {
		// A zero or negative nSteps reaches the loop or the array size below: zero gives an empty
		// array, and a negative value fails when the array is created.
		if (nSteps == 1) {
			return new Color[] { startColour };
		}
		if (nSteps == 2) {
			return new Color[] { startColour, endColour };
		}
		int start_red = startColour.getRed();
		int start_green = startColour.getGreen();
		int start_blue = startColour.getBlue();
		int start_alpha = startColour.getAlpha();
		
		int end_red = endColour.getRed();
		int end_green = endColour.getGreen();
		int end_blue = endColour.getBlue();
		int end_alpha = endColour.getAlpha();
		
		int step_red = 0;
		int step_green = 0;
		int step_blue = 0;
		int step_alpha = 0;

		int cur_red, cur_green, cur_blue, cur_alpha;
		
		Color[] colours = new Color[nSteps];
		
		final double fenceScale = nSteps - 1;
		double fraction;
		
		for (int i = 0; i< nSteps; i++) {
			// For 5 steps the fraction runs 0, 0.25, 0.5, 0.75, 1.0, so both end colours appear
			// exactly.
			fraction = i / fenceScale;
			// The cast truncates, so halfway between red 0 and red 255 gives 127, not 128.
			cur_red = (int)(start_red + fraction * (end_red - start_red));
			cur_green = (int)(start_green + fraction * (end_green - start_green));
			cur_blue = (int)(start_blue + fraction * (end_blue - start_blue));
			cur_alpha = (int)(start_alpha + fraction * (end_alpha - start_alpha));
			colours[i] = new Color(cur_red, cur_green, cur_blue, cur_alpha);
		}
		
		return colours;
	}
	
	/**
	 * Turned on by the JVM system property named after this class with ".DEBUG" added.
	 */
	static private final boolean DEBUG = Boolean.getBoolean(Gradient.class.getName() + ".DEBUG");

	/**
	 * Creates an array of {@code nStepsWanted} colours spread across
	 * {@code baseColors}, with the first and last base colours at the ends.
	 * If {@code nStepsWanted} equals 1, the single colour is the midpoint between
	 * the first and last base colours.
	 * @param baseColors the list of colours to use as guides
	 * @param nStepsWanted the number of colours to create
	 * @return the array of created colours
	 */
	static public Color[] createMultiGradient(Color[] baseColors, int nStepsWanted) {
		final Color[] colors = new Color[nStepsWanted];
		// When the count matches the base colours, they are copied as they are; the array shares
		// the Color instances.
		if (nStepsWanted == baseColors.length) {
			for (int i = 0; i < baseColors.length; i++) {
				colors[i] = baseColors[i];
			}
		} else if (nStepsWanted == 1) {
			colors[0] = getColor(baseColors[0], baseColors[baseColors.length - 1], 0.5);
		} else if (nStepsWanted == 2) {
			colors[0] = baseColors[0];
			colors[1] = baseColors[baseColors.length - 1];
		} else {
			final int nFenceCount = baseColors.length - 1;
			double[] fences = new double[nFenceCount];
			for (int i = 0; i < nFenceCount; i++) {
				// For 4 base colours the fences are 1/3, 2/3 and 1.0, the upper bound of each
				// segment.
				fences[i] = 1.0 * (i+1) / nFenceCount;
			}
	
			// insert first and last colours
			colors[0] = baseColors[0];
			colors[nStepsWanted-1] = baseColors[baseColors.length - 1];
	
			int wsIndex;
			int inBIdx;
			double frac, frBtwVal, sFence, pFence;
	
			if (DEBUG) {
				System.out.println("--- nStepsWanted=" + nStepsWanted + " from " + baseColors.length + " colours");
				System.out.println("Fences:");
				for (int i = 0; i < fences.length; i++) {
					System.out.println(String.format("  %d = %5.2f", i, fences[i]));
				}
				System.out.println();
				System.out.println("wsIndex\tfracBS\tinBIdx\tsFence\tpFence\tfrac of base[inBIdx .. inBIdx+1]");
			}
			
			final int fenceScale = nStepsWanted - 1;
			// The ends are already set, so only the interior indexes are interpolated.
			for (wsIndex = 1; wsIndex < fenceScale; wsIndex++) {
				frac = 1.0 * wsIndex / fenceScale;
				inBIdx = -1;
				for (int i = 0; i < nFenceCount; i++) {
					// Strict less-than puts a fraction that lands on a fence into the next
					// segment; frac is below 1 here, so the last fence always matches.
					if (frac < fences[i]) {
						inBIdx = i;
						break;
					}
				}
	
				if (inBIdx < 0) {
					colors[wsIndex] = Color.PINK;
					if (DEBUG) {
						System.out.println("%Couldn't find fence for " + frac);
					}
				} else {
					sFence = fences[inBIdx];
					pFence = inBIdx <= 0 ? 0 : fences[inBIdx-1];
					// Dividing by the first fence, the width shared by all segments, rescales to
					// 0..1 within a segment: with fences 1/3, 2/3 and 1.0, frac 0.5 gives (0.5 -
					// 1/3) / (1/3) = 0.5.
					frBtwVal = (frac - pFence) / fences[0];
					colors[wsIndex] = getColor(baseColors[inBIdx], baseColors[inBIdx+1], frBtwVal);
					if (DEBUG) {
						String str = String.format("%d\t%5.2f\t%d\t%5.2f\t%5.2f\t%5.2f", wsIndex, frac, inBIdx, sFence, pFence, frBtwVal);
						System.out.println(str);
					}
				}
			}
		}
	
		return colors;
	}

	/**
	 * Calculates the proper color for a particular location between {@code startColour} and
	 * {@code endColour}.
	 * @param startColour color value associated with a position value of {@code 0.0}
	 * @param endColour color value associated with a position value of {@code 1.0}
	 * @param frBtwVal the place between {@code startColour} and {@code endColour} to determine the color value
	 * @return the value of the color at {@code frBtwVal} between {@code startColour} and {@code endColour}
	 */
	static public Color getColor(Color startColour, Color endColour, double frBtwVal) {
		int start_red = startColour.getRed();
		int start_green = startColour.getGreen();
		int start_blue = startColour.getBlue();
		int start_alpha = startColour.getAlpha();
		
		int end_red = endColour.getRed();
		int end_green = endColour.getGreen();
		int end_blue = endColour.getBlue();
		int end_alpha = endColour.getAlpha();

		int cur_red, cur_green, cur_blue, cur_alpha;

		// The cast truncates toward zero; frBtwVal outside 0..1 can give a component outside
		// 0..255, and then the Color constructor throws.
		cur_red = (int)(start_red + (end_red - start_red) * frBtwVal);
		cur_green = (int)(start_green + (end_green - start_green) * frBtwVal);
		cur_blue = (int)(start_blue + (end_blue - start_blue) * frBtwVal);
		cur_alpha = (int)(start_alpha + (end_alpha - start_alpha) * frBtwVal);

		return new Color(cur_red, cur_green, cur_blue, cur_alpha);
	}

	public static ImageIcon createImageIcon(String path) {
		// The path is resolved relative to this class's package unless it begins with a slash.
		URL imgURL = Gradient.class.getResource(path);
	    if (imgURL != null) {
	        return new ImageIcon(imgURL);
	    } else {
	        System.err.println("Couldn't find file: " + path);
	        return null;
	    }
	}

	/**
	 * Filled by the private constructor as each predefined static field below is created, so
	 * values() lists them in field order; it is empty until the class has finished initialising.
	 */
	static private Map<Gradient.Builtin,Gradient> BUILTIN_GRADIENTS = new LinkedHashMap<>();
	
	static public Gradient[] values() {
		Collection<Gradient> c = BUILTIN_GRADIENTS.values();
		return c.toArray(new Gradient[c.size()]);
	}
	
	static private final Map<String, Gradient.Builtin> BUILTIN_BY_NAME;
	static {
		// Keyed by display name, so two builtins with the same display name would keep only the
		// later one.
		Map<String, Gradient.Builtin> tempBuiltins = new LinkedHashMap<>();
		for (Builtin val : Builtin.values()) {
			tempBuiltins.put(val.displayName, val);
		}
		BUILTIN_BY_NAME = tempBuiltins;
	}
	static public Gradient[] createBuiltins(int count) {
		List<Gradient> list = new ArrayList<>();
		for (String s : Gradient.BUILTIN_BY_NAME.keySet()) {
			Builtin b = BUILTIN_BY_NAME.get(s);
			// Each gradient gets a fresh colour array of the requested size, for example
			// createBuiltins(5) gives every builtin five colours.
			list.add(new Gradient(s, b, b.getGradientColors(count)));
		}
		return list.toArray(new Gradient[list.size()]);
	}

	//===== PREDEFINED GRADIENTS =====
	
	public static final String RAINBOW_NAME = "Rainbow";
	
	/**
	 * These fields come after the registry map in the file, so the map already exists when the
	 * constructor adds to it.
	 */
	static public Gradient BLUE_HUES = new Gradient(Builtin.BLUE_HUES.displayName, Builtin.BLUE_HUES);
	static public Gradient ORANGE_HUES = new Gradient(Builtin.ORANGE_HUES.displayName, Builtin.ORANGE_HUES);
	static public Gradient MAGENTA_HUES = new Gradient(Builtin.MAGENTA_HUES.displayName, Builtin.MAGENTA_HUES);
	static public Gradient BLACK_TO_WHITE = new Gradient(Builtin.BLACK_WHITE.displayName, Builtin.BLACK_WHITE);	
	static public Gradient BLUE_TO_RED = new Gradient(Builtin.BLUE_RED.displayName, Builtin.BLUE_RED);

	static public Gradient GREEN_YELLOW_ORANGE_RED = new Gradient(Builtin.GREEN_YELLOW_ORANGE_RED.displayName, Builtin.GREEN_YELLOW_ORANGE_RED);
	
	static public Gradient HEAT_4 = new Gradient(Builtin.HEAT_BBRT.displayName, Builtin.HEAT_BBRT);
	static public Gradient HEAT_5 = new Gradient(Builtin.HEAT_BBROY.displayName, Builtin.HEAT_BBROY);
	static public Gradient RAINBOW = new Gradient(Builtin.RAINBOW.displayName, Builtin.RAINBOW);
	static public Gradient RED_TO_GREEN = new Gradient(Builtin.RED_GREEN.displayName, Builtin.RED_GREEN);

	static public Gradient RED_ORANGE_YELLOW = new Gradient(Builtin.RED_ORANGE_YELLOW.displayName, Builtin.RED_ORANGE_YELLOW);
	
	//===== INSTANCE FIELDS =====
	
	/**
	 * Display name of this Gradient.
	 */
	private final String name;

	/**
	 * Name of this Gradient's icon in the "/net/privozo/heatmap/gradient_images" folder.
	 * The file extension should be included.
	 */
	private final String imageName;
	
	/**
	 * The {@code ImageIcon} for this gradient which is calculated once when requested.
	 */
	private ImageIcon imageIcon;
	
	private final Color[] colours;

	private final Builtin builtIn;

	//===== CONSTRUCTOR =====

	/**
	 * Constructor for a predefined gradient, which is registered with the builtin gradients.
	 * @param name the display name
	 * @param builtIn the builtin gradient providing the base colours
	 */
	private Gradient(String name, Builtin builtIn) {
		this(name, builtIn, builtIn.baseColours);
		// Registration happens after the delegate constructor has completed, so a fully built
		// gradient is stored.
		BUILTIN_GRADIENTS.put(builtIn, this);
	}

	/**
	 * Constructor
	 * @param name the display name
	 * @param builtIn the builtin gradient this gradient is based on
	 * @param colours the colours of this gradient
	 */
	public Gradient(String name, Builtin builtIn, Color[] colours) {
		this.name = name;
		this.builtIn = builtIn;
		// The icon file is named after the enum constant, not the display name, for example
		// "BLUE_HUES.png".
		this.imageName = this.builtIn.name() + ".png";
		this.colours = colours;
	}
	
	//===== INSTANCE METHODS =====

	/**
	 * Returns a new gradient based on this gradient but with the specified number of steps.
	 * @param nSteps number of colours to use in this gradient
	 * @return a new gradient
	 */
	public Gradient create(int nSteps) {
		if (nSteps <= 0) {
			// A zero or negative count falls back to a single colour rather than an empty array.
			return new Gradient(this.name, this.builtIn, new Color[] { this.builtIn.baseColours[0] });
		}
		return new Gradient(this.name, builtIn, builtIn.getGradientColors(nSteps));
	}
	
	/**
	 * Returns the name of this Gradient.
	 */
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Returns the array of Colours that make up this gradient
	 */
	public Color[] getColours() {
		// The internal array is returned, so changes by a caller alter this gradient and, for
		// predefined ones, the builtin's base colours.
		return this.colours;
	}

	/**
	 * Returns {@code ImageIcon} for this gradient, which is loaded as needed the first
	 * time this method is called and cached after that.
	 * <p>This method may return {@code null} if the image file can't be found. Call
	 * {@link #getName()} to obtain the name of gradient when this occurs.
	 */
	public ImageIcon getImageIcon() {
		if (imageIcon == null) {
			// A missing file yields null, which is not cached, so every later call tries to load
			// it again.
			imageIcon = createImageIcon("gradient_images/" + this.imageName);
		}
		
		return imageIcon;
	}

	/**
	 * Returns the displayable name for this Gradient.
	 * @return the displayable name of this gradient
	 */
	public String getName() {
		return this.name;
	}
}
