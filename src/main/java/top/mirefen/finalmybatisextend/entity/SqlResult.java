/*
 * Pairs SQL using ? placeholders with its values. The list's order must match the placeholders'
 * order, since callers hand it to JDBC as a positional array.
 */
package top.mirefen.finalmybatisextend.entity;

import java.util.List;

public class SqlResult {
    private String sql;
    private List<Object> params;

    public SqlResult() {
    }

    public SqlResult(String sql, List<Object> params) {
        this.sql = sql;
        this.params = params;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public List<Object> getParams() {
        return params;
    }

    public void setParams(List<Object> params) {
        this.params = params;
    }
}
