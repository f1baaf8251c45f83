package android.support.v4.app;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the support library's android.support.v4.app.TaskStackBuilder: hands on to the
 * framework's android.app.TaskStackBuilder.
 */
public class TaskStackBuilder {
    private final android.app.TaskStackBuilder builder;

    private TaskStackBuilder(android.app.TaskStackBuilder builder) {
        this.builder = builder;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(android.app.TaskStackBuilder.create(context));
    }

    public TaskStackBuilder addNextIntentWithParentStack(Intent nextIntent) {
        builder.addNextIntentWithParentStack(nextIntent);
        return this;
    }

    public void startActivities() {
        builder.startActivities();
    }
}
