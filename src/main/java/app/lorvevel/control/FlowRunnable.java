/*
 * When run, passes the controller's FOTA status as it stands at that moment, not at construction,
 * to LorvevelFotaController.notifyFotaStatus.
 */
package app.lorvevel.control;

public final class FlowRunnable implements Runnable {
  public FlowRunnable(final LorvevelFotaController controller1) {
    this.controller = controller1;
  }
  public final LorvevelFotaController controller;
  @Override
  public final void run() {
    final LorvevelFotaController controller1 = this.controller;
    LorvevelFotaController.notifyFotaStatus(controller1, controller1.state.fotaStatus);
  }

}
