/*
 * Keeps at most one packet in flight. dispatchNext picks a queue by credit and sends the packet's
 * data through the host's sendData. A Low packet then frees the slot at once; any other packet
 * keeps it and starts a 20000 ms TimeoutTask.
 */
package app.host;

import androidx.lifecycle.g0_2;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.lorvevel.mmi.TimeoutTask;
import constant.Priority;

/*
* Sends queued packets from three priority queues, picking the next queue by credits.
**/
public final class TxScheduler
{
	public g0_2 timeoutHandler;
	public LorvevelLogger logger;
	public ConcurrentLinkedQueue urgentQueue;
	public ConcurrentLinkedQueue middleQueue;
	public ConcurrentLinkedQueue lowQueue;
	public int urgentCredit;
	public int middleCredit;
	public int lowCredit;
	public Timer txTimer;
	/**
	 * The packet in flight; while it is null, dispatchNext may send the next one.
	 */
	public TxPacket currentPacket;
	public Object lock;

	public final void dispatchNext()
	{
		synchronized (this.lock)
		{
			if (this.currentPacket == null)
			{
				// Credits start at 10, 5 and 1. With all queues full, each urgent send resets
				// urgent to 10 and raises middle and low by one. After five urgent sends, middle
				// reaches 10 and ties; the sixth send still goes urgent, since ties favour it,
				// leaving middle at 11 and low at 7. The seventh goes middle, raising urgent to 15
				// and resetting middle to 5.
				if( !this.urgentQueue.isEmpty() &&
					this.urgentCredit >= this.middleCredit &&
					this.urgentCredit >= this.lowCredit )
				{

					this.currentPacket = (TxPacket)this.urgentQueue.poll();
					this.urgentCredit = 10;

					if (!this.middleQueue.isEmpty())
					{
						this.middleCredit++;
					}

					if (!this.lowQueue.isEmpty())
					{
						this.lowCredit++;
					}
				}
				else if (!this.middleQueue.isEmpty() &&
								(this.lowQueue.isEmpty() ||
								 this.middleCredit >= this.urgentCredit &&
								 this.middleCredit >= this.lowCredit))
				{
					this.currentPacket = (TxPacket)this.middleQueue.poll();
					if (!this.urgentQueue.isEmpty())
					{
						this.urgentCredit += 5;
					}

					this.middleCredit = 5;

					if (!this.lowQueue.isEmpty())
					{
						this.lowCredit++;
					}
				}
				else if (!this.lowQueue.isEmpty())
				{
					this.currentPacket = (TxPacket)this.lowQueue.poll();
					if (!this.urgentQueue.isEmpty())
					{
						this.urgentCredit += 5;
					}

					if (!this.middleQueue.isEmpty())
					{
						this.middleCredit++;
					}

					this.lowCredit = 1;
				}

				TxPacket packet = this.currentPacket;
				if (packet != null)
				{
					byte[] txData = packet.getData();

					if (txData != null)
					{
						((GeneralHost) this.timeoutHandler.b).sendData(txData);

						// Low priority packets are not waited for
						if (this.currentPacket.getPriority() == Priority.Low)
						{
							this.currentPacket = null;
						}
						else
						{
							// An earlier timer is cancelled so only one timeout runs for the
							// current packet.
							Timer timer = this.txTimer;
							if (timer != null)
							{
								timer.cancel();
							}

							(this.txTimer = new Timer()).schedule(new TimeoutTask(this, 6), 20000);
						}
					}
					else
					{
						this.logger.d("LorvevelTxScheduler", "state = txData is null");
						this.currentPacket = null;
					}
				}

				if (this.currentPacket == null &&
					(!this.urgentQueue.isEmpty() || !this.middleQueue.isEmpty() || !this.lowQueue.isEmpty()))
				{
					// When the slot is free and work remains, the next dispatch runs on a new
					// thread instead of recursing here under the lock.
					new TxSchedulerThread(this).start();
				}
				return;
			}

			this.logger.d("LorvevelTxScheduler", "state = mCurrentTxData is not null");
		} // end of synchronized definition
	}
}
