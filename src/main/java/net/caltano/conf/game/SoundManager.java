/*
 * Plays background music and short effects in response to game events, as a single shared instance
 * implementing GameContext's score, house and level listener interfaces. Effects play only while
 * started is true and sound is enabled; startBgm sets started and pauseBgm clears it. Music
 * follows its own flag. Both flags are read from UserContext at construction, and the setters
 * write them back there.
 */
package net.caltano.conf.game;

import android.content.Context;
import android.media.MediaPlayer;

import net.caltano.conf.user.UserContext;
import net.caltano.game.R;

public class SoundManager implements GameContext.ScoreListener,GameContext.HouseListener,GameContext.LevelListener{
    private static SoundManager instance;
    private Context context;
    private MediaPlayer bgmPlayer;
    private MediaPlayer buyPlayer;
    private MediaPlayer combinePlayer;
    private MediaPlayer levelPlayer;
    private MediaPlayer scorePlayer;
    private MediaPlayer pointsPlayer;
    private boolean started = false;
    private boolean bgmEnabled = true;
    private boolean soundEnabled = true;

    private SoundManager(Context context) {
        this.context = context.getApplicationContext();
        // Each player is created once from a raw resource and reused for every play.
        bgmPlayer = MediaPlayer.create(context, R.raw.bgm);
        buyPlayer = MediaPlayer.create(context, R.raw.buy);
        combinePlayer = MediaPlayer.create(context, R.raw.combine);
        levelPlayer = MediaPlayer.create(context, R.raw.level);
        scorePlayer = MediaPlayer.create(context, R.raw.score);
        pointsPlayer = MediaPlayer.create(context, R.raw.points);
        // Score sounds play at half volume.
        if(scorePlayer != null)
            scorePlayer.setVolume(0.5f,0.5f);
        // Music loops until paused.
        bgmPlayer.setLooping(true);
        UserContext userContext = UserContext.getInstance(context);
        bgmEnabled = userContext.isBgmEnabled();
        soundEnabled = userContext.isSoundEnabled();
    }

    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void playPointsSound() {
        if (started && soundEnabled) {
            pointsPlayer.start();
        }
    }

    public void startBgm() {
        // started also gates every effect, so effects stay silent until startBgm has run.
        started = true;
        if (bgmEnabled) {
            bgmPlayer.start();
        }
    }

    public void pauseBgm() {
        // Clearing started mutes effects as well, even when music was off.
        started = false;
        if(bgmPlayer.isPlaying()){
            bgmPlayer.pause();
        }
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        UserContext.getInstance(context).setSoundEnabled(soundEnabled);
    }

    @Override
    public void onScoreChanged(double score, double delta) {
        if (started && soundEnabled) {
            // Only gains make a sound; purchases (negative delta) and the delta-0 syncs from
            // addScoreListener and setScore stay silent.
            if(delta > 0)
                playSound(scorePlayer);
        }
    }

    private void playSound(MediaPlayer mediaPlayer) {
        // A sound already playing is rewound rather than started again, so rapid events do not
        // stack.
        if(mediaPlayer.isPlaying()){
            mediaPlayer.seekTo(0);
        }else{
            mediaPlayer.start();
        }
    }

    @Override
    public void onHouseChanged(int slot, int action) {
        if (started && soundEnabled) {
            // Codes match GameContext.placeHouse: 2 is a buy and 7 a combine; level-ups arrive as
            // 12 and are voiced by onLevelChanged instead.
            if(action == 2)        //HOUSE_BUY
                playSound(buyPlayer);
            if(action == 7)        //HOUSE_COMBINE
                playSound(combinePlayer);
        }
    }

    @Override
    public void onLevelChanged(int level) {
        if (started && soundEnabled) {
            levelPlayer.start();
        }
    }

    public boolean isBgmEnabled() {
        return bgmEnabled;
    }

    public void setBgmEnabled(boolean bgmEnabled) {
        this.bgmEnabled = bgmEnabled;
        UserContext.getInstance(context).setBgmEnabled(bgmEnabled);
        // Applied at once only while started; otherwise startBgm picks up the flag later.
        if(started) {
            if (isBgmEnabled()) {
                bgmPlayer.start();
            } else {
                bgmPlayer.pause();
            }
        }
    }
}
