/*
 * Tests Pinger against a loopback ServerSocket that setUp opens on a free port and tearDown
 * closes; closing it early makes later connections fail. Each check runs with a one-second timeout
 * and no interval, and a Recorder collects progress, errors and the completion. The assertions fix
 * how a result's figures follow from its hop times. Pings are the round-trip times of hops that
 * succeeded, and jitters are the absolute differences of neighbouring pings. The averages are
 * integer means, and a failed hop records -1 and counts as lost.
 */
package ph.obvavik.pinger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ph.obvavik.pinger.intrfc.IPingerListener;

/**
 * Latency checks against a loopback port that each test opens itself.
 */
public class PingerTest {

	private static final String HOST = "127.0.0.1";

	private ServerSocket server;
	private Pinger pinger;

	@Before
	public void setUp() throws IOException {
		// Connections wait in the backlog; the checks only need them to be accepted by the system.
		server = new ServerSocket(0, 50, InetAddress.getByName(HOST));
		pinger = new Pinger();
	}

	@After
	public void tearDown() throws IOException {
		server.close();
	}

	/**
	 * Records what a listener receives, and lets a test wait for the end of a check.
	 */
	private static class Recorder implements IPingerListener {

		final List<PingerResult> progress = new ArrayList<PingerResult>();
		final List<String> errors = new ArrayList<String>();
		volatile PingerResult completion;
		/**
		 * Not final, because awaitEnd swaps in a new latch after each wait; this lets one Recorder
		 * wait on a second check, as the first test does.
		 */
		private CountDownLatch ended = new CountDownLatch(1);

		@Override
		public void onProgress(PingerResult pingerResult) {
			progress.add(pingerResult);
		}

		@Override
		public void onCompletion(PingerResult pingerResult) {
			completion = pingerResult;
			ended.countDown();
		}

		@Override
		public void onError(String message) {
			errors.add(message);
			ended.countDown();
		}

		void awaitEnd() throws InterruptedException {
			assertTrue("the check did not end", ended.await(10, TimeUnit.SECONDS));
			ended = new CountDownLatch(1);
		}
	}

	/**
	 * Each call registers another Recorder on the same Pinger. Earlier listeners stay registered
	 * and receive later checks too.
	 */
	private Recorder ping(int hopCount) throws InterruptedException {
		Recorder recorder = new Recorder();
		pinger.addPingerListener(recorder);
		pinger.ping(HOST, server.getLocalPort(), 1000, hopCount, 0);
		recorder.awaitEnd();
		return recorder;
	}

	@Test
	public void latencyCheckReportsEachHopThenFiguresThatFollowFromThePings() throws InterruptedException {
		Recorder recorder = ping(3);

		assertEquals(3, recorder.progress.size());
		for (int hop = 0; hop < 3; hop++) {
			assertEquals(hop + 1, recorder.progress.get(hop).getHopNum());
			assertTrue(recorder.progress.get(hop).getMs() >= 0);
		}
		PingerResult result = recorder.completion;
		assertEquals(3, result.getPacketSent());
		assertEquals(3, result.getPacketRecieved());
		assertEquals(0f, result.getPacketLost(), 0f);
		long[] pings = result.getPings();
		// With no hop lost, the pings are exactly the round-trip times.
		assertArrayEquals(result.getRoundTripTimes(), pings);
		assertEquals(recorder.progress.get(2).getMs(), pings[2]);
		// For pings of 3, 5 and 4 ms, the jitters are 2 and 1, the average ping is 12 / 3 = 4, and
		// the average jitter is 3 / 2 = 1 after truncation.
		long[] jitters = { Math.abs(pings[0] - pings[1]), Math.abs(pings[1] - pings[2]) };
		assertArrayEquals(jitters, result.getJitters());
		assertEquals((pings[0] + pings[1] + pings[2]) / 3, result.getAveragePing());
		assertEquals((jitters[0] + jitters[1]) / 2, result.getAverageJitter());

		// The port and hop count stay set for a call that names only the host.
		recorder.progress.clear();
		// Only the host is given, yet the earlier port and three hops are reused. awaitEnd works
		// again because its latch was replaced.
		pinger.ping(HOST);
		recorder.awaitEnd();
		assertEquals(3, recorder.progress.size());
		assertEquals(3, recorder.completion.getPacketSent());
	}

	@Test
	public void refusedPortReportsOnlyConnectionFailed() throws Exception {
		// With the port closed before the check, the first connection fails and the check ends
		// with one error and no hops reported.
		server.close();
		Recorder recorder = ping(3);

		assertEquals(1, recorder.errors.size());
		assertEquals("Connection failed", recorder.errors.get(0));
		assertTrue(recorder.progress.isEmpty());
		assertNull(recorder.completion);
	}

	@Test
	public void hopsThatFailCountAsLost() throws InterruptedException {
		// Closing the server when hop 2 is reported makes hops 3 and 4 fail. The result shows 4
		// sent, 2 received and a loss of 2 / 4 = 0.5, with -1 in both failed round-trip slots and
		// as the result's own ms. Only 2 pings remain, giving 1 jitter.
		Recorder closer = new Recorder() {
			@Override
			public void onProgress(PingerResult pingerResult) {
				if (pingerResult.getHopNum() == 2) {
					try {
						server.close();
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		};
		pinger.addPingerListener(closer);
		Recorder recorder = ping(4);

		PingerResult result = recorder.completion;
		assertEquals(4, result.getPacketSent());
		assertEquals(2, result.getPacketRecieved());
		assertEquals(0.5f, result.getPacketLost(), 0.0001f);
		assertEquals(-1, result.getRoundTripTimes()[2]);
		assertEquals(-1, result.getRoundTripTimes()[3]);
		assertEquals(-1, result.getMs());
		assertEquals(2, result.getPings().length);
		assertEquals(1, result.getJitters().length);
	}

	@Test
	public void hopCountOfZeroRunsOneHop() throws InterruptedException {
		// A hop count of 0 still runs one hop. A single ping gives no jitters, and the average
		// jitter is then -1.
		Recorder recorder = ping(0);

		assertEquals(1, recorder.progress.size());
		assertEquals(1, recorder.completion.getPacketSent());
		assertEquals(0, recorder.completion.getJitters().length);
		assertEquals(-1, recorder.completion.getAverageJitter());
	}

	@Test
	public void forceStopEndsTheCheckBeforeItsNextHop() throws InterruptedException {
		// Stops the check while its first hop is reported. The completion still arrives with the
		// 20 hops asked for, but only one was sent and the round-trip array holds just that hop.
		Recorder stopper = new Recorder() {
			@Override
			public void onProgress(PingerResult pingerResult) {
				super.onProgress(pingerResult);
				pinger.forceStopTask();
			}
		};
		pinger.addPingerListener(stopper);
		pinger.ping(HOST, server.getLocalPort(), 1000, 20, 0);
		stopper.awaitEnd();

		assertEquals(1, stopper.progress.size());
		assertEquals(20, stopper.completion.getHopCount());
		assertEquals(1, stopper.completion.getPacketSent());
		assertEquals(1, stopper.completion.getRoundTripTimes().length);
	}

	@Test
	public void aNewPingAfterAStopLeavesTheStoppedCheckItsOwnSettings() throws InterruptedException {
		final AtomicBoolean restarted = new AtomicBoolean();
		// Collects the packet counts in whichever order the two completions arrive.
		final List<Integer> sent = new CopyOnWriteArrayList<Integer>();
		final AtomicInteger hops = new AtomicInteger();
		final CountDownLatch completions = new CountDownLatch(2);
		pinger.addPingerListener(new Recorder() {
			// On the first hop only, this stops the 2-hop check and starts a 5-hop one. The
			// stopped check completes with 1 sent and the new one with 5, so hops total 1 + 5 = 6
			// and neither check takes the other's settings.
			@Override
			public void onProgress(PingerResult pingerResult) {
				hops.incrementAndGet();
				if (restarted.compareAndSet(false, true)) {
					pinger.forceStopTask();
					pinger.ping(HOST, server.getLocalPort(), 1000, 5, 0);
				}
			}

			@Override
			public void onCompletion(PingerResult pingerResult) {
				sent.add(pingerResult.getPacketSent());
				completions.countDown();
			}
		});
		pinger.ping(HOST, server.getLocalPort(), 1000, 2, 0);

		assertTrue("a check did not end", completions.await(10, TimeUnit.SECONDS));
		assertTrue(sent.contains(1) && sent.contains(5));
		assertEquals(6, hops.get());
	}

	@Test
	public void removedAndClearedListenersGetNothing() throws InterruptedException {
		Recorder removed = new Recorder();
		Recorder kept = new Recorder();
		pinger.addPingerListener(removed);
		pinger.addPingerListener(kept);
		pinger.removePingerListener(removed);
		pinger.ping(HOST, server.getLocalPort(), 1000, 1, 0);
		kept.awaitEnd();
		assertEquals(1, kept.progress.size());

		// clearListeners drops kept as well, so the second check reaches only added and kept's
		// count stays at 1.
		pinger.clearListeners();
		Recorder added = new Recorder();
		pinger.addPingerListener(added);
		pinger.ping(HOST);
		added.awaitEnd();

		assertEquals(1, kept.progress.size());
		assertTrue(removed.progress.isEmpty());
		assertNull(removed.completion);
	}
}
