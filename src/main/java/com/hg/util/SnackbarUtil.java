/*
 * Shows long-duration Snackbars on an Activity's content view with a green background and white
 * text. The resource-id overload resolves the string and hands it to the String overload, which
 * does nothing for a null activity, an empty message or a missing content view.
 */
package com.hg.util;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.hg.englishcorner.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SnackbarUtil {
    public static void showSnackbar(Activity activity, String msg) {

        if (!TextUtils.isEmpty(msg) && activity != null) {
            // android.R.id.content is the root of the activity's own layout and serves as the
            // Snackbar's anchor view.
            View contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView != null) {
                Snackbar snackbar = Snackbar.make(contentView,msg,Snackbar.LENGTH_LONG);
                setSnackbarColor(activity,snackbar);
                snackbar.show();
            }
        }
    }

    private static void setSnackbarColor(Activity activity,Snackbar snackbar) {
        // change snackbar background and text color
        snackbar.getView().setBackgroundColor(activity.getResources().getColor(R.color.green));
        Snackbar.SnackbarLayout snbLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        Class<? extends Snackbar.SnackbarLayout> clazz = snbLayout.getClass();
        Method m = null;
        try {
            // The message TextView is reached by reflection on the layout's runtime class, and
            // getDeclaredMethod finds only methods declared on that exact class. Any lookup or
            // call failure is printed and leaves the default text color.
            m = clazz.getDeclaredMethod("getMessageView");
            m.setAccessible(true);
            Object messageView = m.invoke(snbLayout);
            if (null != messageView && messageView instanceof TextView) {
                TextView snbText = (TextView) messageView;
                snbText.setTextColor(Color.WHITE);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void showSnackbar(Activity activity, int resMsg) {
        if (activity != null) {
            showSnackbar(activity,activity.getString(resMsg));
        }
    }
}
