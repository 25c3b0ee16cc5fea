/*
 * Retries showing the owning reward page's held reward ad on its action button.
 */
package net.caltano.pig.reward;

class ShowPageAdTask implements Runnable {
    final RewardPageFragment owner;

    ShowPageAdTask(RewardPageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.rewardAd.show(owner.actionButton);
    }
}
