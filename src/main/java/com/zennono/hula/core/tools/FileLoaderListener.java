/*
 * Callbacks by which the downloader and uploader report start, progress percent, cancellation,
 * failure codes and results.
 */
package com.zennono.hula.core.tools;

import com.zennono.hula.core.db.model.MFile;

/**
 * file loader listener
 */

public interface FileLoaderListener {

    void onUpdate(int progress);

    void onCanceled();

    void onFailed(int reason);

    void onStarted();

    void onSuccess(MFile mFile);

}
