/*
 * Posted by RewardDialogFragment when showing its reward ad throws; it retries the same show later
 * from the positive button's queue.
 */
package net.caltano.pig.reward;

class RewardDialogShowTask implements Runnable {
    final RewardDialogFragment dialog;

    RewardDialogShowTask(RewardDialogFragment rewardDialogFragment) {
        dialog = rewardDialogFragment;
    }

    @Override
    public void run() {
        dialog.rewardAd.show(dialog.positiveButton);
    }
}
