/*
 * Displays one house in the grid and runs a per-cell income loop on a Handler. Each tick shows
 * "+income", animates the image and adds the income to the score. bind clears pending ticks and
 * reschedules them. The first bind uses a random delay so cells do not all fire at once, and
 * rebinding waits one full countdown. recycle stops the loop.
 */
package net.caltano.pig.house;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.anim.ViewAnimations;
import app.util.ViewUtils;

import net.caltano.conf.game.GameContext;
import net.caltano.conf.game.House;
import net.caltano.game.house.HouseViewHolder;
import net.caltano.pig.R;

public class HouseHolder extends HouseViewHolder implements Handler.Callback {
    private Handler handler;
    private GameContext gameContext;

    private ImageView heroImage;
    private TextView levelText;
    private TextView scoreText;

    private House pigInfo;
    /**
     * Pixel distance the "+income" text slides while it fades out.
     */
    private int scoreOffset;

    public HouseHolder(ViewGroup viewGroup) {
        super(ViewUtils.inflateLayout(viewGroup, R.layout.item_house));
        gameContext = GameContext.getInstance(viewGroup.getContext());
        itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        handler = new Handler(this);
        heroImage = itemView.findViewById(R.id.hero);
        levelText = itemView.findViewById(R.id.level);
        scoreText = itemView.findViewById(R.id.score);
        scoreOffset = itemView.getResources().getDimensionPixelOffset(R.dimen.anim_score_offset);
    }

    private void showScore() {
        // With no house bound or while offline nothing is credited, but handleMessage still
        // schedules the next tick.
        if (this.pigInfo == null || gameContext.isOffline()) {
            return;
        }
        scoreText.setText("+" + pigInfo.getIncomeText());
        ViewAnimations.slideOutAndHide(scoreText, 1000, scoreOffset);
        ViewAnimations.scaleWithAnimators(heroImage, 200, 1.1f);
        gameContext.addScore(pigInfo.getIncome());
        Log.d("HouseHolder", "showScore");
    }

    @Override
    public void bind(House house) {
        // Pending ticks are cleared first so rebinding never stacks two loops on the same holder.
        handler.removeMessages(0);
        long countdown = gameContext.getAccelerateCountdown() * 1000L;
        if (this.pigInfo == null) {
            // Example: a 5 s countdown gives a first delay anywhere from 0 to 5000 ms.
            handler.sendEmptyMessageDelayed(0, (long) (countdown * Math.random()));
        } else {
            handler.sendEmptyMessageDelayed(0, countdown);
            // The bonus flag is used up here, so the fade-in plays once and only when the holder
            // already had a house.
            if (house.isBonus()) {
                house.setBonus(false);
                ViewAnimations.fadeIn(heroImage, 500, 300);
            }
        }
        levelText.setText("" + house.getLevel());

        heroImage.setImageResource(house.getIconResId(heroImage));
        if (house.isActive()) {
            heroImage.setAlpha(0.5f);
        } else {
            heroImage.setAlpha(1.0f);
        }
        levelText.setText("" + house.getLevel());
        scoreText.setVisibility(View.GONE);
        this.pigInfo = house;
        Log.d("HouseHolder", "setPigInfo");
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 0) {
            showScore();
            // The countdown is read again on each tick, so a change in acceleration takes effect
            // from the next tick.
            handler.sendEmptyMessageDelayed(0, gameContext.getAccelerateCountdown() * 1000L);
        }
        return false;
    }

    @Override
    public void recycle() {
        handler.removeMessages(0);
    }
}
