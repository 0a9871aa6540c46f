package co.kr.veldazo.sled;

/** The protocol's handle on CommandState: the senders write through it, the replies read it. */
class CommandSequence {

    void reset() {
        CommandState.reset();
    }

    void setCommand(int cmd) {
        CommandState.setCommand(cmd);
    }

    void setRegister(int reg) {
        CommandState.setCommand(reg);
    }

    int getCommand() {
        return CommandState.getCommand();
    }
}
