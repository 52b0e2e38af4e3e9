/*
 * Maps each name used in #{...} placeholders to its value.
 */
package top.mirefen.finalmybatisextend.base;

import java.util.HashMap;

public class ParamObject extends HashMap<String, Object> {
}
