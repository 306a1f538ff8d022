/*
 * Robolectric test, using a plain Application, of how QueuedEpgLoad items leave a PriorityQueue
 * under PrioritisableDataComparator, and of how two loads compare for equality.
 */
package com.torteria.tvbox.core.mw.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.PriorityQueue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QueuedEpgLoadTest {
	@Test
	public void epgQueueTakesLowestPriorityFirstUnsetLastAndKnowsARepeatedLoad() {
		PriorityQueue<QueuedEpgLoad> queue = new PriorityQueue<>(new PrioritisableData.PrioritisableDataComparator());
		QueuedEpgLoad unset = new QueuedEpgLoad(3000, 4000, false);
		QueuedEpgLoad later = new QueuedEpgLoad(2000, 3000, false);
		later.priority = 5;
		QueuedEpgLoad first = new QueuedEpgLoad(1000, 2000, true);
		// With priorities MIN_VALUE, 5 and one left unset, polling returns them in that order. A
		// lower number comes out first, and an item with no priority set comes out after the ones
		// that have one.
		first.priority = Integer.MIN_VALUE;
		queue.add(unset);
		queue.add(later);
		queue.add(first);
		assertSame(first, queue.poll());
		assertSame(later, queue.poll());
		assertSame(unset, queue.poll());

		// Equality ignores the second constructor argument, 2000 against 9999, but not the
		// boolean: the same first value with true and with false is unequal.
		assertEquals(new QueuedEpgLoad(1000, 2000, true), new QueuedEpgLoad(1000, 9999, true));
		assertNotEquals(new QueuedEpgLoad(1000, 2000, true), new QueuedEpgLoad(1000, 2000, false));
	}
}
