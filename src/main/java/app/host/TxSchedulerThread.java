/*
 * Runs one more dispatchNext on its own thread after sleeping one millisecond; an interrupted
 * sleep is only logged.
 */
package app.host;

public final class TxSchedulerThread extends Thread
{
	public final TxScheduler scheduler;

	public TxSchedulerThread(TxScheduler p_scheduler)
	{
		scheduler = p_scheduler;
	}

	@Override
	public final void run()
	{
		TxScheduler txScheduler = scheduler;

		try
		{
			Thread.sleep(1);
		}
		catch (Exception e)
		{
			txScheduler.logger.e(e);
		}

		txScheduler.dispatchNext();
	}
}
