package net.caltano.pig.reward;

class DeferredAdShowTask implements Runnable {
    final BonusDialogFragment fragment;

    DeferredAdShowTask(BonusDialogFragment bonusDialogFragment) {
        fragment = bonusDialogFragment;
    }

    @Override
    public void run() {
        // Deferred show for BonusDialogFragment, using its package-visible rewardAd and
        // positiveButton.
        fragment.rewardAd.show(fragment.positiveButton);
    }
}
