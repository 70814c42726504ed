/*
 * Links a TabLayout and a RecyclerView both ways once attach has run. Choosing or reselecting a
 * tab scrolls the list so that section's start sits at the top, and each scroll selects the tab
 * the configurator gives for the first visible row. The syncing flag is the only shared state; it
 * marks tab changes made by the scroll listener.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * Keeps a TabLayout and a sectioned list in step: choosing a tab scrolls the list to its section,
 * scrolling the list selects the tab of the first visible entry.
 */
public class TabRecyclerMediator {
    private final TabLayout tabLayout;
    private final RecyclerView recyclerView;
    private final List<Integer> sections;
    private final EffectTabConfigurator configurator;
    /**
     * True only while the scroll listener itself is selecting a tab.
     */
    private boolean syncing;

    public TabRecyclerMediator(TabLayout tabLayout, RecyclerView recyclerView, List<Integer> sections, EffectTabConfigurator configurator) {
        this.tabLayout = tabLayout;
        this.recyclerView = recyclerView;
        this.sections = sections;
        this.configurator = configurator;
    }

    public void attach() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // selectTab notifies listeners synchronously, so without this check a tab change
                // caused by scrolling would jump the list back to that section's start.
                if (!syncing) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .scrollToPositionWithOffset(configurator.sectionStart(sections, tab.getPosition()), 0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onTabSelected(tab);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // findFirstVisibleItemPosition returns -1 when no row is visible, and the max
                // below turns that into 0. Both casts need a LinearLayoutManager.
                int first = ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
                int tab = configurator.tabFor(sections, Math.max(0, first));
                // The count check skips a section index that has no tab.
                if (tab != tabLayout.getSelectedTabPosition() && tab < tabLayout.getTabCount()) {
                    syncing = true;
                    tabLayout.selectTab(tabLayout.getTabAt(tab));
                    syncing = false;
                }
            }
        });
    }
}
