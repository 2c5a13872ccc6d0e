/*
 * Runs the manager's relayStage for one offset and the control's current role on its own thread,
 * logging any exception instead of throwing it.
 */
package app.lorvevel.control;

public final class PeqRelayThread extends Thread {

    public final LorvevelPeqControl control;
    public final int offset;
    public PeqRelayThread(LorvevelPeqControl control, int offset) {
        this.control = control;
        this.offset = offset;
    }
    @Override
    public final void run() {
        try {
            control.peqMgr.relayStage(offset, control.getPeqRole());
        } catch (Exception e) {
            control.logger.e(e);
        }
    }
}
