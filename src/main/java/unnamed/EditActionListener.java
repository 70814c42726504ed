package unnamed;

/** The editor screen's actions, carried out by the editor activity. */
public interface EditActionListener {
    void shareImage();

    void confirmDiscard();

    void confirmExit();

    void startCrop();

    void showBlur();

    void showAdjust();

    void showRotateFlip();

    void loadScaledImage(int width, int height);

    void reloadImage(int width, int height);
}
