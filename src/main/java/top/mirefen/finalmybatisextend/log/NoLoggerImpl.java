/*
 * An SLF4J logger that discards everything, inheriting NOPLogger unchanged.
 */
package top.mirefen.finalmybatisextend.log;

import org.slf4j.helpers.NOPLogger;

public class NoLoggerImpl extends NOPLogger {
}
