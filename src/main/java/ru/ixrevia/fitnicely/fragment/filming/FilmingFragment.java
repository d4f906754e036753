/*
 * A retained fragment that keeps its FilmingModel and FilmingViewHolder across activity
 * recreation. The model is built once from the fragment arguments. Later view creations reuse the
 * holder's root view and give the retained controls a fresh RxPermissions for the new activity. A
 * camera id saved in the instance state is turned back into camera info through the shared
 * CameraConfigs cache, which is filled under double-checked locking. The camera model is attached
 * to each new view lifecycle, and the view holder is built only the first time.
 */
package ru.ixrevia.fitnicely.fragment.filming;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.prover.cameralib.CameraControls;
import io.prover.cameralib.CameraInfo;
import io.prover.cameralib.camera2.Camera2Config;
import io.prover.cameralib.camera2.CameraConfigs;
import io.prover.cameralib.util.OrientationHelper;

import ru.ixrevia.fitnicely.R;
import ru.ixrevia.fitnicely.model.ApiTarget;
import ru.ixrevia.fitnicely.model.FilmingConfig;
import ru.ixrevia.fitnicely.util.FragmentDisplayRotationProvider;

public class FilmingFragment extends Fragment {
    public FilmingModel model;
    public FilmingViewHolder viewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This keeps the model and viewHolder fields alive when the activity is recreated, which
        // is what the reuse branches below depend on.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so the retained root is detached from its old container
        // before it is returned for the new one.
        if (viewHolder != null) {
            ViewGroup root = viewHolder.root;
            if (root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            return root;
        } else {
            return inflater.inflate(R.layout.fragment_filming, container, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (viewHolder != null) {
            // The holder outlives the activity, so its orientation helper is rebuilt against the
            // current activity.
            viewHolder.orientationHelper = new OrientationHelper(getActivity());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Only the camera id is saved, under "cm.cameraId", and onViewCreated reads it back.
        if (model != null) {
            CameraInfo selectedCamera = model.cameraModel.cameraControls.getSelectedCamera();
            if (selectedCamera != null) {
                outState.putString("cm.cameraId", selectedCamera.getCameraId());
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // With no arguments, the method returns before any observer or holder is set up, so the
        // screen gets no camera.
        if (model == null) {
            Bundle args = this.getArguments();
            if (args == null) {
                return;
            }

            ApiTarget apiTarget = args.getParcelable("area");
            FilmingConfig filmingConfig = args.getParcelable("filmingConfig");
            model = new FilmingModel(
                    getActivity(),
                    new FragmentDisplayRotationProvider(this),
                    getViewLifecycleOwner(),
                    apiTarget,
                    filmingConfig,
                    new FragmentDoneCallback(this)
            );
        } else {
            // Retained controls still hold the RxPermissions of the old activity, so it is
            // replaced under the controls' own monitor.
            CameraControls<?> cameraControls = model.cameraModel.cameraControls;
            synchronized (cameraControls) {
                cameraControls.rxPermission = new RxPermissions(getActivity());
            }
        }

        // restore the previously selected camera
        CameraModel cameraModel = model.cameraModel;
        if (savedInstanceState != null && savedInstanceState.containsKey("cm.cameraId")) {
            String cameraId = savedInstanceState.getString("cm.cameraId");
            CameraControls<?> cameraControls = cameraModel.cameraControls;
            CameraConfigs configs = CameraConfigs.INSTANCE;
            Context context = cameraControls.context;
            // The first lookup takes no lock. The second lookup, inside the lock on configs, stops
            // two threads from both building a config for the same id. A failed build is logged
            // and not cached, so a later restore tries again.
            Camera2Config config = configs.configMap.get(cameraId);
            if (config == null) {
                synchronized (configs) {
                    config = configs.configMap.get(cameraId);
                    if (config == null) {
                        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                        try {
                            config = new Camera2Config(cameraManager, cameraId);
                        } catch (Exception e) {
                            Log.e("VideoRecorderLib", "getConfig: ", e);
                            config = null;
                        }
                        if (config != null) {
                            configs.configMap.put(cameraId, config);
                        }
                    }
                }
            }
            // An unknown id or a failed build leaves no selected camera. The value is read by
            // CameraModel.onStart when it calls startPreview.
            cameraModel.selectedCamera = config != null ? config.cameraInfo : null;
        }

        // Runs on every view creation, so each view's lifecycle gets the camera model attached.
        getViewLifecycleOwner().getLifecycle().addObserver(model.cameraModel);
        // On a retained holder, the method stops here, so listeners and its lifecycle observer are
        // not set up again for the new view.
        if (viewHolder != null)
            return;
        // The inflated layout root must be a ViewGroup, or this cast throws.
        viewHolder = new FilmingViewHolder((ViewGroup) view, model, getViewLifecycleOwner());
        viewHolder.cancelButton.setOnClickListener(new ReturnToAreaClickListener(this));
        // The flash toggles between Torch and Off and is remembered for the next filming.
        viewHolder.flashButton.setOnClickListener(new FlashToggleClickListener(this));
    }

}
