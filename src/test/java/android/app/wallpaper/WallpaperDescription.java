package android.app.wallpaper;

/**
 * Test-only placeholder for a framework class of Android 16. Robolectric 4.18.1's WallpaperManager
 * shadow names it in its method signatures, and the SDK 35 framework jar lacks it, so without it
 * WallpaperManager can't be loaded under Robolectric at all. Nothing uses it on SDK 35.
 */
public final class WallpaperDescription {
}
