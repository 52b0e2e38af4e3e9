/*
 * Each test runs on a fresh template and checks the generated SQL and parameter lists, row counts,
 * mapping, generated keys, errors and the SQL echo. Expected ids assume that t_user starts empty.
 */
package top.mirefen.finalmybatisextend;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import top.mirefen.finalmybatisextend.base.ParamObject;
import top.mirefen.finalmybatisextend.entity.SqlResult;

import static org.junit.Assert.*;

public class MybatisTemplateImplTest {
    private MybatisTemplate template;

    @Before
    public void setUp() {
        template = Example.create(true);
    }

    private static ParamObject param(Object... keyValues) {
        ParamObject param = new ParamObject();
        for (int i = 0; i < keyValues.length; i += 2)
            param.put((String) keyValues[i], keyValues[i + 1]);
        return param;
    }

    /**
     * Collapses runs of whitespace and trims, so the assertions ignore the XML's line breaks and
     * indentation.
     */
    private static String sql(SqlResult sqlResult) {
        return sqlResult.getSql().replaceAll("\\s+", " ").trim();
    }

    @Test
    public void getFromXml() {
        // find is expected to add the name condition only when name is given, with parameters in
        // placeholder order: minId before name.
        SqlResult withName = template.get("find", param("name", "b", "minId", 1));
        assertEquals("select id, name from t_user where id >= ? and name = ?", sql(withName));
        assertEquals(Arrays.asList(1, "b"), withName.getParams());
        assertEquals("select id, name from t_user where id >= ?", sql(template.get("find", param("minId", 1))));
        SqlResult byIds = template.get("user.findByIds", param("ids", Arrays.asList(3, 4)));
        assertEquals("select id, name from t_user where id in ( ? , ? )", sql(byIds));
        assertEquals(Arrays.asList(3, 4), byIds.getParams());
    }

    @Test
    public void sqlToSqlResult() {
        // Values follow placeholder order, so a is 1 and b is 2, whatever order the map holds them
        // in.
        SqlResult sqlResult = template.sqlToSqlResult("update t set a = #{a} where b = #{b}", param("b", 2, "a", 1));
        assertEquals("update t set a = ? where b = ?", sqlResult.getSql());
        assertEquals(Arrays.asList(1, 2), sqlResult.getParams());
    }

    @Test
    public void selectAndSelectOne() {
        template.insert("insert into t_user(name) values('a'), ('b')");
        List<User> users = template.select("select id, name from t_user where name = #{name}", User.class, param("name", "b"));
        // The recreated table numbers rows from 1, so 'b' has id 2.
        assertEquals("[2:b]", users.toString());
        // count(*) goes through the single-column path and is converted to Long.
        assertEquals(Long.valueOf(2), template.selectOne("select count(*) from t_user", Long.class));
        assertNull(template.selectOne("select id, name from t_user where id = #{id}", User.class, param("id", 9)));
    }

    @Test
    public void insertUpdateDeleteCounts() {
        assertEquals(2, template.insert("insert into t_user(name) values('a'), ('b')"));
        assertEquals(1, template.update("update t_user set name = #{name} where id = #{id}", param("name", "c", "id", 1)));
        assertEquals(2, template.delete("delete from t_user"));
    }

    @Test
    public void insertReturnGeneratedKey() {
        template.insert("insert into t_user(name) values('a')");
        // The earlier insert takes id 1, so the new key is 2.
        assertEquals(Integer.valueOf(2), template.insertReturnGeneratedKey("insert into t_user(name) values(#{name})", Integer.class, param("name", "b")));
    }

    @Test
    public void runSqlResultFromGet() {
        template.insert("insert into t_user(name) values('a'), ('b'), ('c')");
        // The list is expected to expand into one placeholder per element, giving rows 1 and 3.
        List<User> users = template.selectSqlResult(template.get("findByIds", param("ids", Arrays.asList(1, 3))), User.class);
        assertEquals("[1:a, 3:c]", users.toString());
    }

    @Test
    public void errors() {
        // Expected failures: an unknown statement, find with no parameters, and a map holding b,
        // which the SQL never uses.
        assertThrows(IllegalArgumentException.class, () -> template.get("missing"));
        assertThrows(IllegalArgumentException.class, () -> template.get("find"));
        assertThrows(IllegalArgumentException.class, () -> template.sqlToSqlResult("select #{a}", param("a", 1, "b", 2)));
    }

    @Test
    public void showSql() {
        // System.err is swapped for a buffer so the SQL echo can be captured.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        template.get("find", param("minId", 7));
        assertTrue(out.toString().contains("[7]"));
        out.reset();
        // create(false) also runs its drop and create while err is captured, so those calls must
        // print nothing too.
        Example.create(false).get("find", param("minId", 7));
        System.setErr(err);
        assertEquals("", out.toString());
    }
}
