/*
 * Lets an implementer report, as a list, which ColoringScheme values it offers.
 */
package com.evlarix.kdxplore.dartviewer.coloring;

import java.util.List;

public interface SupportedColoringSchemes 
{
	List<ColoringScheme> getSupportedColoringScehemes();
}
