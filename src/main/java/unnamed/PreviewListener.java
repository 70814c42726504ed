package unnamed;

/** Told the size of the editor's image area whenever it is laid out. */
public interface PreviewListener {
    void onViewSizeChanged(int width, int height);
}
