// Stand-in for com.mj.permission's DynamicPermissionEmitter (the library is not available
// here): checks each permission with ContextCompat.checkSelfPermission, asks Android for the
// missing ones through the activity's result registry (which calls
// ActivityCompat.requestPermissions), and reports what Android answers, one entity per
// permission in the order asked. When nothing is missing it reports at once.
package com.mj.permission;

import android.content.pm.PackageManager;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class DynamicPermissionEmitter {

    public interface ApplyPermissionsCallback {
        void applyPermissionResult(Map<String, DynamicPermissionEntity> map);
    }

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final FragmentActivity activity;

    public DynamicPermissionEmitter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void emitterPermission(ApplyPermissionsCallback callback, String... permissions) {
        final Map<String, Boolean> granted = new LinkedHashMap<>();
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            boolean ok = ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED;
            granted.put(permission, ok);
            if (!ok) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            report(callback, granted);
            return;
        }
        final AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        launcher.set(activity.getActivityResultRegistry().register(
                "com.mj.permission.request#" + NEXT_KEY.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                answers -> {
                    launcher.get().unregister();
                    for (String permission : missing) {
                        Boolean answer = answers == null ? null : answers.get(permission);
                        granted.put(permission, answer != null && answer);
                    }
                    report(callback, granted);
                }));
        launcher.get().launch(missing.toArray(new String[0]));
    }

    private static void report(ApplyPermissionsCallback callback, Map<String, Boolean> granted) {
        if (callback == null) {
            return;
        }
        Map<String, DynamicPermissionEntity> result = new LinkedHashMap<>();
        for (Map.Entry<String, Boolean> e : granted.entrySet()) {
            result.put(e.getKey(), new DynamicPermissionEntity(e.getKey(), e.getValue()));
        }
        callback.applyPermissionResult(result);
    }
}
