/*
 * Builds its view in code: a vertical list of label and SeekBar pairs, one per property of the
 * effect that newInstance stored. SeekBar counts from 0, so each slider is shifted down by the
 * range's rounded minimum, and its SliderListener adds it back before reporting. The listener
 * field must be assigned before a slider is touched, since every callback goes through it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import altezo.photo.editor.photoblur.R;

/**
 * Shows one slider per parameter of an effect. Touching a slider starts a preview, dragging
 * updates it, releasing commits the value; each change goes to listener as an
 * EffectParameterChange (key, slider value).
 */
public class EffectListFragment extends Fragment {
    public EffectChangeListener listener;
    public BlurEffect effect;

    public static EffectListFragment newInstance(BlurEffect effect) {
        EffectListFragment fragment = new EffectListFragment();
        fragment.effect = effect;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // 8 dp converted to pixels, for example 8 × 2.0 = 16 px on a density-2 screen.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        list.setPadding(pad, pad, pad, pad);
        for (FilterProperty property : effect.getProperties()) {
            SliderRange range = property.getRange();
            TextView label = new TextView(requireContext());
            label.setText(property.getLabel());
            label.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorText));
            list.addView(label);
            SeekBar slider = new SeekBar(requireContext());
            // Example: range 10 to 90 with value 40 gives min 10, max 80 and progress 30; a report
            // later gives 30 + 10 = 40. Fractional ends and values are rounded to whole slider
            // steps.
            int min = Math.round(range.getSliderMin());
            slider.setMax(Math.round(range.getSliderMax()) - min);
            slider.setProgress(Math.round(range.getSliderValue()) - min);
            // The listener is attached after setProgress, so the starting position is not
            // reported.
            slider.setOnSeekBarChangeListener(new SliderListener(property.getKey(), min));
            list.addView(slider);
        }
        return list;
    }

    private class SliderListener implements SeekBar.OnSeekBarChangeListener {
        private final String key;
        private final int min;

        SliderListener(String key, int min) {
            this.key = key;
            this.min = min;
        }

        private EffectParameterChange change(SeekBar seekBar) {
            // Adds min back so listeners get the value in the range's slider units, not the
            // SeekBar's 0-based progress.
            return new EffectParameterChange(key, seekBar.getProgress() + min);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Selection is reported before the preview starts, both with the value held at touch.
            listener.onParameterSelected(change(seekBar));
            listener.onPreviewStart(EffectListFragment.this, change(seekBar), false);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes made through setProgress arrive with fromUser false and are reported as
            // plain value sets, not preview updates.
            if (fromUser) {
                listener.onPreviewUpdate(EffectListFragment.this, change(seekBar), false);
            } else {
                listener.onValueSet(EffectListFragment.this, change(seekBar), false);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Release reports the final position, which ends the preview begun on touch.
            listener.onCommit(EffectListFragment.this, change(seekBar), false);
        }
    }
}
