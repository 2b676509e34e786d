/*
 * Loads blank tile images from class-path resources on first use and keeps each one in a static
 * cache, so later requests get the same image object. A global flag chooses which shade the public
 * accessor returns.
 */
package net.privozo.heatmap;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class TileImages {

    public enum ImageId {

        DARK("blank_tile_dark.png"),
        MEDIUM("blank_tile_medium.png"),
        LIGHT("blank_tile_light.png"),
        BLANK("blank_tile.png"),
        EMPTY("empty-tile.png");

        public final String resourceName;

        ImageId(String resourceName) {
            this.resourceName = resourceName;
        }

    }

    private static final Map<ImageId, BufferedImage> IMAGE_CACHE =
        new HashMap<>();

    /**
     * This mutable global is read on every call, so changing it switches between DARK and MEDIUM
     * for all later callers.
     */
    public static boolean USE_DARK_IMAGE = false;

    public static BufferedImage getBlankTileImage() {
        return getTileImage(USE_DARK_IMAGE ? ImageId.DARK : ImageId.MEDIUM);
    }

    private static BufferedImage getTileImage(ImageId id) {
        BufferedImage bufferedImage = IMAGE_CACHE.get(id);
        // A missing cache entry means the id has not been loaded yet; storing the result means
        // each resource is read only once.
        if (bufferedImage == null) {
            bufferedImage = loadImage(id.resourceName);
            IMAGE_CACHE.put(id, bufferedImage);
        }
        return bufferedImage;
    }

    private static BufferedImage loadImage(String resourceName) {
        BufferedImage bufferedImage = null;
        // The name has no leading slash, so it resolves relative to this class's package.
        InputStream inputStream = TileImages.class.getResourceAsStream(resourceName);
        if (inputStream == null) {
            throw new RuntimeException("Missing resource: " + resourceName);
        } else {
            try {
                bufferedImage = ImageIO.read(inputStream);
            } catch (IOException ioe) {
                // Both a missing resource and a read error become unchecked exceptions, so callers
                // need not catch checked ones.
                throw new RuntimeException("Error loading resource: " + resourceName);
            }
        }
        return bufferedImage;
    }

}
