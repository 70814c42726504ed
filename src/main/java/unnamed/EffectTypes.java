package unnamed;

/** Effect type numbers (BlurEffect.getType()): 38 gallery picture, 39 web picture. */
public final class EffectTypes {
    private EffectTypes() {
    }

    public static boolean matches(int type, int expected) {
        return type == expected;
    }
}
