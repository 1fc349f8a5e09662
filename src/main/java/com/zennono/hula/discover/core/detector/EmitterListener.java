/*
 * Callback through which the detect emitters report the assembled rows or a failure message.
 */
package com.zennono.hula.discover.core.detector;

import com.zennono.hula.core.ui.base.ViewData;

import java.util.List;

public interface EmitterListener {

    void onComplete(List<ViewData> datas);

    void onFailed(String msg);
}
