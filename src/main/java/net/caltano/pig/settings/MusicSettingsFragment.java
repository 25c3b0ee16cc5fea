/*
 * Two toggle buttons, one for background music and one for sound effects, backed by the shared
 * SoundManager instance. Each button's selected state mirrors the stored flag.
 */
package net.caltano.pig.settings;

import android.os.Bundle;
import android.view.View;

import net.caltano.conf.game.SoundManager;
import net.caltano.pig.R;
import net.caltano.ui.BaseFragment;

public class MusicSettingsFragment extends BaseFragment implements View.OnClickListener {
    private SoundManager musicSettings;
    private View bgmButton;
    private View soundButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_music_settings;
    }

    @Override
    public void onClick(View view) {
        // check id
        int id = view.getId();
        if (id == R.id.btn_bgm) {
            // The flag is flipped first and then read back, so the button shows what SoundManager
            // now reports rather than an assumed value.
            musicSettings.setBgmEnabled(!musicSettings.isBgmEnabled());
            bgmButton.setSelected(musicSettings.isBgmEnabled());
        } else if (id == R.id.btn_sound) {
            musicSettings.setSoundEnabled(!musicSettings.isSoundEnabled());
            soundButton.setSelected(musicSettings.isSoundEnabled());
        } else {
            // Reached by taps on the root view, which is registered below, so tapping outside the
            // two buttons closes the page.
            close();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // musicSettings is set only here, so onClick relies on the view having been created first.
        musicSettings = SoundManager.getInstance(getContext());
        bgmButton = view.findViewById(R.id.btn_bgm);
        soundButton = view.findViewById(R.id.btn_sound);
        bgmButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        view.setOnClickListener(this);
        // The initial selected states are synced with the stored flags before any tap.
        bgmButton.setSelected(musicSettings.isBgmEnabled());
        soundButton.setSelected(musicSettings.isSoundEnabled());
    }
}
