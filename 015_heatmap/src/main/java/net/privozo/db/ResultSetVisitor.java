package net.privozo.db;

import java.sql.ResultSet;

import net.privozo.util.Continue;

/**
 * Sees each row of a query in turn; rnum counts rows from 1.
 */
@FunctionalInterface
public interface ResultSetVisitor {

    /**
     * Return STOP to end early; rs is closed after the scan, so keep values, not the ResultSet.
     */
    Continue visit(ResultSet rs, int rnum);
}
