package co.kr.veldazo.sled;

/**
 * The command the protocol is waiting on, shared by the request and reply sides. command is the
 * id last sent or the register a reply names; operation keeps the id the caller started with
 * when a reply replaces command (update), so a register read still knows what was asked.
 */
final class CommandState {

    private static int command;
    private static int operation;
    private static int value;
    private static int status;

    private CommandState() {
    }

    static synchronized void reset() {
        command = 0;
        operation = 0;
        value = 0;
        status = 0;
    }

    static void clear() {
        reset();
    }

    static synchronized void setCommand(int cmd) {
        command = cmd;
        operation = cmd;
    }

    static void set(int cmd) {
        setCommand(cmd);
    }

    static void record(int cmd) {
        setCommand(cmd);
    }

    static synchronized void update(int cmd, int newValue, int newStatus) {
        operation = command;
        command = cmd;
        value = newValue;
        status = newStatus;
    }

    static synchronized int getCommand() {
        return command;
    }

    static synchronized int getOperation() {
        return operation;
    }

    static synchronized int getValue() {
        return value;
    }

    static synchronized void setValue(int v) {
        value = v;
    }

    static synchronized int getStatus() {
        return status;
    }

    static synchronized void setStatus(int s) {
        status = s;
    }
}
