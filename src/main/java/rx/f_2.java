package rx;

import rx.d.d.f;

/**
 * Receives either a single value or an error, and holds the subscriptions added to it.
 *
 * @param <T> the value type
 */
public abstract class f_2<T> implements h {

	/**
	 * Unsubscribing and the unsubscribed check both delegate to this field. Those methods are
	 * final, so subclasses cannot bypass it.
	 */
	private final f a = new f();
	
    public final void a(h subscription) {
        a.a(subscription);
    }
	
	/**
	 * Provides the subscriber with the value.
	 */
	public abstract void a(T value);

	/**
	 * Notifies the subscriber of an error condition.
	 * 
	 * @param t
	 */
	public abstract void a(Throwable t);

	@Override
	public final void r_() {
		a.r_();
	}

	@Override
	public final boolean b() {
		return a.b();
	}

}
