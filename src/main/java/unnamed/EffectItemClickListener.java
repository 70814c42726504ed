/*
 * Works entirely on BlurSubFragment's shared fields: the item list, the adapter's selected
 * position, the current item and effect, the launchers and the overlay containers.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import altezo.photo.editor.photoblur.R;
import altezo.photo.editor.photoblur.ui.activities.WebImageActivity;

/**
 * A tap in the effects list. Gallery and web entries open their picker (a fresh item holds the
 * pick); an effect is selected and rendered as the layer; a tap on the selected effect shows or
 * hides its settings.
 */
public class EffectItemClickListener {
    private final BlurSubFragment fragment;

    public EffectItemClickListener(BlurSubFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(int position) {
        // Position -1 comes from a row with no adapter position; no effect is chosen before the
        // source bitmap exists, since effects are built from it.
        if (position < 0 || fragment.sourceBitmap == null) {
            return;
        }
        EffectItem item = fragment.effectItems.get(position);
        if (item.kind == 3 || item.kind == 4) {
            // A copy becomes current rather than the list entry, with thumbnail, intensity and
            // radius left null.
            fragment.currentEffectItem = new EffectItem(item.name, item.kind, item.filterType, null, item.group,
                    item.iconRes, null, null, item.unlocked);
            if (item.kind == 3) {
                fragment.galleryLauncher.launch(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
            } else {
                fragment.unsplashLauncher.launch(new Intent(fragment.requireContext(), WebImageActivity.class));
            }
        } else if (item.group == null) {
            return;
        } else if (position == fragment.effectsAdapter.selectedPosition && item == fragment.currentEffectItem) {
            toggleSettings();
        } else {
            fragment.effectsAdapter.selectItem(position, true);
            // Settings still open belong to the previous effect, so they are hidden first.
            fragment.overlayFragmentContainer.setVisibility(View.GONE);
            fragment.currentEffectItem = item;
            fragment.currentEffect = EffectFactory.create(item.filterType, fragment.context, fragment.sourceBitmap,
                    fragment.effectRenderer);
            fragment.startEffectThread(fragment.currentEffect, item, null);
            AnalyticsLogger.logEvent("blur_select_effect_" + StringUtils.filterName(item.filterType));
        }
    }

    private void toggleSettings() {
        // Open settings close; an effect with no properties has nothing to show, so the container
        // just stays hidden.
        if (fragment.overlayFragmentContainer.getVisibility() == View.VISIBLE
                || fragment.currentEffect.getProperties().isEmpty()) {
            fragment.overlayFragmentContainer.setVisibility(View.GONE);
            return;
        }
        // A new slider list for the current effect replaces whatever the container held.
        fragment.childFragmentManager.beginTransaction()
                .replace(R.id.overlayFragmentContainer, EffectListFragment.newInstance(fragment.currentEffect))
                .commit();
        fragment.subOverlayOptions.setVisibility(View.GONE);
        fragment.overlayFragmentContainer.setVisibility(View.VISIBLE);
    }
}
