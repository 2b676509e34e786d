package com.evlarix.kdxplore.dartviewer;

/**
* Count the number of included, removed, and total
*/
public interface IncludedCount {


	/**
	 * Get the number of included.
	 * 
	 * @return included count
	 */
	public abstract int getInclude();

	/**
	 * Get the total count.
	 * 
	 * @return total count
	 */
	public abstract int getTotal();
	
	/**
	 * Get the number removed.
	 */
	public abstract int getRemoved();
}
