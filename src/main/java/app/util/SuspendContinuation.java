/*
 * Sends a result to the stored ih continuation. f0 resumes the continuation directly with qf.a of
 * the result. n passes that same converted value, together with jr.c of the continuation, to xi.c.
 * getCallerFrame exposes the continuation only when it is a uh.
 */
package app.util;

public class SuspendContinuation<T> extends a0<T> implements uh {

	public ih<T> continuation;

	@Override
	public void f0(Object result)
	{
		ih<T> delegate = this.continuation;
		Object recovered = qf.a(result, delegate);
		delegate.resumeWith(recovered);
	}
	@Override
	public final uh getCallerFrame(){
		ih<T> delegate = this.continuation;
		if(delegate instanceof uh){
			return (uh)delegate;
		}
		return null;
	}
	@Override
	public void n(Object result)
	{
		xi.c(jr.c(continuation), qf.a(result, continuation), null, 2, null);
	}
	@Override
	public final boolean I()
	{
		return true;
	}
}
