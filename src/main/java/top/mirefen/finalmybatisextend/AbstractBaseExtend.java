/*
 * Turns MyBatis mapper XML statements, or ad hoc SQL text with #{...} tokens, into a SqlResult
 * holding the JDBC SQL and an ordered parameter list, without running anything. The constructor
 * parses each configured XML stream into its own Configuration. get(id, ...) finds the first
 * Configuration holding that id, binds the statement against the ParamObject, and reads each
 * placeholder's value through getParam. sqlToSqlResult instead parses the text against one shared
 * static Configuration and looks each value up by name in the ParamObject.
 */
package top.mirefen.finalmybatisextend;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.ibatis.builder.SqlSourceBuilder;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ParameterMode;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.type.TypeHandlerRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import top.mirefen.finalmybatisextend.base.ParamObject;
import top.mirefen.finalmybatisextend.entity.SqlResult;
import top.mirefen.finalmybatisextend.log.NoLoggerImpl;

abstract class AbstractBaseExtend {
    /**
     * Static, so each construction replaces the logger seen by every instance. With showSql off it
     * is a NoLoggerImpl, and the warning below goes to that logger too.
     */
    protected static Logger log;
    /**
     * One Configuration per XML stream, in the order given. That order decides which file wins
     * when two define the same id.
     */
    protected List<Configuration> configuration = new ArrayList<>();
    protected FinalExtendConfig extendConfig;

    public AbstractBaseExtend(FinalExtendConfig extendConfig) {
        this.extendConfig = extendConfig;
        if (extendConfig.isShowSql())
            log = LoggerFactory.getLogger(getClass());
        else
            log = new NoLoggerImpl();

        if (extendConfig.getXml() == null || extendConfig.getXml().length == 0) {
            log.warn("未配置mapper.xml");
        } else {
            // Each stream gets a fresh Configuration, so the statements and sql fragments of one
            // file stay apart from the others. The stream is closed after parsing, and a close
            // failure is ignored.
            for (InputStream xml : extendConfig.getXml()) {
                Configuration config = new Configuration();
                new XMLMapperBuilder(xml, config, null, config.getSqlFragments()).parse();
                configuration.add(config);
                try {
                    xml.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public FinalExtendConfig getExtendConfig() {
        return extendConfig;
    }

    /**
     * Builds the values for the ? placeholders in the same order as the parameter mappings,
     * skipping OUT mappings. Each value is looked up in this order: additional parameters (foreach
     * items), then null if there is no input, then the input itself when it has a type handler,
     * and otherwise the named property read through a MetaObject. For example, #{name} and #{age}
     * with name=a and age=3 give [a, 3].
     */
    private List<Object> getParam(BoundSql boundSql, MappedStatement mappedStatement, Configuration configuration, ParamObject paramObject) {
        List<Object> params = new ArrayList<>();

        List<ParameterMapping> parameterMappings = boundSql.getParameterMappings();
        // 使用statement所属配置中的typeHandlerRegistry
        TypeHandlerRegistry typeHandlerRegistry = mappedStatement.getConfiguration().getTypeHandlerRegistry();

        for (ParameterMapping parameterMapping : parameterMappings) {
            if (parameterMapping.getMode() != ParameterMode.OUT) {
                //ParameterMode.IN INOUT 才有效

                String propertyName = parameterMapping.getProperty();

                // 先从附加参数取,当我们在xml配置写foreach的时候,集合中的变量会放在这里
                Object value;
                if (boundSql.hasAdditionalParameter(propertyName)) {
                    value = boundSql.getAdditionalParameter(propertyName);
                } else {
                    if (paramObject == null) {
                        value = null;
                    } else if (typeHandlerRegistry.hasTypeHandler(paramObject.getClass())) {
                        value = paramObject;
                    } else {
                        MetaObject metaObject = configuration.newMetaObject(paramObject);
                        value = metaObject.getValue(propertyName);
                    }
                }
                params.add(value);
            }
        }

        // 参数不匹配的时候进行提示
        if ((paramObject == null || paramObject.isEmpty()) && !params.isEmpty()) {
            // Reached when the statement needs values but the input is null or empty. A statement
            // with no placeholders passes even without input.
            throw new IllegalArgumentException("解析xml入参不匹配，xml需要的参数变量数：" + params.size() + "   入参：" + paramObject);
        }
        return params;
    }


    public SqlResult get(String id) {
        return get(id, null);
    }

    /**
     * Steps run in order: find the Configuration holding id, fetch its statement, bind it with
     * paramObject (which evaluates dynamic tags), then collect the values. An unknown id ends in
     * the IllegalArgumentException from getConfiguration.
     */
    public SqlResult get(String id, ParamObject paramObject) {
        SqlResult sqlResult = new SqlResult();
        Configuration config = getConfiguration(id);
        MappedStatement mappedStatement = config.getMappedStatement(id);
        BoundSql boundSql = mappedStatement.getBoundSql(paramObject);
        sqlResult.setSql(boundSql.getSql());
        sqlResult.setParams(getParam(boundSql, mappedStatement, config, paramObject));
        if (extendConfig.isShowSql())
            log.info("\n\nsql:\n{}\nparam:\n{}\n", sqlResult.getSql(), sqlResult.getParams());
        return sqlResult;
    }


    /**
     * Linear scan in list order, so when two files share an id the earlier one is returned.
     * Passing false to hasStatement skips building incomplete statements first.
     */
    public Configuration getConfiguration(String id) {
        for (Configuration config : configuration) {
            if (config.hasStatement(id, false))
                return config;
        }
        throw new IllegalArgumentException("xml中未找到映射id：" + id);
    }


    /**
     * Shared by all instances and used only as the parsing context for sqlToSqlResult.
     */
    private static final Configuration sqlConfiguration = new Configuration();

    public SqlResult sqlToSqlResult(String mybatisSql, ParamObject paramObject) {
        SqlSourceBuilder sqlSourceBuilder = new SqlSourceBuilder(sqlConfiguration);
        // Only #{...} tokens are turned into ? placeholders here, with HashMap given as the
        // parameter type.
        SqlSource sqlSource = sqlSourceBuilder.parse(mybatisSql, HashMap.class, null);
        BoundSql boundSql = sqlSource.getBoundSql(paramObject);
        return new SqlResult(boundSql.getSql(), getSqlParam(boundSql, paramObject));
    }

    private List<Object> getSqlParam(BoundSql boundSql, ParamObject paramObject) {
        List<ParameterMapping> parameterMappings = boundSql.getParameterMappings();
        // Only fewer placeholders than inputs is rejected. Each placeholder takes one value by
        // name, so '#{a} or #{a}' with the single entry a=1 has 2 mappings, passes the check and
        // yields [1, 1].
        if (parameterMappings.size() < paramObject.size())
            throw new IllegalArgumentException("sql需要参数个数与入参个数不一致: 需要个数：" + parameterMappings.size() + " 入参个数：" + paramObject.size());
        List<Object> list = new ArrayList<>(parameterMappings.size());
        for (ParameterMapping parameterMapping : parameterMappings) {
            String property = parameterMapping.getProperty();
            list.add(paramObject.get(property));
        }
        return list;
    }


}
