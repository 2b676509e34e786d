/*
 * Lists the icon images used by the viewer, each loaded from a classpath resource beside this
 * class and cached after the first successful load. Static helpers scale images to a given size or
 * to the look-and-feel's scroll bar width.
 */
package com.evlarix.kdxplore.dartviewer;

import com.evlarix.util.KDClientUtils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public enum DartViewImageID {

    SORT_ASCENDING("sortAscending.png"),
    SORT_DESCENDING("sortDescending.png"),
    SORT_UNSORTED("sortUnsorted.png"),
    
    ADD_STATS("addStats.png"),
    
    SORT_BY_SAMPLES("sortBySamples.png"),
    SORT_BY_MARKERS("sortByMarkers.png"),

    ZOOM_RESET("zoomReset.png"),
    ZOOM_TIMES_1("zoomX1.png"),
    ZOOM_TIMES_2("zoomX2.png"),
    ZOOM_TIMES_4("zoomX4.png"),
    ZOOM_TIMES_8("zoomX8.png"),
    ZOOM_TIMES_16("zoomX16.png"),
    ZOOM_TIMES_32("zoomX32.png"),
    ZOOM_TIMES_64("zoomX64.png"),
    
    SQUARE_ARROW_LEFT("square-arrow-left.png"),
    SQUARE_ARROW_RIGHT("square-arrow-right.png"),
    SQUARE_ARROW_UP("square-arrow-up.png"),
    SQUARE_ARROW_DOWN("square-arrow-down.png"),

    DESCENDING_PLOT("plotDescending.png"),
    
    HISTOGRAM("histogram.png"),
    COLOR_WHEEL("colorWheel.png"),
    RECALC("recalc.png");
    
    /**
     * Resolved relative to this class's package by getResourceAsStream.
     */
    public final String resourceName;
    
    private DartViewImageID(String resourceName) {
        this.resourceName = resourceName;
    }
    
    /**
     * @return the scroll bar thickness in pixels if available.
     */
    public static Integer getScrollBarThickness() {
        // The look and feel may not define this key, and then null is returned; when the key is
        // present its value is cast to Integer.
        Object object = UIManager.get("ScrollBar.width");
        if (object != null) {
            int thinkness = ((Integer)object).intValue();
            return thinkness;
        }
        return null;
    }
    
    /**
     * Returns the image unchanged when the thickness is unknown; otherwise it returns a square
     * image of that side.
     */
    public static Image getScaledScrollbarWidth(Image image) {
        Integer thinkness = getScrollBarThickness();
        if (thinkness != null) {
            return getScaledImage(image, thinkness.intValue(), thinkness.intValue());
        }
        return image;
    }
    
    /**
     * Draws into a new ARGB buffer so transparency survives, using bilinear interpolation;
     * disposing the graphics releases it once drawing is done.
     */
    public static Image getScaledImage(Image srcImg, int w, int h){
        BufferedImage resizedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = resizedImg.createGraphics();

        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(srcImg, 0, 0, w, h, null);
        g2.dispose();

        return resizedImg;
    }
    
    public static Image getScaledImage(Image srcImg, int w){
        return getScaledImage(srcImg,w,w);
    }

    /**
     * Only successful loads are stored, so a missing resource is looked up and reported again on
     * every call.
     */
    private static Map<DartViewImageID,BufferedImage> IMAGE_CACHE = new HashMap<>();

    public static BufferedImage getImage(DartViewImageID id) {

        BufferedImage result = IMAGE_CACHE.get(id);
        if (result == null) {
            InputStream is = null;
            try {
                is = DartViewImageID.class.getResourceAsStream(id.resourceName);
                if (is != null) {
                    result = ImageIO.read(is);
                    IMAGE_CACHE.put(id, result);
                }
            }
            catch(IOException e) {
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch(IOException e) {
                        // Ignored
                    }
                }
            }
            if (result == null) {
                System.err.println("Missing resource: " + KDClientUtils.class.getName() + "/images/" + id.resourceName);
            }
        }
        return result;
    }
    
    public Icon getIcon() {
        return new ImageIcon(getImage(this));
    }
    
    /**
     * Scales to a square of the given width with getScaledInstance, rather than the bilinear
     * helper above.
     */
    public Icon getScaledIcon(int width) {
        return new ImageIcon(getImage(this).getScaledInstance(width, width, Image.SCALE_DEFAULT));
    }
}
