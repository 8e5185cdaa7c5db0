/*
 * Generic interface over six parameter types and a result, extending FunctionBase.
 */
package app.util;

public interface SixParamSuspendFunction<P1, P2, P3, P4, P5, P6, R> extends FunctionBase<R> {
}
