package android.app.wallpaper;

/**
 * Stand-in for a host class of Android 16 that android-all 35 lacks but Robolectric's
 * WallpaperManager shadow refers to. Empty: it only lets the host's WallpaperManager run under
 * Robolectric. It is on the class path of the tests and of the start, not in the app.
 */
public final class WallpaperDescription {
}
