// Stand-in for the field-device app's LogProvider implementation, which can't be had. Nothing
// calls a member of a LogProvider, so it has none.
package com.evlarix.kdsmart;

import com.evlarix.util.LogProvider;

public class LogProviderImpl implements LogProvider {
}
