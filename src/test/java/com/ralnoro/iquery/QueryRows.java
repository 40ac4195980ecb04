package com.ralnoro.iquery;

import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataSelection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rows that a relational query returns when it runs on the workspace server stand-in, for the tests
 * that check them.
 */
public final class QueryRows {

    private QueryRows() {
    }

    /** The rows of the query's result, each row's values (numbers as doubles) joined by spaces. */
    public static List of(BusinessQuery query) throws Exception {
        DataSelection ds = (DataSelection) query;
        // The connector returns results keyed by selection ID; this query's result is taken by its
        // own ID.
        ResultSetInterface result = (ResultSetInterface) new QueryConnector().retrieveQueryResultMap(Arrays.asList(ds)).get(ds.getID());
        ResultSet rs = (ResultSet) result.getResultSet();
        List rows = new ArrayList();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            // JDBC columns count from 1.
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                Object value = rs.getObject(i);
                // Numbers are widened to Double so integer and decimal columns print alike, e.g.
                // 10 as "10.0".
                row.append(i > 1 ? " " : "").append(value instanceof Number ? (Object) Double.valueOf(((Number) value).doubleValue()) : value);
            }
            rows.add(row.toString());
        }
        result.close();
        return rows;
    }
}
