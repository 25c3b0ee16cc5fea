/*
 * Retries showing the owning level dialog's held reward ad on its action button.
 */
package net.caltano.pig.reward;

class ShowAdTask implements Runnable {
    final RewardLevelFragment owner;

    ShowAdTask(RewardLevelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.rewardAd.show(owner.actionButton);
    }
}
