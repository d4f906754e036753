/*
 * Asks the user for camera and audio permissions, plus external storage write when requested,
 * through RxPermissions. The single result becomes a CommandPromise tied to the worker handler.
 */
package io.prover.cameralib.model.command;

import android.Manifest;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.exception.UserRejectedPermissionsException;
import io.reactivex.Observable;

public class RequestPermissionsCommand extends CameraCommand {

    public final CameraControls controls;
    public final boolean requestWritePermissions;

    public RequestPermissionsCommand(CameraControls controls, boolean requestWritePermissions) {
        super(controls);
        this.controls = controls;
        this.requestWritePermissions = requestWritePermissions;
    }

    @Override
    public int updateState(int oldState) {
        // Raises the state to at least 2 and never lowers it: 0 becomes 2, while 7 stays 7.
        if (oldState >= 2) {
            return oldState;
        }
        return 2;
    }

    @Override
    public CommandPromise doCommand(CameraCommandProcessor p) {

        final CommandPromise promise = new CommandPromise(p.workerHandler);
        RxPermissions rxPermission = controls.rxPermission;

        Observable<Boolean> observable;

        if (requestWritePermissions) {
            // ensure emits one boolean that is true only if every listed permission is granted;
            // the single item emitted by just only serves to trigger the request.
            observable = Observable.just("").compose(rxPermission.ensure(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } else {
            observable = Observable.just("").compose(rxPermission.ensure(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO));
        }

        // Denial of any requested permission fails the promise with UserRejectedPermissionsException.
        observable.subscribe(isGranted -> {
            if (isGranted) {
                promise.notifyDone();
            } else {
                promise.notifyError(new UserRejectedPermissionsException());
            }
        });

        // Returned before the user answers; the subscriber settles it later.
        return promise;
    }
}
