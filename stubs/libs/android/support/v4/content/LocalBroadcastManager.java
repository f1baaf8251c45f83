package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's android.support.v4.content.LocalBroadcastManager: an
 * in-process dispatcher. A broadcast goes, on the main thread, to each receiver registered at
 * the time of sending whose filter matches it and that is still registered when it arrives.
 */
public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    private final Context appContext;
    private final Handler mainHandler;
    private final List<Registration> registrations = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * One dispatcher per application (a new application, as in each test, gets a new one).
     */
    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Unlike the support library, which keeps its first instance for the rest of the process,
        // a call with a different application context replaces the instance here, and receivers
        // registered with the old one then get nothing sent through the new one.
        if (instance == null || instance.appContext != appContext) {
            instance = new LocalBroadcastManager(appContext);
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    /**
     * A receiver that is not registered is ignored.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration registration = registrations.get(i);
                if (registration.receiver == receiver) {
                    registration.removed = true;
                    registrations.remove(i);
                }
            }
        }
    }

    public boolean sendBroadcast(Intent intent) {
        List<Registration> matching = new ArrayList<>();
        synchronized (registrations) {
            for (Registration registration : registrations) {
                if (registration.filter.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    matching.add(registration);
                }
            }
        }
        for (Registration registration : matching) {
            mainHandler.post(new Delivery(this, registration, intent));
        }
        return !matching.isEmpty();
    }

    static class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;
        boolean removed;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    static class Delivery implements Runnable {
        final LocalBroadcastManager manager;
        final Registration registration;
        final Intent intent;

        Delivery(LocalBroadcastManager manager, Registration registration, Intent intent) {
            this.manager = manager;
            this.registration = registration;
            this.intent = intent;
        }

        @Override
        public void run() {
            boolean removed;
            synchronized (manager.registrations) {
                removed = registration.removed;
            }
            if (!removed) {
                registration.receiver.onReceive(manager.appContext, intent);
            }
        }
    }
}
