// Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which
// android-all 15 lacks, so without it every WallpaperManager call fails under test.
package android.app.wallpaper;

public class WallpaperDescription {
}
