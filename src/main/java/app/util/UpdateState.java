/*
 * Mutable record of an update's timestamp, error code, retry count, message and progress counts,
 * where -1 marks a number not yet set and null marks an absent message. The setters store values
 * without checks, and only progress and total have getters.
 */
package app.util;

public class UpdateState {
    public long timestamp;
    public int errorCode = -1;
    public int retryCount = -1;
    public String message = null;
    public int progress = -1;
    public int total = -1;

    /* Constructor */

    public UpdateState() {
        this.timestamp = -1;
    }

    /* Public */
    public int getProgress() {return progress;}

    public int getTotal() {return total;}

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setErrorCode(int errorCode) {this.errorCode = errorCode;}

    public void setTimestamp(long timestamp) {this.timestamp = timestamp;}

    public void setMessage(String message) {this.message = message;}

    public void setRetryCount(int retryCount) {this.retryCount = retryCount;}
}
