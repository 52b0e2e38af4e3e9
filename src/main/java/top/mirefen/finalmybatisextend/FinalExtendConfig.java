/*
 * Settings given to the template's base class: whether generated SQL is printed, and the XML
 * streams that hold named statements.
 */
package top.mirefen.finalmybatisextend;

import java.io.InputStream;

public class FinalExtendConfig {
    private boolean showSql;
    private InputStream[] xml;

    public boolean isShowSql() {
        return showSql;
    }

    public void setShowSql(boolean showSql) {
        this.showSql = showSql;
    }

    public InputStream[] getXml() {
        return xml;
    }

    public void setXml(InputStream[] xml) {
        this.xml = xml;
    }
}
