/*
 * inject must run after the target's views exist, such as after setContentView for an Activity;
 * before that every lookup finds nothing and nothing is set. The target must be an Activity or a
 * View, since findView casts anything else to View. Fields are filled first, then each @OnClick
 * method is bound to every id it lists.
 */
package com.micro;

import android.app.Activity;
import android.view.View;

import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the @ViewInject fields of an Activity or View from its own view tree and wires its
 * @OnClick methods as click listeners. Ids with no view in the tree are skipped.
 */
public class ViewUtils {

    public static void inject(Object target) {
        // getDeclaredFields covers only the target's own class; annotated fields of superclasses
        // are left as they are.
        for (Field field : target.getClass().getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            if (viewInject != null) {
                View view = findView(target, viewInject.value());
                if (view != null) {
                    try {
                        field.setAccessible(true);
                        field.set(target, view);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        for (final Method method : target.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            // Lets private handler methods be called from the listener.
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = findView(target, id);
                if (view != null) {
                    // The method is called with the clicked view as its only argument, so it must
                    // take exactly one View parameter.
                    view.setOnClickListener(new ClickListener(target, method));
                }
            }
        }
    }

    private static View findView(Object target, int id) {
        if (target instanceof Activity) {
            return ((Activity) target).findViewById(id);
        }
        return ((View) target).findViewById(id);
    }

    private static class ClickListener implements View.OnClickListener {
        private final Object target;
        private final Method method;

        ClickListener(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                method.invoke(target, v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                // Unwraps the handler's own exception so that it surfaces instead of the
                // reflection wrapper.
                throw new RuntimeException(e.getCause());
            }
        }
    }
}
