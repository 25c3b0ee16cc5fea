package net.caltano.ui.swipeback;

class SettleRunnable implements Runnable {
    final DragHelper dragHelper;

    SettleRunnable(DragHelper helper) {
        this.dragHelper = helper;
    }

    public void run() {
        // With drag state 0, drawChild stops drawing the shadow and scrim.
        this.dragHelper.setDragState(0);
    }
}
