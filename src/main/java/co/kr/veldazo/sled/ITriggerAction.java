package co.kr.veldazo.sled;

/** Told when the sled trigger is pressed or released. */
public interface ITriggerAction {
    void onTriggerAction(int action);
}
