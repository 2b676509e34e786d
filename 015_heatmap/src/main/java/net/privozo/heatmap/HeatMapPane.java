/*
 * Paints a generic grid of cells as a Swing heat map, with a title, axis labels, a colour legend
 * strip, outlines around selected cells and extra per-cell drawings from pluggable renderers, and
 * turns mouse gestures into cell selections. setGradient reads the cell model and the value model
 * and builds two colour maps, by content and by grid point, which painting then looks up. Each
 * paint builds a fresh PaintInfo holding the pixel geometry and keeps it in a field, and the mouse
 * code uses that field to map pointer positions to model cells or legend values. A press, drag and
 * release draws an XOR rubber-band box, then selects cells, updates selectedPoints and notifies
 * HeatMapPaneSelectionListeners. The model and value model must be set before setGradient runs,
 * and hit-testing returns NOWHERE until the first paint has happened.
 */
package net.privozo.heatmap;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JPanel;

/**
 * L is the cell-content type: the model maps each Point (x is the model column, y is the model
 * row) to an L, and the value model turns an L into the Number that picks its colour.
 */
@SuppressWarnings("serial")
public class HeatMapPane<L> extends JPanel implements HeatMap<L> {

    /**
     * Used by the short constructors, and by the full constructor when it is given a null
     * gradient.
     */
    public static final Gradient DEFAULT_GRADIENT = Gradient.RAINBOW;
    /**
     * Property name that setGradient fires with the old and new Gradient after it rebuilds the
     * colour maps.
     */
    public static final String PROPERTY_GRADIENT = "gradient";
    /**
     * Alpha for cells outside a non-empty selection; setUnselectedOpacity clamps it into 0..1.
     */
    public static final float DEFAULT_UNSELECTED_OPACITY = 0.3f;

    /**
     * Unit steps to the four neighbouring cells in model coordinates, used only to find selection
     * edges; NORTH means y-1, which is not necessarily up on screen.
     */
    enum Side {
        NORTH(0,-1), SOUTH(0,1), EAST(1,0), WEST(-1,0);

        public final int xinc;
        public final int yinc;

        Side(final int xinc, final int yinc) {
            this.xinc = xinc;
            this.yinc = yinc;
        }
    }

    /**
     * Boolean.getBoolean is true only when the system property "<this class name>.DEBUG" equals
     * "true", ignoring case; it switches on the console tracing in drawBlankTiles.
     */
    public static final boolean DEBUG = Boolean.getBoolean(HeatMapPane.class.getName() + ".DEBUG");

    // When non-null, each blank tile is outlined in this colour
    private final Color BOX_BLANKS_COLOR = null;

    /**
     * Image tiled over cells that have no content; blankTileDimension caches its pixel size for
     * the tiling arithmetic.
     */
    private final BufferedImage blankTileImage;
    private HeatMapRenderer<L> heatMapRenderer;

    /*
     * Renderers - for later drawing the points
     * 
     * See HeatMapRenderer for more details.
     */
    private final Map<HeatMapRenderer<L>, Point[]> pointsByRenderer = new HashMap<HeatMapRenderer<L>, Point[]>();

    private final Dimension blankTileDimension;
    private boolean drawTitle;
    /**
     * When false, view column c shows model column columnCount-1-c, so model column 0 is at the
     * right; when true, view and model columns match.
     */
    private boolean useGraphicsXAxis = false;
    /**
     * When false, view row r shows model row rowCount-1-r, so model row 0 is at the bottom as on a
     * chart; when true, row 0 is at the top as in screen coordinates.
     */
    private boolean useGraphicsYAxis = false;
    private float unselectedOpacity = DEFAULT_UNSELECTED_OPACITY;
    private HeatMapModel<L> model;
    /**
     * Geometry of the most recent paint; null until the first paint, and read by getWherePoint for
     * mouse hit-testing.
     */
    private PaintInfo paintInfo;

    private int tickLength = 4;
    private int legendWidth = 20;
    /**
     * Gaps left and right of the legend strip, both equal to legendWidth; setLegendWidth rebuilds
     * this so the two stay in step.
     */
    private Insets legendInsets = new Insets(0, legendWidth, 0, legendWidth);
    /**
     * Both model events only trigger a repaint; the colour maps are not recomputed here, because
     * only setGradient rebuilds them.
     */
    private final HeatMapModelListener heatMapModelListener = new HeatMapModelListener() {

        @Override
        public void cellContentByPointChanged(Object aEvent) {
            repaint();
        }

        @Override
        public void appearanceChanged(Object aEvent) {
            repaint();
        }
    };

    private int rowLabelOffset;
    private int columnLabelOffset;

    private Color legendBorderColor;

    private boolean drawXTitle;
    private boolean drawYTitle;
    private boolean drawXLabels;
    private boolean drawYLabels;
    private ValueModel<L, ? extends Number> valueModel;

    /**
     * Used only for the preferred size, where each cell gets at least this many pixels.
     */
    private static final int MIN_PIXELS_PER_CELL = 4;

    /**
     * Both axes keep the chart orientation (model row 0 at the bottom, model column 0 at the
     * right) and the default gradient is used.
     */
    public HeatMapPane(final HeatMapModel<L> heatMapModel, final ValueModel<L, ? extends Number> valueModel) {
        this(heatMapModel, valueModel, false, false, DEFAULT_GRADIENT);
    }

    /**
     * The single flag sets the Y axis only; the X axis keeps the chart orientation.
     */
    public HeatMapPane(final HeatMapModel<L> heatMapModel, final ValueModel<L, ? extends Number> valueModel,
            final boolean useGraphicsYAxis) {
        this(heatMapModel, valueModel, useGraphicsYAxis, false, DEFAULT_GRADIENT);
    }

    /**
     * Note the argument order: the Y-axis flag comes before the X-axis flag.
     */
    public HeatMapPane(final HeatMapModel<L> heatMapModel, final ValueModel<L, ? extends Number> valueModel,
            final boolean useGraphicsYAxis, final boolean useGraphicsXAxis) {
        this(heatMapModel, valueModel, useGraphicsYAxis, useGraphicsXAxis, DEFAULT_GRADIENT);
    }

    /**
     * heatMapModel must be non-null, because the preferred size reads its row and column counts,
     * and setGradient also needs valueModel to be non-null.
     */
    public HeatMapPane(final HeatMapModel<L> heatMapModel, final ValueModel<L, ? extends Number> valueModel,
            final boolean useGraphicsYAxis, final boolean useGraphicsXAxis, final Gradient gradient) {
        super(new BorderLayout());
        this.setOpaque(true);
        // The blank tile is read once, and its size is cached for every later drawBlankTiles call.
        blankTileImage = TileImages.getBlankTileImage();
        blankTileDimension = new Dimension(blankTileImage.getWidth(), blankTileImage.getHeight());

        this.useGraphicsYAxis = useGraphicsYAxis;
        this.useGraphicsXAxis = useGraphicsXAxis;

        // The model and value model are set before setGradient, since setGradient reads both to
        // build the colour maps.
        setModel(heatMapModel);
        setValueModel(valueModel);
        setGradient(gradient == null ? DEFAULT_GRADIENT : gradient);

        // One adapter serves as both the click listener and the motion listener, so press, drag
        // and release share its gesture state.
        addMouseListener(mouseAdapter);
        addMouseMotionListener(mouseAdapter);

        // For example, 50 columns with legendWidth 20 give 50*4 + 20 + 4 + 4 = 228 pixels, and 30
        // rows give 30*4 + 8 = 128; the label and title margins from PaintInfo.createPaintInsets
        // are not part of this sum.
        int prefWidth = heatMapModel.getColumnCount() * MIN_PIXELS_PER_CELL + legendWidth + BASE_INSETS.left + BASE_INSETS.right;
        int prefHeight = heatMapModel.getRowCount() * MIN_PIXELS_PER_CELL + BASE_INSETS.top + BASE_INSETS.bottom;
        this.setPreferredSize(new Dimension(prefWidth, prefHeight));
    }


    @Override
    public void setValueModel(final ValueModel<L, ? extends Number> valueModel) {
        this.valueModel = valueModel;
    }

    @Override
    public ValueModel<L, ? extends Number> getValueModel() {
        return valueModel;
    }

    /**
     * Used only for the preferred size; the margins actually painted come from
     * PaintInfo.createPaintInsets.
     */
    private static final Insets BASE_INSETS = new Insets(4, 4, 4, 4);

    @Override
    public HeatMapModel<L> getModel() {
        return model;
    }

    @Override
    public void setModel(HeatMapModel<L> heatMapObs) {
        if (this.model != null) {
            this.model.removeHeatMapModelListener(heatMapModelListener);
        }
        this.model = heatMapObs;
        if (this.model != null) {
            this.model.addHeatMapModelListener(heatMapModelListener);
        }
        repaint();
    }

    @Override
    public int getRowLabelOffset() {
        return rowLabelOffset;
    }

    @Override
    public void setRowLabelOffset(int aRowLabelOffset) {
        this.rowLabelOffset = aRowLabelOffset;
        repaint();
    }

    @Override
    public int getColumnLabelOffset() {
        return columnLabelOffset;
    }

    @Override
    public void setColumnLabelOffset(int aColumnLabelOffset) {
        this.columnLabelOffset = aColumnLabelOffset;
        repaint();
    }

    @Override
    public void setColumnRowLabelOffsets(int aColumnLabelOffset, int aRowLabelOffset) {
        this.columnLabelOffset = aColumnLabelOffset;
        this.rowLabelOffset = aRowLabelOffset;
        repaint();
    }

    @Override
    public void setLegendWidth(int legendWidth) {
        // The legend is filled with strips legendWidth-1 pixels wide inside its border, so at
        // least 2 is needed for one visible pixel.
        if (legendWidth < 2) throw new IllegalArgumentException("legendWidth must be >= 2");
        this.legendWidth = legendWidth;
        // Keeps the legend gaps equal to the new width, which moves both the legend and the heat
        // map's right margin.
        legendInsets = new Insets(0, legendWidth, 0, legendWidth);
        repaint();
    }

    @Override
    public int getLegendWidth() {
        return legendWidth;
    }

    @Override
    public Color getLegendBorderColor() {
        return legendBorderColor;
    }

    @Override
    public void setLegendBorderColor(Color aLegendBorderColor) {
        this.legendBorderColor = aLegendBorderColor;
        repaint();
    }

    @Override
    public void setDrawTitle(final boolean drawTitle) {
        this.drawTitle = drawTitle;
        repaint();
    }

    @Override
    public boolean getDrawTitle() {
        return drawTitle;
    }

    @Override
    public void setDrawXAxisTitle(final boolean drawXTitle) {
        this.drawXTitle = drawXTitle;
        repaint();
    }

    @Override
    public boolean getDrawXAxisTitle() {
        return drawXTitle;
    }

    @Override
    public void setDrawYAxisTitle(final boolean drawYTitle) {
        this.drawYTitle = drawYTitle;
        repaint();
    }

    @Override
    public boolean getDrawYAxisTitle() {
        return drawYTitle;
    }

    @Override
    public void setDrawXLabels(final boolean drawXLabels) {
        this.drawXLabels = drawXLabels;
        repaint();
    }

    @Override
    public boolean getDrawXLabels() {
        return drawXLabels;
    }

    @Override
    public void setDrawYLabels(final boolean drawYLabels) {
        this.drawYLabels = drawYLabels;
        repaint();
    }

    @Override
    public boolean getDrawYLabels() {
        return drawYLabels;
    }

    @Override
    public float getUnselectedOpacity() {
        return unselectedOpacity;
    }

    @Override
    public void setUnselectedOpacity(float unselectedOpacity) {
        // For example, 1.5 is stored as 1.0 and -0.2 as 0.0; at 1.0 or above, drawMainHeatMap
        // fills unselected cells without a composite.
        this.unselectedOpacity = Math.max(0.0f, Math.min(1f, unselectedOpacity));
        repaint();
    }

    @Override
    protected void paintComponent(final Graphics graphics) {
        super.paintComponent(graphics);
        final Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // A new PaintInfo per paint makes the geometry follow the current size and font, and
        // storing it in the field lets mouse handlers hit-test against what was last drawn.
        paintInfo = new PaintInfo(g2);
        g2.setColor(getBackground());
        g2.fillRect(0, 0, paintInfo.width, paintInfo.height);
        drawMainHeatMap(g2);
        // Outlines are drawn only when something is selected, in black over the cell fills.
        if (! getSelectedPoints().isEmpty()) {
            graphics.setColor(Color.BLACK);
            paintSelectedPointBorders(graphics, paintInfo);
        }
        if (! pointsByRenderer.isEmpty()) paintDecoratedPoints(g2, paintInfo);

        g2.setColor(getForeground());
        // The frame sits on the inset edges, one pixel outside the cell area, which starts at dx1,
        // dy1.
        g2.drawRect(paintInfo.paintInsets.left, paintInfo.paintInsets.top, paintInfo.heatMapWidth, paintInfo.heatMapHeight);

        final String heatMapTitle = model.getHeatMapTitle();
        if (drawTitle && heatMapTitle != null) {
            int titleWidth = paintInfo.fm.stringWidth(heatMapTitle);
            // Centres one text line in the top inset of 2*lineHeight and moves to the baseline;
            // with lineHeight 16 and ascent 12, y = (32 - 16)/2 + 12 = 20.
            int y = (paintInfo.paintInsets.top - paintInfo.lineHeight)/2;
            y += paintInfo.fm.getAscent();
            g2.drawString(heatMapTitle, (paintInfo.width - titleWidth)/2, y);
        }

        // Both label passes read the same PaintInfo, so their margins line up with the cells just
        // drawn.
        drawYaxisAndLabels(g2, paintInfo);
        drawXaxisAndLabels(g2, paintInfo);
        paintLegend(g2, paintInfo);
    }

    /**
     * Package-private and on by default.
     */
    boolean drawLegend = true;
    private Gradient gradient;
    /**
     * Palette built by setGradient and read by paintLegend; a single black entry when there are no
     * distinct values.
     */
    private Color[] gradientColors;
    /**
     * Both maps are replaced as a whole by setGradient and wrapped unmodifiable, so callers of the
     * getters cannot change them.
     */
    private Map<L, Color> colorByContent;
    private Map<Point, Color> colorByPosition;


    @Override
    public boolean getDrawLegend() {
        return drawLegend ;
    }

    @Override
    public void setDrawLegend(final boolean drawLegend) {
        this.drawLegend = drawLegend;
        repaint();
    }

    @Override
    public Color getColorForContent(final L content) {
        return colorByContent.get(content);
    }

    @Override
    public Map<Point, Color> getColorByPosition() {
        return colorByPosition;
    }

    @Override
    public Gradient getGradient() {
        return gradient;
    }

    @Override
    public void setGradient(final Gradient gradient) {
        if (gradient == null) throw new IllegalArgumentException("Gradient may not be null");
        final Gradient oldGradient = this.gradient;
        this.gradient = gradient;

        /*
         * Create color-by-Point map
         */
        final Map<Point, Color> colorByPointMap = new HashMap<Point, Color>();
        final Map<L, Color> colorsByObs = new HashMap<L, Color>();

        /*
         * Create a valueByPoint
         */
        final Map<Point, Number> valueByPoint = new HashMap<Point, Number>();
        // Cells whose content has a null value are left out here, so they get no entry in the
        // by-position map.
        Map<Point, L> cellContentByPoint = model.getCellContentByPoint();
        for (final Point point : cellContentByPoint.keySet()) {
            L obs = cellContentByPoint.get(point);
            final Number value = valueModel.getValueForContent(obs);
            if (value != null) {
                valueByPoint.put(point, value);
            }
        }

        /*
         * Determine the colour for each cell
         */
        final List<? extends Number> uniqueCellValues = valueModel.getUniqueCellValues();
        final int length = uniqueCellValues.size();
        final int count = uniqueCellValues.size();
        // With no distinct values the else branch paints every valued point black.
        if (count > 0) {
            gradientColors = Gradient.createMultiGradient(this.gradient.getColours(), count);

            // Direct mode: each value takes the colour at its own index in the unique list; for
            // values [1, 5, 9] the colours are palette entries 0, 1 and 2.
            if (length <= gradientColors.length) {
                /*
                 * The number of distinct values is
                 *    less than or equal to the number of color choices
                 */
                for (Point pt : valueByPoint.keySet()) {
                    final Number valueObs = valueByPoint.get(pt);
                    if (valueObs != null) {
                        // List.indexOf uses equals, so a value of another Number class than the
                        // list's (an Integer 5 against a Long 5) finds -1 and the cell gets no
                        // colour.
                        int indx = uniqueCellValues.indexOf(valueObs);
                        if (0<=indx && indx<gradientColors.length) {
                            colorByPointMap.put(pt, gradientColors[indx]);
                        }
                    }
                }
                // Content colours come from the value model's own content map, not from the grid
                // points, so getColorForContent can answer for any content that map holds.
                final Map<L, ? extends Number> valueByContent = valueModel.getValueByContent();
                for (final L obs : valueByContent.keySet()) {
                    final Number value = valueByContent.get(obs);
                    final int indx = uniqueCellValues.indexOf(value);
                    if (0<=indx && indx<gradientColors.length) {
                        colorsByObs.put(obs, gradientColors[indx]);
                    }
                }
            } else {
                /*
                 * The number of distinct values is
                 *    greater than the number of distinct colors
                 * 
                 * Interpolate on the color-choice list
                 *    to select the properly-associated color.
                 */
                Number[] valueMinMax = valueModel.getValueMinMax();
                if (valueMinMax != null) {
                    final double valMin = valueMinMax[0].doubleValue();
                    final double valMax = valueMinMax[1].doubleValue();
                    final double delta = valMax - valMin;
                    for (final Point pt : valueByPoint.keySet()) {
                        final Number valueObs = valueByPoint.get(pt);
                        if (valueObs != null) {
                            int indx = (int) Math.floor((valueObs.doubleValue() - valMin) / delta * (gradientColors.length - 1));
                            // Values outside the min..max range give an index out of bounds and
                            // stay uncoloured.
                            if (0<=indx && indx<gradientColors.length) {
                                final Color color = gradientColors[indx];
                                colorByPointMap.put(pt, color);
                            }
                        }
                    }
                    Map<L, ? extends Number> valueByContent = valueModel.getValueByContent();
                    for (L content : valueByContent.keySet()) {
                        Number valueObs = valueByContent.get(content);
                        int indx = (int) Math.floor((valueObs.doubleValue() - valMin) / delta * (gradientColors.length - 1));
                        if (0<=indx && indx<gradientColors.length) {
                            Color color = gradientColors[indx];
                            colorsByObs.put(content, color);
                        }
                    }
                }
            }
        } else {
            /*
             * No data to chart: map every valued point to black
             */
            gradientColors = new Color[] { Color.BLACK };
            for (final Point pt : valueByPoint.keySet()) {
                colorByPointMap.put(pt, Color.BLACK);
            }
        }

        /*
         * Set the "pre-baked" color-by-Point
         */
        this.colorByContent = Collections.unmodifiableMap(colorsByObs);
        this.colorByPosition = Collections.unmodifiableMap(colorByPointMap);

        repaint();
        // Fired after the repaint is queued; Component.firePropertyChange sends nothing when the
        // old and new gradients are equal and non-null.
        firePropertyChange(PROPERTY_GRADIENT, oldGradient, this.gradient);
    }


    /**
     * The strip is drawn bottom-up one pixel row at a time, with palette index 0 at the bottom and
     * the highest index at the top.
     */
    private void paintLegend(final Graphics2D g2, final PaintInfo paintInfo) {
        if (! drawLegend || gradientColors == null) return;

        // The strip is legendWidth wide with a gap of legendWidth to the panel's right edge; with
        // width 600 and legendWidth 20 it spans x 560 to 580, and the heat map's right inset of 60
        // ends the cells at 540.
        final int legendX1 = paintInfo.width - (legendInsets.right + legendWidth);

        /*
         * Draw border around the full legend area
         */
        final int rectHt = paintInfo.legendHeight;
        g2.setColor(legendBorderColor);
        g2.drawRect(legendX1, paintInfo.paintInsets.top, legendWidth, rectHt);

        /*
         * Now draw the individual lines for the color palette
         */
        int y = paintInfo.height - (paintInfo.paintInsets.bottom + 1);
        final int x2 = legendX1+1;
        int indx = rectHt - 1;
        while (0 <= --indx) {
            final int yy = y - indx;
            // Palette slot in proportion to the height above the bottom; with rectHt 200 and 10
            // colours, a row 150 pixels up uses slot (150/200)*10 = 7.
            int palIndx = (int) ((indx/(double)rectHt) * (gradientColors.length*1d));
            if (0 <= palIndx && palIndx < gradientColors.length) {
                g2.setColor(gradientColors[palIndx]);
            } else {
                g2.setColor(Color.BLACK);
            }
            g2.fillRect(x2, yy, legendWidth-1, 1);
        }
    }


    /**
     * Labels are centred under each view column, and a label is skipped when its box, widened by
     * labelClearancePixels, overlaps the last drawn label, so crowded columns show only every few
     * labels.
     */
    private void drawXaxisAndLabels(final Graphics2D g2, final PaintInfo paintInfo) {
        /*
         * Draw Column labels on bottom, skipping any that would overlap the previous one
         */
        if (drawXLabels) {
            final double xDelta = 1d * paintInfo.heatMapWidth / (double)paintInfo.columnCount;
            // The baseline sits 1.5 line heights above the bottom edge, leaving the lowest strip
            // for the axis title.
            final int y = paintInfo.height - (paintInfo.lineHeight + paintInfo.lineHeight / 2);
            Rectangle prevRect = null;
            for (int c=0; c<paintInfo.columnCount; c++) {
                final String label = model.getColumnLabel(paintInfo.convertViewColumnToModel(c));
                final int titleWidth = paintInfo.fm.stringWidth(label);
                // Centres the label on its column even when it is wider than the column; with
                // xDelta 10 and a 30-pixel label, the offset is (10 - 30)/2 = -10.
                final int x = (int)(paintInfo.paintInsets.left + c*xDelta + (int) ((xDelta - titleWidth)/2d));
                final Rectangle currLeftRect = new Rectangle(x, y, titleWidth + paintInfo.labelClearancePixels, paintInfo.lineHeight);
                if (prevRect == null || ! prevRect.intersects(currLeftRect)) {
                    g2.drawString(label, x, y);
                    prevRect = currLeftRect;
                }
            }
        }

        /*
         * Draw X-axis title on bottom
         */
        final String xTitle = model.getColumnName();
        // The title's baseline is half a line above the bottom edge, below the column labels.
        if (drawXTitle && xTitle != null) {
            final int titleWidth = paintInfo.fm.stringWidth(xTitle);
            final int y = paintInfo.height - paintInfo.lineHeight/2;
            g2.drawString(xTitle, (paintInfo.width - titleWidth)/2, y);
        }
    }


    /**
     * Row labels and the title are drawn rotated a quarter turn clockwise, so text runs downward;
     * in the rotated space, drawing x becomes screen y and drawing y becomes screen -x.
     */
    private void drawYaxisAndLabels(final Graphics2D g2, final PaintInfo paintInfo) {
        /*
         * Draw Row labels on left side
         */
        if (drawYLabels) {
            /*
             * The labels are displayed vertically
             */
            g2.rotate(Math.PI/2d);
            final double yDelta = 1d * paintInfo.heatMapHeight / (double)paintInfo.rowCount;
            // Gives screen x = 2*lineHeight from the left edge for the row labels' baseline.
            final int y = - (paintInfo.lineHeight + paintInfo.lineHeight);
            Rectangle prevRect = null;
            for (int r=0; r<paintInfo.rowCount; r++) {
                final String label = model.getRowLabel(r);
                final int titleWidth = paintInfo.fm.stringWidth(label);
                // Label r is centred on the r-th row band counted up from heatMapBottom, so r = 0
                // is the bottom band.
                int x = (int)(paintInfo.heatMapBottom - r*yDelta - yDelta*0.5) - (int) (titleWidth/2d);
                final Rectangle currLeftRect = new Rectangle(x, y, titleWidth + paintInfo.labelClearancePixels, paintInfo.lineHeight);
                if (prevRect == null || ! prevRect.intersects(currLeftRect)) {
                    g2.drawString(label, x, y);
                    prevRect = currLeftRect;
                }
            }
            // Undoes the rotation so the title and the later passes draw in normal coordinates.
            g2.rotate(-Math.PI/2d);
        }
                
        /*
         * Draw Y-axis title on left side
         */
        final String yTitle  = model.getRowName();
        if (drawYTitle && yTitle != null && ! yTitle.isEmpty()) {
            // Centres the title at mid-height of the panel, counting each character as 8 pixels
            // wide (half of that, 4 per character, is subtracted).
            final int x = paintInfo.height/2 - 4*yTitle.length();
            // In the rotated space this puts the baseline half a line in from the left edge,
            // outside the row labels.
            final int y = - (paintInfo.lineHeight/2);
            g2.rotate(Math.PI/2d);
            g2.drawString(yTitle, x, y);
            g2.rotate(-Math.PI/2d);
        }
    }


    // --------------------------------------------------------------------------------------
    // Additional Items Painting


    /**
     * Paint the Observations associated with a collection of Renderers
     * 
     * @param g2
     * @param paintInfo
     */
    private void paintDecoratedPoints(final Graphics2D g2, final PaintInfo paintInfo) {
        final Map<Point, L> cellContentByPoint = model.getCellContentByPoint();
        for (final HeatMapRenderer<L> renderer : pointsByRenderer.keySet()) {
            final Point[] allPoints = pointsByRenderer.get(renderer);
            if (allPoints == null || allPoints.length <= 0) continue;
            for (final Point pt : allPoints) {
                // The same flip maps model to view, because c to n-1-c applied twice gives c back;
                // with 10 columns and the X flag false, model column 2 is drawn in view column 7.
                final Point usePt = paintInfo.convertToUsePoint(pt.x, pt.y);
                final Point topLeft = new Point((int)(paintInfo.dx1 + usePt.x*paintInfo.cellWidth),
                                                (int)(paintInfo.dy1 + usePt.y*paintInfo.cellHeight));
                g2.translate(topLeft.x, topLeft.y);
                // With no selection every cell counts as selected, the same rule drawMainHeatMap
                // uses.
                final boolean isSelected = (getSelectedPoints().isEmpty())
                                || selectedPoints.contains(pt);
                final L content = cellContentByPoint.get(pt);
                renderer.draw(HeatMapPane.this, g2, paintInfo.cw, paintInfo.ch, isSelected, pt, content);
                // Undoes the translation before the next point so offsets don't add up.
                g2.translate(-topLeft.x, -topLeft.y);
            }

        }
    }


    /**
     * Selected cells in model coordinates; changed by setSelectedPoints and fireCellsSelected, and
     * exposed read-only through getSelectedPoints.
     */
    private final Set<Point> selectedPoints = new HashSet<Point>();
    
    /**
     * Outlines the outer edge of the selection: a side is drawn only when the neighbouring cell is
     * inside the grid and unselected, so edges between two selected cells are left out, and sides
     * on the grid's rim are covered by the frame drawn later.
     */
    private void paintSelectedPointBorders(final Graphics g, final PaintInfo paintInfo) {
        for (final Point pt : selectedPoints  ) {
            final Point usePt = paintInfo.convertToUsePoint(pt.x, pt.y);
            final Point topLeft = new Point((int)(paintInfo.dx1 + usePt.x*paintInfo.cellWidth),
                                            (int)(paintInfo.dy1 + usePt.y*paintInfo.cellHeight));
            /*
             * Draw each of the 4 sides whose neighbour is inside the grid but not selected
             */
            for (final Side side : Side.values()) {
                final int xinc = side.xinc;
                final int yinc = side.yinc;
                final Point neighborPt = new Point(pt.x+xinc, pt.y+yinc);
                if (0<=neighborPt.x && neighborPt.x<paintInfo.columnCount &&
                    0<=neighborPt.y && neighborPt.y<paintInfo.rowCount &&
                    ! selectedPoints.contains(neighborPt)) {
                    // Sides are model directions, so when an axis is flipped the neighbour is on
                    // the opposite screen side; for example, with the X flag false the EAST
                    // neighbour (x+1) is shown to the left, so its edge is drawn at topLeft.x.
                    switch (side) {
                        case EAST:  /* right */
                            if (useGraphicsXAxis) {
                                g.drawLine(topLeft.x+paintInfo.cw, topLeft.y, topLeft.x+paintInfo.cw, topLeft.y+paintInfo.ch);
                            } else {
                                g.drawLine(topLeft.x, topLeft.y, topLeft.x, topLeft.y+paintInfo.ch);
                            }
                            break;
                        case NORTH: /* above */
                            if (useGraphicsYAxis) {
                                g.drawLine(topLeft.x, topLeft.y, topLeft.x+paintInfo.cw, topLeft.y);
                            } else {
                                g.drawLine(topLeft.x, topLeft.y+paintInfo.ch, topLeft.x+paintInfo.cw, topLeft.y+paintInfo.ch);
                            }
                            break;
                        case SOUTH: /* below */
                            if (useGraphicsYAxis) {
                                g.drawLine(topLeft.x, topLeft.y+paintInfo.ch, topLeft.x+paintInfo.cw, topLeft.y+paintInfo.ch);
                            } else {
                                g.drawLine(topLeft.x, topLeft.y, topLeft.x+paintInfo.cw, topLeft.y);
                            }
                            break;
                        case WEST:  /* left */
                            if (useGraphicsXAxis) {
                                g.drawLine(topLeft.x, topLeft.y, topLeft.x, topLeft.y+paintInfo.ch);
                            } else {
                                g.drawLine(topLeft.x+paintInfo.cw, topLeft.y, topLeft.x+paintInfo.cw, topLeft.y+paintInfo.ch);
                            }
                            break;
                    }
                }
            }
        }
    }


    // --------------------------------------------------------------------------------------
    // Heat-Map Painting


    private void drawMainHeatMap(final Graphics2D g2) {
        final Map<Point,L> cellContentByPoint = model.getCellContentByPoint();

        /*
         * Set up an opacity for non-selected blocks
         *     which, at 100% opacity for non-selected,
         *            is the current Composite
         */
        final Composite blankTileCompo;
        if (unselectedOpacity < 1.0f) {
            blankTileCompo = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, unselectedOpacity);
        } else {
            blankTileCompo = g2.getComposite();
        }

        for (int viewRow=0; viewRow<paintInfo.rowCount; viewRow++) {
            final int modelRow = paintInfo.convertViewRowToModel(viewRow);
            for (int viewCol=0; viewCol<paintInfo.columnCount; viewCol++) {
                final int modelCol = paintInfo.convertViewColumnToModel(viewCol);
                final Point pt = new Point(modelCol, modelRow);

                // An empty selection treats every cell as selected, so nothing is dimmed until
                // something is selected.
                final boolean isSelected = (getSelectedPoints().isEmpty())
                                || selectedPoints.contains(pt);

                final L content = cellContentByPoint.get(pt);

                // Each position comes from the double cell size times the index and is truncated
                // per cell, so rounding does not build up across the row; with cellWidth 10.4,
                // view column 5 starts at dx1 + 52.
                final Point topLeft = new Point((int)(paintInfo.dx1 + viewCol*paintInfo.cellWidth),
                                                (int)(paintInfo.dy1 + viewRow*paintInfo.cellHeight));
                if (heatMapRenderer == null) {
                    if (content == null) {
                        drawBlankTiles(g2, topLeft.x, topLeft.y, paintInfo.cw, paintInfo.ch, blankTileCompo);
                    } else {
                        final Color color = getColorForContent(content);
                        if (color != null) {
                            final Color prevColor = g2.getColor();
                            g2.setColor(color);
                            // Selected cells, or all cells when the opacity is 1, are filled
                            // opaque; the others are filled through the alpha composite, which is
                            // then restored.
                            if (isSelected || unselectedOpacity >= 1.0f) {
                                g2.fillRect(topLeft.x, topLeft.y, paintInfo.cw, paintInfo.ch);
                            } else {
                                final Composite prevCompo = g2.getComposite();
                                g2.setComposite(blankTileCompo);
                                g2.fillRect(topLeft.x, topLeft.y, paintInfo.cw, paintInfo.ch);
                                g2.setComposite(prevCompo);
                            }
                            g2.setColor(prevColor);
                        }
                    }
                } else {
                    // Moves the origin so the renderer draws in cell-local coordinates, then moves
                    // it back.
                    g2.translate(topLeft.x, topLeft.y);
                    heatMapRenderer.draw(HeatMapPane.this, g2, paintInfo.cw, paintInfo.ch, isSelected, pt, content);
                    g2.translate(-topLeft.x, -topLeft.y);
                }
            }
        }
    }

    /**
     * Covers a cell with copies of the blank tile, trimming the last column and row so nothing
     * spills into the next cell; for a width of 25 and an 8-pixel tile, fullX = 3, extraX = 1 and
     * steppedX = 4, and the last column copies a 1-pixel slice.
     */
    protected void drawBlankTiles(final Graphics2D g2, final int x, final int y, final int width, final int height,
            Composite blankTileCompo) {
        // Tile the blank image across the cell, clipping the last column/row of tiles
        final int fullX = (int) Math.floor(width*1d/(double)blankTileDimension.width);
        final int fullY = (int) Math.floor(height*1d/(double)blankTileDimension.height);
        final int extraX = width - fullX*blankTileDimension.width;
        final int extraY = height - fullY*blankTileDimension.height;
        final int steppedX = (int) Math.ceil(width*1d/(double)blankTileDimension.width);
        final int steppedY = (int) Math.ceil(height*1d/(double)blankTileDimension.height);
        if (DEBUG) {
            System.out.println("drawBlankTiles: tiles=" + steppedX + "x" + steppedY);
            System.out.println("\tlast W,H=" + extraX + "," + extraY);
        }
        final Color prevColor = g2.getColor();
        if (BOX_BLANKS_COLOR != null) g2.setColor(BOX_BLANKS_COLOR);
        int sx1 = 0;
        int sy1 = 0;
        final Composite prevCompo = g2.getComposite();
        // Blank tiles are dimmed whenever any selection exists, whether or not this cell is in it.
        if (! getSelectedPoints().isEmpty()) {
            g2.setComposite(blankTileCompo);
        }
        for (int sxStep = 0; sxStep<steppedX; sxStep++) {
            final boolean xPartial = (sxStep == steppedX-1 && extraX > 0);
            for (int syStep = 0; syStep<steppedY; syStep++) {
                final boolean yPartial = (syStep == steppedY-1 && extraY > 0);
                final int dx1 = x + sxStep*blankTileDimension.width;
                final int dy1 = y + syStep*blankTileDimension.height;
                final int xStep = xPartial ? extraX : blankTileDimension.width;
                final int yStep = yPartial ? extraY : blankTileDimension.height;
                final int dx2 = dx1 + xStep;
                final int dy2 = dy1 + yStep;
                int sx2 = sx1 + xStep;
                int sy2 = sy1 + yStep;
                // The destination and source rectangles have the same size, so the tile is only
                // trimmed, never scaled; the source always starts at the image's top-left, since
                // sx1 and sy1 stay 0.
                g2.drawImage(blankTileImage, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
                if (BOX_BLANKS_COLOR != null) g2.drawRect(dx1, dy1, xStep, yStep);
                if (DEBUG) System.out.println(String.format("drawImage(IMG, %d,%d, %d,%d, <-- %d,%d, %d,%d, NULL)",
                        dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2));
            }
        }
        // Restores the composite and colour so the caller's Graphics state is unchanged.
        g2.setComposite(prevCompo);
        g2.setColor(prevColor);
    }

    /**
     * Per-paint snapshot of sizes and pixel geometry; the row and column counts are taken from the
     * model when it is built, while the axis flags and legend fields are read from the pane each
     * time a method runs.
     */
    class PaintInfo {
        /*
         * Fields - for painting assistance
         */
        public final int width;
        public final int height;
        public final FontMetrics fm;
        /**
         * Tallest possible text line in the current font, which sizes every margin.
         */
        public int lineHeight;
        /**
         * Half a space width added to each label's box, so neighbouring labels must also be that
         * far apart to both be drawn.
         */
        public int labelClearancePixels;
        public Insets paintInsets;
        public final int borderWidth;
        public final int borderHeight;
        /**
         * Pixel size of the cell area inside the margins; the frame is drawn with exactly these
         * dimensions.
         */
        public final int heatMapHeight;
        public final int heatMapWidth;
        /**
         * Screen y of the cell area's bottom edge, where row-label positions start.
         */
        public final int heatMapBottom;
        /**
         * Same value as heatMapHeight: the legend strip spans the full height of the cell area.
         */
        public final int legendHeight;
        public final int rowCount;
        public final int columnCount;
        /**
         * First pixel inside the frame line, which is drawn at paintInsets.left and
         * paintInsets.top.
         */
        public final int dx1;
        public final int dy1;
        /**
         * Exact cell size used for positions; cw and ch are its rounded values, used as the drawn
         * width and height.
         */
        public final double cellWidth;
        public final double cellHeight;
        public final int cw;
        public final int ch;
        /**
         * Same values as cellHeight and cellWidth, used to convert mouse positions to cells.
         */
        public final double pixelsPerRow;
        public final double pixelsPerCol;

        PaintInfo(Graphics2D g2) {
            this(g2.getFontMetrics(), HeatMapPane.this.getWidth(), HeatMapPane.this.getHeight());
        }

        /**
         * The divisions are done in double, so a model with zero rows or columns gives infinite or
         * NaN cell sizes instead of throwing.
         */
        PaintInfo(FontMetrics fontMetrics, int pnlWidth, int pnlHeight) {
            fm = fontMetrics;
            width = pnlWidth;
            height = pnlHeight;

            lineHeight = fm.getMaxAscent() + fm.getMaxDescent();
            labelClearancePixels = fm.stringWidth(" ") / 2;

            paintInsets = createPaintInsets(lineHeight);
            dx1 = paintInsets.left+1;
            dy1 = paintInsets.top+1;

            borderWidth = paintInsets.left+paintInsets.right;
            borderHeight = paintInsets.top+paintInsets.bottom;
            heatMapHeight = pnlHeight - borderHeight;
            heatMapWidth = pnlWidth - borderWidth;
            heatMapBottom = pnlHeight - paintInsets.bottom;

            rowCount = model.getRowCount();
            columnCount = model.getColumnCount();

            cellWidth = 1d*heatMapWidth/(double)columnCount;
            cellHeight = 1d*heatMapHeight/(double)rowCount;
            cw = (int) Math.round(cellWidth);
            ch = (int) Math.round(cellHeight);

            pixelsPerCol = 1d*heatMapWidth/columnCount;
            pixelsPerRow = 1d*heatMapHeight/rowCount;

            legendHeight = pnlHeight - borderHeight;
        }

        /**
         * With lineHeight 16, tickLength 4 and legendWidth 20: top 32 (title), bottom 32 + 12 + 4
         * = 48 (labels and title), left 48 + 4 = 52 (rotated labels and title), right 20 + 20 + 20
         * = 60 (legend and its two gaps).
         */
        private Insets createPaintInsets(final int lineHeight) {
            int top = lineHeight*2;
            int bottom = lineHeight*2 + lineHeight*3/4 + tickLength;
            int left = lineHeight*3 + tickLength;
            int right = legendInsets.left + legendInsets.right + legendWidth;
            return new Insets(top, left, bottom, right);
        }

        /**
         * Returns a view column, truncated toward zero; with left 52 and 10.4 pixels per column, x
         * = 100 gives 48/10.4 = 4.6, so column 4. Callers check the point is inside the cell area
         * first.
         */
        public int mouseXtoColumn(int x) {
            return (int) ((x - paintInsets.left)/pixelsPerCol);
        }

        public int mouseYtoRow(int y) {
            return (int) ((y - paintInsets.top)/pixelsPerRow);
        }


        /**
         * Applies both axis flips; each flip is its own inverse, so this converts in either
         * direction between view and model.
         */
        public Point convertToUsePoint(int x, int y) {
            return new Point(convertViewColumnToModel(x), convertViewRowToModel(y));
        }

        public int convertViewColumnToModel(int viewColumn) {
            // With 10 columns and the flag false, view column 2 maps to model column 7 and back.
            return useGraphicsXAxis ? viewColumn : columnCount-1 - viewColumn;
        }

        public int convertViewRowToModel(int viewRow) {
            return useGraphicsYAxis ? viewRow : rowCount-1 - viewRow;
        }

        /**
         * Turns a y position into an entry of the unique-value list by its share of the legend
         * height, flipped unless the graphics Y axis is used; with top 32, legendHeight 200 and 5
         * values, y = 42 gives index 0, flipped to 4, the last value; positions outside the range
         * give null.
         */
        private Number computeScaleValue(Point pt) {
            Number value = null;
            final List<? extends Number> uniqueCellValues = valueModel.getUniqueCellValues();
            int indx = (int) ((pt.y - paintInsets.top) * 1f / (float) legendHeight * uniqueCellValues.size());
            if (! useGraphicsYAxis) {
                indx = uniqueCellValues.size() - 1 - indx;
            }
            if (0 <= indx && indx < uniqueCellValues.size()) {
                value = uniqueCellValues.get(indx);
            }
            return value;
        }
    }


    /*
     * Accessor Population
     */
    @Override
    public void setUseGraphicsXAxis(final boolean useGraphicsXAxis) {
        this.useGraphicsXAxis = useGraphicsXAxis;
        repaint();
    }

    @Override
    public boolean getUseGraphicsXAxis() {
        return useGraphicsXAxis;
    }

    @Override
    public void setUseGraphicsYAxis(final boolean useGraphicsYAxis) {
        this.useGraphicsYAxis = useGraphicsYAxis;
        repaint();
    }

    @Override
    public boolean getUseGraphicsYAxis() {
        return useGraphicsYAxis;
    }


    @Override
    public void setRenderer(final HeatMapRenderer<L> renderer) {
        heatMapRenderer = renderer;
        repaint();
    }


    @Override
    public Map<HeatMapRenderer<L>, Point[]> getDecoratedPointsMap() {
        return Collections.unmodifiableMap(pointsByRenderer);
    }

    @Override
    public void setDecoratedPoints(final HeatMapRenderer<L> aRenderer, final Point[] points) {
        if (points != null && points.length > 0) {
            pointsByRenderer.put(aRenderer, points);
            repaint();
        } else {
            removeDecoratedPoints(aRenderer);
        }
    }

    @Override
    public void removeDecoratedPoints(final HeatMapRenderer<L> aRenderer) {
        pointsByRenderer.remove(aRenderer);
        repaint();
    }


    // --------------------------------------------------------------------------------------
    // Mouse Interactivity

    private Color xorColor = Color.CYAN;
    /**
     * Shared empty array sent to listeners when nothing is selected.
     */
    private static Point[] NO_POINTS = new Point[0];
    /**
     * The default tooltip shows the formatted scale value, or none when there isn't one; since
     * getWherePoint works out a scale value from y everywhere in the pane, it shows over the cells
     * and margins too, not just over the legend.
     */
    private Function<HeatMapLocationValue, String> toolTipFactory =
            new Function<HeatMapLocationValue, String>() {
                @Override
                public String apply(HeatMapLocationValue t) {
                    if (t.scaleValue == null) return null;
                    return valueModel.getFormattedValueFor(t.scaleValue);
                }
            };

    /**
     * Holds the state of one press-drag-release gesture: the press point, the last drag point, and
     * a Graphics taken on press and disposed on release.
     */
    private final MouseAdapter mouseAdapter = new MouseAdapter() {
        // Last region the pointer was in; the cursor is changed only when the region changes.
        HeatMapCursorLocation currentWhereCursor;
        Point mouseDownPoint;
        Point prevMovePoint;
        Graphics mouseg;

        @Override
        public void mouseMoved(MouseEvent e) {
            HeatMapLocationValue whereValue = getWherePoint(e.getPoint());
            if (! whereValue.location.equals(currentWhereCursor)) {
                currentWhereCursor = whereValue.location;
                switch (whereValue.location) {
                    case HEATMAP:
                        HeatMapPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                        break;
                    case LEGEND:
                        HeatMapPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        break;
                    case NEITHER:
                        HeatMapPane.this.setCursor(Cursor.getDefaultCursor());
                        break;
                }
            }
            // Recomputed on every move so the tooltip follows the value under the pointer.
            String s = toolTipFactory.apply(whereValue);
            setToolTipText(s);
        }
        @Override
        public void mousePressed(MouseEvent e) {
            mouseDownPoint = e.getPoint();
            prevMovePoint = null;
            // A Graphics of its own lets the drag box be drawn at once, outside the normal paint
            // cycle.
            mouseg = getGraphics();
        }
        @Override
        public void mouseReleased(MouseEvent e) {
            HeatMapCursorLocation selectionType = null;
            Set<Point> points = null;

            // Erase the XOR drag box
            if (prevMovePoint != null) drawBox();
            // The release point replaces the last drag point, so a plain click with no drag
            // selects the single cell under the pointer.
            prevMovePoint = e.getPoint();

            final HeatMapLocationValue mouseDownLocation = getWherePoint(mouseDownPoint);
            final HeatMapLocationValue movePointLocation = getWherePoint(prevMovePoint);
            // Both ends on the cells: every non-empty model cell in the rectangle between them is
            // taken, ends included. The flips are linear, so the model rectangle matches the one
            // on screen; for example, (2,5) to (4,3) covers rows 3..5 and columns 2..4, up to 9
            // cells.
            if (mouseDownLocation.location == HeatMapCursorLocation.HEATMAP && movePointLocation.location == mouseDownLocation.location) {
                selectionType = HeatMapCursorLocation.HEATMAP;
                points = new LinkedHashSet<Point>();

                final int minColumn = Math.min(mouseDownLocation.column.intValue(), movePointLocation.column.intValue());
                final int maxColumn = Math.max(mouseDownLocation.column.intValue(), movePointLocation.column.intValue());
                final int minRow = Math.min(mouseDownLocation.row.intValue(), movePointLocation.row.intValue());
                final int maxRow = Math.max(mouseDownLocation.row.intValue(), movePointLocation.row.intValue());

                for (int row = minRow; row <= maxRow; row++) {
                    for (int column = minColumn; column <= maxColumn; column++) {
                        final Point point = new Point(column, row);
                        L obs = model.getCellContentAt(point);
                        if (obs != null) {
                            points.add(point);
                        } else {
                            System.err.println("No obs found at pt=" + point.x + "," + point.y);
                        }
                    }
                }
            } else if ((mouseDownLocation.location == HeatMapCursorLocation.LEGEND || movePointLocation.location == HeatMapCursorLocation.LEGEND)
                        && mouseDownLocation.scaleValue != null && movePointLocation.scaleValue != null) {
                /*
                 * Click over 2 points on the Legend's Scale 
                 */
                selectionType = HeatMapCursorLocation.LEGEND;
                final double minValue = Math.min(mouseDownLocation.scaleValue.doubleValue(), movePointLocation.scaleValue.doubleValue());
                final double maxValue = Math.max(mouseDownLocation.scaleValue.doubleValue(), movePointLocation.scaleValue.doubleValue());
                Predicate<Number> filterByScale = new Predicate<Number>() {
                    @Override
                    public boolean test(Number num) {
                        if (num == null) return false;
                        double d = num.doubleValue();
                        return minValue <= d && d <= maxValue;
                    }
                };
                points = collectPoints(filterByScale);
            }

            // Clears the gesture state so the next press starts fresh.
            mouseDownPoint = null;
            prevMovePoint = null;
            mouseg.dispose();
            mouseg = null;

            if (selectionType != null) {
                boolean additive = e.isControlDown();
                // Ctrl with a cell selection leaves the current selection for fireCellsSelected to
                // toggle; a legend selection always replaces it.
                if (! additive || selectionType == HeatMapCursorLocation.LEGEND) HeatMapPane.this.setSelectedPoints(points);
                HeatMapPane.this.fireCellsSelected(selectionType, points, additive);
            } else {
                // A gesture matching neither case (for example, a drag from the cells into a
                // margin) clears the selection and notifies listeners with a null type.
                HeatMapPane.this.setSelectedPoints(points);
                HeatMapPane.this.fireCellsSelected(selectionType, points, false);
            }
        }

        // Draws the outline between the press point and the last drag point on the gesture's
        // Graphics; a box of zero size is skipped.
        private void drawBox() {
            if (prevMovePoint == null) return;

            final Point upperLeft = new Point(Math.min(mouseDownPoint.x, prevMovePoint.x),
                    Math.min(mouseDownPoint.y, prevMovePoint.y));
            int width = Math.abs(mouseDownPoint.x - prevMovePoint.x);
            int height = Math.abs(mouseDownPoint.y - prevMovePoint.y);
            if (width > 0 || height > 0) {
                mouseg.drawRect(upperLeft.x, upperLeft.y, width, height);
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // XOR mode: drawing the previous box again erases it
            mouseg.setXORMode(xorColor);
            if (prevMovePoint != null) drawBox();
            prevMovePoint = e.getPoint();
            drawBox();
        }
    };


    @Override
    public Set<Point> getSelectedPoints() {
        return Collections.unmodifiableSet(selectedPoints);
    }


    @Override
    public void setSelectedPoints(Point... points) {
        Set<Point> oldSelection = new HashSet<Point>(selectedPoints);
        selectedPoints.clear();
        if (points != null && points.length > 0) Collections.addAll(selectedPoints, points);
        repaint();
        firePropertyChange("selectionChange", oldSelection, selectedPoints);
    }


    @Override
    public void setSelectedPoints(Collection<Point> points) {
        Set<Point> oldSelection = new HashSet<Point>(selectedPoints);
        selectedPoints.clear();
        if (points != null && ! points.isEmpty()) selectedPoints.addAll(points);
        repaint();
        firePropertyChange("selectionChange", oldSelection, selectedPoints);
    }


    /**
     * Public access to the same hit test the mouse handlers use, so it returns NOWHERE before the
     * first paint.
     */
    public HeatMapLocationValue getHeatMapLocationValue(Point where) {
        return getWherePoint(where);
    }


    @Override
    public Function<HeatMapLocationValue, String> getToolTipFactory() {
        return toolTipFactory;
    }


    @Override
    public void setToolTipFactory(Function<HeatMapLocationValue, String> toolTipFactory) {
        this.toolTipFactory = toolTipFactory;
    }


    /**
     * Collect the points whose content value passes the given test.
     * 
     * @param test
     * @return
     */
    protected Set<Point> collectPoints(Predicate<Number> test) {
        return model.getCellContentByPoint().entrySet().stream()
                .filter(ent -> test.test(valueModel.getValueForContent(ent.getValue())))
                .map(Map.Entry<Point,L>::getKey)
                .collect(Collectors.toSet());
    }


    /**
     * Return the unique cell value at the given vertical position of the scale, or null.
     * 
     * @param insets
     * @param pt
     * @param cellHeight
     * @return
     */
    private Double computeScaleValue_NOT(Insets insets, Point pt, int cellHeight) {
        int y = pt.y - insets.top;
        if (! useGraphicsYAxis) {
            y = cellHeight - y;
        }

        Double value = null;
        final List<? extends Number> uniqueCellValues = valueModel.getUniqueCellValues();
        final int indx = (int) (y * 1f / (float) cellHeight * uniqueCellValues.size());
        Number valueObs = null;
        if (0 <= indx && indx < uniqueCellValues.size()) {
            value = uniqueCellValues.get(indx).doubleValue();
        }
        return value;
    }


    /**
     * Turn the {@code Point} into a {@code HeatMapLocationValue Point} on the HeatMap.
     * 
     * @param pt
     * @return
     */
    protected HeatMapLocationValue getWherePoint(Point pt) {
        if (paintInfo == null) {
            return HeatMapLocationValue.NOWHERE;
        }

        Number scaleValue = null;

        /*
         * Go with the scaleValue first
         */
        scaleValue = paintInfo.computeScaleValue(pt);

        /*
         * Next, check on which side we might be inside
         */
        final Rectangle hmRect = new Rectangle(paintInfo.paintInsets.left, 
                                               paintInfo.paintInsets.top,
                                               paintInfo.heatMapWidth,
                                               paintInfo.heatMapHeight);
        if (hmRect.contains(pt)) {
            /*
             * Inside the HeatMap region
             */
            final int row = paintInfo.convertViewRowToModel(paintInfo.mouseYtoRow(pt.y));
            final int col = paintInfo.convertViewColumnToModel(paintInfo.mouseXtoColumn(pt.x));
            final HeatMapLocationValue whereValue = new HeatMapLocationValue(HeatMapCursorLocation.HEATMAP, row, col, scaleValue);
            return whereValue;
        }

        // Same x as paintLegend uses, so the hit area matches the drawn strip.
        final int w = paintInfo.width - (legendInsets.right + legendWidth);
        final Rectangle legendRect = new Rectangle(
                w,
                paintInfo.paintInsets.top,
                legendWidth,
                paintInfo.heatMapHeight);
        if (legendRect.contains(pt)) {
            /*
             * Inside the Legend region
             */
            final HeatMapLocationValue whereValue = new HeatMapLocationValue(HeatMapCursorLocation.LEGEND, null, null, scaleValue);
            return whereValue;
        }

        /*
         * Outside both, yet still return the scale value
         */
        final HeatMapLocationValue whereValue = new HeatMapLocationValue(HeatMapCursorLocation.NEITHER, null, null, scaleValue);
        return whereValue;
    }


    /**
     * Applies a finished gesture in one of three ways: a legend selection reports every chosen
     * cell as selected; an additive one toggles each cell, unless the selection was empty, in
     * which case all are added; any other replaces the selection and reports empty change sets.
     */
    protected void fireCellsSelected(final HeatMapCursorLocation selectionType, final Set<Point> cellSelection, final boolean additive) {
        Point[] selection;

        Set<Point> selected = new HashSet<Point>();
        Set<Point> unselected = new HashSet<Point>();

        /*
         * Manipulate the Selected points collection appropriately
         */
        if (HeatMapCursorLocation.LEGEND == selectionType) {
            selected.addAll(cellSelection);
        } else if (additive) {
            if (selectedPoints.isEmpty()) {
                selectedPoints.addAll(cellSelection);
                selected.addAll(cellSelection);
            } else {
                // Toggle: with {A,B} selected, a ctrl-drag over {B,C} removes B and adds C,
                // leaving {A,C}, with selected {C} and unselected {B}.
                for (Point obs : cellSelection) {
                    if (selectedPoints.remove(obs)) {
                        unselected.add(obs);
                    } else {
                        selectedPoints.add(obs);
                        selected.add(obs);
                    }
                }
            }
        } else {
            setSelectedPoints(cellSelection);
        }

        /*
         * Draw the screen updates
         * 
         * Then, set up the selection-points array
         */
        repaint();
        // Listeners get the whole current selection as an array, besides the sets of changed
        // cells.
        selection = NO_POINTS;
        if (! selectedPoints.isEmpty()) {
            selection = selectedPoints.toArray(new Point[selectedPoints.size()]);
        }

        /*
         * Send out listeners the selection-point list
         */
        final HeatMapPaneSelectionListener[] listeners = listenerList.getListeners(HeatMapPaneSelectionListener.class);
        for (HeatMapPaneSelectionListener listener : listeners) {
            listener.cellsSelected(HeatMapPane.this, selectionType, selection, selected, unselected);
        }
    }


    /**
     * Listeners are told about finished mouse selections through fireCellsSelected.
     */
    public void addHeatMapPaneSelectionListener(final HeatMapPaneSelectionListener aListener) {
        listenerList.add(HeatMapPaneSelectionListener.class, aListener);
    }


    public void removeHeatMapPaneSelectionListener(final HeatMapPaneSelectionListener aListener) {
        listenerList.remove(HeatMapPaneSelectionListener.class, aListener);
    }

}
