/*
 * Builds the sound settings screen. Two seek bars show the current music and sound-effect volumes
 * from the shared SoundEffectManager, and every change is pushed straight back to it. Label, row
 * and icon sizes are scaled by mFactorSW. The option set is saved when the screen pauses, and back
 * closes the screen with a right-sliding exit animation. The top, bottom, header and footer slots
 * return null, and the list callbacks are empty, so the inflated body is the whole content.
 */
package jp.elbeza.minime.activity.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.elbeza.minime.R;
import jp.elbeza.minime.utility.LayoutUtil;
import jp.elbeza.minime.utility.SoundEffectManager;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;

/**
 *
 * Setting - Sound 画面
 */
public class SettingSoundHandler extends AbstractBaseListUIHandler {

    @Override
    public Bitmap getTitleBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.title_setting_sound);
    }

    @Override
    public View getTop(){
        return null;
    }

    /**
     * Each pixel size below is a base value times mFactorSW, truncated to int, so a base of 25
     * with a factor of 1.5 gives 37 px.
     */
    @Override
    public View getBody(View list) {
        setBackgroundColor(0xFFF2F2F2);
        mBtnHeaderBack.setVisibility(View.VISIBLE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        final FrameLayout view = (FrameLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.bdy_setting_sound, null);
        TextView textView = (TextView) view.findViewById(R.id.i_txt_bgm);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25 * mFactorSW));

        textView = (TextView) view.findViewById(R.id.i_txt_se);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (25 * mFactorSW));
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_layout_bgm), (int) (86 * mFactorSW));
        LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_layout_se), (int) (86 * mFactorSW));

        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_icn_bgm_down), (int) (47 * mFactorSW), (int) (40 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_icn_bgm_up), (int) (47 * mFactorSW), (int) (40 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_icn_se_down), (int) (47 * mFactorSW), (int) (40 * mFactorSW));
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_icn_se_up), (int) (47 * mFactorSW), (int) (40 * mFactorSW));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, view.findViewById(R.id.i_setting_line), (int) (33 * mFactorSW), LayoutUtil.NONE_PARAM);
        // Both listeners share this one manager instance; the option read here only supplies the
        // starting positions.
        final SoundEffectManager soundEffectManager = SoundEffectManager.getInstance();
        final SoundEffectManager.SoundOption option = soundEffectManager.getSoundOption();

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.i_bar_music);
        // The progress is set before the listener is attached, so loading the stored value does
        // not call changeMusicVolume back with it.
        seekBar.setProgress(option.bgm_volume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires on every change, whether from a drag or from code, because fromUser
                // is ignored; the volume follows the thumb live rather than on release.
                soundEffectManager.changeMusicVolume(progress);
            }
        });

        seekBar = (SeekBar) view.findViewById(R.id.i_bar_sound);
        // The sound-effect bar uses the same ordering as the music bar: the stored value is
        // applied before the listener exists.
        seekBar.setProgress(option.sfx_volume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                soundEffectManager.changeSfxVolume(progress);
            }
        });

        return view;
    }

    @Override
    public View getBottom() {
        return null;
    }
    
    @Override
	public View getHeader() {
		return null;
	}
    
    @Override
	public View getFooter() {
		return null;
	}

    @Override
    public void initList(ListView list, Bundle bundle) {

    }

    @Override
    public void finalizeScreen() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... args) {
    }

    @Override
    public boolean handleButtons(View sender) {
        return false;
    }

    @Override
    public void onPause() {
        // Volume changes are only held in the manager until this call. Saving on pause stores them
        // whenever the screen leaves the foreground, including after back.
        SoundEffectManager.getInstance().saveOption();
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // The exit animation mirrors the slide-in set in getBody, and returning true marks the
        // back press as consumed.
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        return true;
    }
}
