/*
 * No-op FileLoaderListener so callers can subclass it and override only the callbacks they need:
 * start, progress, success, failure with a status code, and cancel.
 */
package com.zennono.hula.core.simple;

import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.tools.FileLoaderListener;

public class SimpleFileLoaderListener implements FileLoaderListener {

    @Override
    public void onSuccess(MFile file) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onFailed(int status) {

    }

    @Override
    public void onCanceled() {

    }

    @Override
    public void onUpdate(int progress) {

    }
}
