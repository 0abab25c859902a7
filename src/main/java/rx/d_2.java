package rx;

import java.util.concurrent.TimeUnit;

/**
 * Schedules units of work.
 */
public abstract class d_2 {

	/**
	 * Creates a worker that represents serial execution of actions.
	 * 
	 * @return worker representing a serial queue of actions to be executed
	 */
	public abstract a_2 createWorker();

	/**
	 * Retrieves the current time in milliseconds.
	 * 
	 * @return the time in milliseconds
	 */
	public long now() {
		// Wall-clock time. Workers keep a separate clock in a().
		return System.currentTimeMillis();
	}

	/**
	 * Executes a set of actions serially.
	 */
	public static abstract class a_2 implements h {
		/**
		 * Schedules an action for execution.
		 * 
		 * @param action
		 *            action to schedule
		 * @return a subscription to be able to prevent or cancel execution
		 */
		public abstract h a(rx.c.a_2 action);

		/**
		 * Schedules an action for execution at some point in the future.
		 * 
		 * @param action
		 *            the action to schedule
		 * @param delayTime
		 *            time to wait before executing the action
		 * @param unit
		 *            the time unit the delay represents
		 * @return a subscription to be able to prevent or cancel execution
		 */
		public abstract h a(rx.c.a_2 action, long delayTime, TimeUnit unit);

		/**
		 * Schedules an action to be executed periodically. Each run is scheduled recursively after the previous
		 * one has been executed.
		 *
		 * @param action the action to execute periodically
		 * @param initialDelay delay time to wait before executing the action the first time
		 * @param period time to wait in-between executions
		 * @param unit the time unit the interval above is given
		 * @return a subscription to be able to prevent or cancel execution of the action
		 */
		public h a(final rx.c.a_2 action, long initialDelay, long period, TimeUnit unit) {
			// Periodic runs are aimed at fixed points start + n * period, so a late run shortens
			// the next delay instead of shifting the whole schedule.
			final long periodInNanos = unit.toNanos(period);
			// All arithmetic is in nanoseconds, based on the worker's clock a().
			final long start = TimeUnit.MILLISECONDS.toNanos(a()) + unit.toNanos(initialDelay);
			final rx.g.c_2 subscription = new rx.g.c_2();
			
			final rx.c.a_2 recursiveAction = new rx.c.a_2() {
				// Counts completed runs and sets the next target.
				long a = 0;
				@Override
				public void call() {
					// Checked before every run, so unsubscribing the returned subscription stops
					// both the action and the rescheduling.
					if (!subscription.b()) {
						action.call();
						long next = start + ( (++a)*periodInNanos );
						// For example, a 1000 ms period where run 1 ends at 1200 ms asks for the
						// next run after 800 ms, at 2000 ms.
						subscription.a(a_2.this.a(this, next - TimeUnit.MILLISECONDS.toNanos(a_2.this.a()), TimeUnit.NANOSECONDS));
					}
				}
				
			};
			rx.g.c_2 firstSubscription = new rx.g.c_2();
			// Registered before scheduling, so unsubscribing right after the return also cancels
			// the first run.
			subscription.a(firstSubscription);
			
			firstSubscription.a(a(recursiveAction, initialDelay, unit));
			
			return subscription;
		}

		// the worker's own clock, in milliseconds
		public long a() {
			// Periodic scheduling reads this clock, so overriding it changes when runs are due.
			return System.currentTimeMillis();
		}
	}

}
