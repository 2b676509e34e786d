package com.evlarix.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class KDClientUtils {

	/**
	 * Only images that loaded are cached, so a missing one is reported on every request.
	 */
	private static final Map<ImageId,BufferedImage> IMAGE_CACHE = new HashMap<>();

	/**
	 * @return the image read from images/resourceName beside this class, or null if it is missing
	 * or unreadable
	 */
	public static BufferedImage getImage(ImageId id) {
		BufferedImage result = IMAGE_CACHE.get(id);
		if (result == null) {
			// A relative name resolves inside this class's package, under its images folder.
			try (InputStream is = KDClientUtils.class.getResourceAsStream("images/" + id.resourceName)) {
				// getResourceAsStream gives null when there is no such file.
				if (is != null) {
					// ImageIO.read gives null when no reader knows the format, which also counts
					// as missing.
					result = ImageIO.read(is);
				}
			}
			catch (IOException e) {
				// reported below
			}
			if (result == null) {
				System.err.println("Missing resource: " + KDClientUtils.class.getName() + "/images/" + id.resourceName);
			}
			else {
				IMAGE_CACHE.put(id, result);
			}
		}
		return result;
	}

	/**
	 * @return null if the image is missing
	 */
	public static Icon getIcon(ImageId id) {
		BufferedImage image = getImage(id);
		// Each call makes a new ImageIcon around the cached image.
		return image == null ? null : new ImageIcon(image);
	}

	/**
	 * Gives the action the image as its small icon (when it loads) and the tooltip.
	 */
	public static void initAction(ImageId id, Action action, String toolTip) {
		Icon icon = getIcon(id);
		if (icon != null) {
			action.putValue(Action.SMALL_ICON, icon);
		}
		// The tooltip is set even without an icon, so the action still has a description.
		action.putValue(Action.SHORT_DESCRIPTION, toolTip);
	}
}
