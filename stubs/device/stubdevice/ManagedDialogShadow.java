/*
 * Part of the phone stand-in (test scope): Robolectric's ShadowActivity builds a managed dialog
 * with onCreateDialog(int) only, so the app's onCreateDialog(int, Bundle) never ran and
 * showDialog(id, args) showed nothing. This shadow lets Activity's own showDialog, dismissDialog
 * and removeDialog run, as on a phone. Registered in src/test/resources/robolectric.properties.
 */
package stubdevice;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected void showDialog(int id) {
        reflector(Real.class, activity).showDialog(id, null);
    }

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(Real.class, activity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(Real.class, activity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(Real.class, activity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface Real {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
