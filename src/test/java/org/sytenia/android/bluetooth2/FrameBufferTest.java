package org.sytenia.android.bluetooth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The driver reuses one receive buffer for every frame; the sensor queue keeps copies, at most three, oldest first,
 * and drops what comes while it is full.
 */
public class FrameBufferTest {

	@Test
	public void keepsCopiesOfThreeFramesInOrder() {
		FrameBuffer queue = new FrameBuffer(3);
		byte[] receiveBuffer = new byte[20];

		// The same array is offered each time with a new first byte. Only copies keep frames 1 to
		// 3 apart; shared references would all read 4.
		for (int i = 1; i <= 4; i++) {
			receiveBuffer[0] = (byte) i;
			boolean taken = queue.offer(receiveBuffer, 20, i * 100L);
			// The fourth offer is refused because three frames already fill the queue.
			if (i == 4) {
				assertFalse(taken);
			}
		}

		for (int i = 1; i <= 3; i++) {
			Frame frame = queue.poll();
			assertEquals(i, frame.data[0]);
			assertEquals(i * 100L, frame.timestamp);
		}
		assertNull(queue.poll());
	}
}
