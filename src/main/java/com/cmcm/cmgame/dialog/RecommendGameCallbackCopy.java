package com.cmcm.cmgame.dialog;

import com.cmcm.cmgame.GameSelectListener;
import com.cmcm.cmgame.data.GameInfoRepository;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.EventReporter;

class RecommendGameCallbackCopy implements GameSelectListener {
    final QuitGameDialog dialog;

    RecommendGameCallbackCopy(QuitGameDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Same steps as RecommendGameCallback: report only for a known game, dismiss the dialog, then
     * forward the id to the dialog's callback if set.
     */
    @Override
    public void onGameSelected(String gameId) {
        GameInfo gameInfo = GameInfoRepository.getGameInfo(gameId);
        if (gameInfo != null) {
            new EventReporter().report((byte) 2, (byte) dialog.mode, gameInfo.getName(), (byte) 1);
        }
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onGameSelected(gameId);
        }
    }
}
