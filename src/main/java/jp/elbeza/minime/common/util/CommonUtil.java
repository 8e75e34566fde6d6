/*
 * Small helpers: a null-or-empty string test, and a preference save that prefers the editor's
 * apply method, found by reflection, over commit.
 */
package jp.elbeza.minime.common.util;

import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class CommonUtil {

    private static String tag = CommonUtil.class.getSimpleName();

    /**
     * Whitespace counts as content, so " " returns false.
     */
    public static boolean isEmptyString(String target){
        boolean rt = false;

        if(target == null) {
            rt = true;
        }else {
            if (target.length() == 0) {
                rt = true;
            }
        }

        return rt;
    }

    public static void preferenceCommit(SharedPreferences.Editor preferenceEditor){

        Method method = null;
        // Looking up apply by reflection lets the same code run where Editor has no apply. A
        // failed lookup leaves method null.
        if(preferenceEditor != null)
            try {
                method = preferenceEditor.getClass().getMethod("apply");
            } catch (NoSuchMethodException e) {

            }

        // apply writes asynchronously, and exceptions from invoking it are swallowed with no
        // fallback to commit. Commit writes synchronously, and its boolean result is ignored.
        if(method != null)
            try {
                method.invoke(preferenceEditor);

            } catch (Exception e) {
            }
        else
            preferenceEditor.commit();


    }

}
