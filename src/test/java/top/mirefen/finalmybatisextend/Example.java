/*
 * Builds a template over an in-memory H2 database and walks through inserts, a generated key, a
 * plain select and two XML statements. create rebuilds t_user on each call, so every caller starts
 * with an empty table.
 */
package top.mirefen.finalmybatisextend;

import java.io.InputStream;
import java.util.Arrays;

import org.h2.jdbcx.JdbcDataSource;

import top.mirefen.finalmybatisextend.base.ParamObject;

public class Example {
    static MybatisTemplate create(boolean showSql) {
        FinalExtendConfig config = new FinalExtendConfig();
        config.setShowSql(showSql);
        config.setXml(new InputStream[]{Example.class.getResourceAsStream("/UserMapper.xml")});
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between the connections
        // JdbcTemplate opens and closes for each call.
        dataSource.setURL("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
        MybatisTemplate template = new MybatisTemplateImpl(config, dataSource);
        // Dropping the table first lets create run again on the same named database, as each
        // test's setUp does.
        template.update("drop table if exists t_user");
        template.update("create table t_user(id bigint auto_increment primary key, name varchar(20))");
        return template;
    }

    public static void main(String[] args) {
        MybatisTemplate template = create(true);
        ParamObject param = new ParamObject();
        param.put("name", "张三");
        System.out.println("插入行数：" + template.insert("insert into t_user(name) values(#{name})", param));
        param.put("name", "李四");
        System.out.println("生成的主键：" + template.insertReturnGeneratedKey("insert into t_user(name) values(#{name})", Long.class, param));
        System.out.println("全部：" + template.select("select id, name from t_user", User.class));
        // param still holds name, so find receives both minId and name.
        param.put("minId", 1);
        System.out.println("find：" + template.selectSqlResult(template.get("find", param), User.class));
        ParamObject ids = new ParamObject();
        ids.put("ids", Arrays.asList(1, 2));
        System.out.println("findByIds：" + template.selectSqlResult(template.get("user.findByIds", ids), User.class));
    }
}
