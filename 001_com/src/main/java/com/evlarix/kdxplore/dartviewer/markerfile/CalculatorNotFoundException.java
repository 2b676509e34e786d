package com.evlarix.kdxplore.dartviewer.markerfile;

import com.evlarix.kdxplore.dartviewer.markerfile.recalculators.CalculatorName;

/**
 * An exception indicating that the {@link Calculator} has not been found.
 *
 */
public class CalculatorNotFoundException extends Exception {
    /**
     *  Required by {@link Exception}.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Create an exception for the input {@link CalculatorName}.
     *
     * @param calculatorName
     */
    public CalculatorNotFoundException(CalculatorName calculatorName) {
        // The message is the calculator name's toString; calculatorName must not be null.
        super(calculatorName.toString());
    }

}
