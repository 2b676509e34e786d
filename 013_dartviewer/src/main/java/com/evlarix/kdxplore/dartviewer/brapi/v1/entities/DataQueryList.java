package com.evlarix.kdxplore.dartviewer.brapi.v1.entities;

import java.util.List;

/**
 * 
 * A data result must be a data attribute that is a list.
 * 
 * Wrappers for Gson generic classes can't be generic.
 */
public class DataQueryList<T> extends ResultQuery<List<T>> {
  
}
