package com.evvinex.caredroid.careapp.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvinex.caredroid.careapp.events.sync.NoticeSyncEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventProviderTest {

    public static class Subscriber {
        final List<NoticeSyncEvent> received = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Subscribe
        public void onNotice(NoticeSyncEvent event) {
            received.add(event);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void eventPostedFromAWorkerReachesSubscriberOnMainThread() throws Exception {
        Subscriber subscriber = new Subscriber();
        EventProvider.BUS.register(subscriber);
        try {
            final NoticeSyncEvent event = NoticeSyncEvent.prepare("discarded");
            Thread worker = new Thread(() -> EventProvider.get().post(event));
            worker.start();
            worker.join();
            assertTrue(subscriber.received.isEmpty());

            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, subscriber.received.size());
            assertSame(event, subscriber.received.get(0));
            assertSame(Looper.getMainLooper().getThread(), subscriber.threads.get(0));
        } finally {
            EventProvider.BUS.unregister(subscriber);
        }
    }
}
