/*
 * Decides whether the trial period is still running, using a record store whose first record holds
 * the first launch time as decimal text.
 */
package activecolor;

import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;


public final class TrialTimer
{
	public static int durationMinutes = 0;
	private static long durationMillis()
	{
		// The 1000L literal makes the last multiplication use long arithmetic. With 10080 minutes,
		// this gives 604,800,000 ms.
		return ((durationMinutes * 60) * 1000L);
	}



	// The first record holds the time of the first launch; the trial runs until durationMinutes have passed since then.
	public static boolean checkTrial()
	{
		RecordStore store = null;
		boolean ret = false;

		try
		{
			store = RecordStore.openRecordStore("metronome", true);
			if(store != null && store.getNumRecords() > 0)
			{
				byte[] bytes = store.getRecord(1);
				String valueTxt = new String(bytes, 0, bytes.length);
				long value = Long.parseLong(valueTxt);

				// The trial is still valid while less than the duration has passed. A record that
				// does not parse, or any store error, makes the check return false.
				ret = (System.currentTimeMillis() - value < durationMillis());
			}
			else if(store!=null && store.getNumRecords() == 0)
			{
				long now = System.currentTimeMillis();
				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				bOut.write(String.valueOf(now).getBytes());
				byte[] bytes = bOut.toByteArray();
				store.addRecord(bytes, 0, bytes.length);
				ret = true;
			}
		}
		catch(Exception ex)
		{
			ret = false;
		}
		finally
		{
			if (store != null)
			{
				try
				{
					store.closeRecordStore();
				}
				catch(Exception ex)
				{
				}
			}
		}

		return ret;
	}

}
