/*
 * Carries a single Integer for clipboard or drag-and-drop, offering it as the Integer object or as
 * text.
 */
package com.evlarix.kdxplore.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;

public class IntegerTransferable implements Transferable {

	public static final DataFlavor INTEGER_FLAVOR = new DataFlavor(Integer.class, "Java Integer Object");

	protected static DataFlavor[] supportedFlavors = {
			INTEGER_FLAVOR,
			DataFlavor.stringFlavor, };

	private Integer value = null;

	public IntegerTransferable(Integer v) {
		this.value = v;
	}

	private String valueToString() {
		// A null value becomes the text NULL in both text forms, while the Integer flavor returns
		// null itself.
		return value == null ? "NULL" : value.toString();
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if (flavor.equals(INTEGER_FLAVOR)) {
			return value;
		} else if (flavor.equals(DataFlavor.stringFlavor)) {
			return valueToString();
		} else if (flavor.equals(DataFlavor.plainTextFlavor)) {
			// Plain-text requests get a byte stream of the string encoded with the charset named
			// "Unicode".
			return new ByteArrayInputStream(valueToString().getBytes("Unicode"));
		}

		// Any other flavor is rejected with UnsupportedFlavorException.
		throw new UnsupportedFlavorException(flavor);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() { return supportedFlavors; }

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return( flavor.equals( INTEGER_FLAVOR ) ||
			flavor.equals( DataFlavor.stringFlavor ) ||
			flavor.equals( DataFlavor.plainTextFlavor ) );
	}
}
