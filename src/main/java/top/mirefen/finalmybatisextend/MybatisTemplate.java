/*
 * Declares the operations a SQL helper offers: select, insert, update and delete by SQL text, each
 * with an optional ParamObject. It also declares building SqlResult objects from a mapper XML id
 * or from SQL with #{...} tokens, and running those results.
 */
package top.mirefen.finalmybatisextend;

import java.util.List;

import top.mirefen.finalmybatisextend.base.ParamObject;
import top.mirefen.finalmybatisextend.entity.SqlResult;

public interface MybatisTemplate {

    <T> List<T> select(String sql, Class<T> clazz);

    <T> List<T> select(String sql, Class<T> clazz, ParamObject param);

    <T> T selectOne(String sql, Class<T> clazz);

    <T> T selectOne(String sql, Class<T> clazz, ParamObject param);

    int update(String sql);

    int update(String sql, ParamObject param);

    int insert(String sql);

    int insert(String sql, ParamObject param);

    public <T> T insertReturnGeneratedKey(String sql, Class<T> clazz);

    public <T> T insertReturnGeneratedKey(String sql, Class<T> clazz, ParamObject param);

    int delete(String sql);

    int delete(String sql, ParamObject param);

    SqlResult get(String xmlId);

    SqlResult get(String xmlId, ParamObject param);

    /**
     * Produces a SqlResult from SQL text instead of an XML id. selectSqlResult and updateSqlResult
     * take such a result as input.
     */
    SqlResult sqlToSqlResult(String mybatisSql, ParamObject param);

    <T> List<T> selectSqlResult(SqlResult sqlResult, Class<T> clazz);

    int updateSqlResult(SqlResult sqlResult);

}
