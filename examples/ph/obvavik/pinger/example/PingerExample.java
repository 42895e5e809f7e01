/*
 * Checks a host's TCP latency from the command line. After the host, up to four integers are
 * passed in order as port, timeout, hop count and interval to the ping overload that takes that
 * many. The listener prints each hop's time as it arrives, then the completed check's counts,
 * arrays and averages, or else the error message. Main waits on a latch of one that either
 * completion or error counts down, so it returns after whichever comes.
 */
package ph.obvavik.pinger.example;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import ph.obvavik.pinger.Pinger;
import ph.obvavik.pinger.PingerResult;
import ph.obvavik.pinger.intrfc.IPingerListener;

/**
 * Checks the latency of a TCP server and prints the results.
 * 
 * Usage: PingerExample host [port [timeout [hopCount [interval]]]]
 */
public class PingerExample {

	public static void main(String[] args) throws InterruptedException {
		if (args.length < 1) {
			System.err.println("Usage: PingerExample host [port [timeout [hopCount [interval]]]]");
			System.exit(2);
		}
		final CountDownLatch ended = new CountDownLatch(1);
		Pinger pinger = new Pinger();
		pinger.addPingerListener(new IPingerListener() {

			@Override
			public void onProgress(PingerResult result) {
				System.out.println("hop " + result.getHopNum() + ": " + result.getMs() + " ms");
			}

			@Override
			public void onCompletion(PingerResult result) {
				System.out.println("packets sent: " + result.getPacketSent() + ", received: "
						+ result.getPacketRecieved() + ", lost: " + result.getPacketLost());
				System.out.println("round trip times: " + Arrays.toString(result.getRoundTripTimes()));
				System.out.println("pings: " + Arrays.toString(result.getPings()));
				System.out.println("jitters: " + Arrays.toString(result.getJitters()));
				System.out.println("average ping: " + result.getAveragePing() + " ms, average jitter: "
						+ result.getAverageJitter() + " ms");
				ended.countDown();
			}

			@Override
			public void onError(String message) {
				System.out.println("error: " + message);
				ended.countDown();
			}
		});

		String host = args[0];
		int[] settings = new int[args.length - 1];
		for (int i = 0; i < settings.length; i++) {
			// parseInt throws NumberFormatException for any setting that is not an integer, which
			// ends main before a check starts.
			settings[i] = Integer.parseInt(args[i + 1]);
		}
		switch (settings.length) {
		case 0:
			pinger.ping(host);
			break;
		case 1:
			pinger.ping(host, settings[0]);
			break;
		case 2:
			pinger.ping(host, settings[0], settings[1]);
			break;
		case 3:
			pinger.ping(host, settings[0], settings[1], settings[2]);
			break;
		// Arguments past the fourth are parsed but dropped: host 80 1000 5 0 9 pings with port 80,
		// timeout 1000, five hops and interval 0.
		default:
			pinger.ping(host, settings[0], settings[1], settings[2], settings[3]);
		}
		ended.await();
	}
}
