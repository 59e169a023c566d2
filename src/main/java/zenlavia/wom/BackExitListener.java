/*
 * Reacts to a back-exit prompt: cancelling while the host has a back press pending sets renderer
 * state 19 and clears backConsumed, and completing ends the app.
 */
package zenlavia.wom;

import platform.BackListener;
import engine.BaseRenderer;

final class BackExitListener implements BackListener {

    final GameSurfaceView host;

    BackExitListener(GameSurfaceView view) {

        host = view;
    }

    @Override
    public final void onCancel() {

        if (host.backPending) {

            BaseRenderer.renderer.setState(19, null);
            host.backConsumed = false;
        }
    }

    @Override
    public final void onComplete() {

        BaseRenderer.getActivity().finish();
        // finish() alone would leave the process running, so the process is also terminated.
        System.exit(0);
    }
}
