/*
 * Executes SQL written with named #{...} placeholders on Spring's JdbcTemplate. Each overload
 * without parameters passes an empty ParamObject. The rest use the inherited sqlToSqlResult to
 * turn the SQL and parameters into positional SQL and a value list, then run that. insert and
 * delete simply call update, so every row-changing call ends in updateSqlResult.
 */
package top.mirefen.finalmybatisextend;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.BeanUtils;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import top.mirefen.finalmybatisextend.base.ParamObject;
import top.mirefen.finalmybatisextend.entity.SqlResult;

public class MybatisTemplateImpl extends AbstractBaseExtend implements MybatisTemplate {
    /**
     * Built once from the DataSource and shared by every query and update of this instance.
     */
    private final JdbcTemplate jdbcTemplate;

    public MybatisTemplateImpl(FinalExtendConfig extendConfig, DataSource dataSource) {
        super(extendConfig);
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    public <T> List<T> select(String sql, Class<T> clazz) {
        return select(sql, clazz, new ParamObject());
    }

    public <T> List<T> select(String sql, Class<T> clazz, ParamObject param) {
        return selectSqlResult(sqlToSqlResult(sql, param), clazz);
    }

    public <T> T selectOne(String sql, Class<T> clazz) {
        return selectOne(sql, clazz, new ParamObject());
    }

    public <T> T selectOne(String sql, Class<T> clazz, ParamObject param) {
        // singleResult gives null when no row matches and throws when more than one row comes
        // back.
        return DataAccessUtils.singleResult(select(sql, clazz, param));
    }

    public int update(String sql) {
        return update(sql, new ParamObject());
    }

    public int update(String sql, ParamObject param) {
        return updateSqlResult(sqlToSqlResult(sql, param));
    }

    public int insert(String sql) {
        return update(sql);
    }

    public int insert(String sql, ParamObject param) {
        return update(sql, param);
    }

    public <T> T insertReturnGeneratedKey(String sql, Class<T> clazz) {
        return insertReturnGeneratedKey(sql, clazz, new ParamObject());
    }

    public <T> T insertReturnGeneratedKey(String sql, Class<T> clazz, ParamObject param) {
        SqlResult sqlResult = sqlToSqlResult(sql, param);
        KeyHolder keyHolder = new GeneratedKeyHolder();
        // The statement is prepared by hand so it can request RETURN_GENERATED_KEYS, which the
        // plain update path does not ask for.
        jdbcTemplate.update(con -> {
            PreparedStatement ps = con.prepareStatement(sqlResult.getSql(), Statement.RETURN_GENERATED_KEYS);
            new ArgumentPreparedStatementSetter(sqlResult.getParams().toArray()).setValues(ps);
            return ps;
        }, keyHolder);
        // PostgreSQL会返回插入行的所有列，取第一行的第一个值
        Object key = keyHolder.getKeyList().get(0).values().iterator().next();
        // The key's JDBC type depends on the driver and the column, so it is converted to clazz; a
        // test asks for an Integer from a bigint id.
        return DefaultConversionService.getSharedInstance().convert(key, clazz);
    }

    public int delete(String sql) {
        return update(sql);
    }

    public int delete(String sql, ParamObject param) {
        return update(sql, param);
    }

    public <T> List<T> selectSqlResult(SqlResult sqlResult, Class<T> clazz) {
        // Simple types such as Long or String use the single-column mapper, which expects exactly
        // one column, as with count(*). Other classes, like User, have columns matched to setters
        // by name.
        RowMapper<T> rowMapper = BeanUtils.isSimpleProperty(clazz) ? new SingleColumnRowMapper<>(clazz) : new BeanPropertyRowMapper<>(clazz);
        return jdbcTemplate.query(sqlResult.getSql(), rowMapper, sqlResult.getParams().toArray());
    }

    public int updateSqlResult(SqlResult sqlResult) {
        // Returns the affected row count reported by JDBC, e.g. 2 for a two-row values insert.
        return jdbcTemplate.update(sqlResult.getSql(), sqlResult.getParams().toArray());
    }
}
