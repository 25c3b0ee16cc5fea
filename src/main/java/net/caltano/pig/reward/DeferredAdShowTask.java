package net.caltano.pig.reward;

class DeferredAdShowTask implements Runnable {
    final RewardDialogFragment2 fragment;

    DeferredAdShowTask(RewardDialogFragment2 rewardDialogFragment2) {
        fragment = rewardDialogFragment2;
    }

    @Override
    public void run() {
        // Deferred show for RewardDialogFragment2, using its package-visible rewardAd and
        // positiveButton.
        fragment.rewardAd.show(fragment.positiveButton);
    }
}
