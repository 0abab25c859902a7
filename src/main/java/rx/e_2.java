package rx;

/**
 * Emits a single value or an error to its subscriber.
 *
 * @param <T>
 *            the type of the value emitted
 */
public class e_2<T> {

	/**
	 * Invoked with a single-value subscriber when subscribed to.
	 *
	 * @param <T>
	 * the type of the value emitted
	 */
	public static interface a_2<T> extends rx.c.b_2<f_2<? super T>> {
	}

	private static final rx.f.b_2 b = rx.f.d_2.a().c();

	final rx.a_2.a_3<T> a;

	/**
	 * Creates the instance with the function to execute when subscribed to.
	 *
	 * @param f
	 *            invoked with a single-value subscriber on each subscription
	 */
	protected e_2(final a_2<T> f) {
		// The raw cast throws ClassCastException for an argument that is not a g_2.
		this.a = new rx.a_2.a_3() {
			@Override
			public void call(Object o) {
				a((g_2) o);
			}

			public void a(final g_2<? super T> subscriber) {
				// delivers the single value to the subscriber once it is requested
				final rx.d.b.a_2 wrapper = new rx.d.b.a_2<>(subscriber);
				// The wrapper becomes the subscriber's producer before f runs, so a value emitted
				// synchronously already has somewhere to go.
				subscriber.a(wrapper);
				
				f_2 singleSubscriber = new f_2<T>() {
					@Override
					public void a(T value) {
						wrapper.a(value);
					}

					@Override
					public void a(Throwable e) {
						// Errors skip the wrapper and go straight to the subscriber.
						subscriber.a(e);
					}

				};
				// Added to the subscriber's list, so unsubscribing the subscriber also
				// unsubscribes this single subscriber.
				subscriber.a(singleSubscriber);
				// f runs once for every subscription, only after the wiring above.
				f.call(singleSubscriber);
			}
		};
	}

}
