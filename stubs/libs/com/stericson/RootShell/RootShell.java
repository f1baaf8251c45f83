package com.stericson.RootShell;

import com.stericson.RootShell.exceptions.RootDeniedException;
import com.stericson.RootShell.execution.Command;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for the RootShell library (com.stericson.RootShell), the phone's root shell. This device
 * grants no root unless a test calls setAccessGiven(true). Nothing runs on this machine: each line
 * of a command added to the shell is recorded, in order, and the command is reported completed
 * with exit code 0.
 */
public class RootShell {

    private static boolean accessGiven = false;
    private static final List<String> recordedCommands = new ArrayList<>();
    private static Shell shell = null;

    public static boolean isAccessGiven() {
        // Returns the flag; RootShell probes su.
        return accessGiven;
    }

    public static void setAccessGiven(boolean given) {
        accessGiven = given;
    }

    public static synchronized List<String> getRecordedCommands() {
        return new ArrayList<>(recordedCommands);
    }

    public static synchronized void clearRecordedCommands() {
        recordedCommands.clear();
    }

    /**
     * Opens the shell, or returns the one already open. A root shell is refused while root access
     * is not given.
     */
    public static synchronized Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        if (root && !accessGiven)
            throw new RootDeniedException("Root Access Denied");

        if (shell == null)
            shell = new Shell();

        return shell;
    }

    public static synchronized void closeShell(boolean root) throws IOException {
        shell = null;
    }

    public static class Shell {

        public void add(Command command) {
            synchronized (RootShell.class) {
                for (String line : command.getLines())
                    recordedCommands.add(line);
            }
            // Completes at once with code 0, no output; RootShell runs commands asynchronously.
            command.commandCompleted(command.getId(), 0);
        }
    }
}
