/*
 * Evaluates JEXL expressions against a map of variable values. One shared engine parses each
 * expression and runs it over a MapContext. Condition results count as true only for a Boolean
 * true, and formula results are returned as text. Any evaluation error is caught and turned into
 * false or null.
 */
package com.garralin.cloudquery_leader_chq.util;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

import java.util.Map;

/**
 * 联动条件与公式的 JEXL 求值，变量为字段名到字段值
 */
public class JEXLUtil {
    /**
     * Up to 256 parsed expressions are cached. Non-strict mode tolerates undefined variables and
     * null operands instead of failing. silent(false) makes errors throw, and the public methods
     * below catch them.
     */
    private static final JexlEngine engine = new JexlBuilder().cache(256).strict(false).silent(false).create();

    private static Object evaluate(String expression, Map<String, Object> params) {
        return engine.createExpression(expression).evaluate(new MapContext(params));
    }

    /**
     * 条件表达式是否成立；表达式错误或结果不是布尔值时为 false
     */
    public static boolean parseResult(String expression, Map<String, Object> params) {
        try {
            Object result = evaluate(expression, params);
            // For example, "a > 1" with a = 2 yields true. A non-Boolean result, such as a number,
            // yields false.
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 公式的计算结果(文本，保存时按字段类型转换)；出错时为 null
     */
    public static Object calculateResult(String expression, Map<String, Object> params) {
        try {
            Object result = evaluate(expression, params);
            // For example, "a * 2" with a = 3 returns "6". A null evaluation result stays null and
            // does not become the text "null".
            return result == null ? null : String.valueOf(result);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
