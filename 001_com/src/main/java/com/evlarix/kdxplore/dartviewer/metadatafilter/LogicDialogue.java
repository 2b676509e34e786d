/*
 * Asks the user, in a modal Swing option dialog, whether a new filter rule should join an existing
 * rule as AND or stand beside it as OR. show builds an HTML page with two four-row tables, one per
 * choice. getLabel supplies the header cells and getValues supplies the sample cells for each
 * comparand. Rows are coloured by whether a marker with those values would stay or be removed. The
 * chosen BooleanLogic constant is returned, or null when the dialog is closed.
 */
package com.evlarix.kdxplore.dartviewer.metadatafilter;

import com.evlarix.kdxplore.dartviewer.comparands.CategoricalComparand;
import com.evlarix.kdxplore.dartviewer.comparands.Comparand;
import com.evlarix.kdxplore.dartviewer.comparands.NumericComparand;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class LogicDialogue {


    /**
     * Both class names must match the .removeRow and .keepRow selectors in the style block built
     * in show, or the rows lose their colours.
     */
    private static final String REMOVE_ROW_CLASS = "removeRow";
    private static final String KEEP_ROW_CLASS= "keepRow";
    /**
     * HTML character reference placed between a categorical name and its excluded label in table
     * headers.
     */
    private static final String NOT_SUBSET_HTML = "&#8836";

    /**
     * Only numeric and categorical comparands are supported; any other kind in either argument
     * throws from getLabel before the dialog appears.
     */
    public static BooleanLogic show(Component parent, Comparand otherComparand, Comparand newComparand) {
        JTextPane textPane = new JTextPane();
        textPane.setContentType("text/html");
        String otherStatLabel = getLabel(otherComparand);
        String newStatLabel = getLabel(newComparand);
        String[] existingValues = getValues(otherComparand, false);
        String[] newValues = getValues(newComparand, true);

        // Row i pairs existing value i with new value i. In the AND table only the last row, where
        // both values are the excluded kind, is marked for removal; in the OR table only the first
        // row, where both are the retained kind, is kept.
        String html = "<html><style>\n" +
                ".removeRow {\n" +
                "  background: #ca2714; \n" +
                "  color: white; \n" +
                "  text-align: center\n" +
                "  }\n" +
                ".keepRow{\n" +
                "  background: #a3c5d1; \n" +
                "  color: black; \n" +
                "  text-align: center\n" +
                "  }\n" +
                "\n" +
                "</style>\n" +
                "<div style='padding: 10px'>\n" +
                "<h2>Add new filtering rule to the existing group (Conjunction) or create new (Disjunction)?</h2>\n" +
                "<br/>\n" +
                "<div class=\"row\">\n" +
                "  <div class=\"column\" >\n" +
                "   <h3>AND (Conjunction) </h3>\n" +
                "   " +
                "   <p>Filtering rules added as a conjunction will filter markers that satisfy  <br />  <b>all</b> of the conjoined statistical filters</p>  \n" +
                "<table>\n" +
                "    <thead>\n" +
                "        <tr>\n" +
                "            <th>" + otherStatLabel + "</th>\n" +
                "\t\t\t<th>" + newStatLabel + "</th>\n" +
                "        </tr>\n" +
                "    </thead>\n" +
                "    <tbody>\n" +
                "    <tr class='" + KEEP_ROW_CLASS + "'><td>" + existingValues[0] + "</td><td>" + newValues[0] + "</td></tr>\n" +
                "      \t<tr class='" + KEEP_ROW_CLASS + "'><td>" + existingValues[1] + "</td><td>" + newValues[1] + "</td></tr>\n" +
                "        <tr class='" + KEEP_ROW_CLASS + "'><td>" + existingValues[2] + "</td><td>" + newValues[2] + "</td></tr>\n" +
                "      <tr class='" + REMOVE_ROW_CLASS + "'><td>" + existingValues[3] + "</td><td>" + newValues[3] + "</td></tr>\n" +
                "    </tbody>\n" +
                "</table>\n" +
                "  </div>\n" +
                "<br/>\n" +
                "  <div class=\"column\" style=\"\">\n" +
                "   <h3>OR (Disjunction) </h3>\n" +
                "   " +
                "   <p>Filtering rules added as a disjunction will filter markers which that satisfy <br/> <b>any</b> of the disjoined statistical filters</p>  \n" +
                "<table>\n" +
                "    <thead>\n" +
                "        <tr>\n" +
                "            <th>" + otherStatLabel + "</th>\n" +
                "\t\t\t<th>" + newStatLabel + "</th>\n" +
                "        </tr>\n" +
                "    </thead>\n" +
                "    <tbody>\n" +
                "    <tr class='" + KEEP_ROW_CLASS + "'><td>" + existingValues[0] + "</td><td>" + newValues[0] + "</td></tr>\n" +
                "      \t<tr class='" + REMOVE_ROW_CLASS + "'><td>" + existingValues[1] + "</td><td>" + newValues[1] + "</td></tr>\n" +
                "        <tr class='" + REMOVE_ROW_CLASS + "'><td>" + existingValues[2] + "</td><td>" + newValues[2] + "</td></tr>\n" +
                "      <tr class='" + REMOVE_ROW_CLASS + "'><td>" + existingValues[3] + "</td><td>" + newValues[3] + "</td></tr>\n" +
                "    </tbody>\n" +
                "</table>\n" +
                "  </div>\n" +
                "</div>\n" +
                "</div>\n" +
                "</html>";

        textPane.setText(html);
        textPane.setEditable(false);
        JPanel content = new JPanel();
        content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
        content.add(textPane);
        // Labels are built from values() so a button index maps straight back to the same
        // constant; each label is the constant name followed by its term in parentheses, or the
        // bare name when term is null.
        BooleanLogic[] values = BooleanLogic.values();
        Object[] options = Arrays.asList(values).stream()
                .map(e ->  e.toString() + (e.term != null ? (" (" + e.term + ")") : ""))
                .toArray(String[]::new);
        // Custom options replace the standard yes/no/cancel buttons, and options[2], the Cancel
        // label, starts selected. The call returns the index of the pressed option, or
        // CLOSED_OPTION when the window is closed.
        int choice = JOptionPane.showOptionDialog(
                parent,
                content,
                "Add Filtering rule as...",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
        // Closing the window yields null, while pressing the Cancel button yields
        // BooleanLogic.Cancel, so callers must handle both.
        if (choice == JOptionPane.CLOSED_OPTION) {
            return null;
        } else {
            return values[choice];
        }
    }

    /**
     * Numeric headers join name, operator HTML and threshold; categorical headers join name, the
     * not-subset entity and the words Excluded Value. The numeric list holds a lone space element,
     * so the operator and threshold end up three spaces apart.
     */
    private static String getLabel(Comparand comparand) {
        if (comparand instanceof NumericComparand) {
            NumericComparand numericComparand = (NumericComparand) comparand;
            return String.join(" ", Arrays.asList(
                    numericComparand.metaDataName.getDisplayedName(),
                    numericComparand.filterType.html(),
                    " ",
                    "" + numericComparand.floatValue
                    ));
        } else if (comparand instanceof CategoricalComparand) {
            CategoricalComparand categoricalComparand = (CategoricalComparand) comparand;
            return String.join(
                    " ",
                    categoricalComparand.metaDataName.getDisplayedName(),
                    NOT_SUBSET_HTML,
                    "Excluded Value"
            );
        } else {
            // Rejects every other comparand kind with an unchecked exception naming its class.
            throw new RuntimeException("Unsupported Comparand: " + comparand.getClass());
        }
    }

    /**
     * Returns four cells. The new column repeats one value twice and then the other twice, while
     * the existing column alternates them, so the rows in show cover all four pairings.
     */
    private static String[] getValues(Comparand otherComparand, boolean isNew) {
        if (otherComparand instanceof NumericComparand) {
            NumericComparand numericComparand = (NumericComparand) otherComparand;
            float floatValue = numericComparand.floatValue;
            // Offset of a tenth of the threshold's magnitude, applied in a direction set by the
            // filter. For example, a threshold of 50 with isGreater true gives a fiddle of 5, so
            // the plus form yields 45.0 and the minus form 55.0. A threshold of 0 gives a fiddle
            // of 0, so all four cells read 0.0.
            float fiddle = 0.1f * Math.abs(floatValue);
            boolean greater = (numericComparand).filterType.isGreater();
            // The plus form fills the cells that line up with Retained Value in the categorical
            // branch, and the minus form fills those that line up with Excluded Value.
            if (isNew) {
                return new String[] {
                        Float.toString(floatValue + (greater ? -1 : 1) * fiddle),
                        Float.toString(floatValue + (greater ? -1 : 1) * fiddle),

                        Float.toString(floatValue - (greater ? -1 : 1) * fiddle),
                        Float.toString(floatValue - (greater ? -1 : 1) * fiddle)

                };
            } else {
                return new String[] {
                        Float.toString(floatValue + (greater ? -1 : 1) * fiddle),
                        Float.toString(floatValue - (greater ? -1 : 1) * fiddle),

                        Float.toString(floatValue + (greater ? -1 : 1) * fiddle),
                        Float.toString(floatValue - (greater ? -1 : 1) * fiddle)

                };
            }
        } else if (otherComparand instanceof CategoricalComparand) {
            if (isNew) {
                String[] labels = {
                        "Retained Value",
                        "Retained Value",

                        "Excluded Value",
                        "Excluded Value"

                };
                return labels;
            } else {
                String[] labels = {
                        "Retained Value",
                        "Excluded Value",

                        "Retained Value",
                        "Excluded Value"
                };
                return labels;
            }
        } else {
            throw new RuntimeException("Unsupported Comparand: " + otherComparand.getClass());
        }
    }
}
