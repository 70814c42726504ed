package unnamed;

/** Receives the slider changes of EffectListFragment; the first argument is the fragment. */
public interface EffectChangeListener {
    void onCommit(Object object, EffectParameterChange effectConfig, boolean triggersRandomize);

    void onPreviewUpdate(Object object, EffectParameterChange effectConfig, boolean triggersRandomize);

    void onValueSet(Object object, EffectParameterChange effectConfig, boolean triggersRandomize);

    void onPreviewStart(Object object, EffectParameterChange effectConfig, boolean triggersRandomize);

    void onParameterSelected(EffectParameterChange effectConfig);
}
