package com.evlarix.kdxchange.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.net.URL;

/**
 * The data dragged between KDXplore and a KDSmart device. Data dragged from a device names the
 * device; data from KDXplore names none (deviceSerial null) and is the only data that a device
 * accepts (isForKdxplore()). The single flavor is an object reference valid only inside this JVM,
 * its value the transferable itself.
 */
public abstract class KdxTransferable implements Transferable {

	/**
	 * A JVM-local object flavor hands over the reference, not a copy, so it works only within this
	 * process and never through the system clipboard.
	 */
	public static final DataFlavor KDX_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + "; class=" + KdxTransferable.class.getName(),
			"KDX data");

	public final String deviceName;
	public final String deviceSerial;
	/** Where the data may be fetched from on the device; null when it is carried whole. */
	public final URL url;
	public final String gsonDateFormat;

	protected KdxTransferable(String deviceName, String deviceSerial, URL url, String gsonDateFormat) {
		this.deviceName = deviceName;
		this.deviceSerial = deviceSerial;
		this.url = url;
		this.gsonDateFormat = gsonDateFormat;
	}

	public boolean isForKdxplore() {
		// Data with no serial counts as coming from KDXplore.
		return deviceSerial == null;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { KDX_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// DataFlavor.equals compares the MIME type and the representation class.
		return KDX_FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (! isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// The transferable itself is the data; the receiver reads its public fields.
		return this;
	}
}
