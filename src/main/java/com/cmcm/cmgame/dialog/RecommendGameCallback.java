/*
 * Handles a game picked from the quit dialog's recommendations. It sends a report event when the
 * game's info is found, closes the dialog, then passes the same game ID on to the dialog's own
 * callback if one is set.
 */
package com.cmcm.cmgame.dialog;

import com.cmcm.cmgame.GameSelectListener;
import com.cmcm.cmgame.data.GameInfoRepository;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.report.EventReporter;

class RecommendGameCallback implements GameSelectListener {
    final QuitGameDialog dialog;

    RecommendGameCallback(QuitGameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onGameSelected(String id) {
        GameInfo info = GameInfoRepository.getGameInfo(id);
        if (info != null) {
            new EventReporter().report((byte) 2, (byte) dialog.mode, info.getName(), (byte) 1);
        }
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.onGameSelected(id);
        }
    }
}
