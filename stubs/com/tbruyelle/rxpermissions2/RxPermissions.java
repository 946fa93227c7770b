package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Stand-in for RxPermissions (tbruyelle), which no registry here serves. request() emits once:
 * true when every permission is granted. Missing ones are asked through the activity's result
 * registry, which calls ActivityCompat.requestPermissions and hands back the user's answer.
 * Subscribe on the main thread.
 */
public class RxPermissions {
    private static int nextKey = 0;

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // With no permissions passed this emits true, whereas RxPermissions throws
            // IllegalArgumentException when request gets no permission at all.
            if (missing.isEmpty()) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            final String key = "rxpermissions_" + (nextKey++);
            final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
            ActivityResultCallback<Map<String, Boolean>> callback = result -> {
                launcher[0].unregister();
                boolean granted = !result.isEmpty();
                for (Boolean value : result.values()) {
                    granted &= Boolean.TRUE.equals(value);
                }
                emitter.onNext(granted);
                emitter.onComplete();
            };
            ActivityResultLauncher<String[]> permissionLauncher = activity.getActivityResultRegistry()
                    .register(key, new ActivityResultContracts.RequestMultiplePermissions(), callback);
            launcher[0] = permissionLauncher;
            permissionLauncher.launch(missing.toArray(new String[0]));
        });
    }
}
