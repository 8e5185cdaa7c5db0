/*
 * CoroutineJob that also reports a CancellationException through getCancellationException.
 */
package app.util;

import java.util.concurrent.CancellationException;

public interface JobCoroutine extends CoroutineJob {
   CancellationException getCancellationException();
}
