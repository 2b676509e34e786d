package com.evlarix.util;

/**
 * Images loaded by KDClientUtils; each resourceName is a file in the images folder beside
 * KDClientUtils.
 */
public enum ImageId {

	/**
	 * Names must match the files exactly; a wrong one shows up only as a "Missing resource" line
	 * at run time.
	 */
	ALLOW("allow.png"),
	BLOCK("block.png"),
	BLACK_TAG("black-tag.png"),

	KDS_TRIALS("kds-trials.png"),
	KDS_TRAITS("kds-traits.png"),
	KDS_TO_KDXPLORE("kds-to-kdxplore.png"),

	REFRESH_24("refresh-24.png"),
	TRASH_24("trash-24.png");

	public final String resourceName;

	private ImageId(String resourceName) {
		this.resourceName = resourceName;
	}
}
