package app.ui;

import android.view.View;

/**
 * Receives content (a paste, a drop) for a view; returns what it left unhandled, or null.
 */
public interface ContentReceiveListener {
    ContentPayload onReceive(View view, ContentPayload contentPayload);
}
