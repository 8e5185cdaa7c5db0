/*
 * A single-method interface that exposes a list of Java annotations.
 */
package app.util;

import java.lang.annotation.Annotation;
import java.util.List;

public interface AnnotatedElement {

  List<Annotation> getAnnotations();
}
