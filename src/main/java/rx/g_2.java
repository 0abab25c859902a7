package rx;

import rx.d.d.f;

/**
 * Receives push-based notifications and permits requesting items from a producer.
 *
 * @param <T>
 *          the type of items observed
 */
public abstract class g_2<T> implements b_2<T>, h {
    
    // marks that nothing has been requested yet
    private static final Long a = Long.MIN_VALUE;

    private final g_2<?> c;
    private final f b;
    
    /**
     * The producer. It stays null until a(c_2) is called.
     */
    private c_2 d;
    /**
     * Requests made before a producer is set. It stays at the sentinel until the first request.
     */
    private long e = a;
    
    /**
     * @param parent
     *            the subscriber the producer is passed on to if nothing has been requested yet
     * @param shareSubscriptions
     *            whether to use the parent's subscription list instead of a new one
     */
    protected g_2(g_2<?> parent, boolean shareSubscriptions) {
        this.c = parent;
        // When shared, unsubscribing either the parent or the child ends both. Without a parent
        // the list is always a new one.
        this.b = shareSubscriptions && parent != null ? parent.b : new f();
    }

    /**
     * Creates a subscriber without a parent and with its own subscription list.
     */
    protected g_2() {
        this(null, false);
    }

    /**
     * Creates a subscriber sharing the parent's subscription list.
     * 
     * @param parent
     *            the subscriber the producer is passed on to if nothing has been requested yet
     */
    protected g_2(g_2<?> parent) {
        this(parent, true);
    }

    /**
     * Adds a subscription to this subscriber's subscription list.
     */
    public final void a(h s) {
        b.a(s);
    }

    /**
     * Unsubscribes everything in the subscription list.
     */
    @Override
    public final void r_() {
        b.r_();
    }
	
	/**
	 * Checks if this subscription has been unsubscribed from.
	 * 
	 * @return boolean indicating if this subscription has been unsubscribed from or not.
	 */
    @Override
    public final boolean b() {
        return b.b();
    }
    
    /**
     * Sets the producer for this subscriber.
     */
    public void a(c_2 producer) {
    	long toRequest;
    	boolean setProducer = false;
    	synchronized(this) {
    		toRequest = e;
    		
    		this.d = producer;
    		
    		// The producer is passed to the parent only if this subscriber has requested nothing
    		// itself.
    		if (c != null && toRequest == a) {
    			setProducer = true;
    		}
    	}
    	
    	// Called outside the lock. With no earlier request, an unbounded Long.MAX_VALUE is
    	// requested. Otherwise the amount stored before the producer arrived is requested.
    	if (setProducer) {
    		c.a(this.d);
		} else {
    		// after releasing lock (we should not make requests holding a lock)
	        if (toRequest == a)
	            this.d.a(Long.MAX_VALUE);
	        else 
	            this.d.a(toRequest);
		}
        
    }

    /**
     * Requests the producer to send the specified number of items to this subscriber.
     * <p>
     * Note that this is cumulative.
     */
    protected final void a(long n) {
        // Zero is accepted. Only negative counts are rejected.
        if (n < 0) throw new IllegalArgumentException("number requested cannot be negative: " + n);

        // if producer is set then we will request from it
        // otherwise we increase the requested count by n
        c_2 producer;
        synchronized (this) {
            // Without a producer the count is stored and sent once a(c_2) is called.
            if (this.d == null) {
                b(n);
                return;
            } else {
            	producer = this.d;
            }
        }
        // after releasing lock (we should not make requests holding a lock)
        producer.a(n);
    }

    // because this method is called inside a synchronized block it should not
    // perform any calls to the producer or any other calls that are not cheap to run
    // inside a lock
    private void b(long n) {
        // The first request replaces the sentinel rather than being added to it.
        if (e == a)
            e = n;
        else {
            // A sum that wraps negative is clamped. For example, Long.MAX_VALUE - 1 plus 5 gives
            // Long.MAX_VALUE.
            final long total = e + n;
            // check if overflow occurred
            if (total < 0) {
                e = Long.MAX_VALUE;
            } else {
                e = total;
            }
        }
    }
    
    public void c() {
        // do nothing by default
    }
    
}
