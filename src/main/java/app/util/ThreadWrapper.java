/*
 * Keeps the Thread given at construction and returns it from the overridden v method.
 */
package app.util;

public final class ThreadWrapper extends em
{
    
    public final Thread thread;
    
    public ThreadWrapper(final Thread thread) {
        this.thread = thread;
    }
    
    @Override
    public Thread v() {
        return thread;
    }
}
