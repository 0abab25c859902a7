package rx;

/**
 * A subscription that can be unsubscribed from.
 */
public interface h {
	/**
	 * Stops the receipt of notifications through this subscription.
	 */
	void r_();

	/**
	 * Indicates whether this subscription is currently unsubscribed.
	 * 
	 * @return {@code true} if this subscription is currently unsubscribed, {@code false} otherwise
	 */
	boolean b();
}
