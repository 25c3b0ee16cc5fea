/*
 * Delayed task that builds the guide steps after layout and shows the one at stepIndex, which must
 * already be 0–4.
 */
package net.caltano.pig.screen;

class GuideStepUpdater implements Runnable {
    final GuideFragment fragment;
    GuideStepUpdater(GuideFragment guideFragment) {
        fragment = guideFragment;
    }
    @Override
    public void run() {
        fragment.buildGuideSteps();
        fragment.guideView.setGuideInfo(fragment.guideSteps[fragment.stepIndex]);
        fragment.guideView.invalidate();
    }
}
