package net.privozo.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.privozo.util.Continue;

public class DbUtil {

    /**
     * Only static helpers, so there are no instances.
     */
    private DbUtil() {
    }

    /**
     * Runs the query and hands each row to the visitor until it returns STOP or the rows run out.
     * A failing query is reported on stderr and visits nothing.
     */
    public static void performQuery(Connection conn, String sql, ResultSetVisitor visitor) {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            // The pre-increment below numbers rows from 1.
            int rnum = 0;
            while (rs.next()) {
                // Any return other than STOP, null included, moves on to the next row.
                if (Continue.STOP == visitor.visit(rs, ++rnum)) {
                    break;
                }
            }
        }
        catch (SQLException e) {
            // The error is only printed, so the caller cannot tell a failed query from one with no
            // rows.
            System.err.println(sql + ": " + e.getMessage());
        }
        finally {
            // Runs on every exit, including a runtime exception from the visitor.
            closeSandRS(stmt, rs);
        }
    }

    /**
     * Closes the result set and then the statement; either may be null. Errors on close are
     * ignored.
     */
    public static void closeSandRS(Statement stmt, ResultSet rs) {
        // The result set is closed before the statement that produced it.
        if (rs != null) {
            try {
                rs.close();
            }
            catch (SQLException ignore) {
            }
        }
        if (stmt != null) {
            try {
                stmt.close();
            }
            catch (SQLException ignore) {
            }
        }
    }
}
