package android.support.v7.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the support library's android.support.v7.app.NotificationCompat: its Builder
 * hands on to the framework's Notification.Builder.
 */
public class NotificationCompat {

    public static class Builder {
        /**
         * Only its defaults (sound, vibration) are read: build() adds them to the notification.
         */
        public Notification mNotification = new Notification();
        private final Notification.Builder builder;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            Notification notification = builder.build();
            // Only the defaults bits of mNotification carry over; its other fields, which the
            // support library's Builder also builds from, are ignored here.
            notification.defaults |= mNotification.defaults;
            return notification;
        }
    }
}
