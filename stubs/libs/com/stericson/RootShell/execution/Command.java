package com.stericson.RootShell.execution;

/**
 * Stand-in for the RootShell library's Command: the lines to run in the shell, and the callbacks
 * the shell reports to. The callbacks do nothing here; subclasses override them.
 */
public class Command {

    private final int id;
    private final String[] lines;

    public Command(int id, String... lines) {
        this.id = id;
        this.lines = lines;
    }

    public int getId() {
        return id;
    }

    public String[] getLines() {
        return lines;
    }

    public void commandOutput(int id, String line) {
    }

    public void commandTerminated(int id, String reason) {
    }

    public void commandCompleted(int id, int exitCode) {
    }
}
