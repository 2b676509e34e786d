package com.evlarix.util;

/**
 * Supplies logging to code that is handed one (see com.evlarix.kdsmart.LogProviderImpl).
 * The project calls no methods on it, so it declares none.
 */
public interface LogProvider {
}
