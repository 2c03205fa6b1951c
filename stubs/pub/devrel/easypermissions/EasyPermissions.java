// Stand-in for the outside permission library, over the platform's permission calls.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                new AlertDialog.Builder(activity).setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, (d, w) -> ActivityCompat.requestPermissions(activity, perms, requestCode)).show();
                return;
            }
        }
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    // all granted: runs @AfterPermissionGranted(requestCode) again
    public static void onRequestPermissionsResult(int requestCode, String[] perms, int[] results, Object... receivers) {
        // In this stub, receivers that implement PermissionCallbacks never get
        // onPermissionsGranted or onPermissionsDenied, unlike the library, which calls them; here
        // only the matching annotated methods run.
        boolean allGranted = results.length > 0;
        for (int result : results) {
            allGranted &= result == PERMISSION_GRANTED;
        }
        for (Object receiver : receivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                AfterPermissionGranted after = method.getAnnotation(AfterPermissionGranted.class);
                if (after != null && after.value() == requestCode && allGranted) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
