/*
 * Generic interface joining SourceElement and AnnotatedElement, declaring nothing itself.
 */
package app.util;

public interface TypedDataSource<T> extends SourceElement, AnnotatedElement {
}
