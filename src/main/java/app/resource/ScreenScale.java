package app.resource;

/**
 * The screen in pixels, and its scale against the 1280 x 752 layout that positions and images
 * are drawn for. MainActivity sets it from the real display.
 */
public class ScreenScale {
    public static int width = 1280;
    public static int height = 752;
    public static float scaleX = 1F;
    public static float scaleY = 1F;
    public static float cornerRadius = 16F;

    public static void set(int width, int height) {
        ScreenScale.width = width;
        ScreenScale.height = height;
        ScreenScale.scaleX = width / 1280F;
        ScreenScale.scaleY = height / 752F;
        ScreenScale.cornerRadius = 16F * Math.min(ScreenScale.scaleX, ScreenScale.scaleY);
    }
}
