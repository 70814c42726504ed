package unnamed;

/** One entry of the adjust tool list: label, icon, the filterType it adjusts and its effect item. */
public class ToolItem {
    public final String label;
    public final int icon;
    public final int filterType;
    public final EffectItem effectItem;

    public ToolItem(String label, int icon, int filterType, EffectItem effectItem) {
        this.label = label;
        this.icon = icon;
        this.filterType = filterType;
        this.effectItem = effectItem;
    }
}
