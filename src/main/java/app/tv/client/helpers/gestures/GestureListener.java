package app.tv.client.helpers.gestures;

import android.view.GestureDetector;

/**
 * The base of the playback screen's gesture handling; it consumes no gesture itself.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
}
