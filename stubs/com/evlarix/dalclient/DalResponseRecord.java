// Stand-in for DalResponseRecord of the DAL client library (com.evlarix.dalclient), which can't be
// had: only the member this project uses, one record's column values by column name.
package com.evlarix.dalclient;

import java.util.LinkedHashMap;
import java.util.Map;

public class DalResponseRecord {

	public final Map<String,String> rowdata = new LinkedHashMap<>();
}
