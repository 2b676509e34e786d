package com.evlarix.kdxplore.dartviewer;

/**
 * Exception class when invalid marker data is found.
 */
@SuppressWarnings("serial")
public class InvalidDataException extends Exception {
    
    /**
     * The line number on which the exception occured.
     */
    public final int lineNumber;
    
    /**
     * The column number on which the exception occured.
     */
    public final int columnNumber;
    
    /**
     * Array of column data with invalid data.
     */
    public final String[] columnData;

    /**
     * Constructor for storing the properties of the exception.
     * @param msg the exception message
     * @param lineNumber the line number (which occured from)
     * @param columnNumber the column number (which occured from)
     * @param columnData the array of column data
     */
    public InvalidDataException(String msg, int lineNumber, int columnNumber, String[] columnData) {
        // columnData is kept as passed, not copied, so later changes to the caller's array also
        // show here.
        super(msg);
        this.lineNumber = lineNumber;
        this.columnNumber = columnNumber;
        this.columnData = columnData;
    }
}
