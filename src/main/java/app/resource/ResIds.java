package app.resource;

/**
 * Image ids (ResourceDrawableLoader), layouts in units of the 1280 x 752 screen, and what each
 * widget shows in each state. State 0 always hides a widget.
 */
public class ResIds {
    public static final int START_NORMAL = 5;
    public static final int START_PRESSED = 5;
    public static final int STOP_NORMAL = 17;
    public static final int STOP_PRESSED = 17;
    public static final int BACK_NORMAL = 16;
    public static final int BACK_PRESSED = 48;
    public static final int CANCEL_NORMAL = 38;
    public static final int CANCEL_PRESSED = 38;
    public static final int ACTION_ICON = 3;

    // {x, y} of an image or a text, and {x, y, width, height} of a touch area
    public static final int[] MENU_BAR_LAYOUT = {40, 40};
    public static final int[] SAVE_NOTICE_LAYOUT = {40, 120};
    public static final int[] PREVIEW_BUTTON_LAYOUT = {540, 652};
    public static final int[] PREVIEW_BUTTON_TOUCH = {520, 632, 240, 120};
    public static final int[] NEXT_BUTTON_LAYOUT = {20, 652};
    public static final int[] NEXT_BUTTON_TOUCH = {0, 600, 280, 152};
    public static final int[] ROTATOR_POS = {920, 0};
    public static final int[] ROTATOR_ICON_POS = {1000, 40};
    public static final int[] REFRESH_BUTTON_LAYOUT = {1000, 160};
    public static final int[] REFRESH_BUTTON_TOUCH = {1000, 160, 200, 80};
    public static final int[] PAN_BUTTON_LAYOUT = {1000, 280};
    public static final int[] PAN_BUTTON_TOUCH = {1000, 280, 200, 80};
    public static final int[] ROTATE_BUTTON_LAYOUT = {1000, 400};
    public static final int[] ROTATE_BUTTON_TOUCH = {1000, 400, 200, 80};
    public static final int[] ZOOM_BUTTON_LAYOUT = {1000, 640};
    public static final int[] ZOOM_BUTTON_TOUCH = {1000, 640, 200, 80};
    // {right x, top y, text size} of the label written on a saved picture
    public static final int[] CAPTURE_LABEL_LAYOUT = {1260, 700, 36};
    public static final String CAPTURE_LABEL = "Screen Share";
    // dots of the pulse ring: {x, y} of its centre against the ball's centre, and its radius in px
    public static final int[] DOT_RING = {0, 0, 30};

    // MenuScene
    public static final int[] TITLE_POS = {320, 40};
    public static final int[] NAME_BUTTON_LAYOUT = {320, 200};
    public static final int[] NAME_TEXT_POS = {560, 215};
    public static final int[] COLOR_BOX = {320, 310, 520, 390};
    public static final int[] COLOR_TEXT_POS = {560, 325};
    public static final int[] CREATE_BUTTON_LAYOUT = {320, 450};
    public static final int[] JOIN_BUTTON_LAYOUT = {760, 450};
    // {x, y, row height, row width} of the list of hosts found by join
    public static final int[] HOST_LIST = {320, 560, 60, 640};

    // TouchButton and IconButton: {image, x, y} for each state; image 0 keeps the one set by
    // setImage, and a layout set by setLayout wins over x and y
    public static final int[][] BUTTON_STATES = {
            null,
            {0, 0, 0},
            null, null, null,
            {43, 0, 0},       // 5 save the shown frame
            {44, 0, 0},       // 6 saving
            null, null,
            {5, 540, 560},    // 9 start: ask for the overlay permission
            {38, 540, 560},   // 10 cancel, close
            {17, 420, 560},   // 11 stop sharing
            {16, 660, 560},   // 12 back to the menu
            {39, 0, 0},       // 13 next, pan and zoom mode
            {41, 0, 0},       // 14 mode toggle
            {42, 0, 0},       // 15 reset
            {37, 0, 0},       // 16 rotate
            {40, 0, 0},       // 17 next, capture mode
            {5, 540, 560},    // 18 start again after a refusal
    };

    // OverlayRenderer and StatusIndicator: the texts of each state (itemIndex picks one; %s is
    // the renderer's text) and {x, y, paint id}
    public static final String[][] OVERLAY_TEXT = {
            null, null, null,
            {"Allow drawing over other apps, then tap Start"},
            null,
            {CAPTURE_LABEL},
            {"0\u00b0", "90\u00b0", "180\u00b0", "270\u00b0"},
            {"Saved: %s"},
            {"Screen capture was refused"},
            {"Sharing this screen"},
            {"Starting\u2026"},
            {"Allow the screen capture"},
            {"The picture could not be saved"},
    };
    public static final int[][] OVERLAY_LAYOUT = {
            null, null, null,
            {640, 300, 2},
            null,
            {1260, 20, 21},
            {1100, 540, 2},
            {40, 120, 24},
            {640, 300, 2},
            {640, 300, 2},
            {640, 300, 2},
            {640, 300, 2},
            {40, 120, 24},
    };

    // ActionButton: the text of each state without an image, and where it shows without a layout
    public static final String[] ACTION_TEXT = {null, null, "Leaving\u2026", "The host has left. Tap to close", null, "Connecting\u2026"};
    public static final int[] ACTION_POS = {592, 160};
    public static final int ACTION_PAINT = 24;
}
