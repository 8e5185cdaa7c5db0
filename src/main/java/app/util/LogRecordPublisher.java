/*
 * Pairs one LogRecord with a LogHandler. publish checks first whether the handler is closed and,
 * if so, returns false without dispatching; otherwise it dispatches the record and returns true.
 */
package app.util;

import java.util.logging.LogRecord;

public final class LogRecordPublisher {

  private final LogHandler publisher;

  private final LogRecord record;

  public LogRecordPublisher(LogRecord logRecord, LogHandler publisher) {
    this.record = logRecord;
    this.publisher = publisher;
  }

  public boolean publish() {

    if (LogHandler.isClosed(this.publisher)) {
      return false;
    }
    LogHandler.dispatch(this.publisher, this.record);
    return true;
  }
}
