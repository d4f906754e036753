/*
 * Forwards a failed status request's exception to the ProcessingChecker only while its doTheCheck
 * flag is on, so errors that arrive after the check was stopped or finished are dropped.
 */
package ru.ixrevia.fitnicely.service.model;

import ru.ixrevia.fitnicely.transport.base.INetworkRequestErrorListener;
import ru.ixrevia.fitnicely.transport.base.NetworkRequest;

public final class ProcessingCheckerErrorListener implements INetworkRequestErrorListener {

    private final ProcessingChecker checker;

    public ProcessingCheckerErrorListener(ProcessingChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void onNetworkRequestError(NetworkRequest request, Exception e) {
        if (checker.doTheCheck)
            checker.onError(e);
    }
}
