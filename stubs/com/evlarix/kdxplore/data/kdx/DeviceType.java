// Stand-in, part of the desktop program's trial database (not in this tree): the kinds of device
// that data comes from.
package com.evlarix.kdxplore.data.kdx;

public enum DeviceType {
	KDSMART,
	DATABASE,
	EDITED
}
